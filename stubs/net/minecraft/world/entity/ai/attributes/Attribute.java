// Stand-in for the host's net.minecraft.world.entity.ai.attributes.Attribute, written from this project's calls.
package net.minecraft.world.entity.ai.attributes;

/** A numeric entity property (health, speed, ...) with its default and range. */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private final double minValue;
    private final double maxValue;

    public Attribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(maxValue, value));
    }

    public String getDescriptionId() {
        return descriptionId;
    }
}
