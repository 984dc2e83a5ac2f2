/*
 * Defines a MISC-category module named "ZguegAddons" that adds no settings, listeners or enable
 * hooks of its own.
 */
package ellalin.xenaddons.features.impl.misc.zguegaddons;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;

@Environment(EnvType.CLIENT)
public class ZguegAddonsModule extends Module {
    public ZguegAddonsModule() {
        super("ZguegAddons", "Features ported from ZguegAddons", Category.MISC);
    }
}
