// Stand-in for Minecraft 1.21.10: BatEntity (class_1420).
package net.minecraft;

public class class_1420 extends class_1309 {
    public class_1420() {
        super("Bat", 0.5, 0.9);
    }
}
