// Stand-in for the host's net.minecraft.client.Minecraft, written from this project's calls.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import org.joml.Quaternionf;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client. It exists only when the host starts as a client: {@link #standinStart} makes it,
 * with a client level, the local player, a connection to the in-process server, options, a
 * fixed-width font and a 1920x1080 window at GUI scale 3 (640x360 scaled). {@link #setScreen}
 * runs the screen's init path and prints "[screen] &lt;ScreenClass&gt; &lt;title&gt;"; {@link #tick}
 * posts the client tick events and ticks the open screen; {@link #pressKey} presses a key for real.
 */
public class Minecraft {
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;

    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public Entity crosshairPickEntity;
    public final Font font = new Font();
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    private final Window window = new Window(GUI_WIDTH, GUI_HEIGHT);
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ModelManager modelManager = new ModelManager();
    private ClientPacketListener connection;
    private ResourceManager resourceManager;
    private long ticks;
    private double mouseX;
    private double mouseY;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Map<Object, BlockEntityRenderer<?, ?>> blockEntityRenderers = new HashMap<>();
    private final Map<Object, EntityRenderer<?, ?>> entityRenderers = new HashMap<>();
    private final Set<String> reportedRenderFailures = new HashSet<>();
    private List<String> hudTexts = List.of();

    protected Minecraft() {
    }

    /** The client, or null when the host did not start as a client. */
    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Host factory: makes the client (once) with a client overworld and the local player named
     * by {@code profile}. The launcher calls it before constructing the mod when started as a
     * client. Returns the client.
     */
    public static synchronized Minecraft standinStart(GameProfile profile) {
        if (instance == null) {
            Minecraft mc = new Minecraft();
            mc.level = new ClientLevel(Level.OVERWORLD);
            mc.player = new LocalPlayer(mc.level, profile);
            mc.level.addFreshEntity(mc.player);
            mc.connection = new ClientPacketListener(mc.level);
            mc.player.connection = mc.connection;
            mc.gameMode = new MultiPlayerGameMode();
            instance = mc;
        }
        return instance;
    }

    /** Host factory with the profile of the player the launcher logs in ("Dev", with its offline UUID). */
    public static Minecraft standinStart() {
        return standinStart(new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes()), "Dev"));
    }

    /** Host method: the client level reads blocks, block entities and time through to {@code serverLevel}. */
    public void standinMirror(Level serverLevel) {
        if (level != null) {
            level.mirror(serverLevel);
        }
    }

    /**
     * Host method: joins the in-process server as {@code serverPlayer}: the client level mirrors
     * that player's level and the local player copies its state (again on every {@link #tick}).
     */
    public void standinConnect(ServerPlayer serverPlayer) {
        standinMirror(serverPlayer.level());
        player.syncFromServer(serverPlayer);
    }

    /**
     * Host hook for the server side (ServerPlayer.onMenuOpened): the server player opened
     * {@code menu}. When it is this client's player and the mod registered a screen for the menu
     * type, the screen opens on that same menu object (server and client share it in this
     * process), and the local player's open menu becomes it. Returns whether a screen opened.
     */
    public static boolean standinMenuOpened(ServerPlayer serverPlayer, AbstractContainerMenu menu, Component title) {
        Minecraft mc = instance;
        if (mc == null || menu == null || serverPlayer != ClientPacketListener.serverPlayer()) {
            return false;
        }
        MenuType<?> type;
        try {
            type = menu.getType();
        } catch (UnsupportedOperationException e) {
            return false;
        }
        Screen screen = RegisterMenuScreensEvent.createScreen(type, menu, serverPlayer.getInventory(), title);
        if (screen == null) {
            return false;
        }
        mc.player.containerMenu = menu;
        mc.setScreen(screen);
        return true;
    }

    // ---- screens ----

    /**
     * Opens {@code screen} (or closes the current one with null): the old screen's removed() runs,
     * then the new one's init path with the window's GUI size, and "[screen] ..." is printed.
     */
    public void setScreen(Screen newScreen) {
        Screen old = this.screen;
        if (old != null && old != newScreen) {
            old.removed();
        }
        this.screen = newScreen;
        if (newScreen == null) {
            if (old != null) {
                standin.Out.line("[screen] closed");
            }
            return;
        }
        newScreen.added();
        newScreen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        String title = newScreen.getTitle() == null ? "" : newScreen.getTitle().getString();
        standin.Out.line("[screen] " + newScreen.getClass().getSimpleName() + " " + title);
    }

    // ---- ticking and input ----

    /**
     * One client tick: runs the queued tasks, copies the server player's state into the local
     * player, closes a menu screen whose menu the server closed, sets {@link #hitResult} and
     * {@link #crosshairPickEntity} from the player's look, posts ClientTickEvent.Pre, ticks the open
     * screen, posts ClientTickEvent.Post.
     */
    public void tick() {
        ticks++;
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        ServerPlayer server = ClientPacketListener.serverPlayer();
        if (server != null) {
            player.syncFromServer(server);
            if (screen instanceof AbstractContainerScreen<?> menuScreen && menuScreen.getMenu() != server.containerMenu
                    && menuScreen.getMenu() == player.containerMenu) {
                player.containerMenu = player.inventoryMenu;
                setScreen(null);
            }
        }
        // What the player looks at: the first block along the view within block reach (or a miss), or a
        // nearer entity within entity reach.
        hitResult = level != null && player != null ? player.pick(player.blockInteractionRange(), 1.0F, false) : null;
        crosshairPickEntity = null;
        EntityHitResult entityHit = hitResult != null ? pickEntity() : null;
        if (entityHit != null && (hitResult.getType() == HitResult.Type.MISS || player.getEyePosition()
                .distanceToSqr(entityHit.getLocation()) < player.getEyePosition().distanceToSqr(hitResult.getLocation()))) {
            hitResult = entityHit;
            crosshairPickEntity = entityHit.getEntity();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * The nearest pickable entity whose box the view ray meets within the game's entity reach (3 blocks),
     * leaving out the player itself (and its copy on the server) and what it rides.
     */
    private EntityHitResult pickEntity() {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(3.0));
        ServerPlayer self = ClientPacketListener.serverPlayer();
        EntityHitResult best = null;
        for (Entity e : level.getEntities(player, new AABB(eye, end).inflate(1.0),
                e -> e.isPickable() && !e.isSpectator() && e != self && e != player.getVehicle())) {
            Vec3 at = e.getBoundingBox().clip(eye, end).orElse(null);
            if (at != null && (best == null || eye.distanceToSqr(at) < eye.distanceToSqr(best.getLocation()))) {
                best = new EntityHitResult(e, at);
            }
        }
        return best;
    }

    /** Host method: queues a task for the client's next tick (payload work). */
    public void standinQueue(Runnable task) {
        tasks.add(task);
    }

    /**
     * Host method: presses and releases a key (GLFW code). With a screen open the screen gets
     * keyPressed (and a printable key also charTyped); without one every key mapping bound to the
     * key counts a click, to be consumed on the next tick.
     */
    public void pressKey(int keyCode) {
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(keyCode);
        InputConstants.setKeyDown(keyCode, true);
        KeyMapping.set(key, true);
        if (screen != null) {
            screen.keyPressed(new KeyEvent(keyCode, 0, 0));
        } else {
            KeyMapping.click(key);
        }
        InputConstants.setKeyDown(keyCode, false);
        KeyMapping.set(key, false);
    }

    /** Host method: types text into the open screen, one character at a time. */
    public void typeText(String text) {
        if (screen != null) {
            text.codePoints().forEach(cp -> screen.charTyped(new CharacterEvent(cp, 0)));
        }
    }

    /**
     * Host method: one frame, as the game draws it (nothing is drawn; the code paths run): every
     * block entity and entity of the client level that has a registered renderer is extracted and
     * submitted, RenderLevelStageEvent.AfterTranslucentBlocks is posted, then (unless hideGui)
     * RenderGuiEvent.Pre, the registered GUI layers and RenderGuiEvent.Post, then the open screen.
     * A renderer that throws is reported once on stderr and skipped. Returns a summary line.
     */
    public String renderFrame(int mouseX, int mouseY) {
        int width = window.getGuiScaledWidth();
        int height = window.getGuiScaledHeight();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(width, height);
        DeltaTracker delta = DeltaTracker.ZERO;
        int[] counts = new int[2];
        if (level != null && player != null) {
            renderWorld(counts);
        }
        if (!options.hideGui) {
            guarded("gui", () -> {
                NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, delta));
                RegisterGuiLayersEvent.renderAll(graphics, delta);
                NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, delta));
            });
        }
        hudTexts = List.copyOf(graphics.texts());
        if (screen != null) {
            Screen open = screen;
            guarded(open.getClass().getName(), () -> open.extractRenderState(graphics, mouseX, mouseY, 0.0F));
        }
        return "frame: " + counts[0] + " block entities, " + counts[1] + " entities, "
                + RegisterGuiLayersEvent.layerOrder().size() + " gui layers"
                + (screen != null ? ", screen " + screen.getClass().getSimpleName() : "");
    }

    /** Host method: the text the HUD (GUI layers and events, not the screen) drew in the last frame. */
    public List<String> standinHudTexts() {
        return hudTexts;
    }

    /** Host method: draws a frame with the mouse where the pointer is. */
    public String renderFrame() {
        return renderFrame((int) mouseX, (int) mouseY);
    }

    /** Host method: moves the pointer to (x, y) in GUI pixels; the open screen gets mouseMoved. */
    public void standinMoveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
        if (screen != null) {
            screen.mouseMoved(x, y);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderWorld(int[] counts) {
        LevelRenderState levelState = new LevelRenderState();
        CameraRenderState camera = levelState.cameraRenderState;
        camera.pos = player.getEyePosition();
        camera.blockPos = BlockPos.containing(camera.pos);
        camera.orientation = new Quaternionf().rotationYXZ((float) Math.toRadians(-player.getYRot()),
                (float) Math.toRadians(player.getXRot()), 0.0F);
        camera.initialized = true;
        SubmitNodeStorage collector = new SubmitNodeStorage();
        for (BlockEntity be : level.getAllBlockEntities()) {
            BlockEntityRendererProvider provider = EntityRenderersEvent.blockEntityRenderer(be.getType());
            if (provider == null) {
                continue;
            }
            String name = "block entity renderer for " + be.getType();
            guarded(name, () -> {
                BlockEntityRenderer renderer = blockEntityRenderers.computeIfAbsent(be.getType(),
                        t -> provider.create(new BlockEntityRendererProvider.Context()));
                BlockEntityRenderState state = renderer.createRenderState();
                renderer.extractRenderState(be, state, 0.0F, camera.pos, null);
                renderer.submit(state, new PoseStack(), collector, camera);
                counts[0]++;
            });
        }
        for (Entity entity : level.getAllEntities()) {
            if (entity == player) {
                continue;
            }
            EntityRendererProvider provider = EntityRenderersEvent.entityRenderer(entity.getType());
            if (provider == null) {
                continue;
            }
            String name = "entity renderer for " + entity.getType();
            guarded(name, () -> {
                EntityRenderer renderer = entityRenderers.computeIfAbsent(entity.getType(),
                        t -> provider.create(new EntityRendererProvider.Context()));
                EntityRenderState state = renderer.createRenderState(entity, 0.0F);
                renderer.submit(state, new PoseStack(), collector, camera);
                counts[1]++;
            });
        }
        guarded("level stage", () -> NeoForge.EVENT_BUS.post(
                new RenderLevelStageEvent.AfterTranslucentBlocks(levelState, new PoseStack())));
    }

    private void guarded(String what, Runnable action) {
        try {
            action.run();
        } catch (RuntimeException | LinkageError e) {
            if (reportedRenderFailures.add(what)) {
                System.err.println("[host] " + what + " failed: " + e);
            }
        }
    }

    // ---- parts ----

    public Window getWindow() {
        return window;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    /** The client's assets (assets/ folders on the class path). */
    public ResourceManager getResourceManager() {
        if (resourceManager == null) {
            resourceManager = MultiPackResourceManager.fromClassPath(PackType.CLIENT_RESOURCES);
        }
        return resourceManager;
    }

    public boolean isSameThread() {
        return true;
    }

    public void execute(Runnable task) {
        task.run();
    }
}
