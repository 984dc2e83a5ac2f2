/*
 * Binds a config key to a widget type and a visibility test over config values that defaults to
 * true; FeatureElement.addFeatureOption sets parent.
 */
package ellalin.xenaddons.gui.managers.config

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

import ellalin.xenaddons.gui.config.ui.elements.base.ElementType

@Environment(EnvType.CLIENT)
class ConfigElement(
    val configKey: String,
    val type: ElementType,
    val shouldShow: (Map<String, Any?>) -> Boolean = { true }
) {
    var parent: FeatureElement? = null
}
