package ellalin.xenaddons.gui.config.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

import ellalin.xenaddons.gui.managers.config.CategoryElement

@Environment(EnvType.CLIENT)
class ClickGUIRebuildPanelsInlinedThenByClosure<T>(private val prev: Comparator<Any?>) : Comparator<Any?> {

    override fun compare(a: Any?, b: Any?): Int {
        val first = prev.compare(a, b)
        if (first != 0) return first
        return (a as CategoryElement).name.compareTo((b as CategoryElement).name)
    }
}
