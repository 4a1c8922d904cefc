package net.mcreator.lostsagaitem.item;

import net.mcreator.lostsagaitem.client.renderer.item.MepwingItemRenderer;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * Display item for the Mephisto wing model, with default properties. Its model is drawn by
 * MepwingItemRenderer, which the client listener below hands to the item.
 */
public class MepwingItem extends Item {
	public MepwingItem() {
		super(new Item.Properties());
	}

	/**
	 * Mod-bus subscriber on the client only, so the renderer is never loaded on a dedicated server.
	 */
	@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static class MepwingItemClient {
		@SubscribeEvent
		public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
			event.registerItem(new IClientItemExtensions() {
				/**
				 * Built on first use, once the block entity renderers and entity models exist.
				 */
				private MepwingItemRenderer renderer;

				@Override
				public BlockEntityWithoutLevelRenderer getCustomRenderer() {
					if (renderer == null)
						renderer = new MepwingItemRenderer(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
					return renderer;
				}
			}, LostSagaItemModItems.MEPWING.get());
		}
	}
}
