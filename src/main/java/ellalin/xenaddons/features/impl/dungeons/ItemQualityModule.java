/*
 * Defines a DUNGEON-category module named "Item Quality" that adds no settings, listeners or
 * enable hooks of its own.
 */
package ellalin.xenaddons.features.impl.dungeons;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;

@Environment(EnvType.CLIENT)
public class ItemQualityModule extends Module {
    public ItemQualityModule() {
        super("Item Quality", "Shows the quality of dungeon items", Category.DUNGEON);
    }
}
