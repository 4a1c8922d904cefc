// Stand-in for the host's EntityRendererProvider: written from this mod's calls, not the real host.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
	EntityRenderer<T> create(Context context);

	/** What renderers are built with: the item renderers, the models and the model layers to bake. */
	class Context {
		private final ItemRenderer itemRenderer;
		private final ItemInHandRenderer itemInHandRenderer;
		private final ModelManager modelManager;
		private final EntityModelSet modelSet;

		public Context(ItemRenderer itemRenderer, ItemInHandRenderer itemInHandRenderer, ModelManager modelManager, EntityModelSet modelSet) {
			this.itemRenderer = itemRenderer;
			this.itemInHandRenderer = itemInHandRenderer;
			this.modelManager = modelManager;
			this.modelSet = modelSet;
		}

		public ItemRenderer getItemRenderer() {
			return itemRenderer;
		}

		public ItemInHandRenderer getItemInHandRenderer() {
			return itemInHandRenderer;
		}

		public ModelManager getModelManager() {
			return modelManager;
		}

		public ModelPart bakeLayer(ModelLayerLocation layer) {
			return modelSet.bakeLayer(layer);
		}
	}
}
