/*
 * Adds extra dimensional-shard drops when a player breaks either dimensional ore block outside
 * creative mode. The handler only acts on a server level. It rolls a base count, scales it by a
 * random multiplier tied to the held tool's Fortune level, and spawns that many single-shard item
 * entities at the block's centre.
 */
package net.mcreator.lostsagaitem;

import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModBlocks;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class DimenShardHandler {

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        BlockState state = event.getState();
        LevelAccessor world = event.getLevel();
        BlockPos pos = event.getPos();
        Player player = event.getPlayer();

        // Check if the block is the Dimension Ore
        if (state.getBlock() == LostSagaItemModBlocks.DIMENSIONAL_ORE.get() ||
            state.getBlock() == LostSagaItemModBlocks.DIMENSIONAL_DEEPSLATE_ORE.get()) {

            // Don't drop extra items if in Creative Mode
            if (player.getAbilities().instabuild) return;

            // Spawning item entities needs a ServerLevel; on any other level accessor nothing
            // extra is dropped.
            if (world instanceof ServerLevel serverLevel) {
                
                Random random = new Random(); 
                
                // 1. Base is 3, plus a guaranteed random roll (0 to 5). 
                // This provides a rock-solid random drop range of 3 to 8 items.
                int baseAmount = 3 + random.nextInt(6); 

                // 2. Dynamic Fortune Detour
                ItemStack tool = player.getMainHandItem();
                // Fortune is looked up through the level's registry access because enchantments
                // are registry entries here; lookupOrThrow and getOrThrow throw if the entry
                // cannot be found.
                Holder<Enchantment> fortune = serverLevel.registryAccess()
                        .lookupOrThrow(Registries.ENCHANTMENT)
                        .getOrThrow(Enchantments.FORTUNE);
                // A tool without Fortune gives level 0, which leaves the base amount unchanged.
                int fortuneLevel = tool.getEnchantmentLevel(fortune);

                // 3. Apply Fortune multiplier if it exists.
                int finalAmount = baseAmount;
                if (fortuneLevel > 0) {
                    // Formula: 1 to (Fortune Level + 1)
                    int multiplier = random.nextInt(fortuneLevel + 1) + 1;
                    // The multiplier is drawn from 1 to level + 1; with Fortune III and a base of
                    // 5, it lands between 5 and 20 shards.
                    finalAmount = baseAmount * multiplier;
                }

                // Spawn physical items in the world based on our calculated parameter
                for (int i = 0; i < finalAmount; i++) {
                    // Each shard is its own item entity holding a one-item stack, spawned at the
                    // centre of the broken block.
                    ItemEntity entityToSpawn = new ItemEntity(
                        serverLevel,
                        pos.getX() + 0.5, 
                        pos.getY() + 0.5, 
                        pos.getZ() + 0.5,
                        new ItemStack(LostSagaItemModItems.DIMENSIONAL_SHARD.get())
                    );
                    // A 10-tick pickup delay before the spawned shards can be collected.
                    entityToSpawn.setPickUpDelay(10);
                    serverLevel.addFreshEntity(entityToSpawn);
                }
            }
        }
    }
}
