/*
 * Takes a base comparator and orders by category name only when the base comparator ranks two
 * elements equal.
 */
package ellalin.xenaddons.gui.config.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

import ellalin.xenaddons.gui.managers.config.CategoryElement

@Environment(EnvType.CLIENT)
class ThenByCategoryNameComparator(private val prev: Comparator<CategoryElement>) : Comparator<CategoryElement> {

    override fun compare(a: CategoryElement, b: CategoryElement): Int {
        val first = prev.compare(a, b)
        if (first != 0) return first
        // This compare is case-sensitive, so "Zed" sorts before "alpha".
        return a.name.compareTo(b.name)
    }
}
