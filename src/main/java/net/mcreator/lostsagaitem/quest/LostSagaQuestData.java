/*
 * Keeps each player's quest progress in a compound tag under ROOT in the player's persistent data,
 * created on first access. Counters are ints, UNIQUE_SET progress is a string list whose size is
 * the progress, and claims are booleans under a Claimed_ prefix. Each changing method returns
 * false and writes nothing on the client or for rejected input. Otherwise it writes, announces any
 * quest on that key that has just become done, and then calls LostSagaQuestSync.sync.
 */
package net.mcreator.lostsagaitem.quest;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LostSagaQuestData {
    public static final String ROOT = "LostSagaQuests";

    public static final boolean DEBUG_CHAT = false;

    /**
     * Returns the live tag, so writes to it stay on the player; after the put, getCompound is sure
     * to find the entry.
     */
    public static CompoundTag get(Player player) {
        CompoundTag data = player.getPersistentData();
        if (!data.contains(ROOT))
            data.put(ROOT, new CompoundTag());
        return data.getCompound(ROOT);
    }

    /**
     * Gives a detached copy, so edits to it leave the player's data unchanged.
     */
    public static CompoundTag copy(Player player) {
        return get(player).copy();
    }

    public static String claimKey(String questId) {
        return "Claimed_" + questId;
    }

    private static String clearNotifyKey(String questId) {
        return "ClearNotified_" + questId;
    }

    public static int getProgress(Player player, LostSagaQuestDef quest) {
        CompoundTag tag = get(player);
        // For UNIQUE_SET quests the progress key names a string list; three distinct values give a
        // progress of 3.
        if (quest.type() == LostSagaQuestProgressType.UNIQUE_SET)
            return tag.getList(quest.progressKey(), Tag.TAG_STRING).size();
        // A missing key reads as 0.
        return tag.getInt(quest.progressKey());
    }

    public static boolean isDone(Player player, LostSagaQuestDef quest) {
        return getProgress(player, quest) >= quest.target();
    }

    public static boolean isClaimed(Player player, String questId) {
        return get(player).getBoolean(claimKey(questId));
    }

    public static void setClaimed(Player player, String questId) {
        get(player).putBoolean(claimKey(questId), true);
        LostSagaQuestSync.sync(player);
    }

    /**
     * Amounts of zero or less are rejected; the sum is plain int addition with no upper cap.
     */
    public static boolean add(Player player, String key, int amount) {
        if (player == null || player.level().isClientSide() || amount <= 0)
            return false;

        CompoundTag tag = get(player);
        int oldValue = tag.getInt(key);
        int newValue = oldValue + amount;
        tag.putInt(key, newValue);

        checkClearNotifications(player, key);
        LostSagaQuestSync.sync(player);
        return true;
    }

    public static boolean setAtLeast(Player player, String key, int value) {
        if (player == null || player.level().isClientSide())
            return false;

        CompoundTag tag = get(player);
        int oldValue = tag.getInt(key);
        // An equal or lower value leaves the tag as it is, skips the sync and returns false.
        if (oldValue >= value)
            return false;

        tag.putInt(key, value);
        checkClearNotifications(player, key);
        LostSagaQuestSync.sync(player);
        return true;
    }

    public static boolean complete(Player player, String key) {
        // Sets a flag counter to 1; a second call finds 1 already present and returns false.
        return setAtLeast(player, key, 1);
    }

    public static boolean addUnique(Player player, String setKey, String value) {
        if (player == null || player.level().isClientSide() || value == null || value.isEmpty())
            return false;

        CompoundTag tag = get(player);
        ListTag list = tag.getList(setKey, Tag.TAG_STRING);
        // The linear scan keeps the list free of duplicates; adding a value already present
        // returns false with no sync.
        for (int i = 0; i < list.size(); i++) {
            if (value.equals(list.getString(i)))
                return false;
        }

        list.add(StringTag.valueOf(value));
        // getList gives a new, detached list when the key is missing, so the list has to be put
        // back for the first value to be stored.
        tag.put(setKey, list);

        checkClearNotifications(player, setKey);
        LostSagaQuestSync.sync(player);
        return true;
    }

    private static void checkClearNotifications(Player player, String changedKey) {
        if (!(player instanceof ServerPlayer serverPlayer))
            return;

        CompoundTag tag = get(player);
        // Scans every definition, but only quests whose progressKey equals the changed key are
        // checked.
        for (LostSagaQuestDef quest : LostSagaQuestDefinitions.all()) {
            if (!quest.progressKey().equals(changedKey))
                continue;
            // The ClearNotified flag means each quest is announced at most once, and claimed
            // quests are never announced.
            if (tag.getBoolean(clearNotifyKey(quest.id())))
                continue;
            if (isClaimed(player, quest.id()))
                continue;
            // A quest with a prerequisite is announced only once the required quest is done or
            // claimed; a required id with no definition blocks the announcement.
            if (quest.hasPrerequisite()) {
                LostSagaQuestDef required = LostSagaQuestDefinitions.byId(quest.requiredClaimQuestId()).orElse(null);
                if (required == null || (!isDone(player, required) && !isClaimed(player, required.id())))
                    continue;
            }
            if (isDone(player, quest)) {
                // The flag is set before the broadcast, so a later change to the same key does not
                // repeat the message.
                tag.putBoolean(clearNotifyKey(quest.id()), true);

                Component message = Component.literal("[Quest] ").withStyle(ChatFormatting.YELLOW)
                        .append(Component.literal(serverPlayer.getGameProfile().getName() + " Clear " + quest.title() + " !")
                                .withStyle(ChatFormatting.GRAY));
                // Sent to every online player as a chat message, since the overlay flag is false.
                if (serverPlayer.getServer() != null)
                    serverPlayer.getServer().getPlayerList().broadcastSystemMessage(message, false);
            }
        }
    }

    public static void copyOnClone(Player oldPlayer, Player newPlayer) {
        if (oldPlayer == null || newPlayer == null)
            return;
        // Replaces the new player's ROOT tag with a copy of the old player's, so the two players
        // share no tag.
        newPlayer.getPersistentData().put(ROOT, get(oldPlayer).copy());
    }
}
