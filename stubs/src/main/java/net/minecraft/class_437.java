// Stand-in for Minecraft 1.21.10: Screen (class_437), with the Element input methods of 1.21.9+.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 {
    // client
    protected class_310 field_22787;
    // width, height (GUI-scaled)
    public int field_22789;
    public int field_22790;
    // textRenderer
    protected class_327 field_22793;

    protected class_437(class_2561 title) {
    }

    // init (client, width, height): called by setScreen
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_25426();
    }

    // init
    protected void method_25426() {
    }

    // render
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
    }

    // tick
    public void method_25393() {
    }

    // close
    public void method_25419() {
        field_22787.method_1507(null);
    }

    // removed
    public void method_25432() {
    }

    // shouldCloseOnEsc
    public boolean method_25422() {
        return true;
    }

    // shouldPause
    public boolean method_25421() {
        return true;
    }

    // mouseClicked
    public boolean method_25402(class_11909 click, boolean doubled) {
        return false;
    }

    // mouseReleased
    public boolean method_25406(class_11909 click) {
        return false;
    }

    // mouseDragged
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        return false;
    }

    // mouseScrolled
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    // keyPressed: Esc closes the screen when it allows that
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        return false;
    }

    // charTyped
    public boolean method_25400(class_11905 input) {
        return false;
    }
}
