package ellalin.xenaddons.config;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

// Original text of each shown chat line, matched by object identity
@Environment(EnvType.CLIENT)
public final class VisualWordsChatStore {
    private static final int MAX_ENTRIES = 100;
    private static final Deque<class_2561[]> ENTRIES = new ArrayDeque<>();

    private VisualWordsChatStore() {
    }

    public static synchronized void put(class_2561 shown, class_2561 original) {
        if (shown == null) return;
        // Both addMessage hooks put the same line: keep one entry for it
        if (!ENTRIES.isEmpty() && ENTRIES.peekFirst()[0] == shown) ENTRIES.removeFirst();
        ENTRIES.addFirst(new class_2561[]{shown, original});
        while (ENTRIES.size() > MAX_ENTRIES) ENTRIES.removeLast();
    }

    public static synchronized class_2561 getOriginalOrNull(class_2561 shown) {
        for (class_2561[] entry : ENTRIES) {
            if (entry[0] == shown) return entry[1];
        }
        return null;
    }
}
