/*
 * Gives a player who holds "medal_777" (checked through MedalUtil.hasId) a 10% chance to copy one
 * eligible item from a mob's drops or from a loot-table container they open. For mob drops, the
 * killer is taken directly or from a projectile's owner, one unmarked eligible drop is picked at
 * random, and a capped copy is added to the event's drop list. For containers, the first main-hand
 * right-click on a randomizable container with a pending loot table marks it, unpacks the loot and
 * then rolls. A copy of a random eligible slot is merged back in, and any overflow is dropped on
 * top. Every copy is tagged so it can never be duplicated again, and each success sends the player
 * a gold message.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class Medal777LootHandler {

    /**
     * Chance per roll: nextDouble() gives a value in [0, 1), so a roll of 0.07 succeeds and 0.10
     * fails, which is 10%.
     */
    private static final double DOUBLE_CHANCE = 0.10D;
    /**
     * Caps the copy's count: a stack of 20 arrows yields 8, while a stack of 3 yields 3.
     */
    private static final int MAX_DUPLICATE_STACK = 8;

    /**
     * Persistent-data flag on the block entity, so each container gets only one roll however often
     * it is reopened.
     */
    private static final String CONTAINER_PROCESSED = "LsMedal777Processed";
    /**
     * Persistent-data flag on spawned copies, so onMobDrops skips them and a copy is never picked
     * as the source of another copy.
     */
    private static final String DUPLICATE_MARKER = "LsMedal777Duplicate";

    @SubscribeEvent
    public static void onMobDrops(LivingDropsEvent event) {
        // Null for any killer that is neither a server player nor a projectile owned by one, so
        // mob-on-mob kills and environmental deaths end here.
        ServerPlayer player = resolvePlayer(event.getSource().getEntity());
        if (player == null || !MedalUtil.hasId(player, "medal_777")) return;
        // The roll comes before the drop scan, so a failed roll does no list work.
        if (!rollSuccess(player)) return;

        List<ItemEntity> eligible = new ArrayList<>();
        for (ItemEntity drop : event.getDrops()) {
            // Null entries and copies made earlier are left out of the pool.
            if (drop == null || isMarkedDuplicate(drop)) continue;
            if (isEligible(drop.getItem())) eligible.add(drop);
        }
        if (eligible.isEmpty()) return;

        // A uniform pick: with three eligible drops, each has a one-in-three chance.
        ItemEntity selected = eligible.get(player.getRandom().nextInt(eligible.size()));
        ItemStack duplicated = createLimitedCopy(selected.getItem());
        if (duplicated.isEmpty()) return;

        // The copy appears at the chosen drop's position and is added to the drop list rather than
        // the level, so it spawns together with the normal drops.
        ItemEntity copyEntity = createDuplicateEntity(
                selected.level(),
                selected.getX(),
                selected.getY(),
                selected.getZ(),
                duplicated);
        event.getDrops().add(copyEntity);
        notifyDuplicate(player, duplicated, "Mob Drop");
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only server-side interactions count, so the roll and the flag are never applied on the
        // client.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!MedalUtil.hasId(player, "medal_777")) return;

        BlockPos pos = event.getPos();
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // RightClickBlock fires once per hand, so only the main-hand event is handled and one
        // click is never processed twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(blockEntity instanceof RandomizableContainerBlockEntity randomContainer)) return;
        if (randomContainer.getPersistentData().getBoolean(CONTAINER_PROCESSED)) return;
        // Containers with no pending loot table are skipped without being marked, so a container
        // that was already generated or filled by hand never qualifies.
        if (randomContainer.getLootTable() == null) return;

        // The flag is set before the roll, so a failed roll still uses up the container's single
        // chance; setChanged makes sure the flag is saved.
        randomContainer.getPersistentData().putBoolean(CONTAINER_PROCESSED, true);
        randomContainer.setChanged();
        // Fills the slots now, so the copy can be chosen from the real generated contents.
        randomContainer.unpackLootTable(player);

        if (!rollSuccess(player)) return;

        // Returns EMPTY when no slot qualifies; createLimitedCopy then returns EMPTY as well and
        // the handler stops.
        ItemStack selected = selectRandomEligible(randomContainer, player);
        ItemStack duplicated = createLimitedCopy(selected);
        if (duplicated.isEmpty()) return;

        // A copy is passed because insertIntoContainer shrinks its argument; duplicated keeps its
        // count for the message. If the copy doesn't fully fit, the remainder left in the copy
        // is spawned centred one block above the container's base.
        ItemStack remainder = duplicated.copy();
        if (!insertIntoContainer(randomContainer, remainder)) {
            ItemEntity itemEntity = createDuplicateEntity(
                    level,
                    pos.getX() + 0.5D,
                    pos.getY() + 1.0D,
                    pos.getZ() + 0.5D,
                    remainder);
            level.addFreshEntity(itemEntity);
        }

        randomContainer.setChanged();
        notifyDuplicate(player, duplicated, "Chest Loot");
    }

    /**
     * With a null player the roll fails rather than throwing.
     */
    private static boolean rollSuccess(ServerPlayer player) {
        return player != null && player.getRandom().nextDouble() < DOUBLE_CHANCE;
    }

    private static ServerPlayer resolvePlayer(Entity sourceEntity) {
        if (sourceEntity instanceof ServerPlayer player) return player;
        if (sourceEntity instanceof Projectile projectile && projectile.getOwner() instanceof ServerPlayer ownerPlayer)
            return ownerPlayer;
        return null;
    }

    /**
     * Each eligible slot's live stack goes into a list and one is picked uniformly;
     * createLimitedCopy copies the stack before anything changes its count.
     */
    private static ItemStack selectRandomEligible(Container container, ServerPlayer player) {
        List<ItemStack> eligible = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (isEligible(stack)) eligible.add(stack);
        }
        if (eligible.isEmpty()) return ItemStack.EMPTY;
        return eligible.get(player.getRandom().nextInt(eligible.size()));
    }

    /**
     * Works in two passes: the first tops up matching stacks and the second puts what is left into
     * the first empty slot. Returns true only if nothing remains. For example, 8 arrows meeting a
     * slot holding 60 (limit 64) move 4 there, and the other 4 go to the first empty slot.
     */
    private static boolean insertIntoContainer(Container container, ItemStack stack) {
        if (stack.isEmpty()) return true;
        for (int slot = 0; slot < container.getContainerSize() && !stack.isEmpty(); slot++) {
            ItemStack existing = container.getItem(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                // Room is limited by both the item's stack size and the container's limit.
                int max = Math.min(existing.getMaxStackSize(), container.getMaxStackSize());
                int room = max - existing.getCount();
                if (room > 0) {
                    int move = Math.min(room, stack.getCount());
                    existing.grow(move);
                    stack.shrink(move);
                    container.setItem(slot, existing);
                }
            }
        }
        for (int slot = 0; slot < container.getContainerSize() && !stack.isEmpty(); slot++) {
            if (container.getItem(slot).isEmpty()) {
                container.setItem(slot, stack.copy());
                // Zeroing the argument's count ends the loop and tells the caller that everything
                // was placed.
                stack.setCount(0);
            }
        }
        container.setChanged();
        return stack.isEmpty();
    }

    private static ItemStack createLimitedCopy(ItemStack original) {
        if (!isEligible(original)) return ItemStack.EMPTY;
        ItemStack copy = original.copy();
        // Unstackable items always copy as 1; other items copy as min(8, original count).
        int max = copy.getMaxStackSize() <= 1 ? 1 : Math.min(MAX_DUPLICATE_STACK, original.getCount());
        copy.setCount(Math.max(1, max));
        return copy;
    }

    private static ItemEntity createDuplicateEntity(Level level, double x, double y, double z, ItemStack stack) {
        // The entity gets its own copy, so later changes to the caller's stack don't affect the
        // dropped item.
        ItemEntity copyEntity = new ItemEntity(level, x, y, z, stack.copy());
        copyEntity.setDefaultPickUpDelay();
        copyEntity.getPersistentData().putBoolean(DUPLICATE_MARKER, true);
        return copyEntity;
    }

    private static boolean isMarkedDuplicate(ItemEntity entity) {
        return entity != null && entity.getPersistentData().getBoolean(DUPLICATE_MARKER);
    }

    private static boolean isEligible(ItemStack stack) {
        if (stack == null || stack.isEmpty() || stack.is(Items.AIR)) return false;
        // Items that carry stored contents through the container component are refused.
        if (stack.get(DataComponents.CONTAINER) != null) return false;

        // ===== Hard-block dangerous / admin / special items =====
        if (stack.is(Items.BARRIER)
                || stack.is(Items.BEDROCK)
                || stack.is(Items.COMMAND_BLOCK)
                || stack.is(Items.CHAIN_COMMAND_BLOCK)
                || stack.is(Items.REPEATING_COMMAND_BLOCK)
                || stack.is(Items.STRUCTURE_BLOCK)
                || stack.is(Items.STRUCTURE_VOID)
                || stack.is(Items.JIGSAW)
                || stack.is(Items.DEBUG_STICK)) {
            return false;
        }

        // The remaining filters match substrings of the registry path only, ignoring the
        // namespace, so any item from any mod whose path contains, for example, "boss" or "medal"
        // is refused. This includes the medals themselves.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return false;

        String path = id.getPath().toLowerCase();

        // Block admin / gacha / bosses / misc garbage
        if (path.contains("admin")
                || path.contains("creative")
                || path.contains("debug")
                || path.contains("command")
                || path.contains("structure")
                || path.contains("jigsaw")
                || path.contains("spawn_egg")
                || path.contains("shulker_box")
                || path.contains("bundle")
                || path.contains("medal")
                || path.startsWith("up_")
                || path.contains("upgrade")
                || path.contains("bait")
                || path.contains("fishing_rod")
                || path.contains("fish_slot")
                || path.contains("gear_slot")
                || path.contains("gear_chest")
                || path.contains("mystery_gift")
                || path.contains("devk_gift")
                || path.startsWith("summon_")
                || path.contains("boss")) {
            return false;
        }

        return true;
    }

    /**
     * Passing false sends the text to chat rather than the action bar, for example "[LUCK 777]
     * Double Loot! +8x Arrow (Mob Drop)".
     */
    private static void notifyDuplicate(ServerPlayer player, ItemStack stack, String source) {
        player.displayClientMessage(
                Component.literal("[LUCK 777] Double Loot! +"
                                + stack.getCount()
                                + "x "
                                + stack.getHoverName().getString()
                                + " (" + source + ")")
                        .withStyle(ChatFormatting.GOLD),
                false
        );
    }
}
