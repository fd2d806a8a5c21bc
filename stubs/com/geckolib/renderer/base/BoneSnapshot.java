// Stand-in for GeckoLib's bone snapshot (an entry of BoneSnapshots), written from this project's calls.
package com.geckolib.renderer.base;

/** Render flags of one model bone for one render pass. */
public final class BoneSnapshot {
    private final String name;
    private boolean skipRender;
    private boolean skipChildrenRender;

    public BoneSnapshot(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public BoneSnapshot skipRender(boolean skip) {
        this.skipRender = skip;
        return this;
    }

    public BoneSnapshot skipChildrenRender(boolean skip) {
        this.skipChildrenRender = skip;
        return this;
    }
}
