/*
 * Defines a MISC-category module named "Lava Replacement" that adds no settings, listeners or
 * enable hooks.
 */
package ellalin.xenaddons.features.impl.misc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;

@Environment(EnvType.CLIENT)
public class LavaReplacementModule extends Module {
    public LavaReplacementModule() {
        super("Lava Replacement", "Replaces the look of lava", Category.MISC);
    }
}
