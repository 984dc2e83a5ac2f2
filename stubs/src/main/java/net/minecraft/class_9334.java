// Stand-in for Minecraft 1.21.10: DataComponentTypes (class_9334).
package net.minecraft;

public final class class_9334 {
    /**
     * The game's class declares many more component types than this one.
     */
    public static final class_9331<class_9279> field_49628 = new class_9331<>(); // CUSTOM_DATA

    private class_9334() {
    }
}
