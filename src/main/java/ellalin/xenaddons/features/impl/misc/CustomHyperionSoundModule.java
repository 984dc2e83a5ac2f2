/*
 * Declares a misc module whose public settings pick one of eight named sounds, plus volume and
 * pitch. Volume and pitch each range from 0.0 to 2.0 in 0.1 steps and default to 1.0. A button
 * setting runs CustomHyperionSoundHandler.playPreviewSound when triggered. The static helpers let
 * other code fetch the registered instance through ModuleManager and test whether it is enabled.
 */
package ellalin.xenaddons.features.impl.misc;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.settings.ActionSetting;
import ellalin.xenaddons.settings.ModeSetting;
import ellalin.xenaddons.settings.NumberSetting;

@Environment(EnvType.CLIENT)
public class CustomHyperionSoundModule extends Module {
    public final ModeSetting sound = new ModeSetting("Sound", "Iron Xylophone",
            List.of("Blaze Hurt","XP Pickup","Vault Break","Elder Hurt","Totem Use","Sculk Hit","Ender Chest","Iron Xylophone"));
    public final NumberSetting volume = new NumberSetting("Volume", 1.0, 0.0, 2.0, 0.1);
    public final NumberSetting pitch = new NumberSetting("Pitch", 1.0, 0.0, 2.0, 0.1);
    public final ActionSetting playSound = new ActionSetting("Play Sound", CustomHyperionSoundHandler::playPreviewSound);

    public CustomHyperionSoundModule() {
        super("Custom Hyperion Sound","Changes Wither Blade explosion sound to a custom one", Category.MISC);
        registerSetting(sound);
        registerSetting(volume);
        registerSetting(pitch);
        registerSetting(playSound);
    }

    public static CustomHyperionSoundModule get() { return ModuleManager.getModule(CustomHyperionSoundModule.class); }
    /**
     * Returns false rather than failing when ModuleManager yields null for this class.
     */
    public static boolean isActive() { CustomHyperionSoundModule m = get(); return m != null && m.isEnabled(); }
}
