// Stand-in for the host's BlockEntityRendererProvider: written from this mod's calls, not the real host.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
	BlockEntityRenderer<T> create(Context context);

	/** What block entity renderers are built with; the mod's renderers need nothing from it. */
	class Context {
	}
}
