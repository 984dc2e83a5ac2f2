// Part of the stand-in host (not Minecraft): the session runner. Creates the game, runs the mod's client
// entrypoints, then plays a session script (a file, or standard input), one command a line, `#` comments.
package xenhost.session;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.SpecialGuiElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.impl.client.rendering.SpecialGuiElementRegistryImpl;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_11239;
import net.minecraft.class_11246;
import net.minecraft.class_11256;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1420;
import net.minecraft.class_1531;
import net.minecraft.class_1799;
import net.minecraft.class_1041;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2663;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_2767;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_6880;
import net.minecraft.class_742;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_8646;
import net.minecraft.class_9011;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.class_9779;
import net.minecraft.class_9799;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

public final class SessionRunner {
    private static class_310 mc;
    private static Map<Class<?>, class_11239<?>> renderers;

    private SessionRunner() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        mc = new class_310();
        FabricLoaderImpl.runClientEntrypoints();
        BufferedReader in = args.length == 0 || args[0].equals("-")
                ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8);
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                run(line);
            } catch (Exception e) {
                Out.line("error", line + ": " + e);
                e.printStackTrace();
            }
        }
        System.exit(0);
    }

    private static void run(String line) throws Exception {
        String cmd = line.split(" ", 2)[0];
        String rest = line.substring(cmd.length()).strip();
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (cmd) {
            case "join" -> join(a.length > 0 ? a[0] : "Player");
            case "disconnect" -> disconnect();
            case "tick" -> tick(a.length > 0 ? Integer.parseInt(a[0]) : 1);
            case "wait" -> Thread.sleep(Long.parseLong(a[0])); // real time passes (wall-clock animations)
            case "chat" -> {
                class_2561 text = class_2561.method_43470(rest);
                // Of Fabric's game-message events only ALLOW_GAME and GAME are invoked here;
                // MODIFY_GAME and GAME_CANCELED never fire, so the text reaches the chat HUD
                // unmodified and a refused message is simply dropped.
                if (ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(text, false)) {
                    ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(text, false);
                    mc.field_1705.method_1743().method_1812(text);
                }
            }
            case "playerchat" -> {
                class_2561 text = class_2561.method_43470(rest);
                // Only ALLOW_CHAT is invoked, with a null signed message, sender and parameters;
                // Fabric's CHAT and CHAT_CANCELED events never fire here, so listeners on CHAT
                // miss player chat even when it reaches the HUD.
                if (ClientReceiveMessageEvents.ALLOW_CHAT.invoker().allowReceiveChatMessage(text, null, null, null, Instant.now())) {
                    mc.field_1705.method_1743().method_44811(text, null, null);
                }
            }
            case "type" -> {
                if (!rest.startsWith("/")) handler().method_45729(rest);
                else if (!ClientCommandInternals.executeCommand(rest.substring(1))) handler().method_45730(rest.substring(1));
            }
            case "openchat" -> mc.method_1507(new class_408(""));
            case "pos" -> mc.field_1724.method_5814(num(a[0]), num(a[1]), num(a[2]));
            case "player" -> player(a);
            case "tab" -> {
                String display = rest.substring(a[0].length()).strip();
                handler().playerListEntries.put(uuid(a[0]), new class_640(profile(a[0]), display.isEmpty() ? null : class_2561.method_43470(display)));
            }
            case "tabheader" -> mc.field_1705.method_1750().method_1925(class_2561.method_43470(rest));
            case "tabfooter" -> mc.field_1705.method_1750().method_1924(class_2561.method_43470(rest));
            case "sidebar" -> sidebar(rest);
            case "helmet" -> {
                // a last word like BONZO_MASK is the SkyBlock id (custom_data "id"); the rest is the item name
                String id = a.length > 1 && a[a.length - 1].matches("[A-Z0-9_]+") ? a[a.length - 1] : null;
                class_1799 stack = new class_1799(class_2561.method_43470(id == null ? rest : rest.substring(0, rest.length() - id.length()).strip()));
                if (id != null) {
                    class_2487 data = new class_2487();
                    data.method_10582("id", id);
                    stack.method_57379(class_9334.field_49628, class_9279.method_57456(data));
                }
                mc.field_1724.method_5673(class_1304.field_6169, stack);
            }
            case "held" -> mc.field_1724.method_5673(class_1304.field_6173, new class_1799(class_2561.method_43470(rest)));
            case "bat" -> {
                class_1420 bat = new class_1420();
                bat.method_5838(Integer.parseInt(a[0]));
                bat.method_5814(num(a[1]), num(a[2]), num(a[3]));
                if (a.length > 4 && a[4].equals("armorstand")) bat.method_5804(new class_1531()); // riding an armour stand
                mc.field_1687.method_53875(bat);
            }
            case "status" -> handler().method_11148(new class_2663(Integer.parseInt(a[0]), Byte.parseByte(a[1])));
            case "remove" -> mc.field_1687.method_2945(Integer.parseInt(a[0]),
                    a.length > 1 && a[1].equals("killed") ? class_1297.class_5529.field_26998 : class_1297.class_5529.field_26999);
            case "sound" -> {
                class_2960 id = class_2960.method_12829(a[0]);
                class_6880<class_3414> sound = class_7923.field_41172.method_10223(id).<class_6880<class_3414>>map(e -> e)
                        .orElseGet(() -> class_6880.method_40223(class_3414.method_47908(id)));
                handler().method_11146(new class_2767(sound,
                        a.length > 1 ? Float.parseFloat(a[1]) : 1f, a.length > 2 ? Float.parseFloat(a[2]) : 1f));
            }
            case "screen" -> Out.line("screen", mc.field_1755 == null ? "null" : mc.field_1755.getClass().getSimpleName());
            case "render" -> render();
            case "screenshot" -> screenshot(new File(rest));
            case "click", "release" -> {
                double x = num(a[0]), y = num(a[1]);
                class_11909 click = new class_11909(x, y, new class_11910(a.length > 2 ? Integer.parseInt(a[2]) : 0));
                moveCursor(x, y);
                if (cmd.equals("click")) screen().method_25402(click, false);
                else screen().method_25406(click);
            }
            case "drag" -> {
                double x = num(a[0]), y = num(a[1]);
                moveCursor(x, y);
                screen().method_25403(new class_11909(x, y, new class_11910(0)), num(a[2]), num(a[3]));
            }
            case "scroll" -> {
                moveCursor(num(a[0]), num(a[1]));
                mc.field_1729.method_1598(mc.method_22683().method_4490(), 0, num(a[2]));
            }
            case "key" -> {
                int key = keyCode(a[0]);
                screen().method_25404(new class_11908(key, GLFW.glfwGetKeyScancode(key), a.length > 1 ? Integer.parseInt(a[1]) : modifiers()));
            }
            case "char" -> {
                class_437 screen = screen();
                rest.codePoints().forEach(c -> screen.method_25400(new class_11905(c)));
            }
            case "hold", "unhold" -> hold(keyCode(a[0]), cmd.equals("hold"));
            default -> Out.line("error", "unknown command: " + line);
        }
    }

    private static double num(String s) {
        return Double.parseDouble(s);
    }

    // offline-mode UUIDs, so scripts only name players
    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static GameProfile profile(String name) {
        return new GameProfile(uuid(name), name);
    }

    private static class_634 handler() {
        class_634 handler = mc.method_1562();
        if (handler == null) throw new IllegalStateException("not connected (use join)");
        return handler;
    }

    private static class_437 screen() {
        if (mc.field_1755 == null) throw new IllegalStateException("no screen is open");
        return mc.field_1755;
    }

    private static void join(String name) {
        class_634 handler = new class_634(mc);
        class_746 player = new class_746(profile(name), handler);
        mc.field_1687 = new class_638();
        mc.field_1687.method_53875(player);
        mc.field_1724 = player;
        ClientCommandInternals.onJoin();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, new PacketSender() {
        }, mc);
    }

    private static void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler(), mc);
        mc.field_1687 = null;
        mc.field_1724 = null;
    }

    // queued tasks, the HUD, the open screen, the world's entities, then END_CLIENT_TICK
    private static void tick(int n) {
        for (int i = 0; i < n; i++) {
            GLFW.glfwPollEvents();
            mc.runTasks();
            mc.field_1705.tick();
            if (mc.field_1755 != null) mc.field_1755.method_25393();
            if (mc.field_1687 != null) mc.field_1687.method_18116();
            // Only END_CLIENT_TICK fires; START_CLIENT_TICK, which the game fires at the start of
            // each tick, is never invoked, so listeners on it do not run under this runner.
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        }
    }

    private static void player(String[] a) {
        class_742 player = null;
        for (class_742 p : mc.field_1687.method_18456()) {
            if (p.method_7334().name().equals(a[0])) player = p;
        }
        if (player == null) {
            player = new class_745(profile(a[0]));
            mc.field_1687.method_53875(player);
        }
        player.method_5814(num(a[1]), num(a[2]), num(a[3]));
        player.method_5648(a.length > 4 && a[4].equals("invisible"));
    }

    // the sidebar objective's lines, top first (`|` between lines)
    private static void sidebar(String lines) {
        class_269 scoreboard = mc.field_1687.method_8428();
        class_266 objective = new class_266();
        String[] parts = lines.split("\\|");
        List<class_9011> entries = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            entries.add(new class_9011("line" + i, class_2561.method_43470(parts[i].strip())));
        }
        scoreboard.entries.put(objective, entries);
        scoreboard.method_1158(class_8646.field_45157, objective);
    }

    private static void moveCursor(double guiX, double guiY) {
        class_1041 window = mc.method_22683();
        mc.field_1729.method_1600(window.method_4490(), guiX * window.method_4495(), guiY * window.method_4495());
    }

    // GLFW modifier bits of the keys held in the window
    private static int modifiers() {
        int[][] keys = {{GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT, GLFW.GLFW_MOD_SHIFT},
                {GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL, GLFW.GLFW_MOD_CONTROL},
                {GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT, GLFW.GLFW_MOD_ALT},
                {GLFW.GLFW_KEY_LEFT_SUPER, GLFW.GLFW_KEY_RIGHT_SUPER, GLFW.GLFW_MOD_SUPER}};
        long handle = mc.method_22683().method_4490();
        int mods = 0;
        for (int[] k : keys) {
            if (GLFW.glfwGetKey(handle, k[0]) == GLFW.GLFW_PRESS || GLFW.glfwGetKey(handle, k[1]) == GLFW.GLFW_PRESS) mods |= k[2];
        }
        return mods;
    }

    // a GLFW key code, or a GLFW key name such as LEFT_CONTROL or R
    private static int keyCode(String key) throws ReflectiveOperationException {
        return key.matches("\\d+") ? Integer.parseInt(key) : GLFW.class.getField("GLFW_KEY_" + key.toUpperCase(Locale.ROOT)).getInt(null);
    }

    // the X keysym for a GLFW key
    private static String keysym(int key) throws IllegalAccessException {
        if (key >= GLFW.GLFW_KEY_A && key <= GLFW.GLFW_KEY_Z || key >= GLFW.GLFW_KEY_0 && key <= GLFW.GLFW_KEY_9) {
            return Character.toString(Character.toLowerCase(key));
        }
        if (key >= GLFW.GLFW_KEY_F1 && key <= GLFW.GLFW_KEY_F25) return "F" + (key - GLFW.GLFW_KEY_F1 + 1);
        String name = null;
        for (Field field : GLFW.class.getFields()) {
            if (field.getName().startsWith("GLFW_KEY_") && field.getType() == int.class && field.getInt(null) == key) name = field.getName().substring(9);
        }
        String[] side = name == null ? new String[]{""} : name.split("_", 2);
        if (side.length == 2 && (side[0].equals("LEFT") || side[0].equals("RIGHT"))) {
            String base = Map.of("SHIFT", "Shift", "CONTROL", "Control", "ALT", "Alt", "SUPER", "Super").get(side[1]);
            if (base != null) return base + (side[0].equals("LEFT") ? "_L" : "_R");
        }
        String sym = Map.ofEntries(Map.entry("SPACE", "space"), Map.entry("ENTER", "Return"), Map.entry("ESCAPE", "Escape"),
                Map.entry("TAB", "Tab"), Map.entry("BACKSPACE", "BackSpace"), Map.entry("DELETE", "Delete"), Map.entry("LEFT", "Left"),
                Map.entry("RIGHT", "Right"), Map.entry("UP", "Up"), Map.entry("DOWN", "Down"), Map.entry("HOME", "Home"),
                Map.entry("END", "End")).get(String.valueOf(name));
        if (sym == null) throw new IllegalArgumentException("no X keysym for GLFW key " + key);
        return sym;
    }

    // presses or releases a real key on the window's X display (xdotool), then lets GLFW see it
    private static void hold(int key, boolean down) throws Exception {
        long handle = mc.method_22683().method_4490();
        new ProcessBuilder("xdotool", down ? "keydown" : "keyup", keysym(key)).inheritIO().start().waitFor();
        int want = down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE;
        for (int i = 0; i < 200 && GLFW.glfwGetKey(handle, key) != want; i++) {
            Thread.sleep(10);
            GLFW.glfwPollEvents();
        }
        if (GLFW.glfwGetKey(handle, key) != want) Out.line("error", "the window did not see key " + key + (down ? " go down" : " go up"));
    }

    // One frame: the world and the HUD, or the open screen; then the special elements by their renderers. The frame
    // is rasterised plainly (fills and glyph bars as rectangles) for screenshots, and printed.
    private static void render() {
        class_1041 window = mc.method_22683();
        int scale = window.method_4495();
        class_11246 state = new class_11246();
        class_332 context = new class_332(mc, state);
        class_9779 tickCounter = new class_9779() {
        };
        if (mc.field_1755 == null) {
            if (mc.field_1687 != null && mc.field_1724 != null) {
                class_746 p = mc.field_1724;
                mc.field_1773.method_19418().pos = new class_243(p.method_23317(), p.method_23318() + 1.62, p.method_23321());
                class_4587 matrices = new class_4587();
                WorldRenderEvents.END_MAIN.invoker().endMain(() -> matrices);
                HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
                mc.field_1705.method_55802(context, tickCounter);
            }
        } else {
            int mouseX = (int) Math.floor(mc.field_1729.method_68879(window));
            int mouseY = (int) Math.floor(mc.field_1729.method_68883(window));
            // The delta passed to the screen is always 0 here, where the game passes the frame's
            // partial tick.
            mc.field_1755.method_25394(context, mouseX, mouseY, 0f);
        }

        if (renderers == null) {
            renderers = new HashMap<>();
            class_4597.class_4598 consumers = class_4597.method_22991(new class_9799(256));
            SpecialGuiElementRegistry.Context ctx = new SpecialGuiElementRegistry.Context() {
                public class_4597.class_4598 vertexConsumers() {
                    return consumers;
                }
            };
            for (SpecialGuiElementRegistry.Factory factory : SpecialGuiElementRegistryImpl.factories()) {
                class_11239<?> renderer = factory.createSpecialRenderer(ctx);
                renderers.put(renderer.method_70903(), renderer);
            }
        }
        GL11.glViewport(0, 0, window.method_4489(), window.method_4506());
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        GL11.glClearColor(0f, 0f, 0f, 1f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
        for (Object e : state.elements) {
            if (e instanceof class_11246.Fill f) {
                rect(f.x1(), f.y1(), f.x2(), f.y2(), f.color());
            } else if (e instanceof class_11246.Text t) {
                for (int i = 0; i < t.text().length(); i++) {
                    // Glyphs advance by a fixed GLYPH_WIDTH times scaleX, and each non-space one
                    // fills a 5 by 7 block scaled by scaleX and scaleY; the game's font advances
                    // by each glyph's own width, so text widths here can differ from the game's.
                    float x = t.x() + i * class_327.GLYPH_WIDTH * t.scaleX();
                    if (t.text().charAt(i) != ' ') rect(x, t.y(), x + 5 * t.scaleX(), t.y() + 7 * t.scaleY(), t.colors()[i]);
                }
            } else if (e instanceof class_11256 s) {
                @SuppressWarnings("unchecked")
                class_11239<class_11256> renderer = (class_11239<class_11256>) renderers.get(s.getClass());
                if (renderer != null) renderer.method_70913(s, state, scale);
            }
        }
        GL11.glDisable(GL11.GL_SCISSOR_TEST);

        for (Object e : state.elements) {
            if (e instanceof class_11246.Fill f) {
                Out.line("fill", f.x1() + " " + f.y1() + " " + f.x2() + " " + f.y2() + String.format(" #%08X", f.color()));
            } else if (e instanceof class_11246.Text t) {
                Out.line("draw", "\"" + t.text() + "\" " + Math.round(t.x()) + " " + Math.round(t.y()) + String.format(" #%08X", t.color()) + colorRuns(t));
            } else if (e instanceof class_11256 s) {
                Out.line("special", s.getClass().getSimpleName() + " " + s.comp_4122() + " " + s.comp_4123() + " " + s.comp_4124() + " " + s.comp_4125());
            }
        }
    }

    // where § codes colour a text: each run of one colour as " #COLOR@first char index"; else nothing
    private static String colorRuns(class_11246.Text t) {
        if (java.util.Arrays.stream(t.colors()).allMatch(c -> c == t.color())) return "";
        StringBuilder runs = new StringBuilder();
        for (int i = 0; i < t.colors().length; i++) {
            if (i == 0 || t.colors()[i] != t.colors()[i - 1]) runs.append(String.format(" #%08X@%d", t.colors()[i], i));
        }
        return runs.toString();
    }

    // a GUI rectangle cleared to the colour (its alpha taken against black)
    private static void rect(float x1, float y1, float x2, float y2, int argb) {
        class_1041 window = mc.method_22683();
        int scale = window.method_4495();
        int px1 = Math.round(x1 * scale), py1 = Math.round(y1 * scale), px2 = Math.round(x2 * scale), py2 = Math.round(y2 * scale);
        if (px2 <= px1 || py2 <= py1) return;
        // Alpha only darkens the colour: #80FF0000 gives a = 128/255, about 0.50, and clears to
        // about (0.50, 0, 0), replacing whatever was drawn there instead of blending over it as
        // the game's renderer does.
        float a = (argb >>> 24) / 255f;
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(px1, window.method_4506() - py2, px2 - px1, py2 - py1);
        GL11.glClearColor((argb >> 16 & 255) / 255f * a, (argb >> 8 & 255) / 255f * a, (argb & 255) / 255f * a, 1f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
    }

    // the last frame as a PNG, read before the buffers are swapped
    private static void screenshot(File file) throws Exception {
        class_1041 window = mc.method_22683();
        int w = window.method_4489(), h = window.method_4506();
        ByteBuffer pixels = BufferUtils.createByteBuffer(w * h * 4);
        GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
        GL11.glReadPixels(0, 0, w, h, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = ((h - 1 - y) * w + x) * 4;
                image.setRGB(x, y, (pixels.get(i) & 255) << 16 | (pixels.get(i + 1) & 255) << 8 | pixels.get(i + 2) & 255);
            }
        }
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        ImageIO.write(image, "png", file);
        GLFW.glfwSwapBuffers(window.method_4490());
    }
}
