/*
 * Implements a helmet skill in which the player dashes forward on a locked heading, freezes
 * hostile living entities in front, drags them ahead and then detonates, damaging the captives and
 * anything close to the blast. All skill state lives in NBT: the player's persistent data holds
 * the active flag, remaining ticks, locked yaw, stored damage, cooldown and locked gear set, and
 * each victim holds MonkCapturedBy and MonkFrozen. executeServerSkill starts the dash, or ends it
 * early if one is running. onPlayerTick steers the dash, and triggerExplosion ends it and applies
 * the blast. Death and logout release captives without a blast, interaction events are cancelled
 * during the dash, and a client-only nested class rebuilds the tooltip with the same damage and
 * cooldown formulas.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsmonkProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MonkHatHandler {

	/**
	 * Decides which entities the dash and the blast skip. These are the owner, players the owner
	 * is allied to, the owner's tamed animals, armor stands, and any entity whose persistent data
	 * stores the owner's UUID under OwnerUUID or SummonMasterUUID. A null owner makes nothing an
	 * ally.
	 */
	private static boolean isAlly(Entity e, Player owner) {
		if (owner == null)
			return false;
		if (e == owner)
			return true;
		// Other players are settled by isAlliedTo alone and never reach the UUID checks below.
		if (e instanceof Player p)
			return owner.isAlliedTo(p);

		if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner))
			return true;
		if (e instanceof net.minecraft.world.entity.decoration.ArmorStand)
			return true;

		String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath()
				.toLowerCase();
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

	// Toggles NoAI by round-tripping the mob through its saved data
	private static void freezeMob(LivingEntity mob) {
		// The marker is set first so that unfreezeMob only reverses NoAI on mobs frozen by this
		// class.
		mob.getPersistentData().putBoolean("MonkFrozen", true);
		CompoundTag tag = new CompoundTag();
		mob.save(tag);
		tag.putByte("NoAI", (byte) 1);
		mob.load(tag);
	}

	private static void unfreezeMob(LivingEntity mob) {
		CompoundTag mobData = mob.getPersistentData();
		// Mobs without the marker keep whatever NoAI state they already had.
		if (!mobData.getBoolean("MonkFrozen"))
			return;
		mobData.remove("MonkFrozen");
		CompoundTag tag = new CompoundTag();
		mob.save(tag);
		tag.putByte("NoAI", (byte) 0);
		mob.load(tag);
	}

	/**
	 * Only acts for a living ServerPlayer with an active hat. A second call while the dash runs
	 * detonates immediately. Otherwise the cast needs no cast lock, a zero MonkHat_CD and 2.0
	 * gauge, and the gauge is taken only after the first two checks pass.
	 */
	public static void executeServerSkill(Player playerIn) {
		if (!(playerIn instanceof ServerPlayer player))
			return;
		if (!player.isAlive() || player.level().isClientSide())
			return;
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MONK_HAT.get()).ifPresent(result -> {
			CompoundTag pData = player.getPersistentData();
			// Checked before the cast lock because the cast itself sets a 60-tick lock, which
			// would otherwise block the early detonation.
			if (pData.getBoolean("MonkHat_Active")) {
				triggerExplosion(player);
				return;
			}

			if (pData.getInt("PlayerCastLock") > 0)
				return;
			if (pData.getInt("MonkHat_CD") <= 0) {
				if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0))
					return;
				ItemStack stack = result.stack();
				CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
						? stack.get(DataComponents.CUSTOM_DATA).copyTag()
						: new CompoundTag();
				int lvl = tag.getInt("GearLevel");
				// A missing GearLevel reads as 0 and is treated as level 1.
				int effectiveLvl = Math.max(1, lvl);
				float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
				float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);

				// Level 1 gives 30 damage and 500 ticks. Level 30 gives 30 + 29*1.0344827 ≈ 60
				// damage and 500 - round(199.99) = 300 ticks, and a 0.2 cooldown reduction turns
				// that into round(240) = 240 ticks.
				float baseDmg = 30.0f + ((effectiveLvl - 1) * 1.0344827f);
				float finalDmg = baseDmg * (1.0f + bonusDmg);
				int rawCd = 500 - Math.round((effectiveLvl - 1) * 6.8965516f);
				int finalCd = Math.round(rawCd * (1.0f - cdr));

				// A failure in the procedure is swallowed so the dash state below is still set up.
				try {
					LsmonkProcedure.execute(player);
				} catch (Exception e) {
				}
				// Gravity is switched off because the tick zeroes vertical velocity, which keeps
				// the dash level.
				player.setNoGravity(true);
				pData.putInt("PlayerCastLock", 60);
				pData.putBoolean("MonkHat_Active", true);
				pData.putInt("MonkHat_Ticks", 60);
				pData.putFloat("MonkHat_LockedYaw", player.getYRot());
				pData.putFloat("MonkHat_DMG", finalDmg);
				pData.remove("MonkHat_ExplodeDelay");
				int gearSet = pData.getInt("ActiveLostSagaSlot");
				// Gear set 0 is stored as 1, the same normalisation the tick uses, so changing the
				// active set mid-dash detonates it.
				pData.putInt("MonkHatLockedSet", gearSet == 0 ? 1 : gearSet);
				player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
						SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.5F, 0.5F);
				// MonkHat_CD is what gates the next cast, and the tick counts it down only while
				// no dash is active. The item cooldown is the visual one and is restored at login.
				pData.putInt("MonkHat_CD", finalCd);
				player.getCooldowns().addCooldown(LostSagaItemModItems.MONK_HAT.get(), finalCd);
			}
		});
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (player.level().isClientSide())
			return;

		CompoundTag pData = player.getPersistentData();
		ServerLevel world = (ServerLevel) player.level();
		AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
		ResourceLocation idSpeed = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "monk_hat_speed");

		// Adds a movement-speed modifier of 1% of base speed per effective level, so level 5 gives
		// +5%. It is replaced only when missing or off by more than 0.001, so it isn't rebuilt
		// every tick, and it is removed once the hat is no longer active.
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MONK_HAT.get()).ifPresentOrElse(r -> {
			int lvl = r.stack().has(DataComponents.CUSTOM_DATA)
					? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
					: 0;
			int effectiveLvl = Math.max(1, lvl);
			double speedBonus = effectiveLvl * 0.01;
			if (speedAttr != null) {
				AttributeModifier mod = speedAttr.getModifier(idSpeed);
				if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
					speedAttr.removeModifier(idSpeed);
					speedAttr.addTransientModifier(
							new AttributeModifier(idSpeed, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
				}
			}
		}, () -> {
			if (speedAttr != null && speedAttr.hasModifier(idSpeed))
				speedAttr.removeModifier(idSpeed);
		});

		// The cooldown is paused for the length of the dash.
		int cd = pData.getInt("MonkHat_CD");
		if (cd > 0 && !pData.getBoolean("MonkHat_Active"))
			pData.putInt("MonkHat_CD", cd - 1);

		if (!pData.getBoolean("MonkHat_Active"))
			return;
		int currentSet = pData.getInt("ActiveLostSagaSlot") == 0 ? 1 : pData.getInt("ActiveLostSagaSlot");
		if (currentSet != pData.getInt("MonkHatLockedSet")) {
			triggerExplosion(player);
			return;
		}

		int ticks = pData.getInt("MonkHat_Ticks");
		float lockedYaw = pData.getFloat("MonkHat_LockedYaw");
		// Yaw, head, body and pitch are forced every tick. The teleport keeps the position,
		// because with relative X/Y/Z the client receives a zero offset, while sending the locked
		// rotation to the client.
		player.setYRot(lockedYaw);
		player.setYHeadRot(lockedYaw);
		player.setYBodyRot(lockedYaw);
		player.setXRot(0);
		player.connection.teleport(player.getX(), player.getY(), player.getZ(), lockedYaw, 0,
				java.util.EnumSet.of(net.minecraft.world.entity.RelativeMovement.X,
						net.minecraft.world.entity.RelativeMovement.Y,
						net.minecraft.world.entity.RelativeMovement.Z));

		// Pitch 0 makes the direction horizontal. At yaw 0 look is (0,0,1), so the player moves
		// 1.2 blocks along +z per tick, and hurtMarked pushes that velocity to the client.
		Vec3 look = Vec3.directionFromRotation(0, lockedYaw).normalize();
		Vec3 dashVelocity = look.scale(1.2);
		player.setDeltaMovement(dashVelocity.x, 0, dashVelocity.z);
		player.hurtMarked = true;

		// Captives are held 5 blocks beyond where the player will be next tick. At yaw 0 that is
		// 6.2 blocks ahead along +z.
		Vec3 playerNextPos = player.position().add(dashVelocity);
		Vec3 carryPos = playerNextPos.add(look.scale(5.0));

		LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, carryPos.x, carryPos.y + 0.5, carryPos.z, 4, 0.15, 0.1,
				0.15, 0.02);

		// The player's box is grown 1.8 blocks on each side and shifted one block forward.
		// Entities already captured by this player are excluded, so each is tagged and frozen
		// once.
		AABB sweepBox = player.getBoundingBox().inflate(1.8).move(look.scale(1.0));
		var newTargets = world.getEntitiesOfClass(LivingEntity.class, sweepBox,
				e -> e.isAlive() && !isAlly(e, player) && (!e.getPersistentData().contains("MonkCapturedBy")
						|| !player.getUUID().equals(e.getPersistentData().getUUID("MonkCapturedBy"))));

		for (LivingEntity victim : newTargets) {
			victim.getPersistentData().putUUID("MonkCapturedBy", player.getUUID());
			freezeMob(victim);
		}

		// A 25-block search lets captives that fell behind still be found. Captives farther away
		// are not moved.
		AABB dragBox = player.getBoundingBox().inflate(25.0);
		var carriedEntities = world.getEntitiesOfClass(LivingEntity.class, dragBox,
				e -> e.isAlive() && e.getPersistentData().contains("MonkCapturedBy")
						&& player.getUUID().equals(e.getPersistentData().getUUID("MonkCapturedBy")));

		for (LivingEntity victim : carriedEntities) {
			// Captives are placed at the player's height, not carryPos.y. Clearing velocity and
			// fall distance stops them drifting or taking fall damage, and zeroing
			// invulnerableTime leaves them open to the blast.
			victim.teleportTo(carryPos.x, player.getY(), carryPos.z);
			victim.setDeltaMovement(0, 0, 0);
			victim.fallDistance = 0;
			victim.hurtMarked = true;
			victim.invulnerableTime = 0;
		}

		// Ends on hitting a wall or when the counter reaches 0. Starting from 60, the tick runs 61
		// times before the timeout blast.
		if (player.horizontalCollision || ticks <= 0) {
			triggerExplosion(player);
		} else {
			pData.putInt("MonkHat_Ticks", ticks - 1);
		}
	}

	/**
	 * Clears the active state and cast lock before dealing damage. MonkHat_LockedYaw and
	 * MonkHat_DMG are left in place because applyExplosionDamage reads them.
	 */
	private static void triggerExplosion(ServerPlayer player) {
		CompoundTag pData = player.getPersistentData();
		ServerLevel world = (ServerLevel) player.level();
		pData.putBoolean("MonkHat_Active", false);
		pData.putInt("MonkHat_Ticks", 0);
		player.setNoGravity(false);
		try {
			LsstopProcedure.execute(player);
		} catch (Exception e) {
		}
		pData.putInt("PlayerCastLock", 0);
		applyExplosionDamage(player, world);
	}

	private static void applyExplosionDamage(ServerPlayer player, ServerLevel world) {
		CompoundTag pData = player.getPersistentData();
		Vec3 look = Vec3.directionFromRotation(0, pData.getFloat("MonkHat_LockedYaw")).normalize();
		// The blast centre is 2 blocks ahead of the player along the locked yaw.
		Vec3 blastPos = player.position().add(look.scale(2.0));
		LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, blastPos.x, blastPos.y + 1.0, blastPos.z, 3, 0.4,
				0.4, 0.4, 0.0);
		LostSagaParticleHelper.force(world, ParticleTypes.CAMPFIRE_COSY_SMOKE, blastPos.x, blastPos.y + 0.5, blastPos.z,
				25, 1.0, 0.5, 1.0, 0.1);
		world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GENERIC_EXPLODE.value(),
				SoundSource.PLAYERS, 1.0F, 1.2F);

		float damage = pData.getFloat("MonkHat_DMG");
		// A missing stored damage falls back to 30, the level-1 base value.
		if (damage <= 0)
			damage = 30.0f;

		// The search box reaches 15 blocks from the blast centre. Inside it, an entity is hit if
		// this player captured it or if it stands within 5 blocks (squared distance under 25).
		AABB blastBox = new AABB(blastPos, blastPos).inflate(15.0);
		var victims = world.getEntitiesOfClass(LivingEntity.class, blastBox, e -> e.isAlive() && !isAlly(e, player));

		for (LivingEntity victim : victims) {
			CompoundTag victimData = victim.getPersistentData();
			boolean isCaptured = victimData.contains("MonkCapturedBy")
					&& player.getUUID().equals(victimData.getUUID("MonkCapturedBy"));

			if (isCaptured || victim.distanceToSqr(blastPos) < (5 * 5)) {
				// The mob is unfrozen before the hit. Zeroing invulnerableTime lets the damage
				// land even right after another hit, and the 1.1 vertical velocity launches it
				// upward.
				unfreezeMob(victim);
				victim.invulnerableTime = 0;
				victim.hurt(world.damageSources().playerAttack(player), damage);
				victim.setDeltaMovement(0, 1.1, 0);
				victim.hurtMarked = true;
				// The capture tag is cleared on every mob that is hit.
				if (victimData.contains("MonkCapturedBy"))
					victimData.remove("MonkCapturedBy");
			}
		}
	}

	/**
	 * Unfreezes and untags this player's captives within 25 blocks, without damage or an aliveness
	 * check. It is used when the dash ends by death or logout.
	 */
	private static void releaseCaptives(ServerPlayer player) {
		AABB box = player.getBoundingBox().inflate(25.0);
		var captives = player.level().getEntitiesOfClass(LivingEntity.class, box,
				e -> e.getPersistentData().contains("MonkCapturedBy")
						&& player.getUUID().equals(e.getPersistentData().getUUID("MonkCapturedBy")));
		for (LivingEntity mob : captives) {
			unfreezeMob(mob);
			mob.getPersistentData().remove("MonkCapturedBy");
		}
	}

	@SubscribeEvent
	public static void onPlayerDeath(LivingDeathEvent event) {
		// Ends the dash without the blast so that captives are not left frozen.
		if (event.getEntity() instanceof ServerPlayer p && p.getPersistentData().getBoolean("MonkHat_Active")) {
			releaseCaptives(p);
			p.getPersistentData().putBoolean("MonkHat_Active", false);
			p.setNoGravity(false);
			p.getPersistentData().putInt("PlayerCastLock", 0);
		}
	}

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer p && p.getPersistentData().getBoolean("MonkHat_Active")) {
			releaseCaptives(p);
			p.getPersistentData().putBoolean("MonkHat_Active", false);
			p.setNoGravity(false);
			p.getPersistentData().putInt("PlayerCastLock", 0);
		}
	}

	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// MonkHat_CD is stored in ticks, so the remaining value is restored as the item
			// cooldown overlay.
			int cd = player.getPersistentData().getInt("MonkHat_CD");
			if (cd > 0)
				player.getCooldowns().addCooldown(LostSagaItemModItems.MONK_HAT.get(), cd);
		}
	}

	/**
	 * This handler and the three after it cancel block and item use and entity interaction while
	 * the dash is active, so the dash can't be mixed with other actions.
	 */
	@SubscribeEvent
	public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
		if (event.getEntity().getPersistentData().getBoolean("MonkHat_Active"))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		if (event.getEntity().getPersistentData().getBoolean("MonkHat_Active"))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		if (event.getEntity().getPersistentData().getBoolean("MonkHat_Active"))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
		if (event.getEntity().getPersistentData().getBoolean("MonkHat_Active"))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onAttack(AttackEntityEvent event) {
		// Melee attacks are also blocked during the dash, and damage comes only from the blast.
		if (event.getEntity().getPersistentData().getBoolean("MonkHat_Active"))
			event.setCanceled(true);
	}

	/**
	 * Client-only tooltip. Running at LOWEST priority lets it remove "Slot:" lines added by other
	 * listeners before inserting its own lines.
	 */
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class MonkHatTooltip {
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.MONK_HAT.get())
				return;
			CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
					? stack.get(DataComponents.CUSTOM_DATA).copyTag()
					: new CompoundTag();
			int lvl = tag.getInt("GearLevel");
			int effectiveLvl = Math.max(1, lvl);
			event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
			float bonusDmg = event.getEntity() instanceof Player player ? GlobalSkillDamageHelper.getDamageBonus(player)
					: 0f;
			float cdr = event.getEntity() instanceof Player player ? GlobalSkillDamageHelper.getHelmetCdr(player) : 0f;
			float baseDmg = 30.0f + ((effectiveLvl - 1) * 1.0344827f);
			float finalDmg = baseDmg * (1.0f + bonusDmg);
			// Uses the same formulas as the cast but shows seconds. Level 1 gives 500/20 = 25s,
			// and a 0.1 reduction gives 22.5s, left unrounded until display.
			float rawCdSec = (500 - Math.round((effectiveLvl - 1) * 6.8965516f)) / 20.0f;
			float finalCdSec = rawCdSec * (1.0f - cdr);
			float dmgRounded = Math.round(finalDmg * 10.0f) / 10.0f;
			// A trailing ".0" is dropped, so level 2's 31.03 rounds to 31.0 and shows "31", while
			// level 3's 32.07 shows "32.1".
			String dmgText = String.valueOf(dmgRounded).endsWith(".0") ? String.valueOf((int) dmgRounded)
					: String.valueOf(dmgRounded);
			float cdRounded = Math.round(finalCdSec * 10.0f) / 10.0f;
			String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int) cdRounded)
					: String.valueOf(cdRounded);
			// Percentages are truncated by the int cast, so a bonus of 0.155 shows as 15%.
			String bonusText = bonusDmg > 0f ? " \u00a7a(+" + (int) (bonusDmg * 100f) + "%)" : "";
			String cdrText = cdr > 0f ? " \u00a7a(-" + (int) (cdr * 100f) + "%)" : "";
			String pad = "\u00A7r         ";
			MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s
					.withFont(ResourceLocation.parse("lost_saga_item:monk_hat")).withColor(16777215));
			// Replaces the name line. The title shows the raw GearLevel, which can be 0, while the
			// stats below use the effective level.
			event.getToolTip().set(0, Component.literal("").append(iconComp)
					.append(Component.literal(" \u00a7eMonk Hat +" + lvl)));
			int i = 1;
			event.getToolTip().add(i++, Component.literal(pad + "\u00A76Slot: \u00A7eHelmet"));
			// Matches the 1% per effective level speed modifier applied in onPlayerTick.
			event.getToolTip().add(i++, Component.literal(pad + "\u00A79Speed +" + effectiveLvl));
			event.getToolTip().add(i++, Component.literal(pad));
			event.getToolTip().add(i++, Component.literal("\u00a7fCast: Pushing multiple opponents hard"));
			event.getToolTip().add(i++, Component.literal(" \u00a77DMG: " + dmgText + bonusText));
			event.getToolTip().add(i++, Component.literal(" \u00a77CD: " + cdText + "s" + cdrText));
			event.getToolTip().add(i++, Component.literal("\u00a7e\u00a7lGauge Cost: 2"));
		}
	}
}
