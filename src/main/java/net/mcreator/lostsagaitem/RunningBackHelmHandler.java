/*
 * Applies the Running Back helm's passive stats on each server tick and rewrites its tooltip on
 * the client. onPlayerTick looks up an active helm through LostSagaCuriosFilter and, when one is
 * found, keeps three transient modifiers current: a movement speed bonus scaled by the helm's
 * GearLevel, plus fixed knockback-resistance and fall-damage changes. Without a helm it removes
 * all three. The nested RunningBackHelmTooltip is registered for the client only and replaces the
 * helm's name line before inserting slot, speed and passive lines.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class RunningBackHelmHandler {
	/**
	 * Modifier ids used to find, compare and remove this helm's three modifiers.
	 */
	private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "running_back_speed");
	private static final ResourceLocation KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "running_back_kb");
	private static final ResourceLocation FALL_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "running_back_fall");

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (player.level().isClientSide())
			return;
		AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
		AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
		AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.RUNNING_BACK_HELM.get()).ifPresentOrElse(result -> {
			// Missing custom data or a missing GearLevel key reads as level 0, and the next line
			// clamps negative levels to 0.
			int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLvl = Math.max(0, lvl);
			// ADD_MULTIPLIED_BASE adds this fraction of the base speed; level 5 gives 0.10, which
			// is +10% of base.
			double speedBonus = effectiveLvl * 0.02;
			if (speedAttr != null) {
				var mod = speedAttr.getModifier(SPEED_ID);
				// The modifier is replaced only if it is missing or differs by more than 0.001, so
				// speed follows level changes without being re-added every tick.
				if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
					speedAttr.removeModifier(SPEED_ID);
					speedAttr.addTransientModifier(new AttributeModifier(SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
				}
			}
			if (kbAttr != null) {
				var mod = kbAttr.getModifier(KB_ID);
				// Knockback resistance gets a flat +0.5 at every level.
				if (mod == null || Math.abs(mod.amount() - 0.5) > 0.001) {
					kbAttr.removeModifier(KB_ID);
					kbAttr.addTransientModifier(new AttributeModifier(KB_ID, 0.5, AttributeModifier.Operation.ADD_VALUE));
				}
			}
			if (fallAttr != null) {
				var mod = fallAttr.getModifier(FALL_ID);
				// Adds a flat -0.9 to the fall damage multiplier; from a multiplier of 1.0 this
				// leaves 0.1, the 90% reduction the tooltip lists.
				if (mod == null || Math.abs(mod.amount() - -0.9) > 0.001) {
					fallAttr.removeModifier(FALL_ID);
					fallAttr.addTransientModifier(new AttributeModifier(FALL_ID, -0.9, AttributeModifier.Operation.ADD_VALUE));
				}
			}
		}, () -> {
			// Without an active helm, each modifier is removed where it is present.
			if (speedAttr != null && speedAttr.hasModifier(SPEED_ID))
				speedAttr.removeModifier(SPEED_ID);
			if (kbAttr != null && kbAttr.hasModifier(KB_ID))
				kbAttr.removeModifier(KB_ID);
			if (fallAttr != null && fallAttr.hasModifier(FALL_ID))
				fallAttr.removeModifier(FALL_ID);
		});
	}

	@EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
	public static class RunningBackHelmTooltip {
		/**
		 * LOWEST priority lets this rewrite run after other tooltip listeners have added their
		 * lines.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			var stack = event.getItemStack();
			if (stack.getItem() == LostSagaItemModItems.RUNNING_BACK_HELM.get()) {
				var tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new net.minecraft.nbt.CompoundTag();
				int lvl = tag.getInt("GearLevel");
				int effectiveLvl = Math.max(0, lvl);
				// The bonus is shown as a whole percentage; level 5 displays Speed +10, matching
				// the 0.02 per level applied on the server.
				int speedDisplay = effectiveLvl * 2;
				// Existing lines containing "Slot:" are removed, so only the slot line added below
				// remains.
				event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
				String pad = "§r         ";
				// The name line is replaced by a glyph from the helm's font, followed by the name
				// and the stored level as read, without clamping.
				MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:running_back_helm")).withColor(16777215));
				event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eRunning Back Helm +" + lvl)));
				// Inserted lines start at index 1, directly under the name.
				int i = 1;
				event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
				event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + speedDisplay));
				event.getToolTip().add(i++, Component.literal(pad));
				event.getToolTip().add(i++, Component.literal("§fPassive: Reduced drop/fall damage and knockback distance when hit"));
				event.getToolTip().add(i++, Component.literal(" §7Effect: 90% Fall damage reduce"));
				event.getToolTip().add(i++, Component.literal(" §7Effect: 50% Knockback Resistance"));
			}
		}
	}
}
