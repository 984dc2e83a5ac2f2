// Stand-in for Minecraft 1.21.10: ElementRenderState (class_11384), something queued in the GUI render state.
package net.minecraft;

public interface class_11384 {
    // bounds
    class_8030 comp_4274();
}
