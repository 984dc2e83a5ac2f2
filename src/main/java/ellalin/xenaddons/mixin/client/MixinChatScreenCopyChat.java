/*
 * Intercepts mouse clicks on the chat screen before the original handler runs. The click is mapped
 * to a visible chat line through AccessorChatHud, and the full message that line belongs to is
 * resolved. That message is copied to the clipboard when CopyChatModule is enabled and the
 * configured button and modifier match. Otherwise a left click may send certain click-event
 * commands directly, or turn a kick prompt line into a kick command. A handled click returns true,
 * which stops the original handling.
 */
package ellalin.xenaddons.mixin.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_338;
import net.minecraft.class_408;
import net.minecraft.class_5481;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ellalin.xenaddons.config.VisualWordsChatStore;
import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.features.impl.misc.CopyChatModule;
import ellalin.xenaddons.utils.ChatUtils;

@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public class MixinChatScreenCopyChat {
    /**
     * Matches a section sign followed by one legacy code character, case-insensitive: digits, a-f,
     * k-o and r. For example, "§aHi§r" strips to "Hi".
     */
    private static final Pattern LEGACY_COLOR_CODE = Pattern.compile("(?i)§[0-9A-FK-OR]");
    /**
     * Matched against the whole message after codes are stripped and it is trimmed. For example,
     * "[XenAddons] Press to kick Steve" captures "Steve".
     */
    private static final Pattern XEN_KICK_PROMPT = Pattern.compile("^\\[XenAddons] Press to kick (\\w{1,16})$");
    /**
     * Only these three command forms with exactly one argument of 1-16 word characters qualify.
     * For example, "/pv Steve" matches, but "/pv Steve now" does not.
     */
    private static final Pattern DIRECT_COMMAND_PATTERN = Pattern.compile("^/(p kick|block add|pv)\\s+\\w{1,16}$");
    /**
     * Reverse lookup from the 16 standard legacy palette RGB values to their code character. Any
     * other color has no entry and is left out of formatted copies.
     */
    private static final Map<Integer, Character> LEGACY_COLOR_BY_RGB = new HashMap<Integer, Character>();
    static {
        LEGACY_COLOR_BY_RGB.put(0x000000, '0');
        LEGACY_COLOR_BY_RGB.put(0x0000AA, '1');
        LEGACY_COLOR_BY_RGB.put(0x00AA00, '2');
        LEGACY_COLOR_BY_RGB.put(0x00AAAA, '3');
        LEGACY_COLOR_BY_RGB.put(0xAA0000, '4');
        LEGACY_COLOR_BY_RGB.put(0xAA00AA, '5');
        LEGACY_COLOR_BY_RGB.put(0xFFAA00, '6');
        LEGACY_COLOR_BY_RGB.put(0xAAAAAA, '7');
        LEGACY_COLOR_BY_RGB.put(0x555555, '8');
        LEGACY_COLOR_BY_RGB.put(0x5555FF, '9');
        LEGACY_COLOR_BY_RGB.put(0x55FF55, 'a');
        LEGACY_COLOR_BY_RGB.put(0x55FFFF, 'b');
        LEGACY_COLOR_BY_RGB.put(0xFF5555, 'c');
        LEGACY_COLOR_BY_RGB.put(0xFF55FF, 'd');
        LEGACY_COLOR_BY_RGB.put(0xFFFF55, 'e');
        LEGACY_COLOR_BY_RGB.put(0xFFFFFF, 'f');
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void xenaddons$copyChatOnRightClick(class_11909 click, boolean doubled, CallbackInfoReturnable<Boolean> cir) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1705 == null) {
            return;
        }

        class_338 chatHud = mc.field_1705.method_1743();
        AccessorChatHud accessor = (AccessorChatHud) chatHud;
        // Screen coordinates are converted to chat-line space once, because both the line lookup
        // and the style lookup further down take these converted values.
        double chatX = accessor.xenaddons$toChatLineX(click.comp_4798());
        double chatY = accessor.xenaddons$toChatLineY(click.comp_4799());
        int lineIndex = accessor.xenaddons$getMessageLineIndex(chatX, chatY);
        // A negative index means the click missed every chat line, so the original handler deals
        // with it.
        if (lineIndex < 0) {
            return;
        }

        List<class_303.class_7590> visibleLines = accessor.xenaddons$getVisibleMessages();
        if (lineIndex >= visibleLines.size()) {
            return;
        }

        class_303.class_7590 visibleLine = visibleLines.get(lineIndex);
        if (visibleLine == null) {
            return;
        }

        // A visible line may be only one wrapped piece of a message, but copying and the kick
        // check need the whole message.
        class_303 line = resolveClickedMessage(accessor.xenaddons$getMessages(), visibleLine);
        if (line == null || line.comp_893() == null) {
            return;
        }

        CopyChatModule module = ModuleManager.getModule(CopyChatModule.class);
        // Button 0 is left and 1 is right. Left click copies only when copy-on-left-click is
        // enabled; otherwise right click copies.
        int copyButton = module != null && module.isCopyOnLeftClickEnabled() ? 0 : 1;
        if (module != null && module.isEnabled() && click.method_74245() == copyButton
                && (!module.isRequireCtrlClickEnabled() || this.isCopyModifierDown(mc))) {
            // Uses the text VisualWordsChatStore returns for this displayed text, and falls back
            // to the displayed text when that is null.
            class_2561 original = VisualWordsChatStore.getOriginalOrNull(line.comp_893());
            class_2561 source = original != null ? original : line.comp_893();

            boolean formattedCopy = this.isAltOrOptionDown(mc);
            // Holding Alt rebuilds the text with legacy codes from its styles. Otherwise any codes
            // embedded in the string are removed, so only visible text is copied.
            String copied = formattedCopy ? this.toLegacyFormatted(source) : LEGACY_COLOR_CODE.matcher(source.getString()).replaceAll("");
            // A blank result copies nothing and leaves the click to the original handler.
            if (copied.isBlank()) {
                return;
            }

            // The scroll offset is saved before the confirmation line is posted and restored
            // afterwards, so the chat view stays where the user clicked.
            int previousScrolledLines = accessor.xenaddons$getScrolledLines();
            mc.field_1774.method_1455(copied);
            ChatUtils.success(formattedCopy ? "Copied formatted message to clipboard" : "Copied message to clipboard");
            accessor.xenaddons$setScrolledLines(previousScrolledLines);
            cir.setReturnValue(true);
            return;
        }

        // Command shortcuts apply only to left clicks, and they need a player network handler to
        // send through.
        if (click.method_74245() == 0 && mc.field_1724 != null && mc.field_1724.field_3944 != null) {
            class_2583 clickedStyle = chatHud.method_1816(chatX, chatY);
            class_2558 clickEvent = clickedStyle == null ? null : clickedStyle.method_10970();
            if (clickEvent instanceof class_2558.class_10609) {
                class_2558.class_10609 runCommand = (class_2558.class_10609) clickEvent;
                String cmd = runCommand.comp_3506();
                if (cmd != null && DIRECT_COMMAND_PATTERN.matcher(cmd).matches()) {
                    // The pattern guarantees a leading slash, which is dropped before the string
                    // is sent as a command.
                    String toSend = cmd.startsWith("/") ? cmd.substring(1) : cmd;
                    mc.field_1724.field_3944.method_45730(toSend);
                    cir.setReturnValue(true);
                    return;
                }
            }

            // The check runs on the whole message rather than the style under the cursor, so a
            // click anywhere on a prompt line triggers the kick.
            String plain = this.stripCodes(line.comp_893().getString()).trim();
            Matcher kickMatcher = XEN_KICK_PROMPT.matcher(plain);
            if (kickMatcher.matches()) {
                String target = kickMatcher.group(1);
                mc.field_1724.field_3944.method_45730("p kick " + target);
                cir.setReturnValue(true);
                return;
            }
        }
    }

    // Finds the full message a visible line belongs to, matching by added time and then by text
    private class_303 resolveClickedMessage(List<class_303> allMessages, class_303.class_7590 visibleLine) {
        if (allMessages == null || allMessages.isEmpty()) {
            return null;
        }
        // Wrapped pieces carry the added time of their message, so that value narrows the
        // candidates. Null, textless and blank messages are skipped.
        int addedTime = visibleLine.comp_895();

        List<class_303> matches = new ArrayList<class_303>();
        for (class_303 msg : allMessages) {
            if (msg == null || msg.comp_893() == null) {
                continue;
            }
            if (msg.comp_892() != addedTime) {
                continue;
            }

            String raw = msg.comp_893().getString();
            if (raw.isBlank()) {
                continue;
            }
            matches.add(msg);
        }

        if (matches.isEmpty()) {
            return null;
        }
        // A single match is returned without comparing any text.
        if (matches.size() == 1) {
            return matches.get(0);
        }

        // When several messages share the same added time, the visible fragment is searched for
        // inside each candidate. For example, the fragment "world" picks "hello world" over
        // "other".
        String visibleText = this.stripCodes(this.orderedTextToString(visibleLine.comp_896()));
        for (class_303 candidate : matches) {
            String candidateText = this.stripCodes(candidate.comp_893().getString());
            if (!visibleText.isBlank() && candidateText.contains(visibleText)) {
                return candidate;
            }
        }
        // Falls back to the first match in list order when the fragment is blank or no candidate
        // contains it.
        return matches.get(0);
    }

    /**
     * Flattens ordered text to a plain string by appending each visited code point and ignoring
     * its style. A null input gives an empty string.
     */
    private String orderedTextToString(class_5481 text) {
        if (text == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }

    /**
     * Null input becomes an empty string, so callers can use contains and isBlank without checking
     * for null.
     */
    private String stripCodes(String input) {
        if (input == null) {
            return "";
        }
        return LEGACY_COLOR_CODE.matcher(input).replaceAll("");
    }

    /**
     * Reads live key state from the window through GLFW rather than from the click event. Only the
     * left and right Alt keys count.
     */
    private boolean isAltOrOptionDown(class_310 mc) {
        if (mc == null || mc.method_22683() == null) {
            return false;
        }
        long handle = mc.method_22683().method_4490();
        return GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS;
    }

    /**
     * Either Control key or either Super key satisfies the require-ctrl-click setting. A missing
     * window means no modifier is down.
     */
    private boolean isCopyModifierDown(class_310 mc) {
        if (mc == null || mc.method_22683() == null) {
            return false;
        }

        long handle = mc.method_22683().method_4490();
        return GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_SUPER) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_SUPER) == GLFW.GLFW_PRESS;
    }

    /**
     * Emits a legacy prefix only when a character's style differs from the previous one, so a run
     * of identically styled characters gets a single prefix. The first character always gets one,
     * because lastStyle starts as null. lastStyle is a one-element array because the lambda cannot
     * reassign a local variable.
     */
    private String toLegacyFormatted(class_2561 text) {
        if (text == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        class_2583[] lastStyle = new class_2583[]{null};
        class_5481 ordered = text.method_30937();
        ordered.accept((index, style, codePoint) -> {
            if (!style.equals(lastStyle[0])) {
                sb.append(this.styleToLegacyPrefix(style));
                lastStyle[0] = style;
            }
            sb.appendCodePoint(codePoint);
            return true;
        });

        return sb.toString();
    }

    /**
     * Each prefix starts with §r, which clears the previous run's formatting before the new color
     * and flags apply. For example, bold text colored 0xFF5555 yields "§r§c§l".
     */
    private String styleToLegacyPrefix(class_2583 style) {
        if (style == null) {
            return "§r";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("§r");

        if (style.method_10973() != null) {
            Integer rgb = style.method_10973().method_27716();
            if (rgb != null) {
                // Alpha bits are masked off before the lookup. A color outside the palette adds no
                // color code, so only the reset applies.
                Character code = LEGACY_COLOR_BY_RGB.get(rgb & 0xFFFFFF);
                if (code != null) {
                    sb.append('§').append(code.charValue());
                }
            }
        }

        // Each flag adds its code only when it is explicitly true; null or false adds nothing.
        if (Boolean.TRUE.equals(style.method_10987())) {
            sb.append("§k");
        }
        if (Boolean.TRUE.equals(style.method_10984())) {
            sb.append("§l");
        }
        if (Boolean.TRUE.equals(style.method_10986())) {
            sb.append("§m");
        }
        if (Boolean.TRUE.equals(style.method_10965())) {
            sb.append("§n");
        }
        if (Boolean.TRUE.equals(style.method_10966())) {
            sb.append("§o");
        }

        return sb.toString();
    }
}
