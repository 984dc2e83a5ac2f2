/*
 * Colour setting plus an expanded flag kept outside the value, so toggling it fires no listener.
 */
package ellalin.xenaddons.settings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

// ARGB colour
@Environment(EnvType.CLIENT)
public class ColorSetting extends Setting<Integer> {
    public boolean expanded = false;

    public ColorSetting(String name, int argb) {
        super(name, argb);
    }
}
