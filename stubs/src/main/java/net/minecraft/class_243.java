// Stand-in for Minecraft 1.21.10: Vec3d (class_243).
package net.minecraft;

public class class_243 {
    public final double field_1352; // x
    public final double field_1351; // y
    public final double field_1350; // z

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }
}
