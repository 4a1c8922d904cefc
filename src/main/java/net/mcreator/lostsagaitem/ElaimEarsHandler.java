/*
 * Runs a helmet skill that launches a water wave and pays for it with gauge and a cooldown.
 * castSkill checks the cooldown and gauge, then stores the wave's origin, facing and levels in the
 * player's persistent data. onPlayerTick reads those keys: after a 9-tick delay it moves the wave
 * out one block per tick, spawning particles and damaging non-allies in a shape set by the
 * evolution level. Targets carry their own keys: ElaimHitTime sets when they can be hit again, and
 * ElaimBubbleTrap drives the trap effect in onTargetTick. The client tooltip repeats the same
 * formulas to show stats.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModParticleTypes;
import net.mcreator.lostsagaitem.procedures.LssummshootProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The annotation registers every static handler here automatically; the nested tooltip class is
 * registered separately for the client only.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class ElaimEarsHandler {
	/**
	 * Decides which entities the wave skips. With a null owner it returns false, so nothing is
	 * spared. The checks run from plain identity tests to registry and NBT lookups, and the first
	 * match decides the result.
	 */
	private static boolean isAlly(Entity e, Player owner) {
		if (owner == null)
			return false;
		// 1. Player and allies
		if (e == owner)
			return true;
		// A player is spared only when owner.isAlliedTo says so, for example on the same team. A
		// non-allied player returns false here and never reaches the summon checks below.
		if (e instanceof Player p)
			return owner.isAlliedTo(p);
		// 2. Tamable pets
		if (e instanceof net.minecraft.world.entity.TamableAnimal tamable) {
			if (tamable.isOwnedBy(owner))
				return true;
		}
		// 3. General exceptions
		if (e instanceof net.minecraft.world.entity.npc.Villager)
			return true;
		if (e instanceof ArmorStand)
			return true;
		// Protect all summons registered with the "summon" keyword (except bosses)
		net.minecraft.resources.ResourceLocation entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
				.getKey(e.getType());
		// Only the registry path is matched, so "summon" anywhere in it counts whatever the
		// namespace; a path with both "summon" and "boss" is still hit.
		String entityPath = entityId.getPath().toLowerCase();
		if (entityPath.contains("summon") && !entityPath.contains("boss")) {
			return true;
		}
		// Special summons controlled by tags
		net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();
		// getBoolean reads an absent key as false, so entities without these flags fall through to
		// the owner checks.
		if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) {
			return true;
		}
		// Summons controlled by owner NBT tags
		if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;
		// contains guards each getUUID, so entities without the key skip the comparison; a summon
		// whose stored owner is a different player is not spared.
		if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
			return true;
		return false;
	}

	/**
	 * Casts the skill for a server player. It does nothing while a cast lock is active or no
	 * active copy of the item is found. The cooldown and in-progress checks run before the gauge
	 * is spent, so a rejected cast costs no gauge.
	 */
	public static void castSkill(ServerPlayer player) {
		if (GlobalCastHandler.isCasting(player))
			return;
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ELAIM_EARS.get()).ifPresent(result -> {
			CompoundTag pData = player.getPersistentData();
			// A positive TsunamiDelay or TsunamiTick means a wave is still pending or moving; a
			// second cast would overwrite its stored origin and levels.
			if (pData.getInt("ElaimEars_CD") > 0 || pData.getInt("TsunamiDelay") > 0 || pData.getInt("TsunamiTick") > 0)
				return;
			if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0))
				return;

			// Extract gear level and evolution level from the equipped item
			ItemStack stack = result.stack();
			// GearLevel defaults to 0 if missing
			int lvl = stack.has(DataComponents.CUSTOM_DATA)
					? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
					: 0;
			// With no custom data this reads 0, which the tick handler treats as the base straight
			// wave.
			int evo = stack.has(DataComponents.CUSTOM_DATA)
					? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel")
					: 0;

			// Clamp lvl to at least 1 for all stat calculations so 0-level items use the same values as level 1.
			int effectiveLvl = Math.max(1, lvl);

			// cdr is a fraction of the cooldown removed. Example: at level 15, rawCd = 500 -
			// round(14*100/29 ≈ 48.3) = 452 ticks, and with cdr 0.2 the final value is
			// round(361.6) = 362. Level 30 gives 400 before CDR.
			float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);

			// Cooldown shrinks by up to 100 ticks from level 1 to level 30
			int rawCd = 500 - Math.round((effectiveLvl - 1) * 100.0f / 29.0f);
			// Apply CDR to cooldown integer (Ticks)
			int finalCd = Math.round(rawCd * (1.0f - cdr));

			// Register and apply the authoritative server-side active timer (NBT)
			pData.putInt("ElaimEars_CD", finalCd);

			// Puts the NBT timer on the item cooldown so the client shows it; the cast check above
			// reads only the NBT value.
			player.getCooldowns().addCooldown(LostSagaItemModItems.ELAIM_EARS.get(), finalCd);
			// The 9-tick lock covers the same span as the TsunamiDelay set below.
			GlobalCastHandler.lockPlayerCast(player, 9);
			LssummshootProcedure.execute(player);

			// Everything the wave needs is fixed here. Because the tick handler reads only these
			// keys, moving or turning after the cast does not steer the wave, and swapping the
			// item does not change the level used for damage.
			pData.putInt("TsunamiDelay", 9);
			pData.putInt("TsunamiEvo", evo);
			pData.putInt("TsunamiLvl", lvl);
			pData.putFloat("TsunamiYaw", player.getYRot());
			pData.putDouble("TsunamiX", player.getX());
			pData.putDouble("TsunamiY", player.getY());
			pData.putDouble("TsunamiZ", player.getZ());
		});
	}

	/**
	 * Reapplies the remaining ElaimEars_CD ticks as the item cooldown on login, so the visible
	 * cooldown matches the stored timer.
	 */
	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			int cd = player.getPersistentData().getInt("ElaimEars_CD");
			if (cd > 0) {
				player.getCooldowns().addCooldown(LostSagaItemModItems.ELAIM_EARS.get(), cd);
			}
		}
	}

	/**
	 * Runs on the server for each player every tick. It handles, in order, the speed bonus, the
	 * cooldown countdown, the cast delay and one wave step. The delay block sets TsunamiTick
	 * before the wave block reads it, so the first step comes on the same tick the delay ends.
	 */
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide())
			return;
		ServerLevel world = (ServerLevel) player.level();
		CompoundTag nbt = player.getPersistentData();

		AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
		// A fixed id lets the modifier be found and replaced each tick instead of stacking.
		ResourceLocation id = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "elaim_ears_speed_bonus");

		// Apply speed bonus, active only while Elaim Ears is equipped.
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ELAIM_EARS.get()).ifPresentOrElse(r -> {
			int lvl = r.stack().has(DataComponents.CUSTOM_DATA)
					? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
					: 0;
			int effectiveLvl = Math.max(1, lvl);
			// Example: level 30 gives 29*0.6/29 = 0.6, which ADD_MULTIPLIED_BASE applies as +60%
			// of base speed. Levels 0 and 1 give 0.
			double bonus = (effectiveLvl - 1) * 0.6 / 29.0;
			if (speedAttr != null) {
				// The modifier is rebuilt only when it is missing or its amount differs by more
				// than 0.001, so it is not removed and re-added every tick. At level 1 nothing is
				// added back, so no zero-value modifier is left.
				if (!speedAttr.hasModifier(id) || Math.abs(speedAttr.getModifier(id).amount() - bonus) > 0.001) {
					speedAttr.removeModifier(id);
					if (effectiveLvl > 1) {
						speedAttr.addTransientModifier(
								new AttributeModifier(id, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
					}
				}
			}
		}, () -> {
			// Remove speed bonus when the item is no longer equipped.
			if (speedAttr != null && speedAttr.hasModifier(id))
				speedAttr.removeModifier(id);
		});

		// Decrement skill cooldown
		int cd = nbt.getInt("ElaimEars_CD");
		// The countdown runs whether or not the item is worn, so the cooldown still runs out while
		// it is unequipped.
		if (cd > 0)
			nbt.putInt("ElaimEars_CD", cd - 1);

		// Countdown delay after casting
		int delay = nbt.getInt("TsunamiDelay");
		if (delay > 0) {
			nbt.putInt("TsunamiDelay", delay - 1);
			// delay holds the value read before the decrement, so this fires as the delay reaches
			// 0, nine ticks after the cast.
			if (delay == 1) {
				nbt.putInt("TsunamiTick", 1);
				// Wave trigger sound effect
				world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.PLAYERS,
						2.0f, 0.5f);
			}
		}

		// TsunamiTick is both the step counter and the wave's distance in blocks from the origin,
		// starting at 1.
		int tsunamiTick = nbt.getInt("TsunamiTick");
		if (tsunamiTick > 0) {
			int evo = nbt.getInt("TsunamiEvo");
			int lvl = nbt.getInt("TsunamiLvl");

			// Use effectiveLvl so 0-level items calculate using the level 1 values.
			int effectiveLvl = Math.max(1, lvl);

			// Wave lasts 20 ticks from Evo I onward, 15 ticks otherwise
			int maxTick = (evo >= 1) ? 20 : 15;

			// Damage grows by up to 25 from level 1 to level 30
			float baseDmg = 15.0f + ((effectiveLvl - 1) * 25.0f / 29.0f);
			// Apply the player's damage bonus to the wave damage.
			float finalDmg = baseDmg * (1.0f + GlobalSkillDamageHelper.getDamageBonus(player));

			float yaw = nbt.getFloat("TsunamiYaw");
			double startX = nbt.getDouble("TsunamiX");
			double startY = nbt.getDouble("TsunamiY");
			double startZ = nbt.getDouble("TsunamiZ");
			// Uses Minecraft's yaw convention, where yaw 0 faces +Z: (dx, dz) = (-sin, cos). For
			// example, yaw 90 gives (-1, 0), which faces -X.
			double playerRad = Math.toRadians(yaw);
			double dx = -Math.sin(playerRad);
			double dz = Math.cos(playerRad);

			if (evo <= 1) {
				// Evo I / Base: Shoot a straight wave forward from the player
				double waveX = startX + (dx * tsunamiTick);
				double waveZ = startZ + (dz * tsunamiTick);
				// (cos, sin) is at right angles to the forward vector, so the points at w = -2..2
				// form a line five blocks wide across the wave front.
				double px = Math.cos(playerRad);
				double pz = Math.sin(playerRad);

				for (int w = -2; w <= 2; w++) {
					spawnWaveParticles(world, waveX + (px * w), startY + 0.5, waveZ + (pz * w));
				}

				world.playSound(null, BlockPos.containing(waveX, startY, waveZ), SoundEvents.GENERIC_SPLASH,
						SoundSource.PLAYERS, 1.0f, 1.2f);

				// The box spans 6 blocks square around the wave centre, from one block below to
				// three above the cast height. That height stays fixed even if the terrain rises.
				AABB hitBox = new AABB(waveX - 3, startY - 1, waveZ - 3, waveX + 3, startY + 3, waveZ + 3);
				hitEntitiesInWave(world, player, hitBox, dx, dz, finalDmg, evo);
			} else if (evo == 2) {
				// Evo II: Large half-circle radius centered on the cast position
				for (int i = -90; i <= 90; i += 10) {
					// Nineteen points, from yaw-90 to yaw+90 in 10-degree steps, trace the front
					// half-circle at the current radius.
					double rad = Math.toRadians(yaw + i);
					spawnWaveParticles(world, startX + (-Math.sin(rad) * tsunamiTick), startY + 0.5,
							startZ + (Math.cos(rad) * tsunamiTick));
				}
				world.playSound(null, BlockPos.containing(startX, startY, startZ), SoundEvents.GENERIC_SPLASH,
						SoundSource.PLAYERS, 1.5f, 0.8f);

				// The box is the circle's square bound plus 2 blocks; hitEntitiesInRadius then
				// narrows it to the ring band.
				AABB hitBox = new AABB(startX - tsunamiTick - 2, startY - 1, startZ - tsunamiTick - 2,
						startX + tsunamiTick + 2, startY + 3, startZ + tsunamiTick + 2);
				hitEntitiesInRadius(world, player, hitBox, startX, startZ, tsunamiTick, dx, dz, true, finalDmg, evo);
			} else if (evo >= 3) {
				// Evo III: Full 360-degree circular area centered on the cast position
				for (int i = 0; i < 360; i += 10) {
					// Thirty-six points, one every 10 degrees, make a full circle. Yaw is not
					// used, so the ring is the same whichever way the player faced.
					double rad = Math.toRadians(i);
					spawnWaveParticles(world, startX + (-Math.sin(rad) * tsunamiTick), startY + 0.5,
							startZ + (Math.cos(rad) * tsunamiTick));
				}
				world.playSound(null, BlockPos.containing(startX, startY, startZ), SoundEvents.GENERIC_SPLASH,
						SoundSource.PLAYERS, 2.0f, 0.5f);

				AABB hitBox = new AABB(startX - tsunamiTick - 2, startY - 1, startZ - tsunamiTick - 2,
						startX + tsunamiTick + 2, startY + 3, startZ + tsunamiTick + 2);
				hitEntitiesInRadius(world, player, hitBox, startX, startZ, tsunamiTick, dx, dz, false, finalDmg, evo);
			}

			// Example with maxTick 15: steps run at TsunamiTick 1 to 15. After step 15 the
			// increment gives 16 and the wave ends, so it reaches 15 blocks, or 20 from Evo I.
			if (++tsunamiTick > maxTick) {
				nbt.putInt("TsunamiTick", 0);
			} else {
				nbt.putInt("TsunamiTick", tsunamiTick);
			}
		}
	}

	// Spawns splash, cloud and bubble particles at one point of the wave
	private static void spawnWaveParticles(ServerLevel world, double x, double y, double z) {
		// Counts and spreads apply to each point, so one Evo III step sends these three bursts at
		// all 36 ring points.
		LostSagaParticleHelper.force(world, ParticleTypes.SPLASH, x, y, z, 15, 0.5, 0.5, 0.5, 0.2);
		LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, x, y, z, 2, 0.5, 0.5, 0.5, 0.05);
		LostSagaParticleHelper.force(world, ParticleTypes.BUBBLE_POP, x, y + 0.5, z, 5, 0.5, 0.5, 0.5, 0.1);
	}

	// Hits entities inside the straight wave (base and evo 1)
	private static void hitEntitiesInWave(ServerLevel world, Player player, AABB box, double dx, double dz, float damage,
			int evo) {
		// Allies are filtered out before the loop, so the loop needs no ally check.
		java.util.List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, box,
				e -> e.isAlive() && !isAlly(e, player));

		for (LivingEntity target : targets) {
			long lastHit = target.getPersistentData().getLong("ElaimHitTime");
			// ElaimHitTime is stored on the target and shared by both wave kinds and all casters.
			// A target can be hit at most once every 16 ticks, so one that moves along with the
			// wave is not hit on every step. An absent key reads 0, which lets the first hit
			// through.
			if (world.getGameTime() - lastHit > 15) {
				target.hurt(world.damageSources().playerAttack(player), damage);

				// Knockback
				target.setDeltaMovement(target.getDeltaMovement().add(dx * 1.5, 0.6, dz * 1.5));
				target.hasImpulse = true;

				target.getPersistentData().putLong("ElaimHitTime", world.getGameTime());

				if (evo >= 3) {
					// Evolution III Effect: Trap the target inside a water bubble
					applyBubbleTrap(target);
				}
			}
		}
	}

	// Hits entities on the ring of a circular or half-circular wave (evo 2 and 3)
	private static void hitEntitiesInRadius(ServerLevel world, Player player, AABB box, double startX, double startZ,
			int radius, double dirX, double dirZ, boolean isHalfCircle, float damage, int evo) {
		java.util.List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, box,
				e -> e.isAlive() && !isAlly(e, player));

		for (LivingEntity target : targets) {
			double dX = target.getX() - startX;
			double dZ = target.getZ() - startZ;
			double distance = Math.sqrt(dX * dX + dZ * dZ);

			// Only targets within 2 blocks of the current radius are hit; for example, radius 10
			// hits distances 8 to 12. Closer targets were in the band on earlier steps.
			if (distance >= radius - 2 && distance <= radius + 2) {
				if (isHalfCircle) {
					// The dot product with the forward vector is negative for targets behind the
					// cast facing; a target exactly sideways (dot 0) is still hit.
					double dot = dX * dirX + dZ * dirZ;
					if (dot < 0)
						continue; // Exclude anything behind the player in the half-circle zone
				}

				long lastHit = target.getPersistentData().getLong("ElaimHitTime");
				if (world.getGameTime() - lastHit > 15) {
					target.hurt(world.damageSources().playerAttack(player), damage);

					// Knockback points away from the cast origin with horizontal strength 1.5 and
					// the same 0.6 upward push as the straight wave.
					double kbX = (dX / distance) * 1.5;
					double kbZ = (dZ / distance) * 1.5;
					target.setDeltaMovement(target.getDeltaMovement().add(kbX, 0.6, kbZ));
					target.hasImpulse = true;

					target.getPersistentData().putLong("ElaimHitTime", world.getGameTime());

					if (evo >= 3) {
						applyBubbleTrap(target);
					}
				}
			}
		}
	}

	/**
	 * Levitation at amplifier 1 and the ElaimBubbleTrap counter both last 100 ticks; a new hit
	 * resets the counter to 100.
	 */
	private static void applyBubbleTrap(LivingEntity target) {
		target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 100, 1, false, false));
		target.getPersistentData().putInt("ElaimBubbleTrap", 100);
	}

	/**
	 * Runs for every entity on the server each tick but does work only while ElaimBubbleTrap is
	 * positive, so it pairs with applyBubbleTrap.
	 */
	@SubscribeEvent
	public static void onTargetTick(EntityTickEvent.Post event) {
		if (!(event.getEntity() instanceof LivingEntity entity) || entity.level().isClientSide())
			return;
		CompoundTag data = entity.getPersistentData();

		int timer = data.getInt("ElaimBubbleTrap");
		if (timer > 0) {
			data.putInt("ElaimBubbleTrap", timer - 1);

			ServerLevel world = (ServerLevel) entity.level();

			// Halve horizontal movement while trapped
			Vec3 currentVel = entity.getDeltaMovement();
			// Halving every tick compounds, so horizontal speed drops to a half, then a quarter,
			// and so on; vertical motion is left to levitation.
			entity.setDeltaMovement(currentVel.x * 0.5, currentVel.y, currentVel.z * 0.5);

			if (entity instanceof Player p) {
				// A 2-tick slowness at amplifier 224 is renewed on each trapped tick and is large
				// enough to cancel a player's walking speed; other mobs get only the velocity
				// halving.
				p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 2, 224, false, false));
			}

			// Spawn the bubble costume particle every other tick.
			if (entity.tickCount % 2 == 0) {
				// On even tickCount values, one bubble particle is placed at the entity's
				// mid-height.
				LostSagaParticleHelper.force(world, LostSagaItemModParticleTypes.BUBBLE_COSTUME_PARTICLE.get(),
						entity.getX(), entity.getY() + (entity.getBbHeight() / 2.0), entity.getZ(), 1, 0.0, 0.0, 0.0,
						0.0);
			}

			// Timer 1 is the last trapped tick, so the sound and pop burst mark the release.
			if (timer == 1) {
				world.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
						SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.PLAYERS, 1.2f, 1.5f);
				LostSagaParticleHelper.force(world, ParticleTypes.BUBBLE_POP, entity.getX(), entity.getY() + 1.0,
						entity.getZ(), 15, 0.5, 0.5, 0.5, 0.05);
			}
		}
	}

	/**
	 * Registered only on the client, where Screen and the shift-key state are available.
	 */
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class ElaimEarsTooltip {
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() == LostSagaItemModItems.ELAIM_EARS.get()) {
				net.minecraft.nbt.CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
						? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag()
						: new net.minecraft.nbt.CompoundTag();
				int lvl = tag.getInt("GearLevel");
				int evo = tag.getInt("EvolutionLevel");

				// Clamp lvl to at least 1 for all stat calculations so 0-level items display the same stats as level 1.
				int effectiveLvl = Math.max(1, lvl);

				// Remove existing slot lines
				event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

				// Retrieve CDR and Damage Bonus from the player for accurate display.
				float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0;
				// With no player entity, both the reduction and the bonus are 0 and base stats are
				// shown.
				float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0;

				// Calculate approximate final stats using FLOAT division to preserve decimals.
				float rawCdSec = (500.0f - Math.round((effectiveLvl - 1) * 100.0f / 29.0f)) / 20.0f;
				float finalCdSec = rawCdSec * (1.0f - cdr);
				float rawDmg = 15.0f + ((effectiveLvl - 1) * 25.0f / 29.0f);
				float finalDmg = rawDmg * (1.0f + bonusDmg);

				// Format to remove .0 if it's a whole number (e.g., 10.0 -> 10)
				String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
				// The percent is cut down, not rounded: cdr 0.155 shows as "-15%".
				String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";
				String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
				String bonusText = bonusDmg > 0 ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";

				// The one-character literal is drawn with the item's own font resource instead of
				// the default font.
				net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component
						.literal("\ue001").withStyle(s -> s
								.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:elaim_ears"))
								.withColor(0xFFFFFF));

				// Replace the name line with icon, level and evolution.
				if (evo > 0) {
					// Any evolution above 2 is shown as III.
					String roman = evo == 1 ? "I" : (evo == 2 ? "II" : "III");
					event.getToolTip().set(0,
							net.minecraft.network.chat.Component.literal("").append(iconComp).append(
									net.minecraft.network.chat.Component.literal(" §dElaim Ears +" + lvl + " Evolution " + roman)));
				} else {
					// Index 0 holds the item name, which this replaces with the icon and level.
					event.getToolTip().set(0,
							net.minecraft.network.chat.Component.literal("").append(iconComp).append(
									net.minecraft.network.chat.Component.literal(" §eElaim Ears +" + lvl)));
				}

				// Speed bonus shown in percent
				int speedVal = Math.round((effectiveLvl - 1) * 60.0f / 29.0f);
				// i tracks where to insert, so the added lines follow the name in order, ahead of
				// lines from other listeners.
				int i = 1;

				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("         §6Slot: §eHelmet"));
				// speedVal is the tick handler's bonus as a rounded percent: level 15 gives
				// round(14*60/29 ≈ 28.97) = 29.
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("         §9Speed +" + speedVal));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(""));

				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fCast: Summon wave"));
				event.getToolTip()
						.add(i++, net.minecraft.network.chat.Component.literal(" §7DMG: " + dmgText + bonusText));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7CD: " + cdText + "s" + cdrText));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§e§lGauge Cost: 3"));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(""));

				// The evolution details depend on whether Shift is held while the tooltip is
				// built.
				if (net.minecraft.client.gui.screens.Screen.hasShiftDown()) {
					event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§8[Evolution Stats]"));
					event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§7Evo I : Increase range"));
					event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§7Evo II : Half area wave"));
					event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§7Evo III : Full area wave + Bubble effect"));
				} else {
					event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§8[Hold Shift for Evolution Stats]"));
				}
			}
		}
	}
}
