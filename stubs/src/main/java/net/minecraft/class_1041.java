// Stand-in for Minecraft 1.21.10: Window (class_1041). A real, visible GLFW window (so it gets key events) with an
// OpenGL 3.2 core context, 854x480 at GUI scale 2, on the X server in DISPLAY.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public final class class_1041 {
    private static final int SCALE_FACTOR = 2;

    private final long handle;
    private final int framebufferWidth;
    private final int framebufferHeight;

    public class_1041(int width, int height, String title) {
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_X11);
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start (is DISPLAY set?)");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        // Not resizable, unlike vanilla; the framebuffer size below is read once and never
        // updated.
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        handle = GLFW.glfwCreateWindow(width, height, title, 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("GLFW could not create the window");
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        // no window manager on Xvfb: give the window the keyboard focus, so that real key presses reach it
        GLFW.glfwFocusWindow(handle);
        int[] w = new int[1], h = new int[1];
        GLFW.glfwGetFramebufferSize(handle, w, h);
        framebufferWidth = w[0];
        framebufferHeight = h[0];
    }

    // getHandle
    public long method_4490() {
        return handle;
    }

    // getFramebufferWidth
    public int method_4489() {
        return framebufferWidth;
    }

    // getFramebufferHeight
    public int method_4506() {
        return framebufferHeight;
    }

    // getScaledWidth
    public int method_4486() {
        return (int) Math.ceil(framebufferWidth / (double) SCALE_FACTOR);
    }

    // getScaledHeight
    public int method_4502() {
        return (int) Math.ceil(framebufferHeight / (double) SCALE_FACTOR);
    }

    // getScaleFactor
    public int method_4495() {
        return SCALE_FACTOR;
    }
}
