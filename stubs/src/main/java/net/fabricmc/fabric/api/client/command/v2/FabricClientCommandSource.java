// Stand-in for Fabric API: FabricClientCommandSource (fabric-command-api-v2); the mod calls none of its members.
package net.fabricmc.fabric.api.client.command.v2;

public interface FabricClientCommandSource {
}
