/*
 * Builds a case-insensitive map from player usernames and aliases to §-coded display names, read
 * from CosmeticsRepository, and swaps whole-word matches for those display names inside styled
 * text. init must run before applyVisualWords can change anything: until then, or when no player
 * has a display name, wordPattern is null and text comes back unchanged. init fills the map and
 * compiles one alternation of every key. applyVisualWords walks each styled segment of the text
 * and hands it to appendReplaced, which rebuilds the segment around the matches. activeCodes
 * restores the § colour and format state after each inserted display name.
 */
package ellalin.xenaddons.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

import ellalin.xenaddons.cosmetics.CosmeticsRepository;
import ellalin.xenaddons.cosmetics.CosmeticsSnapshot;

@Environment(EnvType.CLIENT)
public final class GoatedPlayersManager {
    // Lower-case username or alias -> display name with § codes
    private static final Map<String, String> DISPLAY_NAMES = new HashMap<>();
    private static Pattern wordPattern = null;

    private GoatedPlayersManager() {
    }

    public static void init() {
        // Clearing first makes a repeated init rebuild the map from the current repository
        // contents only.
        DISPLAY_NAMES.clear();
        for (CosmeticsSnapshot.PlayerCosmetic player : CosmeticsRepository.getPlayers().values()) {
            if (player.displayName() == null || player.displayName().isBlank()) continue;
            // & codes in the stored name become § codes, e.g. "&6Name" becomes "§6Name".
            String display = player.displayName().replace('&', '§');
            if (player.username() != null && !player.username().isBlank()) {
                // Keys are lower-cased so that appendReplaced can lower-case any match and find
                // it; a key shared by two players keeps whichever display name is put last.
                DISPLAY_NAMES.put(player.username().toLowerCase(Locale.ROOT), display);
            }
            for (String alias : player.aliases()) {
                if (alias != null && !alias.isBlank()) DISPLAY_NAMES.put(alias.toLowerCase(Locale.ROOT), display);
            }
        }

        if (DISPLAY_NAMES.isEmpty()) {
            wordPattern = null;
            return;
        }
        List<String> words = new ArrayList<>();
        // Pattern.quote keeps names that contain regex characters literal.
        for (String word : DISPLAY_NAMES.keySet()) words.add(Pattern.quote(word));
        // A whole word: no word character around it, except the letter of a § code before it
        wordPattern = Pattern.compile("(?<!(?<!§)[A-Za-z0-9_])(" + String.join("|", words) + ")(?![A-Za-z0-9_])", Pattern.CASE_INSENSITIVE);
    }

    // Replaces whole-word names with their display names, keeping each segment's style
    public static class_2561 applyVisualWords(class_2561 text) {
        Pattern pattern = wordPattern;
        // wordPattern is read once into a local variable. The find on the flattened string lets
        // text with no known name skip the rebuild entirely.
        if (pattern == null || text == null || !pattern.matcher(text.getString()).find()) return text;

        class_5250 result = class_2561.method_43473();
        text.method_27658((style, segment) -> {
            appendReplaced(result, pattern, segment, style);
            // Returning Optional.empty keeps the visitor going through every segment.
            return Optional.empty();
        }, class_2583.field_24360);
        return result;
    }

    private static void appendReplaced(class_5250 result, Pattern pattern, String segment, class_2583 style) {
        Matcher matcher = pattern.matcher(segment);
        int last = 0;
        String codes = "";
        while (matcher.find()) {
            // Text after an earlier match is prefixed with the codes in force before that match,
            // so it returns to the segment's own colour instead of the display name's.
            if (matcher.start() > last) append(result, codes + segment.substring(last, matcher.start()), style);
            // Case-insensitive matching finds "BOB", and lower-casing it gives the "bob" key.
            append(result, DISPLAY_NAMES.get(matcher.group(1).toLowerCase(Locale.ROOT)), style);
            // Example: in segment "§ahi bob there" with display "§6Bob", codes becomes
            // activeCodes("§ahi ") = "§a", so " there" is appended as "§a there".
            codes = activeCodes(segment.substring(0, matcher.start()));
            last = matcher.end();
        }
        if (last < segment.length()) append(result, codes + segment.substring(last), style);
    }

    // The § codes in force at the end of s, so the text after a display name keeps its colour
    private static String activeCodes(String s) {
        String codes = "";
        // The loop steps from each § to the next one after its code letter, and a § at the very
        // end is skipped. A colour or r replaces the list, while k to o add to it, e.g. "§c§lA§9B"
        // gives "§9".
        for (int i = s.indexOf('§'); i >= 0 && i + 1 < s.length(); i = s.indexOf('§', i + 2)) {
            char c = Character.toLowerCase(s.charAt(i + 1));
            if ("0123456789abcdefr".indexOf(c) >= 0) codes = "§" + c;
            else if ("klmno".indexOf(c) >= 0) codes += "§" + c;
        }
        return codes;
    }

    private static void append(class_5250 result, String part, class_2583 style) {
        // Each piece becomes its own literal child that carries the original segment's style.
        result.method_10852(class_2561.method_43470(part).method_10862(style));
    }
}
