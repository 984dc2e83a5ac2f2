package ellalin.xenaddons.gui.config.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

import ellalin.xenaddons.gui.managers.config.FeatureElement

@Environment(EnvType.CLIENT)
class FeatureNameComparator : Comparator<FeatureElement> {

    /**
     * Lowercases both names first, so names differing only in case, such as "Foo" and "foo",
     * compare equal.
     */
    override fun compare(a: FeatureElement, b: FeatureElement): Int {
        val nameA = a.featureName.lowercase()
        val nameB = b.featureName.lowercase()
        return nameA.compareTo(nameB)
    }
}
