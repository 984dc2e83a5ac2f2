// Stand-in for Minecraft 1.21.10: World (class_1937).
package net.minecraft;

public abstract class class_1937 {
    // getEntityById: null when unknown
    public abstract class_1297 method_8469(int id);
}
