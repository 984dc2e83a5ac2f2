// Stand-in for Minecraft 1.21.10: EntityStatusS2CPacket (class_2663).
package net.minecraft;

public class class_2663 {
    private final int entityId;
    private final byte status;

    /**
     * Takes an entity id, where vanilla takes the entity.
     */
    public class_2663(int entityId, byte status) {
        this.entityId = entityId;
        this.status = status;
    }

    // getEntity
    public class_1297 method_11469(class_1937 world) {
        return world.method_8469(entityId);
    }

    // getStatus
    public byte method_11470() {
        return status;
    }
}
