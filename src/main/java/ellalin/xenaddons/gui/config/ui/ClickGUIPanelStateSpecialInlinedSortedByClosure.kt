package ellalin.xenaddons.gui.config.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

import ellalin.xenaddons.gui.managers.config.FeatureElement

@Environment(EnvType.CLIENT)
class ClickGUIPanelStateSpecialInlinedSortedByClosure<T> : Comparator<Any?> {

    override fun compare(a: Any?, b: Any?): Int {
        val nameA = (a as FeatureElement).featureName.lowercase()
        val nameB = (b as FeatureElement).featureName.lowercase()
        return nameA.compareTo(nameB)
    }
}
