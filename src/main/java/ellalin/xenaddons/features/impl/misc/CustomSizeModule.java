/*
 * Defines a MISC-category module named "Custom Size" that adds no settings, listeners or enable
 * hooks.
 */
package ellalin.xenaddons.features.impl.misc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;

@Environment(EnvType.CLIENT)
public class CustomSizeModule extends Module {
    public CustomSizeModule() {
        super("Custom Size", "Changes the size of players", Category.MISC);
    }
}
