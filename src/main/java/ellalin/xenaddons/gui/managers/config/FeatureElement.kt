/*
 * Groups option elements under section names for one feature. addFeatureOption points each
 * element's parent here and creates a section list on first use; sections and their options keep
 * call order.
 */
package ellalin.xenaddons.gui.managers.config

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class FeatureElement(val featureName: String, val description: String, val configElement: ConfigElement) {
    // Section name -> its options, in insertion order
    val options = linkedMapOf<String, MutableList<OptionElement>>()

    fun addFeatureOption(optionName: String, sectionName: String, element: ConfigElement) {
        element.parent = this
        options.getOrPut(sectionName) { mutableListOf() }.add(OptionElement(optionName, element))
    }
}
