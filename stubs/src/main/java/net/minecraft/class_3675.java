// Stand-in for Minecraft 1.21.10: InputUtil (class_3675), keys by GLFW code and their display names.
package net.minecraft;

import java.lang.reflect.Field;
import java.util.Locale;

import org.lwjgl.glfw.GLFW;

public class class_3675 {
    // fromKeyCode
    public static class_306 method_15985(class_11908 input) {
        return class_307.field_1668.method_1447(input.comp_4795());
    }

    // Key
    public static final class class_306 {
        private final class_307 type;
        private final int code;

        class_306(class_307 type, int code) {
            this.type = type;
            this.code = code;
        }

        // getLocalizedText: the GLFW key name for printable keys, else a name like "Left Shift"
        public class_2561 method_27445() {
            // Vanilla names the first three buttons, such as Left Button, where this gives Button
            // 1.
            if (type == class_307.field_1672) return class_2561.method_43470("Button " + (code + 1));
            String name = GLFW.glfwGetKeyName(code, -1);
            if (name != null) return class_2561.method_43470(name.toUpperCase(Locale.ROOT));
            // Vanilla falls back to a translated key name, such as Keypad Enter where this gives
            // Kp Enter.
            for (Field field : GLFW.class.getFields()) {
                try {
                    if (field.getName().startsWith("GLFW_KEY_") && field.getType() == int.class && field.getInt(null) == code) {
                        StringBuilder sb = new StringBuilder();
                        for (String word : field.getName().substring(9).split("_")) {
                            sb.append(sb.length() == 0 ? "" : " ").append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
                        }
                        return class_2561.method_43470(sb.toString());
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
            return class_2561.method_43470("Unknown");
        }
    }

    // Type
    public enum class_307 {
        field_1668, // KEYSYM
        field_1672; // MOUSE

        // createFromCode
        public class_306 method_1447(int code) {
            return new class_306(this, code);
        }
    }
}
