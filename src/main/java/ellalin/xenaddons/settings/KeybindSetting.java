package ellalin.xenaddons.settings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

// GLFW key code; mouse buttons are stored as -100 + button
@Environment(EnvType.CLIENT)
public class KeybindSetting extends Setting<Integer> {
    public KeybindSetting(String name, int key) {
        super(name, key);
    }

    public int getKey() {
        return getValue();
    }
}
