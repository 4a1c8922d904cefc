package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * LeftClickEmpty fires only on the client, so a left click in the air reaches a weapon's server
 * handler only through its left-click payload. Clicks on blocks and entities reach the server
 * through its own events.
 */
@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class GlobalLeftClickClientHandler {
	@SubscribeEvent
	public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
		Item item = event.getEntity().getMainHandItem().getItem();
		CustomPacketPayload payload = item == LostSagaItemModItems.FIRE_MAGE_STAFF.get() ? new FireMageLeftClickPayload()
				: item == LostSagaItemModItems.ICE_MAGE_STAFF.get() ? new IceMageLeftClickPayload()
				: item == LostSagaItemModItems.LIGHTNING_MAGE_STAFF.get() ? new LightningMageLeftClickPayload()
				: item == LostSagaItemModItems.MEDIC_WEAPON.get() ? new MedicWeaponLeftClickPayload()
				: item == LostSagaItemModItems.FRESUT_WP.get() ? new FresutWPLeftClickPayload()
				: item == LostSagaItemModItems.FLORIA_STAFF.get() ? new FloriaStaffLeftClickPayload()
				: item == LostSagaItemModItems.BARI_FAN.get() ? new BariFanLeftClickPayload()
				: item == LostSagaItemModItems.STRANGER_BOOK.get() ? new StrangerBookLeftClickPayload()
				: item == LostSagaItemModItems.ZHUGE_LIANG_FAN.get() ? new ZhugeLiangFanLeftClickPayload()
				: null;
		if (payload != null)
			PacketDistributor.sendToServer(payload);
	}
}
