/*
 * Defines a MISC-category module named "Cooldown Items" that adds no settings, listeners or enable
 * hooks.
 */
package ellalin.xenaddons.features.impl.misc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;

@Environment(EnvType.CLIENT)
public class CooldownItemsModule extends Module {
    public CooldownItemsModule() {
        super("Cooldown Items", "Shows item ability cooldowns", Category.MISC);
    }
}
