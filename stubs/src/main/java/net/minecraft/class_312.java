// Stand-in for Minecraft 1.21.10: Mouse (class_312). The runner feeds it the cursor position and wheel turns that
// GLFW would; scrolling is vanilla's: to the open screen, else through the hotbar.
package net.minecraft;

public class class_312 {
    // client
    private final class_310 field_1779;
    // x, y: cursor in window pixels
    private double field_1795;
    private double field_1794;
    // the selected hotbar slot (vanilla keeps it in the player's inventory)
    private int selectedSlot;

    public class_312(class_310 client) {
        this.field_1779 = client;
    }

    // onCursorPos
    public void method_1600(long window, double x, double y) {
        field_1795 = x;
        field_1794 = y;
    }

    // onMouseScroll
    public void method_1598(long window, double horizontal, double vertical) {
        if (window != field_1779.method_22683().method_4490()) return;
        field_1779.method_61964().method_61939();
        boolean discrete = field_1779.field_1690.method_42439().method_41753();
        double sensitivity = field_1779.field_1690.method_41806().method_41753();
        double h = (discrete ? Math.signum(horizontal) : horizontal) * sensitivity;
        double v = (discrete ? Math.signum(vertical) : vertical) * sensitivity;
        if (field_1779.method_18506() != null) return;
        if (field_1779.field_1755 != null) {
            class_1041 w = field_1779.method_22683();
            field_1779.field_1755.method_25401(method_68879(w), method_68883(w), h, v);
        } else if (field_1779.field_1724 != null) {
            int steps = (int) (v == 0 ? -h : v);
            selectedSlot = Math.floorMod(selectedSlot - steps, 9);
        }
    }

    // getScaledX
    public double method_68879(class_1041 window) {
        return field_1795 * window.method_4486() / window.method_4489();
    }

    // getScaledY
    public double method_68883(class_1041 window) {
        return field_1794 * window.method_4502() / window.method_4506();
    }
}
