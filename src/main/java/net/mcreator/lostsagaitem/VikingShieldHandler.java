/*
 * Halves damage from a living attacker behind a player wearing the Viking Shield, and lowers that
 * player's fall damage multiplier by 0.02 per gear level. The damage handler and the tick handler
 * work independently. The tick handler keeps one modifier, keyed by DEX_ID, in step with the
 * stack's GearLevel and removes it once the shield is no longer found. A client-only nested
 * listener rewrites the shield's tooltip.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class VikingShieldHandler {

	/**
	 * Key for the one fall-damage modifier that onPlayerTick adds, replaces or removes.
	 */
	private static final ResourceLocation DEX_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "viking_shield_dex");

	@SubscribeEvent
	public static void onDamage(LivingIncomingDamageEvent event) {
		if (event.getEntity() instanceof ServerPlayer player && !player.level().isClientSide()) {
			LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.VIKING_SHIELD.get()).ifPresent(result -> {
				// Damage with no living source entity, such as falling or fire, is never reduced.
				if (event.getSource().getEntity() instanceof LivingEntity attacker) {
					Vec3 look = player.getLookAngle();
					// The y component is zeroed, so only the attacker's horizontal position
					// counts. If the attacker stands at the same x and z, normalize yields a zero
					// vector, the dot product is 0, and no reduction applies.
					Vec3 toAttacker = new Vec3(attacker.getX() - player.getX(), 0, attacker.getZ() - player.getZ()).normalize();

					// A negative dot product means the attacker lies more than 90 degrees from the
					// horizontal part of where the player is looking. For example, 8 damage
					// becomes 4.
					if (look.dot(toAttacker) < 0) {
						event.setAmount(event.getAmount() * 0.5f);
						player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ANVIL_PLACE, SoundSource.PLAYERS, 0.5f, 1.2f);
					}
				}
			});
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;
		AttributeInstance dexAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);

		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.VIKING_SHIELD.get()).ifPresentOrElse(result -> {
			int level = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLevel = Math.max(0, level);
			// Level 5 gives -0.10, which is added straight to the fall damage multiplier
			// attribute.
			double amount = effectiveLevel * -0.02;

			if (dexAttr != null) {
				AttributeModifier mod = dexAttr.getModifier(DEX_ID);
				if (mod == null || Math.abs(mod.amount() - amount) > 0.001) {
					dexAttr.removeModifier(DEX_ID);
					// At level 0 the amount is 0, so the old modifier is removed and nothing is
					// added back.
					if (amount < 0) dexAttr.addTransientModifier(new AttributeModifier(DEX_ID, amount, AttributeModifier.Operation.ADD_VALUE));
				}
			}
		}, () -> {
			// Runs when no active shield is found, so the fall-damage bonus does not outlast the
			// item.
			if (dexAttr != null && dexAttr.hasModifier(DEX_ID)) {
				dexAttr.removeModifier(DEX_ID);
			}
		});
	}

	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class VikingShieldTooltip {
		/**
		 * LOWEST priority makes this the last listener to edit the list.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.VIKING_SHIELD.get()) return;

			CompoundTag t = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
			int rawLevel = t.getInt("GearLevel");
			int effectiveLevel = Math.max(0, rawLevel);

			// Dex Calculation: +2% per level (Tooltip shows 2% per level)
			int dexPercentage = effectiveLevel * 2;

			// remove slot: line
			for (int j = 0; j < event.getToolTip().size(); j++) {
				// Only the first matching line is removed, and the break stops the loop before the
				// index shift caused by remove matters.
				if (event.getToolTip().get(j).getString().contains("Slot:")) {
					event.getToolTip().remove(j);
					break;
				}
			}

			String IND = "§r         ";

			// Custom Icon Tooltip
			MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:viking_shield")).withColor(0xFFFFFF));

			// Index 0, the name line, becomes the icon glyph plus the raw level, which may be
			// negative even though the bonus uses the clamped level.
			event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eViking Shield +" + rawLevel)));

			int lineIndex = 1;
			event.getToolTip().add(lineIndex++, Component.literal(IND + "§6Slot: §eAccessories"));
			// The displayed dexterity is level × 2, so +10 at level 5 matches the -0.10
			// fall-damage modifier.
			event.getToolTip().add(lineIndex++, Component.literal(IND + "§9Dexterity +" + dexPercentage));
			event.getToolTip().add(lineIndex++, Component.literal(IND));

			event.getToolTip().add(lineIndex++, Component.literal("§fPassive: Protected Back"));
			event.getToolTip().add(lineIndex++, Component.literal(" §7Effect: Reduces damage by 50% when attacked from behind."));
		}
	}
}
