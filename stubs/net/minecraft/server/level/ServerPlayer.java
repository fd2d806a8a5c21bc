// Stand-in for the host's net.minecraft.server.level.ServerPlayer, written from this project's calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.level.storage.LevelData;

/**
 * A player on the server: its server, its connection (packets are handled in-process), its
 * operator level and respawn point.
 */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private RespawnConfig respawnConfig;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    // ---- permissions ----

    /** Operator level, 0..4. */
    public int getPermissionLevel() {
        return permissionLevel;
    }

    /** Host method: sets the operator level (the launcher's player gets 4). */
    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    public PermissionSet permissions() {
        return PermissionSet.ofLevel(permissionLevel);
    }

    /** The command source of this player, at its operator level. */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return net.minecraft.commands.CommandSourceStack.forPlayer(this, permissionLevel);
    }

    // ---- game mode ----

    private net.minecraft.world.level.GameType gameType = net.minecraft.world.level.GameType.SURVIVAL;

    public net.minecraft.world.level.GameType gameMode() {
        return gameType;
    }

    public boolean setGameMode(net.minecraft.world.level.GameType gameType) {
        boolean changed = this.gameType != gameType;
        this.gameType = gameType;
        return changed;
    }

    // ---- stats and recipes ----

    private final ServerStatsCounter stats = new ServerStatsCounter();
    private final Set<ResourceKey<Recipe<?>>> knownRecipes = new LinkedHashSet<>();

    public ServerStatsCounter getStats() {
        return stats;
    }

    @Override
    public void awardStat(Stat<?> stat, int amount) {
        stats.increment(this, stat, amount);
    }

    /** Adds the recipes to this player's recipe book; returns how many were new. */
    public int awardRecipes(Collection<RecipeHolder<?>> recipes) {
        int added = 0;
        for (RecipeHolder<?> r : recipes) {
            if (knownRecipes.add(r.id())) added++;
        }
        return added;
    }

    public boolean hasRecipe(ResourceKey<Recipe<?>> id) {
        return knownRecipes.contains(id);
    }

    /** Ticks the player and counts the play-time stat. */
    @Override
    public void tick() {
        super.tick();
        stats.increment(this, Stats.CUSTOM.get(Stats.PLAY_TIME), 1);
    }

    /**
     * Host hook: the open-screen packet. When started as a client, the client in this process opens the
     * menu's screen; a dedicated server has no client (and loads no client class).
     */
    @Override
    protected void onMenuOpened(net.minecraft.world.inventory.AbstractContainerMenu menu,
            net.minecraft.world.MenuProvider provider, net.minecraft.network.RegistryFriendlyByteBuf extra) {
        super.onMenuOpened(menu, provider, extra);
        if (net.neoforged.fml.loading.FMLEnvironment.getDist() == net.neoforged.api.distmarker.Dist.CLIENT) {
            net.minecraft.client.Minecraft.standinMenuOpened(this, menu, provider.getDisplayName());
        }
    }

    // ---- respawn ----

    public RespawnConfig getRespawnConfig() {
        return respawnConfig;
    }

    public void setRespawnPosition(RespawnConfig config, boolean sendMessage) {
        this.respawnConfig = config;
    }

    /** Where and how a player respawns. */
    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {
        public static final Codec<RespawnConfig> CODEC = RecordCodecBuilder.create(i -> i.group(
                LevelData.RespawnData.CODEC.fieldOf("respawn_data").forGetter(RespawnConfig::respawnData),
                Codec.BOOL.optionalFieldOf("forced", false).forGetter(RespawnConfig::forced)
        ).apply(i, RespawnConfig::new));
    }
}
