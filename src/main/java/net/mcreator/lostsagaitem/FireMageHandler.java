/*
 * Implements a staff weapon: left clicks fire a short-range fireball that puts fire marks on what
 * it hits, and right clicks drop a meteor that leaves a burning patch. Attack and left-click-block
 * events become fireball shots, throttled by a per-player tick counter in persistent data that the
 * player tick handler counts down. Fireballs, meteors and burn patches are display and area-cloud
 * entities tagged by name, and the entity tick handler recognises each tag to move, hit and expire
 * them, while also decaying marks on every living entity. Damage scales linearly with the staff's
 * GearLevel, and a client-only nested class rewrites the staff's tooltip with the same formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.Locale;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsfiremageProcedure;
import net.mcreator.lostsagaitem.procedures.LsmcsumdoneAniProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class FireMageHandler {

	/**
	 * Ticks a player must wait between fireballs; at 20 ticks per second this is 1.5 seconds.
	 */
	private static final int L_CLICK_DELAY_TICKS = 30;
	/**
	 * Gauge spent per meteor cast; the tooltip's "Gauge Cost: 2" line is written out by hand and
	 * has to be kept in step with this value.
	 */
	private static final double GAUGE_COST = 2.0;

	private static boolean isFireMageStaff(ItemStack stack) {
		return stack.getItem() == LostSagaItemModItems.FIRE_MAGE_STAFF.get();
	}

	/**
	 * Reads GearLevel from the stack's custom data, clamped to 0..30; a stack with no custom data,
	 * or without that key, yields 0.
	 */
	private static int getGearLevel(ItemStack stack) {
		if (stack.has(DataComponents.CUSTOM_DATA)) {
			return Math.max(0, Math.min(30, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")));
		}
		return 0;
	}

	/**
	 * Clamps to 1..30, so levels 0 and 1 give the same stats.
	 */
	private static int getEffectiveLevel(int lvl) {
		return Math.max(1, Math.min(30, lvl));
	}

	/**
	 * Linear interpolation from min at level 1 to max at level 30 in 29 equal steps; max may be
	 * below min for stats that shrink with level. Example: getLeftDamage at level 10 is 2 + 9 × (8
	 * / 29) ≈ 4.48.
	 */
	private static float scaleStat(float min, float max, int lvl) {
		int effectiveLvl = getEffectiveLevel(lvl);
		return min + ((effectiveLvl - 1) * ((max - min) / 29.0f));
	}

	private static float getLeftDamage(int lvl) {
		return scaleStat(2f, 10f, lvl);
	}

	private static float getMarkDamage(int lvl) {
		return scaleStat(10f, 20f, lvl);
	}

	private static float getMeteorDamage(int lvl) {
		return scaleStat(10f, 40f, lvl);
	}

	/**
	 * Cooldown shrinks from 3 s at level 1 to 1.5 s at level 30, rounded to whole ticks and never
	 * under 1. Example: level 15 gives 3 − 14 × (1.5 / 29) ≈ 2.276 s, so 45.5 rounds to 46 ticks,
	 * shown in the tooltip as 2.3 s.
	 */
	private static int getMeteorCooldownTicks(int lvl) {
		float sec = scaleStat(3f, 1.5f, lvl);
		return Math.max(1, Math.round(sec * 20f));
	}

	private static float getMeteorCooldownSec(int lvl) {
		return getMeteorCooldownTicks(lvl) / 20f;
	}

	/**
	 * Formats to one decimal and drops ".0", so 10.0 shows as "10" and 4.48 as "4.5"; with a
	 * single decimal, ".0" can only appear at the end.
	 */
	private static String clean(float value) {
		return String.format(Locale.ROOT, "%.1f", value).replace(".0", "");
	}

	/**
	 * Chooses a particle set by mark count at 55% of the target's height: flames for one mark,
	 * lava and flame for two, smoke and lava for three or more; zero or negative counts show
	 * nothing.
	 */
	private static void spawnFireMarkParticles(ServerLevel world, LivingEntity target, int stacks) {
		double y = target.getY() + target.getBbHeight() * 0.55;

		if (stacks == 1) {
			LostSagaParticleHelper.force(world, ParticleTypes.FLAME, target.getX(), y, target.getZ(), 6, 0.24, 0.32, 0.24, 0.02);
			LostSagaParticleHelper.force(world, ParticleTypes.SMALL_FLAME, target.getX(), y, target.getZ(), 4, 0.20, 0.26, 0.20, 0.015);
		} else if (stacks == 2) {
			LostSagaParticleHelper.force(world, ParticleTypes.LAVA, target.getX(), y, target.getZ(), 6, 0.26, 0.32, 0.26, 0.045);
			LostSagaParticleHelper.force(world, ParticleTypes.FLAME, target.getX(), y, target.getZ(), 4, 0.26, 0.32, 0.26, 0.020);
		} else if (stacks >= 3) {
			LostSagaParticleHelper.force(world, ParticleTypes.LARGE_SMOKE, target.getX(), y, target.getZ(), 7, 0.28, 0.36, 0.28, 0.015);
			LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, target.getX(), y, target.getZ(), 9, 0.28, 0.36, 0.28, 0.018);
			LostSagaParticleHelper.force(world, ParticleTypes.LAVA, target.getX(), y, target.getZ(), 3, 0.22, 0.26, 0.22, 0.040);
		}
	}

	/**
	 * Entry point for a left click: it does nothing on the client side, without the staff in the
	 * main hand, while the fireball delay is running or while a right-click cast is flagged.
	 */
	public static void handleClientLeftClick(ServerPlayer player) {
		if (player != null && !player.level().isClientSide()) {
			if (!isFireMageStaff(player.getMainHandItem()))
				return;
			CompoundTag pData = player.getPersistentData();

			if (pData.getInt("FireMage_LCD") > 0)
				return;

			if (pData.getBoolean("IsCastingFireRClick"))
				return;

			shootLeftFireball(player);
		}
	}

	/**
	 * Repeats the guards of handleClientLeftClick because the player tick handler calls this
	 * method directly. The delay is written before anything else, so a second click in the same
	 * tick is refused.
	 */
	private static void shootLeftFireball(ServerPlayer player) {
		if (!isFireMageStaff(player.getMainHandItem()))
			return;
		CompoundTag pData = player.getPersistentData();

		if (pData.getInt("FireMage_LCD") > 0)
			return;

		if (pData.getBoolean("IsCastingFireRClick"))
			return;
		pData.putInt("FireMage_LCD", L_CLICK_DELAY_TICKS);
		// Clears the server-side hand swing state so the staff shot does not carry a melee swing
		// with it.
		player.swinging = false;
		player.swingTime = 0;
		ServerLevel world = (ServerLevel) player.level();

		LsfiremageProcedure.execute(player);
		// lvl goes raw to the damage functions, which clamp it themselves, while the projectile
		// stores the already clamped level.
		int lvl = getGearLevel(player.getMainHandItem());
		int effectiveLvl = getEffectiveLevel(lvl);
		world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.0f, 1.5f);
		Display.ItemDisplay proj = EntityType.ITEM_DISPLAY.create(world);
		if (proj != null) {
			// The position is set before the NBT round trip below, because load reads the position
			// back from the saved tag.
			proj.setPos(player.getX(), player.getEyeY() - 0.2, player.getZ());

			// Reload the display from NBT so it renders a camera-facing fire charge
			CompoundTag tag = new CompoundTag();
			proj.saveWithoutId(tag);
			tag.putString("billboard", "center");

			CompoundTag itemTag = new CompoundTag();
			itemTag.putString("id", "minecraft:fire_charge");
			itemTag.putInt("count", 1);
			tag.put("item", itemTag);
			proj.load(tag);
			// The tag is how onEntityTick recognises this display as a fireball; the persistent
			// values below are its state, read back each tick.
			proj.addTag("FireMageProj");
			proj.getPersistentData().putUUID("OwnerUUID", player.getUUID());
			proj.getPersistentData().putInt("ProjLife", 40);
			proj.getPersistentData().putInt("GearLevel", effectiveLvl);
			// Damage is fixed at launch with the caster's current bonus, so a bonus of 0.25 turns
			// 4.48 into 5.6; later bonus changes do not affect shots already in flight.
			proj.getPersistentData().putFloat("LeftDamage", getLeftDamage(lvl) * (1 + GlobalSkillDamageHelper.getDamageBonus(player)));
			proj.getPersistentData().putFloat("MarkDamage", getMarkDamage(lvl) * (1 + GlobalSkillDamageHelper.getDamageBonus(player)));

			// Flight ends at 22 blocks travelled or 40 ticks, whichever comes first; at 1.5 blocks
			// per tick the range is reached first, after 15 moves.
			proj.getPersistentData().putDouble("ProjRange", 22.0);
			proj.getPersistentData().putDouble("ProjTravelled", 0.0);

			Vec3 look = player.getLookAngle();
			// getLookAngle is a unit vector, so the speed is 1.5 blocks per tick in any direction.
			proj.setDeltaMovement(look.x * 1.5, look.y * 1.5, look.z * 1.5);

			world.addFreshEntity(proj);
		}
	}

	/**
	 * Decides who the staff's damage skips: the owner, players the owner is allied to, animals the
	 * owner has tamed, every armor stand, and any entity whose persistent data names the owner
	 * under OwnerUUID, SummonMasterUUID or Master. A null owner makes everything count as
	 * non-allied.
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
		if ((e instanceof ArmorStand))
			return true;

		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		CompoundTag nbt = e.getPersistentData();

		// Entity types whose registry path contains "summon" but not "boss" are checked against
		// the same three owner keys first.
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
	 * Cancelling stops the vanilla melee hit, so attacking an entity with the staff only tries to
	 * fire a fireball.
	 */
	@SubscribeEvent
	public static void onAttackEntity(AttackEntityEvent event) {
		if (event.getEntity() instanceof ServerPlayer player && isFireMageStaff(player.getMainHandItem())) {
			event.setCanceled(true);
			player.swinging = false;
			player.swingTime = 0;
			handleClientLeftClick(player);
		}
	}

	/**
	 * Same redirection for left clicks on blocks; cancelling keeps the click from hitting the
	 * block.
	 */
	@SubscribeEvent
	public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
		if (event.getEntity() instanceof ServerPlayer player && isFireMageStaff(player.getMainHandItem())) {
			event.setCanceled(true);
			player.swinging = false;
			player.swingTime = 0;
			handleClientLeftClick(player);
		}
	}

	/**
	 * Runs after each player tick on the server and counts the fireball delay down by one for
	 * every player, whether or not the staff is held.
	 */
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			if (player.level().isClientSide())
				return;
			CompoundTag pData = player.getPersistentData();
			int lcd = pData.getInt("FireMage_LCD");

			if (lcd > 0) {
				pData.putInt("FireMage_LCD", lcd - 1);
			}

			if (isFireMageStaff(player.getMainHandItem())) {
				player.swinging = false;
				player.swingTime = 0;

				// FireMage_LClickBuffer counts down only while the staff is in the main hand. When
				// it is positive, the delay read at the start of this tick was already 0 and no
				// right-click cast is flagged, the buffer is cleared and one fireball is fired.
				int buffer = pData.getInt("FireMage_LClickBuffer");

				if (buffer > 0) {
					pData.putInt("FireMage_LClickBuffer", buffer - 1);

					// lcd holds the value before this tick's decrement, so a delay that only
					// reaches 0 during this tick fires on the next tick, not this one.
					if (lcd <= 0 && !pData.getBoolean("IsCastingFireRClick")) {
						pData.putInt("FireMage_LClickBuffer", 0);
						shootLeftFireball(player);
					}
				}
			}
		}
	}

	/**
	 * Handles the meteor cast on the server only; the item cooldown started here is what the check
	 * below tests and what the tooltip's CD line reports.
	 */
	@SubscribeEvent
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		if (event.getLevel().isClientSide())
			return;
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;

		ItemStack handItem = event.getItemStack();
		if (!isFireMageStaff(handItem))
			return;

		// While the item is on cooldown the use is cancelled without spending gauge.
		if (player.getCooldowns().isOnCooldown(LostSagaItemModItems.FIRE_MAGE_STAFF.get())) {
			event.setCanceled(true);
			return;
		}

		player.getPersistentData().putBoolean("IsCastingFireRClick", true);
		// Blocks left clicks for at least the next 10 ticks. This delay stays set even when the
		// gauge check below fails.
		player.getPersistentData().putInt("FireMage_LCD", Math.max(10, player.getPersistentData().getInt("FireMage_LCD")));
		// If the gauge cannot pay the cost, the cast flag is cleared and nothing is spawned, and
		// no item cooldown is started.
		if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) {
			player.getPersistentData().putBoolean("IsCastingFireRClick", false);
			event.setCanceled(true);
			return;
		}
		int lvl = getGearLevel(handItem);
		int effectiveLvl = getEffectiveLevel(lvl);
		// Example: at level 30 the cooldown is 30 ticks; at level 1 it is 60.
		int rCd = getMeteorCooldownTicks(lvl);

		player.getCooldowns().addCooldown(LostSagaItemModItems.FIRE_MAGE_STAFF.get(), rCd);

		ServerLevel world = (ServerLevel) player.level();
		LsmcsumdoneAniProcedure.execute(player);
		double reach = 30.0;
		Vec3 start = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		Vec3 end = start.add(look.scale(reach));
		LivingEntity lockedTarget = null;
		double closestDist = Double.MAX_VALUE;

		// Lock onto the nearest hostile entity along the line of sight
		AABB rayBox = player.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0);
		// The box covers the whole 30-block reach plus a margin. Each candidate must also have its
		// bounding box, grown by 0.5, crossed by the eye-to-end segment, and the one with the
		// smallest squared distance to the player wins.
		for (Entity e : world.getEntitiesOfClass(LivingEntity.class, rayBox)) {
			if (e != player && e.isAlive() && !isAlly(e, player)) {
				if (e.getBoundingBox().inflate(0.5).clip(start, end).isPresent()) {
					double d = player.distanceToSqr(e);
					if (d < closestDist) {
						closestDist = d;
						lockedTarget = (LivingEntity) e;
					}
				}
			}
		}

		// Without a locked target, the meteor aims at the first block hit along the 30-block ray,
		// or at the ray's end point when nothing is hit, which can be in mid-air.
		Vec3 targetPos = null;
		if (lockedTarget != null) {
			targetPos = lockedTarget.position();
		} else {
			HitResult blockHit = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
			if (blockHit.getType() != HitResult.Type.MISS) {
				targetPos = blockHit.getLocation();
			} else {
				targetPos = end;
			}
		}

		// The meteor spawns 15 blocks above the aim point and falls 1 block per tick, so it lands
		// 15 ticks later; TargetY is the height at which it explodes.
		Display.ItemDisplay meteor = EntityType.ITEM_DISPLAY.create(world);
		if (meteor != null) {
			meteor.setPos(targetPos.x, targetPos.y + 15, targetPos.z);
			CompoundTag tag = new CompoundTag();
			meteor.saveWithoutId(tag);
			tag.putString("billboard", "center");
			CompoundTag itemTag = new CompoundTag();
			itemTag.putString("id", "minecraft:fire_charge");
			itemTag.putInt("count", 1);
			tag.put("item", itemTag);
			meteor.load(tag);
			meteor.addTag("FireMageMeteor");
			meteor.getPersistentData().putUUID("OwnerUUID", player.getUUID());
			meteor.getPersistentData().putDouble("TargetY", targetPos.y);
			meteor.getPersistentData().putInt("GearLevel", effectiveLvl);
			meteor.getPersistentData().putFloat("MeteorDamage", getMeteorDamage(lvl) * (1 + GlobalSkillDamageHelper.getDamageBonus(player)));

			// onEntityTick lowers the meteor by a fixed 1 block each tick on its own, independent
			// of this delta movement.
			meteor.setDeltaMovement(0, -1.0, 0);
			world.addFreshEntity(meteor);
		}
		world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.0f, 0.8f);
		// Clearing the flag and cancelling with SUCCESS ends the interaction here, so the item's
		// own use handling is skipped and the click is reported as successful.
		player.getPersistentData().putBoolean("IsCastingFireRClick", false);
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
	}

	/**
	 * Runs after every entity's tick on the server and checks by type and tag for fireballs,
	 * meteors and burn patches. The final mark-decay check is separate, so it runs for every
	 * living entity each tick.
	 */
	@SubscribeEvent
	public static void onEntityTick(EntityTickEvent.Post event) {
		Entity e = event.getEntity();
		if (e.level().isClientSide())
			return;
		ServerLevel world = (ServerLevel) e.level();

		if (e instanceof Display.ItemDisplay proj && proj.getTags().contains("FireMageProj")) {
			CompoundTag data = proj.getPersistentData();
			int life = data.getInt("ProjLife");
			// Life is checked before moving, so a fireball gets at most 40 moves.
			if (life <= 0) {
				proj.discard();
				return;
			}
			data.putInt("ProjLife", life - 1);

			Vec3 move = proj.getDeltaMovement();
			// The range is floored at 1, so a missing ProjRange cannot end the flight at once.
			double range = Math.max(1.0, data.getDouble("ProjRange"));
			double travelled = data.getDouble("ProjTravelled");
			double step = move.length();
			if (travelled >= range) {
				proj.discard();
				return;
			}
			// The last step is shortened to land exactly on the range. Example: after 14 moves of
			// 1.5 the shot has gone 21 blocks, so the 15th move is cut to 1 block and the next
			// tick discards it at 22.
			if (travelled + step > range && step > 0) {
				move = move.normalize().scale(range - travelled);
				step = move.length();
			}
			data.putDouble("ProjTravelled", travelled + step);

			proj.setPos(proj.getX() + move.x, proj.getY() + move.y, proj.getZ() + move.z);

			LostSagaParticleHelper.force(world, ParticleTypes.FLAME, proj.getX(), proj.getY(), proj.getZ(), 9, 0.18, 0.18, 0.18, 0.025);
			LostSagaParticleHelper.force(world, ParticleTypes.SMALL_FLAME, proj.getX(), proj.getY(), proj.getZ(), 7, 0.16, 0.16, 0.16, 0.020);
			LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, proj.getX(), proj.getY(), proj.getZ(), 4, 0.14, 0.14, 0.14, 0.010);

			// Hits only count when the owner is found as a player in this level; with no such
			// player the fireball passes through targets until it expires.
			Player owner = data.contains("OwnerUUID") ? world.getPlayerByUUID(data.getUUID("OwnerUUID")) : null;

			AABB hitbox = proj.getBoundingBox().inflate(0.5);
			// Only the first valid target in the box is hit, and the fireball is discarded right
			// after, so one shot never hits twice.
			for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, hitbox)) {
				if (owner != null && target != owner && !isAlly(target, owner)) {
					float baseDmg = data.getFloat("LeftDamage");
					float burstDmg = data.getFloat("MarkDamage");

					CompoundTag targetData = target.getPersistentData();
					// Marks count up to 3 in the target's persistent data. A hit on 0, 1 or 2
					// marks deals LeftDamage and adds a mark, while a hit on 3 deals no base
					// damage and triggers the burst instead.
					int oldStacks = targetData.getInt("FireMage_Stacks");
					int stacks = oldStacks + 1;
					// A hit on a fully marked target consumes the marks in an explosion
					if (oldStacks >= 3) {
						targetData.putInt("FireMage_Stacks", 0);
						targetData.remove("FireMage_StackTimer");
						// The burst deals MarkDamage to every non-allied living entity within 1.5
						// blocks of the marked target's box, the target included.
						AABB burstArea = target.getBoundingBox().inflate(1.5);

						for (LivingEntity burstTarget : world.getEntitiesOfClass(LivingEntity.class, burstArea)) {
							if (owner != null && burstTarget != owner && !isAlly(burstTarget, owner)) {
								burstTarget.hurt(world.damageSources().playerAttack(owner), burstDmg);

								// Knockback points horizontally away from the marked target. For
								// the target itself the offset is zero, so it falls back to the
								// owner's horizontal look, and to +Z if the owner looks straight
								// up or down.
								Vec3 kb = burstTarget.position().subtract(target.position()).multiply(1, 0, 1);
								if (kb.lengthSqr() < 0.001)
									kb = owner.getLookAngle().multiply(1, 0, 1);
								if (kb.lengthSqr() < 0.001)
									kb = new Vec3(0, 0, 1);
								kb = kb.normalize();

								burstTarget.setDeltaMovement(kb.x * 1.05, 0.55, kb.z * 1.05);
								// hurtMarked makes the server send the new velocity to clients.
								burstTarget.hurtMarked = true;
								burstTarget.igniteForSeconds(3f);
							}
						}

						world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.5f, 1.2f);

						LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, target.getX(), target.getY() + 1, target.getZ(), 2, 0.5, 0.5, 0.5, 0.0);
						LostSagaParticleHelper.force(world, ParticleTypes.LAVA, target.getX(), target.getY() + 1, target.getZ(), 22, 0.55, 0.55, 0.55, 0.120);
					} else {
						if (owner != null) {
							target.hurt(world.damageSources().playerAttack(owner), baseDmg);
						}

						targetData.putInt("FireMage_Stacks", Math.min(3, stacks));
						// Each new mark resets a 200-tick (10 s) expiry timer shared by all marks
						// on the target.
						targetData.putInt("FireMage_StackTimer", 200);

						spawnFireMarkParticles(world, target, Math.min(3, stacks));

						world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.5f, 1.5f);
					}
					proj.discard();
					return;
				}
			}
		}
		// Meteor branch: the meteor drops 1 block per tick regardless of blocks in the way and
		// explodes once its height reaches TargetY.
		if (e instanceof Display.ItemDisplay meteor && meteor.getTags().contains("FireMageMeteor")) {
			CompoundTag data = meteor.getPersistentData();
			double targetY = data.getDouble("TargetY");

			meteor.setPos(meteor.getX(), meteor.getY() - 1.0, meteor.getZ());

			LostSagaParticleHelper.force(world, ParticleTypes.FLAME, meteor.getX(), meteor.getY(), meteor.getZ(), 5, 0.2, 0.2, 0.2, 0);
			LostSagaParticleHelper.force(world, ParticleTypes.LARGE_SMOKE, meteor.getX(), meteor.getY(), meteor.getZ(), 3, 0.3, 0.3, 0.3, 0.01);

			if (meteor.getY() <= targetY) {
				world.playSound(null, meteor.getX(), meteor.getY(), meteor.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 2.0f, 0.8f);
				LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION_EMITTER, meteor.getX(), meteor.getY() + 1, meteor.getZ(), 1, 0, 0, 0, 0);

				Player owner = data.contains("OwnerUUID") ? world.getPlayerByUUID(data.getUUID("OwnerUUID")) : null;
				float meteorDmg = data.getFloat("MeteorDamage");
				// The impact box is 5 blocks wide in X and Z and spans from 1 below to 3 above the
				// aim height.
				AABB impactArea = new AABB(meteor.getX() - 2.5, targetY - 1.0, meteor.getZ() - 2.5, meteor.getX() + 2.5, targetY + 3.0, meteor.getZ() + 2.5);

				for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, impactArea)) {
					if (owner != null && target != owner && !isAlly(target, owner)) {
						target.hurt(world.damageSources().playerAttack(owner), meteorDmg);

						int meteorLvl = data.getInt("GearLevel");
						// The upward push grows from 2/6 ≈ 0.33 at level 1 to 4/6 ≈ 0.67 at level
						// 30; a stored level of 0 is treated as 1.
						double knockUp = Math.max(0.20, scaleStat(2f, 4.0f, meteorLvl) / 6.0);

						Vec3 kb = target.position().subtract(new Vec3(meteor.getX(), target.getY(), meteor.getZ())).multiply(1, 0, 1);
						if (kb.lengthSqr() < 0.001) {
							kb = owner.getLookAngle().multiply(1, 0, 1);
						}
						if (kb.lengthSqr() < 0.001) {
							kb = new Vec3(0, 0, 1);
						}
						kb = kb.normalize();

						// The horizontal push is only 0.25, so targets are mostly lifted;
						// resetting fallDistance clears any fall already built up before the
						// launch.
						target.setDeltaMovement(kb.x * 0.25, knockUp, kb.z * 0.25);
						target.fallDistance = 0f;
						target.hurtMarked = true;
						target.igniteForSeconds(5f);
					}
				}

				// Leave a burning patch that keeps igniting enemies standing in it
				AreaEffectCloud burnArea = new AreaEffectCloud(world, meteor.getX(), targetY, meteor.getZ());
				// The cloud's own radius is 0 and the handler applies the effect through a fixed
				// box instead. BurnLife of 100 runs out before the 105-tick duration, so the
				// handler is what discards the cloud.
				burnArea.setRadius(0.0f);
				burnArea.setDuration(105);
				burnArea.addTag("FireMageBurnArea");
				burnArea.getPersistentData().putInt("BurnLife", 100);
				if (data.contains("OwnerUUID"))
					burnArea.getPersistentData().putUUID("OwnerUUID", data.getUUID("OwnerUUID"));

				burnArea.getPersistentData().putInt("GearLevel", data.getInt("GearLevel"));
				burnArea.getPersistentData().putFloat("MeteorDamage", meteorDmg);

				world.addFreshEntity(burnArea);
				meteor.discard();
			}
		}
		if (e instanceof AreaEffectCloud burnArea && burnArea.getTags().contains("FireMageBurnArea")) {
			CompoundTag data = burnArea.getPersistentData();
			int life = data.getInt("BurnLife");

			if (life <= 0) {
				burnArea.discard();
				return;
			}

			data.putInt("BurnLife", life - 1);

			LostSagaParticleHelper.force(world, ParticleTypes.FLAME, burnArea.getX(), burnArea.getY() + 0.1, burnArea.getZ(), 8, 2.5, 0.1, 2.5, 0.010);
			LostSagaParticleHelper.force(world, ParticleTypes.CAMPFIRE_COSY_SMOKE, burnArea.getX(), burnArea.getY() + 0.1, burnArea.getZ(), 2, 2.5, 0.1, 2.5, 0.01);

			// Ignites non-allied entities at BurnLife 100, 80, 60, 40 and 20: five pulses over 5
			// seconds, each setting fire for 5 seconds. At 0 the patch is discarded before any
			// pulse.
			if (life % 20 == 0) {
				Player owner = data.contains("OwnerUUID") ? world.getPlayerByUUID(data.getUUID("OwnerUUID")) : null;
				AABB hitBox = new AABB(burnArea.getX() - 2.5, burnArea.getY() - 1.0, burnArea.getZ() - 2.5, burnArea.getX() + 2.5, burnArea.getY() + 2.0, burnArea.getZ() + 2.5);

				for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, hitBox)) {
					if (owner != null && target != owner && !isAlly(target, owner)) {
						target.igniteForSeconds(5f);
					}
				}
			}
		}
		// Mark decay for any living entity: the timer counts down each tick and the stacks reset
		// once it reaches 0, with particles shown every 5 ticks while marks remain.
		if (e instanceof LivingEntity target) {
			CompoundTag nbt = target.getPersistentData();
			int stacks = nbt.getInt("FireMage_Stacks");

			if (stacks > 0) {
				int timer = nbt.getInt("FireMage_StackTimer");

				if (timer <= 0) {
					nbt.putInt("FireMage_Stacks", 0);
				} else {
					nbt.putInt("FireMage_StackTimer", timer - 1);

					if (timer % 5 == 0) {
						spawnFireMarkParticles(world, target, stacks);
					}
				}
			}
		}
	}

	/**
	 * Client-only tooltip rewrite; LOWEST priority lets it run after other listeners, so their
	 * added lines go through the same filtering.
	 */
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class FireMageTooltip {
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.FIRE_MAGE_STAFF.get())
				return;

			// Drops attribute and tool lines by matching English substrings in their displayed
			// text; any line containing words such as "Tool" is removed too.
			event.getToolTip().removeIf(c -> {
				String s = c.getString();
				return s.contains("Attack Damage") || s.contains("Attack Speed") || s.contains("Entity Interaction Range") || s.contains("Entity Reach") || s.contains("When in Main Hand") || s.contains("When in Off Hand") || s.contains("Tool") || s.contains("Tier:");
			});

			CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();

			int lvl = Math.max(0, Math.min(30, tag.getInt("GearLevel")));

			// Index 0 holds the item name and is replaced with the name plus the clamped level.
			event.getToolTip().set(0, Component.literal("§eFire Mage Staff +" + lvl));

			// The bonus comes from the player viewing the tooltip, and is 0 when there is none; a
			// bonus of 0.25 shows as "(+25%)", truncated to a whole percent.
			float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;

			String bonusText = bonusDmg > 0 ? " §a(+" + ((int) (bonusDmg * 100)) + "%)" : "";

			float lDmg = FireMageHandler.getLeftDamage(lvl) * (1 + bonusDmg);

			float markDmg = FireMageHandler.getMarkDamage(lvl) * (1 + bonusDmg);

			float rDmg = FireMageHandler.getMeteorDamage(lvl) * (1 + bonusDmg);

			float rCd = FireMageHandler.getMeteorCooldownSec(lvl);

			// Lines are inserted from index 1 upward, just below the name, in the order written.
			int i = 1;

			event.getToolTip().add(i++, Component.literal("§f§lL-Click"));
			event.getToolTip().add(i++, Component.literal("§7§lShoot fireball and mark target"));
			event.getToolTip().add(i++, Component.literal(" §7DMG: " + FireMageHandler.clean(lDmg) + bonusText));
			event.getToolTip().add(i++, Component.literal(""));

			event.getToolTip().add(i++, Component.literal("§fMark (3x)"));
			event.getToolTip().add(i++, Component.literal(" §7DMG: " + FireMageHandler.clean(markDmg) + bonusText));
			event.getToolTip().add(i++, Component.literal(""));

			event.getToolTip().add(i++, Component.literal("§f§lR-Click"));
			event.getToolTip().add(i++, Component.literal("§7§lShoot fire meteor with burn area"));
			event.getToolTip().add(i++, Component.literal(" §7DMG: " + FireMageHandler.clean(rDmg) + bonusText));
			event.getToolTip().add(i++, Component.literal(" §7CD: " + FireMageHandler.clean(rCd) + "s"));

			event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
		}
	}
}
