/*
 * Turns a weapon item into a trap layer. A server-side right-click spends gauge and starts a
 * cooldown, then spawnTrap creates an item display entity at the player's feet or throws it along
 * the look vector. The new trap's UUID is recorded in the player's "MinerTrapList" persistent
 * data, which holds the player's traps in the order they were placed. onEntityTick runs each
 * trap's flight, arming countdown and trigger checks. explodeTrap deals damage, applies knockback
 * and sets off nearby traps, using the "IsExploding" tag to stop repeat detonation. A client-only
 * handler rewrites the item's tooltip from the same level formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsthrowProcedure;
import net.mcreator.lostsagaitem.procedures.LstrapProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MinerWeaponHandler {

	/**
	 * Registered only on the physical client, because tooltip events only matter where tooltips
	 * are drawn.
	 */
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class MinerWeaponTooltip {
		/**
		 * LOWEST priority runs this listener after the others, so the attribute lines they add are
		 * already present for the filter below to strip.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.MINER_WEAPON.get())
				return;

			// Matching is by substring, so any tooltip line that contains one of these words
			// anywhere is removed, including a line containing "Tool" inside a longer word.
			event.getToolTip().removeIf(c -> {
				String s = c.getString();
				return s.contains("Attack Damage") || s.contains("Attack Speed") || s.contains("Entity Interaction Range") || s.contains("Entity Reach") || s.contains("When in Main Hand") || s.contains("When in Off Hand") || s.contains("Tool") || s.contains("Tier:");
			});

			int lvl = getGearLevel(stack);
			// The bonus is a fraction. For example, 0.25 shows as "(+25%)" because the int cast
			// truncates, and it scales the displayed damage by 1.25.
			float bonusDmg = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getDamageBonus(p) : 0f;
			String bonusText = bonusDmg > 0 ? " \u00a7a(+" + (int) (bonusDmg * 100) + "%)" : "";

			// set(0) replaces the first line, normally the item name, with the title and level.
			event.getToolTip().set(0, Component.literal("\u00a7eMiner Weapon +" + lvl));
			// Insertion starts at index 1 and increments, so the new lines appear in order right
			// after the title and ahead of any remaining lines.
			int i = 1;
			event.getToolTip().add(i++, Component.literal("\u00a7f\u00a7lR-Click"));
			event.getToolTip().add(i++, Component.literal("\u00a77\u00a7lPlant a explosive trap"));
			event.getToolTip().add(i++, Component.literal(" \u00a77Max Trap: " + getMaxTrap(lvl)));
			// Worked example: at level 30 with a 0.25 bonus, 20 × 1.25 = 25, which prints as "25
			// (+25%)".
			event.getToolTip().add(i++, Component.literal(" \u00a77DMG: " + clean(getTrapDamage(lvl) * (1f + bonusDmg)) + bonusText));
			event.getToolTip().add(i++, Component.literal(" \u00a77CD: " + clean(getCooldownTicks(lvl) / 20f) + "s"));
			event.getToolTip().add(i++, Component.literal("\u00a7e\u00a7lGauge Cost: " + clean((float) getGaugeCost(lvl))));
		}
	}

	// Builds the "transformation" compound used by display entities
	private static CompoundTag createTransformNBT(float scale, float translationY, float qx, float qy, float qz, float qw) {
		// Scale is the same on all three axes and translation moves only along Y. The left
		// rotation is the given quaternion, and the right rotation is the identity quaternion (0,
		// 0, 0, 1).
		CompoundTag transform = new CompoundTag();

		ListTag scaleList = new ListTag();
		scaleList.add(FloatTag.valueOf(scale));
		scaleList.add(FloatTag.valueOf(scale));
		scaleList.add(FloatTag.valueOf(scale));
		transform.put("scale", scaleList);

		ListTag transList = new ListTag();
		transList.add(FloatTag.valueOf(0f));
		transList.add(FloatTag.valueOf(translationY));
		transList.add(FloatTag.valueOf(0f));
		transform.put("translation", transList);

		ListTag leftRot = new ListTag();
		leftRot.add(FloatTag.valueOf(qx));
		leftRot.add(FloatTag.valueOf(qy));
		leftRot.add(FloatTag.valueOf(qz));
		leftRot.add(FloatTag.valueOf(qw));
		transform.put("left_rotation", leftRot);

		ListTag rightRot = new ListTag();
		rightRot.add(FloatTag.valueOf(0f));
		rightRot.add(FloatTag.valueOf(0f));
		rightRot.add(FloatTag.valueOf(0f));
		rightRot.add(FloatTag.valueOf(1f));
		transform.put("right_rotation", rightRot);

		return transform;
	}

	private static int getGearLevel(ItemStack stack) {
		// A missing "GearLevel" key reads as 0, and the stored value is clamped to the range 0 to
		// 30.
		return stack.has(DataComponents.CUSTOM_DATA) ? Math.max(0, Math.min(30, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel"))) : 0;
	}

	private static int getEffectiveLevel(int lvl) {
		// Level 0 becomes 1, so the formulas below never see a level under 1 or over 30.
		return Math.max(1, Math.min(30, lvl));
	}

	private static float getTrapDamage(int lvl) {
		int effectiveLvl = getEffectiveLevel(lvl);
		// Damage is linear from 10 at level 1 to 20 at level 30. At level 15 it is 10 + 14 × 10 /
		// 29 ≈ 14.83.
		return 10.0f + ((effectiveLvl - 1) * 10.0f / 29.0f);
	}

	private static int getMaxTrap(int lvl) {
		int effectiveLvl = getEffectiveLevel(lvl);
		// The trap limit rises from 3 at level 1 to 20 at level 30. At level 15 it is 3 + round(14
		// × 17 / 29 ≈ 8.21) = 11.
		return 3 + Math.round((effectiveLvl - 1) * 17.0f / 29.0f);
	}

	private static int getCooldownTicks(int lvl) {
		// The level is ignored here. 20 ticks is one second at the normal tick rate.
		return 20;
	}

	private static double getGaugeCost(int lvl) {
		return 1.0;
	}

	private static String clean(float value) {
		// Locale.ROOT keeps '.' as the decimal mark, and the replace then drops a trailing ".0".
		// So 14.83 gives "14.8" and 20.0 gives "20".
		return String.format(Locale.ROOT, "%.1f", value).replace(".0", "");
	}

	/**
	 * A null owner has no allies but armour stands. The owner counts as its own ally, and armour
	 * stands never trigger a trap.
	 */
	private static boolean isAlly(Entity e, Player owner) {
		if (owner == null)
			return e instanceof ArmorStand;

		if (e == owner)
			return true;

		// For players the result comes only from the team check, so the ownership keys below are
		// never consulted for them.
		if (e instanceof Player p)
			return owner.isAlliedTo(p);

		if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner))
			return true;

		if (e instanceof ArmorStand)
			return true;

		// The registry path is lowercased and then tested for the substrings "summon" and "boss".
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

		// For any other entity, persistent data naming the owner under one of these three keys
		// makes it an ally.
		if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;
		if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
			return true;
		if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID()))
			return true;

		return false;
	}

	@SubscribeEvent
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		// Client-side clicks return without cancelling, so only the server runs trap logic.
		if (event.getLevel().isClientSide() || !(event.getEntity() instanceof ServerPlayer player))
			return;
		ItemStack handItem = event.getItemStack();
		if (handItem.getItem() != LostSagaItemModItems.MINER_WEAPON.get())
			return;

		// While on cooldown the event is cancelled, so the item's normal use does not happen
		// either.
		if (player.getCooldowns().isOnCooldown(LostSagaItemModItems.MINER_WEAPON.get())) {
			event.setCanceled(true);
			return;
		}

		// Gauge is taken before the cooldown is set, so a failed gauge check leaves the item
		// usable right away.
		if (!LostSagaGaugeHandler.tryConsumeGauge(player, getGaugeCost(0))) {
			event.setCanceled(true);
			return;
		}

		player.getCooldowns().addCooldown(LostSagaItemModItems.MINER_WEAPON.get(), getCooldownTicks(0));
		ServerLevel world = (ServerLevel) player.level();

		// Here the level is only floored at 1. A missing level of 0 becomes 1, which gives a limit
		// of 3 traps.
		int lvl = handItem.has(DataComponents.CUSTOM_DATA) ? handItem.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
		int effectiveLvl = Math.max(1, lvl);
		int maxTrap = 3 + Math.round((effectiveLvl - 1) * 17.0f / 29.0f);

		// Airborne use throws the trap, grounded use plants it at the player's feet
		boolean isJumping = !player.onGround();
		if (isJumping) {
			LsthrowProcedure.execute(player);
			spawnTrap(player, world, effectiveLvl, maxTrap, true);
			world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EGG_THROW, SoundSource.PLAYERS, 1f, 1f);
		} else {
			LstrapProcedure.execute(player);
			spawnTrap(player, world, effectiveLvl, maxTrap, false);
			world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ARMOR_EQUIP_IRON.value(), SoundSource.PLAYERS, 1f, 1f);
		}

		// Cancelling with SUCCESS stops the item's own use handling and reports the interaction as
		// done.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
	}

	private static void spawnTrap(ServerPlayer player, ServerLevel world, int gearLvl, int maxTrap, boolean isThrown) {
		// The list holds UUID strings; newer traps are appended at the end, so index 0 is the
		// oldest.
		var pData = player.getPersistentData();
		var trapList = pData.contains("MinerTrapList") ? pData.getList("MinerTrapList", Tag.TAG_STRING) : new ListTag();

		var activeTraps = new ListTag();
		// Only traps this level still finds alive are kept. A UUID whose entity is gone or not
		// found returns null and is dropped from the list.
		for (int i = 0; i < trapList.size(); i++) {
			Entity t = world.getEntity(UUID.fromString(trapList.getString(i)));
			if (t != null && t.isAlive())
				activeTraps.add(StringTag.valueOf(t.getUUID().toString()));
		}
		// At the limit, the oldest trap detonates to make room
		if (activeTraps.size() >= maxTrap) {
			// At most one trap is evicted per placement. Its entry is removed even when the entity
			// is not an item display.
			Entity oldestTrap = world.getEntity(UUID.fromString(activeTraps.getString(0)));
			if (oldestTrap instanceof Display.ItemDisplay displayTrap) {
				explodeTrap(displayTrap, world, gearLvl, player);
			}
			activeTraps.remove(0);
		}

		// If creation returns null, nothing spawns and the stored list stays as it was, although
		// the gauge and cooldown were already spent.
		Display.ItemDisplay trap = EntityType.ITEM_DISPLAY.create(world);
		if (trap != null) {
			CompoundTag tag = new CompoundTag();
			// Writing the entity's defaults to a tag, overriding the display keys and loading it
			// back sets the billboard, item and transform through the entity's own save format.
			trap.saveWithoutId(tag);

			tag.putString("billboard", "fixed");
			CompoundTag itemTag = new CompoundTag();
			itemTag.putString("id", "lost_saga_item:miner_trap");
			itemTag.putInt("count", 1);
			tag.put("item", itemTag);

			// Doubles the size, lifts the model 0.5 blocks and applies no rotation.
			tag.put("transformation", createTransformNBT(2.0f, 0.5f, 0f, 0f, 0f, 1f));

			trap.load(tag);

			// This tag is how the tick, explosion and chain-reaction handlers recognise traps.
			trap.addTag("MinerTrapEntity");
			trap.getPersistentData().putUUID("OwnerUUID", player.getUUID());
			trap.getPersistentData().putInt("GearLevel", gearLvl);

			if (!isThrown) {
				trap.setPos(player.getX(), player.getY() + 0.5, player.getZ());
				// A planted trap needs 20 ticks before it can trigger.
				trap.getPersistentData().putInt("ArmingTimer", 20);

				// Stacking onto an existing trap arms almost immediately
				AABB checkArea = new AABB(trap.getX() - 0.5, trap.getY() - 0.5, trap.getZ() - 0.5, trap.getX() + 0.5, trap.getY() + 1.0, trap.getZ() + 0.5);
				for (Entity e : world.getEntitiesOfClass(Display.ItemDisplay.class, checkArea)) {
					if (e != trap && e.getTags().contains("MinerTrapEntity")) {
						// A timer of 1 reaches zero on the next tick.
						trap.getPersistentData().putInt("ArmingTimer", 1);
						break;
					}
				}
			} else {
				trap.setPos(player.getX(), player.getEyeY() - 0.2, player.getZ());
				Vec3 look = player.getLookAngle();
				// The trap moves at 0.8 along the look direction with 0.2 extra lift. A level look
				// gives a starting vertical speed of 0.2.
				trap.setDeltaMovement(look.x * 0.8, look.y * 0.8 + 0.2, look.z * 0.8);
				// A thrown trap gets no arming timer until it lands.
				trap.getPersistentData().putBoolean("IsThrown", true);
			}

			world.addFreshEntity(trap);
			activeTraps.add(StringTag.valueOf(trap.getUUID().toString()));
			// The pruned list, plus the new trap, replaces the stored one.
			pData.put("MinerTrapList", activeTraps);
		}
	}

	@SubscribeEvent
	public static void onEntityTick(EntityTickEvent.Post event) {
		Entity e = event.getEntity();
		if (e.level().isClientSide())
			return;
		ServerLevel world = (ServerLevel) e.level();

		if (e instanceof Display.ItemDisplay trap && trap.getTags().contains("MinerTrapEntity")) {
			var data = trap.getPersistentData();

			if (data.getBoolean("IsThrown")) {
				Vec3 pos = trap.position();
				Vec3 mov = trap.getDeltaMovement();
				Vec3 nextPos = pos.add(mov);

				// The path from the current to the next position is raycast against block
				// colliders, ignoring fluids. The trap is moved by this code, not by entity
				// physics.
				HitResult hit = world.clip(new ClipContext(pos, nextPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, trap));

				if (hit.getType() != HitResult.Type.MISS) {
					// The landing point is raised 0.5 blocks, the same offset as a planted trap.
					// Arming then starts at 20 ticks.
					trap.setPos(hit.getLocation().x, hit.getLocation().y + 0.5, hit.getLocation().z);
					trap.setDeltaMovement(0, 0, 0);
					data.putBoolean("IsThrown", false);
					data.putInt("ArmingTimer", 20);
					world.playSound(null, trap.getX(), trap.getY(), trap.getZ(), SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.PLAYERS, 1f, 1.5f);
				} else {
					trap.setPos(nextPos.x, nextPos.y, nextPos.z);
					// Gravity is 0.05 per tick with no drag. A vertical speed of 0.2 becomes 0.15,
					// then 0.10, and so on.
					trap.setDeltaMovement(mov.x, mov.y - 0.05, mov.z);
				}
				// A trap in flight neither arms nor triggers.
				return;
			}

			int armTimer = data.getInt("ArmingTimer");
			// The countdown runs before any trigger check. The click sound marks the tick the
			// timer reaches zero.
			if (armTimer > 0) {
				data.putInt("ArmingTimer", armTimer - 1);
				if (armTimer - 1 == 0)
					world.playSound(null, trap.getX(), trap.getY(), trap.getZ(), SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.PLAYERS, 0.5f, 2.0f);
				return;
			}

			// Fire sets off an armed trap whether or not anyone is standing on it.
			if (trap.isOnFire() || world.getBlockState(trap.blockPosition()).is(Blocks.FIRE)) {
				Player owner = data.contains("OwnerUUID") ? world.getPlayerByUUID(data.getUUID("OwnerUUID")) : null;
				explodeTrap(trap, world, data.getInt("GearLevel"), owner);
				return;
			}

			// The trigger zone is a 1-block cube centred on the trap.
			AABB hitbox = new AABB(trap.getX() - 0.5, trap.getY() - 0.5, trap.getZ() - 0.5, trap.getX() + 0.5, trap.getY() + 0.5, trap.getZ() + 0.5);
			List<LivingEntity> steppers = world.getEntitiesOfClass(LivingEntity.class, hitbox);

			// The owner is looked up by UUID every tick. getPlayerByUUID gives null when that
			// player is not in this level.
			Player owner = data.contains("OwnerUUID") ? world.getPlayerByUUID(data.getUUID("OwnerUUID")) : null;
			// With the owner offline, owner is null and isAlly is false for everyone but armour
			// stands, so the owner's own step sets the trap off.
			steppers.removeIf(victim -> isAlly(victim, owner));

			if (!steppers.isEmpty()) {
				explodeTrap(trap, world, data.getInt("GearLevel"), owner);
			}
		}
	}

	@SubscribeEvent
	public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
		ServerLevel world = (ServerLevel) event.getLevel();
		Vec3 center = event.getExplosion().center();
		float radius = event.getExplosion().radius();
		// The search area is a cube of side 2 × radius around the blast centre.
		AABB explosionBox = new AABB(center.x - radius, center.y - radius, center.z - radius, center.x + radius, center.y + radius, center.z + radius);

		for (Display.ItemDisplay trap : world.getEntitiesOfClass(Display.ItemDisplay.class, explosionBox)) {
			// Traps already marked as exploding are skipped. Any others caught in the blast
			// detonate, with a null owner if that player is not present.
			if (trap.getTags().contains("MinerTrapEntity") && !trap.getTags().contains("IsExploding")) {
				int lvl = trap.getPersistentData().getInt("GearLevel");
				Player owner = trap.getPersistentData().contains("OwnerUUID") ? world.getPlayerByUUID(trap.getPersistentData().getUUID("OwnerUUID")) : null;
				explodeTrap(trap, world, lvl, owner);
			}
		}
	}

	private static void explodeTrap(Display.ItemDisplay trap, ServerLevel world, int gearLvl, Player owner) {
		// Guards against re-entry during chain reactions
		if (trap.getTags().contains("IsExploding"))
			return;
		// The tag is set before anything else so the chain loop and the explosion handler skip
		// this trap.
		trap.addTag("IsExploding");

		// Damage uses this trap's level, clamped by getTrapDamage, and is multiplied by the
		// owner's bonus. Without an owner, base damage applies.
		float dmg = getTrapDamage(gearLvl) * (owner != null ? (1.0f + GlobalSkillDamageHelper.getDamageBonus(owner)) : 1.0f);

		LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, trap.getX(), trap.getY() + 0.5, trap.getZ(), 3, 0.5, 0.5, 0.5, 0);
		world.playSound(null, trap.getX(), trap.getY(), trap.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.5f, 1f);

		// The blast is a 3-block cube around the trap.
		AABB blastArea = new AABB(trap.getX() - 1.5, trap.getY() - 1.5, trap.getZ() - 1.5, trap.getX() + 1.5, trap.getY() + 1.5, trap.getZ() + 1.5);

		// Every living entity in the cube is hit, with no ally filter applied here. playerAttack
		// credits the owner.
		for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, blastArea)) {
			if (owner != null)
				victim.hurt(world.damageSources().playerAttack(owner), dmg);
			else
				victim.hurt(world.damageSources().explosion(null), dmg);

			// The knockback replaces the victim's velocity. Horizontal parts fall in the range −1
			// to 1 and the vertical part in 0.2 to 1.0.
			double rx = (world.random.nextDouble() - 0.5) * 2.0;
			double rz = (world.random.nextDouble() - 0.5) * 2.0;
			double ry = world.random.nextDouble() * 0.8 + 0.2;

			victim.setDeltaMovement(rx, ry, rz);
			// hurtMarked makes the server send the new velocity to clients.
			victim.hurtMarked = true;
		}

		// The chain recurses once per linked trap and passes this trap's owner, not the owner
		// stored on the other trap.
		for (Display.ItemDisplay otherTrap : world.getEntitiesOfClass(Display.ItemDisplay.class, blastArea)) {
			if (otherTrap != trap && otherTrap.getTags().contains("MinerTrapEntity") && !otherTrap.getTags().contains("IsExploding")) {
				explodeTrap(otherTrap, world, otherTrap.getPersistentData().getInt("GearLevel"), owner);
			}
		}

		// The trap's UUID stays in the owner's list until the next placement prunes it.
		trap.discard();
	}
}
