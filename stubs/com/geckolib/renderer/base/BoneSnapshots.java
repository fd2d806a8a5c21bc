// Stand-in for GeckoLib's com.geckolib.renderer.base.BoneSnapshots, written from this project's calls.
package com.geckolib.renderer.base;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

/** The bones of a model for one render pass, by name. No model is loaded here, so bones are only those given. */
public final class BoneSnapshots {
    private final Map<String, BoneSnapshot> bones = new LinkedHashMap<>();

    public BoneSnapshots() {
    }

    public BoneSnapshots(Collection<String> boneNames) {
        for (String name : boneNames) {
            bones.put(name, new BoneSnapshot(name));
        }
    }

    public Optional<BoneSnapshot> get(String boneName) {
        return Optional.ofNullable(bones.get(boneName));
    }

    public void ifPresent(String boneName, Consumer<BoneSnapshot> consumer) {
        BoneSnapshot bone = bones.get(boneName);
        if (bone != null) {
            consumer.accept(bone);
        }
    }

    public Collection<BoneSnapshot> all() {
        return bones.values();
    }
}
