// Stand-in for Minecraft 1.21.10: SoundEvent (class_3414), without the fixed range.
package net.minecraft;

public record class_3414(class_2960 comp_3319) {
    // of
    public static class_3414 method_47908(class_2960 id) {
        return new class_3414(id);
    }
}
