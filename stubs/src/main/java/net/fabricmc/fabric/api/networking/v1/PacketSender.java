// Stand-in for Fabric API: PacketSender (fabric-networking-api-v1); the mod never sends through it.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
