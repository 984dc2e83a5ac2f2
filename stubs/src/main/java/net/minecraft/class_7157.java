// Stand-in for Minecraft 1.21.10: CommandRegistryAccess (class_7157); the runner passes null.
package net.minecraft;

public interface class_7157 {
}
