// Part of the host stand-in: the start, a short launcher that does the host's part (the loader's and the game's), as the
// host stand-in allows. It names no class of the mod; it finds the @Mod classes on the class path.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import org.lwjgl.glfw.GLFW;
import top.theillusivec4.curios.api.CuriosApi;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Launcher {
    private static final String MOD_MARKER = "Lnet/neoforged/fml/common/Mod;";

    private static boolean booted;
    private static Dist dist;
    private static MinecraftServer server;
    private static ServerPlayer player;
    private static Minecraft client;
    private static CommandDispatcher<CommandSourceStack> clientCommands;

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        boolean asClient = true;
        boolean names = false;
        for (String arg : args) {
            switch (arg) {
                case "--server" -> asClient = false;
                case "--client" -> asClient = true;
                case "--names" -> names = true;
                default -> {
                    System.err.println("usage: Launcher [--client|--server] [--names]");
                    System.exit(2);
                }
            }
        }
        boot(asClient);
        report(names);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.isBlank() && !line.strip().startsWith("#")) {
                    System.out.println("> " + line.strip());
                    run(line);
                }
            }
        }
        System.out.println("[host] end of input, stopping");
        server.stopServer();
        System.exit(0);
    }

    /** Starts the host once per JVM as a client (for tests). */
    public static void boot() {
        boot(true);
    }

    /** Starts the host once per JVM: the loader's part, then the server, its player and the client. */
    public static synchronized void boot(boolean asClient) {
        if (booted) {
            return;
        }
        booted = true;
        dist = asClient ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        System.out.println("[host] starting as " + dist);
        FMLEnvironment.setDist(dist);
        NeoForgeRegistries.init();
        Blocks.bootstrap();
        Items.bootstrap();
        if (asClient) {
            client = Minecraft.standinStart();
        }

        // Curios (its stand-in) is loaded beside the mod, as in a game that has it.
        new ModContainer("curios", BusBuilder.builder().build());

        // 1. Find the @Mod classes and construct each with (IEventBus, ModContainer).
        IEventBus modBus = BusBuilder.builder().build();
        List<Class<?>> mods;
        try {
            mods = findMods(dist);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (mods.isEmpty()) {
            System.out.println("[host] no mod found on the class path");
        }
        for (Class<?> modClass : mods) {
            Mod mod = modClass.getAnnotation(Mod.class);
            System.out.println("[host] constructing " + mod.value() + " (" + modClass.getName() + ")");
            try {
                // FML gives each mod its own event bus and accepts other constructor parameter
                // lists as well. Here every mod gets the one shared bus, and only a public
                // constructor taking exactly (IEventBus, ModContainer) is looked up. Any other
                // shape stops the start with an IllegalStateException.
                modClass.getConstructor(IEventBus.class, ModContainer.class)
                        .newInstance(modBus, new ModContainer(mod.value(), modBus));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("could not construct " + modClass.getName(), e.getCause());
            }
            Joined.add("mods", modClass.getName());
        }
        modBus.start();

        // 2. Registration events, one per registry (a registry made meanwhile gets its own too).
        List<Registry<?>> posted = new ArrayList<>();
        boolean more = true;
        while (more) {
            more = false;
            for (Registry<?> registry : List.copyOf(registryList())) {
                if (!posted.contains(registry)) {
                    posted.add(registry);
                    modBus.post(new RegisterEvent(registry.key(), registry));
                    more = true;
                }
            }
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterTicketControllersEvent());
        modBus.post(new AddPackFindersEvent(PackType.SERVER_DATA));
        if (asClient) {
            ClientStart.register(modBus);
        }
        // Of the loader's setup events, only FMLCommonSetupEvent is posted. FMLClientSetupEvent,
        // FMLDedicatedServerSetupEvent and FMLLoadCompleteEvent are never posted, so listeners on
        // them do not run.
        modBus.post(new FMLCommonSetupEvent());
        for (Registry<?> registry : posted) {
            Identifier name = registry.key().identifier();
            for (Identifier id : registry.keySet()) {
                if (!id.getNamespace().equals("minecraft")) {
                    Joined.add(name.getPath(), id);
                }
            }
        }

        // Data: the server starts and loads tags, recipes and the reload listeners' data.
        server = new MinecraftServer();
        ResourceManager data = server.getResourceManager();
        // The world is one biome: the host's plains, registered so that biome tags can hold it.
        MappedRegistry<Biome> biomes = RegistryAccess.BUILT_IN.dataRegistry(Registries.BIOME);
        if (!biomes.containsKey(Biomes.PLAINS.identifier())) {
            biomes.register(Biomes.PLAINS.identifier(), new Biome(0.8f, true));
        }
        List<Registry<?>> tagged = new ArrayList<>(registryList());
        tagged.add(biomes);
        loadTags(data, tagged);
        CuriosApi.standinLoadEntities(readJson(data, "curios/entities"));
        Map<Identifier, JsonElement> recipes = readJson(data, "recipe");
        server.getRecipeManager().loadJson(recipes).forEach((id, error) ->
                System.out.println("[host] recipe " + id + ": " + error));
        AddServerReloadListenersEvent reload = NeoForge.EVENT_BUS.post(new AddServerReloadListenersEvent());
        runReloadListeners(reload.getListeners(), data);
        RegisterCommandsEvent commands = new RegisterCommandsEvent(server.getCommands().getDispatcher(),
                CommandBuildContext.builtIn());
        NeoForge.EVENT_BUS.post(commands);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        player = server.addOperatorPlayer("Dev");

        if (asClient) {
            clientCommands = ClientStart.connect(client, modBus, player);
        }
        tick(1);
        Out.take();
    }

    /** The registries in posting order: what blocks and items are built from comes before them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<Registry<?>> registryList() {
        List<Registry<?>> list = new ArrayList<>();
        for (Object registry : (Iterable) BuiltInRegistries.REGISTRY) {
            list.add((Registry<?>) registry);
        }
        List<String> first = List.of("minecraft:data_component_type", "neoforge:attachment_types",
                "minecraft:sound_event", "minecraft:mob_effect", "minecraft:particle_type", "minecraft:entity_type",
                "neoforge:fluid_type", "minecraft:fluid", "minecraft:block", "minecraft:item");
        list.sort(java.util.Comparator.comparingInt(r -> {
            int i = first.indexOf(r.key().identifier().toString());
            return i < 0 ? first.size() : i;
        }));
        return list;
    }

    static void runReloadListeners(Map<Identifier, ? extends PreparableReloadListener> listeners,
            ResourceManager manager) {
        listeners.forEach((id, listener) -> listener.reloadNow(manager));
    }

    /** Reads data/<ns>/<folder>/**.json into id -> JSON (the id leaves out the folder and ".json"); a later pack's file wins. */
    static Map<Identifier, JsonElement> readJson(ResourceManager manager, String folder) {
        Map<Identifier, JsonElement> out = new LinkedHashMap<>();
        readJsonStacks(manager, folder).forEach((id, stack) -> {
            if (!stack.isEmpty()) out.put(id, stack.get(stack.size() - 1));
        });
        return out;
    }

    /** Reads data/<ns>/<folder>/**.json into id -> the JSON of every pack's file with that id, the earliest pack first. */
    static Map<Identifier, List<JsonElement>> readJsonStacks(ResourceManager manager, String folder) {
        Map<Identifier, List<JsonElement>> out = new LinkedHashMap<>();
        for (Map.Entry<Identifier, List<Resource>> e : manager.listResourceStacks(folder, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = e.getKey().getPath();
            Identifier id = Identifier.fromNamespaceAndPath(e.getKey().getNamespace(),
                    path.substring(folder.length() + 1, path.length() - ".json".length()));
            List<JsonElement> stack = out.computeIfAbsent(id, k -> new ArrayList<>());
            for (Resource resource : e.getValue()) {
                try (Reader reader = resource.openAsReader()) {
                    stack.add(JsonParser.parseReader(reader));
                } catch (IOException | RuntimeException ex) {
                    System.out.println("[host] could not read " + e.getKey() + ": " + ex.getMessage());
                }
            }
        }
        return out;
    }

    /**
     * Binds data/<ns>/tags/<registry path>/<name>.json to each registry ("#tag" entries expand). The files of
     * one tag from several packs merge (the packs here all say "replace": false, or nothing).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void loadTags(ResourceManager manager, List<Registry<?>> registries) {
        for (Registry<?> registry : registries) {
            if (!(registry instanceof MappedRegistry mapped)) {
                continue;
            }
            Map<Identifier, List<JsonElement>> files = readJsonStacks(manager, "tags/" + registry.key().identifier().getPath());
            Map<Identifier, List<Identifier>> resolved = new HashMap<>();
            for (Identifier tag : files.keySet()) {
                resolveTag(tag, files, resolved, new ArrayList<>());
            }
            resolved.forEach((tag, ids) -> {
                // An entry whose id the registry lacks is dropped silently, whether or not its
                // object form says "required": false; only its "id" is read. The game's tag loader
                // instead reports a missing required entry as an error.
                List<Identifier> present = ids.stream().filter(mapped::containsKey).toList();
                mapped.bindTagByIds(TagKey.create((ResourceKey) registry.key(), tag), present);
            });
        }
    }

    private static List<Identifier> resolveTag(Identifier tag, Map<Identifier, List<JsonElement>> files,
            Map<Identifier, List<Identifier>> resolved, List<Identifier> visiting) {
        if (resolved.containsKey(tag)) {
            return resolved.get(tag);
        }
        List<Identifier> ids = new ArrayList<>();
        List<JsonElement> stack = files.get(tag);
        // A "#" reference adds nothing, and raises no error, when it names a tag that has no file
        // or leads back to a tag still being resolved. The game's tag loader reports both cases.
        // Because visiting is never emptied, a cycle A -> B -> A leaves B without A's ids.
        if (stack == null || visiting.contains(tag)) {
            return ids;
        }
        visiting.add(tag);
        for (JsonElement json : stack) {
            for (JsonElement value : json.getAsJsonObject().getAsJsonArray("values")) {
                String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                if (entry.startsWith("#")) {
                    ids.addAll(resolveTag(Identifier.parse(entry.substring(1)), files, resolved, visiting));
                } else {
                    ids.add(Identifier.parse(entry));
                }
            }
        }
        resolved.put(tag, ids);
        return ids;
    }

    public static MinecraftServer server() {
        return server;
    }

    public static ServerPlayer player() {
        return player;
    }

    /** Runs one input line (a command or a host action), ticks once, and returns what it printed. */
    public static synchronized String run(String line) {
        Out.take();
        line = line.strip();
        try {
            if (line.startsWith("@")) {
                hostAction(line.substring(1).split("\\s+"));
            } else {
                command(line.startsWith("/") ? line.substring(1) : line);
            }
        } catch (RuntimeException e) {
            Out.line("[host] " + e);
            e.printStackTrace();
        }
        tick(1);
        return Out.take();
    }

    private static void command(String command) {
        if (clientCommands != null) {
            var parse = clientCommands.parse(command, player.createCommandSourceStack());
            if (!parse.getContext().getNodes().isEmpty() && parse.getReader().getRemainingLength() == 0) {
                try {
                    clientCommands.execute(parse);
                    return;
                } catch (Exception e) {
                    Out.line("[error] " + e.getMessage());
                    return;
                }
            }
        }
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    private static void tick(int times) {
        for (int i = 0; i < times; i++) {
            server.tick();
            if (client != null) {
                client.tick();
                // The client draws a frame between ticks (screens update their widgets there).
                client.renderFrame();
            }
        }
    }

    private static void hostAction(String[] a) {
        switch (a[0]) {
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) - 1 : 0);
            case "hold" -> {
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(a[1])),
                        a.length > 2 ? Integer.parseInt(a[2]) : 1);
                player.setItemInHand(InteractionHand.MAIN_HAND, stack);
                Out.line("[host] holding " + describe(stack));
            }
            case "setblock" -> {
                BlockPos pos = pos(a, 1);
                BlockState state = BuiltInRegistries.BLOCK.getValue(Identifier.parse(a[4])).defaultBlockState();
                if (a.length > 5) {
                    for (String pair : a[5].split(",")) {
                        String[] kv = pair.split("=");
                        state = withValue(state, kv[0], kv[1]);
                    }
                }
                level().setBlock(pos, state, Block.UPDATE_ALL);
                Out.line("[host] set " + pos.toShortString() + " to " + state);
            }
            case "use" -> use(pos(a, 1), a.length > 4 ? Direction.byName(a[4]) : Direction.UP);
            case "sneak" -> {
                player.setShiftKeyDown(a.length < 2 || a[1].equals("on"));
                if (client != null && client.player != null) {
                    client.player.setShiftKeyDown(player.isShiftKeyDown());
                    // The sneak key is Shift: held in a screen too.
                    InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, player.isShiftKeyDown());
                    KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_LEFT_SHIFT),
                            player.isShiftKeyDown());
                }
                Out.line("[host] sneaking " + (player.isShiftKeyDown() ? "on" : "off"));
            }
            case "tp" -> {
                player.snapTo(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                Out.line("[host] player at " + player.blockPosition().toShortString());
            }
            case "look" -> {
                // As the mouse turns the head: the player faces the point (or the entity's middle) from its eyes.
                Entity target = a.length == 2 ? entity(a[1]) : null;
                if (a.length == 2 && target == null) {
                    Out.line("[host] no entity " + a[1]);
                    return;
                }
                Vec3 at = target != null ? target.position().add(0.0, target.getBbHeight() / 2.0, 0.0)
                        : new Vec3(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                Vec3 d = at.subtract(player.getEyePosition());
                player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
                player.setXRot((float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
                player.yHeadRot = player.getYRot();
                Out.line(String.format("[host] looking at %.2f %.2f %.2f (yaw %.1f, pitch %.1f)", at.x, at.y, at.z,
                        player.getYRot(), player.getXRot()));
            }
            case "hud" -> {
                needClient().renderFrame();
                client.standinHudTexts().forEach(text -> Out.line("[hud] " + text));
            }
            case "curio" -> {
                // As a click on the slot in the Curios screen: the held stack goes in, what was there to the hand.
                ItemStack held = player.getMainHandItem();
                ItemStack worn = CuriosApi.getCuriosInventory(player).map(inv -> inv.standinSwap(a[1], held)).orElse(null);
                if (worn == null) {
                    Out.line("[host] curio slot " + a[1] + " refused " + describe(held));
                } else {
                    player.setItemInHand(InteractionHand.MAIN_HAND, worn);
                    Out.line("[host] curio slot " + a[1] + " holds " + describe(held) + "; holding " + describe(worn));
                }
            }
            case "useitem" -> {
                if (client != null) {
                    ClientStart.useItem(client);
                }
                // The game's server checks the item cooldown first and puts the stack handed back
                // by the use result into the hand. Here the result is only printed, so the hand
                // keeps whatever the item's use left in it.
                InteractionResult result = player.getMainHandItem().use(level(), player, InteractionHand.MAIN_HAND);
                Out.line("[host] use: " + result);
            }
            case "break" -> {
                BlockPos pos = pos(a, 1);
                BlockState state = level().getBlockState(pos);
                BlockEntity be = level().getBlockEntity(pos);
                // As the game and the loader do: the left click, the dig speed (-1 when a listener cancels
                // it) and the break are announced first, and each may be cancelled.
                if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, Direction.UP))
                        .isCanceled()
                        || player.getDestroySpeed(state, pos) < 0
                        || NeoForge.EVENT_BUS.post(new BreakBlockEvent(level(), pos, state, player)).isCanceled()) {
                    Out.line("[host] break at " + pos.toShortString() + " cancelled");
                    return;
                }
                // Unlike the game's server, the block goes at once with no digging progress, and
                // the game mode is not checked. The held tool's mineBlock, which wears it, is not
                // run, and playerDestroy, which drops, runs whether or not the player can harvest
                // the block.
                state.getBlock().playerWillDestroy(level(), pos, state, player);
                boolean removed = level().removeBlock(pos, false);
                if (removed) {
                    state.getBlock().playerDestroy(level(), player, pos, state, be, player.getMainHandItem());
                }
                Out.line("[host] broke " + state + " at " + pos.toShortString() + ": " + removed);
            }
            case "useentity", "attack" -> {
                Entity target = entity(a[1]);
                Out.line(target == null ? "[host] no entity " + a[1] : "[host] " + a[0] + " " + target + ": "
                        + (a[0].equals("attack") ? attack(target) : interact(target)));
            }
            case "block" -> {
                BlockPos pos = pos(a, 1);
                Out.line("[host] " + pos.toShortString() + " " + level().getBlockState(pos));
                BlockEntity be = level().getBlockEntity(pos);
                if (be != null) {
                    CompoundTag tag = be.saveCustomOnly(server.registryAccess());
                    Out.line("[host] block entity " + be.getClass().getSimpleName() + " " + tag);
                }
            }
            case "inv" -> {
                for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                    ItemStack stack = player.getInventory().getItem(i);
                    if (!stack.isEmpty()) {
                        Out.line("[host] slot " + i + ": " + describe(stack));
                    }
                }
            }
            case "key" -> {
                Screen screen = needClient().screen;
                KeyMapping key = KeyMapping.byName(a[1]);
                if (key == null) {
                    Out.line("[host] no key mapping " + a[1]);
                    return;
                }
                if (screen != null) {
                    // With a screen open the key goes to the screen; the mapping counts no press.
                    screen.keyPressed(new KeyEvent(key.getKey().getValue()));
                    return;
                }
                key.press();
                tick(1);
                key.release();
            }
            case "click" -> click(a);
            case "type" -> needClient().typeText(String.join(" ", List.of(a).subList(1, a.length)));
            case "screen" -> {
                Screen screen = needClient().screen;
                Out.line("[host] screen " + (screen == null ? "none" : screen.getClass().getSimpleName()
                        + " " + screen.getTitle().getString()));
                if (screen != null) {
                    for (AbstractWidget w : screen.standinWidgets()) {
                        Out.line("[host]   widget " + w.getClass().getSimpleName() + " '"
                                + (w.getMessage() == null ? "" : w.getMessage().getString()) + "' at "
                                + w.getX() + "," + w.getY() + (w.isActive() ? "" : " (inactive)"));
                    }
                }
            }
            case "close" -> {
                // As Escape does: the screen's onClose (a menu screen closes its menu on the server too).
                Screen screen = needClient().screen;
                if (screen == null) {
                    Out.line("[host] no screen open");
                } else {
                    screen.onClose();
                }
            }
            default -> Out.line("[host] unknown action @" + a[0]);
        }
    }

    private static void click(String[] a) {
        Screen screen = needClient().screen;
        if (screen == null) {
            Out.line("[host] no screen open");
            return;
        }
        String label = String.join(" ", List.of(a).subList(1, a.length));
        boolean point = a.length == 3 && a[1].matches("-?\\d+") && a[2].matches("-?\\d+");
        double x;
        double y;
        if (point) {
            x = Double.parseDouble(a[1]);
            y = Double.parseDouble(a[2]);
        } else {
            AbstractWidget widget = screen.standinWidgets().stream().filter(w -> w.isActive() && w.getMessage() != null
                    && w.getMessage().getString().equals(label)).findFirst().orElse(null);
            if (widget == null) {
                Out.line("[host] click '" + label + "' (no such widget)");
                return;
            }
            x = widget.getX() + widget.getWidth() / 2.0;
            y = widget.getY() + widget.getHeight() / 2.0;
        }
        // The pointer moves there first and a frame is drawn with it there (hover); Shift held makes it a shift-click.
        client.standinMoveMouse(x, y);
        client.renderFrame();
        MouseButtonEvent event = new MouseButtonEvent(x, y, 0,
                InputConstants.isKeyDown(client.getWindow(), GLFW.GLFW_KEY_LEFT_SHIFT) ? GLFW.GLFW_MOD_SHIFT : 0);
        boolean taken = screen.mouseClicked(event, false);
        screen.mouseReleased(event);
        Out.line("[host] click " + (point ? a[1] + "," + a[2] : "'" + label + "'")
                + (taken ? "" : " (not taken)"));
    }

    /**
     * The player right-clicks the block at pos on the given face with the held item, as the server
     * runs it. (The client's own run is left out: client and server share the block entities here,
     * so it would change the server's.)
     */
    private static void use(BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5,
                face.getStepY() * 0.5, face.getStepZ() * 0.5), face, pos, false);
        Out.line("[host] use " + pos.toShortString() + " " + face.getName() + ": " + useOn(level(), player, hit));
    }

    private static InteractionResult useOn(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player user, BlockHitResult hit) {
        ItemStack stack = user.getMainHandItem();
        BlockState state = level.getBlockState(hit.getBlockPos());
        // The right-click is announced first: listeners may cancel it or deny the block's or the item's use.
        var event = CommonHooks.onRightClickBlock(user, InteractionHand.MAIN_HAND, hit.getBlockPos(), hit);
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        InteractionResult result = InteractionResult.PASS;
        boolean emptyHand = stack.isEmpty();
        // Sneaking with an item in hand skips the block's own use.
        if (event.getUseBlock().isTrue() || event.getUseBlock().isDefault()
                && (!user.isSecondaryUseActive() || emptyHand && user.getOffhandItem().isEmpty())) {
            if (!emptyHand) {
                result = state.useItemOn(stack, level, user, InteractionHand.MAIN_HAND, hit);
            }
            if (emptyHand || result instanceof InteractionResult.TryEmptyHandInteraction) {
                result = state.useWithoutItem(level, user, hit);
            }
        }
        if (!result.consumesAction() && !emptyHand && !event.getUseItem().isFalse()) {
            result = stack.useOn(new UseOnContext(level, user, InteractionHand.MAIN_HAND, stack, hit));
        }
        return result;
    }

    /** The entity with this id, or the one of this type nearest the player. */
    private static Entity entity(String which) {
        if (which.matches("\\d+")) {
            return level().getEntity(Integer.parseInt(which));
        }
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(which));
        return level().getAllEntities().stream().filter(e -> e.getType() == type && e != player)
                .min(java.util.Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
    }

    /** The player right-clicks the entity with the held item, as the server runs it: events, the entity, the item. */
    private static InteractionResult interact(Entity target) {
        Vec3 at = new Vec3(0.0, target.getBbHeight() / 2.0, 0.0);
        var specific = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player,
                InteractionHand.MAIN_HAND, target, at));
        if (specific.isCanceled()) {
            return specific.getCancellationResult();
        }
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND,
                target));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        InteractionResult result = target.interact(player, InteractionHand.MAIN_HAND, at);
        ItemStack stack = player.getMainHandItem();
        if (!result.consumesAction() && !stack.isEmpty() && target instanceof LivingEntity living) {
            result = stack.getItem().interactLivingEntity(stack, player, living, InteractionHand.MAIN_HAND);
        }
        return result;
    }

    /** The player hits the entity: an attack with the player's attack damage (true when it took damage). */
    private static boolean attack(Entity target) {
        player.swing(InteractionHand.MAIN_HAND);
        // The game's player attack also posts the loader's attack event and scales damage by the
        // attack cooldown and enchantments. It also adds critical hits, knockback and sweeps. Here
        // it is a single hurtServer call with the bare attack damage attribute, so a full hit
        // always lands at that value.
        return target.isAttackable() && target.hurtServer(level(), player.damageSources().playerAttack(player),
                (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    private static Minecraft needClient() {
        if (client == null) {
            throw new IllegalStateException("started as a server: no client");
        }
        return client;
    }

    private static ServerLevel level() {
        return server.overworld();
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, String name, String value) {
        for (Property<?> property : state.getProperties()) {
            if (property.getName().equals(name)) {
                @SuppressWarnings("unchecked")
                Property<T> typed = (Property<T>) property;
                return typed.getValue(value).map(v -> state.setValue(typed, v)).orElseThrow(
                        () -> new IllegalArgumentException("bad value " + value + " for " + name));
            }
        }
        throw new IllegalArgumentException("no property " + name + " on " + state);
    }

    private static String describe(ItemStack stack) {
        return stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    public static void report(boolean names) {
        for (Map.Entry<String, List<String>> e : Joined.all().entrySet()) {
            System.out.println("[joined] " + e.getKey() + ": " + e.getValue().size()
                    + (names ? " " + e.getValue() : ""));
        }
    }

    /** Scans the class-path folders for classes annotated with @Mod whose dist includes this one. */
    static List<Class<?>> findMods(Dist dist) throws IOException {
        List<Class<?>> common = new ArrayList<>();
        List<Class<?>> sided = new ArrayList<>();
        for (Class<?> type : findAnnotated(MOD_MARKER)) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod == null || !List.of(mod.dist()).contains(dist)) {
                continue;
            }
            (mod.dist().length == Dist.values().length ? common : sided).add(type);
        }
        common.addAll(sided);
        return common;
    }

    /** The classes in the class-path folders whose class file names the annotation descriptor. */
    static List<Class<?>> findAnnotated(String descriptor) throws IOException {
        List<Class<?>> found = new ArrayList<>();
        java.util.Set<Path> roots = new java.util.LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            roots.add(Paths.get(entry).toAbsolutePath().normalize());
        }
        // Started inside another program's class loader (e.g. exec:java): its folders too.
        for (java.net.URL url : java.util.Collections.list(Launcher.class.getClassLoader().getResources(""))) {
            if (url.getProtocol().equals("file")) {
                try {
                    roots.add(Paths.get(url.toURI()).toAbsolutePath().normalize());
                } catch (java.net.URISyntaxException e) {
                    // not a folder we can walk
                }
            }
        }
        for (Path root : roots) {
            // Only folders on the class path are walked, so a jar entry is skipped. FML instead
            // loads mods from mod files described by neoforge.mods.toml, jars included.
            if (!Files.isDirectory(root)) {
                continue;
            }
            List<Path> classes;
            try (Stream<Path> walk = Files.walk(root)) {
                classes = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
            }
            for (Path file : classes) {
                String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                if (!bytes.contains(descriptor)) {
                    continue;
                }
                String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                try {
                    found.add(Class.forName(name.substring(0, name.length() - ".class".length()), false,
                            Launcher.class.getClassLoader()));
                } catch (ClassNotFoundException | LinkageError e) {
                    // not loadable here (e.g. a client class on a server start)
                }
            }
        }
        return found;
    }
}
