/*
 * Implements the Bari Costume skill. executeCast spends 3 gauge, starts a level-scaled cooldown
 * and an 18-tick windup, and the per-player tick spawns the area entity when that windup ends.
 * These steps share state through the player's persistent-data keys BariCostume_CD,
 * BariCostume_Delay and BariCostume_DurCache; the tick counts them down and the login handler
 * reads the cooldown back. The same tick keeps the armor, toughness and knockback-resistance
 * bonuses in step with the equipped costume's level. An entity tick lifts tagged item displays and
 * leaves a dust trail, and a client-only nested class rebuilds the item tooltip with the same
 * cooldown formula.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LspharaohProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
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
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class BariCostumeHandler {
	/**
	 * Fixed modifier ids let the tick find, compare and remove exactly the bonuses it added,
	 * leaving other modifiers on the same attributes untouched.
	 */
	private static final ResourceLocation DEF_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "bari_costume_armor");
	private static final ResourceLocation DEF_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "bari_costume_tough");
	private static final ResourceLocation DEF_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "bari_costume_kb");

	/**
	 * Server-only entry point for the skill; every failed check returns silently without spending
	 * gauge or starting a cooldown.
	 */
	public static void executeCast(Player playerIn) {
		if (!(playerIn instanceof ServerPlayer sPlayer)) return;
		if (!sPlayer.isAlive() || sPlayer.level().isClientSide()) return;
		if (GlobalCastHandler.isCasting(sPlayer)) return;

		LostSagaCuriosFilter.findActive(sPlayer, LostSagaItemModItems.BARI_COSTUME.get()).ifPresent(result -> {
			CompoundTag pData = sPlayer.getPersistentData();
			// A running cooldown or an unfinished windup both refuse the cast before any gauge is
			// taken.
			if (pData.getInt("BariCostume_CD") > 0 || pData.getInt("BariCostume_Delay") > 0) return;

			// --- 1. Gauge Consumption ---
			if (!LostSagaGaugeHandler.tryConsumeGauge(sPlayer, 3.0)) return;

			// A stack with no custom data or no GearLevel reads as 0, which the next line lifts to
			// level 1.
			int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLvl = Math.max(1, lvl);

			// --- 2. Cooldown scaled by level and armor cooldown reduction ---
			float cdr = GlobalSkillDamageHelper.getArmorCdr(sPlayer);
			// Cooldown falls linearly from 1200 ticks at level 1 to 600 at level 30; at level 10
			// it is 1200 - round(9*600/29) = 1014, and with a 0.2 reduction round(1014*0.8) = 811
			// ticks.
			int rawCd = 1200 - Math.round((effectiveLvl - 1) * 600f / 29f);
			int finalCd = Math.round(rawCd * (1f - cdr));

			// Hardcoded Duration
			int durTicks = 300;

			// The persistent counter is what the next cast checks, and the item cooldown is given
			// the same length.
			pData.putInt("BariCostume_CD", finalCd);
			sPlayer.getCooldowns().addCooldown(LostSagaItemModItems.BARI_COSTUME.get(), finalCd);

			// The 18-tick lock matches the windup below, so no other cast can begin before the
			// area appears.
			GlobalCastHandler.lockPlayerCast(sPlayer, 18);
			LspharaohProcedure.execute(sPlayer);

			pData.putInt("BariCostume_Delay", 18);
			// The duration is cached here because the area entity is created later by the tick
			// handler, which reads it back from this key.
			pData.putInt("BariCostume_DurCache", durTicks);
		});
	}

	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			int cd = player.getPersistentData().getInt("BariCostume_CD");
			// Re-applies the saved remaining ticks to the item's cooldown when the player joins
			// again.
			if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.BARI_COSTUME.get(), cd);
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			if (player.level().isClientSide()) return;
			CompoundTag pData = player.getPersistentData();

			AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
			AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
			AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

			LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BARI_COSTUME.get())
					.ifPresentOrElse(r -> {
						int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
						int effectiveLvl = Math.max(1, lvl);

						// Each level above 1 adds 0.334 armor, 0.167 toughness and 0.01 knockback
						// resistance; level 10 gives 3.006, 1.503 and 0.09.
						double armorBonus = (effectiveLvl - 1) * 0.334;
						double toughBonus = (effectiveLvl - 1) * 0.167;
						double kbBonus = (effectiveLvl - 1) * 0.01;

						// The modifiers are transient, so they are rebuilt as needed. One is only
						// replaced when it is missing or its amount differs by more than 0.001, so
						// an unchanged level does no work each tick. At level 1 the old modifier
						// is removed and none is added.
						if (armorAttr != null && (!armorAttr.hasModifier(DEF_ARMOR_ID) || Math.abs(armorAttr.getModifier(DEF_ARMOR_ID).amount() - armorBonus) > 0.001)) {
							armorAttr.removeModifier(DEF_ARMOR_ID);
							if (effectiveLvl > 1) armorAttr.addTransientModifier(new AttributeModifier(DEF_ARMOR_ID, armorBonus, AttributeModifier.Operation.ADD_VALUE));
						}
						if (toughAttr != null && (!toughAttr.hasModifier(DEF_TOUGH_ID) || Math.abs(toughAttr.getModifier(DEF_TOUGH_ID).amount() - toughBonus) > 0.001)) {
							toughAttr.removeModifier(DEF_TOUGH_ID);
							if (effectiveLvl > 1) toughAttr.addTransientModifier(new AttributeModifier(DEF_TOUGH_ID, toughBonus, AttributeModifier.Operation.ADD_VALUE));
						}
						if (kbAttr != null && (!kbAttr.hasModifier(DEF_KB_ID) || Math.abs(kbAttr.getModifier(DEF_KB_ID).amount() - kbBonus) > 0.001)) {
							kbAttr.removeModifier(DEF_KB_ID);
							if (effectiveLvl > 1) kbAttr.addTransientModifier(new AttributeModifier(DEF_KB_ID, kbBonus, AttributeModifier.Operation.ADD_VALUE));
						}
					}, () -> {
						// With no active costume, any leftover bonuses are stripped.
						if (armorAttr != null && armorAttr.hasModifier(DEF_ARMOR_ID)) armorAttr.removeModifier(DEF_ARMOR_ID);
						if (toughAttr != null && toughAttr.hasModifier(DEF_TOUGH_ID)) toughAttr.removeModifier(DEF_TOUGH_ID);
						if (kbAttr != null && kbAttr.hasModifier(DEF_KB_ID)) kbAttr.removeModifier(DEF_KB_ID);
					});

			int cd = pData.getInt("BariCostume_CD");
			// The counter stops at 0 and is never decremented below it.
			if (cd > 0) pData.putInt("BariCostume_CD", cd - 1);
			int delay = pData.getInt("BariCostume_Delay");

			if (delay > 0) {
				pData.putInt("BariCostume_Delay", delay - 1);
				// Seeing 1 means this is the last counted tick, so the area spawns on the 18th
				// tick after the cast set the delay to 18.
				if (delay == 1) {
					ServerLevel world = (ServerLevel) player.level();
					world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 1.5f);
					Entity areaEntity = LostSagaItemModEntities.BARI_AREA_ENTITY.get().create(world);
					if (areaEntity != null) {
						areaEntity.setPos(player.getX(), player.getY(), player.getZ());
						CompoundTag areaData = areaEntity.getPersistentData();
						// The owner and duration travel to the area entity through its persistent
						// data.
						areaData.putUUID("OwnerUUID", player.getUUID());
						areaData.putInt("BariDur", pData.getInt("BariCostume_DurCache"));
						world.addFreshEntity(areaEntity);
					}
				}
			}
		}
	}

	@SubscribeEvent
	public static void onButterflyUpTick(EntityTickEvent.Post event) {
		if (event.getEntity() instanceof Display.ItemDisplay d) {
			// Only item displays carrying this tag are moved; all others are ignored.
			if (d.getTags().contains("bari_butterfly_up")) {
				if (!d.level().isClientSide()) {
					ServerLevel w = (ServerLevel) d.level();
					// The display rises 0.5 blocks per tick, and the discard after 200 ticks
					// bounds the climb to about 100 blocks.
					d.setPos(d.getX(), d.getY() + 0.5, d.getZ());

					int cType = d.getPersistentData().getInt("ColorType");
					float t = d.tickCount * 0.3f;
					float wave1 = Math.abs((float) Math.sin(t));
					float wave2 = Math.abs((float) Math.cos(t));

					Vector3f color = new Vector3f(1f, 1f, 1f);
					// ColorType 0 pulses bluish, 1 greenish and 2 reddish, and any other value
					// stays white.
					if (cType == 0) color = new Vector3f(wave1 * 0.6f, wave2 * 0.6f, 1f);
					else if (cType == 1) color = new Vector3f(wave1 * 0.6f, 1f, wave2 * 0.6f);
					else if (cType == 2) color = new Vector3f(1f, wave1 * 0.6f, wave2 * 0.6f);

					// Dust is spread along the 0.5-block step just climbed, so the trail shows no
					// gaps.
					for (double dy = 0; dy <= 0.5; dy += 0.1) {
						LostSagaParticleHelper.force(w, new DustParticleOptions(color, 1.5f), d.getX(), d.getY() - dy, d.getZ(), 2, 0.05, 0, 0.05, 0);
					}

					if (d.tickCount > 200) d.discard();
				}
			}
		}
	}

	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class BariCostumeTooltip {
		/**
		 * Lowest priority runs this after other handlers have added lines, so it can strip their
		 * "Slot:" lines and rebuild the tooltip.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.BARI_COSTUME.get()) return;

			CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
			int lvl = tag.getInt("GearLevel");
			int evo = tag.getInt("EvolutionLevel");
			int effectiveLvl = Math.max(1, lvl);

			event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

			// --- Cooldown scaled by level and armor cooldown reduction ---
			float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getArmorCdr(p) : 0f;

			// Uses the cast's formula in seconds; at level 10 with no reduction this is 1014/20 =
			// 50.7s. Unlike the cast, the reduced value is not rounded to whole ticks.
			float rawCdSec = (1200.0f - Math.round((effectiveLvl - 1) * 600.0f / 29.0f)) / 20.0f;
			float finalCdSec = rawCdSec * (1.0f - cdr);
			float durSec = 15.0f;

			// Formatting to one decimal and then dropping ".0" shows 60.0 as 60 and keeps 50.7
			// unchanged.
			String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
			String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
			String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";
			String pad = "§r         ";

			MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:bari_costume")).withColor(0xFFFFFF));
			String nameColor = evo > 0 ? "§d" : "§e";
			// The first line is replaced by a glyph from the item's own font plus the name,
			// magenta once evolved and yellow otherwise.
			event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" " + nameColor + "Bari Costume +" + lvl)));

			// Inserting from index 1 places these lines directly after the name, in this order.
			int i = 1;
			event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
			event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + lvl));
			event.getToolTip().add(i++, Component.literal(pad));

			event.getToolTip().add(i++, Component.literal("§fCast: Create area for sending entity to the sky"));
			event.getToolTip().add(i++, Component.literal("  §7DUR: " + durText + "s"));
			event.getToolTip().add(i++, Component.literal("  §7CD: " + cdText + "s" + cdrText));
			event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
		}
	}
}
