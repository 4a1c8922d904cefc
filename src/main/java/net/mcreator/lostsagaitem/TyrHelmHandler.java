/*
 * Server-side passive for the Tyr Helm curio, gated by LostSagaCuriosFilter.findActive. One
 * listener cancels removal of any beneficial effect while the helm is active. Each post-tick, it
 * keeps a level-scaled movement-speed modifier in sync and clears persistent-data keys and entity
 * tags for seals, taming, marks, roots and mummification. For exile and mummy it also sends
 * texture payloads to all players. When the helm is not active, the speed modifier is removed. A
 * client-only nested listener rewrites the helm's tooltip.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class TyrHelmHandler {

	// ── Passive: Anti-Seal + Anti-Drain (Buff Swipe Prevention) ──
	@SubscribeEvent
	public static void onEffectRemoved(net.neoforged.neoforge.event.entity.living.MobEffectEvent.Remove event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		// Removal goes ahead when the effect is null or not BENEFICIAL, so harmful and neutral
		// effects can be removed as usual.
		if (event.getEffect() == null || event.getEffect().value().getCategory() != MobEffectCategory.BENEFICIAL) return;

		// Block stripping of any beneficial effect
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.TYR_HELM.get()).ifPresent(result -> event.setCanceled(true));
	}

	@SubscribeEvent
	public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		if (player.level().isClientSide()) return;

		net.minecraft.world.entity.ai.attributes.AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
		ResourceLocation idSpeed = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "tyr_helm_speed");

		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.TYR_HELM.get()).ifPresentOrElse(result -> {
			// GearLevel defaults to 0 without custom data, and Math.max raises that to 1.
			int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLvl = Math.max(1, lvl);

			// Speed Stat Bonus
			double speedBonus = effectiveLvl * 0.01;
			// ADD_MULTIPLIED_BASE scales base speed. For example, level 3 gives +0.03, which makes
			// the player 3% faster.
			if (speedAttr != null) {
				AttributeModifier mod = speedAttr.getModifier(idSpeed);
				// The modifier is rebuilt only when it is missing or differs by more than 0.001,
				// so it is not churned every tick. It is transient, so it is reapplied after a
				// reload.
				if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
					speedAttr.removeModifier(idSpeed);
					speedAttr.addTransientModifier(new AttributeModifier(idSpeed, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
				}
			}

			// Auto-cleanse ALL hostile seals
			CompoundTag nbt = player.getPersistentData();
			boolean cleansed = false;

			// 1. Arcanist Anti-Magic Seal
			if (nbt.getLong("ArcanistSealedUntil") > player.level().getGameTime()) {
				nbt.putLong("ArcanistSealedUntil", 0L);
				cleansed = true;
			}

			// 2. Exile Seal
			if (player.getTags().contains("InExile")) {
				player.removeTag("InExile");
				// The payload carries false, telling every client to drop the exile texture for
				// this UUID now that the tag is gone.
				net.neoforged.neoforge.network.PacketDistributor.sendToAllPlayers(new net.mcreator.lostsagaitem.network.ExileTexturePayload(player.getUUID(), false));
				cleansed = true;
			}

			// 3. Kaito Taming Seal
			if (nbt.getBoolean("IsKaitoTamed")) {
				// The flag is cleared and the master and timer keys are removed, so no trace of
				// the taming is left.
				nbt.putBoolean("IsKaitoTamed", false);
				nbt.remove("KaitoMaster");
				nbt.remove("KaitoTimer");
				cleansed = true;
			}

			// 4. Gangxi Marked
			if (nbt.getInt("GangxiMarkedTimer") > 0) {
				nbt.remove("GangxiMarkedTimer");
				nbt.remove("GangxiMarkMaster");
				cleansed = true;
			}

			// 5. Shennong Root Trap
			if (nbt.getInt("ShennongRootTimer") > 0) {
				nbt.remove("ShennongRootTimer");
				// Slowness is removed whatever its source, not only the one the root applied.
				player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
				cleansed = true;
			}

			// 6. Botanist Root Trap
			if (nbt.getBoolean("HasBotanistRoot")) {
				nbt.remove("HasBotanistRoot");
				nbt.remove("BotanistRootTimer");
				player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
				cleansed = true;
			}

			// 7. Mummy / Pharaoh curse
			if (player.getTags().contains("IsMummified")) {
				player.removeTag("IsMummified");
				// Besides the texture payload, Slowness, Mining Fatigue and Weakness are removed
				// whatever their source.
				net.neoforged.neoforge.network.PacketDistributor.sendToAllPlayers(new net.mcreator.lostsagaitem.network.MummyTexturePayload(player.getUUID(), false));
				player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
				player.removeEffect(MobEffects.DIG_SLOWDOWN);
				player.removeEffect(MobEffects.WEAKNESS);
				if (nbt.contains("PharaohSavedName")) {
					try {
						// This restores the name saved as JSON. A parse failure is ignored, but
						// the keys are still removed afterwards, so a bad entry is not retried
						// every tick.
						net.minecraft.network.chat.Component oldName = net.minecraft.network.chat.Component.Serializer.fromJson(nbt.getString("PharaohSavedName"), player.level().registryAccess());
						player.setCustomName(oldName);
						player.setCustomNameVisible(nbt.getBoolean("PharaohSavedNameVis"));
					} catch (Exception ignored) {
					}
					nbt.remove("PharaohSavedName");
					nbt.remove("PharaohSavedNameVis");
				}
				cleansed = true;
			}

			// Visual Cleanse feedback
			if (cleansed) {
				// There is no cooldown here; feedback plays on each tick that clears something.
				// Cleared state stays cleared, so it normally plays once per seal.
				ServerLevel sl = (ServerLevel) player.level();
				sl.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.5F, 1.5F);
				LostSagaParticleHelper.force(sl, ParticleTypes.FLASH, player.getX(), player.getY() + 1.0, player.getZ(), 1, 0, 0, 0, 0);
				LostSagaParticleHelper.force(sl, ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0, player.getZ(), 20, 0.5, 0.5, 0.5, 0.1);
				// Passing true shows the message as an action-bar overlay instead of in chat.
				player.displayClientMessage(Component.literal("§b[Tyr Helm]: Hostile Seal Cleansed!"), true);
			}

		}, () -> {
			// The speed bonus is removed on the first tick the helm is not found active.
			if (speedAttr != null && speedAttr.hasModifier(idSpeed)) speedAttr.removeModifier(idSpeed);
		});
	}

	// ── Tooltip ──
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class TyrHelmTooltip {
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() == LostSagaItemModItems.TYR_HELM.get()) {
				CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
				int lvl = tag.getInt("GearLevel");
				event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
				String pad = "§r         ";
				net.minecraft.network.chat.MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:tyr_helm")).withColor(0xFFFFFF));
				event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §e" + "Tyr Helm +" + lvl)));
				int i = 1;
				event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
				// Math.max(1, lvl) makes the displayed Speed match the minimum level the tick
				// handler applies.
				event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + Math.max(1, lvl)));
				event.getToolTip().add(i++, Component.literal(pad));
				event.getToolTip().add(i++, Component.literal("§bPassive: Anti-Seal & Anti-Drain"));
				event.getToolTip().add(i++, Component.literal(" §7Effect: Prevents enemies from stripping your beneficial buffs."));
				event.getToolTip().add(i++, Component.literal(" §7Effect: Immediately cleanses crowd-control seal effects."));
			}
		}
	}
}
