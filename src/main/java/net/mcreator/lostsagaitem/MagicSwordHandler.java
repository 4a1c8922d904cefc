/*
 * Server-side event handlers for a magic sword with three modes (Dark, Light and Ice), plus a
 * client-only tooltip. A right-click spends gauge and cycles the mode, which is stored in the
 * item's CUSTOM_DATA next to GearLevel. A near-full-strength melee hit on a non-ally advances a
 * hit counter that cycles 1, 2, 3 and then runs that mode's effect for the hit. The counter lives
 * in the victim's persistent data under keys ending in the attacker's UUID, so several players
 * keep separate counters on one victim. A tick handler counts these entries down and clears them,
 * and a knockback handler reads the Light flag stored among them.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsrightrotateProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class MagicSwordHandler {

	/**
	 * Integer bonus damage from 6 to 12, with integer division by 29. Level 1 gives 6, level 15
	 * gives 6 + 84/29 = 8, and level 30 gives 6 + 174/29 = 12. Level 0 is treated as 1, and there
	 * is no upper clamp here, so callers pass levels already clamped to 0..30.
	 */
	private static int calculateDmgScaleMC(int lvl) {
		return 6 + (Math.max(1, lvl) - 1) * 6 / 29;
	}

	/**
	 * Reads GearLevel from the stack's custom data and clamps it to 0..30. A stack with no custom
	 * data, or with no GearLevel key (getInt then gives 0), reads as level 0.
	 */
	private static int getGearLevel(ItemStack stack) {
		return stack.has(DataComponents.CUSTOM_DATA)
				? Math.max(0, Math.min(30, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")))
				: 0;
	}

	/**
	 * Folds level 0 into 1, so an unleveled sword gets the same stats as level 1.
	 */
	private static int getEffectiveLevel(int lvl) {
		return Math.max(1, Math.min(30, lvl));
	}

	/**
	 * Linear interpolation over 29 steps: level 1 returns min and level 30 returns max. For
	 * example, scaleStat(2, 4, 15) = 2 + 14 * (2 / 29) ≈ 2.97.
	 */
	private static float scaleStat(float min, float max, int lvl) {
		int effectiveLvl = getEffectiveLevel(lvl);
		return min + (effectiveLvl - 1) * ((max - min) / 29.0F);
	}

	/**
	 * Converts scaled seconds to ticks at 20 per second, rounds, and never returns less than one
	 * tick. scaleTicks(5, 10, 1) = 100 and scaleTicks(5, 10, 30) = 200.
	 */
	private static int scaleTicks(float minSeconds, float maxSeconds, int lvl) {
		return Math.max(1, Math.round(scaleStat(minSeconds, maxSeconds, lvl) * 20.0F));
	}

	/**
	 * Uniform float in [min, max). An empty or inverted range returns min, so nextFloat is never
	 * scaled by a zero or negative width.
	 */
	private static float randomRange(ServerLevel world, float min, float max) {
		if (max <= min) {
			return min;
		}
		return min + world.random.nextFloat() * (max - min);
	}

	/**
	 * Lower bound of the Dark extra damage for hit 1, 2 or 3. Any other hit value falls through to
	 * the third-hit range, which runs from 6 at level 1 to 10 at level 30.
	 */
	private static float getDarkHitMin(int hit, int lvl) {
		if (hit == 1)
			return scaleStat(2.0F, 4.0F, lvl);
		if (hit == 2)
			return scaleStat(4.0F, 6.0F, lvl);
		return scaleStat(6.0F, 10.0F, lvl);
	}

	/**
	 * Upper bound paired with getDarkHitMin. The third hit spans 6–8 at level 1 and 10–16 at level
	 * 30.
	 */
	private static float getDarkHitMax(int hit, int lvl) {
		if (hit == 1)
			return scaleStat(4.0F, 6.0F, lvl);
		if (hit == 2)
			return scaleStat(6.0F, 10.0F, lvl);
		return scaleStat(8.0F, 16.0F, lvl);
	}

	/**
	 * Shared length of the Light effects on hits 1 and 2: 5 s (100 ticks) at level 1, up to 10 s
	 * (200 ticks) at level 30.
	 */
	private static int getLightDurationTicks(int lvl) {
		return scaleTicks(5.0F, 10.0F, lvl);
	}

	/**
	 * Multiplier on the look vector's x and z for the third Light hit's launch, from 1.2 up to
	 * 2.0.
	 */
	private static float getLightKnockHorizontal(int lvl) {
		return scaleStat(1.2F, 2.0F, lvl);
	}

	/**
	 * Upward speed for the third Light hit's launch. It does not depend on where the player is
	 * looking.
	 */
	private static float getLightKnockVertical(int lvl) {
		return scaleStat(1.2F, 2.0F, lvl);
	}

	/**
	 * Slowness length on the first Ice hit: 60 ticks at level 1, 200 at level 30.
	 */
	private static int getIceSlowTicks(int lvl) {
		return scaleTicks(3.0F, 10.0F, lvl);
	}

	/**
	 * Length of the chill on the second Ice hit: 100 ticks at level 1, 400 at level 30.
	 */
	private static int getIceChilledTicks(int lvl) {
		return scaleTicks(5.0F, 20.0F, lvl);
	}

	/**
	 * Freeze length passed on by the third Ice hit: 20 ticks at level 1, 60 at level 30.
	 */
	private static int getIceFreezeTicks(int lvl) {
		return scaleTicks(1.0F, 3.0F, lvl);
	}

	/**
	 * Base burst damage for the third Ice hit, from 10 to 40 before the skill damage bonus.
	 */
	private static float getIceBurstDamage(int lvl) {
		return scaleStat(10.0F, 40.0F, lvl);
	}

	/**
	 * Formats to one decimal, then drops a trailing ".0". So 5.0 prints as "5" and 2.5 stays
	 * "2.5".
	 */
	private static String clean(float value) {
		return String.format(Locale.ROOT, "%.1f", value).replace(".0", "");
	}

	/**
	 * The checks run in order. A null owner is never an ally, and the owner counts as its own
	 * ally. Players are allies only through isAlliedTo, tamed animals only when owned by this
	 * player, and armor stands always. Any other entity is an ally when its persistent data has
	 * OwnerUUID, SummonMasterUUID or Master equal to the owner's UUID. The three UUID checks are
	 * repeated below so they also apply to entities whose id does not contain "summon".
	 */
	private static boolean isAlly(Entity e, Player owner) {
		if (owner == null)
			return false;
		if (e == owner)
			return true;
		if (e instanceof Player p)
			return owner.isAlliedTo(p);
		if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner))
			return true;
		if (e instanceof ArmorStand)
			return true;

		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		CompoundTag nbt = e.getPersistentData();
		if (entityId.contains("summon") && !entityId.contains("boss")) {
			if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
				return true;
			if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
				return true;
			if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID()))
				return true;
		}
		if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;
		if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
			return true;
		if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID()))
			return true;

		return false;
	}

	/**
	 * Mode switch. It runs only on the server, and only for the magic sword.
	 */
	@SubscribeEvent
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		if (!event.getLevel().isClientSide && event.getEntity() instanceof ServerPlayer player) {
			ItemStack handItem = event.getItemStack();
			if (handItem.getItem() == LostSagaItemModItems.MAGIC_SWORD.get()) {
				// One gauge point is spent per switch. If the player can't pay, the event is
				// canceled and the mode is left unchanged.
				if (!LostSagaGaugeHandler.tryConsumeGauge(player, 1.0)) {
					event.setCanceled(true);
					return;
				}
				LsrightrotateProcedure.execute(player);
				// copyTag gives a detached copy, so the new mode only reaches the stack through
				// the set call two statements below.
				CompoundTag nbt = handItem.has(DataComponents.CUSTOM_DATA)
						? handItem.get(DataComponents.CUSTOM_DATA).copyTag()
						: new CompoundTag();

				int currentType = nbt.contains("MagicSword_Type") ? nbt.getInt("MagicSword_Type") : 0;
				// Cycles 0 → 1 → 2 → 0. A stored value out of range, such as 5, becomes (5 + 1) %
				// 3 = 0, which is Dark.
				int nextType = (currentType + 1) % 3;

				nbt.putInt("MagicSword_Type", nextType);
				handItem.set(DataComponents.CUSTOM_DATA, CustomData.of(nbt));

				ServerLevel world = (ServerLevel) player.level();
				// 0 is Dark and 1 is Light. Every other value is shown as Ice, the same fallback
				// the attack path and the tooltip use. The true flag sends the message to the
				// action bar.
				if (nextType == 0) {
					world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WITHER_AMBIENT,
							SoundSource.PLAYERS, 1.0F, 1.5F);
					player.displayClientMessage(Component.literal("§7[Sword Type: §8DARK§7]"), true);
				} else if (nextType == 1) {
					world.playSound(null, player.getX(), player.getY(), player.getZ(),
							SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0F, 1.0F);
					player.displayClientMessage(Component.literal("§7[Sword Type: §fLIGHT§7]"), true);
				} else {
					world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_HURT_FREEZE,
							SoundSource.PLAYERS, 1.0F, 1.0F);
					player.displayClientMessage(Component.literal("§7[Sword Type: §bICE§7]"), true);
				}

				// Canceling with SUCCESS stops the item's normal use from running while still
				// reporting the click as handled.
				event.setCanceled(true);
				event.setCancellationResult(InteractionResult.SUCCESS);
			}
		}
	}

	/**
	 * Builds stacks when a player hits with the magic sword in the main hand.
	 */
	@SubscribeEvent
	public static void onAttackEntityApplyStacks(AttackEntityEvent event) {
		if (!event.getEntity().level().isClientSide && event.getEntity() instanceof ServerPlayer player) {
			// Hits below 85% attack charge don't advance the counter, so fast uncharged clicks
			// can't cycle the modes' effects.
			if (player.getAttackStrengthScale(0.5F) < 0.85F) {
				return;
			}
			ItemStack handItem = player.getMainHandItem();
			if (handItem.getItem() == LostSagaItemModItems.MAGIC_SWORD.get()
					&& event.getTarget() instanceof LivingEntity target) {
				// Allies, as decided by isAlly, are skipped entirely: no stack, no timer, no
				// effect.
				if (isAlly(target, player))
					return;

				CompoundTag toolTag = handItem.has(DataComponents.CUSTOM_DATA)
						? handItem.get(DataComponents.CUSTOM_DATA).copyTag()
						: new CompoundTag();
				int swordType = toolTag.contains("MagicSword_Type") ? toolTag.getInt("MagicSword_Type") : 0;
				// The same 0..30 clamp as getGearLevel, applied to the tag already copied here.
				int gearLvl = Math.max(0, Math.min(30, toolTag.getInt("GearLevel")));

				applySwordStackEffect(player, target, swordType, gearLvl);
			}
		}
	}

	/**
	 * Every key ends in the attacker's UUID string, so each player's counter on a victim is
	 * independent.
	 */
	private static void applySwordStackEffect(ServerPlayer player, LivingEntity target, int type, int gearLvl) {
		ServerLevel world = (ServerLevel) target.level();
		CompoundTag victimNBT = target.getPersistentData();
		String uuidStr = player.getUUID().toString();

		// A missing entry, or a hit in a different mode than the stored one, wipes this attacker's
		// state before the new type is recorded. A mode switch therefore always restarts at hit 1.
		if (!victimNBT.contains("MagicSword_StackType_" + uuidStr)
				|| victimNBT.getInt("MagicSword_StackType_" + uuidStr) != type) {
			cleanVictimState(target, player);
			victimNBT.putInt("MagicSword_StackType_" + uuidStr, type);
		}

		victimNBT.putUUID("MagicSword_StackSource_" + uuidStr, player.getUUID());
		// Each hit resets the expiry to 100 ticks (5 s). The tick handler clears this attacker's
		// entries once 100 ticks pass with no new hit.
		victimNBT.putInt("MagicSword_StackTimer_" + uuidStr, 100);

		// Stacks cycle 1 -> 2 -> 3 -> 1
		int currentStack = (victimNBT.getInt("MagicSword_Stacks_" + uuidStr) % 3) + 1;
		// A missing key reads as 0, so the first hit is 1. After that the counter goes 1 → 2 → 3 →
		// 1, and each mode's third hit also writes 0, which the next hit turns back into 1.
		victimNBT.putInt("MagicSword_Stacks_" + uuidStr, currentStack);
		// Only the Light handler uses this value. At GearLevel 0 or 1 it is 6.
		int scaledBurstDmg = calculateDmgScaleMC(gearLvl);

		if (type == 0) {
			handleDarkCombat(world, player, target, currentStack, gearLvl);
		} else if (type == 1) {
			handleLightCombat(world, player, target, currentStack, gearLvl, scaledBurstDmg);
		} else {
			handleIceCombat(world, player, target, currentStack, gearLvl);
		}
	}

	/**
	 * Runs every tick for every living entity on the server. It drives the Light trail particles
	 * and expires the sword's per-attacker entries.
	 */
	@SubscribeEvent
	public static void onVictimTickCleanup(EntityTickEvent.Post event) {
		if (!(event.getEntity() instanceof LivingEntity target))
			return;
		if (target.level().isClientSide)
			return;

		CompoundTag victimNBT = target.getPersistentData();
		ServerLevel world = (ServerLevel) target.level();

		// Set to 20 by the third Light hit. It shows particles for 20 ticks and then stops
		// changing once it reaches 0.
		int trailTimer = victimNBT.getInt("LightKnockupTrail");
		if (trailTimer > 0) {
			victimNBT.putInt("LightKnockupTrail", trailTimer - 1);
			LostSagaParticleHelper.force(world, ParticleTypes.WAX_ON, target.getX(),
					target.getY() + target.getBbHeight() / 2.0F, target.getZ(), 3, 0.3, 0.3, 0.3, 0.02);
		}

		// The keys are copied first so entries can be removed while looping without changing the
		// set being iterated.
		List<String> keys = new ArrayList<>(victimNBT.getAllKeys());
		for (String key : keys) {
			if (key.startsWith("MagicSword_StackTimer_")) {
				// A timer of 100 reaches 0 on the 100th tick after the last hit, and the entries
				// are then cleared.
				int timer = victimNBT.getInt(key) - 1;
				if (timer <= 0) {
					// The rest of the key is the UUID string written by applySwordStackEffect, and
					// it is parsed back into a UUID.
					String ownerUUID = key.replace("MagicSword_StackTimer_", "");
					// If the owner is not in this level, the same entries are removed by UUID so
					// the state still expires.
					Player owner = target.level().getPlayerByUUID(UUID.fromString(ownerUUID));
					if (owner instanceof ServerPlayer sp) {
						cleanVictimState(target, sp);
					} else {
						victimNBT.remove("MagicSword_Stacks_" + ownerUUID);
						victimNBT.remove(key);
						victimNBT.remove("MagicSword_StackSource_" + ownerUUID);
						victimNBT.remove("MagicSword_StackType_" + ownerUUID);
						victimNBT.remove("MagicSword_BypassKB_" + ownerUUID);
						if (target.hasEffect(MobEffects.SLOW_FALLING)
								&& victimNBT.getBoolean("MagicSword_FakeFFActive_" + ownerUUID)) {
							target.removeEffect(MobEffects.SLOW_FALLING);
						}
						victimNBT.remove("MagicSword_FakeFFActive_" + ownerUUID);
					}
				} else {
					victimNBT.putInt(key, timer);
				}
			}
		}
	}

	/**
	 * Removes one attacker's stack, timer, source, type and knockback-bypass entries from the
	 * victim.
	 */
	private static void cleanVictimState(LivingEntity target, ServerPlayer owner) {
		CompoundTag victimNBT = target.getPersistentData();
		String uuidStr = owner.getUUID().toString();

		victimNBT.remove("MagicSword_Stacks_" + uuidStr);
		victimNBT.remove("MagicSword_StackTimer_" + uuidStr);
		victimNBT.remove("MagicSword_StackSource_" + uuidStr);
		victimNBT.remove("MagicSword_StackType_" + uuidStr);
		victimNBT.remove("MagicSword_BypassKB_" + uuidStr);

		// Slow falling is removed only when this attacker's flag says the sword applied it, so
		// slow falling from other sources stays. The flag is cleared together with the effect.
		if (target.hasEffect(MobEffects.SLOW_FALLING) && victimNBT.getBoolean("MagicSword_FakeFFActive_" + uuidStr)) {
			target.removeEffect(MobEffects.SLOW_FALLING);
			victimNBT.remove("MagicSword_FakeFFActive_" + uuidStr);
		}
	}

	/**
	 * Dark mode: every hit deals extra random damage, with more particles and a wider spread as
	 * the counter rises (5, 15, 30 particles at 0.3, 0.5, 0.7).
	 */
	private static void handleDarkCombat(ServerLevel world, ServerPlayer player, LivingEntity target, int stack,
			int gearLvl) {
		int particleCount = stack == 1 ? 5 : (stack == 2 ? 15 : 30);
		float particleInf = stack == 1 ? 0.3F : (stack == 2 ? 0.5F : 0.7F);

		LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, target.getX(),
				target.getY() + target.getBbHeight() / 2.0F, target.getZ(), particleCount, particleInf, particleInf,
				particleInf, 0.02);

		float min = getDarkHitMin(stack, gearLvl);
		float max = getDarkHitMax(stack, gearLvl);
		// Worked example: hit 2 at level 1 with a 0.2 bonus rolls from 4 to 6, then ×1.2, giving
		// 4.8 to 7.2.
		float extraDamage = randomRange(world, min, max) * (1.0F + GlobalSkillDamageHelper.getDamageBonus(player));

		// Clearing invulnerability before the extra damage lets it land even if the target was hit
		// recently. Clearing it again afterwards keeps this hit's invulnerability window from
		// blocking the player's own melee damage, which is applied after AttackEntityEvent.
		target.invulnerableTime = 0;
		target.hurt(world.damageSources().playerAttack(player), extraDamage);
		target.invulnerableTime = 0;

		// The third hit writes 0, so the next hit starts again at 1.
		if (stack == 3) {
			target.getPersistentData().putInt("MagicSword_Stacks_" + player.getUUID().toString(), 0);
			world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.WITHER_SHOOT,
					SoundSource.PLAYERS, 1.0F, 1.0F);
		}
	}

	/**
	 * Light mode: hits 1 and 2 debuff and push up to three nearby non-allies and keep the main
	 * target floating. Hit 3 deals burst damage and launches the target.
	 */
	private static void handleLightCombat(ServerLevel world, ServerPlayer player, LivingEntity target, int stack,
			int gearLvl, int burstDmg) {
		String uuidStr = player.getUUID().toString();
		CompoundTag victimNBT = target.getPersistentData();

		if (stack < 3) {
			LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(1f, 0.84f, 0f), 1.0F),
					target.getX(), target.getY() + target.getBbHeight() / 2.0F, target.getZ(), 10, 0.4, 0.4, 0.4, 0.0);
		}
		if (stack == 2) {
			LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(1f, 1f, 0.5f), 1.0F), target.getX(),
					target.getY() + target.getBbHeight() / 2.0F, target.getZ(), 10, 0.4, 0.4, 0.4, 0.0);
		}

		int duration = getLightDurationTicks(gearLvl);

		// The main target has distance 0 to itself, so it is always first in the nearby list. Hit
		// 1 gives Mining Fatigue II and hit 2 gives Weakness II, both hidden and lasting
		// getLightDurationTicks.
		if (stack == 1 || stack == 2) {
			List<LivingEntity> nearbyTargets = getNearbyLightTargets(world, player, target, 3);
			for (LivingEntity lightTarget : nearbyTargets) {
				if (stack == 1) {
					lightTarget.addEffect(
							new MobEffectInstance(MobEffects.DIG_SLOWDOWN, duration, 1, false, false, false));
				} else {
					lightTarget.addEffect(
							new MobEffectInstance(MobEffects.WEAKNESS, duration, 1, false, false, false));
				}
				LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(1f, 0.95f, 0.35f), 1.0F),
						lightTarget.getX(), lightTarget.getY() + lightTarget.getBbHeight() / 2.0F, lightTarget.getZ(), 8, 0.35,
						0.35, 0.35, 0.0);
				// The push points straight away from the player horizontally. Its speed is 0.3 ×
				// 0.5 = 0.15 on hit 1 and 0.3 × 0.8 = 0.24 on hit 2, with the same upward speed. A
				// target exactly above the player has distance 0 and is skipped, which avoids
				// dividing by zero.
				double dX = lightTarget.getX() - player.getX();
				double dZ = lightTarget.getZ() - player.getZ();
				double dist = Math.sqrt(dX * dX + dZ * dZ);
				double multi = stack == 1 ? 0.5 : 0.8;
				if (dist > 0) {
					lightTarget.setDeltaMovement((dX / dist) * 0.3 * multi, 0.3 * multi, (dZ / dist) * 0.3 * multi);
					// hurtMarked makes the server send the new velocity to clients.
					lightTarget.hurtMarked = true;
				}
			}
			// The bypass flag makes onKnockback cancel normal knockback on the main target,
			// including from the melee hit that follows, so the float set here is kept.
			victimNBT.putBoolean("MagicSword_BypassKB_" + uuidStr, true);
			target.addEffect(
					new MobEffectInstance(MobEffects.SLOW_FALLING, duration, stack == 1 ? 0 : 1, false, false, false));
			// This flag marks the slow falling as the sword's own, so cleanup removes only this
			// effect.
			victimNBT.putBoolean("MagicSword_FakeFFActive_" + uuidStr, true);
		} else if (stack == 3) {

			// Example: at level 30 calculateDmgScaleMC gives 12, so a 0.25 bonus deals 15.
			target.hurt(world.damageSources().playerAttack(player),
					burstDmg * (1.0F + GlobalSkillDamageHelper.getDamageBonus(player)));

			if (target.hasEffect(MobEffects.SLOW_FALLING)
					&& victimNBT.getBoolean("MagicSword_FakeFFActive_" + uuidStr)) {
				target.removeEffect(MobEffects.SLOW_FALLING);
				victimNBT.remove("MagicSword_FakeFFActive_" + uuidStr);
			}
			// The float and the knockback bypass end here, so the launch below acts on the target
			// normally.
			victimNBT.remove("MagicSword_BypassKB_" + uuidStr);
			victimNBT.putInt("MagicSword_Stacks_" + uuidStr, 0);

			Vec3 look = player.getLookAngle();
			// Horizontal speed follows the look direction scaled by the level. Vertical speed is
			// fixed, so at level 1 the target rises at 1.2 whatever the pitch.
			target.setDeltaMovement(look.x * getLightKnockHorizontal(gearLvl), getLightKnockVertical(gearLvl),
					look.z * getLightKnockHorizontal(gearLvl));
			target.hurtMarked = true;
			victimNBT.putInt("LightKnockupTrail", 20);

			world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.BEACON_ACTIVATE,
					SoundSource.PLAYERS, 1.5F, 2.0F);
			world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.PLAYER_LEVELUP,
					SoundSource.PLAYERS, 1.0F, 1.5F);
		}
	}

	/**
	 * Collects living, non-ally entities within 2.6 blocks horizontally and 1 block vertically of
	 * the center's box. It sorts them by squared distance to the center and keeps at most limit of
	 * them.
	 */
	private static List<LivingEntity> getNearbyLightTargets(ServerLevel world, ServerPlayer player,
			LivingEntity centerTarget, int limit) {
		AABB area = centerTarget.getBoundingBox().inflate(2.6, 1.0, 2.6);
		List<LivingEntity> targets = new ArrayList<>();

		for (LivingEntity entity : world.getEntitiesOfClass(LivingEntity.class, area)) {
			if (!entity.isAlive())
				continue;
			if (isAlly(entity, player))
				continue;
			targets.add(entity);
		}

		targets.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(centerTarget)));
		if (targets.size() > limit) {
			// The sublist is copied, so the result does not depend on the larger list.
			return new ArrayList<>(targets.subList(0, limit));
		}
		return targets;
	}

	/**
	 * Ice mode. The slowness effects here use the five-argument constructor with visible false, so
	 * they show no particles.
	 */
	private static void handleIceCombat(ServerLevel world, ServerPlayer player, LivingEntity target, int stack,
			int gearLvl) {
		CompoundTag nbt = target.getPersistentData();

		if (stack == 1) {
			target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, getIceSlowTicks(gearLvl), 0, false, false));
			LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.5f, 0.8f, 1f), 1.0F), target.getX(),
					target.getY() + 1.0, target.getZ(), 5, 0.25, 0.25, 0.25, 0.0);
		} else if (stack == 2) {
			int chilledTicks = getIceChilledTicks(gearLvl);
			// Max keeps a longer freeze that is already running instead of shortening it.
			target.setTicksFrozen(Math.max(target.getTicksFrozen(), chilledTicks));
			target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, chilledTicks, 1, false, false));
			LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, target.getX(), target.getY() + 1.0, target.getZ(), 8,
					0.25, 0.25, 0.25, 0.0);
		} else if (stack == 3) {
			// The counter is reset before the freeze, so the next hit starts at 1.
			nbt.putInt("MagicSword_Stacks_" + player.getUUID().toString(), 0);
			LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, target.getX(),
					target.getY() + target.getBbHeight() * 0.5, target.getZ(), 12, 0.35, 0.35, 0.35, 0.03);
			world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS,
					0.85F, 1.65F);
			// Example: level 1 freezes for 20 ticks with burst damage 10; with a 0.5 bonus that
			// becomes 15.
			applyMagicSwordIceFreeze(world, player, target, getIceFreezeTicks(gearLvl), gearLvl,
					getIceBurstDamage(gearLvl) * (1.0F + GlobalSkillDamageHelper.getDamageBonus(player)));
		}
	}

	private static void applyMagicSwordIceFreeze(ServerLevel world, ServerPlayer player, LivingEntity target,
			int durationTicks, int gearLvl, float burstDamage) {
		// The freeze itself is done by NewIcemanEffectHandler, which receives the duration, the
		// owner's UUID, the level and the already-boosted burst damage.
		NewIcemanEffectHandler.applyNewIceman(target, durationTicks, 0, player.getUUID(), gearLvl, burstDamage);
		LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, target.getX(),
				target.getY() + target.getBbHeight() * 0.5, target.getZ(), 30, 0.55, 0.65, 0.55, 0.07);
		world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.PLAYER_HURT_FREEZE, SoundSource.PLAYERS,
				1.0F, 0.65F);
	}

	// Entities marked by a Light hit ignore regular knockback
	@SubscribeEvent
	public static void onKnockback(LivingKnockBackEvent event) {
		// Cancels all knockback on the entity while any attacker's bypass flag is true. The flag
		// stays until that attacker's third Light hit, a mode change, or timer expiry.
		CompoundTag nbt = event.getEntity().getPersistentData();
		for (String key : nbt.getAllKeys()) {
			if (key.startsWith("MagicSword_BypassKB_") && nbt.getBoolean(key)) {
				event.setCanceled(true);
				return;
			}
		}
	}

	/**
	 * Registered only on the client. It rewrites the sword's tooltip using the same scaling
	 * helpers the server uses.
	 */
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class MagicSwordTooltip {

		/**
		 * Lowest priority lets this run after other listeners, so it edits the final list.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {

			ItemStack stack = event.getItemStack();

			if (stack.getItem() != LostSagaItemModItems.MAGIC_SWORD.get())
				return;

			// Lines containing "Tool" or "Tier:" are removed before the custom lines are added.
			event.getToolTip().removeIf(c -> {
				String s = c.getString();
				return s.contains("Tool") || s.contains("Tier:");
			});

			int lvl = getGearLevel(stack);
			// With no player, for example in menus, the bonus is 0 and the bonus suffix is empty.
			// The percentage is truncated, so 0.255 shows as +25%.
			float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0F;
			String bonusText = bonusDmg > 0 ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";

			// The mode is read without a range check. Values other than 0 and 1 display as ICE,
			// matching the right-click cycle.
			int type = stack.has(DataComponents.CUSTOM_DATA)
					? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("MagicSword_Type")
					: 0;

			String typeName = type == 0 ? " §8[DARK]"
					: type == 1 ? " §e[LIGHT]"
							: " §b[ICE]";

			// Assumes the list still has its first line (the name) after the removal above, and
			// replaces it with the level and mode.
			event.getToolTip().set(0, Component.literal("§eMagic Sword +" + lvl + typeName));

			// Each add inserts at i and then advances it, so the new lines come right after the
			// title, ahead of any remaining lines.
			int i = 1;

			event.getToolTip().add(i++, Component.literal("§f§lR-Click"));
			event.getToolTip().add(i++, Component.literal("§7§lChange passive mode [Dark, Light, Ice]"));
			event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 1"));
			event.getToolTip().add(i++, Component.literal(""));

			event.getToolTip().add(i++, Component.literal("§8[Dark]"));

			// At level 1 with no bonus this line reads "Extra 2 - 4 DMG". Each bound is multiplied
			// by the bonus on its own before formatting.
			event.getToolTip()
					.add(i++,
							Component.literal(" §7Hit 1: Extra " + clean(getDarkHitMin(1, lvl) * (1f + bonusDmg))
									+ " - " + clean(getDarkHitMax(1, lvl) * (1f + bonusDmg)) + " DMG" + bonusText));

			event.getToolTip()
					.add(i++,
							Component.literal(" §7Hit 2: Extra " + clean(getDarkHitMin(2, lvl) * (1f + bonusDmg))
									+ " - " + clean(getDarkHitMax(2, lvl) * (1f + bonusDmg)) + " DMG" + bonusText));

			event.getToolTip()
					.add(i++,
							Component.literal(" §7Hit 3: Extra " + clean(getDarkHitMin(3, lvl) * (1f + bonusDmg))
									+ " - " + clean(getDarkHitMax(3, lvl) * (1f + bonusDmg)) + " DMG" + bonusText));

			event.getToolTip().add(i++, Component.literal(""));

			event.getToolTip().add(i++, Component.literal("§e[Light]"));

			// Seconds are shown from the rounded ticks, so level 1 shows "5s" and level 30 shows
			// "10s".
			event.getToolTip().add(i++, Component.literal(
					" §7Hit 1: Attack Slow target " + clean(getLightDurationTicks(lvl) / 20.0F) + "s"));

			event.getToolTip().add(i++, Component.literal(
					" §7Hit 2: Weakness target " + clean(getLightDurationTicks(lvl) / 20.0F) + "s"));

			event.getToolTip().add(i++, Component.literal(" §7Hit 3: Knockback target"));

			event.getToolTip().add(i++, Component.literal(""));

			event.getToolTip().add(i++, Component.literal("§b[Ice]"));

			event.getToolTip().add(i++, Component.literal(
					" §7Hit 1: Slowness target " + clean(getIceSlowTicks(lvl) / 20.0F) + "s"));

			event.getToolTip().add(i++, Component.literal(
					" §7Hit 2: Chilled target " + clean(getIceChilledTicks(lvl) / 20.0F) + "s"));

			event.getToolTip().add(i++, Component.literal(
					" §7Hit 3: Freeze stun target " + clean(getIceFreezeTicks(lvl) / 20.0F) + "s"));

			// Displays the boosted Ice burst damage: 10 at level 1 with no bonus.
			event.getToolTip().add(i++, Component.literal(" §7DMG: "
					+ clean(getIceBurstDamage(lvl) * (1f + bonusDmg)) + bonusText));
		}
	}
}
