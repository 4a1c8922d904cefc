/*
 * Server-side listeners on the mod's event bus turn game events into quest progress calls on
 * LostSagaQuestData, LostSagaQuestHooks and LostSagaQuestSync. Deaths caused by a player of the
 * Developer K, Thunderbird and summoned Thunderbird bosses report kills and level-threshold
 * completions. Finishing a DWARF_POTION use goes to the hooks. The player tick pushes XP, relic
 * and fishing levels and syncs every 40 ticks, and every 200 ticks credits a new in-game day.
 * Login and clone set a "LostSagaQuestLoginSyncDelay" counter to 60, which the tick handler counts
 * down to trigger one extra sync.
 */
package net.mcreator.lostsagaitem.quest;

import net.mcreator.lostsagaitem.DeveloperKBossLevelHandler;
import net.mcreator.lostsagaitem.FishLevelSystem;
import net.mcreator.lostsagaitem.RelicLevelSystem;
import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.entity.MobThunderbirdEntity;
import net.mcreator.lostsagaitem.entity.ThunderbirdSummonBossEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class LostSagaQuestEventHandler {
    private static final boolean DEBUG_EVENT_CHAT = false;

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // getEntity() is the causing entity rather than the direct one, so a kill by a player's
        // projectile also reaches the quest checks.
        Entity killerEntity = event.getSource().getEntity();
        if (!(killerEntity instanceof Player player)) return;
        if (player.level().isClientSide()) return;

        LivingEntity dead = event.getEntity();

        if (dead instanceof DeveloperKEntity devk) {
            LostSagaQuestData.add(player, "Quest_KillDevK", 1);

            // The level comes from DeveloperKBossLevelHandler. If that throws, it falls back to
            // the "DevKLevel" persistent int, and getInt yields 0 when that key is absent.
            int level = 0;
            try {
                level = DeveloperKBossLevelHandler.getLevel(devk);
            } catch (Exception ignored) {
                level = devk.getPersistentData().getInt("DevKLevel");
            }

            // The thresholds are cumulative: a level 35 kill completes the 10 and 30 quests but
            // not the 50 one.
            if (level >= 10) LostSagaQuestData.complete(player, "Quest_DefeatDevK10");
            if (level >= 30) LostSagaQuestData.complete(player, "Quest_DefeatDevK30");
            if (level >= 50) LostSagaQuestData.complete(player, "Quest_DefeatDevK50");

        }

        // These checks are separate ifs rather than else-ifs, so an entity matching more than one
        // class reports each match.
        if (dead instanceof MobThunderbirdEntity) {
            LostSagaQuestData.complete(player, "Quest_DefeatThunderbird");
        }

        if (dead instanceof ThunderbirdSummonBossEntity) {
            LostSagaQuestData.add(player, "Quest_KillThunderbirdSummon", 1);
        }


    }

    @SubscribeEvent
    public static void onUseItemFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;

        ItemStack stack = event.getItem();
        if (stack.isEmpty()) return;

        if (stack.getItem() == LostSagaItemModItems.DWARF_POTION.get()) {
            LostSagaQuestHooks.onDwarfPotionDrink(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;

        // Counts down the ticks left before the delayed quest sync after login or respawn
        CompoundTag persistent = player.getPersistentData();
        // getInt returns 0 for a missing key, so players with no pending delay skip this block
        // entirely.
        int syncDelay = persistent.getInt("LostSagaQuestLoginSyncDelay");
        if (syncDelay > 0) {
            persistent.putInt("LostSagaQuestLoginSyncDelay", syncDelay - 1);
            // The sync fires on the tick that reads 1 and writes 0. A delay set to 60 at login
            // therefore syncs 60 ticks later and then stays idle at 0.
            if (syncDelay == 1) {
                LostSagaQuestSync.sync(player);
            }
        }

        // Every 40 ticks the XP, relic and fishing levels are pushed first, so the sync right
        // after them carries the fresh values.
        if (player.tickCount % 40 == 0) {
            LostSagaQuestHooks.checkXpLevel30(player);
            LostSagaQuestHooks.syncRelicLevel(player, RelicLevelSystem.getLevel(player));
            LostSagaQuestHooks.syncFishingLevel(player, FishLevelSystem.getLevel(player));

            LostSagaQuestSync.sync(player);
        }

        // The day check runs only on multiples of 200 ticks, which are also multiples of 40, so
        // the block above has already run on those ticks.
        if (player.tickCount % 200 != 0) return;

        CompoundTag questTag = LostSagaQuestData.get(player);
        // There are 24000 ticks per in-game day. For example, a day time of 50000 gives day 2.
        long currentDay = player.level().getDayTime() / 24000L;

        // The first check only records the current day and gives no credit.
        if (!questTag.contains("LastSeenMcDay")) {
            questTag.putLong("LastSeenMcDay", currentDay);
            return;
        }

        long lastDay = questTag.getLong("LastSeenMcDay");

        // A jump of several days still passes only 1. If the day time goes backwards, the stored
        // day is not lowered, so credit resumes only after passing it again.
        if (currentDay > lastDay) {
            questTag.putLong("LastSeenMcDay", currentDay);
            LostSagaQuestData.add(player, "Quest_PlayDay", 1);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;

        // Levels are pushed immediately at login, but the sync is left to the tick counter, which
        // fires 60 ticks later.
        LostSagaQuestHooks.checkXpLevel30(player);
        LostSagaQuestHooks.syncRelicLevel(player, RelicLevelSystem.getLevel(player));
        LostSagaQuestHooks.syncFishingLevel(player, FishLevelSystem.getLevel(player));

        player.getPersistentData().putInt("LostSagaQuestLoginSyncDelay", 60);


    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        Player oldPlayer = event.getOriginal();
        Player newPlayer = event.getEntity();

        // The copy runs on both sides. Only the delayed sync is limited to the server.
        LostSagaQuestData.copyOnClone(oldPlayer, newPlayer);

        if (!newPlayer.level().isClientSide()) {
            newPlayer.getPersistentData().putInt("LostSagaQuestLoginSyncDelay", 60);
        }
    }
}
