package ellalin.xenaddons.settings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

// A button: its value is the action it runs
@Environment(EnvType.CLIENT)
public class ActionSetting extends Setting<Runnable> {
    public ActionSetting(String name, Runnable action) {
        super(name, action);
    }

    public void run() {
        getValue().run();
    }
}
