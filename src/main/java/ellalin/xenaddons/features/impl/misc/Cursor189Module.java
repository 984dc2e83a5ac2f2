/*
 * Defines a MISC-category module named "Cursor 1.8.9" that adds no settings, listeners or enable
 * hooks of its own.
 */
package ellalin.xenaddons.features.impl.misc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;

@Environment(EnvType.CLIENT)
public class Cursor189Module extends Module {
    public Cursor189Module() {
        super("Cursor 1.8.9", "Keeps the cursor position between menus like 1.8.9", Category.MISC);
    }
}
