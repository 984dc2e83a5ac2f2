// Stand-in for Minecraft 1.21.10: ItemStack (class_1799): a name and its data components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_2561.method_43470("Air")); // EMPTY

    private final class_2561 name;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    // the runner builds stacks from their shown name
    public class_1799(class_2561 name) {
        this.name = name;
    }

    // isEmpty
    public boolean method_7960() {
        return this == field_8037;
    }

    // getName
    public class_2561 method_7964() {
        return name;
    }

    // get: a component, or null
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    // set: returns the previous value
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) {
        return (T) components.put(type, value);
    }
}
