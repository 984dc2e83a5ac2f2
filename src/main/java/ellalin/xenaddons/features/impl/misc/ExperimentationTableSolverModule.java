/*
 * Defines a MISC-category module named "Experimentation Table Solver" that adds no settings,
 * listeners or enable hooks of its own.
 */
package ellalin.xenaddons.features.impl.misc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;

@Environment(EnvType.CLIENT)
public class ExperimentationTableSolverModule extends Module {
    public ExperimentationTableSolverModule() {
        super("Experimentation Table Solver", "Solves experimentation table puzzles", Category.MISC);
    }
}
