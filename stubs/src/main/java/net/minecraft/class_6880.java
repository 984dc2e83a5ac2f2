// Stand-in for Minecraft 1.21.10: RegistryEntry (class_6880) with Reference (registered) and Direct (unregistered).
package net.minecraft;

public interface class_6880<T> {
    // value
    T comp_349();

    // of: a Direct entry
    static <T> class_6880<T> method_40223(T value) {
        return new class_6881<>(value);
    }

    // Reference
    final class class_6883<T> implements class_6880<T> {
        private final T value;

        class_6883(T value) {
            this.value = value;
        }

        @Override
        public T comp_349() {
            return value;
        }
    }

    // Direct
    record class_6881<T>(T comp_349) implements class_6880<T> {
    }
}
