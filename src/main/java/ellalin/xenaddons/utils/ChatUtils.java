/*
 * Builds each line by joining PREFIX, a MessageType color code and the message text, then sends it
 * to the local player through method_7353. sendMessage passes false and sendActionBar passes true
 * for the second argument. The info, success, error, warning and successActionBar helpers only fix
 * the type. When field_1724 is null, the message is dropped without any error.
 */
package ellalin.xenaddons.utils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class ChatUtils {

    /**
     * The trailing space separates this tag from the message, and the type's color code follows
     * directly after it.
     */
    public static final String PREFIX = "§8[§6XenAddons§8] ";

    @Environment(EnvType.CLIENT)
    public enum MessageType {
        INFO("§e"),
        SUCCESS("§a"),
        ERROR("§c"),
        WARNING("§6");

        /**
         * A section-sign color code placed right after PREFIX, so it colors the message text.
         */
        private final String color;

        MessageType(String color) {
            this.color = color;
        }

        public String getColor() {
            return this.color;
        }
    }

    public static void sendMessage(String message, MessageType type) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            String formatted = PREFIX + type.getColor() + message;
            mc.field_1724.method_7353(class_2561.method_30163(formatted), false);
        }
    }

    public static void sendActionBar(String message, MessageType type) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            String formatted = PREFIX + type.getColor() + message;
            mc.field_1724.method_7353(class_2561.method_30163(formatted), true);
        }
    }

    public static void info(String message) {
        sendMessage(message, MessageType.INFO);
    }

    public static void success(String message) {
        sendMessage(message, MessageType.SUCCESS);
    }

    public static void error(String message) {
        sendMessage(message, MessageType.ERROR);
    }

    public static void warning(String message) {
        sendMessage(message, MessageType.WARNING);
    }

    public static void successActionBar(String message) {
        sendActionBar(message, MessageType.SUCCESS);
    }
}
