/*
 * Drops the mod's worm bait item into the world on several server-side player actions: killing a
 * zombie, husk or drowned, breaking a dirt-like block, feeding vanilla seeds to a chicken, and
 * right-clicking grass or dirt with a shovel or hoe. Each handler filters its event, passes one of
 * the chance constants to roll, and on success calls dropWormBait with a spawn point and count.
 * Only the zombie kill can drop two and plays no sound.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class WormBaitLootHandler {

    /**
     * Chances are probabilities compared against a uniform float in [0, 1), so 0.30 succeeds about
     * 30% of the time.
     */
    private static final float ZOMBIE_DROP_CHANCE = 0.30f;
    private static final float DIRT_BLOCK_DROP_CHANCE = 0.50f;
    private static final float CHICKEN_FEED_DROP_CHANCE = 0.50f;

    private static final float SHOVEL_PATH_DROP_CHANCE = 0.30f;
    private static final float HOE_TILL_DROP_CHANCE = 0.60f;

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }

        // Only the source's entity is checked, so a kill counts when that entity is a Player.
        if (!(event.getSource().getEntity() instanceof Player)) {
            return;
        }

        EntityType<?> type = event.getEntity().getType();
        boolean isTargetZombie =
                type == EntityType.ZOMBIE ||
                        type == EntityType.HUSK ||
                        type == EntityType.DROWNED;

        if (!isTargetZombie) {
            return;
        }

        if (!roll(level, ZOMBIE_DROP_CHANCE)) {
            return;
        }

        // nextInt(2) yields 0 or 1, so the drop is 1 or 2 items.
        int amount = 1 + level.getRandom().nextInt(2);

        dropWormBait(
                level,
                event.getEntity().getX(),
                event.getEntity().getY() + 0.35D,
                event.getEntity().getZ(),
                amount,
                false
        );
    }

// ==========================================
// DIRT / LOOTBLOCK BREAK
// ==========================================
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // Block breaks without a player never drop bait.
        if (event.getPlayer() == null) {
            return;
        }

        BlockState state = event.getState();

        if (!isDirtLikeLootBlock(state)) {
            return;
        }

        if (!roll(level, DIRT_BLOCK_DROP_CHANCE)) {
            return;
        }

        BlockPos pos = event.getPos();

        dropWormBait(
                level,
                pos.getX() + 0.5D,
                pos.getY() + 0.55D,
                pos.getZ() + 0.5D,
                1,
                true
        );
    }

// ==========================================
// CHICKEN FEEDING
// ==========================================
    @SubscribeEvent
    public static void onChickenInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (!(event.getTarget() instanceof Chicken chicken)) {
            return;
        }

        ItemStack stack = event.getItemStack();

        if (!isVanillaSeed(stack)) {
            return;
        }

        // Any baby qualifies. An adult only qualifies while its age is 0 and canFallInLove() is true.
        if (!chicken.isBaby() && (chicken.getAge() != 0 || !chicken.canFallInLove())) {
            return;
        }

        if (!roll(level, CHICKEN_FEED_DROP_CHANCE)) {
            return;
        }

        dropWormBait(
                level,
                chicken.getX(),
                chicken.getY() + 0.35D,
                chicken.getZ(),
                1,
                true
        );
    }

// ==========================================
// FARMING: SHOVEL PATH / HOE TILL
// ==========================================
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        ItemStack stack = event.getItemStack();

        if (stack.isEmpty()) {
            return;
        }

        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);

        if (!isGrassOrDirt(state)) {
            return;
        }

        // The block above must be air, so covered ground never rolls.
        if (!level.getBlockState(pos.above()).isAir()) {
            return;
        }

        // A shovel returns here, so the hoe check is reached only for non-shovel items. Either
        // tool spawns the bait just above the block's top face.
        if (stack.getItem() instanceof ShovelItem) {
            if (roll(level, SHOVEL_PATH_DROP_CHANCE)) {
                dropWormBait(
                        level,
                        pos.getX() + 0.5D,
                        pos.getY() + 1.05D,
                        pos.getZ() + 0.5D,
                        1,
                        true
                );
            }

            return;
        }

        if (stack.getItem() instanceof HoeItem) {
            if (roll(level, HOE_TILL_DROP_CHANCE)) {
                dropWormBait(
                        level,
                        pos.getX() + 0.5D,
                        pos.getY() + 1.05D,
                        pos.getZ() + 0.5D,
                        1,
                        true
                );
            }
        }
    }

    private static boolean isDirtLikeLootBlock(BlockState state) {
        return state.is(Blocks.DIRT)
                || state.is(Blocks.CLAY)
                || state.is(Blocks.MUD)
                || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.PODZOL);
    }

    private static boolean isGrassOrDirt(BlockState state) {
        return state.is(Blocks.GRASS_BLOCK)
                || state.is(Blocks.DIRT);
    }

    private static boolean isVanillaSeed(ItemStack stack) {
        return stack.is(Items.WHEAT_SEEDS)
                || stack.is(Items.PUMPKIN_SEEDS)
                || stack.is(Items.MELON_SEEDS)
                || stack.is(Items.BEETROOT_SEEDS);
    }

    /**
     * Because nextFloat is below 1, a chance of 0 never succeeds and a chance of 1 always does.
     */
    private static boolean roll(ServerLevel level, float chance) {
        return level.getRandom().nextFloat() < chance;
    }

    private static void dropWormBait(
            ServerLevel level,
            double x,
            double y,
            double z,
            int count,
            boolean playFeedbackSound
    ) {
        // A zero or negative count spawns nothing and plays no sound.
        if (count <= 0) {
            return;
        }

        ItemStack stack = new ItemStack(
                LostSagaItemModItems.WORM_BAIT.get(),
                count
        );

        ItemEntity itemEntity = new ItemEntity(level, x, y, z, stack);
        // The standard pickup delay keeps the item from being collected on the same tick it
        // appears.
        itemEntity.setDefaultPickUpDelay();
        level.addFreshEntity(itemEntity);

        if (playFeedbackSound) {
            // A null player means the sound is broadcast to all nearby listeners, including the
            // one who triggered it.
            level.playSound(
                    null,
                    x,
                    y,
                    z,
                    SoundEvents.SLIME_BLOCK_STEP,
                    SoundSource.BLOCKS,
                    0.55F,
                    1.15F
            );
        }
    }
}
