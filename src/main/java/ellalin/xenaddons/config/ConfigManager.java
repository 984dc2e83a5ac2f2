/*
 * Persists each registered module's enabled flag and setting values to a pretty-printed JSON file
 * in the Fabric config directory, and restores them. save walks ModuleManager.modules and builds
 * {"Modules": {moduleName: {"enabled", "settings": {settingName: value}}}}. load reads that same
 * shape back and applies only the entries whose module and setting names match the ones currently
 * registered. Both methods share the static file and Gson instance, and load calls save to create
 * the file when it is absent.
 */
package ellalin.xenaddons.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.settings.BooleanSetting;
import ellalin.xenaddons.settings.ColorSetting;
import ellalin.xenaddons.settings.KeybindSetting;
import ellalin.xenaddons.settings.ModeSetting;
import ellalin.xenaddons.settings.NumberSetting;
import ellalin.xenaddons.settings.Setting;
import ellalin.xenaddons.settings.StringSetting;

@Environment(EnvType.CLIENT)
public class ConfigManager {
    /**
     * Resolved once, when the class is initialised.
     */
    private static final File CONFIG_FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "xenaddons_config.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static void save() {
        JsonObject json = new JsonObject();
        JsonObject modulesObj = new JsonObject();

        // Entries are keyed by mod.name, so if two modules share a name, the later one replaces
        // the earlier one in the JSON object.
        for (Module mod : ModuleManager.modules) {
            JsonObject modObj = new JsonObject();
            modObj.addProperty("enabled", mod.isEnabled());

            JsonObject settingsObj = new JsonObject();
            // Setting types outside this instanceof chain are left out of the file. Settings that
            // share a name overwrite each other, and the last one wins.
            for (Setting<?> setting : mod.settings) {
                if (setting instanceof BooleanSetting) {
                    settingsObj.addProperty(setting.name, (boolean) setting.getValue());
                } else if (setting instanceof ColorSetting) {
                    settingsObj.addProperty(setting.name, (int) setting.getValue());
                } else if (setting instanceof NumberSetting) {
                    // The value is written as whatever Number getValue returns, but load reads it
                    // back with getAsDouble, so a saved 5 is restored as 5.0.
                    settingsObj.addProperty(setting.name, (Number) setting.getValue());
                } else if (setting instanceof ModeSetting) {
                    settingsObj.addProperty(setting.name, (String) setting.getValue());
                } else if (setting instanceof KeybindSetting) {
                    settingsObj.addProperty(setting.name, (int) setting.getValue());
                } else if (setting instanceof StringSetting) {
                    settingsObj.addProperty(setting.name, (String) setting.getValue());
                }
            }
            modObj.add("settings", settingsObj);
            modulesObj.add(mod.name, modObj);
        }
        json.add("Modules", modulesObj);

        // Write failures are printed and swallowed, so callers get no signal that the file was not
        // written.
        try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
            GSON.toJson(json, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void load() {
        // On first run, the current in-memory values are written out and there is nothing to
        // apply.
        if (!CONFIG_FILE.exists()) {
            save();
            return;
        }

        try (FileReader reader = new FileReader(CONFIG_FILE)) {
            JsonElement rootElement = JsonParser.parseReader(reader);
            if (!rootElement.isJsonObject()) return;
            
            JsonObject root = rootElement.getAsJsonObject();
            // getAsJsonObject on the next line throws if "Modules" is not an object. The catch at
            // the end then handles it, and no module is changed.
            if (!root.has("Modules")) return;
            JsonObject modulesObj = root.getAsJsonObject("Modules");

            for (Module mod : ModuleManager.modules) {
                if (!modulesObj.has(mod.name)) continue;
                JsonElement moduleElement = modulesObj.get(mod.name);
                if (!moduleElement.isJsonObject()) continue;
                
                JsonObject modObj = moduleElement.getAsJsonObject();
                if (modObj.has("enabled")) {
                    boolean enabled = modObj.get("enabled").getAsBoolean();
                    // setEnabled runs only when the stored flag differs from the current one, so a
                    // module already in the saved state is not switched again.
                    if (enabled != mod.isEnabled()) {
                        mod.setEnabled(enabled);
                    }
                }

                if (modObj.has("settings")) {
                    // If "settings" is not an object, this throws and the final catch stops the
                    // load. Modules already processed keep their loaded values, and later modules
                    // are skipped.
                    JsonObject settingsObj = modObj.getAsJsonObject("settings");
                    for (Setting<?> setting : mod.settings) {
                        // A setting missing from the file keeps its current value, and keys in the
                        // file with no matching setting are ignored.
                        if (settingsObj.has(setting.name)) {
                            // A value of the wrong JSON kind, such as an object where a number is
                            // expected, throws here and ends the whole load at the catch.
                            if (setting instanceof BooleanSetting) {
                                ((BooleanSetting) setting).setValue(settingsObj.get(setting.name).getAsBoolean());
                            } else if (setting instanceof ColorSetting) {
                                ((ColorSetting) setting).setValue(settingsObj.get(setting.name).getAsInt());
                            } else if (setting instanceof NumberSetting) {
                                ((NumberSetting) setting).setValue(settingsObj.get(setting.name).getAsDouble());
                            } else if (setting instanceof ModeSetting) {
                                ((ModeSetting) setting).setValue(settingsObj.get(setting.name).getAsString());
                            } else if (setting instanceof KeybindSetting) {
                                ((KeybindSetting) setting).setValue(settingsObj.get(setting.name).getAsInt());
                            } else if (setting instanceof StringSetting) {
                                ((StringSetting) setting).setValue(settingsObj.get(setting.name).getAsString());
                            }
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) { e.printStackTrace(); }
    }
}
