/*
 * Keeps five listed spawn eggs out of play. Item entities carrying one are cancelled and discarded
 * when they join a level, and right-click use in the air or on a block is denied. Matching uses
 * the full registry id string.
 */
package net.mcreator.lostsagaitem;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class ForbiddenSpawnEggFirewall {

    private static final Set<String> BLOCKED_EGG_IDS = Set.of(
        "lost_saga_item:mob_maid_spawn_egg",
        "lost_saga_item:mob_mephisto_spawn_egg",
        "lost_saga_item:thunderbird_summon_boss_spawn_egg",
        "lost_saga_item:developer_k_spawn_egg",
        "lost_saga_item:undead_spawn_egg"
    );

    @SubscribeEvent
    public static void onItemEntityJoin(EntityJoinLevelEvent event) {
        // Covers any item entity entering a level, so dropped or spilled eggs are caught the same
        // way.
        if (event.getEntity() instanceof ItemEntity itemEntity) {
            if (isBlockedEgg(itemEntity.getItem())) {
                event.setCanceled(true);
                // Cancelling stops the entity being added to the level, and discarding also marks
                // the entity itself as removed.
                itemEntity.discard();
            }
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (isBlockedEgg(event.getItemStack())) {
            // Cancelling stops the egg being used in the air.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (isBlockedEgg(event.getItemStack())) {
            // Denies use of a listed egg on a block; the block itself can still be used.
            event.setUseItem(TriState.FALSE);
        }
    }

    private static boolean isBlockedEgg(ItemStack stack) {
        // Null or empty stacks are never blocked.
        if (stack == null || stack.isEmpty()) return false;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Compares the "namespace:path" string, so entries in the set must include their
        // namespace.
        return id != null && BLOCKED_EGG_IDS.contains(id.toString());
    }
}
