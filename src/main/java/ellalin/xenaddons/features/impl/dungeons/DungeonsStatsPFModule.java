/*
 * While the module is on, reacts to the Party Finder join message by posting three chat lines. The
 * first says who joined, with class and level; the second is a row of clickable Kick, Block and PV
 * buttons; the third is a closing prompt. debugTrigger posts the same lines for any name, without
 * the class details. The button row is added only when mc.field_1724 is non-null, while both info
 * lines go through ChatUtils either way.
 */
package ellalin.xenaddons.features.impl.dungeons;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.utils.ChatUtils;

@Environment(EnvType.CLIENT)
public class DungeonsStatsPFModule extends Module {
    /**
     * Checked against the text with § codes stripped, e.g. "Party Finder > Player1 joined the
     * dungeon group! (Mage Level 42)" gives Player1, Mage and 42; names are 1 to 16 word
     * characters.
     */
    private static final Pattern PF_JOIN_PATTERN = Pattern.compile("^Party Finder > (\\w{1,16}) joined the dungeon group! \\((\\w+) Level (\\d+)\\)$");

    public DungeonsStatsPFModule() {
        super("Dungeons Stats PF", "Shows stats and quick actions when players join from Party Finder", Category.DUNGEON);

        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (!isEnabled()) return;
            Matcher matcher = PF_JOIN_PATTERN.matcher(message.getString().replaceAll("§[0-9a-fk-or]", ""));
            if (matcher.matches()) {
                // For the example above the details read " §8(§eMage §7Level §a42§8)".
                sendLines(matcher.group(1), " §8(§e" + matcher.group(2) + " §7Level §a" + matcher.group(3) + "§8)");
            }
        });
    }

    public static void debugTrigger(String name) {
        sendLines(name, "");
    }

    private static void sendLines(String name, String details) {
        ChatUtils.info("§b" + name + " §7joined the dungeon group" + details);

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            // The chat screen mixin runs these commands on a left click
            class_5250 actions = class_2561.method_43470(ChatUtils.PREFIX);
            // Each button's command is built from the name, e.g. "/p kick Player1".
            actions.method_10852(button("§c[Kick]", "/p kick " + name));
            actions.method_10852(class_2561.method_43470(" "));
            actions.method_10852(button("§e[Block]", "/block add " + name));
            actions.method_10852(class_2561.method_43470(" "));
            actions.method_10852(button("§a[PV]", "/pv " + name));
            mc.field_1724.method_7353(actions, false);
        }

        ChatUtils.info("Press to kick " + name);
    }

    private static class_5250 button(String label, String command) {
        // The button gets its colour from the § code in its label and its command from the click
        // event added to the base style.
        return class_2561.method_43470(label).method_10862(class_2583.field_24360.method_10958(new class_2558.class_10609(command)));
    }
}
