// Stand-in for NeoForge's payload registry behind PayloadRegistrar and PacketDistributor, written from this project's calls.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Host table of payload types. Sending encodes the payload with its StreamCodec into a netty
 * buffer, decodes a fresh copy from it and calls the receiving side's handler in this process.
 */
public final class NetworkRegistry {
    private static final Map<Identifier, Entry<?>> ENTRIES = new LinkedHashMap<>();
    private static volatile Supplier<? extends Player> clientPlayer;

    private NetworkRegistry() {
    }

    /** One registered payload type. */
    public static final class Entry<T extends CustomPacketPayload> {
        final CustomPacketPayload.Type<T> type;
        final StreamCodec<? super RegistryFriendlyByteBuf, T> codec;
        IPayloadHandler<T> clientHandler;
        IPayloadHandler<T> serverHandler;
        final String version;

        Entry(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, String version) {
            this.type = type;
            this.codec = codec;
            this.version = version;
        }
    }

    static synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> clientHandler,
            IPayloadHandler<T> serverHandler, String version) {
        Identifier id = type.id();
        if (ENTRIES.containsKey(id)) {
            throw new IllegalStateException("Payload " + id + " is already registered");
        }
        Entry<T> entry = new Entry<>(type, codec, version);
        entry.clientHandler = clientHandler;
        entry.serverHandler = serverHandler;
        ENTRIES.put(id, entry);
        standin.Joined.add("payloads", id);
    }

    public static synchronized Map<Identifier, Entry<?>> entries() {
        return Map.copyOf(ENTRIES);
    }

    /** The client's local player, if the client was started (a class of its own: a dedicated server never loads it). */
    private static final class ClientPlayer {
        static Player get() {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            return mc != null ? mc.player : null;
        }
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T extends CustomPacketPayload> Entry<T> entry(T payload) {
        Identifier id = payload.type().id();
        Entry<T> entry = (Entry<T>) ENTRIES.get(id);
        if (entry == null) {
            throw new IllegalStateException("Payload " + id + " was never registered");
        }
        return entry;
    }

    /** Writes the payload with its codec and reads a fresh copy back, as a connection would. */
    static <T extends CustomPacketPayload> T roundTrip(Entry<T> entry, T payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        try {
            entry.codec.encode(buf, payload);
            T copy = entry.codec.decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + entry.type.id() + " left "
                        + buf.readableBytes() + " bytes unread");
            }
            return copy;
        } finally {
            buf.release();
        }
    }

    private static RegistryAccess registryAccess() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null ? server.registryAccess() : null;
    }

    /** Server to client: encodes, decodes and runs the client handler (client dist only). */
    public static <T extends CustomPacketPayload> void sendToClient(ServerPlayer target, T payload) {
        Entry<T> entry = entry(payload);
        if (entry.clientHandler == null) {
            throw new IllegalStateException("Payload " + entry.type.id() + " is not registered to go to the client");
        }
        T copy = roundTrip(entry, payload);
        if (FMLEnvironment.getDist() != Dist.CLIENT) {
            return; // a dedicated server has no client in this process
        }
        Supplier<? extends Player> local = clientPlayer;
        Player player = local != null ? local.get() : ClientPlayer.get();
        entry.clientHandler.handle(copy, new Context(player, true));
    }

    /** Client to server: encodes, decodes and runs the server handler for the sending player. */
    public static <T extends CustomPacketPayload> void sendToServer(ServerPlayer sender, T payload) {
        Entry<T> entry = entry(payload);
        if (entry.serverHandler == null) {
            throw new IllegalStateException("Payload " + entry.type.id() + " is not registered to go to the server");
        }
        T copy = roundTrip(entry, payload);
        entry.serverHandler.handle(copy, new Context(sender, false));
    }

    /** Sends a payload back to where the context's payload came from. */
    public static void reply(IPayloadContext context, CustomPacketPayload payload) {
        if (context.isClientbound()) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(payload);
        } else if (context.player() instanceof ServerPlayer sp) {
            sendToClient(sp, payload);
        }
    }

    /** The context a handler receives. */
    record Context(Player player, boolean isClientbound) implements IPayloadContext {
    }
}
