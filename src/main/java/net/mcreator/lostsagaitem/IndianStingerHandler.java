/*
 * Runs a cast skill for the INDIAN_STINGER accessory, from cast to projectile to lingering
 * effects. castSkill checks the shared casting state, spends gauge, sets a cooldown and stores the
 * gear and evolution levels in the player's persistent data along with a 7-tick delay.
 * onPlayerTick counts those timers down, keeps a fall-damage modifier while the item is active,
 * and calls fireProjectiles when the delay runs out. onOrbTick moves each tagged item-display orb
 * by hand, ends it on blocks and applies damage plus a random curse to enemies it crosses.
 * onEntityTickTarget expires curse timers and runs lingering clouds, and a nested client class
 * rewrites the item tooltip.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsmcindianProcedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class IndianStingerHandler {

	// ==================================================================================
	// HELPER: Allies Logic
	// ==================================================================================
	private static boolean isAlly(Entity e, Player owner) {
		// With no owner, every entity counts as an enemy, armor stands and summons included; this
		// happens when the owner's UUID can't be resolved to an online player.
		if (owner == null)
			return false;
		// The shooter is never hit by their own orbs or clouds.
		if (e == owner)
			return true;
		// Other players are allies only through team membership; unteamed players are valid
		// targets.
		if (e instanceof Player)
			return owner.isAlliedTo(e);
		if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner))
			return true;
		if (e instanceof net.minecraft.world.entity.decoration.ArmorStand)
			return true;

		// The check is by registry path only, so any type whose path contains "summon" but not
		// "boss" is spared, whoever summoned it.
		String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		if (entityId.contains("summon") && !entityId.contains("boss"))
			return true;

		// These flags spare summons of any player, not just the owner's.
		CompoundTag nbt = e.getPersistentData();
		if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon"))
			return true;
		// contains is checked first because reading a missing UUID key would not match anyone.
		if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;
		if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
			return true;

		return false;
	}

	// ==================================================================================
	// 1. CASTING
	// ==================================================================================
	public static void castSkill(ServerPlayer player) {
	    // Kode akan berhenti di sini kalau ada skill di depan yang lagi dipakai.
	    if (GlobalCastHandler.isCasting(player)) return;

	    // Cari item & cek aktif/rusak/slot otomatis lewat Filter
	    LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.INDIAN_STINGER.get()).ifPresent(result -> {
	        // This persistent data holds the cooldown and delay keys that onPlayerTick reads and
	        // counts down every tick.
	        CompoundTag pData = player.getPersistentData();

			// While the cooldown is still counting, the cast does nothing and no gauge is spent.
			if (pData.getInt("IndianStinger_CD") <= 0) {
				int lvl = 0;
				int evo = 0;

				// Ambil stats langsung dari result.stack() milik filter
				if (result.stack().has(DataComponents.CUSTOM_DATA)) {
					// Absent keys read as 0, so a stack with no custom data behaves as level 0,
					// evolution 0.
					CompoundTag tag = result.stack().get(DataComponents.CUSTOM_DATA).copyTag();
					lvl = tag.getInt("GearLevel");
					evo = tag.getInt("EvolutionLevel");
				}

				// Level 0 is raised to 1, so the cooldown and duration formulas start from their
				// base values.
				int effectiveLvl = Math.max(1, lvl);
				double gaugeCost = evo >= 1 ? 2.0 : 1.0;
				
				// This return leaves only the lambda; if the gauge is short, no cooldown or delay
				// is set and the cast can be tried again at once.
				if (!LostSagaGaugeHandler.tryConsumeGauge(player, gaugeCost))
					return;

				// Hitung CD
				float cdr = GlobalSkillDamageHelper.getAccCdr(player);
				// Cooldown in ticks falls linearly with level: level 1 gives 300 (15s), level 15
				// gives 300 - round(2800/29) = 300 - 97 = 203, level 30 gives 100 (5s).
				int rawCd = 300 - Math.round(((effectiveLvl - 1) * 200.0f) / 29.0f);
				// Reduction is a fraction; for example 300 ticks with cdr 0.2 gives 240.
				int finalCd = Math.round(rawCd * (1.0f - cdr));

				// The same value goes into the custom counter, which gates casting, and into the
				// item cooldown tracker, which the client shows as the cooldown overlay.
				pData.putInt("IndianStinger_CD", finalCd);
				player.getCooldowns().addCooldown(LostSagaItemModItems.INDIAN_STINGER.get(), finalCd);

				// Jalankan animasi mantra
				LsmcindianProcedure.execute(player);

				// Set Timer
				pData.putInt("IndianCastDelay", 7);
				// The levels are stored now so the shot uses the cast-time values even if the
				// stack changes before the delay ends.
				pData.putInt("IndianGearLevel", effectiveLvl);
				pData.putInt("IndianEvoLevel", evo);
			}
		});
	}

	// ==================================================================================
	// 2. PLAYER TICK & FIRING
	// ==================================================================================
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		// Only server players carry the skill state; client ticks are skipped.
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (player.level().isClientSide())
			return;

		CompoundTag pData = player.getPersistentData();
		// The attribute can be null, so every use below is guarded.
		net.minecraft.world.entity.ai.attributes.AttributeInstance fallAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.FALL_DAMAGE_MULTIPLIER);
		// A fixed id lets the same modifier be found, compared and replaced on every tick.
		ResourceLocation idDex = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "indian_stinger_dex");

		// Kontrol pasif dexterity pakai filter
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.INDIAN_STINGER.get()).ifPresentOrElse(result -> {
			int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			// Each level subtracts 0.01 from the fall damage multiplier; level 10 adds -0.10, and
			// level 0 is treated as 1.
			double dexBonus = -0.01 * Math.max(1, lvl);
			
			if (fallAttr != null) {
				net.minecraft.world.entity.ai.attributes.AttributeModifier mod = fallAttr.getModifier(idDex);
				// The modifier is rebuilt only when it is missing or its amount changed, such as
				// after a level-up, rather than on every tick.
				if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
					fallAttr.removeModifier(idDex);
					// A transient modifier isn't saved with the player; it is reapplied on the
					// next tick as long as the item stays active.
					fallAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(idDex, dexBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
				}
			}
		}, () -> {
			// Cabut bonus kalau gak dipake atau rusak
			if (fallAttr != null && fallAttr.hasModifier(idDex)) {
				// The bonus goes away as soon as the filter finds no usable item.
				fallAttr.removeModifier(idDex);
			}
		});

		// Timer Countdown
		int cd = pData.getInt("IndianStinger_CD");
		// The cooldown counts down whether or not the item is still worn.
		if (cd > 0)
			pData.putInt("IndianStinger_CD", cd - 1);

		int delay = pData.getInt("IndianCastDelay");
		if (delay > 0) {
			// The delay is set to 7 and decremented once per tick, so the shot fires on the
			// seventh tick after the cast, when it reads 1, and then drops to 0.
			if (delay == 1) {
				int lvl = pData.getInt("IndianGearLevel");
				int evo = pData.getInt("IndianEvoLevel");
				fireProjectiles(player, lvl, evo);
			}
			pData.putInt("IndianCastDelay", delay - 1);
		}
	}

	/**
	 * The cast to ServerLevel holds because the only caller runs on the server side.
	 */
	private static void fireProjectiles(ServerPlayer player, int lvl, int evo) {
		ServerLevel world = (ServerLevel) player.level();
		world.playSound(null, player.getX(), player.getY(), player.getZ(), net.minecraft.sounds.SoundEvents.LLAMA_SPIT, net.minecraft.sounds.SoundSource.PLAYERS, 1.2F, 1.0F);

		// Evolution 2 or higher fires three orbs; lower levels fire one.
		int count = (evo >= 2) ? 3 : 1;
		float spread = 15.0f; 

		for (int i = 0; i < count; i++) {
			// An item display has no projectile physics; onOrbTick moves it by adding its delta
			// movement to its position each tick.
			net.minecraft.world.entity.Display.ItemDisplay orb = net.minecraft.world.entity.EntityType.ITEM_DISPLAY.create(world);
			if (orb != null) {
				Vec3 look = player.getLookAngle();
				// The spawn point is half a block ahead along the horizontal look direction and
				// 0.2 below the eyes.
				orb.setPos(player.getX() + look.x * 0.5, player.getEyeY() - 0.2, player.getZ() + look.z * 0.5);

				CompoundTag t = new CompoundTag();
				// Saving first keeps the position already set, so load only adds the display
				// fields written below.
				orb.saveWithoutId(t);
				t.putString("billboard", "center");
				CompoundTag itemTag = new CompoundTag();
				itemTag.putString("id", "lost_saga_item:mecha_orb");
				itemTag.putInt("count", 1);
				t.put("item", itemTag);
				
				// Both rotations are identity quaternions (x, y, z, w = 0, 0, 0, 1), so only the
				// 0.4 scale shrinks the model.
				CompoundTag transform = new CompoundTag();
				transform.put("translation", floatList(0.0f, 0.0f, 0.0f));
				transform.put("left_rotation", floatList(0.0f, 0.0f, 0.0f, 1.0f));
				transform.put("scale", floatList(0.4f, 0.4f, 0.4f));
				transform.put("right_rotation", floatList(0.0f, 0.0f, 0.0f, 1.0f));
				t.put("transformation", transform);
				orb.load(t);

				float yRot = player.getYRot();
				// The side orbs turn 15 degrees left and right of the player's yaw; the middle
				// orb, and a single orb, follow the yaw unchanged.
				if (count == 3) {
					if (i == 0) yRot -= spread;
					else if (i == 2) yRot += spread;
				}
				Vec3 dir = Vec3.directionFromRotation(player.getXRot(), yRot);
				// Speed is 2 blocks per tick, and onOrbTick never changes it, so the path is a
				// straight line with no gravity.
				orb.setDeltaMovement(dir.scale(2.0));

				// onOrbTick picks out these orbs by this tag alone.
				orb.addTag("indian_mecha_orb"); 
				orb.getPersistentData().putUUID("OwnerUUID", player.getUUID());
				// The pierce count caps how many entities the orb can hit: 3 at evolution 1 or
				// higher, otherwise 1.
				orb.getPersistentData().putInt("IndianPierce", evo >= 1 ? 3 : 1);
				orb.getPersistentData().putInt("EvoLevel", evo); 
				orb.getPersistentData().putInt("GearLevel", lvl); 
				// The life counter allows 60 moves before discard, so an orb reaches at most 120
				// blocks.
				orb.getPersistentData().putInt("OrbLife", 60);

				world.addFreshEntity(orb);
			}
		}
	}

	// ==================================================================================
	// 3. PROJECTILE LOGIC
	// ==================================================================================
	@SubscribeEvent
	public static void onOrbTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
		// This handler gets every entity tick, so the type, tag and side checks come first to exit
		// cheaply.
		if (!(event.getEntity() instanceof net.minecraft.world.entity.Display.ItemDisplay orb))
			return;
		if (!orb.getTags().contains("indian_mecha_orb"))
			return;
		if (orb.level().isClientSide())
			return;

		ServerLevel world = (ServerLevel) orb.level();
		CompoundTag data = orb.getPersistentData();

		int life = data.getInt("OrbLife");
		// At life 0 the orb is removed before it moves or hits anything.
		if (life <= 0) {
			orb.discard();
			return;
		}
		data.putInt("OrbLife", life - 1);

		Vec3 currMotion = orb.getDeltaMovement();
		Vec3 currPos = orb.position();
		// The next position is where the orb will be after this tick; both the block check and the
		// hit test use it.
		Vec3 nextPos = currPos.add(currMotion);

		// Particles Trail
		for (int i = 0; i < 3; i++) {
			// Each tick spawns three dust specks within ±0.1 of the orb, lifted 0.2, randomly
			// green or near-black.
			double oX = currPos.x + (world.random.nextDouble() - 0.5) * 0.2;
			double oY = currPos.y + 0.2 + (world.random.nextDouble() - 0.5) * 0.2;
			double oZ = currPos.z + (world.random.nextDouble() - 0.5) * 0.2;
			org.joml.Vector3f color = world.random.nextBoolean() ? new org.joml.Vector3f(0.0f, 0.4f, 0.0f) : new org.joml.Vector3f(0.1f, 0.1f, 0.1f);
			LostSagaParticleHelper.force(world, new net.minecraft.core.particles.DustParticleOptions(color, 0.8F), oX, oY, oZ, 1, 0, 0, 0, 0);
		}

		BlockPos nextBlock = BlockPos.containing(nextPos);
		// Only the block containing the next position is tested; a non-empty collision shape ends
		// the orb without a hit.
		if (!world.getBlockState(nextBlock).getCollisionShape(world, nextBlock).isEmpty()) {
			orb.discard();
			return;
		}

		// The owner resolves to null when offline, which makes isAlly treat every entity as an
		// enemy.
		Player owner = world.getPlayerByUUID(data.getUUID("OwnerUUID"));
		// The box swept along the motion, padded by 0.5, gathers candidates; the segment clip
		// below confirms a real crossing.
		net.minecraft.world.phys.AABB rayBox = orb.getBoundingBox().expandTowards(currMotion).inflate(0.5);
		List<LivingEntity> hitTargets = new ArrayList<>();

		for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, rayBox)) {
			if (!isAlly(e, owner)) {
				// Target boxes are padded 0.3 so near misses along the path still count.
				if (e.getBoundingBox().inflate(0.3).clip(currPos, nextPos).isPresent()) {
					hitTargets.add(e);
				}
			}
		}

		if (!hitTargets.isEmpty()) {
			int pierce = data.getInt("IndianPierce");
			int evo = data.getInt("EvoLevel");
			int lvl = data.getInt("GearLevel"); 
			
			// Curse duration grows from 100 ticks at level 1 to 200 at level 30; level 15 gives
			// 100 + round(1400/29) = 148.
			int durTicks = 100 + Math.round(((lvl - 1) * 100.0f) / 29.0f); // 5s - 10s

			for (LivingEntity target : hitTargets) {
				// Targets beyond the remaining pierce count in the same step are skipped, in the
				// order the level query returned them.
				if (pierce > 0) {
					// Clearing invulnerability lets the hit land even if the target was damaged
					// moments earlier, such as by a sibling orb in a multi-shot.
					target.invulnerableTime = 0;
					// The orb is the direct source and the owner is the attacker; the owner may be
					// null here.
					target.hurt(world.damageSources().mobProjectile(orb, owner), 0.5F);

					// The curse reads the shooter's position, so it runs only when an owner was
					// found.
					if (owner != null) {
						applyRandomCurse(target, world, owner, durTicks, evo);
					}

					pierce--;
					world.playSound(null, target.blockPosition(), net.minecraft.sounds.SoundEvents.ARROW_HIT, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.2f);
				}
			}

			// An orb with pierce left keeps flying from the next position with its reduced count
			// saved.
			if (pierce <= 0) {
				orb.discard();
			} else {
				data.putInt("IndianPierce", pierce);
				orb.setPos(nextPos.x, nextPos.y, nextPos.z);
			}
		} else {
			orb.setPos(nextPos.x, nextPos.y, nextPos.z);
		}
	}

	private static void applyRandomCurse(LivingEntity target, ServerLevel world, Player shooter, int durTicks, int evo) {
		int roll = world.random.nextInt(20); 
		int amp = world.random.nextInt(5); 
		// -1 means no lingering cloud; only poison, wither, slowness, fire and soul fire set a
		// type.
		int lingeringType = -1; 

		switch (roll) {
			case 0: target.addEffect(new MobEffectInstance(MobEffects.POISON, durTicks, amp)); lingeringType = 0; break;
			case 1: target.addEffect(new MobEffectInstance(MobEffects.WITHER, durTicks, amp)); lingeringType = 1; break;
			case 2: target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, durTicks, amp)); break;
			case 3: target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, durTicks, amp)); lingeringType = 3; break;
			case 4: target.addEffect(new MobEffectInstance(MobEffects.HARM, 1, amp)); break;
			case 5: target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, durTicks, 0)); break;
			case 6: target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, durTicks, 0)); break; 
			case 7: target.addEffect(new MobEffectInstance(MobEffects.GLOWING, durTicks, 0)); break;
			case 8:
				BlockPos pW = target.blockPosition();
				// Blocks are placed only in air or replaceable blocks at the target's feet, so
				// solid blocks are never overwritten.
				if (world.isEmptyBlock(pW) || world.getBlockState(pW).canBeReplaced()) {
					world.setBlockAndUpdate(pW, net.minecraft.world.level.block.Blocks.COBWEB.defaultBlockState());
				} break;
			case 9:
				BlockPos pS = target.blockPosition();
				if (world.isEmptyBlock(pS) || world.getBlockState(pS).canBeReplaced()) {
					world.setBlockAndUpdate(pS, net.minecraft.world.level.block.Blocks.POWDER_SNOW.defaultBlockState());
				} break;
			case 10: target.igniteForSeconds(10); lingeringType = 10; break;
			// The soul fire is ordinary burning; the timer only drives the blue flame particles in
			// onEntityTickTarget.
			case 11: target.igniteForSeconds(10); target.getPersistentData().putInt("SoulFireTimer", 200); lingeringType = 11; break;
			
			case 12:
				// Against a base scale of 1 with ADD_MULTIPLIED_BASE, -0.1 to -0.5 shrinks the
				// target to between 0.9 and 0.5 of its size.
				double scaleDown = -(0.1 + world.random.nextDouble() * 0.4);
				applyScale(target, scaleDown);
				// onEntityTickTarget counts this timer down and removes the modifier when it
				// reaches zero.
				target.getPersistentData().putInt("IndianScaleTimer", durTicks);
				break;
			case 13:
				// Growth ranges from 1.1 to 1.5 times the base scale.
				double scaleUp = 0.1 + world.random.nextDouble() * 0.4;
				applyScale(target, scaleUp);
				target.getPersistentData().putInt("IndianScaleTimer", durTicks);
				break;
			case 14:
				net.minecraft.world.entity.LightningBolt bolt = net.minecraft.world.entity.EntityType.LIGHTNING_BOLT.create(world);
				if (bolt != null) { bolt.moveTo(target.position()); world.addFreshEntity(bolt); }
				break;
			case 15:
				// ExplosionInteraction.NONE damages entities but leaves blocks intact, and the
				// null source credits no one.
				world.explode(null, target.getX(), target.getY(), target.getZ(), 4.0F, net.minecraft.world.level.Level.ExplosionInteraction.NONE);
				break;
			case 16:
				net.minecraft.world.entity.projectile.ThrownTrident t = net.minecraft.world.entity.EntityType.TRIDENT.create(world);
				if (t != null) {
					// The trident appears 5 blocks above the target and falls at 1.5 blocks per
					// tick; no owner is set on it.
					t.moveTo(target.getX(), target.getY() + 5.0, target.getZ());
					t.setDeltaMovement(0, -1.5, 0);
					world.addFreshEntity(t);
				} break;
			case 17: target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, durTicks, amp)); break;
			case 18:
				double dX = shooter.getX() - target.getX();
				double dZ = shooter.getZ() - target.getZ();
				// The vector points from target to shooter, which knockback treats as the
				// attacker's side, so the target is thrown away from the shooter with strength 3.
				target.knockback(3.0, dX, dZ);
				break;
			// hurtMarked makes the server send the changed velocity to clients, which players need
			// to actually be launched.
			case 19: target.setDeltaMovement(target.getDeltaMovement().add(0, 2.5, 0)); target.hurtMarked = true; break;
		}

		// Evo 3: Lingering Curse
		if (evo >= 3 && lingeringType != -1) {
			// At evolution 3, a lingering roll has a 30% chance (0 to 29 of 100) to leave a cloud.
			if (world.random.nextInt(100) < 30) {
				// The cloud is an item display with no item set, so only its particles from
				// onEntityTickTarget show it.
				net.minecraft.world.entity.Display.ItemDisplay cloud = net.minecraft.world.entity.EntityType.ITEM_DISPLAY.create(world);
				if (cloud != null) {
					cloud.setPos(target.getX(), target.getY(), target.getZ());
					cloud.addTag("indian_lingering_cloud");
					cloud.getPersistentData().putInt("CloudLife", 200);
					cloud.getPersistentData().putInt("CloudType", lingeringType);
					cloud.getPersistentData().putInt("CloudAmp", amp);
					cloud.getPersistentData().putUUID("CloudOwner", shooter.getUUID());
					world.addFreshEntity(cloud);
				}
			}
		}
	}

	/**
	 * The old modifier is removed first because both scale curses share one id, so a new roll
	 * replaces the previous one.
	 */
	private static void applyScale(LivingEntity target, double modifierValue) {
		net.minecraft.world.entity.ai.attributes.AttributeInstance scaleAttr = target.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.SCALE);
		if (scaleAttr != null) {
			scaleAttr.removeModifier(SCALE_MOD_ID);
			scaleAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(SCALE_MOD_ID, modifierValue, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
		}
	}

	/**
	 * A single id covers both scale directions so the expiry code can remove whichever is present.
	 */
	private static final ResourceLocation SCALE_MOD_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "indian_scale_curse");

	/**
	 * The list of float tags matches the format the display transformation fields take when
	 * loaded.
	 */
	private static ListTag floatList(float... values) {
		ListTag list = new ListTag();
		for (float v : values)
			list.add(FloatTag.valueOf(v));
		return list;
	}

	@SubscribeEvent
	public static void onEntityTickTarget(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
		// Every entity on the server passes through here each tick, so the work below is keyed by
		// timers and tags.
		if (event.getEntity().level().isClientSide()) return;
		ServerLevel world = (ServerLevel) event.getEntity().level();

		if (event.getEntity() instanceof LivingEntity target) {
			CompoundTag nbt = target.getPersistentData();
			int scaleTimer = nbt.getInt("IndianScaleTimer");
			if (scaleTimer > 0) {
				nbt.putInt("IndianScaleTimer", scaleTimer - 1);
				// The modifier is removed on the tick the timer reaches zero; the SCALE attribute
				// may be absent on some entities.
				if (scaleTimer - 1 <= 0) {
					net.minecraft.world.entity.ai.attributes.AttributeInstance scaleAttr = target.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.SCALE);
					if (scaleAttr != null) scaleAttr.removeModifier(SCALE_MOD_ID);
				}
			}
			int soulTimer = nbt.getInt("SoulFireTimer");
			if (soulTimer > 0) {
				nbt.putInt("SoulFireTimer", soulTimer - 1);
				// Flames appear on every third tick while the timer runs.
				if (soulTimer % 3 == 0) LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME, target.getX(), target.getY() + 1, target.getZ(), 2, 0.2, 0.3, 0.2, 0.05);
			}
		}

		if (event.getEntity() instanceof net.minecraft.world.entity.Display.ItemDisplay cloud) {
			if (cloud.getTags().contains("indian_lingering_cloud")) {
				CompoundTag cData = cloud.getPersistentData();
				int life = cData.getInt("CloudLife");

				// With a life of 200, the counter is read from 200 down to 1 and the cloud is
				// removed on the next tick.
				if (life <= 0) {
					cloud.discard();
					return;
				}
				cData.putInt("CloudLife", life - 1);

				int type = cData.getInt("CloudType");
				int amp = cData.getInt("CloudAmp");

				// Every 5 ticks, 15 dust specks scatter across a 5x5 area, tinted by type; unknown
				// types stay white.
				if (life % 5 == 0) {
					org.joml.Vector3f color = new org.joml.Vector3f(1.0f, 1.0f, 1.0f);
					if (type == 0) color = new org.joml.Vector3f(0.2f, 0.8f, 0.2f); 
					else if (type == 1) color = new org.joml.Vector3f(0.1f, 0.1f, 0.1f); 
					else if (type == 3) color = new org.joml.Vector3f(0.5f, 0.5f, 0.5f); 
					else if (type == 10) color = new org.joml.Vector3f(1.0f, 0.4f, 0.0f); 
					else if (type == 11) color = new org.joml.Vector3f(0.2f, 0.6f, 1.0f); 

					for (int i = 0; i < 15; i++) {
						double oX = (world.random.nextDouble() - 0.5) * 5.0;
						double oZ = (world.random.nextDouble() - 0.5) * 5.0;
						LostSagaParticleHelper.force(world, new net.minecraft.core.particles.DustParticleOptions(color, 1.0F), cloud.getX() + oX, cloud.getY() + 0.1, cloud.getZ() + oZ, 1, 0, 0, 0, 0);
					}
				}

				// Pulses at life 200, 190 and so on down to 10 give 20 applications; each 40-tick
				// effect outlasts the 10-tick gap, so it stays on while a target remains inside.
				if (life % 10 == 0) {
					Player owner = world.getPlayerByUUID(cData.getUUID("CloudOwner"));
					net.minecraft.world.phys.AABB area = cloud.getBoundingBox().inflate(2.5);
					// The 2.5 inflation makes the area about as wide as the particle square; if
					// the owner is offline, everyone inside is affected.
					List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e -> e.isAlive() && !isAlly(e, owner));

					for (LivingEntity t : targets) {
						if (type == 0) t.addEffect(new MobEffectInstance(MobEffects.POISON, 40, amp));
						else if (type == 1) t.addEffect(new MobEffectInstance(MobEffects.WITHER, 40, amp));
						else if (type == 3) t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, amp));
						else if (type == 10) t.igniteForSeconds(2);
						else if (type == 11) { t.igniteForSeconds(2); t.getPersistentData().putInt("SoulFireTimer", 40); }
					}
				}
			}
		}
	}

	// ==================================================================================
	// 4. TOOLTIP
	// ==================================================================================
	@EventBusSubscriber(value = Dist.CLIENT, modid = "lost_saga_item")
	public static class IndianTooltip {
		/**
		 * Lowest priority runs this after other handlers have added their lines, so the rewrite
		 * below sees them.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();

			if (stack.getItem() == LostSagaItemModItems.INDIAN_STINGER.get()) {
				// Without custom data, an empty tag yields level 0 and evolution 0.
				CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
				int lvl = tag.getInt("GearLevel");
				int evo = tag.getInt("EvolutionLevel");
				
				int effectiveLvl = Math.max(1, lvl);

				// Earlier slot lines are removed so only the one added below remains.
				event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

				// Cooldown reduction comes from the viewing player; without one, none is shown.
				float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getAccCdr(p) : 0.0f;
				// Mirrors the curse duration in seconds without tick rounding: level 1 shows 5s,
				// level 30 shows 10s.
				float rawDurSec = 5.0f + ((effectiveLvl - 1) * 5.0f / 29.0f);
				// Uses the same rounded tick formula as castSkill, divided by 20 ticks per second:
				// level 1 gives 15s.
				float rawCdSec = (300.0f - Math.round((effectiveLvl - 1) * 200.0f / 29.0f)) / 20.0f;
				float finalCdSec = rawCdSec * (1.0f - cdr);
				int gaugeCostDisplay = evo >= 1 ? 2 : 1;

				// One decimal is kept and ".0" stripped, so 5.0 shows as "5" and 7.4 as "7.4".
				String durText = String.format(java.util.Locale.ROOT, "%.1f", rawDurSec).replace(".0", "");
				String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
				// The percentage is truncated, so 0.257 shows as 25%.
				String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";
				String pad = "§r         ";

				// Ikon item di depan judul tooltip
				MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:indian_stinger")).withColor(0xFFFFFF));
				
				if (evo > 0) {
					// Evolution values above 2 all show as III.
					String roman = (evo == 1) ? "I" : (evo == 2) ? "II" : "III";
					event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dIndian Stinger +" + lvl + " Evolution " + roman)));
				} else {
					event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eIndian Stinger +" + lvl)));
				}

				// Inserting at an advancing index places the new lines right after the title,
				// ahead of lines other handlers added.
				int i = 1;
				event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
				// The number shown is the raw level; onPlayerTick applies it as -0.01 per level to
				// the fall damage multiplier.
				event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + lvl));
				event.getToolTip().add(i++, Component.literal(pad));
				event.getToolTip().add(i++, Component.literal("§fCast: Shoot Gacha Curse Arrow"));
				event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
				event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
				event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: " + gaugeCostDisplay));
				event.getToolTip().add(i++, Component.literal(""));

				// The shift state is read each time the tooltip is built, so the text switches
				// while the key is held.
				if (Screen.hasShiftDown()) {
					event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
					event.getToolTip().add(i++, Component.literal("§7Evo I : Piercing Target (Max 3)"));
					event.getToolTip().add(i++, Component.literal("§7Evo II : Multi-Shot & Piercing"));
					event.getToolTip().add(i++, Component.literal("§7Evo III : 30% Chance Summon Lingering Curse Area"));
				} else {
					event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
				}
			}
		}
	}
}
