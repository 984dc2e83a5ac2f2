/*
 * Registers a misc-category module with two settings, an off-by-default Ctrl-click toggle and a
 * two-choice copy mode. It exposes them as booleans for the code that does the copying, and holds
 * no copy logic itself.
 */
package ellalin.xenaddons.features.impl.misc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.settings.BooleanSetting;
import ellalin.xenaddons.settings.ModeSetting;

@Environment(EnvType.CLIENT)
public class CopyChatModule extends Module {
    private final BooleanSetting requireCtrlClick = new BooleanSetting("Ctrl Click", false);
    private final ModeSetting copyMode = new ModeSetting("Copy Mode", "Right Copy", "Right Copy", "Left Copy");

    public CopyChatModule() {
        super("Copy Chat", "Copy chat messages with a configurable mouse click", Category.MISC);
        registerSetting(requireCtrlClick);
        registerSetting(copyMode);
    }

    public boolean isRequireCtrlClickEnabled() {
        return requireCtrlClick.getValue();
    }

    /**
     * True only for the exact "Left Copy" value; the default "Right Copy" yields false.
     */
    public boolean isCopyOnLeftClickEnabled() {
        return "Left Copy".equals(copyMode.getValue());
    }
}
