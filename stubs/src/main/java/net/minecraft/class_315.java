// Stand-in for Minecraft 1.21.10: GameOptions (class_315); only the options the mod reads, at their defaults.
package net.minecraft;

public class class_315 {
    private final class_7172<Double> chatHeightFocused = new class_7172<>(1.0);
    private final class_7172<Double> mouseWheelSensitivity = new class_7172<>(1.0);
    private final class_7172<Boolean> discreteMouseScroll = new class_7172<>(false);

    // getChatHeightFocused
    public class_7172<Double> method_41803() {
        return chatHeightFocused;
    }

    // getMouseWheelSensitivity
    public class_7172<Double> method_41806() {
        return mouseWheelSensitivity;
    }

    // getDiscreteMouseScroll
    public class_7172<Boolean> method_42439() {
        return discreteMouseScroll;
    }
}
