/*
 * Tracks which of up to ten gear sets a player has active, and switches it when the client asks.
 * The active set is kept in the player's persistent data under two mirrored keys. A swap request
 * arrives as SwapSetPayload and runs executeSetSwap on the server thread. That method limits the
 * target to the unlocked count, checks block reasons, may spend the arcanist medal bypass (which
 * has a cooldown), saves the new set and sends the result back as SyncSwapNbtPayload. Login and
 * clone events re-save and re-sync the stored set, so the client starts from the server's value.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.quest.LostSagaQuestHooks;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import top.theillusivec4.curios.api.CuriosApi;

public class GlobalKeybindSwapHandler {

    /**
     * Set numbers are 1-based; persistent data and payloads store set numbers, while Curios stack
     * indices are the set number minus one.
     */
    public static final int MIN_SET = 1;
    public static final int MAX_SET = 10;

    private static final String ARCANIST_BYPASS_CD_KEY = "MedalArcanistBypassCD";
    /**
     * At 20 ticks per second this is a 10-second cooldown, used for both the persistent ready-time
     * and the medal item's cooldown.
     */
    private static final int ARCANIST_BYPASS_CD_TICKS = 200;

    // Curios slots that hold one stack per gear set, indexed by set number.
    private static final String[] SET_INDEXED_CURIOS = {"slot_asd", "slot_ad", "slot_as"};

    // Persistent-data keys that may hold the number of unlocked gear sets; the highest value wins.
    private static final String[] UNLOCK_NBT_KEYS = {
            "UnlockedLostSagaSlots",
            "UnlockedLostSagaSlot",
            "LostSagaUnlockedSlots",
            "LostSagaUnlockedSlot",
            "UnlockedGearSlots",
            "GearSlotsUnlocked",
            "GearSlotUnlocked",
            "MaxLostSagaSlot",
            "MaxLostSagaSlots"
    };

    /**
     * Returns the unlocked set count, always clamped to 1..10. With Curios, the smallest non-empty
     * size among the three indexed slots wins, so a set counts only if every one of those slots
     * has room for it. The highest unlock NBT value can lower that limit but never raise it.
     * Without Curios, that NBT value is used directly. For example, slot sizes 4/3/5 with NBT 5
     * give min(3,5)=3; no Curios slots and NBT 6 give 6; neither gives 1.
     */
    public static int getUnlockedSetCount(Player player) {
        if (player == null) return MIN_SET;

        // These are one-element arrays so the lambdas below can write to them.
        boolean[] foundCurios = {false};
        int[] minCuriosSlots = {MAX_SET};

        CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
            for (String slotId : SET_INDEXED_CURIOS) {
                handler.getStacksHandler(slotId).ifPresent(stacksHandler -> {
                    int slots = stacksHandler.getStacks().getSlots();
                    // Slot types with zero slots are skipped, so they cannot pull the minimum down
                    // to 0.
                    if (slots > 0) {
                        foundCurios[0] = true;
                        minCuriosSlots[0] = Math.min(minCuriosSlots[0], slots);
                    }
                });
            }
        });

        int unlocked = foundCurios[0] ? minCuriosSlots[0] : MIN_SET;

        CompoundTag nbt = player.getPersistentData();
        int nbtUnlocked = 0;
        for (String key : UNLOCK_NBT_KEYS) {
            if (nbt.contains(key)) nbtUnlocked = Math.max(nbtUnlocked, nbt.getInt(key));
        }

        // Missing keys, or values of zero or less, leave the Curios-derived count in place.
        if (nbtUnlocked > 0) {
            unlocked = foundCurios[0] ? Math.min(unlocked, nbtUnlocked) : nbtUnlocked;
        }

        return Math.max(MIN_SET, Math.min(MAX_SET, unlocked));
    }

    public static int clampSet(int slot) {
        return Math.max(MIN_SET, Math.min(MAX_SET, slot));
    }

    /**
     * Reads the primary key, then the saved copy, then falls back to 1. The result is clamped only
     * to 1..10, not to the unlocked count, so callers that need that use clampToUnlocked.
     */
    public static int currentSlot(Player player) {
        CompoundTag nbt = player.getPersistentData();
        int current = nbt.getInt("ActiveLostSagaSlot");
        if (current <= 0) current = nbt.getInt("ActiveLostSagaSlotSaved");
        if (current <= 0) current = MIN_SET;
        return clampSet(current);
    }

    /**
     * Example: requesting set 7 with 3 sets unlocked yields 3.
     */
    public static int clampToUnlocked(Player player, int slot) {
        return Math.max(MIN_SET, Math.min(getUnlockedSetCount(player), clampSet(slot)));
    }

    /**
     * Both keys always receive the same clamped value; executeSetSwap compares them to detect and
     * repair drift.
     */
    private static void saveActiveSlot(Player player, int slot) {
        int safe = clampToUnlocked(player, slot);
        CompoundTag nbt = player.getPersistentData();
        nbt.putInt("ActiveLostSagaSlot", safe);
        nbt.putInt("ActiveLostSagaSlotSaved", safe);
    }

    private static void syncSlot(ServerPlayer player, int slot) {
        PacketDistributor.sendToPlayer(player, new SyncSwapNbtPayload(slot));
    }

    /**
     * Looks only at index activeSet-1 in each slot and checks robe, headdress and cloak in that
     * order, stopping at the first match. An index past a slot's size counts as no item.
     */
    public static boolean hasCurrentBypassItem(Player player) {
        int activeSet = currentSlot(player);
        int currentIndex = activeSet - 1;
        boolean[] found = {false};

        CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
            // Check the active set's stack: robe in slot_asd, headdress in slot_ad, cloak in slot_as
            handler.getStacksHandler("slot_asd").ifPresent(stacksHandler -> {
                if (currentIndex < stacksHandler.getStacks().getSlots()) {
                    ItemStack stack = stacksHandler.getStacks().getStackInSlot(currentIndex);
                    if (!stack.isEmpty() && stack.getItem() == LostSagaItemModItems.ARCANIST_ROBE.get()) {
                        found[0] = true;
                    }
                }
            });

            if (!found[0]) {
                handler.getStacksHandler("slot_ad").ifPresent(stacksHandler -> {
                    if (currentIndex < stacksHandler.getStacks().getSlots()) {
                        ItemStack stack = stacksHandler.getStacks().getStackInSlot(currentIndex);
                        if (!stack.isEmpty() && stack.getItem() == LostSagaItemModItems.ELF_HEADDRESS.get()) {
                            found[0] = true;
                        }
                    }
                });
            }

            if (!found[0]) {
                handler.getStacksHandler("slot_as").ifPresent(stacksHandler -> {
                    if (currentIndex < stacksHandler.getStacks().getSlots()) {
                        ItemStack stack = stacksHandler.getStacks().getStackInSlot(currentIndex);
                        if (!stack.isEmpty() && stack.getItem() == LostSagaItemModItems.ARCANIST_CLOAK.get()) {
                            found[0] = true;
                        }
                    }
                });
            }
        });

        return found[0];
    }

    private static boolean hasMedalArcanist(Player player) {
        return MedalUtil.hasId(player, "medal_arcanist");
    }

    /**
     * Must match the exact text returned by getSwapBlockReason for skill casting; changing one
     * string without the other would let the medal bypass skill locks.
     */
    private static boolean isSkillCastingLock(String reason) {
        return "casting a skill".equals(reason);
    }

    /**
     * Effect checks in getSwapBlockReason already return null for medal holders. So with the medal
     * equipped, the only reason that can reach this bypass is relic detector mode.
     */
    private static boolean canArcanistBypass(Player player, String reason) {
        return player != null
                && reason != null
                && !isSkillCastingLock(reason)
                && hasMedalArcanist(player);
    }

    /**
     * A missing key reads as 0 and means no cooldown. For example, readyAt 1200 and now 1100 leave
     * 100 ticks.
     */
    private static long arcanistCooldownLeft(Player player, long now) {
        long readyAt = player.getPersistentData().getLong(ARCANIST_BYPASS_CD_KEY);
        return Math.max(0L, readyAt - now);
    }

    private static void consumeArcanistBypass(ServerPlayer player, long now) {
        player.getPersistentData().putLong(ARCANIST_BYPASS_CD_KEY, now + ARCANIST_BYPASS_CD_TICKS);
        player.getCooldowns().addCooldown(LostSagaItemModItems.MEDAL_ARCANIST.get(), ARCANIST_BYPASS_CD_TICKS);
        player.displayClientMessage(Component.literal("§b< ARCANIST BYPASS USED >"), true);
        player.level().playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.6f, 1.35f);
    }

    /**
     * Returns null when swapping is allowed. Relic mode and skill casting are checked first, so
     * bypass items cannot override them. Wearing a bypass item on the active set, or the arcanist
     * medal, skips every status-effect check below.
     */
    public static String getSwapBlockReason(Player player) {
        if (player == null) return null;
        if (RelicModeBlocker.isRelicMode(player)) return "relic detector mode";
        if (SkillRouter.isActionBlocked(player.getPersistentData(), "SWAP")) return "casting a skill";
        if (hasCurrentBypassItem(player) || hasMedalArcanist(player)) return null;

        if (player.hasEffect(LostSagaItemModMobEffects.STUN)) return "stun";
        if (player.hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN)) return "lost saga stun";
        if (player.hasEffect(LostSagaItemModMobEffects.NEW_ICEMAN)) return "iceman freeze";
        if (player.hasEffect(LostSagaItemModMobEffects.NEW_PHARAOH)) return "pharaoh curse";
        if (player.hasEffect(LostSagaItemModMobEffects.NEW_ROOT)) return "rooted";
        if (player.hasEffect(LostSagaItemModMobEffects.NEW_EXILE)) return "exiled";
        if (player.hasEffect(LostSagaItemModMobEffects.NEW_BUBBLE)) return "bubbled";

        return null;
    }

    /**
     * Sent from client to server; the requested set is encoded as a plain int, and the server
     * clamps it.
     */
    public record SwapSetPayload(int targetSet) implements CustomPacketPayload {
        public static final Type<SwapSetPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("lost_saga_item", "curios_set_swap")
        );
        public static final StreamCodec<FriendlyByteBuf, SwapSetPayload> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.INT, SwapSetPayload::targetSet, SwapSetPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }


    /**
     * Sent from server to client with the authoritative active slot; it also undoes any change the
     * client assumed after a rejected swap.
     */
    public record SyncSwapNbtPayload(int slot) implements CustomPacketPayload {
        public static final Type<SyncSwapNbtPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("lost_saga_item", "sync_swap_nbt")
        );

        public static final StreamCodec<FriendlyByteBuf, SyncSwapNbtPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.INT,
                        SyncSwapNbtPayload::slot,
                        SyncSwapNbtPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }


    @EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
    public static class ModBusEvents {
        /**
         * Both handlers use enqueueWork so that persistent data and the level are touched on the
         * main game thread rather than the network thread.
         */
        @SubscribeEvent
        public static void registerPayloads(RegisterPayloadHandlersEvent event) {
            event.registrar("lost_saga_item")
                    .playToServer(
                            SwapSetPayload.TYPE,
                            SwapSetPayload.STREAM_CODEC,
                            (payload, ctx) -> ctx.enqueueWork(() ->
                                    executeSetSwap(ctx.player(), payload.targetSet())
                            )
                    );
            event.registrar("lost_saga_item")
                    .playToClient(
                            SyncSwapNbtPayload.TYPE,
                            SyncSwapNbtPayload.STREAM_CODEC,
                            (payload, ctx) -> ctx.enqueueWork(() ->
                                    handleSyncSwapClientOnly(payload.slot())
                            )
                    );
        }
    }


    /**
     * Throwable is swallowed, so a missing client class or method leaves the client copy stale
     * without any error.
     */
    private static void handleSyncSwapClientOnly(int slot) {
        // Dedicated-server guard; the actual NBT update is delegated to the client-only class via reflection.
        if (FMLEnvironment.dist != Dist.CLIENT) return;
        try {
            Class<?> clientHandler = Class.forName("net.mcreator.lostsagaitem.GlobalKeybindSwapClientHandler");
            clientHandler.getMethod("handleSync", int.class).invoke(null, slot);
        } catch (Throwable ignored) {
            // Client handler unavailable; ignore.
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item")
    public static class ForgeEvents {

        @SubscribeEvent
        public static void onPlayerClone(PlayerEvent.Clone event) {
            CompoundTag oldNbt = event.getOriginal().getPersistentData();

            int savedSlot = oldNbt.getInt("ActiveLostSagaSlotSaved");
            if (savedSlot <= 0) savedSlot = oldNbt.getInt("ActiveLostSagaSlot");
            if (savedSlot <= 0) savedSlot = MIN_SET;

            saveActiveSlot(event.getEntity(), savedSlot);
            if (event.getEntity() instanceof ServerPlayer sp) {
                syncSlot(sp, currentSlot(sp));
            }
        }

        @SubscribeEvent
        public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
            if (event.getEntity() instanceof ServerPlayer sp) {
                int savedSlot = currentSlot(sp);
                saveActiveSlot(sp, savedSlot);
                syncSlot(sp, currentSlot(sp));
            }
        }
    }

    public static void executeSetSwap(Player player, int targetSet) {
        if (player == null) return;

        targetSet = clampSet(targetSet);
        int unlocked = getUnlockedSetCount(player);

        // A locked target changes nothing but re-sends the current slot so the client reverts, and
        // reports the unlock count.
        if (targetSet > unlocked) {
            if (player instanceof ServerPlayer sp) {
                int currentSlot = clampToUnlocked(player, currentSlot(player));
                saveActiveSlot(player, currentSlot);
                syncSlot(sp, currentSlot);
                sp.displayClientMessage(Component.literal("§c< SET " + targetSet + " LOCKED : UNLOCKED " + unlocked + "/" + MAX_SET + " >"), true);
            }
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        int currentSlot = clampToUnlocked(player, currentSlot(player));
        // Repairs mismatched keys, or a stored set above the unlock count, before comparing it
        // with the target.
        if (currentSlot != nbt.getInt("ActiveLostSagaSlot") || currentSlot != nbt.getInt("ActiveLostSagaSlotSaved")) {
            saveActiveSlot(player, currentSlot);
            if (player instanceof ServerPlayer sp) syncSlot(sp, currentSlot);
        }
        // Choosing the set already active returns silently, with no message, sound or quest hook.
        if (targetSet == currentSlot) return;

        String blockReason = getSwapBlockReason(player);
        if (blockReason != null) {
            // Client-side calls stop here; only the server reports reasons or spends the bypass.
            if (!(player instanceof ServerPlayer sp)) return;

            if (!canArcanistBypass(player, blockReason)) {
                syncSlot(sp, currentSlot);
                sp.displayClientMessage(Component.literal("§c< CANNOT SWAP : " + blockReason.toUpperCase() + " >"), true);
                return;
            }

            long now = player.level().getGameTime();
            long cdLeft = arcanistCooldownLeft(player, now);
            if (cdLeft > 0) {
                syncSlot(sp, currentSlot);
                // Converts ticks to seconds, rounded up to a tenth: 31 ticks give 1.55, then
                // ceil(15.5)=16, so 1.6s.
                double seconds = Math.ceil((cdLeft / 20.0D) * 10.0D) / 10.0D;
                sp.displayClientMessage(Component.literal("§c< ARCANIST BYPASS CD : " + seconds + "s >"), true);
                return;
            }

            consumeArcanistBypass(sp, now);
        }

        // The target was already checked against the unlock count, so this clamp leaves it
        // unchanged.
        saveActiveSlot(player, targetSet);

        if (player instanceof ServerPlayer sp) {
            syncSlot(sp, currentSlot(player));
        }

        player.displayClientMessage(Component.literal("§a< GEAR SET SWAPPED: " + targetSet + " >"), true);
        player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.6f, 1.2f);

        // Runs only after a real change of set.
        LostSagaQuestHooks.onSwapSet(player);
    }
}
