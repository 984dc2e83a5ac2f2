/*
 * Defines a MISC-category module named "InvButtons" that adds no settings, listeners or enable
 * hooks of its own.
 */
package ellalin.xenaddons.features.impl.misc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;

@Environment(EnvType.CLIENT)
public class InvButtonsModule extends Module {
    public InvButtonsModule() {
        super("InvButtons", "Adds customizable buttons around the inventory", Category.MISC);
    }
}
