/*
 * Runs a timed guard skill for an armor item. Activation spends gauge, stores and empties both
 * hands, and spawns an item display that floats in front of the player for 200 ticks. While the
 * skill is active, hits from the front half are cancelled and their amounts summed, and attacks
 * and interactions are cancelled. Pressing again, or the timer running out, turns the display into
 * a projectile that the server tick moves and that damages non-allies for 10 plus the absorbed
 * total. All skill state lives in the player's persistent data, each exit path restores the held
 * items and starts the real cooldown, and the client tooltip recomputes the same cooldown formula.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsguardProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class GuardianArmorHandler {
	/**
	 * Fixed ids let the tick handler find, compare and replace its own attribute modifiers instead
	 * of stacking new ones each tick.
	 */
	private static final ResourceLocation DEF_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item",
			"guardian_def_armor");
	private static final ResourceLocation DEF_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item",
			"guardian_def_tough");
	private static final ResourceLocation DEF_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item",
			"guardian_def_kb");

	/**
	 * Decides who the thrown shield skips: the owner, team allies, the owner's tamed pets, armor
	 * stands, entity types whose registry path has "summon" but not "boss", entities flagged by
	 * one of three persistent booleans, and anything whose stored owner or master UUID matches. A
	 * null owner makes every entity a target.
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
		// Only the path is matched, so any namespace counts; e.g. a path "skeleton_summon" is an
		// ally while "summon_boss" is not.
		if (entityId.contains("summon") && !entityId.contains("boss"))
			return true;
		CompoundTag nbt = e.getPersistentData();
		if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon"))
			return true;
		if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;
		if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
			return true;
		return false;
	}

	/**
	 * In-flight state of one thrown shield; onServerTick advances pos by vel each tick and mirrors
	 * it onto dummy, and age bounds the flight.
	 */
	static class ThrownShield {
		Vec3 pos, vel;
		int age;
		Player owner;
		ServerLevel level;
		Display.ItemDisplay dummy;
		float damage;

		public ThrownShield(Vec3 pos, Vec3 vel, Player owner, ServerLevel level, Display.ItemDisplay dummy,
				float damage) {
			this.pos = pos;
			this.vel = vel;
			this.owner = owner;
			this.level = level;
			this.dummy = dummy;
			this.age = 0;
			this.damage = damage;
		}
	}

	/**
	 * Shared across all players and levels. The copy-on-write list lets onServerTick remove an
	 * entry while iterating, because its iterator walks a snapshot.
	 */
	private static final List<ThrownShield> SHIELDS = new CopyOnWriteArrayList<>();

	// =======================================================
	// SKILL ACTIVATION (10s SHIELD)
	// =======================================================
	public static void executeServerSkillLogic(Player playerIn) {
		// Server entry point for the skill key. A second press while the skill is active throws
		// the shield. A new activation needs, in this order, no other cast in progress, the armor
		// found active, a zero GACooldown and 3 gauge.
		if (!(playerIn instanceof ServerPlayer player))
			return;
		if (!player.isAlive() || player.level().isClientSide())
			return;
		CompoundTag pData = player.getPersistentData();
		if (pData.getBoolean("GuardianActive")) {
			throwShield(player);
			return;
		}
		if (GlobalCastHandler.isCasting(player))
			return;

		LostSagaCuriosFilter.findActive(player,
				LostSagaItemModItems.GUARDIAN_ARMOR.get()).ifPresent(result -> {
					if (pData.getInt("GACooldown") <= 0) {
						// Gauge is spent before anything else changes, so a failed payment leaves
						// the player untouched.
						if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) {
							return;
						}
						int lvl = result.stack().has(DataComponents.CUSTOM_DATA)
								? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
								: 0;
						int effectiveLvl = Math.max(1, lvl);
						float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
						// The cooldown shrinks linearly from 800 ticks at level 1 to 500 at level
						// 30; e.g. level 10 gives 800 - round(9 * 300 / 29) = 800 - 93 = 707
						// ticks, and a 0.2 reduction then gives round(707 * 0.8) = 566.
						int rawCd = 800 - Math.round(((effectiveLvl - 1) * 300f / 29f));
						int cdTicks = Math.round(rawCd * (1f - cdr));
						int duration = 200;
						int currentSlot = player.getInventory().selected;
						ItemStack mainHand = player.getInventory().getItem(currentSlot);
						ItemStack offHand = player.getOffhandItem();
						// Both hands are serialized into persistent data and then emptied for the
						// whole skill; restoreItems rebuilds them from these tags, and the saved
						// slot index is what the tick handler compares against to detect a hotbar
						// switch.
						pData.put("GuardianSavedItem",
								mainHand.saveOptional(player.registryAccess()));
						pData.put("GuardianSavedOffhand",
								offHand.saveOptional(player.registryAccess()));
						pData.putInt("GuardianLockedSlot", currentSlot);
						player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
						player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
						ServerLevel sl = (ServerLevel) player.level();
						Display.ItemDisplay d = EntityType.ITEM_DISPLAY.create(sl);
						if (d != null) {
							// Only the horizontal part of the 3D-normalized look is used, so the
							// display sits 1.2 blocks ahead when looking level and closer when
							// looking up or down, always 1 block above the feet.
							Vec3 look = player.getLookAngle().normalize();
							Vec3 spawnPos = new Vec3(
									player.getX() + look.x * 1.2,
									player.getY() + 1.0,
									player.getZ() + look.z * 1.2);
							d.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
							net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
							// The display's item is set by writing the entity to NBT, adding an
							// "item" compound and loading it back, which gives the display the
							// shield stack.
							d.saveWithoutId(t);
							net.minecraft.nbt.CompoundTag i = new net.minecraft.nbt.CompoundTag();
							i.putString("id", "lost_saga_item:shield_guardian");
							i.putInt("count", 1);
							t.put("item", i);
							d.load(t);
							d.addTag("GuardianShieldDummy");
							sl.addFreshEntity(d);
							// The UUID is the only link back to the display; the tick handler,
							// throwShield and cancelSkill all look it up by this key. If creation
							// failed, no id is stored and the skill still runs, but a later throw
							// launches nothing.
							pData.putUUID("GuardianDummyID", d.getUUID());
						}
						pData.putBoolean("GuardianActive", true);
						pData.putInt("GuardianTimer", duration);
						pData.putFloat("GuardianAbsorbed", 0f);
						// The real cooldown is only stored here and applied later by
						// startCooldown; meanwhile the item cooldown covers the 200-tick duration.
						pData.putInt("GuardianSavedCD", cdTicks);
						player.getCooldowns().addCooldown(LostSagaItemModItems.GUARDIAN_ARMOR.get(),
								duration);
						LsguardProcedure.execute(player);
						player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
								SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.5f, 1.5f);
					}
				});
	}

	// =======================================================
	// ABSORPTION
	// =======================================================
	@SubscribeEvent
	public static void onDamageBlocked(LivingIncomingDamageEvent event) {
		// Cancels incoming damage that comes from in front of a guarding player and adds its
		// amount to GuardianAbsorbed, which raises the thrown shield's damage.
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (!player.getPersistentData().getBoolean("GuardianActive"))
			return;

		Vec3 look = player.getLookAngle().normalize();
		Vec3 sourcePos = null;

		// The source point prefers the direct entity, such as a projectile, then the attacker,
		// then a bare position; damage with none of these is never blocked.
		if (event.getSource().getDirectEntity() != null)
			sourcePos = event.getSource().getDirectEntity().position();
		else if (event.getSource().getEntity() != null)
			sourcePos = event.getSource().getEntity().position();
		else if (event.getSource().getSourcePosition() != null)
			sourcePos = event.getSource().getSourcePosition();

		if (sourcePos != null) {
			Vec3 dirToSource = sourcePos.subtract(player.position()).normalize();
			// Only x and z are used, so any source in the half-plane ahead counts; e.g. facing +x
			// with a source at the same height, one 3 blocks behind gives a dot of -1 and the hit
			// goes through, while one 3 blocks ahead gives 1 and is absorbed.
			double dotProduct = (look.x * dirToSource.x) + (look.z * dirToSource.z);

			if (dotProduct > 0.0) {
				event.setCanceled(true);
				float currentAbsorb = player.getPersistentData().getFloat("GuardianAbsorbed");
				player.getPersistentData().putFloat("GuardianAbsorbed",
						currentAbsorb + event.getAmount());
				player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
						SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0f, 1.0f);
				((ServerLevel) player.level()).sendParticles(ParticleTypes.ENCHANTED_HIT,
						player.getX() + look.x, player.getY() + 1.0, player.getZ() + look.z,
						10, 0.3, 0.3, 0.3, 0.1);
			}
		}
	}

	// =======================================================
	// THROW SHIELD
	// =======================================================
	private static void throwShield(ServerPlayer player) {
		// Ends the skill by launching the display as a projectile.
		CompoundTag pData = player.getPersistentData();
		if (!pData.getBoolean("GuardianActive"))
			return;

		// Damage is 10 plus everything absorbed, then scaled by the damage bonus; e.g. 25 absorbed
		// with a 0.2 bonus gives 35 * 1.2 = 42.
		float totalDmg = 10.0f + pData.getFloat("GuardianAbsorbed");
		float finalDmg = totalDmg * (1.0f + GlobalSkillDamageHelper.getDamageBonus(player));

		ServerLevel sl = (ServerLevel) player.level();
		Vec3 look = player.getLookAngle().normalize();
		// 1.2 blocks per tick along the full 3D look, so the shield can be thrown up or down.
		Vec3 vel = look.scale(1.2);

		// Retrieve dummy
		Display.ItemDisplay shieldDummy = null;
		if (pData.contains("GuardianDummyID")) {
			// Every level is searched because the player may have changed dimension; a display
			// found in another level is discarded instead of thrown.
			Entity e = findDummy(player, pData.getUUID("GuardianDummyID"));
			if (e instanceof Display.ItemDisplay && e.level() == sl)
				shieldDummy = (Display.ItemDisplay) e;
			else if (e != null)
				e.discard();
		}

		if (shieldDummy != null) {
			ThrownShield proj = new ThrownShield(shieldDummy.position(), vel, player, sl, shieldDummy,
					finalDmg);
			SHIELDS.add(proj);
			sl.playSound(null, player.getX(), player.getY(), player.getZ(),
					SoundEvents.TRIDENT_THROW, SoundSource.PLAYERS, 1.0f, 0.8f);
		}

		// These steps run whether or not a projectile was launched, so the skill ends, the hands
		// are restored and the cooldown starts in every case.
		pData.putBoolean("GuardianActive", false);
		pData.remove("GuardianDummyID");
		LsstopProcedure.execute(player);
		restoreItems(player);
		startCooldown(player);
	}

	/**
	 * Runs each tick per player. It keeps the level-scaled attribute modifiers in step with the
	 * worn armor and counts GACooldown down. While the skill is active it enforces the slot lock,
	 * moves the display and runs the duration timer.
	 */
	@SubscribeEvent
	public static void onPlayerTickPost(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (player.level().isClientSide())
			return;
		CompoundTag pData = player.getPersistentData();
		AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
		AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
		AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
		LostSagaCuriosFilter.findActive(player,
				LostSagaItemModItems.GUARDIAN_ARMOR.get()).ifPresentOrElse(r -> {
					int lvl = r.stack().has(DataComponents.CUSTOM_DATA)
							? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
							: 0;
					int effectiveLvl = Math.max(1, lvl);
					// Level 1 gives no bonus; e.g. level 10 gives 9 * 0.334 = 3.006 armor, 9 *
					// 0.167 = 1.503 toughness and 0.09 knockback resistance.
					double armorBonus = (effectiveLvl - 1) * 0.334;
					double toughBonus = (effectiveLvl - 1) * 0.167;
					double kbBonus = (effectiveLvl - 1) * 0.01;
					// A modifier is replaced only when it is missing or off by more than 0.001, so
					// an unchanged level does not re-add it every tick.
					if (armorAttr != null && (!armorAttr.hasModifier(DEF_ARMOR_ID)
							|| Math.abs(armorAttr.getModifier(DEF_ARMOR_ID).amount() - armorBonus) > 0.001)) {
						armorAttr.removeModifier(DEF_ARMOR_ID);
						if (effectiveLvl > 1)
							armorAttr.addTransientModifier(new AttributeModifier(DEF_ARMOR_ID, armorBonus,
									AttributeModifier.Operation.ADD_VALUE));
					}
					if (toughAttr != null && (!toughAttr.hasModifier(DEF_TOUGH_ID)
							|| Math.abs(toughAttr.getModifier(DEF_TOUGH_ID).amount() - toughBonus) > 0.001)) {
						toughAttr.removeModifier(DEF_TOUGH_ID);
						if (effectiveLvl > 1)
							toughAttr.addTransientModifier(new AttributeModifier(DEF_TOUGH_ID, toughBonus,
									AttributeModifier.Operation.ADD_VALUE));
					}
					if (kbAttr != null && (!kbAttr.hasModifier(DEF_KB_ID)
							|| Math.abs(kbAttr.getModifier(DEF_KB_ID).amount() - kbBonus) > 0.001)) {
						kbAttr.removeModifier(DEF_KB_ID);
						if (effectiveLvl > 1)
							kbAttr.addTransientModifier(new AttributeModifier(DEF_KB_ID, kbBonus,
									AttributeModifier.Operation.ADD_VALUE));
					}
				}, () -> {
					// With the armor no longer active, all three bonuses are dropped.
					if (armorAttr != null && armorAttr.hasModifier(DEF_ARMOR_ID))
						armorAttr.removeModifier(DEF_ARMOR_ID);
					if (toughAttr != null && toughAttr.hasModifier(DEF_TOUGH_ID))
						toughAttr.removeModifier(DEF_TOUGH_ID);
					if (kbAttr != null && kbAttr.hasModifier(DEF_KB_ID))
						kbAttr.removeModifier(DEF_KB_ID);
				});
		// GACooldown gates activation and drops by one per tick until it reaches zero.
		int cd = pData.getInt("GACooldown");
		if (cd > 0)
			pData.putInt("GACooldown", cd - 1);
		if (pData.getBoolean("GuardianActive")) {
			int lockedSlot = pData.getInt("GuardianLockedSlot");
			// Switching hotbar slot while guarding ends the skill without a throw.
			if (player.getInventory().selected != lockedSlot) {
				cancelSkill(player);
				return;
			}
			if (pData.contains("GuardianDummyID")) {
				// Only the player's current level is searched here, unlike findDummy.
				Entity e = ((ServerLevel) player.level()).getEntity(pData.getUUID("GuardianDummyID"));
				if (e instanceof Display.ItemDisplay d) {
					Vec3 look = player.getLookAngle().normalize();
					Vec3 targetPos = new Vec3(
							player.getX() + look.x * 1.2,
							player.getY() + 1.0,
							player.getZ() + look.z * 1.2);

					// Face the shield along the player's yaw, turned 180 degrees
					float yaw = player.getYRot() + 180.0f;

					d.setYRot(yaw);
					d.setXRot(0f);
					d.setPos(targetPos.x, targetPos.y, targetPos.z);
				}
			}
			// The timer counts down from 200; on the first tick it reads zero, the shield is
			// thrown automatically.
			int timer = pData.getInt("GuardianTimer");
			if (timer > 0)
				pData.putInt("GuardianTimer", timer - 1);
			else
				throwShield(player);
		}
	}

	/**
	 * While guarding, melee attacks and the click and entity-interaction events below are all
	 * cancelled, so the emptied hands cannot be used.
	 */
	@SubscribeEvent
	public static void onAttack(net.neoforged.neoforge.event.entity.player.AttackEntityEvent event) {
		if (event.getEntity().getPersistentData().getBoolean("GuardianActive"))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onLeftClickBlock(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock event) {
		if (event.getEntity().getPersistentData().getBoolean("GuardianActive"))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onRightClickItem(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem event) {
		if (event.getEntity().getPersistentData().getBoolean("GuardianActive"))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onRightClickBlock(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
		if (event.getEntity().getPersistentData().getBoolean("GuardianActive"))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onEntityInteract(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
		if (event.getEntity().getPersistentData().getBoolean("GuardianActive"))
			event.setCanceled(true);
	}

	/**
	 * Ends the skill without a throw: the display is discarded, the hands are restored and the
	 * full cooldown starts. The early return makes repeated calls do nothing.
	 */
	private static void cancelSkill(ServerPlayer player) {
		CompoundTag pData = player.getPersistentData();
		if (!pData.getBoolean("GuardianActive"))
			return;
		pData.putBoolean("GuardianActive", false);
		LsstopProcedure.execute(player);
		if (pData.contains("GuardianDummyID")) {
			Entity e = findDummy(player, pData.getUUID("GuardianDummyID"));
			if (e != null)
				e.discard();
			pData.remove("GuardianDummyID");
		}
		restoreItems(player);
		startCooldown(player);
	}

	/**
	 * Returns the first entity with this UUID across all server levels, or null.
	 */
	private static Entity findDummy(ServerPlayer player, java.util.UUID id) {
		for (ServerLevel level : player.server.getAllLevels()) {
			Entity e = level.getEntity(id);
			if (e != null)
				return e;
		}
		return null;
	}

	/**
	 * Puts the saved stacks back into the locked slot and the offhand. Anything that ended up in
	 * those places during the skill is handed to placeItemBackInInventory instead of being
	 * overwritten. Both saved tags are removed afterwards, so a second call restores nothing.
	 */
	private static void restoreItems(ServerPlayer player) {
		CompoundTag pData = player.getPersistentData();
		int lockedSlot = pData.getInt("GuardianLockedSlot");
		if (pData.contains("GuardianSavedItem")) {
			CompoundTag savedItemTag = pData.getCompound("GuardianSavedItem");
			ItemStack oldItem = ItemStack.parseOptional(player.registryAccess(), savedItemTag);
			ItemStack current = player.getInventory().getItem(lockedSlot);
			player.getInventory().setItem(lockedSlot, oldItem);
			if (!current.isEmpty())
				player.getInventory().placeItemBackInInventory(current);
		}
		if (pData.contains("GuardianSavedOffhand")) {
			CompoundTag savedOffhandTag = pData.getCompound("GuardianSavedOffhand");
			ItemStack oldOffhand = ItemStack.parseOptional(player.registryAccess(), savedOffhandTag);
			ItemStack currentOffhand = player.getOffhandItem();
			player.setItemInHand(InteractionHand.OFF_HAND, oldOffhand);
			if (!currentOffhand.isEmpty())
				player.getInventory().placeItemBackInInventory(currentOffhand);
		}
		pData.remove("GuardianSavedItem");
		pData.remove("GuardianSavedOffhand");
	}

	/**
	 * Replaces the 200-tick cooldown set at activation with the saved real one; the max keeps it
	 * at least 1 tick, e.g. when GuardianSavedCD is absent and reads 0.
	 */
	private static void startCooldown(ServerPlayer player) {
		CompoundTag pData = player.getPersistentData();
		player.getCooldowns().removeCooldown(LostSagaItemModItems.GUARDIAN_ARMOR.get());
		int realCd = Math.max(1, pData.getInt("GuardianSavedCD"));
		pData.putInt("GACooldown", realCd);
		player.getCooldowns().addCooldown(LostSagaItemModItems.GUARDIAN_ARMOR.get(), realCd);
	}

	/**
	 * Death and logout cancel an active skill so the held items come back and the display is
	 * removed.
	 */
	@SubscribeEvent
	public static void onPlayerDeath(LivingDeathEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			if (player.getPersistentData().getBoolean("GuardianActive"))
				cancelSkill(player);
		}
	}

	@SubscribeEvent
	public static void onPlayerLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			if (player.getPersistentData().getBoolean("GuardianActive"))
				cancelSkill(player);
		}
	}

	// =======================================================
	// SWEEPING COLLISION LOGIC
	// =======================================================
	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		// Each tick moves every thrown shield one step. Age rises before the check, so a shield
		// moves at ages 1 through 8 and is removed at 9, travelling at most 8 * 1.2 = 9.6 blocks.
		for (ThrownShield shield : SHIELDS) {
			shield.age++;
			if (shield.age > 8) {
				shield.dummy.discard();
				shield.level.sendParticles(ParticleTypes.POOF, shield.pos.x, shield.pos.y,
						shield.pos.z, 10, 0.5, 0.5, 0.5, 0.05);
				SHIELDS.remove(shield);
				continue;
			}

			// 1. Calculate Next Position (Raycast)
			Vec3 nextPos = shield.pos.add(shield.vel);
			// The ray from the old to the new position stops at block colliders and ignores
			// fluids.
			ClipContext context = new ClipContext(shield.pos, nextPos, ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE, shield.owner);
			BlockHitResult blockHit = shield.level.clip(context);
			boolean hitSomething = false;

			if (blockHit.getType() == HitResult.Type.BLOCK) {
				hitSomething = true;
				nextPos = blockHit.getLocation(); // Stop at wall
			} else {
				// 2. Check for Direct Entity Hits along path
				// sweep area between old pos and new pos
				AABB hitBox = new AABB(shield.pos, nextPos).inflate(0.8);
				List<LivingEntity> hits = shield.level.getEntitiesOfClass(LivingEntity.class, hitBox,
						e -> e.isAlive() && !isAlly(e, shield.owner));

				if (!hits.isEmpty()) {
					hitSomething = true;

					// 3. Sweep Explosion at contact point
					AABB sweepBox = new AABB(nextPos, nextPos).inflate(2.0); // 2.0 radius
					List<LivingEntity> aoeHits = shield.level.getEntitiesOfClass(LivingEntity.class, sweepBox,
							e -> e.isAlive() && !isAlly(e, shield.owner));

					for (LivingEntity target : aoeHits) {
						// Apply Hits
						target.invulnerableTime = 0;
						target.hurt(shield.level.damageSources().mobAttack(shield.owner), shield.damage);
						// Each target also gets slowness for 60 ticks.
						target.addEffect(
								new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 210, false, true));
						target.level().playSound(null, target.blockPosition(),
								SoundEvents.ANVIL_PLACE, SoundSource.PLAYERS, 1.0f, 1.5f);
					}
				}
			}

			// 4. Move and Check
			shield.pos = nextPos;
			// The display moves even on the last step, so the impact particles appear where the
			// shield stopped.
			shield.dummy.setPos(shield.pos.x, shield.pos.y, shield.pos.z);

			// A block hit also ends the flight, but it deals no damage; only entity hits do.
			if (hitSomething) {
				// Shield is consumed on impact
				shield.dummy.discard();
				shield.level.sendParticles(ParticleTypes.EXPLOSION, shield.pos.x, shield.pos.y,
						shield.pos.z, 1, 0, 0, 0, 0);
				SHIELDS.remove(shield);
			}
		}
	}

	@SubscribeEvent
	public static void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// Re-applies the visible item cooldown from the stored counter at login so it agrees
			// with GACooldown.
			int cd = player.getPersistentData().getInt("GACooldown");
			if (cd > 0)
				player.getCooldowns().addCooldown(LostSagaItemModItems.GUARDIAN_ARMOR.get(), cd);
		}
	}

	// =======================================================
	// ICON & TOOLTIP
	// =======================================================
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class GuardianArmorTooltip {
		/**
		 * Lowest priority runs after other tooltip handlers, so this rewrite sees their lines; it
		 * drops any line containing "Slot:", replaces the title and inserts its own lines right
		 * below it.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.GUARDIAN_ARMOR.get())
				return;
			CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
					? stack.get(DataComponents.CUSTOM_DATA).copyTag()
					: new CompoundTag();
			int lvl = tag.getInt("GearLevel");
			int evo = tag.getInt("EvolutionLevel");
			int effectiveLvl = Math.max(1, lvl);
			event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
			// Without a player entity, the cooldown is shown with no reduction.
			float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getArmorCdr(p) : 0f;
			// This is the same formula as at activation, in seconds; e.g. level 10 gives 707 / 20
			// = 35.35, shown as "35.4", and level 1 gives "40.0", shown as "40" once ".0" is
			// stripped.
			float rawCdSec = (800 - Math.round(((effectiveLvl - 1) * 300f / 29f))) / 20f;
			float finalCdSec = rawCdSec * (1f - cdr);
			String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
			String cdrText = (cdr > 0) ? " \u00a7a(-" + (int) (cdr * 100) + "%)" : "";
			MutableComponent iconComp = Component.literal("\uE001")
					.withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:guardian_armor"))
							.withColor(16777215));
			// Evolved items get a different title color.
			String nameColor = (evo > 0) ? "\u00a7d" : "\u00a7e";
			// Index 0 is the item name line; it becomes the font glyph followed by the name and
			// level.
			event.getToolTip().set(0, Component.literal("").append(iconComp)
					.append(Component.literal(" " + nameColor + "Guardian Armor +" + lvl)));
			String pad = "\u00a7r         ";
			int i = 1;
			event.getToolTip().add(i++, Component.literal(pad + "\u00a76Slot: \u00a7eArmor"));
			event.getToolTip().add(i++, Component.literal(pad + "\u00a79Defense +" + lvl));
			event.getToolTip().add(i++, Component.literal(pad));
			event.getToolTip().add(i++,
					Component.literal("\u00a7fCast: Create a shield in front and hit enemies with absorb damage"));
			event.getToolTip().add(i++, Component.literal(" \u00a77DUR: 10s"));
			event.getToolTip().add(i++, Component.literal(" \u00a77CD: " + cdText + "s" + cdrText));
			event.getToolTip().add(i++, Component.literal("\u00a7e\u00a7lGauge Cost: 3"));
		}
	}
}
