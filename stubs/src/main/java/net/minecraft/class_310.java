// Stand-in for Minecraft 1.21.10: MinecraftClient (class_310). Holds the game's parts; setScreen is vanilla's
// (prints `[screen] <name>` on every change) and queued tasks wait for the next client tick.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.lwjgl.glfw.GLFW;
import xenhost.session.Out;

public class class_310 {
    private static class_310 instance;

    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_1041 window;
    private final class_9919 inactivityFpsLimiter = new class_9919();

    // world, options, inGameHud, player, mouse, currentScreen, textRenderer, gameRenderer, keyboard
    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public final class_329 field_1705;
    public class_746 field_1724;
    public final class_312 field_1729;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    public final class_309 field_1774 = new class_309();

    public class_310() {
        instance = this;
        window = new class_1041(854, 480, "Minecraft 1.21.10");
        field_1705 = new class_329(this);
        field_1729 = new class_312(this);
    }

    // getInstance
    public static class_310 method_1551() {
        return instance;
    }

    // getWindow
    public class_1041 method_22683() {
        return window;
    }

    // getNetworkHandler
    public class_634 method_1562() {
        return field_1724 == null ? null : field_1724.field_3944;
    }

    // getOverlay
    public class_4071 method_18506() {
        return null;
    }

    // getInactivityFpsLimiter
    public class_9919 method_61964() {
        return inactivityFpsLimiter;
    }

    // isShiftPressed
    public boolean method_74187() {
        long handle = window.method_4490();
        return GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
    }

    // isOnThread
    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    // queued for the start of the next client tick
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    // setScreen
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
        Out.line("screen", screen == null ? "null" : screen.getClass().getSimpleName());
    }
}
