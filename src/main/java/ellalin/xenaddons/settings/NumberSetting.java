/*
 * Numeric setting clamped to [min, max] by setValue; increment is only stored here.
 */
package ellalin.xenaddons.settings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class NumberSetting extends Setting<Double> {
    public final double min;
    public final double max;
    public final double increment;

    public NumberSetting(String name, double defaultValue, double min, double max, double increment) {
        super(name, defaultValue);
        this.min = min;
        this.max = max;
        this.increment = increment;
    }

    @Override
    public void setValue(Double value) {
        // E.g. min 0, max 10: 12.5 becomes 10 and -3 becomes 0. The constructor default is not
        // clamped.
        super.setValue(Math.max(min, Math.min(max, value)));
    }
}
