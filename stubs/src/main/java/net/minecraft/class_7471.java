// Stand-in for Minecraft 1.21.10: SignedMessage (class_7471); the runner passes null.
package net.minecraft;

public record class_7471() {
}
