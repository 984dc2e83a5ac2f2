// Stand-in for Minecraft 1.21.10: Overlay (class_4071), the loading overlay; never shown here.
package net.minecraft;

public abstract class class_4071 {
}
