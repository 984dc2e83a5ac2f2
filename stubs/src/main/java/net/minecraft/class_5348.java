// Stand-in for Minecraft 1.21.10: StringVisitable (class_5348).
package net.minecraft;

import java.util.Optional;

public interface class_5348 {
    // visit (unstyled): stops at the first non-empty result
    <T> Optional<T> method_27657(class_5245<T> visitor);

    // visit (styled), with the parent style
    <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style);

    default String getString() {
        StringBuilder sb = new StringBuilder();
        method_27657(s -> {
            sb.append(s);
            return Optional.empty();
        });
        return sb.toString();
    }

    // Visitor
    interface class_5245<T> {
        Optional<T> accept(String asString);
    }

    // StyledVisitor
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String asString);
    }
}
