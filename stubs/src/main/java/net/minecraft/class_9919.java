// Stand-in for Minecraft 1.21.10: InactivityFpsLimiter (class_9919); input marks are not tracked.
package net.minecraft;

public class class_9919 {
    // onInput
    public void method_61939() {
    }
}
