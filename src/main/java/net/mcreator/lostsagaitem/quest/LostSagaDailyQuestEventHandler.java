/*
 * Server-side game-event listeners that turn player activity into daily quest counters stored
 * through LostSagaDailyQuestData. Each handler leaves on the client side, then adds to a named
 * counter or raises it to a floor value. Play time and player state are sampled once per 20 player
 * ticks, while kills, item use, block breaks and interactions count as the events arrive. Thrown
 * items are tagged with the thrower's UUID and stack size when tossed, and the per-tick item check
 * reads and then deletes those tags the first time the item is in lava or on fire. Crafting is
 * handed to LostSagaQuestHooks.
 */
package net.mcreator.lostsagaitem.quest;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.entity.MobMaidEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class LostSagaDailyQuestEventHandler {
    /**
     * Keys written onto a tossed ItemEntity's persistent data by onItemToss and read and removed
     * by onEntityTick.
     */
    private static final String TOSS_OWNER = "LS_DailyLavaOwner";
    private static final String TOSS_COUNT = "LS_DailyLavaCount";

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!event.getEntity().level().isClientSide())
            LostSagaDailyQuestData.ensure(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide())
            return;
        // ensure is called on every server tick, before the 20-tick gate, so it also runs on ticks
        // that record nothing.
        LostSagaDailyQuestData.ensure(player);
        // Lets one tick in 20 through; at the normal 20 ticks per second, each increment of
        // Daily_PlaySeconds is about one second of play.
        if (player.tickCount % 20 != 0)
            return;
        LostSagaDailyQuestData.add(player, "Daily_PlaySeconds", 1);
        // The current level is passed as a floor value instead of being added, so the counter
        // follows a level reached, not a running sum.
        LostSagaDailyQuestData.setAtLeast(player, "Daily_XpLevel", player.experienceLevel);
        // Height is sampled once per second, so a climb above 300 that drops back within the same
        // second is not seen.
        if (player.getY() >= 300.0)
            LostSagaDailyQuestData.setAtLeast(player, "Daily_ReachY300", 1);
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // getEntity is the entity credited with the damage, so a kill by a player's projectile is
        // still credited to that player.
        Entity source = event.getSource().getEntity();
        if (!(source instanceof Player player) || player.level().isClientSide())
            return;
        LivingEntity dead = event.getEntity();
        // entityId gives an empty string for an unregistered type, which matches no case and adds
        // nothing here.
        switch (entityId(dead)) {
            case "minecraft:zombie" -> LostSagaDailyQuestData.add(player, "Daily_KillZombie", 1);
            case "minecraft:skeleton" -> LostSagaDailyQuestData.add(player, "Daily_KillSkeleton", 1);
            case "minecraft:pillager" -> LostSagaDailyQuestData.add(player, "Daily_KillPillager", 1);
            case "minecraft:pig" -> LostSagaDailyQuestData.add(player, "Daily_KillPig", 1);
            case "minecraft:salmon" -> LostSagaDailyQuestData.add(player, "Daily_KillSalmon", 1);
            case "minecraft:spider" -> LostSagaDailyQuestData.add(player, "Daily_KillSpider", 1);
            case "minecraft:creeper" -> LostSagaDailyQuestData.add(player, "Daily_KillCreeper", 1);
            case "minecraft:enderman" -> LostSagaDailyQuestData.add(player, "Daily_KillEnderman", 1);
            // Piglins and piglin brutes both feed one counter.
            case "minecraft:piglin", "minecraft:piglin_brute" -> LostSagaDailyQuestData.add(player, "Daily_KillPiglin", 1);
            case "minecraft:wither_skeleton" -> LostSagaDailyQuestData.add(player, "Daily_KillWitherSkeleton", 1);
            case "minecraft:phantom" -> LostSagaDailyQuestData.add(player, "Daily_KillPhantom", 1);
        }
        // These checks are separate from the switch, so one kill can raise several counters; a
        // zombie killed from 31 blocks adds to both Daily_KillZombie and Daily_KillRange30.
        if (dead instanceof DeveloperKEntity)
            LostSagaDailyQuestData.add(player, "Daily_DefeatDevK", 1);
        if (dead.getMaxHealth() >= 100.0F)
            LostSagaDailyQuestData.add(player, "Daily_Kill100Hp", 1);
        // 900 is 30 squared, so squared distance is compared with no square root: a target 31
        // blocks away gives 961, which counts.
        if (player.distanceToSqr(dead) >= 900.0)
            LostSagaDailyQuestData.add(player, "Daily_KillRange30", 1);
    }

    @SubscribeEvent
    public static void onUseItemFinish(LivingEntityUseItemEvent.Finish event) {
        // Finish fires once using is complete, so only a finished use of the stew or pufferfish
        // counts.
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide())
            return;
        ItemStack stack = event.getItem();
        if (stack.getItem() == Items.SUSPICIOUS_STEW)
            LostSagaDailyQuestData.add(player, "Daily_EatSuspiciousStew", 1);
        if (stack.getItem() == Items.PUFFERFISH)
            LostSagaDailyQuestData.add(player, "Daily_EatPufferfish", 1);
    }

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide())
            return;
        // Crafting counters are left to the quest hooks, which receive the crafted stack.
        LostSagaQuestHooks.onCraftedItem(player, event.getCrafting());
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        // The break event can come with no player, so a null check comes before any level access.
        if (player == null || player.level().isClientSide())
            return;
        BlockState state = event.getState();
        Block block = state.getBlock();
        if (block == Blocks.SPAWNER)
            LostSagaDailyQuestData.add(player, "Daily_DestroySpawner", 1);
        // Both the normal and the deepslate variant of each mod ore count toward one counter.
        if (block == LostSagaItemModBlocks.DIMENSIONAL_ORE.get() || block == LostSagaItemModBlocks.DIMENSIONAL_DEEPSLATE_ORE.get())
            LostSagaDailyQuestData.add(player, "Daily_BreakDimensionalOre", 1);
        if (block == LostSagaItemModBlocks.SOUL_STONE_ORE.get() || block == LostSagaItemModBlocks.SOUL_STONE_DEEPSLATE_ORE.get())
            LostSagaDailyQuestData.add(player, "Daily_BreakSoulstoneOre", 1);
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player.level().isClientSide())
            return;
        ItemStack stack = event.getItemStack();
        // Counted at the moment of the right-click with the item in hand.
        if (stack.getItem() == Items.TRIDENT)
            LostSagaDailyQuestData.add(player, "Daily_ThrowTrident", 1);
        if (stack.getItem() == Items.ENDER_PEARL)
            LostSagaDailyQuestData.add(player, "Daily_UseEnderPearl", 1);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (player.level().isClientSide())
            return;
        ItemStack stack = event.getItemStack();
        BlockPos pos = event.getPos();
        // Reads the block at the clicked position; it counts only for a jukebox with a vanilla
        // music disc in hand.
        if (player.level().getBlockState(pos).getBlock() == Blocks.JUKEBOX && isMusicDisc(stack))
            LostSagaDailyQuestData.add(player, "Daily_PlayDisc", 1);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        if (player.level().isClientSide())
            return;
        Entity target = event.getTarget();
        ItemStack stack = event.getItemStack();
        if (target instanceof Sheep && stack.getItem() == Items.SHEARS)
            LostSagaDailyQuestData.add(player, "Daily_ShearSheep", 1);
        // These checks are separate: an item that passes both the animal's isFood and isTameFood
        // adds to both Daily_BreedAnimal and Daily_TameMob.
        if (target instanceof Animal animal && animal.isFood(stack))
            LostSagaDailyQuestData.add(player, "Daily_BreedAnimal", 1);
        if (target instanceof TamableAnimal && isTameFood(stack))
            LostSagaDailyQuestData.add(player, "Daily_TameMob", 1);
        // The else-if chain credits at most one trade counter per interaction, tried in this
        // order, and it counts any interaction whatever is held.
        if (target instanceof MobMaidEntity)
            LostSagaDailyQuestData.add(player, "Daily_TradeMaid", 1);
        else if (target instanceof DeveloperKEntity)
            LostSagaDailyQuestData.add(player, "Daily_TradeDevK", 1);
        else if (target instanceof Villager || target instanceof AbstractVillager)
            LostSagaDailyQuestData.add(player, "Daily_TradeVillager", 1);
        // The piglin check is outside the chain and needs a gold ingot in hand.
        if (target instanceof Piglin && stack.getItem() == Items.GOLD_INGOT)
            LostSagaDailyQuestData.add(player, "Daily_TradePiglin", 1);
    }

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        // The ServerPlayer check keeps tagging to the server side.
        if (!(event.getPlayer() instanceof ServerPlayer player))
            return;
        ItemEntity item = event.getEntity();
        CompoundTag data = item.getPersistentData();
        data.putUUID(TOSS_OWNER, player.getUUID());
        // Stores the stack size at toss time, at least 1, as the amount credited later.
        data.putInt(TOSS_COUNT, Math.max(1, item.getItem().getCount()));
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof ItemEntity item) || item.level().isClientSide() || !(item.level() instanceof ServerLevel level))
            return;
        CompoundTag data = item.getPersistentData();
        // Items with no owner tag, never tossed by a player or already credited, are skipped.
        if (!data.hasUUID(TOSS_OWNER))
            return;
        // Either case triggers the credit, so an item landing in fire counts as well as one in
        // lava.
        if (!item.isInLava() && !item.isOnFire())
            return;
        // The thrower is looked up by UUID in the item's own level; if none is found there,
        // nothing is credited but the tags are still removed.
        Entity owner = level.getEntity(data.getUUID(TOSS_OWNER));
        if (owner instanceof Player player)
            LostSagaDailyQuestData.add(player, "Daily_ThrowItemLava", Math.max(1, data.getInt(TOSS_COUNT)));
        // Removing both tags means an item that keeps burning over several ticks is credited only
        // once.
        data.remove(TOSS_OWNER);
        data.remove(TOSS_COUNT);
    }

    /**
     * A tamable target with one of these items in hand counts as a taming attempt.
     */
    private static boolean isTameFood(ItemStack stack) {
        return stack.getItem() == Items.BONE || stack.getItem() == Items.COD || stack.getItem() == Items.SALMON
                || stack.getItem() == Items.TROPICAL_FISH || stack.getItem() == Items.WHEAT_SEEDS
                || stack.getItem() == Items.PUMPKIN_SEEDS || stack.getItem() == Items.MELON_SEEDS
                || stack.getItem() == Items.BEETROOT_SEEDS;
    }

    private static boolean isMusicDisc(ItemStack stack) {
        if (stack == null || stack.isEmpty())
            return false;
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Only items in the minecraft namespace whose path begins with "music_disc_" pass, so
        // discs from other namespaces do not count.
        return key != null && key.getNamespace().equals("minecraft") && key.getPath().startsWith("music_disc_");
    }

    /**
     * Gives the registry id as a string, such as "minecraft:zombie", or an empty string when the
     * type has no key.
     */
    private static String entityId(Entity entity) {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return key == null ? "" : key.toString();
    }
}
