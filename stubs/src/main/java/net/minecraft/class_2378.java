// Stand-in for Minecraft 1.21.10: Registry (class_2378).
package net.minecraft;

import java.util.Optional;

public interface class_2378<T> {
    // get: null when the id was never registered
    T method_63535(class_2960 id);

    // getEntry
    Optional<class_6880.class_6883<T>> method_10223(class_2960 id);

    // registerReference
    static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_2960 id, T value) {
        return ((class_2370<T>) registry).add(id, value);
    }
}
