// Stand-in for Minecraft 1.21.10: LivingEntity (class_1309).
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);

    protected class_1309(String typeName, double width, double height) {
        super(typeName, width, height);
    }

    // getEquippedStack
    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    // equipStack
    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    // getMainHandStack
    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }
}
