/*
 * Defines a DUNGEON-category module named "SecretRoutes" that adds no settings, listeners or
 * enable hooks of its own.
 */
package ellalin.xenaddons.features.impl.dungeons;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;

@Environment(EnvType.CLIENT)
public class SecretRoutesModule extends Module {
    public SecretRoutesModule() {
        super("SecretRoutes", "Shows secret routes in dungeon rooms", Category.DUNGEON);
    }
}
