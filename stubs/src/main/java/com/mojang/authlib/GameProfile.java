// Stand-in for authlib 7 (Minecraft 1.21.9+): GameProfile, a record.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
