// Stand-in for the host's BlockEntityRenderDispatcher: written from this mod's calls, not the real host.
package net.minecraft.client.renderer.blockentity;

import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntityType;

/** Holds the block entity renderers built from what was registered. */
public class BlockEntityRenderDispatcher {
	private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = Map.of();

	public void createRenderers() {
		renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context());
	}
}
