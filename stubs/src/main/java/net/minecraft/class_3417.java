// Stand-in for Minecraft 1.21.10: SoundEvents (class_3417): the constants the mod uses, and the vanilla sounds it looks up by id.
package net.minecraft;

public final class class_3417 {
    public static final class_6880.class_6883<class_3414> field_15114 = register("block.note_block.harp"); // BLOCK_NOTE_BLOCK_HARP
    public static final class_6880.class_6883<class_3414> field_15152 = register("entity.generic.explode"); // ENTITY_GENERIC_EXPLODE

    static {
        for (String id : new String[]{"entity.blaze.hurt", "entity.experience_orb.pickup", "block.vault.break",
                "entity.elder_guardian.hurt_land", "item.totem.use", "block.sculk_catalyst.hit", "block.ender_chest.close",
                "block.note_block.iron_xylophone", "block.note_block.bell", "block.note_block.pling"}) {
            register(id);
        }
    }

    private class_3417() {
    }

    private static class_6880.class_6883<class_3414> register(String path) {
        class_2960 id = class_2960.method_60656(path);
        return class_2378.method_47985(class_7923.field_41172, id, class_3414.method_47908(id));
    }
}
