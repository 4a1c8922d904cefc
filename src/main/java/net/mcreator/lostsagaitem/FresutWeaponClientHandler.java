/*
 * Client-only listeners for fresut_wp. While the item is being used, the field of view narrows to
 * 85%. A left click in air, or the start of a block hit, with the weapon in the main hand kicks
 * the camera upward and jitters it sideways as recoil.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class FresutWeaponClientHandler {
	@SubscribeEvent
	public static void onFovModify(ComputeFovModifierEvent event) {
		Player player = event.getPlayer();
		if (player.isUsingItem() && player.getUseItem().getItem() == LostSagaItemModItems.FRESUT_WP.get()) {
			// Multiplies the existing modifier, so other modifiers are kept. For example, 1.0
			// becomes 0.85.
			event.setNewFovModifier(event.getFovModifier() * 0.85F);
		}
	}

	@SubscribeEvent
	public static void onClientLeftClick(PlayerInteractEvent.LeftClickEmpty event) {
		applyRecoil(event.getEntity());
	}

	@SubscribeEvent
	public static void onClientLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
		// LeftClickBlock fires on both sides, so only the client START event applies recoil, once
		// per click.
		if (event.getLevel().isClientSide() && event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START)
			applyRecoil(event.getEntity());
	}

	private static void applyRecoil(Player player) {
		if (player.getItemInHand(InteractionHand.MAIN_HAND).getItem() == LostSagaItemModItems.FRESUT_WP
				.get()) {
			// Pitch is clamped at -90, which is straight up. A pitch of -88 becomes -90, not -92.
			player.setXRot(Math.max(-90.0F, player.getXRot() - 4.0F));
			// Math.random() - 0.5 lies in [-0.5, 0.5), so the yaw shifts by between -1 and 1
			// degree.
			player.setYRot(player.getYRot() + (float) (Math.random() - 0.5) * 2.0F);
		}
	}
}
