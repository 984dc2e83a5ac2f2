// Stand-in for Minecraft 1.21.10: CharInput (class_11905), a typed character.
package net.minecraft;

public record class_11905(int comp_4793) {
}
