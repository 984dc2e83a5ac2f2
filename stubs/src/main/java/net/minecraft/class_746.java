// Stand-in for Minecraft 1.21.10: ClientPlayerEntity (class_746), the local player.
package net.minecraft;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import xenhost.session.Out;

public class class_746 extends class_742 {
    private static final Logger LOGGER = LoggerFactory.getLogger("SoundSystem");
    public final class_634 field_3944; // networkHandler

    public class_746(GameProfile gameProfile, class_634 networkHandler) {
        super(gameProfile);
        this.field_3944 = networkHandler;
    }

    // sendMessage: to the chat HUD, or to the action bar ("[actionbar] <text>") when overlay is true
    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) {
            Out.line("actionbar", message.getString());
        } else {
            class_310.method_1551().field_1705.method_1743().method_1812(message);
        }
    }

    // playSound: the local player hears it at once, printed as "[sound] <id> <volume> <pitch>". As vanilla's sound
    // system, an event no sounds.json names, or whose sound files are all missing, is not played but warned about.
    // Vanilla's own sound list is not here, so minecraft: ids count as known.
    public void method_5783(class_3414 sound, float volume, float pitch) {
        String id = sound.comp_3319().toString();
        String ns = id.substring(0, id.indexOf(':')), event = id.substring(ns.length() + 1);
        if (!ns.equals("minecraft")) {
            ClassLoader loader = class_746.class.getClassLoader();
            JsonObject sounds = null;
            try (InputStream in = loader.getResourceAsStream("assets/" + ns + "/sounds.json")) {
                if (in != null) sounds = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) {
                LOGGER.warn("Invalid {} sounds.json: {}", ns, e.toString());
            }
            if (sounds == null || !sounds.has(event)) {
                LOGGER.warn("Unable to play unknown soundEvent: {}", id);
                return;
            }
            boolean any = false;
            for (JsonElement file : sounds.getAsJsonObject(event).getAsJsonArray("sounds")) {
                String name = file.isJsonObject() ? file.getAsJsonObject().get("name").getAsString() : file.getAsString();
                int colon = name.indexOf(':');
                String fileNs = colon < 0 ? "minecraft" : name.substring(0, colon);
                any |= loader.getResource("assets/" + fileNs + "/sounds/" + name.substring(colon + 1) + ".ogg") != null;
            }
            if (!any) {
                LOGGER.warn("Unable to play empty soundEvent: {}", id);
                return;
            }
        }
        Out.line("sound", id + " " + volume + " " + pitch);
    }
}
