/*
 * Plays a sound chosen in CustomHyperionSoundModule in place of the generic explosion sound when
 * the held item's name contains one of four blade names. onPlaySound checks that the module is
 * active, that a player exists and that the packet's sound id is the explosion; it then plays the
 * replacement and returns true. playPreviewSound plays the chosen sound directly. play maps the
 * setting's label to a sound id, looks it up and plays it at the module's volume and pitch.
 */
package ellalin.xenaddons.features.impl.misc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2767;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class CustomHyperionSoundHandler {
    private static final class_2960 EXPLODE_ID = class_2960.method_60655("minecraft", "entity.generic.explode");
    private static final String[] WITHER_BLADES = {"Hyperion", "Astraea", "Scylla", "Valkyrie"};

    private CustomHyperionSoundHandler() {
    }

    public static void playPreviewSound() {
        CustomHyperionSoundModule module = CustomHyperionSoundModule.get();
        if (module != null) play(module);
    }

    // Called by the sound packet mixin on the client thread; true when the explosion was replaced
    public static boolean onPlaySound(class_2767 packet) {
        if (!CustomHyperionSoundModule.isActive()) return false;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return false;
        // Sounds other than the explosion id return false straight away, whatever item is held.
        if (!EXPLODE_ID.equals(packet.method_11894().comp_349().comp_3319())) return false;

        // Matching is a substring test on held, so any name containing a blade name, e.g. "Heroic
        // Hyperion", matches; the loop stops at the first blade found.
        String held = mc.field_1724.method_6047().method_7964().getString();
        for (String blade : WITHER_BLADES) {
            if (held.contains(blade)) {
                play(CustomHyperionSoundModule.get());
                return true;
            }
        }
        return false;
    }

    private static void play(CustomHyperionSoundModule module) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        class_3414 event = class_7923.field_41172.method_63535(resolveSoundId(module.sound.getValue()));
        // When the lookup gives null, nothing plays and no error is raised.
        if (event == null) return;
        mc.field_1724.method_5783(event, module.volume.getValue().floatValue(), module.pitch.getValue().floatValue());
    }

    private static class_2960 resolveSoundId(String selected) {
        // Null and any unlisted label both fall through to the default sound.
        String path = switch (selected == null ? "" : selected) {
            case "Blaze Hurt" -> "entity.blaze.hurt";
            case "XP Pickup" -> "entity.experience_orb.pickup";
            case "Vault Break" -> "block.vault.break";
            case "Elder Hurt" -> "entity.elder_guardian.hurt_land";
            case "Totem Use" -> "item.totem.use";
            case "Sculk Hit" -> "block.sculk_catalyst.hit";
            case "Ender Chest" -> "block.ender_chest.close";
            default -> "block.note_block.iron_xylophone";
        };
        return class_2960.method_60655("minecraft", path);
    }
}
