/*
 * Defines a MISC-category module named "Command Aliases"; its static init takes no action, and it
 * adds no settings or hooks.
 */
package ellalin.xenaddons.features.impl.misc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;

@Environment(EnvType.CLIENT)
public class CommandAliasesModule extends Module {
    public CommandAliasesModule() {
        super("Command Aliases", "Adds short aliases for commands", Category.MISC);
    }

    public static void init() {
    }
}
