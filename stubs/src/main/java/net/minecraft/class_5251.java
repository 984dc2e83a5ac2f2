// Stand-in for Minecraft 1.21.10: TextColor (class_5251).
package net.minecraft;

public final class class_5251 {
    private final int rgb;

    private class_5251(int rgb) {
        this.rgb = rgb & 0xFFFFFF;
    }

    // fromFormatting: null for a format that is not a colour
    public static class_5251 method_27718(class_124 formatting) {
        Integer value = formatting.method_532();
        return value == null ? null : new class_5251(value);
    }

    // getRgb
    public int method_27716() {
        return rgb;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5251 c && c.rgb == rgb;
    }

    @Override
    public int hashCode() {
        return rgb;
    }
}
