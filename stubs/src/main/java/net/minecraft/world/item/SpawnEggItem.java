// Stand-in for the host's SpawnEggItem: written from this mod's calls, not the real host.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_ID = new IdentityHashMap<>();
    private final EntityType<?> defaultType;

    public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        if (defaultType != null) BY_ID.put(defaultType, this);
    }

    /** Used on a block, the egg's mob spawns in it (a block without collision) or on the clicked face, and one egg is used up. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;
        BlockPos pos = context.getClickedPos();
        BlockPos spawnPos = level.getBlockState(pos).hasCollision() ? pos.relative(context.getClickedFace()) : pos;
        if (getType(context.getItemInHand()).spawn(serverLevel, spawnPos, MobSpawnType.SPAWN_EGG) != null) context.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }

    public EntityType<?> getType(ItemStack stack) {
        return getDefaultType();
    }

    protected EntityType<?> getDefaultType() {
        return defaultType;
    }
}
