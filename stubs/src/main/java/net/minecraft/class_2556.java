// Stand-in for Minecraft 1.21.10: MessageType (class_2556) with its Parameters (class_7602); the runner passes null.
package net.minecraft;

public record class_2556() {
    public record class_7602() {
    }
}
