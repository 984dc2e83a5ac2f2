// Stand-in for Minecraft 1.21.10: Entity (class_1297).
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger CURRENT_ID = new AtomicInteger();

    public int field_6012; // age: ticks alive
    private int id = CURRENT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private final String typeName;
    private final double width;
    private final double height;
    private double x, y, z;
    private class_238 boundingBox;
    private boolean invisible;
    private class_1297 vehicle;

    // typeName is the entity type's display name; width and height are its dimensions
    protected class_1297(String typeName, double width, double height) {
        this.typeName = typeName;
        this.width = width;
        this.height = height;
        method_5814(0, 0, 0);
    }

    // getId
    public int method_5628() {
        return id;
    }

    // setId
    public void method_5838(int id) {
        this.id = id;
    }

    // getUuid
    public UUID method_5667() {
        return uuid;
    }

    // getName
    public class_2561 method_5477() {
        return class_2561.method_43470(typeName);
    }

    // setPosition: also moves the bounding box
    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.boundingBox = new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    // getX
    public double method_23317() {
        return x;
    }

    // getY
    public double method_23318() {
        return y;
    }

    // getZ
    public double method_23321() {
        return z;
    }

    // getBoundingBox
    public class_238 method_5829() {
        return boundingBox;
    }

    // squaredDistanceTo
    public double method_5649(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // squaredDistanceTo
    public double method_5858(class_1297 other) {
        return method_5649(other.x, other.y, other.z);
    }

    // getVehicle
    public class_1297 method_5854() {
        return vehicle;
    }

    // startRiding
    public boolean method_5804(class_1297 entity) {
        vehicle = entity;
        return true;
    }

    // hasVehicle
    public boolean method_5765() {
        return method_5854() != null;
    }

    // isInvisible
    public boolean method_5767() {
        return invisible;
    }

    // setInvisible
    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    // isSpectator
    public boolean method_7325() {
        return false;
    }

    // tick: counts the age
    public void method_5773() {
        field_6012++;
    }

    // handleStatus: an entity status from the server (no effect in the stand-in)
    public void method_5711(byte status) {
    }

    // RemovalReason
    public enum class_5529 {
        field_26998, // KILLED
        field_26999 // DISCARDED
    }
}
