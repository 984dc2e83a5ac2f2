package ellalin.xenaddons.gui.config.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

import ellalin.xenaddons.gui.managers.config.CategoryElement

@Environment(EnvType.CLIENT)
class ClickGUIRebuildPanelsInlinedCompareByClosure<T> : Comparator<Any?> {

    override fun compare(a: Any?, b: Any?): Int {
        val orderA = orderOf(a as CategoryElement)
        val orderB = orderOf(b as CategoryElement)
        return Integer.compare(orderA, orderB)
    }

    // Categories missing from the configured order sort last.
    private fun orderOf(e: CategoryElement): Int {
        val idx = ClickGUI.categoryOrder.indexOf(e.name.lowercase())
        return if (idx >= 0) idx else Integer.MAX_VALUE
    }
}
