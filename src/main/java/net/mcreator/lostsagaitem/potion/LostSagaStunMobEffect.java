/*
 * Stuns an entity every tick by zeroing its horizontal motion. Players also lose sprint, sneak,
 * item use and attack charge, while mobs get NoAI plus a cleared target and navigation.
 * prepareMobStun stores the mob's original NoAI state once in persistent data, and
 * restoreMobAfterStun puts it back and deletes both keys. Nothing in this class calls
 * restoreMobAfterStun, so whatever ends the stun must call it, or the mob keeps NoAI set.
 */
package net.mcreator.lostsagaitem.potion;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class LostSagaStunMobEffect extends MobEffect {

/**
 * The first key marks that a saved value exists, and the second holds that value. Keeping them
 * separate lets a saved false be told apart from no saved value.
 */
private static final String TAG_HAS_OLD_NO_AI = "LostSagaStunHasOldNoAi";
private static final String TAG_OLD_NO_AI = "LostSagaStunOldNoAi";

public LostSagaStunMobEffect() {
	super(MobEffectCategory.HARMFUL, 0x2E2E2E);
}

@Override
public void onEffectAdded(LivingEntity entity, int amplifier) {
	super.onEffectAdded(entity, amplifier);

	if (entity instanceof Mob mob) {
		prepareMobStun(mob);
	}
}

/**
 * Unlike onEffectAdded, this hook skips the super call and only prepares mobs.
 */
@Override
public void onEffectStarted(LivingEntity entity, int amplifier) {
	if (entity instanceof Mob mob) {
		prepareMobStun(mob);
	}
}

@Override
public boolean applyEffectTick(LivingEntity entity, int amplifier) {

	// Players and mobs are checked first. Any other living entity only has its movement frozen.
	if (entity instanceof Player player) {
		applyPlayerStunTick(player);
	} else if (entity instanceof Mob mob) {
		applyMobStunTick(mob);
	} else {
		freezeHorizontalMovement(entity);
	}

	return true;
}

@Override
public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
	return true;
}

public static void applyPlayerStunTick(Player player) {
	freezeHorizontalMovement(player);

	player.setSprinting(false);
	player.setShiftKeyDown(false);
	player.stopUsingItem();
	// Resetting the attack ticker every tick keeps the player's attack charge at zero while
	// stunned.
	player.resetAttackStrengthTicker();
}

/**
 * prepareMobStun runs every tick as well, so NoAI is put back even if something cleared it
 * mid-stun. The saved original stays untouched because of the contains check.
 */
public static void applyMobStunTick(Mob mob) {
	prepareMobStun(mob);

	freezeHorizontalMovement(mob);

	mob.setTarget(null);
	mob.setAggressive(false);

	mob.setJumping(false);
	mob.setXxa(0.0F);
	mob.setYya(0.0F);
	mob.setZza(0.0F);
	mob.setSpeed(0.0F);

	mob.stopInPlace();
	mob.getNavigation().stop();
	mob.stopUsingItem();
}

public static void prepareMobStun(Mob mob) {
	CompoundTag data = mob.getPersistentData();

	// Remember the original NoAI state once so it can be restored after the stun
	if (!data.contains(TAG_HAS_OLD_NO_AI)) {
		data.putBoolean(TAG_HAS_OLD_NO_AI, true);
		data.putBoolean(TAG_OLD_NO_AI, mob.isNoAi());
	}

	// NoAI is set after the original value is saved. The reverse order would record true as the
	// original and leave the mob stuck after restore.
	mob.setNoAi(true);
	mob.setTarget(null);
	mob.setAggressive(false);
	mob.getNavigation().stop();
	mob.setJumping(false);
}

public static void restoreMobAfterStun(LivingEntity entity) {
	if (entity instanceof Mob mob) {
		CompoundTag data = mob.getPersistentData();

		// When no saved state exists, the NoAI flag is left as it is, but target, aggression and
		// navigation are still cleared.
		if (data.contains(TAG_HAS_OLD_NO_AI)) {
			boolean oldNoAi = data.getBoolean(TAG_OLD_NO_AI);
			mob.setNoAi(oldNoAi);

			data.remove(TAG_HAS_OLD_NO_AI);
			data.remove(TAG_OLD_NO_AI);
		}

		mob.setTarget(null);
		mob.setAggressive(false);
		mob.getNavigation().stop();
	}
}

private static void freezeHorizontalMovement(LivingEntity entity) {
	double yMotion;

	if (entity.onGround()) {
		yMotion = 0.0D;
	} else {
		// In the air only a downward y is kept. For example, 0.4 upward becomes 0.0 and -0.3 stays
		// -0.3, so the entity can fall but not rise.
		yMotion = Math.min(entity.getDeltaMovement().y, 0.0D);
	}

	entity.setDeltaMovement(
			0.0D,
			yMotion,
			0.0D
	);
}
}
