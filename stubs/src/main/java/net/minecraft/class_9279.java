// Stand-in for Minecraft 1.21.10: NbtComponent (class_9279), the custom_data component.
package net.minecraft;

public final class class_9279 {
    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    // of: keeps a copy
    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt.method_10553());
    }

    // copyNbt
    public class_2487 method_57461() {
        return nbt.method_10553();
    }
}
