// Stand-in for Minecraft 1.21.10: CommandSource (class_2172).
package net.minecraft;

public interface class_2172 {
}
