/*
 * Tracks dungeon run state on the client from chat messages, scoreboard lines, tab entries and the
 * local player's coordinates. init registers listeners so chat goes straight to handleChat, while
 * the end-of-tick hook updates boss and healer state each tick and rescans tab, scoreboard and
 * class lines every 20th tick. All state lives in public static fields and static maps shared by
 * every caller. reset clears it on join and disconnect, and clearDungeonRuntimeState clears it
 * whenever a tab scan finds no dungeon marker. Query methods read that state, and
 * positionDefinitions holds named coordinate checks with the message phrases linked to them.
 */
package ellalin.xenaddons.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_8646;
import net.minecraft.class_9011;

import ellalin.xenaddons.mixin.client.AccessorPlayerListHud;

/**
 * All members are static, so every caller shares one copy of each field and map.
 */
@Environment(EnvType.CLIENT)
public class DungeonUtils {

    /**
     * Only 7 or 0 is assigned in this class, and handleChat ignores most messages while the value
     * is not 7.
     */
    public static int floorNumber = 0;
    /**
     * 0 outside the boss; 1 to 5 follow the boss name prefixes in chat, and updateBossState can
     * also force 5.
     */
    public static int currentPhase = 0;
    /**
     * Set to 1 by Storm's death line, raised by one per final (7/7) or (8/8) completion message,
     * and set to 5 when the core entrance opens.
     */
    public static int currentStage = 0;
    public static int crypts = 0;
    /**
     * Built from the scoreboard time line, e.g. 12:34 gives 12*60+34 = 754.
     */
    public static int dungeonSeconds = 0;
    public static boolean inCatacombs = false;
    public static boolean inBoss = false;
    /**
     * Set by the doubled-stats chat line; cleared only by reset or when a tab scan finds no
     * dungeon marker.
     */
    public static boolean isUniqueClass = false;
    /**
     * Latch set once a Healer is found in the mid box; kept until the dungeon state clears.
     */
    private static boolean healerSeenAtMidThisRun = false;

    /**
     * Class by profile name, filled by updateClasses and read by the String overload of
     * getPlayerClass.
     */
    private static final Map<String, String> PLAYER_CLASSES = new HashMap<>();
    /**
     * Only written for tab names whose id is not null.
     */
    private static final Map<UUID, String> PLAYER_CLASSES_UUID = new HashMap<>();
    /**
     * Holds a level only when parseClassLevel finds a positive number.
     */
    private static final Map<UUID, Integer> PLAYER_CLASS_LEVELS_UUID = new HashMap<>();
    /**
     * Counts only ticks where field_1687 is set, and drives the every-20th-tick scans.
     */
    private static int tickCounter = 0;
    /**
     * Case-insensitive, so "crypts: 5" also matches; group 1 is the digit run.
     */
    private static final Pattern CRYPTS_PATTERN = Pattern.compile("Crypts:\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
    /**
     * Must match the whole trimmed message; only the match itself is used, not the captured word.
     */
    private static final Pattern UNIQUE_CLASS_BONUS_PATTERN = Pattern.compile("^Your\\s+([A-Za-z]+)\\s+stats are doubled because you are the only player using this class!$", Pattern.CASE_INSENSITIVE);

    /**
     * Full wipe that also clears crypts and inCatacombs, unlike clearDungeonRuntimeState; runs on
     * join, on disconnect and on the "is now ready!" chat line.
     */
    public static void reset() {
        floorNumber = 0;
        currentPhase = 0;
        currentStage = 0;
        crypts = 0;
        dungeonSeconds = 0;
        inCatacombs = false;
        inBoss = false;
        isUniqueClass = false;
        healerSeenAtMidThisRun = false;
        PLAYER_CLASSES.clear();
        PLAYER_CLASSES_UUID.clear();
        PLAYER_CLASS_LEVELS_UUID.clear();
    }

    /**
     * Call once: each call registers another set of listeners, so chat lines would be handled
     * twice and currentStage would step twice per completion.
     */
    public static void init() {

        // Game messages go to the same parser as chat; the overlay flag is ignored.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            handleChat(message.getString());
        });

        // Returning true lets the chat message through; the listener only reads it.
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            handleChat(message.getString());
            return true;
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            reset();
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Nothing runs until field_1687 is set, so tickCounter only counts such ticks.
            if (client.field_1687 == null) return;
            tickCounter++;
            // Boss state is updated before the healer latch, so a latch set this tick first
            // affects the phase on the next tick.
            updateBossState();
            updateHealerMidSeenState();

            // Tab is scanned first so that inDungeon reflects this scan before classes are read.
            if (tickCounter % 20 == 0) {
                updateFromTab();
                updateFromScoreboard();
                if (inDungeon()) {
                    updateClasses();
                }
            }
        });

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            reset();
        });
    }

    /**
     * Reads the lines of the objective in slot class_8646.field_45157 and returns early when that
     * slot holds nothing.
     */
    private static void updateFromScoreboard() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return;

        class_269 scoreboard = mc.field_1687.method_8428();
        class_266 objective = scoreboard.method_1189(class_8646.field_45157);

        if (objective == null) {
            return;
        }

        Collection<class_9011> entries = scoreboard.method_1184(objective);
        for (class_9011 entry : entries) {
            // Strips two-character § formatting codes before any matching.
            String line = entry.method_55387().getString().replaceAll("§[0-9a-fk-or]", "");

            // The floor is only raised to 7 here; a line for another floor leaves the value alone.
            if (line.contains("The Catacombs (F7)") || line.contains("Floor VII")) {
                floorNumber = 7;
            }
            // Takes a line containing "Time: ", or "Time" without "Party" or "Guild"; the first
            // m:s pair is used, e.g. "Time Elapsed: 03:07" gives 187.
            if (line.contains("Time: ") || (line.contains("Time") && !line.contains("Party") && !line.contains("Guild"))) {
                java.util.regex.Matcher m = Pattern.compile("(\\d+):(\\d+)").matcher(line);
                if (m.find()) {
                    // A digit run too large for an int is swallowed, and dungeonSeconds keeps its
                    // old value.
                    try {
                        int mins = Integer.parseInt(m.group(1));
                        int secs = Integer.parseInt(m.group(2));
                        dungeonSeconds = mins * 60 + secs;
                    } catch (Exception ignored) {}
                }
            }
        }
    }

    /**
     * Sets inCatacombs from whether any entry, the header or the footer holds a dungeon marker,
     * and sets crypts from the last Crypts count seen, with header and footer read after the
     * entries.
     */
    private static void updateFromTab() {
        class_310 mc = class_310.method_1551();
        if (mc.method_1562() == null) return;

        boolean foundDungeon = false;
        // Starts from the old count, so a scan with no Crypts line keeps it.
        int foundCrypts = crypts;

        for (class_640 entry : mc.method_1562().method_2880()) {
            class_2561 displayName = entry.method_2971();
            // Entries without a display name fall back to the profile name.
            String nameString = displayName != null ? displayName.getString() : entry.method_2966().name();

            if (checkTabLine(nameString)) {
                foundDungeon = true;
            }

            int c = parseCrypts(nameString);
            if (c != -1) {
                foundCrypts = c;
            }
        }

        // Header and footer come through the accessor; any exception here is dropped, and the
        // results from the entries still apply.
        try {
            AccessorPlayerListHud accessor = (AccessorPlayerListHud) mc.field_1705.method_1750();
            class_2561 header = accessor.getHeader();
            class_2561 footer = accessor.getFooter();

            if (header != null) {
                String h = header.getString();
                if (checkTabLine(h)) { foundDungeon = true; }
                int c = parseCrypts(h);
                if (c != -1) { foundCrypts = c; }
            }
            if (footer != null) {
                String f = footer.getString();
                if (checkTabLine(f)) { foundDungeon = true; }
                int c = parseCrypts(f);
                if (c != -1) { foundCrypts = c; }
            }
        } catch (Exception ignored) {}

        // No marker anywhere clears the runtime state, but crypts still takes foundCrypts.
        if (!foundDungeon) {
            clearDungeonRuntimeState();
        }
        inCatacombs = foundDungeon;
        crypts = foundCrypts;
    }

    private static void clearDungeonRuntimeState() {
        floorNumber = 0;
        currentPhase = 0;
        currentStage = 0;
        dungeonSeconds = 0;
        inBoss = false;
        isUniqueClass = false;
        healerSeenAtMidThisRun = false;
        PLAYER_CLASSES.clear();
        PLAYER_CLASSES_UUID.clear();
        PLAYER_CLASS_LEVELS_UUID.clear();
    }

    /**
     * Case-insensitive substring test for any of seven dungeon markers; null counts as no marker.
     */
    private static boolean checkTabLine(String text) {
        if (text == null) return false;
        String clean = text.replaceAll("§[0-9a-fk-or]", "").toLowerCase();
        return clean.contains("crypts:")
            || clean.contains("secrets found")
            || clean.contains("completed rooms")
            || clean.contains("opened rooms")
            || clean.contains("puzzles:")
            || clean.contains("team deaths")
            || clean.contains("your milestone:");
    }

    /**
     * Returns -1 for null, for no match, or for a digit run too large for an int; "Crypts: 5"
     * gives 5.
     */
    private static int parseCrypts(String text) {
        if (text == null) return -1;
        String clean = text.replaceAll("§[0-9a-fk-or]", "");
        java.util.regex.Matcher matcher = CRYPTS_PATTERN.matcher(clean);
        if (matcher.find()) {
            try { return Integer.parseInt(matcher.group(1)); } catch (Exception ignored) {}
        }
        return -1;
    }

    /**
     * Order matters: the floor check runs first so the floor line itself enables the later checks,
     * and reset runs before the unique-class check, so a message holding both would still leave
     * isUniqueClass true.
     */
    private static void handleChat(String rawMessage) {

        String msg = rawMessage.replaceAll("§[0-9a-fk-or]", "");

        if (msg.contains("The catacombs - Floor VII")) {
            floorNumber = 7;
        }

        // Every later check is skipped until floorNumber is 7.
        if (floorNumber != 7) return;

        // This line also starts with the Storm prefix, so the same message sets currentPhase to 2
        // below.
        if (msg.contains("[BOSS] Storm: I should have known that I stood no chance.")) {
            currentStage = 1;
        }

        // Needs both a completion verb and a final count: "(7/7)" steps the stage and "(6/7)" does
        // not, and each such message steps it once.
        if ((msg.contains("activated a terminal!") || msg.contains("completed a terminal!") ||
             msg.contains("activated a device!") || msg.contains("completed a device!") ||
             msg.contains("activated a lever!") || msg.contains("completed a lever!")) &&
            (msg.contains("(7/7)") || msg.contains("(8/8)"))) {
            currentStage++;
        }

        if (msg.contains("The Core entrance is opening!")) {
            currentStage = 5;
        }

        // The else-if chain sets at most one phase per message, checking Maxor first.
        if (msg.contains("[BOSS] Maxor:")) currentPhase = 1;
        else if (msg.contains("[BOSS] Storm:")) currentPhase = 2;
        else if (msg.contains("[BOSS] Goldor:")) currentPhase = 3;
        else if (msg.contains("[BOSS] Necron:")) currentPhase = 4;
        else if (msg.contains("[BOSS] Wither King:")) currentPhase = 5;

        // Clears everything, including floorNumber, so later messages are ignored until the floor
        // line appears again.
        if (msg.contains("is now ready!")) {
            reset();
        }

        // Trimmed first so that leading or trailing spaces do not stop the anchored match.
        java.util.regex.Matcher uniqueClass = UNIQUE_CLASS_BONUS_PATTERN.matcher(msg.trim());
        if (uniqueClass.matches()) {
            isUniqueClass = true;
        }
    }

    /**
     * Maps tab entries that mention a class word to the player names they contain. The maps are
     * only added to here, never cleared, so entries stay until reset or the dungeon clear.
     */
    public static void updateClasses() {
        class_310 mc = class_310.method_1551();
        if (mc.method_1562() == null) return;

        // Build a list of real player names from the tab list (for a more robust match)
        java.util.Map<String, java.util.UUID> realPlayers = new java.util.HashMap<>();
        for (class_640 entry : mc.method_1562().method_2880()) {
            String name = entry.method_2966().name();
            // Names that begin with "!" are left out of the candidate list.
            if (name != null && !name.startsWith("!")) {
                realPlayers.put(name, entry.method_2966().id());
            }
        }

        for (class_640 entry : mc.method_1562().method_2880()) {
            class_2561 displayName = entry.method_2971();
            if (displayName == null)
                continue;
            String text = displayName.getString();
            if (text == null)
                continue;

            String cleanText = text.replaceAll("§[0-9a-fk-or]", "");
            // The first class word found wins, checked in this order; the break below stops any
            // later class for the same entry.
            String[] classes = { "Mage", "Archer", "Berserk", "Tank", "Healer" };

            for (String c : classes) {
                if (containsWord(cleanText, c)) {
                    // For every real player in the list, check if they are mentioned in this tab
                    // item
                    for (java.util.Map.Entry<String, java.util.UUID> realPlayer : realPlayers.entrySet()) {
                        String realName = realPlayer.getKey();
                        // A line that names several real players gives the class to each of them.
                        if (containsWord(cleanText, realName)) {
                            PLAYER_CLASSES.put(realName, c);
                            if (realPlayer.getValue() != null) {
                                PLAYER_CLASSES_UUID.put(realPlayer.getValue(), c);
                                // E.g. "Healer XL" gives 40 through the Roman path.
                                int classLevel = parseClassLevel(cleanText, c);
                                if (classLevel > 0) {
                                    PLAYER_CLASS_LEVELS_UUID.put(realPlayer.getValue(), classLevel);
                                }
                            }
                        }
                    }

                    // Also map this entry's own profile name to the class
                    String profileName = entry.method_2966().name();
                    // The entry's own profile name is stored too, even one that starts with "!".
                    PLAYER_CLASSES.put(profileName, c);
                    break;
                }
            }
        }
    }

    /**
     * Null when unknown; a null name also gives null, because HashMap accepts a null key.
     */
    public static String getPlayerClass(String playerName) {
        if (PLAYER_CLASSES.containsKey(playerName)) {
            return PLAYER_CLASSES.get(playerName);
        }
        return null;
    }

    public static String getPlayerClass(UUID uuid) {
        if (PLAYER_CLASSES_UUID.containsKey(uuid)) {
            return PLAYER_CLASSES_UUID.get(uuid);
        }
        return null;
    }

    /**
     * Looks up by method_5667 of the player, so only the UUID map is used.
     */
    public static String getPlayerClass(class_1657 player) {
        if (player == null)
            return null;
        return getPlayerClass(player.method_5667());
    }

    /**
     * -1 when the UUID is null or when no positive level was parsed.
     */
    public static int getPlayerClassLevel(UUID uuid) {
        if (uuid == null)
            return -1;
        return PLAYER_CLASS_LEVELS_UUID.getOrDefault(uuid, -1);
    }

    public static int getPlayerClassLevel(class_1657 player) {
        if (player == null)
            return -1;
        return getPlayerClassLevel(player.method_5667());
    }

    public static boolean isUniqueClass() {
        return isUniqueClass;
    }

    public static boolean inDungeon() {
        return inCatacombs;
    }

    /**
     * Requires the dungeon flag, and any nonzero phase counts as boss even when inBoss is false.
     */
    public static boolean inBoss() {
        return inDungeon() && (inBoss || currentPhase > 0);
    }

    /**
     * Clears inBoss outside the dungeon or when field_1724 is null. Once a Healer has been at mid,
     * a local y strictly between 4 and 50 forces phase 5; any phase then means boss, and otherwise
     * only floor 7 uses the fixed box.
     */
    private static void updateBossState() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || !inDungeon()) {
            inBoss = false;
            return;
        }

        if (hasHealerBeenAtMidThisRun()) {
            double y = mc.field_1724.method_23318();
            if (y > 4.0 && y < 50.0) {
                currentPhase = 5;
            }
        }

        if (currentPhase > 0) {
            inBoss = true;
            return;
        }

        if (floorNumber == 7) {
            double x = mc.field_1724.method_23317();
            double y = mc.field_1724.method_23318();
            double z = mc.field_1724.method_23321();
            // Bounds are inclusive, e.g. x=60, y=100, z=100 counts as inside.
            inBoss = x >= -5.0 && x <= 120.0 &&
                   y >= 3.0 && y <= 230.0 &&
                   z >= 25.0 && z <= 170.0;
        } else {
            inBoss = false;
        }
    }

    /**
     * Corners may be given in either order because min and max sort them, so isInBox(62, 59, ...)
     * tests x from 59 to 62. Bounds are inclusive, and a null entity is outside.
     */
    public static boolean isInBox(double x1, double x2, double y1, double y2, double z1, double z2, class_1297 entity) {
        if (entity == null)
            return false;
        double minX = Math.min(x1, x2);
        double maxX = Math.max(x1, x2);
        double minY = Math.min(y1, y2);
        double maxY = Math.max(y1, y2);
        double minZ = Math.min(z1, z2);
        double maxZ = Math.max(z1, z2);

        return entity.method_23317() >= minX && entity.method_23317() <= maxX &&
               entity.method_23318() >= minY && entity.method_23318() <= maxY &&
               entity.method_23321() >= minZ && entity.method_23321() <= maxZ;
    }

    /**
     * True when any listed player that passes the method_5767 and method_7325 checks is a Healer
     * inside the mid box.
     */
    public static boolean isHealerAtMidDetected() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1687 == null || !inDungeon()) {
            return false;
        }

        for (class_1657 player : mc.field_1687.method_18456()) {
            if (player == null || player.method_5767() || player.method_7325()) {
                continue;
            }

            // Looks up by UUID first, then by profile name, which covers entries stored only by
            // name.
            String clazz = getPlayerClass(player);
            if (clazz == null) {
                clazz = getPlayerClass(player.method_7334().name());
            }

            // Same box as the AtMid definition, so the latch and that entry agree.
            if ("Healer".equals(clazz) && isInBox(47, 61.999, 64, 75, 69, 83.999, player)) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasHealerBeenAtMidThisRun() {
        return healerSeenAtMidThisRun;
    }

    /**
     * Latches: once true it stays true until inDungeon turns false, so a Healer leaving mid does
     * not clear it.
     */
    private static void updateHealerMidSeenState() {
        if (!inDungeon()) {
            healerSeenAtMidThisRun = false;
            return;
        }

        if (healerSeenAtMidThisRun) {
            return;
        }

        if (isHealerAtMidDetected()) {
            healerSeenAtMidThisRun = true;
        }
    }

    @Environment(EnvType.CLIENT)
    public static class PositionDefinition {
        public String id;
        public String messageText;
        public java.util.function.Function<String, Boolean> checkCondition;
        public java.util.function.Function<class_1297, Boolean> checkPosition;
        public String[] validMessages;

        public PositionDefinition(String id, String messageText,
                java.util.function.Function<String, Boolean> checkCondition,
                java.util.function.Function<class_1297, Boolean> checkPosition,
                String... validMessages) {
            this.id = id;
            this.messageText = messageText;
            this.checkCondition = checkCondition;
            this.checkPosition = checkPosition;
            this.validMessages = validMessages;
        }
    }

    /**
     * Filled once by the static block below in insertion order; public and mutable, so every
     * caller shares the same list.
     */
    public static final java.util.List<PositionDefinition> positionDefinitions = new java.util.ArrayList<>();

    static {
        // Only y is tested, strictly between 164 and 205, for any x and z.
        positionDefinitions.add(new PositionDefinition("AtP2", "At P2!",
            cls -> true,
            e -> e.method_23318() < 205 && e.method_23318() > 164,
            "at p2", "in p2"
        ));

        positionDefinitions.add(new PositionDefinition("AtSS", "At SS!",
            cls -> true,
            e -> isInBox(106, 110, 118, 122, 92, 96, e),
            "at ss", "at simon says", "at ssc"
        ));

        positionDefinitions.add(new PositionDefinition("AtEE2", "At Pre Enter 2!",
            cls -> true,
            e -> isInBox(49, 58, 108, 115, 129, 133, e),
            "early enter 2", "pre enter 2", "at ee2", "entered 3.2"
        ));

        positionDefinitions.add(new PositionDefinition("AtEE2High", "At Pre Enter 2 (High)!",
            cls -> true,
            e -> isInBox(62, 59, 132, 135, 143, 138, e),
            "high pre enter 2", "high ee2", "ee2 high", "early enter high", "high early enter 2", "pre enter 2 (high)"
        ));

        // Four points in a line at y 109, each with a radius just under 0.5.
        positionDefinitions.add(new PositionDefinition("AtSafespot2", "At Early Enter 2 Safe Spot!",
            cls -> true,
            e -> {
                double dSq = 0.24990001; // just under 0.5^2
                return e.method_5649(69.5, 109, 121.5) <= dSq ||
                       e.method_5649(67.5, 109, 121.5) <= dSq ||
                       e.method_5649(48.5, 109, 121.5) <= dSq ||
                       e.method_5649(46.5, 109, 121.5) <= dSq;
            },
            "2 safespot", "safespot 2", "early enter 2 safe spot"
        ));

        positionDefinitions.add(new PositionDefinition("AtSafespot2High", "At Early Enter 2 Safe Spot! (High)",
            cls -> true,
            e -> isInBox(63, 66, 132, 133, 146, 147, e),
            "2 safespot high", "safespot 2 high", "early enter 2 safe spot high"
        ));

        positionDefinitions.add(new PositionDefinition("AtEE3", "At Pre Enter 3!",
            cls -> true,
            e -> isInBox(0, 4, 108, 115, 98, 107, e),
            "early enter 3", "pre enter 3", "at ee3", "entered 3.3"
        ));

        positionDefinitions.add(new PositionDefinition("AtSafespot3", "At Early Enter 3 Safe Spot!",
            cls -> true,
            e -> {
                // 0.2025 is 0.45 squared; the loop tests nine points z = 91.5, 92.5 ... 99.5 and
                // returns at the first within 0.45.
                double dSq = 0.2025;
                for (double z = 91.5; z <= 99.5; z++) {
                    if (e.method_5649(18.5, 121.5, z) <= dSq)
                        return true;
                }
                return false;
            },
            "safespot 3", "3 safespot", "early enter 3 safe spot"
        ));

        // Radius 1.5, compared as 2.25 against the squared distance.
        positionDefinitions.add(new PositionDefinition("AtArrowsDevice", "At Arrows Device!",
            cls -> true,
            e -> e.method_5649(-0.5, 120, 77.5) <= 1.5 * 1.5,
            "at arrows device"
        ));

        // Radius 0.75, compared as 0.5625 against the squared distance.
        positionDefinitions.add(new PositionDefinition("EnteringCore", "Entering Core!",
            cls -> true,
            e -> e.method_5649(58, 120, 122) <= 0.75 * 0.75,
            "entering core"
        ));

        positionDefinitions.add(new PositionDefinition("AtCore", "At Core!",
            cls -> true,
            e -> isInBox(52, 57, 113, 117, 49, 53, e),
            "at core", "pre enter 4", "early enter 4", "at ee4", "entered 3.4"
        ));

        positionDefinitions.add(new PositionDefinition("InGoldorTunnel", "Inside Goldor Tunnel!",
            cls -> true,
            e -> isInBox(41, 68, 110, 150, 59, 117, e),
            "in goldor tunnel", "inside goldor tunnel", "in core", "entered 3.5", "at ee5", "pre enter 5"
        ));

        positionDefinitions.add(new PositionDefinition("AtPewPewDev", "At Pew Pew Dev!",
            cls -> true,
            e -> e.method_5649(63.5, 127, 35.5) <= 1.5 * 1.5,
            "at pew pew dev"
        ));

        positionDefinitions.add(new PositionDefinition("AtMid", "At Mid!",
            cls -> true,
            e -> isInBox(47, 61.999, 64, 75, 69, 83.999, e),
            "at mid", "in mid"
        ));

        positionDefinitions.add(new PositionDefinition("AtPre4Entry", "At Pre4 Entry!",
            cls -> true,
            e -> isInBox(91, 93, 129, 133, 44, 46, e),
            "i4 entry", "pre4 entry"
        ));

        // The only entry whose class test is not constant: it passes for "Healer" alone, and its y
        // range is the one updateBossState uses for phase 5.
        positionDefinitions.add(new PositionDefinition("AtP5", "At P5!",
            cls -> "Healer".equals(cls),
            e -> e.method_23318() < 50 && e.method_23318() > 4,
            "at p5", "in p5"
        ));
    }

    // A whole word or name: "Tom" is not found in "Tommy", nor "Mage" in "MageKiller"
    private static boolean containsWord(String text, String word) {
        return Pattern.compile("\\b" + Pattern.quote(word) + "\\b").matcher(text).find();
    }

    private static int parseClassLevel(String cleanText, String className) {
        if (cleanText == null || className == null) {
            return -1;
        }

        // Tries a number or Roman numeral right after the class word first, e.g. "Mage 12" gives
        // 12 and "Healer XL" gives 40.
        java.util.regex.Matcher afterClass = Pattern.compile("\\b" + Pattern.quote(className) + "\\b\\s*([0-9]+|[IVXLCDM]+)\\b", Pattern.CASE_INSENSITIVE).matcher(cleanText);
        if (afterClass.find()) {
            int parsed = parseIntOrRoman(afterClass.group(1));
            if (parsed > 0) {
                return parsed;
            }
        }

        // Used only when nothing usable follows the class word, e.g. "25 Tank" gives 25.
        java.util.regex.Matcher beforeClass = Pattern.compile("\\b([0-9]+|[IVXLCDM]+)\\b\\s*" + Pattern.quote(className) + "\\b", Pattern.CASE_INSENSITIVE).matcher(cleanText);
        if (beforeClass.find()) {
            int parsed = parseIntOrRoman(beforeClass.group(1));
            if (parsed > 0) {
                return parsed;
            }
        }

        return -1;
    }

    /**
     * Decimal first; anything Integer.parseInt rejects goes to romanToInt.
     */
    private static int parseIntOrRoman(String token) {
        if (token == null || token.isBlank()) {
            return -1;
        }

        try {
            return Integer.parseInt(token);
        } catch (Exception ignored) {
        }

        return romanToInt(token);
    }

    private static int romanToInt(String roman) {
        if (roman == null || roman.isBlank()) {
            return -1;
        }

        String upper = roman.toUpperCase();
        int total = 0;
        int prev = 0;
        for (int i = upper.length() - 1; i >= 0; i--) {
            int curr = switch (upper.charAt(i)) {
                case 'I' -> 1;
                case 'V' -> 5;
                case 'X' -> 10;
                case 'L' -> 50;
                case 'C' -> 100;
                case 'D' -> 500;
                case 'M' -> 1000;
                default -> -1;
            };
            if (curr < 0) {
                return -1;
            }
            if (curr < prev) {
                total -= curr;
            } else {
                total += curr;
            }
            prev = curr;
        }
        return total;
    }

    /**
     * Gives a § formatting code per class name; null and unknown names get "§f".
     */
    public static String getClassColor(String className) {
        if (className == null)
            return "§f";
        return switch (className) {
            case "Mage" -> "§b";
            case "Archer" -> "§6";
            case "Berserk" -> "§c";
            case "Tank" -> "§a";
            case "Healer" -> "§d";
            default -> "§f";
        };
    }

    /**
     * Estimates party size: the larger of the class-line count and the matched-name count when
     * that is 1 to 5, else the number of real names when that is 1 to 5, else the matched-name
     * count. E.g. 5 class lines with 4 matched names gives 5.
     */
    public static int getDungeonPartyCountFromTab() {
        class_310 mc = class_310.method_1551();
        if (mc.method_1562() == null)
            return 0;

        java.util.Map<String, java.util.UUID> realPlayers = new java.util.HashMap<>();
        for (class_640 entry : mc.method_1562().method_2880()) {
            String name = entry.method_2966().name();
            if (name != null && !name.startsWith("!")) {
                realPlayers.put(name, entry.method_2966().id());
            }
        }

        String[] classes = { "Mage", "Archer", "Berserk", "Tank", "Healer" };
        java.util.Set<String> foundPlayers = new java.util.HashSet<>();
        int classEntryCount = 0;

        for (class_640 entry : mc.method_1562().method_2880()) {
            class_2561 displayName = entry.method_2971();
            if (displayName == null)
                continue;
            String cleanText = displayName.getString().replaceAll("§[0-9a-fk-or]", "");

            boolean classLine = false;
            for (String c : classes) {
                if (containsWord(cleanText, c)) {
                    classLine = true;
                    break;
                }
            }
            if (!classLine)
                continue;
            classEntryCount++;

            for (String realName : realPlayers.keySet()) {
                if (containsWord(cleanText, realName)) {
                    foundPlayers.add(realName);
                }
            }
        }

        int fromClassLines = Math.max(foundPlayers.size(), classEntryCount);
        if (fromClassLines > 0 && fromClassLines <= 5) {
            return fromClassLines;
        }

        int realCount = realPlayers.size();
        if (realCount > 0 && realCount <= 5) {
            return realCount;
        }

        return foundPlayers.size();
    }

    /**
     * Uses the UUID map, falls back to the name map when that one is empty, and caps the result at
     * 5.
     */
    public static int getDetectedDungeonClassCount() {
        int count = PLAYER_CLASSES_UUID.size();
        if (count <= 0) {
            count = PLAYER_CLASSES.size();
        }
        if (count < 0) {
            return 0;
        }
        return Math.min(count, 5);
    }

    public static boolean inPhase(int phase) {
        return currentPhase == phase;
    }

    /**
     * True if currentPhase equals any listed value; an empty array gives false.
     */
    public static boolean inPhase(int[] phases) {
        for (int p : phases) {
            if (currentPhase == p)
                return true;
        }
        return false;
    }

    public static boolean inStage(int stage) {
        return currentStage == stage;
    }

    /**
     * True if currentStage equals any listed value; an empty array gives false.
     */
    public static boolean inStage(int[] stages) {
        for (int s : stages) {
            if (currentStage == s)
                return true;
        }
        return false;
    }
}
