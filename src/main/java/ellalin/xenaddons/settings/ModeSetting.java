/*
 * Choice setting: setValue keeps only strings in modes, and getIndex gives the value's position in
 * that list.
 */
package ellalin.xenaddons.settings;

import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ModeSetting extends Setting<String> {
    public final List<String> modes;

    public ModeSetting(String name, String defaultMode, String... modes) {
        this(name, defaultMode, Arrays.asList(modes));
    }

    public ModeSetting(String name, String defaultMode, List<String> modes) {
        super(name, defaultMode);
        this.modes = modes;
    }

    public int getIndex() {
        // -1 if the value is absent, possible only through the constructor's default, which super
        // stores unchecked.
        return modes.indexOf(getValue());
    }

    // Only one of the modes is taken
    @Override
    public void setValue(String value) {
        if (modes.contains(value)) super.setValue(value);
    }
}
