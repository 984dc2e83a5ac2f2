/*
 * Defines a DEV-category module named "Edit HUD" that adds no settings, listeners or enable hooks
 * of its own.
 */
package ellalin.xenaddons.features.impl.dev;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;

@Environment(EnvType.CLIENT)
public class EditHudModule extends Module {
    public EditHudModule() {
        super("Edit HUD", "Opens the HUD editor", Category.DEV);
    }
}
