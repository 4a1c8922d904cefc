/*
 * Keeps a player's three daily quest rows in an NBT compound under the player's quest data, and
 * runs their lifecycle on the server. ensure rebuilds the rows when the stored reset time has
 * passed or any row is missing, and most readers and writers call it first, so a plain read can
 * start a new day. Progress comes in through add or setAtLeast, which cap it at each row's target
 * and announce a clear once per row. claimTask pays out one finished row, and claimTop pays the
 * gift once all rows are done. Changes are pushed to the client with LostSagaQuestSync.sync.
 */
package net.mcreator.lostsagaitem.quest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public class LostSagaDailyQuestData {
    /**
     * Number of quest rows per day; ensure's validity check tests rows 0 to 2 by hand, so it must
     * change along with this value.
     */
    public static final int TASK_COUNT = 3;
    /**
     * 24 hours in milliseconds (86,400,000), counted from the moment of generation rather than
     * from a fixed clock time.
     */
    private static final long RESET_INTERVAL_MS = 24L * 60L * 60L * 1000L;
    private static final String ROOT = "Daily";

    /**
     * Creates the "Daily" sub-compound on first use, then returns that stored child, so writes to
     * the result land in the player's quest data.
     */
    public static CompoundTag root(Player player) {
        CompoundTag data = LostSagaQuestData.get(player);
        if (!data.contains(ROOT)) data.put(ROOT, new CompoundTag());
        return data.getCompound(ROOT);
    }

    public static void ensure(Player player) {
        // Client-side calls return here without changes, so getters on the client only read
        // whatever data is already present.
        if (player == null || player.level().isClientSide()) return;

        CompoundTag tag = root(player);
        long now = System.currentTimeMillis();
        long reset = tag.getLong("ResetAt");
        // A missing ResetAt reads as 0, so a fresh player counts as invalid and gets quests
        // straight away.
        boolean invalid = reset <= 0L || !tag.contains(key(0, "QuestIndex")) || !tag.contains(key(1, "QuestIndex")) || !tag.contains(key(2, "QuestIndex"));
        if (invalid || now >= reset) generate(player, tag, now);
    }

    private static void generate(Player player, CompoundTag tag, long now) {
        RandomSource random = player.getRandom();
        // Clearing TopClaimed lets the all-clear gift be claimed again in the new cycle.
        tag.remove("TopClaimed");
        tag.putLong("ResetAt", now + RESET_INTERVAL_MS);
        tag.putInt("DailySeed", random.nextInt());

        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < LostSagaDailyQuestDefinitions.all().size(); i++) order.add(i);
        // Shuffles the definition indices so the first three rows are distinct quests whenever at
        // least three definitions exist; with fewer, i % size repeats them.
        Collections.shuffle(order, new Random(random.nextLong()));

        for (int i = 0; i < TASK_COUNT; i++) {
            int questIndex = order.get(i % order.size());
            LostSagaDailyQuestDef def = LostSagaDailyQuestDefinitions.dailyByIndex(questIndex);
            // A row with no definition falls back to a target of 1.
            int target = def == null ? 1 : LostSagaDailyQuestDefinitions.randRange(random, def.minTarget(), def.maxTarget());
            // Math.max keeps the bound at 1 or more, because nextInt needs a positive bound.
            int rewardIndex = random.nextInt(Math.max(1, LostSagaDailyQuestDefinitions.taskRewards().size()));
            LostSagaDailyRewardEntry reward = LostSagaDailyQuestDefinitions.taskRewardByIndex(rewardIndex);
            int rewardCount = reward == null ? 1 : LostSagaDailyQuestDefinitions.randRange(random, reward.minCount(), reward.maxCount());

            // Keys look like "Q0QuestIndex"; progress starts at 0 and both flags are reset, so a
            // new day never carries over claims or notices.
            tag.putInt(key(i, "QuestIndex"), questIndex);
            tag.putInt(key(i, "Target"), target);
            tag.putInt(key(i, "Progress"), 0);
            tag.putInt(key(i, "RewardIndex"), rewardIndex);
            tag.putInt(key(i, "RewardCount"), rewardCount);
            tag.putBoolean(key(i, "Claimed"), false);
            tag.putBoolean(key(i, "ClearNotified"), false);
        }
        LostSagaQuestSync.sync(player);
    }

    public static int secondsUntilReset(Player player) {
        CompoundTag tag = root(player);
        long diff = tag.getLong("ResetAt") - System.currentTimeMillis();
        if (diff <= 0L) return 0;
        // Rounds up to whole seconds, e.g. 1,500 ms left gives (1500 + 999) / 1000 = 2; the min
        // stops a cast overflow.
        return (int) Math.min(Integer.MAX_VALUE, (diff + 999L) / 1000L);
    }

    // Regenerates the quests but keeps the current reset time.
    public static void forceResetForTest(Player player) {
        if (player == null || player.level().isClientSide()) return;
        CompoundTag tag = root(player);
        long keepReset = tag.getLong("ResetAt");
        if (keepReset <= 0L) keepReset = System.currentTimeMillis() + RESET_INTERVAL_MS;
        // generate sets ResetAt to a full interval from now, so the saved value is written back
        // afterwards and synced again.
        generate(player, tag, System.currentTimeMillis());
        tag.putLong("ResetAt", keepReset);
        LostSagaQuestSync.sync(player);
    }

    public static int getQuestIndex(Player player, int row) { ensure(player); return root(player).getInt(key(row, "QuestIndex")); }
    public static int getProgress(Player player, int row) { ensure(player); return root(player).getInt(key(row, "Progress")); }
    /**
     * Target is clamped to at least 1, so a row with a missing or zero target is never done at
     * progress 0.
     */
    public static int getTarget(Player player, int row) { ensure(player); return Math.max(1, root(player).getInt(key(row, "Target"))); }
    public static int getRewardIndex(Player player, int row) { ensure(player); return root(player).getInt(key(row, "RewardIndex")); }
    public static int getRewardCount(Player player, int row) { ensure(player); return Math.max(1, root(player).getInt(key(row, "RewardCount"))); }
    public static boolean isClaimed(Player player, int row) { ensure(player); return root(player).getBoolean(key(row, "Claimed")); }
    public static boolean isDone(Player player, int row) { return getProgress(player, row) >= getTarget(player, row); }
    public static boolean isTopClaimed(Player player) { ensure(player); return root(player).getBoolean("TopClaimed"); }

    /**
     * Counts finished rows whether or not they have been claimed.
     */
    public static int completedCount(Player player) {
        int count = 0;
        for (int i = 0; i < TASK_COUNT; i++) if (isDone(player, i)) count++;
        return count;
    }

    /**
     * Adds to every unclaimed row whose quest key matches, capping at the target: target 5,
     * progress 4, amount 3 gives 5. Returns true and syncs only if some row moved.
     */
    public static boolean add(Player player, String questKey, int amount) {
        if (player == null || player.level().isClientSide() || amount <= 0) return false;
        ensure(player);
        CompoundTag tag = root(player);
        boolean changed = false;
        for (int i = 0; i < TASK_COUNT; i++) {
            LostSagaDailyQuestDef def = LostSagaDailyQuestDefinitions.dailyByIndex(tag.getInt(key(i, "QuestIndex")));
            if (def == null || !def.key().equals(questKey) || tag.getBoolean(key(i, "Claimed"))) continue;
            int before = tag.getInt(key(i, "Progress"));
            int target = Math.max(1, tag.getInt(key(i, "Target")));
            int after = Math.min(target, before + amount);
            if (after != before) {
                tag.putInt(key(i, "Progress"), after);
                changed = true;
                notifyIfClear(player, tag, i, def, after, target);
            }
        }
        if (changed) LostSagaQuestSync.sync(player);
        return changed;
    }

    /**
     * Raises progress to value but never lowers it: with progress 2 and target 5, value 7 gives 5
     * and value 1 leaves 2, which counts as no change.
     */
    public static boolean setAtLeast(Player player, String questKey, int value) {
        if (player == null || player.level().isClientSide()) return false;
        ensure(player);
        CompoundTag tag = root(player);
        boolean changed = false;
        for (int i = 0; i < TASK_COUNT; i++) {
            LostSagaDailyQuestDef def = LostSagaDailyQuestDefinitions.dailyByIndex(tag.getInt(key(i, "QuestIndex")));
            if (def == null || !def.key().equals(questKey) || tag.getBoolean(key(i, "Claimed"))) continue;
            int before = tag.getInt(key(i, "Progress"));
            int target = Math.max(1, tag.getInt(key(i, "Target")));
            int after = Math.min(target, Math.max(before, value));
            if (after != before) {
                tag.putInt(key(i, "Progress"), after);
                changed = true;
                notifyIfClear(player, tag, i, def, after, target);
            }
        }
        if (changed) LostSagaQuestSync.sync(player);
        return changed;
    }

    public static boolean claimTask(ServerPlayer player, int row) {
        if (row < 0 || row >= TASK_COUNT) return false;
        ensure(player);
        CompoundTag tag = root(player);
        if (tag.getBoolean(key(row, "Claimed"))) {
            player.sendSystemMessage(Component.literal("§cDaily quest already claimed."));
            return false;
        }
        int target = Math.max(1, tag.getInt(key(row, "Target")));
        if (tag.getInt(key(row, "Progress")) < target) {
            player.sendSystemMessage(Component.literal("§cDaily quest not complete yet."));
            return false;
        }
        // The item is handed over before Claimed is set; an empty stack still marks the row
        // claimed.
        ItemStack reward = LostSagaDailyQuestDefinitions.createTaskReward(tag.getInt(key(row, "RewardIndex")), Math.max(1, tag.getInt(key(row, "RewardCount"))));
        if (!reward.isEmpty()) ItemHandlerHelper.giveItemToPlayer(player, reward);
        tag.putBoolean(key(row, "Claimed"), true);
        // Passing null as the player makes the sound play for everyone nearby, including the
        // claimer.
        player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.9F, 1.2F);
        player.sendSystemMessage(Component.literal("§aDaily reward claimed."));
        LostSagaQuestSync.sync(player);
        return true;
    }

    public static boolean claimTop(ServerPlayer player) {
        ensure(player);
        CompoundTag tag = root(player);
        if (tag.getBoolean("TopClaimed")) {
            player.sendSystemMessage(Component.literal("§cDaily gift already claimed."));
            return false;
        }
        // Needs every row done, claimed or not.
        if (completedCount(player) < TASK_COUNT) {
            player.sendSystemMessage(Component.literal("§cClear all 3 daily quests first."));
            return false;
        }
        ItemStack gift = new ItemStack(LostSagaItemModItems.DAILY_GIFT.get(), 1);
        ItemHandlerHelper.giveItemToPlayer(player, gift);
        tag.putBoolean("TopClaimed", true);
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.3F);
        player.sendSystemMessage(Component.literal("§bDaily Gift claimed."));
        LostSagaQuestSync.sync(player);
        return true;
    }

    private static void notifyIfClear(Player player, CompoundTag tag, int row, LostSagaDailyQuestDef def, int progress, int target) {
        // Only fires once progress reaches the target on a server player.
        if (!(player instanceof ServerPlayer serverPlayer) || progress < target) return;
        // ClearNotified makes the broadcast happen once per row per generated day, even if
        // progress is set again.
        if (tag.getBoolean(key(row, "ClearNotified"))) return;
        tag.putBoolean(key(row, "ClearNotified"), true);
        Component message = Component.literal("[Daily Quest] ").withStyle(ChatFormatting.AQUA)
                .append(Component.literal(serverPlayer.getGameProfile().getName() + " Clear " + def.title() + "!").withStyle(ChatFormatting.GRAY));
        // Sends the message to every online player; with no server reference it goes only to this
        // player.
        if (serverPlayer.getServer() != null) serverPlayer.getServer().getPlayerList().broadcastSystemMessage(message, false);
        else serverPlayer.sendSystemMessage(message);
    }

    /**
     * Builds per-row keys, e.g. key(1, "Target") gives "Q1Target".
     */
    private static String key(int row, String suffix) { return "Q" + row + suffix; }
}
