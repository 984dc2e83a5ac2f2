// Stand-in for Minecraft 1.21.10: Scoreboard (class_269).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_269 {
    private final Map<class_8646, class_266> objectiveSlots = new EnumMap<>(class_8646.class);
    public final Map<class_266, List<class_9011>> entries = new HashMap<>(); // the runner fills it: each objective's lines

    // getObjectiveForSlot
    public class_266 method_1189(class_8646 slot) {
        return objectiveSlots.get(slot);
    }

    // setObjectiveSlot
    public void method_1158(class_8646 slot, class_266 objective) {
        objectiveSlots.put(slot, objective);
    }

    // getScoreboardEntries
    public Collection<class_9011> method_1184(class_266 objective) {
        // Lines come only from entries, not from holders' scores as in vanilla; an objective with
        // no lines gives an empty list.
        return new ArrayList<>(entries.getOrDefault(objective, List.of()));
    }
}
