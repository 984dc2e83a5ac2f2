// Stand-in for Minecraft 1.21.10: ComponentType (class_9331), a data component type.
package net.minecraft;

public final class class_9331<T> {
    private final String id;

    class_9331(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
