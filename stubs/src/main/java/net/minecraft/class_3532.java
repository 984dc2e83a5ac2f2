// Stand-in for Minecraft 1.21.10: MathHelper (class_3532).
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    // clamp
    public static int method_15340(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    // clamp
    public static double method_15350(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    // floor
    public static int method_15357(double value) {
        return (int) Math.floor(value);
    }
}
