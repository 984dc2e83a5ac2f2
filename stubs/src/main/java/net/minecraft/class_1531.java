// Stand-in for Minecraft 1.21.10: ArmorStandEntity (class_1531).
package net.minecraft;

public class class_1531 extends class_1309 {
    public class_1531() {
        super("Armor Stand", 0.5, 1.975);
    }
}
