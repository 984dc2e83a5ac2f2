// Stand-in for Minecraft 1.21.10: ComponentType (class_9331), a data component type.
package net.minecraft;

/**
 * Holds no codec, unlike the game's component type.
 */
public final class class_9331<T> {
    class_9331() {
    }
}
