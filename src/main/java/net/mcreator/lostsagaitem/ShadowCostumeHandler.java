/*
 * Implements a position-swap skill for an equipped shadow costume, along with its passive defense
 * bonus, its stun bookkeeping and its item tooltip. executeServerSkill locks the nearest non-ally
 * on the player's look line within 30 blocks, spends gauge, sets the cooldown and writes the
 * target, both start positions, stun length and evolution level into the player's persistent data.
 * onPlayerTick reads those keys to run an 8-tick hang; at zero it teleports the player to the
 * target's recorded spot and moves the target (or, at evolution 3, every living entity near it) to
 * the player's recorded spot and stuns them. The stun carries a hit counter that incoming damage
 * wears down, and an evolution-1 invisibility state is ticked here and cancelled by new casts,
 * attacks and interactions. The nested client class rebuilds the tooltip from the same level
 * formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.procedures.LssummProcedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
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
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class ShadowCostumeHandler {

	/**
	 * Fixed ids let the tick handler find, compare and replace its own modifier on each attribute
	 * instead of stacking a new one every tick; there is one id each for armor, toughness and
	 * knockback resistance.
	 */
	private static final ResourceLocation DEF_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "shadow_def_armor");
	private static final ResourceLocation DEF_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "shadow_def_tough");
	private static final ResourceLocation DEF_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "shadow_def_kb");

	/**
	 * Checks whether the entity counts as an ally of the specified owner.
	*/
	private static boolean isAlly(Entity e, Player owner) {
		// Immediate reject if owner is missing
		if (owner == null) return false;

		// Self, team members, and pets of player
		if (e == owner) return true;
		// Players are decided by team alliance alone: a false result returns at once, so the
		// summon flags and owner UUID checks below never make another player an ally.
		if (e instanceof Player p) return owner.isAlliedTo(p);
		if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;

		// Any armor stand (regardless of who spawned it) is always an ally
		if (e instanceof ArmorStand) return true;

		// Entity types whose id contains "summon" (but not "boss") are always treated
		// as allies regardless of their owner UUID.
		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		// For example, a registry path such as "x_summon" is an ally here, while "summon_boss"
		// fails this test and falls through to the remaining checks.
		if (entityId.contains("summon") && !entityId.contains("boss")) {
			return true;
		}

		// Summons flagged by persistent data
		CompoundTag nbt = e.getPersistentData();
		// getBoolean yields false for absent keys, so entities without any of these flags simply
		// fall through.
		if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;

		// Summons owned by this player
		if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
		if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

		// Anything not matched above, including other players' summons without a matching owner
		// key, is an enemy and can be locked by the skill.
		return false;
	}

	// --- SHADOW EVOLUTION HELPERS ---
	private static void applyShadowMasterInvis(ServerPlayer player, int ticks) {
		// The countdown and a snapshot of the shared "LsLastSkillCastTime" are stored together;
		// tickShadowMasterInvis compares the two, so any later cast that changes the shared value
		// ends the state. The initial effect lasts the full duration, and the tick handler keeps
		// it topped up with short 5-tick instances.
		CompoundTag data = player.getPersistentData();
		data.putBoolean("ShadowMasterInvisActive", true);
		data.putInt("ShadowMasterInvisTicks", ticks);
		// Track the skill-cast time for cancellation purposes
		data.putLong("ShadowMasterInvisLastSkillCastTime", data.getLong("LsLastSkillCastTime"));
		player.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.MASTER_INVIS, ticks, 0, false, false, false));
	}

	private static void cancelShadowMasterInvis(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		// Returning when inactive keeps the many click and attack hooks below from touching the
		// effect for players who never had the state.
		if (!data.getBoolean("ShadowMasterInvisActive")) return;
		data.putBoolean("ShadowMasterInvisActive", false);
		data.remove("ShadowMasterInvisTicks");
		data.remove("ShadowMasterInvisLastSkillCastTime");
		player.removeEffect(LostSagaItemModMobEffects.MASTER_INVIS);
	}

	/**
	 * Runs once per server tick for every player. Example: applied with 100, the counter reaches 0
	 * after 100 calls and the next call cancels the state.
	 */
	private static void tickShadowMasterInvis(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		if (!data.getBoolean("ShadowMasterInvisActive")) return;

		// Cancel if the player cast a new skill
		if (data.getLong("ShadowMasterInvisLastSkillCastTime") != data.getLong("LsLastSkillCastTime")) {
			cancelShadowMasterInvis(player);
			return;
		}

		// A missing counter reads as 0, so an active flag without a counter is cancelled
		// immediately.
		int ticks = data.getInt("ShadowMasterInvisTicks");
		if (ticks <= 0) {
			cancelShadowMasterInvis(player);
			return;
		}
		data.putInt("ShadowMasterInvisTicks", ticks - 1);
		// Refresh a short effect each tick while active
		player.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.MASTER_INVIS, 5, 0, false, false, false));
	}

	public static void executeServerSkill(Player playerIn) {
		// Only server-side players can cast; client callers, dead players and players without an
		// active costume return with no effect.
		if (!(playerIn instanceof ServerPlayer player)) return;
		if (!player.isAlive() || player.level().isClientSide()) return;

		// Cancel Shadow's own Master Invis when casting any skill
		cancelShadowMasterInvis(player);

		// Block skill casting while another cast is in progress
		if (GlobalCastHandler.isCasting(player)) return;

		// Invisibility was already cancelled above, before the casting gate, so even a blocked
		// cast ends it.
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SHADOW_COSTUME.get()).ifPresent(result -> {
			CompoundTag pData = player.getPersistentData();

			if (pData.getInt("ShadowSwapCD") > 0) return; // Safety fallback if CD active

			ServerLevel world = (ServerLevel) player.level();

			// Read gear level and evolution
			ItemStack stack = result.stack();
			// A stack without custom data reads level and evolution as 0; effectiveLvl clamps to
			// at least 1 so level 0 uses the same base values as level 1.
			int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int evo = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel") : 0;
			int effectiveLvl = Math.max(1, lvl);

			// --- 1. FIND TARGET ---
			double lockRange = 30.0;
			Vec3 start = player.getEyePosition();
			Vec3 end = start.add(player.getLookAngle().scale(lockRange));

			LivingEntity target = null;
			double close = Double.MAX_VALUE;

			// Candidates come from a box 30 blocks around the player; each one's hit box, grown by
			// 0.2, must intersect the segment from the eyes to 30 blocks along the look direction.
			// Only entity boxes are tested, not blocks. Among hits, the smallest squared distance
			// to the player wins, not the first along the ray.
			for (Entity e : world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(lockRange))) {
				if (e != player && e.isAlive() && !isAlly(e, player)) {
					if (e.getBoundingBox().inflate(0.2).clip(start, end).isPresent()) {
						double d = player.distanceToSqr(e);
						if (d < close) {
							close = d;
							target = (LivingEntity) e;
						}
					}
				}
			}

			if (target == null) {
				// Returning here spends neither gauge nor cooldown when nothing is locked.
				player.displayClientMessage(Component.literal("§c[!] No target in sight!"), true);
				return;
			}

			// --- 2. CONSUME GAUGE ---
			if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0)) return;

			// --- 3. EXECUTE SWAP & VISUALS ---
			float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
			// Cooldown shrinks and stun grows with gear level
			int rawCd = 600 - Math.round((effectiveLvl - 1) * 300.0f / 29.0f);
			// Worked example: level 1 gives 600 ticks (30 s); level 15 gives 600 -
			// round(14*300/29) = 600 - 145 = 455, and with a CDR of 0.2 that becomes round(364.0)
			// = 364; level 30 gives 300 ticks (15 s).
			int cdTicks = Math.round(rawCd * (1.0f - cdr));

			// Stun grows from 70 ticks (3.5 s) at level 1 to 70 + 60 = 130 ticks (6.5 s) at level
			// 30.
			int stunTicks = 70 + Math.round((effectiveLvl - 1) * 60.0f / 29.0f);

			// Set CDs
			pData.putInt("ShadowSwapCD", cdTicks);
			// The persistent counter drives the recast check above and is what onPlayerLogin reads
			// to restore this item cooldown after joining.
			player.getCooldowns().addCooldown(stack.getItem(), cdTicks);

			// Trigger lssumm
			try {
				// Any exception from this procedure is swallowed so the swap setup below still
				// runs.
				LssummProcedure.execute(player);
			} catch (Exception e) {
			}

			// Set tracking variables for tick loop
			pData.putInt("ShadowPhaseTimer", 8); // 8 ticks hang
			// These keys are the only hand-off to onPlayerTick; a ShadowPhaseTimer above zero is
			// what starts the hang there.
			pData.putUUID("ShadowTarget", target.getUUID());
			pData.putInt("ShadowPendingStun", stunTicks);
			pData.putInt("ShadowEvoCache", evo);

			// Save initial pos
			pData.putDouble("ShadowStartX", player.getX());
			pData.putDouble("ShadowStartY", player.getY());
			pData.putDouble("ShadowStartZ", player.getZ());

			// The target's position is captured now, so the swap lands the player where the target
			// stood at cast time, not where the lift has carried it.
			pData.putDouble("ShadowTargetX", target.getX());
			pData.putDouble("ShadowTargetY", target.getY());
			pData.putDouble("ShadowTargetZ", target.getZ());

			// Freeze both player and target into airlock
			player.setNoGravity(true);
			// Gravity is restored in onPlayerTick when the timer reaches 0; on an early abort
			// there, only the player's gravity is restored.
			target.setNoGravity(true);

			world.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 0.5f);
		});
	}

	// --- PLAYER TICK (Handles CD and Airlock movement) ---
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		// Each tick runs, in order: the invisibility countdown, the passive attribute refresh, the
		// cooldown decrement and the hang/swap step.
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		if (player.level().isClientSide()) return;

		CompoundTag nbt = player.getPersistentData();

		// Tick Shadow Evo I Master Invisibility countdown
		tickShadowMasterInvis(player);

		// Apply +Defense Passive via Curios
		AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
		AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
		AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

		// While the costume is active, modifiers track its level; once it is no longer active, the
		// second branch strips all three modifiers.
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SHADOW_COSTUME.get()).ifPresentOrElse(r -> {
			int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int passiveLvl = Math.max(0, Math.min(30, lvl));

			// Scale defense stats based on passiveLvl (max 10 armor, 5 toughness, 30%
			// knockback resist)
			double armorBonus = Math.min(10.0, passiveLvl * 0.334);
			double toughBonus = Math.min(5.0, passiveLvl * 0.167);
			double kbBonus = Math.min(0.30, passiveLvl * 0.01);

			// Refresh modifiers only when missing or when the bonus changed
			if (armorAttr != null) {
				// The 0.001 tolerance means an unchanged bonus is left alone. Modifiers are
				// transient, so they are re-added when absent; at level 0 this branch only removes
				// and adds nothing.
				if (!armorAttr.hasModifier(DEF_ARMOR_ID) || Math.abs(armorAttr.getModifier(DEF_ARMOR_ID).amount() - armorBonus) > 0.001) {
					armorAttr.removeModifier(DEF_ARMOR_ID);
					if (passiveLvl > 0) {
						armorAttr.addTransientModifier(new AttributeModifier(DEF_ARMOR_ID, armorBonus, AttributeModifier.Operation.ADD_VALUE));
					}
				}
			}
			if (toughAttr != null) {
				if (!toughAttr.hasModifier(DEF_TOUGH_ID) || Math.abs(toughAttr.getModifier(DEF_TOUGH_ID).amount() - toughBonus) > 0.001) {
					toughAttr.removeModifier(DEF_TOUGH_ID);
					if (passiveLvl > 0) {
						toughAttr.addTransientModifier(new AttributeModifier(DEF_TOUGH_ID, toughBonus, AttributeModifier.Operation.ADD_VALUE));
					}
				}
			}
			if (kbAttr != null) {
				if (!kbAttr.hasModifier(DEF_KB_ID) || Math.abs(kbAttr.getModifier(DEF_KB_ID).amount() - kbBonus) > 0.001) {
					kbAttr.removeModifier(DEF_KB_ID);
					if (passiveLvl > 0) {
						kbAttr.addTransientModifier(new AttributeModifier(DEF_KB_ID, kbBonus, AttributeModifier.Operation.ADD_VALUE));
					}
				}
			}
		}, () -> {
			if (armorAttr != null && armorAttr.hasModifier(DEF_ARMOR_ID)) armorAttr.removeModifier(DEF_ARMOR_ID);
			if (toughAttr != null && toughAttr.hasModifier(DEF_TOUGH_ID)) toughAttr.removeModifier(DEF_TOUGH_ID);
			if (kbAttr != null && kbAttr.hasModifier(DEF_KB_ID)) kbAttr.removeModifier(DEF_KB_ID);
		});

		// 1. CD Tick
		int cd = nbt.getInt("ShadowSwapCD");
		// The cooldown counts down whether or not the costume is still equipped.
		if (cd > 0) nbt.putInt("ShadowSwapCD", cd - 1);

		// 2. Airlock Tick (Hang Time)
		int timer = nbt.getInt("ShadowPhaseTimer");
		// Set to 8 at cast and decremented before any work, so the body runs with timer values 7
		// down to 0 and the swap happens on the eighth tick.
		if (timer > 0) {
			ServerLevel world = (ServerLevel) player.level();
			timer--;
			nbt.putInt("ShadowPhaseTimer", timer);

			// getEntity finds nothing when the target is gone from this level, and that is handled
			// the same as a death.
			Entity targetRaw = world.getEntity(nbt.getUUID("ShadowTarget"));
			if (!(targetRaw instanceof LivingEntity target) || !target.isAlive()) {
				// Zeroing the timer stops all further hang ticks; the player's physics flag is
				// left as it is.
				nbt.putInt("ShadowPhaseTimer", 0); // Abort if target dies
				player.setNoGravity(false);
				return;
			}

			// Lock movement and suspend in air
			player.noPhysics = true;
			target.noPhysics = true;
			// A steady 0.3 upward velocity is set each tick, with hurtMarked so the server sends
			// the new motion to the client.
			player.setDeltaMovement(0, 0.3, 0);
			player.fallDistance = 0;
			player.hurtMarked = true;

			// Lift the target only after the first two ticks of the hang
			if (timer <= 6) {
				// Timer values here run 7 down to 0, so the target is lifted on every hang tick
				// except the first.
				target.setDeltaMovement(0, 0.3, 0);
				target.fallDistance = 0;
				target.hurtMarked = true;
			}

			// Recall particles on both
			spawnRecallParticles(world, player);
			// spawnRecallParticles runs for both entities on every hang tick, including the swap
			// tick.
			spawnRecallParticles(world, target);

			// EXECUTE POSITION SWAP AT TICK 0
			if (timer == 0) {
				// Finalize airlock
				player.noPhysics = false;
				target.noPhysics = false;
				player.setNoGravity(false);
				target.setNoGravity(false);

				double pOldX = nbt.getDouble("ShadowStartX");
				double pOldY = nbt.getDouble("ShadowStartY");
				double pOldZ = nbt.getDouble("ShadowStartZ");

				double tOldX = nbt.getDouble("ShadowTargetX");
				double tOldY = nbt.getDouble("ShadowTargetY");
				double tOldZ = nbt.getDouble("ShadowTargetZ");

				// Clamping to 0..3 keeps the evolution branches below within the tiers they
				// handle.
				int evo = Math.max(0, Math.min(3, nbt.getInt("ShadowEvoCache")));

				// Halt all hanging inertias completely to prevent floating after swap
				player.setDeltaMovement(0, 0, 0);
				target.setDeltaMovement(0, 0, 0);

				// Teleport player to target
				player.teleportTo(world, tOldX, tOldY, tOldZ, player.getYRot(), player.getXRot());

				// Evolution III: swap every living entity around the target's spot
				List<LivingEntity> swapTargets;
				if (evo >= 3) {
					// The box spans 15 blocks across, from 3 below to 4 above the recorded target
					// spot. The filter drops only the player and dead entities, so isAlly is not
					// applied to this group.
					swapTargets = world.getEntitiesOfClass(LivingEntity.class, new AABB(tOldX - 7.5, tOldY - 3, tOldZ - 7.5, tOldX + 7.5, tOldY + 4, tOldZ + 7.5), e -> e != player && e.isAlive());
				} else {
					swapTargets = List.of(target);
				}

				// The stun length was fixed at cast time from the gear level then.
				int stunDur = nbt.getInt("ShadowPendingStun");

				// Move each swap target to the player's starting spot
				for (LivingEntity swapTarget : swapTargets) {
					swapTarget.noPhysics = false;
					swapTarget.setNoGravity(false);
					swapTarget.setDeltaMovement(0, 0, 0);

					swapTarget.teleportTo(pOldX, pOldY, pOldZ);
					// Every swap target is placed on the same recorded start point of the player.
					swapTarget.setPos(pOldX, pOldY, pOldZ);
					swapTarget.hurtMarked = true;

					// Give Slow Falling
					swapTarget.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 20, 0, false, false, false));

					if (evo >= 2) {
						// Evolution II: Apply Darkness
						swapTarget.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 200, 0, false, true, true));
					}

					// Inflict Stun
					swapTarget.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, stunDur, 0, false, true, true));
					// Three hits are counted down by onLivingIncomingDamage; both stun handlers
					// also require this key, so stuns from other sources without it are ignored.
					swapTarget.getPersistentData().putInt("ShadowStunHits", 3);
				}

				player.hurtMarked = true;

				// Sound and blink effect
				world.playSound(null, player.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 0.5f, 1.5f);

				// Slow Falling to secure landing
				player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 20, 0, false, false, false));

				// Evolution I: Apply 5s Invisibility after teleport
				if (evo >= 1) {
					// The 100 ticks can end early through any new skill cast, attack or
					// interaction hook below.
					applyShadowMasterInvis(player, 100); // 5 seconds = 100 ticks
				}
			}
		}
	}

	// --- DURABILITY / CC TRACKER FOR STUN ---
	@SubscribeEvent
	public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
		LivingEntity victim = event.getEntity();
		if (victim.level().isClientSide()) return;
		CompoundTag nbt = victim.getPersistentData();
		// Only stunned entities carrying the counter are affected. Example: 3 becomes 2 on the
		// first hit and 1 on the second; the third reaches 0, removes the stun and the key and
		// plays a glass sound.
		if (victim.hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN) && nbt.contains("ShadowStunHits")) {
			int hits = nbt.getInt("ShadowStunHits");
			hits--;
			if (hits <= 0) {
				// Break CC!
				victim.removeEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN);
				nbt.remove("ShadowStunHits");
				// Sound feedback
				if (victim.level() instanceof ServerLevel sl) {
					sl.playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.0f, 1.0f);
				}
			} else {
				nbt.putInt("ShadowStunHits", hits);
			}
		}
	}

	// --- STUNNED PARTICLE EFFECTS ---
	@SubscribeEvent
	public static void onTargetTick(EntityTickEvent.Post event) {
		// Fires for every entity each tick, so it returns early unless the entity is stunned and
		// still has the counter.
		if (!(event.getEntity() instanceof LivingEntity target)) return;
		if (target.level().isClientSide()) return;
		if (!target.hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN) || !target.getPersistentData().contains("ShadowStunHits")) return;

		ServerLevel world = (ServerLevel) target.level();
		// Spawn particles around target
		if (target.tickCount % 3 == 0) {
			// On every third entity tick, one soul particle appears within half a block
			// horizontally and anywhere over the entity's height.
			LostSagaParticleHelper.force(world, ParticleTypes.SOUL, target.getX() + (Math.random() - 0.5), target.getY() + Math.random() * target.getBbHeight(), target.getZ() + (Math.random() - 0.5), 1, 0, 0, 0, 0.02);
		}
	}

	// --- HELPER ---
	private static void spawnRecallParticles(ServerLevel world, LivingEntity entity) {
		double x = entity.getX();
		double z = entity.getZ();
		double startY = entity.getY() + 3.0;

		// Five passes with two particles each make ten per entity per call, spawned 3 to 5 blocks
		// above the feet within 0.75 blocks horizontally and drifting downward.
		for (int i = 0; i < 5; i++) {
			LostSagaParticleHelper.force(world, ParticleTypes.SOUL_FIRE_FLAME, x + (Math.random() - 0.5) * 1.5, startY + Math.random() * 2.0, // 3.0 to 5.0 above
					z + (Math.random() - 0.5) * 1.5, 1, 0, -0.3, 0, 0.05);

			// Add some reverse portal particles for extra "recall" feel
			LostSagaParticleHelper.force(world, ParticleTypes.REVERSE_PORTAL, x + (Math.random() - 0.5) * 1.5, startY + Math.random() * 2.0, z + (Math.random() - 0.5) * 1.5, 1, 0, -0.2, 0, 0.02);
		}
	}

	// --- PERSISTENCE ---
	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			int cd = player.getPersistentData().getInt("ShadowSwapCD");
			// The item cooldown is rebuilt from the saved counter so the remaining time shows
			// after joining; a counter of 0 adds nothing.
			if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.SHADOW_COSTUME.get(), cd);
		}
	}

	// --- ATTACK INTERRUPTION HOOK FOR SHADOW MASTER INVIS ---
	@SubscribeEvent
	public static void onShadowAttackCancelInvis(AttackEntityEvent event) {
		// A melee attack by a server player ends invisibility; the call does nothing when it is
		// inactive.
		if (event.getEntity() instanceof ServerPlayer player) {
			cancelShadowMasterInvis(player);
		}
	}

	// --- ALL INTERACTION INTERRUPTION HOOKS FOR SHADOW MASTER INVIS ---
	@SubscribeEvent
	public static void onShadowRightClickItemCancelInvis(PlayerInteractEvent.RightClickItem event) {
		// This and the handlers below end invisibility on any server-side item use, block click or
		// entity interaction.
		if (event.getEntity() instanceof ServerPlayer player) {
			cancelShadowMasterInvis(player);
		}
	}

	@SubscribeEvent
	public static void onShadowRightClickBlockCancelInvis(PlayerInteractEvent.RightClickBlock event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			cancelShadowMasterInvis(player);
		}
	}

	@SubscribeEvent
	public static void onShadowLeftClickBlockCancelInvis(PlayerInteractEvent.LeftClickBlock event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			cancelShadowMasterInvis(player);
		}
	}

	@SubscribeEvent
	public static void onShadowEntityInteractCancelInvis(PlayerInteractEvent.EntityInteract event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			cancelShadowMasterInvis(player);
		}
	}

	@SubscribeEvent
	public static void onShadowEntityInteractSpecificCancelInvis(PlayerInteractEvent.EntityInteractSpecific event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			cancelShadowMasterInvis(player);
		}
	}

	// --- TOOLTIP ---
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class ShadowCostumeTooltip {
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.SHADOW_COSTUME.get()) return;

			// Without custom data an empty tag is used, so level and evolution read as 0.
			CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
			int lvl = tag.getInt("GearLevel");
			int evo = tag.getInt("EvolutionLevel");
			int effectiveLvl = Math.max(1, lvl);
			int passiveLvl = Math.max(0, Math.min(30, lvl));

			// 1. Remove existing slot lines before rebuilding them
			event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

			// 2. Add base line (name header)
			if (event.getToolTip().isEmpty()) {
				// Adding a blank first line guarantees index 0 exists for the set calls below.
				event.getToolTip().add(Component.empty());
			}

			// 3. Compute CD and CC base values and apply Global CDR
			float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0f;

			// These are the same formulas as the cast, in seconds: level 1 shows a 30 s CD and a
			// 3.5 s CC, level 30 shows 15 s and 6.5 s. CDR is 0 when the event has no player.
			float rawCdSec = (600f - Math.round((effectiveLvl - 1) * 300f / 29f)) / 20f;
			float finalCdSec = rawCdSec * (1.0f - cdr);

			float ccSec = (70f + Math.round((effectiveLvl - 1) * 60f / 29f)) / 20f;

			// Removing ".0" trims whole numbers, so "30.0" prints as "30", while "3.5" stays.
			String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
			String ccText = String.format(java.util.Locale.ROOT, "%.1f", ccSec).replace(".0", "");

			// A CDR of 0.2 shows " (-20%)"; the int cast truncates rather than rounds.
			String cdrText = cdr > 0 ? " §7(-" + (int) (cdr * 100) + "%)" : "";

			// 4. Update header name
			MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:shadow_costume")).withColor(0xFFFFFF));

			if (evo > 0) {
				// Any evolution above 2 is labelled III.
				String roman = evo == 1 ? "I" : (evo == 2 ? "II" : "III");
				event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dShadow Costume +" + lvl + " Evolution " + roman)));
			} else {
				event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eShadow Costume +" + lvl)));
			}

			// 5. Build and inject lines
			String pad = "§r         ";
			// i tracks the insert position so these lines go directly after the header, ahead of
			// any other lines.
			int i = 1;
			event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
			// The defense line shows the clamped gear level, not the armor value the passive adds.
			event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + passiveLvl));
			event.getToolTip().add(i++, Component.literal(pad));
			event.getToolTip().add(i++, Component.literal("§fCast: Lock and swap position with target"));
			event.getToolTip().add(i++, Component.literal(" §7CC: " + ccText + "s (Canceled if hit 3x)"));
			event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
			event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
			event.getToolTip().add(i++, Component.literal(""));

			// Shift state is read each time the tooltip is built, so holding it switches the last
			// section.
			if (Screen.hasShiftDown()) {
				event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
				event.getToolTip().add(i++, Component.literal("§7Evo I : Get Invisible"));
				event.getToolTip().add(i++, Component.literal("§7Evo II : Inflict Darkness"));
				event.getToolTip().add(i++, Component.literal("§7Evo III : Multiple Target"));
			} else {
				event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
			}
		}
	}
}
