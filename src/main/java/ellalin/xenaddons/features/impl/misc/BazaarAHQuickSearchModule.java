/*
 * Defines a MISC-category module named "Bazaar AH Quick Search" that adds no settings, listeners
 * or enable hooks of its own.
 */
package ellalin.xenaddons.features.impl.misc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;

@Environment(EnvType.CLIENT)
public class BazaarAHQuickSearchModule extends Module {
    public BazaarAHQuickSearchModule() {
        super("Bazaar AH Quick Search", "Quickly searches an item on the Bazaar or Auction House", Category.MISC);
    }
}
