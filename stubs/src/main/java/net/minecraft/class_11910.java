// Stand-in for Minecraft 1.21.10: MouseInput (class_11910), a mouse button.
package net.minecraft;

public record class_11910(int comp_4801) {
}
