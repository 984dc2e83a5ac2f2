/*
 * Shortens the two potion splash chat lines to a single plain string when
 * CompactPotionMessageModule is registered and enabled. compact strips § codes, tries the
 * self-splash pattern and then the splashed-by-player pattern, and otherwise returns its input.
 */
package ellalin.xenaddons.features.impl.misc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

import ellalin.xenaddons.features.ModuleManager;

@Environment(EnvType.CLIENT)
public final class CompactPotionMessageProcessor {
    private static final String EFFECTS_HINT = "! Press TAB or type /effects to view your active effects.";
    private static final Pattern SELF_SPLASH = Pattern.compile("^BUFF! You splashed yourself with (.+)" + Pattern.quote(EFFECTS_HINT) + "$");
    private static final Pattern OTHER_SPLASH = Pattern.compile("^BUFF! You were splashed by (\\w{1,16}) with (.+)" + Pattern.quote(EFFECTS_HINT) + "$");

    private CompactPotionMessageProcessor() {
    }

    // Returns the same object unless the text is a potion splash message and the module is on
    public static class_2561 compact(class_2561 text) {
        CompactPotionMessageModule module = ModuleManager.getModule(CompactPotionMessageModule.class);
        if (module == null || !module.isEnabled() || text == null) return text;

        String clean = text.getString().replaceAll("§[0-9a-fk-or]", "");
        Matcher self = SELF_SPLASH.matcher(clean);
        if (self.matches()) {
            // E.g. "BUFF! You splashed yourself with Speed I" followed by the hint becomes "BUFF!
            // Speed I"; the result is plain text, without the original styles.
            return class_2561.method_43470("BUFF! " + self.group(1));
        }
        Matcher other = OTHER_SPLASH.matcher(clean);
        if (other.matches()) {
            // The player and the effects swap places: "...splashed by Player1 with Speed I"
            // followed by the hint becomes "BUFF! Speed I (Player1)".
            return class_2561.method_43470("BUFF! " + other.group(2) + " (" + other.group(1) + ")");
        }
        return text;
    }
}
