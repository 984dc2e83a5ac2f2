package ellalin.xenaddons.features.impl.dungeons.secretroutes.dungeon;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector2i;

@Environment(EnvType.CLIENT)
public final class DungeonScanner {
    // Room identification belongs to SecretRoutes; nothing sets this yet
    public static DungeonRoom currentRoom = null;

    private DungeonScanner() {
    }

    // Dungeon rooms lie on a 32-block grid starting at -200
    public static Vector2i getRoomCentre(int x, int z) {
        return new Vector2i(cellCentre(x), cellCentre(z));
    }

    private static int cellCentre(int v) {
        return -185 + 32 * Math.floorDiv(v + 200, 32);
    }
}
