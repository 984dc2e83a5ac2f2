// Stand-in for Minecraft 1.21.10: RenderTickCounter (class_9779); the mod only passes it along.
package net.minecraft;

public interface class_9779 {
}
