/*
 * Runs a helmet skill for the Kaito hat and its speed passive. While inactive, executeServerSkill
 * lifts the player 5 blocks, pins them there and shows a spinning box display overhead. Casting
 * again, attacking or left-clicking a block then throws the box as a projectile that a static list
 * tracks and onServerTick advances. On impact or timeout the projectile passes nearby non-allied
 * entities to NewKaitoEffectHandler.applyKaitoCharm. Hover state, cooldown and lock position live
 * in the player's persistent data, which executeServerSkill writes, onPlayerTick advances and
 * cancelSkill clears. A client-only nested class rebuilds the hat tooltip using the same duration
 * and cooldown formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsmckaitoflyProcedure;
import net.mcreator.lostsagaitem.procedures.LsmckaitoshootProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class KaitoHatHandler {
	/**
	 * A fixed id lets onPlayerTick find, compare and replace the same modifier each tick instead
	 * of stacking new ones.
	 */
	private static final ResourceLocation KAITO_SPEED_ID = ResourceLocation
			.fromNamespaceAndPath("lost_saga_item", "kaito_hat_speed_bonus");

	/**
	 * Decides which entities the flying box ignores: the owner, team-allied players, the owner's
	 * tamed pets, armor stands, or anything whose persistent data holds the owner's UUID under one
	 * of the listed keys. A null owner makes every entity a non-ally.
	 */
	private static boolean isAlly(net.minecraft.world.entity.Entity e, Player owner) {
		if (owner == null)
			return false;
		if (e == owner)
			return true;
		if (e instanceof Player p)
			return owner.isAlliedTo(p);
		if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner))
			return true;
		if (e instanceof net.minecraft.world.entity.decoration.ArmorStand)
			return true;
		CompoundTag nbt = e.getPersistentData();
		if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;
		if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
			return true;
		if (nbt.contains("KaitoMaster") && nbt.getUUID("KaitoMaster").equals(owner.getUUID()))
			return true;
		if (nbt.contains("NewKaitoMaster") && nbt.getUUID("NewKaitoMaster").equals(owner.getUUID()))
			return true;
		if (nbt.getBoolean("IsWitchSummon") && nbt.contains("OwnerUUID")
				&& nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;
		if (nbt.getBoolean("IsBugsSummon") && nbt.contains("OwnerUUID")
				&& nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;
		if (nbt.getBoolean("IsLichSummon") && nbt.contains("SummonMasterUUID")
				&& nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
			return true;
		return false;
	}

	/**
	 * Unlike isAlly, this excludes summons and pets of any owner from charming. For example, a
	 * type path like "zombie_summon" is excluded, but "summon_boss" fails this check and falls
	 * through to the NBT tests.
	 */
	private static boolean isPlayerSummon(net.minecraft.world.entity.Entity entity) {
		if (entity == null)
			return false;
		if (entity instanceof net.minecraft.world.entity.TamableAnimal pet && pet.isTame())
			return true;
		String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath()
				.toLowerCase();
		if (entityId.contains("summon") && !entityId.contains("boss"))
			return true;
		CompoundTag nbt = entity.getPersistentData();
		if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon"))
			return true;
		if (nbt.contains("OwnerUUID") || nbt.contains("SummonMasterUUID"))
			return true;
		return false;
	}

	/**
	 * Builds the three-float list that the display's transformation "scale" field expects.
	 */
	private static net.minecraft.nbt.ListTag floatList3(float x, float y, float z) {
		net.minecraft.nbt.ListTag l = new net.minecraft.nbt.ListTag();
		l.add(net.minecraft.nbt.FloatTag.valueOf(x));
		l.add(net.minecraft.nbt.FloatTag.valueOf(y));
		l.add(net.minecraft.nbt.FloatTag.valueOf(z));
		return l;
	}

	/**
	 * Mutable state of one thrown box: pos and vel advance each server tick, spawnPos stays fixed
	 * for the 30-block range check, age counts ticks for the 100-tick limit, evo picks blast size
	 * and duration is handed to the charm.
	 */
	static class KaitoHatProj {
		Vec3 pos, vel, spawnPos;
		Player owner;
		ServerLevel level;
		Display.ItemDisplay dummy;
		int age, evo, duration;

		public KaitoHatProj(Vec3 pos, Vec3 vel, Player owner, ServerLevel level, Display.ItemDisplay dummy, int evo,
				int duration) {
			this.pos = pos;
			this.vel = vel;
			this.spawnPos = pos;
			this.owner = owner;
			this.level = level;
			this.dummy = dummy;
			this.age = 0;
			this.evo = evo;
			this.duration = duration;
		}
	}

	/**
	 * Copy-on-write iteration walks a snapshot, so onServerTick can remove a finished projectile
	 * mid-loop without a ConcurrentModificationException.
	 */
	private static final List<KaitoHatProj> PROJECTILES = new CopyOnWriteArrayList<>();

	/**
	 * Acts as a toggle: with no active hover it starts one (hat equipped, off cooldown, 3 gauge
	 * paid), otherwise it throws the held box.
	 */
	public static void executeServerSkill(Player playerIn) {
		if (!(playerIn instanceof ServerPlayer player) || !player.isAlive())
			return;
		if (player.level().isClientSide())
			return;

		CompoundTag pData = player.getPersistentData();
		boolean isActive = pData.getBoolean("KaitoHatActive");

		// Another cast only blocks starting the skill; a hover that is already active can still
		// throw.
		if (!isActive && GlobalCastHandler.isCasting(player)) {
			return;
		}

		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.KAITO_HAT.get()).ifPresent(result -> {
			if (!isActive) {
				// Cooldown is checked before the gauge, so a cast on cooldown returns before
				// tryConsumeGauge is called.
				if (pData.getInt("KaitoHatCooldown") > 0)
					return;

				if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0))
					return;

				ServerLevel world = (ServerLevel) player.level();
				CompoundTag tag = result.stack().has(DataComponents.CUSTOM_DATA)
						? result.stack().get(DataComponents.CUSTOM_DATA).copyTag()
						: new CompoundTag();
				int lvl = tag.getInt("GearLevel");
				int evo = tag.getInt("EvolutionLevel");
				// A missing GearLevel reads as 0 and is treated as level 1; values above 30 are
				// capped.
				int effectiveLvl = Math.max(1, Math.min(30, lvl));

				float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);

				// Cooldown falls linearly from 1200 ticks at level 1 to 600 at level 30; level 15
				// gives 1200 - round(8400/29 = 289.7) = 910, and a 0.2 helmet reduction makes it
				// round(728) = 728.
				int rawCd = 1200 - Math.round(((effectiveLvl - 1) * 600f) / 29f);
				int cdTicks = Math.round(rawCd * (1.0f - cdr));

				// Charm duration rises from 200 ticks at level 1 to 2400 at level 30; level 15
				// gives 200 + round(30800/29 = 1062.1) = 1262. This is not the hover time.
				int durationTicks = 200 + Math.round(((effectiveLvl - 1) * 2200f) / 29f);

				// onPlayerTick teleports the player back to this stored point every tick.
				pData.putDouble("KaitoLockX", player.getX());
				pData.putDouble("KaitoLockY", player.getY() + 5.0);
				pData.putDouble("KaitoLockZ", player.getZ());
				player.teleportTo(player.getX(), player.getY() + 5.0, player.getZ());
				player.setNoGravity(true);

				// The 200-tick timer is the hover window before an automatic cancel, and ammo 1
				// allows exactly one throw. The cooldown is stored now but only counts down once
				// the hover ends.
				pData.putBoolean("KaitoHatActive", true);
				pData.putInt("KaitoHatTimer", 200);
				pData.putInt("KaitoHatAmmo", 1);
				pData.putInt("KaitoHatCooldown", cdTicks);
				pData.putInt("KaitoHatEvo", evo);
				pData.putInt("KaitoHatDuration", durationTicks);

				// Slot 0 is normalised to 1 here and in onPlayerTick, so both sides of the
				// gear-set comparison use the same value.
				int gearSet = pData.getInt("ActiveLostSagaSlot");
				pData.putInt("KaitoLockedGearSet", gearSet == 0 ? 1 : gearSet);

				LsmckaitoflyProcedure.execute(player);

				world.playSound(null, player.getX(), player.getY(), player.getZ(),
						net.minecraft.sounds.SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1f, 1.2f);

				// The display is set up by saving its own NBT, overlaying item, scale and
				// billboard, then reloading. Its UUID is stored so the tick can move it and
				// cancelSkill can discard it; if creation fails, no ID is stored and both skip it.
				Display.ItemDisplay d = EntityType.ITEM_DISPLAY.create(world);
				if (d != null) {
					d.setPos(player.getX(), player.getY() + 2.8, player.getZ());
					CompoundTag t = new CompoundTag();
					d.saveWithoutId(t);
					CompoundTag item = new CompoundTag();
					item.putString("id", "lost_saga_item:kaito_box");
					item.putInt("count", 1);
					t.put("item", item);

					CompoundTag trans = new CompoundTag();
					trans.put("scale", floatList3(1f, 1f, 1f));
					t.put("transformation", trans);
					t.putString("billboard", "fixed");

					d.load(t);
					world.addFreshEntity(d);
					pData.putUUID("KaitoHeldDummyID", d.getUUID());
				}
			} else {

				throwHeldBox(player);
			}
		});
	}

	/**
	 * Returns true only when a box was actually fired. Ammo is zeroed before shooting, so a second
	 * trigger such as the attack and left-click events firing together cannot throw twice.
	 */
	public static boolean throwHeldBox(ServerPlayer player) {
		CompoundTag pData = player.getPersistentData();

		if (!pData.getBoolean("KaitoHatActive"))
			return false;
		if (pData.getInt("KaitoShootDelay") > 0)
			return false;

		if (pData.getInt("KaitoHatAmmo") <= 0)
			return false;

		pData.putInt("KaitoHatAmmo", 0);

		LsstopProcedure.execute(player);
		LsmckaitoshootProcedure.execute(player);

		// Evolution and duration come from the values saved at cast time, not from the hat as
		// currently worn.
		shootKaitoBox(player, (ServerLevel) player.level(), pData.getInt("KaitoHatEvo"),
				pData.getInt("KaitoHatDuration"));

		// Ending the hover right after the throw restores gravity, removes the held box and starts
		// the item cooldown.
		cancelSkill(player);
		return true;
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		CompoundTag pData = player.getPersistentData();
		ServerLevel world = (ServerLevel) player.level();

		AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.KAITO_HAT.get()).ifPresentOrElse(r -> {
			int lvl = r.stack().has(DataComponents.CUSTOM_DATA)
					? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
					: 0;
			// The passive counts from 0, so an unlevelled hat gives no bonus; at level 20 the
			// ADD_MULTIPLIED_BASE modifier adds 0.20, i.e. 20% of base speed.
			int passiveLvl = Math.max(0, Math.min(30, lvl));
			double speedBonus = passiveLvl * 0.01;
			if (speedAttr != null) {
				AttributeModifier mod = speedAttr.getModifier(KAITO_SPEED_ID);
				// The modifier is rebuilt only when it is missing or its amount has drifted more
				// than 0.001. At passive 0 it is removed and not re-added.
				if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
					speedAttr.removeModifier(KAITO_SPEED_ID);
					if (passiveLvl > 0) {
						speedAttr.addTransientModifier(new AttributeModifier(KAITO_SPEED_ID, speedBonus,
								AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
					}
				}
			}
		}, () -> {
			// With no active hat, any leftover bonus is removed.
			if (speedAttr != null && speedAttr.hasModifier(KAITO_SPEED_ID))
				speedAttr.removeModifier(KAITO_SPEED_ID);
		});

		// The countdown pauses while hovering, so a 910-tick cooldown starts counting only once
		// the skill is cancelled or the box thrown.
		int cd = pData.getInt("KaitoHatCooldown");
		if (cd > 0 && !pData.getBoolean("KaitoHatActive"))
			pData.putInt("KaitoHatCooldown", cd - 1);

		if (!pData.getBoolean("KaitoHatActive"))
			return;

		// Switching to another gear set mid-hover ends the skill.
		int currentSet = pData.getInt("ActiveLostSagaSlot") == 0 ? 1 : pData.getInt("ActiveLostSagaSlot");
		if (currentSet != pData.getInt("KaitoLockedGearSet")) {
			cancelSkill(player);
			return;
		}

		// Zeroing velocity and teleporting to the lock point each tick, together with no gravity,
		// keeps the player fixed in the air.
		player.setDeltaMovement(0, 0, 0);
		player.teleportTo(pData.getDouble("KaitoLockX"), pData.getDouble("KaitoLockY"), pData.getDouble("KaitoLockZ"));

		if (pData.contains("KaitoHeldDummyID")) {
			net.minecraft.world.entity.Entity dummy = world.getEntity(pData.getUUID("KaitoHeldDummyID"));
			if (dummy != null) {
				dummy.teleportTo(player.getX(), player.getY() + 2.8, player.getZ());
				// Yaw advances 15 degrees per game tick, one full turn every 24 ticks.
				dummy.setYRot((world.getGameTime() * 15L) % 360L);
			}
		}

		// When the 200-tick timer runs out without a throw, the hover is cancelled, the box is
		// discarded and the cooldown still applies.
		int timer = pData.getInt("KaitoHatTimer");
		if (timer <= 0)
			cancelSkill(player);
		else
			pData.putInt("KaitoHatTimer", timer - 1);
	}

	/**
	 * The box spawns 1.2 blocks ahead of the eyes and moves 1.5 blocks per tick along the look
	 * direction. If the display cannot be created, nothing is queued and no sound plays.
	 */
	private static void shootKaitoBox(ServerPlayer player, ServerLevel world, int evo, int duration) {
		Vec3 look = player.getLookAngle().normalize();
		Vec3 spawnPos = player.getEyePosition().add(look.scale(1.2));

		Display.ItemDisplay d = EntityType.ITEM_DISPLAY.create(world);
		if (d != null) {
			d.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
			CompoundTag t = new CompoundTag();
			d.saveWithoutId(t);
			CompoundTag item = new CompoundTag();
			item.putString("id", "lost_saga_item:kaito_box");
			item.putInt("count", 1);
			t.put("item", item);

			CompoundTag trans = new CompoundTag();
			trans.put("scale", floatList3(1f, 1f, 1f));
			t.put("transformation", trans);
			// "center" makes the flying box face the viewer, unlike the "fixed" held box.
			t.putString("billboard", "center");

			d.load(t);
			world.addFreshEntity(d);

			PROJECTILES.add(new KaitoHatProj(spawnPos, look.scale(1.5), player, world, d, evo, duration));
			world.playSound(null, player.getX(), player.getY(), player.getZ(),
					net.minecraft.sounds.SoundEvents.WIND_CHARGE_THROW, SoundSource.PLAYERS, 1f, 1.5f);
		}
	}

	/**
	 * Each server tick moves every projectile one step. Block collision is tested first, and
	 * entities are swept only when no block is hit.
	 */
	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		for (KaitoHatProj proj : PROJECTILES) {
			proj.age++;
			Vec3 nextPos = proj.pos.add(proj.vel);

			proj.level.sendParticles(net.minecraft.core.particles.ParticleTypes.ENCHANT, proj.pos.x, proj.pos.y,
					proj.pos.z, 2, 0.1, 0.1, 0.1, 0.05);

			// Ray-clipping from the current to the next position catches walls between steps, so a
			// 1.5-block step does not pass through thin blocks.
			ClipContext ctx = new ClipContext(proj.pos, nextPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
					proj.owner);
			BlockHitResult bHit = proj.level.clip(ctx);

			boolean hit = false;
			Vec3 explodePos = nextPos;

			if (bHit.getType() != HitResult.Type.MISS) {
				hit = true;
				explodePos = bHit.getLocation();
			} else {
				// The swept box is widened by 0.5. The first non-ally found sets the explosion one
				// block above its feet.
				AABB hitBox = new AABB(proj.pos, nextPos).inflate(0.5);
				List<LivingEntity> hits = proj.level.getEntitiesOfClass(LivingEntity.class, hitBox,
						e -> e.isAlive() && !isAlly(e, proj.owner));
				if (!hits.isEmpty()) {
					hit = true;
					explodePos = hits.get(0).position().add(0, 1, 0);
				}
			}

			// Range is measured before moving and overrides any earlier hit point; at 1.5 blocks
			// per step, 30 blocks is reached after about 20 steps.
			if (proj.pos.distanceTo(proj.spawnPos) >= 30.0) {
				hit = true;
				explodePos = proj.pos;
			}

			if (hit || proj.age > 100) {
				proj.dummy.discard();

				int maxTargets = 1;
				double aoeSize = 2.5;
				float particleSize = 1.5f;
				int particleCount = 40;

				// Evo 0 charms 1 target within 2.5, evo 1 charms 2 within 3.5, evo 2 charms 3
				// within 4.5, and evo 3 or more charms up to 999 within 6.0. Negative values keep
				// the evo 0 settings.
				if (proj.evo == 1) {
					maxTargets = 2;
					aoeSize = 3.5;
					particleSize = 2.0f;
					particleCount = 60;
				} else if (proj.evo == 2) {
					maxTargets = 3;
					aoeSize = 4.5;
					particleSize = 2.5f;
					particleCount = 80;
				} else if (proj.evo >= 3) {
					maxTargets = 999;
					aoeSize = 6.0;
					particleSize = 3.0f;
					particleCount = 120;
				}

				// White and black dust plus a poof, spread over half the blast size, mark the
				// explosion.
				proj.level.sendParticles(
						new net.minecraft.core.particles.DustParticleOptions(
								new org.joml.Vector3f(1f, 1f, 1f), particleSize),
						explodePos.x, explodePos.y, explodePos.z, particleCount, aoeSize / 2, aoeSize / 2,
						aoeSize / 2, 0.2);

				proj.level.sendParticles(
						new net.minecraft.core.particles.DustParticleOptions(
								new org.joml.Vector3f(0f, 0f, 0f), particleSize),
						explodePos.x, explodePos.y, explodePos.z, particleCount, aoeSize / 2, aoeSize / 2,
						aoeSize / 2, 0.2);

				proj.level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF, explodePos.x, explodePos.y,
						explodePos.z, particleCount / 2, aoeSize / 2, aoeSize / 2, aoeSize / 2, 0.1);

				proj.level.playSound(null, explodePos.x, explodePos.y, explodePos.z,
						net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.8f, 1.5f);

				// The blast area is a cube extending aoeSize in every direction, e.g. 5x5x5 blocks
				// at evo 0.
				AABB blastArea = new AABB(explodePos.x - aoeSize, explodePos.y - aoeSize, explodePos.z - aoeSize,
						explodePos.x + aoeSize, explodePos.y + aoeSize, explodePos.z + aoeSize);

				// Excludes allies, entities already charmed, and pets or summons of any owner.
				List<LivingEntity> targets = proj.level.getEntitiesOfClass(LivingEntity.class, blastArea,
						e -> e.isAlive() && !isAlly(e, proj.owner)
								&& !NewKaitoEffectHandler.isKaitoCharmed(e)
								&& !isPlayerSummon(e));

				int tamedCount = 0;
				// Targets are taken in the order getEntitiesOfClass returns them, not by distance,
				// until maxTargets is reached.
				for (LivingEntity target : targets) {
					if (tamedCount >= maxTargets)
						break;

					int tamingDurationTicks = proj.duration;

					NewKaitoEffectHandler.applyKaitoCharm(target,
							tamingDurationTicks, proj.owner.getUUID());
					tamedCount++;
				}

				// Removing from the list during the loop is allowed because the loop iterates a
				// snapshot.
				PROJECTILES.remove(proj);
			} else {
				// The tracked position and the visible display move together.
				proj.pos = nextPos;
				proj.dummy.setPos(proj.pos.x, proj.pos.y, proj.pos.z);
			}
		}
	}

	@SubscribeEvent
	public static void onAttack(net.neoforged.neoforge.event.entity.player.AttackEntityEvent event) {
		if (event.getEntity() instanceof ServerPlayer player
				&& player.getPersistentData().getBoolean("KaitoHatActive")) {
			throwHeldBox(player);
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onLeftClickBlock(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock e) {
		if (e.getEntity() instanceof ServerPlayer player
				&& player.getPersistentData().getBoolean("KaitoHatActive")) {
			throwHeldBox(player);
			e.setCanceled(true);
		}
	}

	/**
	 * Returns early when inactive, so the throw, timer, gear switch, death and logout paths can
	 * all call it without repeating the cleanup.
	 */
	public static void cancelSkill(ServerPlayer player) {
		CompoundTag pData = player.getPersistentData();
		if (!pData.getBoolean("KaitoHatActive"))
			return;

		pData.putBoolean("KaitoHatActive", false);
		player.setNoGravity(false);
		LsstopProcedure.execute(player);

		if (pData.contains("KaitoHeldDummyID")) {
			net.minecraft.world.entity.Entity dummy = ((ServerLevel) player.level())
					.getEntity(pData.getUUID("KaitoHeldDummyID"));
			if (dummy != null)
				dummy.discard();
			pData.remove("KaitoHeldDummyID");
		}

		// The item cooldown mirrors the persistent counter for display; removing it first replaces
		// any older value. Meanwhile onPlayerTick keeps decrementing the persistent count, e.g.
		// from 910.
		int cd = pData.getInt("KaitoHatCooldown");

		player.getCooldowns().removeCooldown(LostSagaItemModItems.KAITO_HAT.get());
		player.getCooldowns().addCooldown(LostSagaItemModItems.KAITO_HAT.get(), cd);
	}

	@SubscribeEvent
	public static void onPlayerDeath(LivingDeathEvent event) {
		// Cancelling on death keeps a respawned player from keeping no gravity and a stale box.
		if (event.getEntity() instanceof ServerPlayer p && p.getPersistentData().getBoolean("KaitoHatActive"))
			cancelSkill(p);
	}

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Cancelling on logout clears the hover before the player leaves.
		if (event.getEntity() instanceof ServerPlayer p && p.getPersistentData().getBoolean("KaitoHatActive"))
			cancelSkill(p);
	}

	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		// Re-applies the item cooldown from the remaining persistent ticks, so the cooldown
		// display reflects it again after logging in.
		if (event.getEntity() instanceof ServerPlayer p) {
			int cd = p.getPersistentData().getInt("KaitoHatCooldown");
			if (cd > 0)
				p.getCooldowns().addCooldown(LostSagaItemModItems.KAITO_HAT.get(), cd);
		}
	}

	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class KaitoHatTooltip {
		@SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.KAITO_HAT.get())
				return;

			CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
					? stack.get(DataComponents.CUSTOM_DATA).copyTag()
					: new CompoundTag();
			int lvl = tag.getInt("GearLevel");
			int evo = tag.getInt("EvolutionLevel");

			int effectiveLvl = Math.max(1, Math.min(30, lvl));
			int passiveLvl = Math.max(0, Math.min(30, lvl));

			// Drops any existing "Slot:" lines so only the one added below remains.
			event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

			// With no player, for example when a tooltip is built outside a world, no reduction is
			// shown.
			float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0f;
			// Uses the same tick formulas as the cast, divided by 20 into seconds; level 15 gives
			// 1262/20 = 63.1 s duration and 910/20 = 45.5 s cooldown.
			float durSec = (200f + Math.round(((effectiveLvl - 1) * 2200f) / 29f)) / 20f;
			float rawCdSec = (1200f - Math.round(((effectiveLvl - 1) * 600f) / 29f)) / 20f;
			float finalCdSec = rawCdSec * (1.0f - cdr);

			// One decimal is formatted and then ".0" is stripped, so 60.0 shows as "60" while 45.5
			// stays "45.5".
			String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
			String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
			// The reduction is shown as a truncated percentage, e.g. 0.157 becomes "-15%".
			String cdrText = (cdr > 0) ? " §a(-" + (int) (cdr * 100) + "%)" : "";
			String pad = "§r         ";

			net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component
					.literal("\ue001")
					.withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:kaito_hat"))
							.withColor(0xFFFFFF));

			if (evo > 0) {
				// Any evolution above 2 is labelled III.
				String roman = (evo == 1) ? "I" : (evo == 2) ? "II" : "III";
				event.getToolTip().set(0, Component.literal("").append(iconComp)
						.append(Component.literal(" §dKaito Hat +" + lvl + " Evolution " + roman)));
			} else {
				event.getToolTip().set(0, Component.literal("").append(iconComp)
						.append(Component.literal(" §eKaito Hat +" + lvl)));
			}

			// Custom lines are inserted just below the name line.
			int i = 1;
			event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
			event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + passiveLvl));
			event.getToolTip().add(i++, Component.literal(pad));
			event.getToolTip()
					.add(i++,
							Component.literal(
									"§fCast: Throw a gift box that hypnotizes the target into an ally"));
			event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
			event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
			event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));

			event.getToolTip().add(i++, Component.literal(""));
			// Evolution details appear only while Shift is held; otherwise a hint line is shown.
			if (Screen.hasShiftDown()) {
				event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
				event.getToolTip().add(i++, Component.literal("§7Evo I : Increase area and 2x target"));
				event.getToolTip().add(i++, Component.literal("§7Evo II : Increase area and 3x target"));
				event.getToolTip()
						.add(i++, Component.literal("§7Evo III : Increase area and all target in area"));
			} else {
				event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
			}
		}
	}
}
