/*
 * A screen titled "Inventory Buttons" that draws the default screen content and then the title
 * text, centred horizontally and 15 pixels from the top.
 */
package ellalin.xenaddons.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

// Menu opened by /invbuttons; Esc closes it (Screen default)
@Environment(EnvType.CLIENT)
public class GuiInvButtonMenu extends class_437 {
    private static final String TITLE = "Inventory Buttons";

    public GuiInvButtonMenu() {
        super(class_2561.method_43470(TITLE));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The super call runs first so that the title is drawn over whatever the default rendering
        // puts down.
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_25300(this.field_22793, TITLE, this.field_22789 / 2, 15, 0xFFFFFFFF);
    }
}
