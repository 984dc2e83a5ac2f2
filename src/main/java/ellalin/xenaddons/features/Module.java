/*
 * Base class for features. It holds a fixed name, description and category, a settings list that
 * subclasses fill through registerSetting, and an enabled flag that starts false. setEnabled calls
 * the onEnable or onDisable hook, both empty here, for subclasses to override. The mc field is
 * read from class_310.method_1551() once, when each module is constructed.
 */
package ellalin.xenaddons.features;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import ellalin.xenaddons.settings.Setting;

@Environment(EnvType.CLIENT)
public abstract class Module {
    protected final class_310 mc = class_310.method_1551();

    public final String name;
    public final String description;
    public final Category category;
    public final List<Setting<?>> settings = new ArrayList<>();

    private boolean enabled = false;

    public Module(String name, String description, Category category) {
        this.name = name;
        this.description = description;
        this.category = category;
    }

    public boolean isEnabled() {
        return enabled;
    }

    // onEnable/onDisable only run when the state really changes
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }

    public void registerSetting(Setting<?> setting) {
        settings.add(setting);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
