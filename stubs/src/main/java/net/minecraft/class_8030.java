// Stand-in for Minecraft 1.21.10: ScreenRect (class_8030), a GUI rectangle.
package net.minecraft;

public final class class_8030 {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public class_8030(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    // getLeft
    public int method_49620() {
        return x;
    }

    // getTop
    public int method_49618() {
        return y;
    }

    // getRight
    public int method_49621() {
        return x + width;
    }

    // getBottom
    public int method_49619() {
        return y + height;
    }
}
