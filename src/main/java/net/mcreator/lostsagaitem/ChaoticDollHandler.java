/*
 * Runs a curio skill that throws a spinning doll, which bursts after a short delay and confuses
 * non-allied creatures around it. executeServerSkill checks the cooldown, animation timer and
 * gauge, then stores the cooldown and spawns a tagged item display. onDollDisplayTick counts that
 * display down; at the burst it gives players a chaos effect and timer, and gives mobs a confusion
 * timer. onMobTick then makes each confused mob attack random non-allies, and onMobDamaged ends
 * the confusion when a player hits the mob. onPlayerTick counts down the per-player timers kept in
 * persistent data and keeps a fall-damage modifier in step with the equipped doll, while the
 * client tooltip works out duration and cooldown with the same formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.procedures.LsshowitemProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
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
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class ChaoticDollHandler {
	/**
	 * Decides whether e counts as friendly to owner. With a null owner every entity is a non-ally.
	 * The checks run in order: the owner itself, players by team alliance, owned tamables, any
	 * armor stand, then a persistent OwnerUUID or SummonMasterUUID equal to the owner's UUID.
	 */
	private static boolean isAlly(Entity e, Player owner) {
		if (owner == null)
			return false;
		if (e == owner)
			return true;
		// The result for a player is decided here, so players never reach the UUID checks below.
		if (e instanceof Player p)
			return owner.isAlliedTo(p);
		if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner))
			return true;
		// Armor stands are never confused or chosen as targets.
		if (e instanceof ArmorStand)
			return true;
		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		CompoundTag nbt = e.getPersistentData();
		if (entityId.contains("summon")) {
			if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
				return true;
			if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
				return true;
		}
		if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;
		if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
			return true;
		return false;
	}

	/**
	 * Server-side cast entry. It does nothing for client or dead players, while a cast lock is
	 * active, or when no active doll is equipped.
	 */
	public static void executeServerSkill(Player playerIn) {
		if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide())
			return;
		if (GlobalCastHandler.isCasting(player))
			return;
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.CHAOTIC_DOLL.get()).ifPresent(result -> {
			CompoundTag nbt = player.getPersistentData();
			// A cast needs both the cooldown and the animation timer at zero. If the gauge of 3
			// cannot be consumed, nothing is changed.
			if (nbt.getInt("ChaoticDoll_CD") <= 0 && nbt.getInt("Chaotic_AnimTimer") <= 0) {
				if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0))
					return;
				ServerLevel world = (ServerLevel) player.level();
				ItemStack stack = result.stack();
				// A missing GearLevel reads as 0, and the level is floored at 1. There is no upper
				// clamp here, unlike the clamp to 30 in onPlayerTick.
				int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
				int effectiveLvl = Math.max(1, lvl);
				float cdr = GlobalSkillDamageHelper.getAccCdr(player);
				// Example: level 1 gives 800 ticks. Level 30 gives 800 - round(199.99999) = 600
				// ticks, and with a cdr of 0.2 that becomes round(600 * 0.8) = 480 ticks.
				int rawCd = 800 - Math.round((effectiveLvl - 1) * 6.8965516f);
				int finalCd = Math.round(rawCd * (1f - cdr));
				// The stored value is counted down by onPlayerTick and restores the overlay in
				// onPlayerLogin, while the item cooldown shows the same length on screen.
				nbt.putInt("ChaoticDoll_CD", finalCd);
				player.getCooldowns().addCooldown(LostSagaItemModItems.CHAOTIC_DOLL.get(), finalCd);
				// The 9-tick cast lock matches the 9-tick DollAge and animation timer set below.
				GlobalCastHandler.lockPlayerCast(player, 9);
				LsshowitemProcedure.execute(player);
				world.playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_PREPARE_BLINDNESS, SoundSource.PLAYERS, 1.0f, 0.8f);
				Display.ItemDisplay d = EntityType.ITEM_DISPLAY.create(world);
				if (d != null) {
					// Only the horizontal part of the look vector is used, so looking steeply up
					// or down places the doll closer than 1.5 blocks. The height is always 1.2
					// above the feet.
					Vec3 look = player.getLookAngle().normalize();
					Vec3 spawnPos = new Vec3(player.getX() + look.x * 1.5, player.getY() + 1.2, player.getZ() + look.z * 1.5);
					d.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
					// The display's own state is saved to NBT, the item, fixed display mode, 1.5
					// scale and zero teleport duration are written over it, and the tag is loaded
					// back. This applies those settings through the entity's normal NBT loading.
					CompoundTag dataTag = new CompoundTag();
					d.saveWithoutId(dataTag);
					CompoundTag itemTag = new CompoundTag();
					itemTag.putString("id", "lost_saga_item:chaotic_doll");
					itemTag.putInt("count", 1);
					dataTag.put("item", itemTag);
					dataTag.putString("item_display", "fixed");
					CompoundTag trans = new CompoundTag();
					ListTag scaleList = new ListTag();
					scaleList.add(FloatTag.valueOf(1.5f));
					scaleList.add(FloatTag.valueOf(1.5f));
					scaleList.add(FloatTag.valueOf(1.5f));
					trans.put("scale", scaleList);
					dataTag.put("transformation", trans);
					dataTag.putInt("teleport_duration", 0);
					d.load(dataTag);
					// onDollDisplayTick recognises the doll by this tag. It reads DollAge as the
					// countdown, and DollLvl and DollOwner when the doll bursts.
					d.addTag("ChaoticDollDummy");
					d.getPersistentData().putInt("DollAge", 9);
					d.getPersistentData().putInt("DollLvl", effectiveLvl);
					d.getPersistentData().putUUID("DollOwner", player.getUUID());
					world.addFreshEntity(d);
				}
				// This timer is set even when the display could not be created.
				nbt.putInt("Chaotic_AnimTimer", 9);
			}
		});
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide())
			return;
		CompoundTag nbt = player.getPersistentData();
		ServerLevel world = (ServerLevel) player.level();
		int cd = nbt.getInt("ChaoticDoll_CD");
		// The cooldown drops by one per server tick and stops at zero.
		if (cd > 0)
			nbt.putInt("ChaoticDoll_CD", cd - 1);
		AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
		ResourceLocation idDex = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "chaotic_doll_dex");
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.CHAOTIC_DOLL.get()).ifPresentOrElse(result -> {
			int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			// The level is clamped to 1..30, so the fall-damage multiplier changes by -0.01 per
			// level, for example -0.15 at level 15.
			int effectiveLvl = Math.max(1, Math.min(30, lvl));
			double dexBonus = effectiveLvl * -0.01;
			if (fallAttr != null) {
				AttributeModifier mod = fallAttr.getModifier(idDex);
				// The modifier is replaced only when it is missing or its amount has changed, so
				// it is not rebuilt every tick. The else branch removes it once no active doll is
				// found.
				if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
					fallAttr.removeModifier(idDex);
					fallAttr.addTransientModifier(new AttributeModifier(idDex, dexBonus, AttributeModifier.Operation.ADD_VALUE));
				}
			}
		}, () -> {
			if (fallAttr != null && fallAttr.hasModifier(idDex))
				fallAttr.removeModifier(idDex);
		});
		// While the timer runs, two ink particles circle at radius 1.2 in opposite directions, 0.8
		// radians per tick. On the last tick (value 1), LsstopProcedure ends what
		// LsshowitemProcedure began at the cast.
		int animTimer = nbt.getInt("Chaotic_AnimTimer");
		if (animTimer > 0) {
			nbt.putInt("Chaotic_AnimTimer", animTimer - 1);
			double radius = 1.2;
			double angle1 = player.tickCount * 0.8;
			double angle2 = -player.tickCount * 0.8;
			LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, player.getX() + Math.cos(angle1) * radius, player.getY() + 1.0, player.getZ() + Math.sin(angle1) * radius, 2, 0.1, 0.1, 0.1, 0);
			LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, player.getX() + Math.cos(angle2) * radius, player.getY() + 1.0, player.getZ() + Math.sin(angle2) * radius, 2, 0.1, 0.1, 0.1, 0);
			if (animTimer == 1)
				LsstopProcedure.execute(player);
		}
		// PlayerChaosTimer is set when a doll bursts. Two black dust particles sit opposite each
		// other on a circle of the player's width plus 0.35 at mid-height, and their angle shrinks
		// as the timer falls.
		int pChaosTimer = nbt.getInt("PlayerChaosTimer");
		if (pChaosTimer > 0) {
			nbt.putInt("PlayerChaosTimer", pChaosTimer - 1);
			double speed = pChaosTimer * 0.25;
			double r = player.getBbWidth() + 0.35;
			double py = player.getY() + player.getBbHeight() / 2.0;
			DustParticleOptions dust = new DustParticleOptions(new Vector3f(0, 0, 0), 0.7f);
			LostSagaParticleHelper.force(world, dust, player.getX() + Math.cos(speed) * r, py, player.getZ() + Math.sin(speed) * r, 1, 0, 0, 0, 0);
			LostSagaParticleHelper.force(world, dust, player.getX() + Math.cos(speed + Math.PI) * r, py, player.getZ() + Math.sin(speed + Math.PI) * r, 1, 0, 0, 0, 0);
			// On the final tick the player gets hidden Slowness at amplifier 255 for 60 ticks,
			// along with a teleport sound and 20 random ink and portal particles.
			if (pChaosTimer == 1) {
				player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 255, false, false, false));
				world.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.5f);
				for (int i = 0; i < 20; i++) {
					double px = player.getX() + (Math.random() - 0.5);
					double spawnY = player.getY() + Math.random() * 2;
					double pz = player.getZ() + (Math.random() - 0.5);
					LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, px, spawnY, pz, 1, 0, 0.1, 0, 0.2);
					LostSagaParticleHelper.force(world, ParticleTypes.PORTAL, px, spawnY, pz, 1, 0, 0.5, 0, 0.5);
				}
			}
		}
	}

	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		// Re-applies the item cooldown overlay from the stored remaining ticks, so the shown
		// cooldown matches ChaoticDoll_CD after login.
		if (event.getEntity() instanceof ServerPlayer player) {
			int cd = player.getPersistentData().getInt("ChaoticDoll_CD");
			if (cd > 0)
				player.getCooldowns().addCooldown(LostSagaItemModItems.CHAOTIC_DOLL.get(), cd);
		}
	}

	/**
	 * Acts only on doll displays on the server. DollAge is counted down from 9, and on the first
	 * tick that reads 0 the doll bursts and is removed.
	 */
	@SubscribeEvent
	public static void onDollDisplayTick(EntityTickEvent.Post event) {
		if (!(event.getEntity() instanceof Display.ItemDisplay d))
			return;
		if (!d.getTags().contains("ChaoticDollDummy") || d.level().isClientSide())
			return;
		ServerLevel world = (ServerLevel) d.level();
		int age = d.getPersistentData().getInt("DollAge");
		if (age <= 0) {
			double cX = d.getX();
			double cY = d.getY();
			double cZ = d.getZ();
			// The burst ring uses 36 angles 10 degrees apart and 6 radii from 1.0 to 3.5, which
			// makes 216 particle calls.
			for (int i = 0; i < 360; i += 10) {
				double rad = Math.toRadians(i);
				for (double r = 1.0; r <= 3.5; r += 0.5)
					LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, cX + Math.cos(rad) * r, cY, cZ + Math.sin(rad) * r, 2, 0.1, 0.1, 0.1, 0.05);
			}
			world.playSound(null, d.blockPosition(), SoundEvents.SPLASH_POTION_BREAK, SoundSource.PLAYERS, 1f, 0.8f);
			int effectiveLvl = Math.max(1, d.getPersistentData().getInt("DollLvl"));
			// Example: level 1 gives 140 ticks (7 s), and level 30 gives 140 + round(259.99999) =
			// 400 ticks (20 s). This matches the tooltip's DUR line.
			int durTicks = 140 + Math.round((effectiveLvl - 1) * 8.965517f);
			UUID ownerUUID = d.getPersistentData().contains("DollOwner") ? d.getPersistentData().getUUID("DollOwner") : null;
			Player owner = (ownerUUID != null) ? world.getPlayerByUUID(ownerUUID) : null;
			// If the owner is not found in this level, the doll is removed with no effect.
			if (owner == null) {
				d.discard();
				return;
			}
			// The area is a box 3.5 blocks larger than the display on each side, not a sphere.
			AABB aoeArea = d.getBoundingBox().inflate(3.5);
			List<LivingEntity> nearbyTargets = world.getEntitiesOfClass(LivingEntity.class, aoeArea, e -> e.isAlive() && !isAlly(e, owner));
			for (LivingEntity target : nearbyTargets) {
				// Players get the chaos effect plus the timer that onPlayerTick counts. Mobs get
				// the confusion timer and owner that onMobTick reads, and their current target is
				// cleared. Other living entities are left unchanged.
				if (target instanceof ServerPlayer sPlayer) {
					sPlayer.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.CHAOTIC, durTicks, 0, false, true, true));
					sPlayer.getPersistentData().putInt("PlayerChaosTimer", durTicks);
				} else if (target instanceof Mob m) {
					m.getPersistentData().putInt("ConfusionTimer", durTicks);
					m.getPersistentData().putUUID("ConfusionOwner", owner.getUUID());
					m.level().playSound(null, m.getX(), m.getY(), m.getZ(), SoundEvents.SKELETON_STEP, SoundSource.NEUTRAL, 1f, 0.8f);
					m.setTarget(null);
				}
			}
			d.discard();
			return;
		}
		d.getPersistentData().putInt("DollAge", age - 1);
		d.setYRot(d.getYRot() + 40f);
		LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, d.getX(), d.getY(), d.getZ(), 2, 0.1, 0.1, 0.1, 0);
	}

	/**
	 * Runs for every mob each tick. The timer is lowered first, so the last tick sees 0 and clears
	 * the confusion state below.
	 */
	@SubscribeEvent
	public static void onMobTick(EntityTickEvent.Post event) {
		Entity entity = event.getEntity();
		if (entity.level().isClientSide() || !(entity instanceof Mob mob))
			return;
		int confusionTime = mob.getPersistentData().getInt("ConfusionTimer");
		if (confusionTime > 0) {
			confusionTime--;
			mob.getPersistentData().putInt("ConfusionTimer", confusionTime);
			ServerLevel world = (ServerLevel) mob.level();
			// The owner stays null if that player is not in this level. Then isAlly treats every
			// entity as a non-ally, and the mob deals no damage.
			Player owner = null;
			if (mob.getPersistentData().contains("ConfusionOwner"))
				owner = world.getPlayerByUUID(mob.getPersistentData().getUUID("ConfusionOwner"));
			double speed = confusionTime * 0.25;
			double r = mob.getBbWidth() + 0.35;
			double py = mob.getY() + mob.getBbHeight() / 2.0;
			DustParticleOptions dust = new DustParticleOptions(new Vector3f(0, 0, 0), 0.7f);
			LostSagaParticleHelper.force(world, dust, mob.getX() + Math.cos(speed) * r, py, mob.getZ() + Math.sin(speed) * r, 1, 0, 0, 0, 0);
			LostSagaParticleHelper.force(world, dust, mob.getX() + Math.cos(speed + Math.PI) * r, py, mob.getZ() + Math.sin(speed + Math.PI) * r, 1, 0, 0, 0, 0);
			// A confused mob picks a random nearby non-ally of the doll's owner and attacks it
			LivingEntity currentTarget = mob.getTarget();
			// A new target is chosen when there is none, or the current one is dead, is the mob
			// itself or is an ally of the owner. It is taken at random from living non-allies
			// within 8 blocks.
			if (currentTarget == null || !currentTarget.isAlive() || currentTarget == mob || isAlly(currentTarget, owner)) {
				AABB searchBox = mob.getBoundingBox().inflate(8.0);
				Player finalOwner = owner;
				List<LivingEntity> nearby = world.getEntitiesOfClass(LivingEntity.class, searchBox, e -> e.isAlive() && e != mob && !isAlly(e, finalOwner));
				if (!nearby.isEmpty()) {
					Collections.shuffle(nearby);
					mob.setTarget(nearby.get(0));
				}
			} else {
				// The mob chases its target at speed 1.4. When their boxes come within 0.5 of each
				// other, it strikes on ticks where the timer is a multiple of 10, so at most once
				// every 10 ticks.
				mob.getNavigation().moveTo(currentTarget, 1.4);
				if (mob.getBoundingBox().inflate(0.5).intersects(currentTarget.getBoundingBox())) {
					if (confusionTime % 10 == 0) {
						mob.swing(InteractionHand.MAIN_HAND);
						// The hit uses the mob's attack damage, or 2 if it has none, and is
						// credited to the owner as a player attack.
						float d = 2.0f;
						if (mob.getAttribute(Attributes.ATTACK_DAMAGE) != null)
							d = (float) mob.getAttribute(Attributes.ATTACK_DAMAGE).getValue();
						if (owner != null)
							currentTarget.hurt(world.damageSources().playerAttack(owner), d);
					}
				}
			}
			// When the timer reaches zero, the target and owner are cleared. The timer key stays
			// at 0.
			if (confusionTime <= 0) {
				mob.setTarget(null);
				mob.getPersistentData().remove("ConfusionOwner");
			}
		}
	}

	/**
	 * Any player-sourced damage ends a mob's confusion at once, whether or not that player is the
	 * owner.
	 */
	@SubscribeEvent
	public static void onMobDamaged(LivingIncomingDamageEvent event) {
		LivingEntity victim = event.getEntity();
		if (victim.level().isClientSide() || !(victim instanceof Mob mob))
			return;
		if (mob.getPersistentData().getInt("ConfusionTimer") > 0) {
			// Hits from confused mobs are credited to the owner, so a confused mob that strikes
			// another confused mob also ends that mob's confusion.
			if (event.getSource().getEntity() instanceof Player) {
				mob.getPersistentData().putInt("ConfusionTimer", 0);
				mob.getPersistentData().remove("ConfusionOwner");
				mob.setTarget(null);
				if (mob.level() instanceof ServerLevel world) {
					LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, mob.getX(), mob.getY() + mob.getBbHeight() / 2f, mob.getZ(), 10, 0.5, 0.5, 0.5, 0.05);
					world.playSound(null, mob.blockPosition(), SoundEvents.BAT_TAKEOFF, SoundSource.NEUTRAL, 1.0f, 1.5f);
				}
			}
		}
	}

	/**
	 * Client-only tooltip. It runs at lowest priority so that it rewrites the lines after other
	 * handlers have added theirs.
	 */
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class ChaoticDollTooltip {
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.CHAOTIC_DOLL.get())
				return;
			CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
			int lvl = tag.getInt("GearLevel");
			int effectiveLvl = Math.max(1, lvl);
			// Existing "Slot:" lines are removed before a new one is inserted, so the slot line is
			// not doubled.
			event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
			float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getAccCdr(p) : 0.0f;
			// These mirror the server formulas in seconds. Example: at level 30 with a cdr of
			// 0.25, DUR shows "20s" and CD shows 30 * 0.75 = 22.5, so "22.5s (-25%)".
			float durSec = 7.0f + (effectiveLvl - 1) * 0.44827586f;
			float rawCdSec = (800.0f - Math.round((effectiveLvl - 1) * 6.8965516f)) / 20.0f;
			float finalCdSec = rawCdSec * (1.0f - cdr);
			float durRounded = Math.round(durSec * 10f) / 10f;
			// Values are rounded to one decimal place, and a trailing ".0" is dropped, so 40.0 is
			// shown as "40".
			String durText = String.valueOf(durRounded).endsWith(".0") ? String.valueOf((int) durRounded) : String.valueOf(durRounded);
			float cdRounded = Math.round(finalCdSec * 10f) / 10f;
			String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int) cdRounded) : String.valueOf(cdRounded);
			String cdrText = (cdr > 0) ? " §a(-" + (int) (cdr * 100) + "%)" : "";
			String pad = "§r         ";
			// A single glyph drawn in the mod's chaotic_doll font serves as the item icon.
			MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:chaotic_doll")).withColor(0xFFFFFF));
			// This replaces the first tooltip line, the name line. The title and Dexterity lines
			// use the raw level, which can be 0, while the formulas use the level floored at 1.
			event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eChaotic Doll +" + lvl)));
			int i = 1;
			event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
			event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + lvl));
			event.getToolTip().add(i++, Component.literal(pad));
			event.getToolTip().add(i++, Component.literal("§fCast: Inflict chaos upon nearby enemies"));
			event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
			event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
			event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
		}
	}
}
