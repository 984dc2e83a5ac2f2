/*
 * Mixin accessor: casting a class_355 to this interface reads its fields named header and footer
 * as class_2561 values.
 */
package ellalin.xenaddons.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_355;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_355.class)
public interface AccessorPlayerListHud {
    @Accessor("header")
    class_2561 getHeader();

    @Accessor("footer")
    class_2561 getFooter();
}
