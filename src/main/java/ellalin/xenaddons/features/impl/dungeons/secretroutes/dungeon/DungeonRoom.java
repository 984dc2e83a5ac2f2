/*
 * Pairs a room's data, a record holding only a name, with an integer rotation; both fields are
 * final and set once at construction.
 */
package ellalin.xenaddons.features.impl.dungeons.secretroutes.dungeon;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class DungeonRoom {
    public final RoomData data;
    public final int rotation;

    public DungeonRoom(RoomData data, int rotation) {
        this.data = data;
        this.rotation = rotation;
    }

    @Environment(EnvType.CLIENT)
    public record RoomData(String name) {}
}
