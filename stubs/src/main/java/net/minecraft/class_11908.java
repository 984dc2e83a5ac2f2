// Stand-in for Minecraft 1.21.10: KeyInput (class_11908), a key event (GLFW key, scancode, modifiers).
package net.minecraft;

public record class_11908(int comp_4795, int comp_4796, int comp_4797) {
}
