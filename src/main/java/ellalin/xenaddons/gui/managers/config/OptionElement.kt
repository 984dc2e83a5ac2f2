/*
 * Pairs an option's display name with its config element.
 */
package ellalin.xenaddons.gui.managers.config

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class OptionElement(val optionName: String, val configElement: ConfigElement)
