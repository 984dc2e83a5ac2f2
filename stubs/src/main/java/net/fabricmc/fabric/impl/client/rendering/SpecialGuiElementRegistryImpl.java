// Stand-in for Fabric API: SpecialGuiElementRegistryImpl (fabric-rendering-v1 impl); the runner reads the factories.
package net.fabricmc.fabric.impl.client.rendering;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.SpecialGuiElementRegistry;

public final class SpecialGuiElementRegistryImpl {
    private static final List<SpecialGuiElementRegistry.Factory> FACTORIES = new ArrayList<>();

    private SpecialGuiElementRegistryImpl() {
    }

    public static List<SpecialGuiElementRegistry.Factory> factories() {
        return FACTORIES;
    }
}
