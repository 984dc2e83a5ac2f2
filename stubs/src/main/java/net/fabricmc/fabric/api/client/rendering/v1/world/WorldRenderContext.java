// Stand-in for Fabric API: WorldRenderContext (fabric-rendering-v1); only what the mod reads.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.minecraft.class_4587;

public interface WorldRenderContext {
    class_4587 matrices();
}
