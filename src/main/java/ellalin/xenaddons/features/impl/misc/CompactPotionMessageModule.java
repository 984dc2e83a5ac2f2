/*
 * Defines the MISC module whose enabled flag CompactPotionMessageProcessor checks before
 * shortening splash messages; it adds nothing else.
 */
package ellalin.xenaddons.features.impl.misc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;

@Environment(EnvType.CLIENT)
public class CompactPotionMessageModule extends Module {
    public CompactPotionMessageModule() {
        super("Compact Potion Message", "Shortens potion splash messages", Category.MISC);
    }
}
