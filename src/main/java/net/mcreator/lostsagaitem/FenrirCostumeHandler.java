/*
 * Implements a costume skill that, on cast, locks onto the nearest hostile entity under the
 * player's crosshair and, after a short delay, spawns an invulnerable wolf entity that homes in on
 * it and explodes. The cast stores the target UUID, damage and evolution level in the player's
 * persistent NBT. The player tick handler counts down the spawn delay and the cooldown, then
 * copies those values into the spawned entity's NBT. The entity tick handler reads that NBT to
 * steer, explode and chain to new targets. The same player tick keeps armor, toughness and
 * knockback-resistance modifiers in step with the equipped costume's level, and a client listener
 * rebuilds the tooltip using the same damage and cooldown formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class FenrirCostumeHandler {
	/**
	 * Registry key of the entity type spawned when the cast delay ends; it is looked up at spawn
	 * time rather than held as a type reference.
	 */
	private static final ResourceLocation FENRIR_ID = ResourceLocation.parse("lost_saga_item:fenrir_wolf");

	/**
	 * Decides who the skill must not hurt. A null owner makes everything a non-ally, which is why
	 * callers that may lack an online owner also exclude the owner's UUID themselves. Players
	 * count as allies when team-allied or when the friendly-fire handler blocks damage between
	 * them. Owned tamables, armor stands, and any entity type whose registry path contains
	 * "summon" also count as allies, regardless of who summoned them.
	 */
	private static boolean isAlly(Entity e, Player owner) {
		if (owner == null)
			return false;
		if (e == owner)
			return true;
		if (e instanceof Player p)
			return owner.isAlliedTo(p) || LostSagaFriendlyFireHandler.shouldBlockPlayerDamage(owner, p);
		if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner))
			return true;
		if (e instanceof ArmorStand)
			return true;
		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		if (entityId.contains("summon"))
			return true;
		return false;
	}

	// ============================================================
	// 1. SKILL CAST 
	// ============================================================
	public static void executeServerSkillLogic(Player playerIn) {
		// Only a live server player may cast, and only while no other cast lock is active.
		if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide())
			return;
		if (GlobalCastHandler.isCasting(player))
			return;

		// Every step happens inside ifPresent, so the skill does nothing unless the costume is
		// found in an active slot.
		net.mcreator.lostsagaitem.LostSagaCuriosFilter.findActive(player,
				net.mcreator.lostsagaitem.init.LostSagaItemModItems.FENRIR_COSTUME.get()).ifPresent(result -> {

					CompoundTag pData = player.getPersistentData();
					// The cooldown is checked before any targeting, so a cast during cooldown
					// shows no message and consumes no gauge.
					if (pData.getInt("Fenrir_CD") > 0)
						return;

					ServerLevel world = (ServerLevel) player.level();
					int lvl = 0;
					int evo = 0;

					if (result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)) {
						net.minecraft.nbt.CompoundTag tag = result.stack()
								.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag();
						lvl = tag.getInt("GearLevel");
						evo = tag.getInt("EvolutionLevel");
					}
					// Gear level 0, or missing custom data, is treated as level 1 so the formulas
					// below never go below their base values.
					int effectiveLvl = Math.max(1, lvl);

					// 1. FIND TARGET FOR FENRIR
					double lockRange = 128.0;
					Vec3 start = player.getEyePosition();
					Vec3 end = start.add(player.getLookAngle().scale(lockRange));
					LivingEntity target = null;
					double close = Double.MAX_VALUE;

					// Scans living entities in a 128-block box around the player and keeps those
					// whose bounding box, grown by 0.2, is crossed by the 128-block eye ray. Among
					// those, it picks the one nearest to the player by squared distance. Villagers
					// and allies are never picked.
					for (Entity e : world.getEntitiesOfClass(LivingEntity.class,
							player.getBoundingBox().inflate(lockRange))) {
						if (e == player || !e.isAlive() || isAlly(e, player) || e instanceof AbstractVillager)
							continue;
						if (e.getBoundingBox().inflate(0.2).clip(start, end).isPresent()) {
							double d = player.distanceToSqr(e);
							if (d < close) {
								close = d;
								target = (LivingEntity) e;
							}
						}
					}

					// Aborts before the gauge is touched, so a miss costs nothing and starts no
					// cooldown.
					if (target == null) {
						player.displayClientMessage(Component.literal("\u00a7c[!] No target in sight!"), true);
						return;
					}

					// 2. CHARGE GAUGE (COST: 2)
					if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0))
						return;

					// 3. HITUNG STATS & SIMPAN DATA
					float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
					// Stats are captured now and frozen into NBT, so later equipment changes do
					// not alter a wolf already in flight.
					float cdr = GlobalSkillDamageHelper.getArmorCdr(player);

					// Hitung CD & DMG sekarang juga untuk NBT
					int rawCd = 400 - Math.round((effectiveLvl - 1) * 3.4482758f);
					// Cooldown in ticks. At level 1 it is 400; at level 11, 10 times the step
					// rounds to 34, giving 366, and with a 0.2 armor reduction, 366 times 0.8
					// rounds to 293 ticks.
					int cdTicks = Math.round(rawCd * (1.0f - cdr));

					float baseDmg = 15.0f + ((effectiveLvl - 1) * 2.0f);
					// Damage grows by 2 per level above 1: level 6 gives 25, and a 0.5 damage
					// bonus raises it to 37.5.
					float finalDmg = baseDmg * (1.0f + bonusDmg);

					// 4. LOCK & START ANIMATION
					GlobalCastHandler.lockPlayerCast(player, 14);
					net.mcreator.lostsagaitem.procedures.LstwoshootProcedure.execute(player);

					// Fenrir spawns after a short delay
					pData.putInt("FenrirCastDelay", 6);

					// Simpan Info ke NBT Player (Bukan ke Entitas)
					pData.putString("FenrirTargetStr", target.getUUID().toString());
					pData.putFloat("FenrirSavedDmg", finalDmg);
					pData.putInt("FenrirSavedEvo", evo);

					// Cooldown Item
					pData.putInt("Fenrir_CD", cdTicks);
					// Sets the vanilla item cooldown too, so the client shows the same duration
					// that the NBT counter enforces on the server.
					player.getCooldowns().addCooldown(
							net.mcreator.lostsagaitem.init.LostSagaItemModItems.FENRIR_COSTUME.get(), cdTicks);
				});
	}

	// ============================================================
	// 2. TICKER
	// ============================================================
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		// Runs once per server player per tick, after the player's own update, and handles the
		// delayed spawn, the cooldown countdown and the stat modifiers in that order.
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		CompoundTag pData = player.getPersistentData();

		// A. LOGIC SPAWN FENRIR (DELAY)
		int delay = pData.getInt("FenrirCastDelay");
		if (delay > 0) {
			delay--;
			pData.putInt("FenrirCastDelay", delay);

			// The spawn fires only on the tick the counter drops from 1 to 0; when the counter is
			// already 0, nothing happens here.
			if (delay == 0) {
				// Saatnya Spawn!
				ServerLevel world = (ServerLevel) player.level();
				String targetIdStr = pData.getString("FenrirTargetStr");

				if (!targetIdStr.isEmpty()) {
					// A malformed stored UUID or any exception during spawning is caught and
					// ignored, so the cast simply produces no wolf.
					try {
						java.util.UUID targetId = java.util.UUID.fromString(targetIdStr);
						Entity targetEnt = world.getEntity(targetId);

						// If the target died or unloaded during the delay, no wolf spawns, and the
						// gauge and cooldown already spent stay spent.
						if (targetEnt instanceof LivingEntity target && target.isAlive()) {
							float dmg = pData.getFloat("FenrirSavedDmg");
							int evo = pData.getInt("FenrirSavedEvo");

							// Spawn Fenrir Entity
							EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(FENRIR_ID);
							if (entityType != null) {
								// Only the horizontal part of the look vector is scaled by 1.5,
								// then 1 block is added upward, so looking straight up or down
								// spawns the wolf almost on top of the player.
								Vec3 spawnPos = player.position().add(player.getLookAngle().multiply(1.5, 0, 1.5))
										.add(0, 1.0, 0);
								Entity fenrir = entityType.create(world);

								if (fenrir != null) {
									Vec3 aimDir = target.position().add(0, target.getBbHeight() / 2.0, 0) // Aim at center
											.subtract(spawnPos).normalize();
									// Converts the aim vector to Minecraft yaw, where 0 faces +Z.
									// For a direction (0,0,1), atan2 gives 90 degrees, and
									// subtracting 90 yields 0.
									float spawnYaw = (float) (Math.atan2(aimDir.z, aimDir.x) * (180 / Math.PI)) - 90f;
									fenrir.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, spawnYaw, 0);
									fenrir.setYRot(spawnYaw);
									// Previous-tick rotations are set to the same value so the
									// first rendered frame does not interpolate from a default
									// facing.
									fenrir.yRotO = spawnYaw;
									if (fenrir instanceof LivingEntity leFenrir) {
										leFenrir.yBodyRot = spawnYaw;
										leFenrir.yBodyRotO = spawnYaw;
										leFenrir.yHeadRot = spawnYaw;
										leFenrir.yHeadRotO = spawnYaw;
									}

									// Setup Entity
									fenrir.setInvulnerable(true);
									// noPhysics lets the wolf fly through blocks straight at the
									// target instead of colliding with terrain.
									fenrir.noPhysics = true;
									CompoundTag fNbt = fenrir.getPersistentData();
									// TargetID stores the runtime numeric entity id, which
									// onFenrirTick resolves each tick. HitList is a comma-joined
									// string of UUIDs that findNextTarget uses to avoid re-hitting
									// entities.
									fNbt.putInt("TargetID", target.getId());
									fNbt.putUUID("OwnerUUID", player.getUUID());
									fNbt.putInt("FenrirEvo", evo);
									fNbt.putFloat("FenrirDmg", dmg);
									fNbt.putInt("JumpCount", 0);
									fNbt.putString("HitList", target.getUUID().toString());
									fNbt.putInt("Life", 0);
									// This tag is the only thing onFenrirTick uses to recognise
									// skill wolves among all ticking entities.
									fenrir.addTag("FenrirSkill");

									world.playSound(null, player.getX(), player.getY(), player.getZ(),
											SoundEvents.WOLF_HOWL, SoundSource.PLAYERS, 1.5f, 0.6f);

									world.addFreshEntity(fenrir);
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}

		// B. COOLDOWN COUNTDOWN
		int cd = pData.getInt("Fenrir_CD");
		// Counts down one tick per server tick; it stops at 0 and never goes negative.
		if (cd > 0)
			pData.putInt("Fenrir_CD", cd - 1);

		// C. STATS LISTENER
		AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
		AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
		AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

		ResourceLocation idArmor = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "fenrir_armor_def");
		ResourceLocation idTough = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "fenrir_armor_tough");
		ResourceLocation idKb = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "fenrir_armor_kb");

		// Runs every tick. Modifiers are replaced only when missing or when they differ from the
		// level-derived amount by more than 0.001, which avoids churning attributes each tick.
		net.mcreator.lostsagaitem.LostSagaCuriosFilter.findActive(player,
				net.mcreator.lostsagaitem.init.LostSagaItemModItems.FENRIR_COSTUME.get()).ifPresentOrElse(r -> {
					// Item Equipped
					int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
							? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag()
									.getInt("GearLevel")
							: 0;
					int effectiveLvl = Math.max(1, lvl);
					double armorBonus = effectiveLvl * 0.334;
					double toughBonus = effectiveLvl * 0.167;
					// At level 3 this gives armor 1.002, toughness 0.501 and knockback resistance
					// 0.03, all added flat.
					double kbBonus = effectiveLvl * (3.0 / 300.0);

					if (armorAttr != null) {
						AttributeModifier mod = armorAttr.getModifier(idArmor);
						if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001) {
							// The old modifier is removed before a new one is added because an
							// attribute cannot hold two modifiers with the same id.
							armorAttr.removeModifier(idArmor);
							armorAttr.addTransientModifier(
									new AttributeModifier(idArmor, armorBonus, AttributeModifier.Operation.ADD_VALUE));
						}
					}
					if (toughAttr != null) {
						AttributeModifier mod = toughAttr.getModifier(idTough);
						if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001) {
							toughAttr.removeModifier(idTough);
							toughAttr.addTransientModifier(
									new AttributeModifier(idTough, toughBonus, AttributeModifier.Operation.ADD_VALUE));
						}
					}
					if (kbAttr != null) {
						AttributeModifier mod = kbAttr.getModifier(idKb);
						if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001) {
							kbAttr.removeModifier(idKb);
							kbAttr.addTransientModifier(
									new AttributeModifier(idKb, kbBonus, AttributeModifier.Operation.ADD_VALUE));
						}
					}
				}, () -> {
					// Item Unequipped
					if (armorAttr != null && armorAttr.hasModifier(idArmor))
						armorAttr.removeModifier(idArmor);
					// With no costume equipped, each modifier is removed, so taking the costume
					// off drops the bonuses on the next tick.
					if (toughAttr != null && toughAttr.hasModifier(idTough))
						toughAttr.removeModifier(idTough);
					if (kbAttr != null && kbAttr.hasModifier(idKb))
						kbAttr.removeModifier(idKb);
				});
	}

	// ============================================================
	// 3. FENRIR AI
	// ============================================================
	@SubscribeEvent
	public static void onFenrirTick(EntityTickEvent.Post event) {
		Entity fenrir = event.getEntity();
		// Every entity in the world reaches this listener, so the tag check comes first and is
		// cheap.
		if (!fenrir.getTags().contains("FenrirSkill"))
			return;
		if (!(fenrir.level() instanceof ServerLevel world))
			return;

		CompoundTag fNbt = fenrir.getPersistentData();
		int targetId = fNbt.getInt("TargetID");
		// Returns null when the target has unloaded or left this level, which sends control into
		// the retarget branch below.
		Entity victim = world.getEntity(targetId);

		// Life counts this wolf's ticks toward the 200-tick limit for the current chase and is
		// reset to 0 for each new target.
		int life = fNbt.getInt("Life") + 1;
		fNbt.putInt("Life", life);

		LostSagaParticleHelper.force(world, ParticleTypes.SOUL, fenrir.getX(), fenrir.getY() + 0.5, fenrir.getZ(), 4, 0.2,
				0.2, 0.2, 0.02);

		// Soul flames
		LostSagaParticleHelper.force(world, ParticleTypes.SOUL_FIRE_FLAME, fenrir.getX(), fenrir.getY() + 0.5,
				fenrir.getZ(), 2, 0.1, 0.1, 0.1, 0.01);

		// Chase the target until it explodes or the lifetime (200 ticks) runs out
		if (victim instanceof LivingEntity targetEntity && targetEntity.isAlive() && life < 200) {
			// Sets velocity directly each tick: 0.95 blocks per tick toward a point half a block
			// above the target's feet, so the wolf homes in as the target moves.
			Vec3 moveVec = targetEntity.position().add(0, 0.5, 0).subtract(fenrir.position()).normalize().scale(0.95);
			fenrir.setDeltaMovement(moveVec);
			float targetYaw = (float) (Math.atan2(moveVec.z, moveVec.x) * (180 / Math.PI)) - 90f;
			fenrir.setYRot(targetYaw);
			if (fenrir instanceof LivingEntity leFenrir) {
				leFenrir.yBodyRot = targetYaw;
				leFenrir.yHeadRot = targetYaw;
			}

			// Cek Jarak Ledakan
			if (fenrir.distanceTo(targetEntity) < 1.6) {
				executeExplosion(fenrir, targetEntity, world);
			}

		} else {
			// Logic Pindah Target
			int evo = fNbt.getInt("FenrirEvo");
			int jumps = fNbt.getInt("JumpCount");
			// Chain budget by evolution: 0 or 1 gives no chains, 2 gives one chain, and 3 or more
			// gives two chains.
			int maxJumps = (evo >= 3) ? 2 : (evo >= 2) ? 1 : 0;

			// When the target is lost or the time limit is reached and chains remain, the timer
			// restarts and a new target is sought without an explosion.
			if (jumps < maxJumps) {
				fNbt.putInt("Life", 0);
				findNextTarget(fenrir, world);
			} else {
				fenrir.discard(); // Mati kalau gak ada target lagi / mentok chain
			}
		}
	}

	// ============================================================
	// 4. LOGIC LEDAKAN & CHAIN
	// ============================================================
	private static void executeExplosion(Entity fenrir, LivingEntity victim, ServerLevel world) {
		CompoundTag fNbt = fenrir.getPersistentData();
		int evo = fNbt.getInt("FenrirEvo");
		float fullDmg = fNbt.getFloat("FenrirDmg");
		// Entities splashed around the main victim take half the stored damage: 25 becomes 12.5.
		float halfDmg = fullDmg / 2.0f;

		UUID ownerId = fNbt.contains("OwnerUUID") ? fNbt.getUUID("OwnerUUID") : null;
		// Resolves the owner only if that player is online in this level; otherwise owner stays
		// null and isAlly treats everyone as hostile.
		Player owner = (ownerId != null) ? world.getPlayerByUUID(ownerId) : null;

		// Evolution 1 or higher doubles the splash radius from 1.5 to 3.0 blocks, measured out
		// from the victim's bounding box.
		double radius = (evo >= 1) ? 3.0 : 1.5;
		int burnTicks = 100;

		// Soul explosion
		LostSagaParticleHelper.force(world, ParticleTypes.SOUL, victim.getX(), victim.getY() + 1.0, victim.getZ(), 80,
				radius, radius, radius, 0.1);

		world.playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.GENERIC_EXPLODE,
				SoundSource.PLAYERS, 1.5f, 1.2f);
		DamageSource fenrirDamageSource;

		// Attributing damage to the owner credits kills to that player. When the owner is offline,
		// damage is attributed to the wolf itself if it is living, and otherwise to a generic
		// source.
		if (owner != null) {
			// Damage is attributed to the owning player
			fenrirDamageSource = world.damageSources().playerAttack(owner);
		} else if (fenrir instanceof LivingEntity livingFenrir) {
			// Fallback when the owner is not online
			fenrirDamageSource = world.damageSources().mobAttack(livingFenrir);

		} else {
			fenrirDamageSource = world.damageSources().generic();
		}

		// Main victim, skipped if allied with the owner
		if (!isAlly(victim, owner)) {
			victim.hurt(fenrirDamageSource, fullDmg);
			victim.setRemainingFireTicks(burnTicks);
		}

		AABB area = victim.getBoundingBox().inflate(radius);
		for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, area)) {
			// The owner's UUID is checked separately because, with the owner offline, isAlly
			// returns false for everyone, including the owner.
			if (e != fenrir && e != victim && (ownerId == null || !e.getUUID().equals(ownerId)) && !isAlly(e, owner)) {
				e.hurt(fenrirDamageSource, halfDmg);
				e.setRemainingFireTicks(burnTicks);
				// Splash knockback points away from the wolf: 0.8 blocks horizontally plus a fixed
				// 0.4 upward.
				Vec3 kb = e.position().subtract(fenrir.position()).normalize().scale(0.8);
				e.push(kb.x, 0.4, kb.z);
			}
		}

		int jumps = fNbt.getInt("JumpCount");
		int maxJumps = (evo >= 3) ? 2 : (evo >= 2) ? 1 : 0;

		// Each explosion uses up one chain from the same evolution budget as onFenrirTick; once
		// the budget is gone, the wolf is removed.
		if (jumps < maxJumps) {
			fNbt.putInt("JumpCount", jumps + 1);

			// Reset lifetime for the next jump
			fNbt.putInt("Life", 0);

			findNextTarget(fenrir, world);
		} else {
			fenrir.discard();
		}
	}

	/**
	 * Picks the next chain target. It must be alive, within 10 blocks of the wolf, not the owner,
	 * not an ally, not a villager, and not already in HitList. The nearest candidate wins, and its
	 * UUID is appended to HitList. If no candidate exists, the wolf is discarded.
	 */
	private static void findNextTarget(Entity fenrir, ServerLevel world) {
		CompoundTag fNbt = fenrir.getPersistentData();
		String hitList = fNbt.getString("HitList");
		UUID ownerId = fNbt.contains("OwnerUUID") ? fNbt.getUUID("OwnerUUID") : null;
		Player owner = (ownerId != null) ? world.getPlayerByUUID(ownerId) : null;

		AABB searchArea = fenrir.getBoundingBox().inflate(10.0);
		// The box is only a coarse prefilter; the distanceTo check in the predicate enforces the
		// true 10-block sphere.
		List<LivingEntity> potentialTargets = world.getEntitiesOfClass(LivingEntity.class, searchArea,
				e -> e.isAlive() && fenrir.distanceTo(e) <= 10.0
						&& (ownerId == null || !e.getUUID().equals(ownerId)) && !isAlly(e, owner)
						&& !(e instanceof net.minecraft.world.entity.npc.AbstractVillager)
						&& !hitList.contains(e.getUUID().toString()));

		if (!potentialTargets.isEmpty()) {
			// Cari yang terdekat
			LivingEntity next = potentialTargets.stream()
					.min(java.util.Comparator.comparingDouble(fenrir::distanceToSqr)).orElse(null);

			if (next != null) {
				// Switching TargetID is enough to redirect the wolf: the next onFenrirTick
				// resolves the new id and steers toward it.
				fNbt.putInt("TargetID", next.getId());
				fNbt.putString("HitList", hitList + "," + next.getUUID().toString());
				world.playSound(null, fenrir.getX(), fenrir.getY(), fenrir.getZ(), SoundEvents.WOLF_GROWL,
						SoundSource.PLAYERS, 1.0f, 1.2f);
			} else {
				fenrir.discard();
			}
		} else {
			fenrir.discard(); // Gak ada target lain, bubar.
		}
	}

	/**
	 * Client-only listener, so the tooltip code can use client classes such as Screen without
	 * loading them on a server.
	 */
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class FenrirTooltip {
		/**
		 * Lowest priority lets higher-priority listeners add their lines first, so this handler
		 * can remove and replace them.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != net.mcreator.lostsagaitem.init.LostSagaItemModItems.FENRIR_COSTUME.get())
				return;

			net.minecraft.nbt.CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
					? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag()
					: new net.minecraft.nbt.CompoundTag();
			int lvl = tag.getInt("GearLevel");
			int evo = tag.getInt("EvolutionLevel");
			int effectiveLvl = Math.max(1, lvl);

			// Existing slot lines are removed before this handler inserts its own slot line, so
			// the tooltip never shows two.
			event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

			// A missing player, as in some tooltip contexts, shows the unmodified cooldown and
			// damage.
			float cdr = (event.getEntity() instanceof Player p)
					? net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getArmorCdr(p)
					: 0f;
			float bonusDmg = (event.getEntity() instanceof Player p1)
					? net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getDamageBonus(p1)
					: 0f;

			// Uses the same formula as the cast, converted to seconds: 400 ticks at level 1
			// becomes 20 seconds.
			float rawCdSec = (400f - Math.round((effectiveLvl - 1) * 3.4482758f)) / 20f;
			float finalCdSec = rawCdSec * (1.0f - cdr);
			float rawDmg = 15.0f + ((effectiveLvl - 1) * 2.0f);
			float finalDmg = rawDmg * (1.0f + bonusDmg);

			float cdRounded = Math.round(finalCdSec * 10f) / 10f;
			// Rounds to one decimal and drops a trailing ".0": 20.0 shows as "20", while 14.64
			// shows as "14.6".
			String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int) cdRounded)
					: String.valueOf(cdRounded);
			float dmgRounded = Math.round(finalDmg * 10f) / 10f;
			String dmgText = String.valueOf(dmgRounded).endsWith(".0") ? String.valueOf((int) dmgRounded)
					: String.valueOf(dmgRounded);
			// Percentages are truncated, so a reduction of 0.155 shows as 15%.
			String cdrText = (cdr > 0f) ? " \u00a7a(-" + (int) (cdr * 100) + "%)" : "";
			String bonusText = (bonusDmg > 0f) ? " \u00a7a(+" + (int) (bonusDmg * 100) + "%)" : "";

			final String pad = "\u00a7r         ";

			// Icon glyph from the item's custom font
			net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\ue001")
					.withStyle((net.minecraft.network.chat.Style s) -> s
							.withFont(ResourceLocation.parse("lost_saga_item:fenrir_costume")).withColor(0xFFFFFF));

			if (evo > 0) {
				// Any evolution above 2 is labelled III.
				String roman = (evo == 1) ? "I" : (evo == 2) ? "II" : "III";

				// Index 0 holds the item name, which is replaced by the icon glyph followed by the
				// level and evolution title.
				event.getToolTip()
						.set(0,
								net.minecraft.network.chat.Component.literal("").append(iconComp)
										.append(net.minecraft.network.chat.Component
												.literal(" \u00a7dFenrir Costume +" + lvl + " Evolution " + roman)));
			} else {
				// Normal (Tanpa Evo)
				event.getToolTip().set(0,
						net.minecraft.network.chat.Component.literal("").append(iconComp).append(
								net.minecraft.network.chat.Component.literal(" \u00a7eFenrir Costume +" + lvl)));
			}
			// Lines are inserted from index 1 onward, so they appear right under the name, ahead
			// of any lines other listeners left.
			int i = 1;
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "\u00a76Slot: \u00a7eArmor"));
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "\u00a79Defense +" + lvl));
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));
			event.getToolTip().add(i++,
					net.minecraft.network.chat.Component.literal("\u00a7fCast: Summon fenrir to lock target"));
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" \u00a77DMG: " + dmgText + bonusText));
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" \u00a77CD: " + cdText + "s" + cdrText));
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("\u00a7e\u00a7lGauge Cost: 2"));
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(""));

			// The shift state is read each time the tooltip is built, so the evolution details
			// appear while shift is held.
			if (net.minecraft.client.gui.screens.Screen.hasShiftDown()) {
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("\u00a78[Evolution Stats]"));
				event.getToolTip().add(i++,
						net.minecraft.network.chat.Component.literal("\u00a77Evo I : Increase Explode Area"));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("\u00a77Evo II : Chain attack 1x"));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("\u00a77Evo III : Chain attack 2x"));
			} else {
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("\u00a78[Hold Shift for Evolution Stats]"));
			}
		}
	}
}
