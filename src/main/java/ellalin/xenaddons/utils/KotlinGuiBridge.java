/*
 * Static entry points for Java callers into the HUD editor, the config screen and Theme.
 */
package ellalin.xenaddons.utils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;

import ellalin.xenaddons.gui.HudEditorScreen;
import ellalin.xenaddons.gui.managers.config.ConfigManager;
import ellalin.xenaddons.gui.ui.Theme;

// Java entry points into the Kotlin GUI
@Environment(EnvType.CLIENT)
public class KotlinGuiBridge {
    public static class_437 createHudEditorScreen(class_437 parent) {
        return new HudEditorScreen(parent);
    }

    public static void openConfigScreen() {
        ConfigManager.openConfig();
    }

    public static void applyMenuPrimary(int argb) {
        // Enum constants are single shared instances, so every user of Theme.Primary sees the new
        // colour.
        Theme.Primary.setColor(argb);
    }
}
