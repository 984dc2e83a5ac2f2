/*
 * Defines a MISC-category module named "Item Price" that adds no settings, listeners or enable
 * hooks.
 */
package ellalin.xenaddons.features.impl.misc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;

@Environment(EnvType.CLIENT)
public class ItemPriceModule extends Module {
    public ItemPriceModule() {
        super("Item Price", "Shows item prices in tooltips", Category.MISC);
    }
}
