package net.mcreator.lostsagaitem.client;

import net.mcreator.lostsagaitem.network.NewKaitoCameraSnapPayload;
import net.mcreator.lostsagaitem.network.NewKaitoLeashSyncPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.world.entity.Entity;

/**
 * Client side of the two New Kaito payloads. Both are called on the client thread from the
 * payloads' handle methods.
 */
public class NewKaitoClientPayloadHandler {

	/**
	 * Turns a charmed player's view to the entity their master just attacked. The entity is looked
	 * up by network id among the entities this client has loaded; an unknown id does nothing.
	 */
	public static void handleCameraSnap(NewKaitoCameraSnapPayload payload) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || mc.level == null)
			return;
		Entity target = mc.level.getEntity(payload.targetEntityId());
		if (target == null)
			return;
		mc.player.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
	}

	/**
	 * Keeps CLIENT_LEASH_MAP (target UUID to master UUID) in step with the server, so
	 * NewKaitoLeashClientRenderer draws a beam for every active link and stops when it ends.
	 */
	public static void handleLeashSync(NewKaitoLeashSyncPayload payload) {
		if (payload.active()) {
			NewKaitoLeashSyncPayload.CLIENT_LEASH_MAP.put(payload.targetUuid(), payload.masterUuid());
		} else {
			NewKaitoLeashSyncPayload.CLIENT_LEASH_MAP.remove(payload.targetUuid());
		}
	}
}
