// Stand-in for the host's HoeItem: written from this mod's calls, not the real host.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class HoeItem extends DiggerItem {
    public HoeItem(Tier tier, Properties properties) {
        super(tier, TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("mineable/hoe")), properties);
    }

    /** Grass or dirt used on from above or a side, with air above it, is tilled to farmland; the hoe wears by one. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        if (!(state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT)) || context.getClickedFace() == Direction.DOWN || !level.getBlockState(pos.above()).isAir())
            return InteractionResult.PASS;
        if (!level.isClientSide()) {
            level.setBlock(pos, Blocks.FARMLAND.defaultBlockState(), 11);
            if (context.getPlayer() != null)
                context.getItemInHand().hurtAndBreak(1, context.getPlayer(), LivingEntity.getSlotForHand(context.getHand()));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
