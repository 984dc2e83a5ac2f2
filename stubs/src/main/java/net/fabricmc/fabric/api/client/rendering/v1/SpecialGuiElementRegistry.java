// Stand-in for Fabric API: SpecialGuiElementRegistry (fabric-rendering-v1).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.impl.client.rendering.SpecialGuiElementRegistryImpl;
import net.minecraft.class_11239;
import net.minecraft.class_4597;

public final class SpecialGuiElementRegistry {
    private SpecialGuiElementRegistry() {
    }

    public static void register(Factory factory) {
        SpecialGuiElementRegistryImpl.factories().add(factory);
    }

    @FunctionalInterface
    public interface Factory {
        class_11239<?> createSpecialRenderer(Context context);
    }

    public interface Context {
        class_4597.class_4598 vertexConsumers();
    }
}
