package net.mcreator.lostsagaitem;

import java.util.ArrayList;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Developer K's passive effects on players.
 */
public class DeveloperKPassiveHandler {

	/**
	 * Lifts an arcanist seal from the player: the seal effect, the seal expiry that blocks skill
	 * keys, and any DevKArcanist counters left in the player's data.
	 */
	public static void clearDevKArcanistSeal(ServerPlayer player) {
		if (player == null) {
			return;
		}
		player.removeEffect(LostSagaItemModMobEffects.ARCANIST_SEAL);
		CompoundTag data = player.getPersistentData();
		data.putLong("ArcanistSealedUntil", 0L);
		// The keys are copied first because entries are removed inside the loop.
		for (String key : new ArrayList<>(data.getAllKeys())) {
			if (key.startsWith("DevKArcanist")) {
				data.remove(key);
			}
		}
	}
}
