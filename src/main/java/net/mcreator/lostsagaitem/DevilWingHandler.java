/*
 * Runs a Devil Wing accessory skill: a server-side cast spends gauge, sets a cooldown and writes
 * the cast state into the player's persistent NBT. A per-tick handler counts that state down,
 * holds the caster in place and spawns one bat summon per tick until the stored count runs out.
 * The same tick handler keeps a fall-damage-multiplier modifier matched to the equipped item's
 * GearLevel. A client tooltip handler rebuilds the item's tooltip from the same level and
 * evolution formulas. The cast and the tick handler share state only through persistent-data keys,
 * so bats appear only after executeServerSkill has written them.
 */
package net.mcreator.lostsagaitem;

import java.util.Locale;
import java.util.Random;

import net.mcreator.lostsagaitem.entity.DevilWingSummonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsmcdevilAniProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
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
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class DevilWingHandler {

	/**
	 * Shared by the bat spawn offsets and the one-in-three takeoff sound roll.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * Checks run in order and the first match wins: a null owner is never allied, the owner is,
	 * other players go by team, then owned pets, armor stands, and any entity whose registry path
	 * contains "summon" but not "boss".
	 */
	public static boolean isAlly(Entity e, Player owner) {
		if (owner == null)
			return false;
		if (e == owner)
			return true;

		// Players return here, so a player is never matched by the registry-path test below.
		if (e instanceof Player)
			return owner.isAlliedTo(e);

		if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner))
			return true;
		if (e instanceof ArmorStand)
			return true;

		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		if (entityId.contains("summon") && !entityId.contains("boss"))
			return true;

		return false;
	}

	/**
	 * Does nothing unless the caster is a living ServerPlayer, is not already casting and has an
	 * active Devil Wing.
	 */
	public static void executeServerSkill(Player playerIn) {
		if (!(playerIn instanceof ServerPlayer player) || !player.isAlive())
			return;

		// 🔥 Anti-Spam Casting
		if (GlobalCastHandler.isCasting(player))
			return;

		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DEVIL_WING.get()).ifPresent(slotResult -> {
			CompoundTag data = player.getPersistentData();
			// The cooldown is checked before the gauge, so a press during cooldown costs no gauge.
			if (data.getInt("DevilWing_CD") <= 0) {
				if (!LostSagaGaugeHandler.tryConsumeGauge(player, 4.0))
					return;

				int lvl = 0;
				int evo = 0;
				// An item without custom data keeps level 0 and evolution 0.
				if (slotResult.stack().has(DataComponents.CUSTOM_DATA)) {
					CompoundTag tag = slotResult.stack().get(DataComponents.CUSTOM_DATA).copyTag();
					lvl = tag.getInt("GearLevel");
					evo = tag.getInt("EvolutionLevel");
				}
				// Levels 0 and 1 give the same stats because of this clamp.
				int effectiveLvl = Math.max(1, lvl);

				float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
				float cdr = GlobalSkillDamageHelper.getAccCdr(player);

				// Cooldown in ticks, for example effectiveLvl 1 gives 600, and an accessory CDR of
				// 0.2 then gives round(600 * 0.8) = 480.
				int rawCd = 600 - Math.round((effectiveLvl - 1) * 10.344828f);
				int cdTicks = Math.round(rawCd * (1f - cdr));

				// Level 30 gives 5 + 29 * 0.1724138 = 10, doubled to 20 per bat, then 30 with a
				// 0.5 damage bonus.
				float baseDmg = 5.0f + ((effectiveLvl - 1) * 0.1724138f);
				float finalBatDmg = (baseDmg * 2.0f) * (1f + bonusDmg);

				// Any evolution value other than 1, 2 or 3 keeps 10 bats.
				int totalBats = 10;
				if (evo == 1)
					totalBats = 13;
				else if (evo == 2)
					totalBats = 16;
				else if (evo == 3)
					totalBats = 20;

				LsmcdevilAniProcedure.execute(player);
				// 🔥 Skill movement lock selama cast sejumlah tick
				data.putInt("DevilWingMoveLock", totalBats);
				// The tick handler teleports the player back to this saved position and facing on
				// every locked tick.
				data.putDouble("DevilWingLockX", player.getX());
				data.putDouble("DevilWingLockY", player.getY());
				data.putDouble("DevilWingLockZ", player.getZ());
				data.putFloat("DevilWingLockYaw", player.getYRot());
				data.putFloat("DevilWingLockPitch", player.getXRot());
				data.putInt("DevilCastDelay", totalBats);
				data.putInt("DevilBatsToSpawn", totalBats);
				data.putFloat("DevilBatDmg", finalBatDmg);

				player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WITHER_AMBIENT, SoundSource.PLAYERS, 1.2f, 0.5f);

				// The NBT counter gates the next cast, while the item cooldown shows the same
				// duration on the item.
				data.putInt("DevilWing_CD", cdTicks);
				player.getCooldowns().addCooldown(slotResult.stack().getItem(), cdTicks);
			}
		});
	}

	/**
	 * Called once per tick while the move lock is positive. It snaps the player back to the saved
	 * pose, keeps only downward motion, and renews a short Slowness 255 each tick so the player
	 * cannot walk away.
	 */
	private static void applyDevilWingMovementLock(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		Vec3 motion = player.getDeltaMovement();

		// Kunci posisi dan rotasi saat cast; hanya gerakan ke bawah yang dibiarkan.
		if (data.contains("DevilWingLockX")) {
			player.teleportTo(player.serverLevel(), data.getDouble("DevilWingLockX"), data.getDouble("DevilWingLockY"),
					data.getDouble("DevilWingLockZ"), data.getFloat("DevilWingLockYaw"), data.getFloat("DevilWingLockPitch"));
		}

		// A jump at 0.42 becomes 0, while a fall at -0.3 stays -0.3.
		double yMotion = Math.min(0.0D, motion.y);
		player.setDeltaMovement(0.0D, yMotion, 0.0D);
		// Makes the server send the changed velocity to the client.
		player.hurtMarked = true;
		// Resetting fall distance every locked tick keeps the held-in-place fall from building up
		// damage.
		player.fallDistance = 0.0F;

		// Pastikan tidak sprint/sneak saat cast; movement slowdown membuat input movement 0.
		player.setSprinting(false);
		player.setShiftKeyDown(false);
		player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 4, 255, false, false, false));
	}

	@EventBusSubscriber(modid = "lost_saga_item")
	public static class ServerForgeEvents {
		@SubscribeEvent
		public static void onPlayerTick(PlayerTickEvent.Post event) {
			if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide() || !player.isAlive())
				return;
			CompoundTag data = player.getPersistentData();
			int cd = data.getInt("DevilWing_CD");
			// The counter stops at 0 and never goes negative.
			if (cd > 0)
				data.putInt("DevilWing_CD", cd - 1);

			int moveLock = data.getInt("DevilWingMoveLock");
			if (moveLock > 0) {
				applyDevilWingMovementLock(player);
				data.putInt("DevilWingMoveLock", moveLock - 1);
			} else {
				data.remove("DevilWingMoveLock");
			}

			AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
			ResourceLocation fallModId = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "devil_wing_dex");

			LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DEVIL_WING.get()).ifPresentOrElse(equipped -> {
				int lvl = equipped.stack().has(DataComponents.CUSTOM_DATA)
						? equipped.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
						: 0;
				// Dexterity is GearLevel clamped to 0..30 at -0.01 each, for example level 12 adds
				// -0.12 and level 45 adds -0.30.
				double dexBonus = -0.01 * Math.max(0, Math.min(30, lvl));
				if (fallAttr != null) {
					AttributeModifier mod = fallAttr.getModifier(fallModId);
					// The modifier is rewritten only when missing or off by more than 0.001. The
					// old one is removed first so only one modifier with this id exists.
					if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
						fallAttr.removeModifier(fallModId);
						fallAttr.addTransientModifier(new AttributeModifier(fallModId, dexBonus, AttributeModifier.Operation.ADD_VALUE));
					}
				}
			}, () -> {
				// Unequipping the item clears the modifier.
				if (fallAttr != null && fallAttr.hasModifier(fallModId))
					fallAttr.removeModifier(fallModId);
			});

			int delay = data.getInt("DevilCastDelay");
			int batsLeft = data.getInt("DevilBatsToSpawn");

			// While the delay lasts, one bat spawns per tick. For example evolution 2 gives 16
			// ticks and 16 bats.
			if (delay > 0) {
				delay--;
				data.putInt("DevilCastDelay", delay);
				if (batsLeft > 0) {
					float batDmg = data.getFloat("DevilBatDmg");
					spawnSwarmBat(player, batDmg);
					batsLeft--;
					data.putInt("DevilBatsToSpawn", batsLeft);

					// After the last bat, every cast key is cleared and the cast animation is
					// stopped, so the lock ends on the same tick as the final spawn.
					if (batsLeft <= 0) {
						data.putInt("DevilCastDelay", 0);
						data.remove("DevilWingMoveLock");
						data.remove("DevilWingLockX");
						data.remove("DevilWingLockY");
						data.remove("DevilWingLockZ");
						data.remove("DevilWingLockYaw");
						data.remove("DevilWingLockPitch");
						data.remove("DevilBatsToSpawn");
						data.remove("DevilBatDmg");
						LsstopProcedure.execute(player);
					}
				}
			}
		}

		/**
		 * Spawns a bat at chest height (0.65 of the player's height), one block ahead along the
		 * look vector. It is shifted up to 0.75 blocks sideways and between -0.3 and 0.7 blocks
		 * vertically.
		 */
		private static void spawnSwarmBat(ServerPlayer player, float damage) {
			ServerLevel world = (ServerLevel) player.level();
			Vec3 look = player.getLookAngle();

			// Random positioning
			double side = (RANDOM.nextDouble() - 0.5) * 1.5;
			double up = (RANDOM.nextDouble() - 0.5) * 1.0;
			// The right vector is look crossed with world up, so looking straight up or down
			// leaves no usable sideways direction.
			Vec3 right = look.cross(new Vec3(0, 1, 0)).normalize();

			Vec3 spawnPos = player.position()
					.add(0, player.getBbHeight() * 0.65, 0) // Dari dada player
					.add(look.scale(1.0)).add(right.scale(side)).add(0, up + 0.2, 0);

			DevilWingSummonEntity bat = new DevilWingSummonEntity(LostSagaItemModEntities.DEVIL_WING_SUMMON.get(), world);
			bat.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, player.getYRot(), player.getXRot());
			bat.yBodyRot = player.getYRot();
			bat.setYHeadRot(player.getYRot());

			// Dispersal Swarm: terbang melebar membentuk cone
			Vec3 shootDir = look.add(right.scale(side * 0.3)).add(0, up * 0.3, 0).normalize();
			bat.setDeltaMovement(shootDir.scale(0.6));

			// The bat carries its caster's UUID and the per-bat damage in its own persistent data.
			bat.getPersistentData().putUUID("SummonMasterUUID", player.getUUID());
			bat.getPersistentData().putFloat("SummonDamage", damage);

			world.addFreshEntity(bat);

			if (RANDOM.nextInt(3) == 0) { // Tidak spam suara, main 1 dari 3 bat
				world.playSound(null, spawnPos.x, spawnPos.y, spawnPos.z, SoundEvents.BAT_TAKEOFF, SoundSource.PLAYERS, 0.4f, 1.3f);
			}
		}
	}

	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class DevilWingTooltip {
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.DEVIL_WING.get())
				return;

			CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
			int lvl = tag.getInt("GearLevel");
			int evo = tag.getInt("EvolutionLevel");
			int effectiveLvl = Math.max(1, lvl);

			// Any existing "Slot:" line is dropped so only the line added below remains.
			event.getToolTip().removeIf(line -> line.getString().contains("Slot:"));

			// Without a player entity, the damage bonus and cooldown reduction both default to 0.
			float bonusDmg = event.getEntity() instanceof Player damagePlayer ? GlobalSkillDamageHelper.getDamageBonus(damagePlayer) : 0f;
			float cdr = event.getEntity() instanceof Player cdrPlayer ? GlobalSkillDamageHelper.getAccCdr(cdrPlayer) : 0f;

			// Gives seconds, for example level 1 is 600 / 20 = 30s, and a 0.2 reduction makes it
			// 24s.
			float rawCdSec = (600 - Math.round((effectiveLvl - 1) * 10.344828f)) / 20f;
			float finalCdSec = rawCdSec * (1f - cdr);
			float rawDmg = ((5.0f + ((effectiveLvl - 1) * 0.1724138f)) * 2.0f) * (1f + bonusDmg);

			int totalBats = 10;
			if (evo == 1)
				totalBats = 13;
			else if (evo == 2)
				totalBats = 16;
			else if (evo == 3)
				totalBats = 20;

			// With one decimal, ".0" can only be the decimal part, so "24.0" becomes "24" and
			// "24.5" is kept.
			String cdText = String.format(Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
			String dmgText = String.format(Locale.ROOT, "%.1f", rawDmg).replace(".0", "");
			// Percentages are truncated, so 0.155 shows as 15%.
			String bonusText = bonusDmg > 0 ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";
			String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";

			String pad = "§r         ";
			MutableComponent iconComp = Component.literal("\ue001")
					.withStyle(style -> style.withFont(ResourceLocation.parse("lost_saga_item:devil_wing")).withColor(0xFFFFFF));

			if (evo > 0) {
				// Any evolution above 2 is shown as "III".
				String roman = evo == 1 ? "I" : evo == 2 ? "II" : "III";
				event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dDevil Wing +" + lvl + " Evolution " + roman)));
			} else {
				event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eDevil Wing +" + lvl)));
			}

			// Lines are inserted right after the name, pushing any remaining lines further down.
			int i = 1;
			event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
			event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + Math.max(0, Math.min(30, lvl))));
			event.getToolTip().add(i++, Component.literal(pad));
			event.getToolTip().add(i++, Component.literal("§fCast: Release a swarm of blood-seeking bats"));
			event.getToolTip().add(i++, Component.literal(" §7Max Summon: " + totalBats));
			event.getToolTip().add(i++, Component.literal(" §7DMG Summon: " + dmgText + bonusText));
			event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
			event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 4"));

			// The evolution stat list is shown only while Shift is held; otherwise a hint line is
			// shown.
			if (Screen.hasShiftDown()) {
				event.getToolTip().add(i++, Component.literal(""));
				event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
				event.getToolTip().add(i++, Component.literal("§7Evo I : Max Summon 13"));
				event.getToolTip().add(i++, Component.literal("§7Evo II : Max Summon 16"));
				event.getToolTip().add(i++, Component.literal("§7Evo III : Max Summon 20"));
			} else {
				event.getToolTip().add(i++, Component.literal(""));
				event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
			}
		}
	}
}
