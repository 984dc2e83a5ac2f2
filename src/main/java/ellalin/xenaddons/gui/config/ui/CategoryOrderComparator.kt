/*
 * Ranks category elements by where their lowercased name appears in ClickGUI.categoryOrder, so
 * that list sets the category order.
 */
package ellalin.xenaddons.gui.config.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

import ellalin.xenaddons.gui.managers.config.CategoryElement

@Environment(EnvType.CLIENT)
class CategoryOrderComparator : Comparator<CategoryElement> {

    override fun compare(a: CategoryElement, b: CategoryElement): Int {
        val orderA = orderOf(a)
        val orderB = orderOf(b)
        // Integer.compare avoids the overflow that subtracting from MAX_VALUE would cause, and two
        // unlisted categories compare equal.
        return Integer.compare(orderA, orderB)
    }

    // Categories missing from the configured order sort last.
    private fun orderOf(e: CategoryElement): Int {
        val idx = ClickGUI.categoryOrder.indexOf(e.name.lowercase())
        return if (idx >= 0) idx else Integer.MAX_VALUE
    }
}
