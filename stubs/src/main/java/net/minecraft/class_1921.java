// Stand-in for Minecraft 1.21.10: RenderLayer (class_1921); only the lines layer is used.
package net.minecraft;

public class class_1921 {
    private static final class_1921 LINES = new class_1921();

    // getLines
    public static class_1921 method_23594() {
        return LINES;
    }
}
