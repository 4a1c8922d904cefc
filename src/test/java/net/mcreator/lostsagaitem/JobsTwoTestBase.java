package net.mcreator.lostsagaitem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * What the tests of jobs-2 (top-level files E–K) share besides the base: an empty gauge, a mob that stands
 * still, a cast with a full gauge, and whether a mob was hurt.
 */
abstract class JobsTwoTestBase extends GameTestBase {
	static void emptyGauge() {
		player().getAttribute(LostSagaGaugeHandler.CURRENT_GAUGE_HOLDER).setBaseValue(0);
	}

	/** A mob of a vanilla type standing still (no AI of its own) dz blocks in front of the player, who faces +Z. */
	static LivingEntity stillMob(String type, double dz) {
		LivingEntity mob = mobAhead(type, dz);
		if (mob instanceof Mob withAi)
			withAi.setNoAi(true);
		return mob;
	}

	/** Wears the gear with a full gauge and presses its key. */
	static void cast(String slotType, String id, char key) {
		fullGauge();
		wear(slotType, id);
		pressSkill(key);
	}

	static boolean hurt(LivingEntity mob) {
		return mob.getHealth() < mob.getMaxHealth() || !mob.isAlive();
	}
}
