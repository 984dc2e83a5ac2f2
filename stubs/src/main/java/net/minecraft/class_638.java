// Stand-in for Minecraft 1.21.10: ClientWorld (class_638).
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_638 extends class_1937 {
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    private final List<class_742> players = new ArrayList<>();
    private final class_269 scoreboard = new class_269();

    @Override
    public class_1297 method_8469(int id) {
        return entities.get(id);
    }

    // getScoreboard
    public class_269 method_8428() {
        return scoreboard;
    }

    // getPlayers
    public List<class_742> method_18456() {
        return players;
    }

    // addEntity: replaces an entity with the same id
    public void method_53875(class_1297 entity) {
        method_2945(entity.method_5628(), class_1297.class_5529.field_26999);
        entities.put(entity.method_5628(), entity);
        if (entity instanceof class_742 player) players.add(player);
    }

    // removeEntity
    public void method_2945(int entityId, class_1297.class_5529 removalReason) {
        // The reason is ignored and the entity is not marked removed, unlike vanilla; it only
        // leaves both lookups.
        class_1297 entity = method_8469(entityId);
        if (entity != null) {
            entities.remove(entityId);
            players.remove(entity);
        }
    }

    // tickEntities
    public void method_18116() {
        for (class_1297 entity : new ArrayList<>(entities.values())) entity.method_5773();
    }
}
