package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * Developer K's boss level, 1 to 100, kept in the entity's persistent data under "DevKLevel" so it
 * is saved with it, and the start of its boss fight.
 */
public class DeveloperKBossLevelHandler {
	private static final String LEVEL_KEY = "DevKLevel";

	/**
	 * A Developer K that was never given a level reads as level 1 until ensureLevel gives it one.
	 */
	public static int getLevel(DeveloperKEntity devk) {
		if (devk == null) {
			return 1;
		}
		int level = devk.getPersistentData().getInt(LEVEL_KEY);
		return level > 0 ? level : 1;
	}

	/**
	 * A Developer K found in the world (one the command did not set) gets a random level from 1 to
	 * 100 the first time it is asked for. A stored level is never changed here.
	 */
	public static void ensureLevel(DeveloperKEntity devk) {
		if (devk == null) {
			return;
		}
		CompoundTag data = devk.getPersistentData();
		if (data.getInt(LEVEL_KEY) <= 0) {
			data.putInt(LEVEL_KEY, 1 + devk.getRandom().nextInt(100));
		}
	}

	public static void setLevel(DeveloperKEntity devk, int level) {
		if (devk == null) {
			return;
		}
		devk.getPersistentData().putInt(LEVEL_KEY, Math.max(1, Math.min(100, level)));
	}

	/**
	 * The player who challenged it becomes its target, and angry mode starts the fight: the boss
	 * bar, the fight timer, the phase gear and the skills all run from the entity's own tick.
	 */
	public static void startBossMode(DeveloperKEntity devk, Player player) {
		if (devk == null || player == null) {
			return;
		}
		ensureLevel(devk);
		devk.setAngryMode(true);
		devk.setTarget(player);
		devk.setLastHurtByPlayer(player);
		devk.getNavigation().stop();
	}
}
