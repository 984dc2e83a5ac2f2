// Stand-in for Minecraft 1.21.10: NbtCompound (class_2487), holding strings and compounds.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_2487 {
    private final Map<String, Object> entries = new LinkedHashMap<>();

    // putString
    public void method_10582(String key, String value) {
        entries.put(key, value);
    }

    // getCompound
    public Optional<class_2487> method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? Optional.of(c) : Optional.empty();
    }

    // getString with a fallback (getStringOr)
    public String method_68564(String key, String fallback) {
        return entries.get(key) instanceof String s ? s : fallback;
    }

    // copy (deep)
    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v instanceof class_2487 c ? c.method_10553() : v));
        return copy;
    }
}
