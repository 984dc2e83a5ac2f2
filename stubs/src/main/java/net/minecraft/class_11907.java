// Stand-in for Minecraft 1.21.10: AbstractInput (class_11907), an input event with GLFW modifier bits.
package net.minecraft;

public interface class_11907 {
    // modifiers
    int comp_4797();
}
