package com.sylenix.tier.t1_mechanical.tools;

/**
 * Commission state contract for block entities. The Engineer's Clipboard reports
 * {@link #isCommissioned()} for each scanned block.
 */
public interface Commissionable {
    /**
     * The clipboard only reads this flag. No tool shown here sets it.
     */
    boolean isCommissioned();
    void setCommissioned(boolean value);
}
