// Stand-in for Minecraft 1.21.10: SimpleOption (class_7172), one game option value.
package net.minecraft;

public class class_7172<T> {
    private final T value;

    public class_7172(T value) {
        this.value = value;
    }

    // getValue
    public T method_41753() {
        return value;
    }
}
