/*
 * Turns the client's modules into data for a config GUI and writes edits back to them. Each
 * module's enabled flag and each supported setting get a string key, a value in configValueMap and
 * an element in configTree, grouped by category. rebuildFromXenModules must run before the map or
 * tree is read, and openConfig runs it before showing ClickGUI. saveConfig walks the map and uses
 * the key-to-module and key-to-setting lookups filled during the rebuild to apply each value, then
 * calls the persistent save. Keys come from sanitized names, so two names that sanitize alike
 * share one key.
 */
package ellalin.xenaddons.gui.managers.config

import java.awt.Color

import kotlin.jvm.JvmStatic

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

import ellalin.xenaddons.features.Category
import ellalin.xenaddons.features.Module
import ellalin.xenaddons.features.ModuleManager
import ellalin.xenaddons.gui.config.ui.ClickGUI
import ellalin.xenaddons.gui.config.ui.elements.base.ElementType
import ellalin.xenaddons.settings.ActionSetting
import ellalin.xenaddons.settings.BooleanSetting
import ellalin.xenaddons.settings.ColorSetting
import ellalin.xenaddons.settings.KeybindSetting
import ellalin.xenaddons.settings.ModeSetting
import ellalin.xenaddons.settings.NumberSetting
import ellalin.xenaddons.settings.Setting
import ellalin.xenaddons.settings.StringSetting

@Environment(EnvType.CLIENT)
object ConfigManager {
    /**
     * Current value per key: module enabled flags, setting values (colors held as java.awt.Color)
     * and any defaults stored by ensureDefaultValue.
     */
    val configValueMap = mutableMapOf<String, Any>()
    /**
     * Kept sorted by addFeature after every insertion.
     */
    val configTree = mutableListOf<CategoryElement>()

    /**
     * Lookups used only by saveConfig to find what a key writes to; both are emptied at each
     * rebuild.
     */
    private val settingRefs = mutableMapOf<String, Setting<*>>()
    private val moduleEnabledRefs = mutableMapOf<String, Module>()

    /**
     * Lowercased category names in display order; a name not listed gets index -1, so it sorts
     * ahead of these and then by name.
     */
    private val categoryOrder = listOf("misc", "dungeons", "dev")

    /**
     * Clears all four structures first so entries from removed modules or settings do not survive.
     * Sorting modules by name also fixes the order of features inside each category.
     */
    fun rebuildFromXenModules() {
        configValueMap.clear()
        configTree.clear()
        settingRefs.clear()
        moduleEnabledRefs.clear()

        // Lets a child setting find its parent's key; this works only when the parent comes
        // earlier in module.settings, otherwise parentKey is null and the child is treated as
        // top-level.
        val settingKeys = mutableMapOf<Setting<*>, String>()

        ModuleManager.modules
            .sortedBy { it.name }
            .forEach { module ->
                if (module.name.equals("Edit HUD", ignoreCase = true)) return@forEach
                // Skipped modules get no feature and no keys, so saveConfig never changes their
                // enabled state.
                if (module.name.equals("Custom Keybinds", ignoreCase = true)) return@forEach

                val categoryName = mapCategory(module.category)
                // The "Colors" module is shown as the settings page of the config GUI itself
                val featureName = if (module.name.equals("Colors", ignoreCase = true)) "Config GUI" else module.name
                val featureDescription = if (module.name.equals("Colors", ignoreCase = true)) "Customize config GUI appearance" else module.description

                // For example, a module named "Secret Routes" gets the key
                // "module.secret_routes.enabled".
                val moduleKey = "module.${sanitize(module.name)}.enabled"
                val feature = addFeature(
                    featureName = featureName,
                    description = featureDescription,
                    categoryName = categoryName,
                    element = ConfigElement(moduleKey, ElementType.Switch(module.isEnabled))
                )

                // Replaces the value addFeature's ensureDefaultValue may have stored; both come
                // from module.isEnabled.
                configValueMap[moduleKey] = module.isEnabled
                moduleEnabledRefs[moduleKey] = module

                module.settings.forEach { setting ->
                    // HUD settings are edited elsewhere, not in the config GUI
                    if (setting.name.contains("HUD ", ignoreCase = true)) return@forEach

                    // For example, "Item secrets" in "SecretRoutes" becomes
                    // "module.secretroutes.setting.item_secrets".
                    val settingKey = "module.${sanitize(module.name)}.setting.${sanitize(setting.name)}"
                    val parentKey = setting.parentSetting?.let { settingKeys[it] }
                    val sectionName = resolveSectionName(module.name, setting, setting.parentSetting)
                    // Setting classes toElement does not handle are left out of the tree and of
                    // every map.
                    val mappedElement = toElement(module.name, setting, settingKey, parentKey) ?: return@forEach

                    feature.addFeatureOption(
                        optionName = setting.name,
                        sectionName = sectionName,
                        element = mappedElement
                    )

                    configValueMap[settingKey] = readSettingValue(setting)
                    settingRefs[settingKey] = setting
                    // Recorded only after the setting is added, so its own children, later in the
                    // list, can refer to it.
                    settingKeys[setting] = settingKey
                }
            }
    }

    private fun mapCategory(category: Category): String {
        return when (category) {
            Category.MISC -> "Misc"
            Category.DUNGEON -> "Dungeons"
            Category.DEV -> "Dev"
        }
    }

    /**
     * Lowercases, turns each run of characters outside a-z and 0-9 into one underscore and strips
     * underscores at both ends; "Profiles & Advanced" gives "profiles_advanced".
     */
    private fun sanitize(value: String): String {
        return value.lowercase()
            .replace(Regex("[^a-z0-9]+"), "_")
            .trim('_')
    }

    /**
     * A child setting is grouped under its parent's name; otherwise a few modules map chosen
     * setting names to sections, and everything else lands in "Options".
     */
    private fun resolveSectionName(moduleName: String, setting: Setting<*>, parentSetting: Setting<*>?): String {
        if (parentSetting != null) return parentSetting.name
        if (moduleName.equals("ZguegAddons", ignoreCase = true)) {
            return when {
                setting.name.equals("Crypts Notify", ignoreCase = true) || setting.name.equals("Class Notify", ignoreCase = true) -> "Notify"
                setting.name.equals("Radio Msg", ignoreCase = true) || setting.name.equals("Discord Warn", ignoreCase = true) -> "Chat Hider"
                setting.name.startsWith("!", ignoreCase = true) -> "Commands"
                else -> "Options"
            }
        }
        if (moduleName.equals("Colors", ignoreCase = true)) return "Config GUI"
        if (moduleName.equals("SecretRoutes", ignoreCase = true)) {
            return when {
                setting.name.equals("Etherwarps", ignoreCase = true) ||
                setting.name.equals("Mines", ignoreCase = true) ||
                setting.name.equals("Interacts", ignoreCase = true) ||
                setting.name.equals("Superbooms", ignoreCase = true) ||
                setting.name.equals("Enderpearls", ignoreCase = true) ||
                setting.name.equals("Item secrets", ignoreCase = true) ||
                setting.name.equals("Interact secrets", ignoreCase = true) ||
                setting.name.equals("Bat secrets", ignoreCase = true) -> "Render Toggles"
                else -> "Options"
            }
        }
        return "Options"
    }

    /**
     * Picks a widget type per setting class, seeded with the setting's current value, and returns
     * null for other classes. Slider decimal is on when the increment is below 1.0, so 0.5 allows
     * fractions while 1.0 gives whole steps. A negative mode index such as -1 becomes 0.
     */
    private fun toElement(moduleName: String, setting: Setting<*>, key: String, parentKey: String?): ConfigElement? {
        val type = when (setting) {
            is BooleanSetting -> ElementType.Switch(setting.value)
            is NumberSetting -> ElementType.Slider(
                min = setting.min,
                max = setting.max,
                default = setting.value.toDouble(),
                decimal = setting.increment < 1.0
            )
            is ModeSetting -> ElementType.Dropdown(
                options = setting.modes,
                default = setting.index.coerceAtLeast(0)
            )
            is StringSetting -> ElementType.TextInput(
                default = setting.value,
                placeholder = "Enter text...",
                maxLength = setting.maxLength
            )
            is ColorSetting -> ElementType.ColorPicker(Color(setting.value, true))
            is KeybindSetting -> ElementType.Keybind(setting.value)
            is ActionSetting -> ElementType.Button(
                title = if (
                    moduleName.equals("InvButtons", ignoreCase = true) &&
                    setting.name.equals("Edit Buttons Position", ignoreCase = true)
                ) "Edit buttons" else if (
                    moduleName.equals("InvButtons", ignoreCase = true) &&
                    setting.name.equals("Profiles & Advanced", ignoreCase = true)
                ) "Configuration menu" else setting.name,
                onClick = { setting.run() }
            )
            else -> null
        } ?: return null

        // Child settings are only visible while their parent toggle is on
        val visibilityPredicate: (Map<String, Any?>) -> Boolean = if (parentKey == null) {
            { setting.isVisible }
        } else {
            { data ->
                if (!setting.isVisible) false
                else data[parentKey] == true
            }
        }

        // The predicate is evaluated against the value map, so a child hides as soon as its
        // parent's entry is not exactly true.
        return ConfigElement(key, type, visibilityPredicate)
    }

    /**
     * Color is built with alpha kept, matching the Color branch of applySettingValue; other values
     * are stored as they are.
     */
    private fun readSettingValue(setting: Setting<*>): Any {
        return when (setting) {
            is ColorSetting -> Color(setting.value, true)
            else -> setting.value as Any
        }
    }

    fun addFeature(
        featureName: String,
        description: String,
        categoryName: String,
        element: ConfigElement
    ): FeatureElement {
        // Categories are matched case-insensitively and created on first use.
        val category = configTree.find { it.name.equals(categoryName, ignoreCase = true) } ?: run {
            val newCategory = CategoryElement(categoryName)
            configTree.add(newCategory)
            newCategory
        }
        // With every listed category present, the order is Misc, Dungeons, Dev.
        configTree.sortWith(compareBy<CategoryElement> { categoryOrder.indexOf(it.name.lowercase()) }.thenBy { it.name })

        val feature = FeatureElement(featureName, description, element).also {
            // Links the element back to the feature that owns it.
            it.configElement.parent = it
        }
        // A second feature with the same name in a category is not appended, but the new
        // FeatureElement is still returned.
        if (category.features.none { it.featureName == feature.featureName }) {
            category.features.add(feature)
        }

        ensureDefaultValue(element)
        return feature
    }

    fun ensureDefaultValue(element: ConfigElement) {
        // Existing values are never overwritten, so a default only fills a key seen for the first
        // time.
        if (configValueMap.containsKey(element.configKey)) return
        val default = when (val type = element.type) {
            is ElementType.Switch -> type.default
            is ElementType.Slider -> type.default
            is ElementType.Dropdown -> type.default
            is ElementType.TextInput -> type.default
            is ElementType.ColorPicker -> type.default
            is ElementType.Keybind -> type.default
            is ElementType.MultiCheckbox -> type.default
            is ElementType.MCColorPicker -> type.default
            is ElementType.Button -> null
            is ElementType.TextParagraph -> null
        }
        // Buttons and paragraphs carry no value and get no entry.
        if (default != null) {
            configValueMap[element.configKey] = default
        }
    }

    /**
     * Module keys only accept Booleans; keys with neither a module nor a setting reference are
     * skipped. All values are applied before the persistent save runs.
     */
    fun saveConfig(force: Boolean) {
        configValueMap.forEach { (key, value) ->
            val module = moduleEnabledRefs[key]
            if (module != null) {
                if (value is Boolean) module.isEnabled = value
                return@forEach
            }

            val setting = settingRefs[key] ?: return@forEach
            applySettingValue(setting, value)
        }
        ellalin.xenaddons.config.ConfigManager.save()
    }

    /**
     * A value of an unexpected type is ignored and the setting keeps its old value.
     */
    private fun applySettingValue(setting: Setting<*>, value: Any) {
        when (setting) {
            is BooleanSetting -> if (value is Boolean) setting.value = value
            is NumberSetting -> if (value is Number) setting.value = value.toDouble()
            is ModeSetting -> when (value) {
                is Int -> {
                    // An index past the end is clamped, so 7 with three modes selects index 2.
                    val idx = value.coerceIn(0, setting.modes.size - 1)
                    setting.value = setting.modes[idx]
                }
                is String -> setting.value = value
            }
            is ColorSetting -> when (value) {
                is Color -> setting.value = value.rgb
                is Map<*, *> -> {
                    // Missing or non-numeric channels default to 255, so {"r": 10} gives (10, 255,
                    // 255, 255).
                    val r = (value["r"] as? Number)?.toInt() ?: 255
                    val g = (value["g"] as? Number)?.toInt() ?: 255
                    val b = (value["b"] as? Number)?.toInt() ?: 255
                    val a = (value["a"] as? Number)?.toInt() ?: 255
                    setting.value = Color(r, g, b, a).rgb
                }
            }
            is KeybindSetting -> if (value is Number) setting.value = value.toInt()
            is StringSetting -> if (value is String) setting.value = value
        }
    }

    /**
     * List values come back as a set of ints with non-numbers dropped: [1, 2.0, "x", 1] gives {1,
     * 2}.
     */
    fun getConfigValue(configKey: String): Any? {
        val value = configValueMap[configKey]
        return if (value is List<*>) {
            value.mapNotNull { (it as? Number)?.toInt() }.toSet()
        } else {
            value
        }
    }

    /**
     * Lets Java code call ConfigManager.openConfig() without going through INSTANCE.
     */
    @JvmStatic
    fun openConfig() {
        // Rebuilding first makes the GUI show current module and setting values.
        rebuildFromXenModules()
        class_310.method_1551().method_1507(ClickGUI)
    }
}
