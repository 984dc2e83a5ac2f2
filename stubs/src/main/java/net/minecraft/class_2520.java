// Stand-in for Minecraft 1.21.10: NbtElement (class_2520).
package net.minecraft;

public interface class_2520 {
}
