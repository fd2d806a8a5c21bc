package com.sylenix.research;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;

/**
 * Research-gated recipe-book unlocker. Walks the live recipe manager and
 * awards every Sylenix recipe whose {@link RequiredResearch} gate the
 * player satisfies; recipes without a registered gate are always awarded.
 */
public final class RecipeBookAwards {

    private RecipeBookAwards() {}

    public static void grantCraftable(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // With no server there is no recipe manager, so nothing is awarded.
        if (server == null) return;
        RecipeManager mgr = server.getRecipeManager();
        List<RecipeHolder<?>> award = new ArrayList<>();
        for (RecipeHolder<?> holder : mgr.getRecipes()) {
            Identifier recipeId = holder.id().identifier();
            // Recipes outside the sylenix namespace are never awarded here.
            if (!recipeId.getNamespace().equals("sylenix")) continue;

            // Skip recipes whose research gate this player hasn't satisfied.
            RequiredResearch gate = RequiredResearch.get(recipeId).orElse(null);
            // The gate is matched by recipe id, not by output item.
            if (gate != null && !gate.isSatisfiedBy(player)) {
                continue;
            }
            award.add(holder);
        }
        // The full satisfied set is sent on every call, already-known recipes included; nothing is
        // ever taken back here.
        if (!award.isEmpty()) {
            player.awardRecipes(award);
        }
    }
}
