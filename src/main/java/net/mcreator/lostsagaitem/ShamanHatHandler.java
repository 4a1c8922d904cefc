/*
 * Runs a helmet skill that spends half of max health to refill a gauge, and applies a movement
 * speed bonus scaled by the hat's GearLevel. castSkill validates and starts a cast, stores a
 * cooldown and an 8-tick animation delay in the player's persistent data, and leaves the rest to
 * onPlayerTick. onPlayerTick counts both values down each server tick, draws particles during the
 * delay, and runs executeBloodRitual on its last tick. The DiedByCursedRitual flag links a lethal
 * ritual to onPlayerDeath, which broadcasts a custom message. A client-only nested class rewrites
 * the hat's tooltip using the same level formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.Locale;
import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsmcchargedAniProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class ShamanHatHandler {
	private static final Random random = new Random();
	/**
	 * Fixed modifier id, so each tick can find, compare and replace this one bonus instead of
	 * stacking new ones.
	 */
	private static final ResourceLocation SHAMAN_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "shamanhat_speed_bonus");

	/**
	 * Does nothing if a global cast lock is active, no active hat is found, or either ShamanHat_CD
	 * or ShamanHat_AnimDelay is still counting down.
	 */
	public static void castSkill(ServerPlayer player) {
		if (GlobalCastHandler.isCasting(player))
			return;

		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SHAMAN_HAT.get()).ifPresent(result -> {
			CompoundTag pData = player.getPersistentData();
			if (pData.getInt("ShamanHat_CD") > 0 || pData.getInt("ShamanHat_AnimDelay") > 0)
				return;

			ServerLevel world = (ServerLevel) player.level();
			ItemStack stack = result.stack();
			// A missing custom data tag or GearLevel reads as 0, and Math.max lifts it to level 1.
			int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLvl = Math.max(1, lvl);

			// Áp dụng giảm hồi chiêu của Mũ
			float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
			// The cooldown falls linearly from 1200 ticks at level 1 to 800 at level 30, for
			// example level 15 gives 1200 - round(14 * 400 / 29) = 1007. A helmet CDR of 0.2 then
			// turns 800 into 640.
			int rawCd = 1200 - Math.round((effectiveLvl - 1) * 400.0f / 29.0f);
			int finalCd = Math.round(rawCd * (1.0f - cdr));

			// The NBT value is the real cooldown that the tick handler counts down, and the item
			// cooldown only shows it on the client.
			pData.putInt("ShamanHat_CD", finalCd);
			player.getCooldowns().addCooldown(LostSagaItemModItems.SHAMAN_HAT.get(), finalCd);

			// The 8-tick lock matches the animation delay, so no other skill can start before the
			// ritual fires.
			GlobalCastHandler.lockPlayerCast(player, 8);

			try {
				LsmcchargedAniProcedure.execute(player);
			} catch (Exception ignored) {
			}

			world.playSound(null, player.blockPosition(), SoundEvents.WITHER_AMBIENT, SoundSource.PLAYERS, 1.0F, 0.5F);
			// Setting this arms the ritual, which onPlayerTick triggers 8 ticks later.
			pData.putInt("ShamanHat_AnimDelay", 8);
		});
	}

	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		// The item cooldown display is not saved, so the stored remaining cooldown is shown again
		// on login.
		if (event.getEntity() instanceof ServerPlayer player) {
			int cd = player.getPersistentData().getInt("ShamanHat_CD");
			if (cd > 0) {
				player.getCooldowns().addCooldown(LostSagaItemModItems.SHAMAN_HAT.get(), cd);
			}
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (player.level().isClientSide())
			return;
		ServerLevel world = (ServerLevel) player.level();
		CompoundTag nbt = player.getPersistentData();

		AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SHAMAN_HAT.get()).ifPresentOrElse(r -> {
			int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLvl = Math.max(1, lvl);
			// Level 1 gives 0, and level 30 gives 0.30, meaning +30% of base speed under
			// ADD_MULTIPLIED_BASE.
			double bonus = (effectiveLvl - 1) * 0.30 / 29.0;

			// The modifier is only rebuilt when it is missing or its amount differs from the
			// level's bonus by more than 0.001. At level 1 it is removed and not added again.
			if (speedAttr != null && (!speedAttr.hasModifier(SHAMAN_SPEED_ID) || Math.abs(speedAttr.getModifier(SHAMAN_SPEED_ID).amount() - bonus) > 0.001)) {
				speedAttr.removeModifier(SHAMAN_SPEED_ID);
				if (effectiveLvl > 1) {
					speedAttr.addTransientModifier(new AttributeModifier(SHAMAN_SPEED_ID, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
				}
			}
		}, () -> {
			if (speedAttr != null && speedAttr.hasModifier(SHAMAN_SPEED_ID))
				speedAttr.removeModifier(SHAMAN_SPEED_ID);
		});

		// The cooldown counts down whether or not the hat is still worn.
		int cd = nbt.getInt("ShamanHat_CD");
		if (cd > 0)
			nbt.putInt("ShamanHat_CD", cd - 1);

		int delay = nbt.getInt("ShamanHat_AnimDelay");
		if (delay > 0) {
			nbt.putInt("ShamanHat_AnimDelay", delay - 1);

			DustParticleOptions darkDust = new DustParticleOptions(new Vector3f(0.1f, 0.0f, 0.2f), 1.5f);
			for (int i = 0; i < 3; i++) {
				double px = player.getX() + (random.nextDouble() - 0.5) * 1.5;
				double py = player.getY() + random.nextDouble() * 0.5;
				double pz = player.getZ() + (random.nextDouble() - 0.5) * 1.5;

				LostSagaParticleHelper.force(world, darkDust, px, py, pz, 1, 0, 0, 0, 0);
				LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, px, py, pz, 1, 0, 0.2, 0, 0.05);
			}

			// Delay is read before it is decremented, so the value 1 is the eighth tick after the
			// cast.
			if (delay == 1) {
				executeBloodRitual(world, player);
			}
		}
	}

	/**
	 * The cost is half of max health, not half of current health, so a player at or below 50%
	 * cannot pay and is killed instead.
	 */
	private static void executeBloodRitual(ServerLevel world, ServerPlayer player) {
		float maxHp = player.getMaxHealth();
		float costHp = maxHp * 0.50f;
		float currentHp = player.getHealth();

		if (currentHp <= costHp) {
			world.playSound(null, player.blockPosition(), SoundEvents.WITHER_DEATH, SoundSource.PLAYERS, 1.0F, 0.8F);

			LostSagaParticleHelper.force(world, ParticleTypes.LARGE_SMOKE, player.getX(), player.getY() + 1, player.getZ(), 50, 0.5, 0.5, 0.5, 0.1);

			// The flag is set before the damage so that onPlayerDeath, fired during hurt, can
			// recognise this death. It is cleared if the player survives the hit anyway.
			player.getPersistentData().putBoolean("DiedByCursedRitual", true);
			player.hurt(world.damageSources().magic(), Float.MAX_VALUE);
			if (player.isAlive())
				player.getPersistentData().putBoolean("DiedByCursedRitual", false);
		} else {
			// For example, at 20 max health and 15 current health, the player drops to 5.
			player.setHealth(currentHp - costHp);
			world.playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 1.0F, 1.5F);

			LostSagaParticleHelper.force(world, ParticleTypes.DAMAGE_INDICATOR, player.getX(), player.getY() + 1, player.getZ(), 20, 0.5, 0.5, 0.5, 0.1);
			LostSagaParticleHelper.force(world, ParticleTypes.WITCH, player.getX(), player.getY() + 1, player.getZ(), 30, 0.5, 0.5, 0.5, 0.1);

			try {
				// If the gauge helper throws, the gauge value is written straight into persistent
				// data as 100.
				LostSagaGaugeHandler.addGauge(player, 100.0);
			} catch (Exception e) {
				player.getPersistentData().putDouble("LsGauge", 100.0);
			}

			player.displayClientMessage(Component.literal("§5[Cursed Ritual]: §aGauge Restored! §c(-50% Max HP)"), true);
		}
	}

	@SubscribeEvent
	public static void onPlayerDeath(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
		// The flag is reset before broadcasting, so a later, unrelated death does not repeat the
		// message.
		if (event.getEntity() instanceof ServerPlayer player && player.getPersistentData().getBoolean("DiedByCursedRitual")) {
			player.getPersistentData().putBoolean("DiedByCursedRitual", false);

			// 1. Tạo nội dung tin nhắn gốc (màu đỏ)
			Component deathMsg = Component.literal("§c" + player.getScoreboardName() + " died by cursed ritual");

			// 2. Gửi tin nhắn vào mục Chat (false = không phải là tin nhắn trên thanh
			// Action Bar)
			player.server.getPlayerList().broadcastSystemMessage(deathMsg, false);
		}
	}

	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class ShamanHatTooltip {
		/**
		 * LOWEST priority runs this after other tooltip handlers, so its replaced name and its
		 * removal of "Slot:" lines apply to their output too.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() == LostSagaItemModItems.SHAMAN_HAT.get()) {
				net.minecraft.nbt.CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
						? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag()
						: new net.minecraft.nbt.CompoundTag();
				int lvl = tag.getInt("GearLevel");
				int evo = tag.getInt("EvolutionLevel");
				int effectiveLvl = Math.max(1, lvl);

				// No player is available in some tooltip contexts, so CDR is treated as 0 there.
				float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0f;
				// Same tick formula as castSkill, divided by 20 to give seconds. Level 30 gives 40
				// seconds, and 32 seconds with 20% CDR.
				float rawCdSec = (1200.0f - Math.round((effectiveLvl - 1) * 400.0f / 29.0f)) / 20.0f;
				float finalCdSec = rawCdSec * (1.0f - cdr);
				// Formats to one decimal and drops a trailing ".0", so "40.0" is shown as "40"
				// while "32.5" stays as it is.
				String cdText = String.format(Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
				String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";

				net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\uE001")
						.withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:shaman_hat")).withColor(16777215));
				String nameColor = evo > 0 ? "§d" : "§e";

				event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp)
						.append(net.minecraft.network.chat.Component.literal(" " + nameColor + "Shaman Hat +" + lvl)));
				// Any existing "Slot:" lines are removed before this handler inserts its own slot
				// line at index 1.
				event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

				String pad = "§r         ";
				// Shows the speed bonus as a whole percentage, so level 30 gives round(29 * 30 /
				// 29) = 30.
				int speedVal = Math.round((effectiveLvl - 1) * 30.0f / 29.0f);

				int i = 1;
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§6Slot: §eHelmet"));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§9Speed +" + speedVal));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));
				event.getToolTip()
						.add(i++, net.minecraft.network.chat.Component.literal("§fCast: Reduce 50% max HP to restore the full gauge"));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7CD: " + cdText + "s" + cdrText));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§e§lGauge Cost: 0"));
			}
		}
	}
}
