// Stand-in for Minecraft 1.21.10: SimpleRegistry (class_2370).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_2370<T> implements class_2378<T> {
    private final Map<class_2960, class_6880.class_6883<T>> entries = new HashMap<>();

    class_6880.class_6883<T> add(class_2960 id, T value) {
        class_6880.class_6883<T> entry = new class_6880.class_6883<>(value);
        // A repeated id replaces the entry here; Minecraft's SimpleRegistry throws on duplicate
        // keys.
        entries.put(id, entry);
        return entry;
    }

    @Override
    public T method_63535(class_2960 id) {
        class_6880.class_6883<T> entry = entries.get(id);
        return entry == null ? null : entry.comp_349();
    }

    @Override
    public Optional<class_6880.class_6883<T>> method_10223(class_2960 id) {
        return Optional.ofNullable(entries.get(id));
    }
}
