/*
 * A container menu for trading with a Developer K entity. Players pay from a peso balance kept in
 * their persistent data and receive result items from up to fourteen trades, each gated by the
 * entity's level and capped by a stock counter that counts up to a maximum. On the server the menu
 * reads trades, reset time, level and preview skills from the entity; on the client it reads the
 * same facts from the opening buffer. Button clicks select a trade and fill the result slot, and
 * taking or shift-clicking that slot charges pesos, pays out the items, raises stock, saves trades
 * back to the entity and refills or empties the slot.
 */
package net.mcreator.lostsagaitem.world.inventory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.mcreator.lostsagaitem.DeveloperKBossLevelHandler;
import net.mcreator.lostsagaitem.DeveloperKHandler;
import net.mcreator.lostsagaitem.PesoWalletSystem;
import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMenus;
import net.mcreator.lostsagaitem.quest.LostSagaQuestHooks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class DevTradeMenu extends AbstractContainerMenu implements LostSagaItemModMenus.MenuAccessor {

    /**
     * Sizes activeTrades and bounds every trade index check; it also sets how many stock data
     * slots and how many buffer NBT entries are read.
     */
    public static final int TOTAL_TRADES = 14;

    /**
     * Menu slot indices: 0 is the result, 1 is the cost, and the 36 player slots follow from index
     * 2 in the order setupSlotsAndData adds them.
     */
    private static final int RESULT_SLOT = 0;
    private static final int COST_SLOT_1 = 1;
    private static final int PLAYER_INV_START = 2;
    private static final int HOTBAR_END = 37;

    /**
     * Id 100 starts the challenge, and 2000 plus a trade index selects that trade; clickMenuButton
     * also accepts bare ids 0 to 13 as selections.
     */
    private static final int BUTTON_CHALLENGE = 100;
    private static final int SELECT_BUTTON_OFFSET = 2000;

    public final Map<String, Object> menuState = new HashMap<>();
    public final Level world;
    public final Player entity;
    /**
     * Block position of the entity when the menu opened, taken from the entity itself or from the
     * buffer.
     */
    public int x, y, z;

    /**
     * Compared against each trade's unlockLevel, and kept at 1 or more by both constructors and
     * the data slot setter.
     */
    private int devkLevel = 1;
    /**
     * Holds -1 until clickMenuButton selects a trade; the data slot below sends the server's
     * choice to the client.
     */
    private int selectedTrade = -1;
    private Entity boundEntity = null;
    /**
     * Read from the entity's "DevKTradeResetTime" key on the server, or from the buffer on the
     * client.
     */
    public long resetTime = 0;

    /**
     * A null entry means there is no trade at that index, so that index counts as locked and its
     * synced stock reads as 0.
     */
    public TradeDef[] activeTrades = new TradeDef[TOTAL_TRADES];
    /**
     * Nine preview skill items; blank or unresolved ids become AIR.
     */
    public Item[] devkPreviewSkillItems = new Item[9];

    /**
     * Exposed only through getSlots as a read-only view.
     */
    private final Map<Integer, Slot> customSlots = new HashMap<>();
    /**
     * Holds the result at index 0 and the cost at index 1. The container-wide stack limit is
     * raised, and onTake makes up any gap between the stack actually taken and the trade's
     * resultCount.
     */
    private final SimpleContainer tradeContainer = new SimpleContainer(2) {
        @Override
        public int getMaxStackSize() {
            return 1000000;
        }
    };

    private final DataSlot devkLevelData = new DataSlot() {
        @Override public int get() { return DevTradeMenu.this.devkLevel; }
        // Clamps any synced value to at least 1, so a level of 0 arrives as 1.
        @Override public void set(int val) { DevTradeMenu.this.devkLevel = Math.max(1, val); }
    };

    private final DataSlot selectedTradeData = new DataSlot() {
        @Override public int get() { return DevTradeMenu.this.selectedTrade; }
        @Override public void set(int val) { DevTradeMenu.this.selectedTrade = val; }
    };

    public DevTradeMenu(int id, Inventory inv, DeveloperKEntity devk) {
        super(LostSagaItemModMenus.DEV_TRADE.get(), id);
        this.entity = inv.player;
        this.world = inv.player.level();
        this.boundEntity = devk;

        if (devk != null) {
            // ensureLevel runs before getLevel, so the read sees whatever level it sets up.
            DeveloperKBossLevelHandler.ensureLevel(devk);
            this.devkLevel = DeveloperKBossLevelHandler.getLevel(devk);
            this.x = devk.blockPosition().getX();
            this.y = devk.blockPosition().getY();
            this.z = devk.blockPosition().getZ();
            // Depends on boundEntity being assigned above, because loadTradesFromNBT reads from
            // it.
            loadTradesFromNBT();
            loadDevKPreviewSkills(devk.getDevKPreviewSkillItemIds());
        }

        setupSlotsAndData(inv);
    }

    /**
     * Reads the buffer in a fixed order: block position, one skipped byte, entity id, level, reset
     * time, fourteen trade tags, then nine skill ids. Each read is guarded by readableBytes, so a
     * short buffer leaves the remaining fields at their defaults.
     */
    public DevTradeMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
        super(LostSagaItemModMenus.DEV_TRADE.get(), id);
        this.entity = inv.player;
        this.world = inv.player.level();

        if (extraData != null) {
            BlockPos pos = extraData.readBlockPos();
            this.x = pos.getX();
            this.y = pos.getY();
            this.z = pos.getZ();

            if(extraData.readableBytes() > 0) extraData.readByte();
            // The id resolves against the client level, so boundEntity stays null when that entity
            // is not loaded there.
            if(extraData.readableBytes() > 0) this.boundEntity = world.getEntity(extraData.readVarInt());
            if(extraData.readableBytes() > 0) this.devkLevel = Math.max(1, extraData.readVarInt());
            if(extraData.readableBytes() > 0) this.resetTime = extraData.readLong();

            for (int i = 0; i < TOTAL_TRADES; i++) {
                if(extraData.readableBytes() > 0) {
                    CompoundTag t = extraData.readNbt();
                    // A null or empty tag leaves the trade at index i null, so that trade shows as
                    // locked.
                    if (t != null && !t.isEmpty()) {
                        Item costI = BuiltInRegistries.ITEM.get(ResourceLocation.parse(t.getString("CostId")));
                        Item resI = BuiltInRegistries.ITEM.get(ResourceLocation.parse(t.getString("ResultId")));
                        this.activeTrades[i] = new TradeDef(t.getInt("UnlockLevel"), costI == null ? Items.AIR : costI, t.getInt("CostCount"), resI == null ? Items.AIR : resI, t.getInt("ResultCount"), t.getInt("MaxStock"), t.getInt("Stock"));
                    }
                }
            }
            // Preview skill item ids follow the trade data
            for (int i = 0; i < this.devkPreviewSkillItems.length; i++) {
                if(extraData.readableBytes() > 0) {
                    String skillId = extraData.readUtf();
                    // Client ids are parsed as full resource locations, unlike the server path,
                    // which prefixes the lost_saga_item namespace.
                    if(skillId != null && !skillId.isBlank()) {
                        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(skillId));
                        this.devkPreviewSkillItems[i] = item == null ? Items.AIR : item;
                    } else {
                        this.devkPreviewSkillItems[i] = Items.AIR;
                    }
                }
            }
        }

        setupSlotsAndData(inv);
    }

    /**
     * List position i fills trade i, and type 10 selects compound tags. When the stored list is
     * shorter than fourteen, the later trades stay null.
     */
    private void loadTradesFromNBT() {
        if (this.boundEntity instanceof DeveloperKEntity devk) {
            this.resetTime = devk.getPersistentData().getLong("DevKTradeResetTime");
            ListTag list = devk.getPersistentData().getList("DevKTrades", 10);
            for (int i = 0; i < TOTAL_TRADES; i++) {
                if (i < list.size()) {
                    CompoundTag t = list.getCompound(i);
                    Item costI = BuiltInRegistries.ITEM.get(ResourceLocation.parse(t.getString("CostId")));
                    Item resI = BuiltInRegistries.ITEM.get(ResourceLocation.parse(t.getString("ResultId")));
                    this.activeTrades[i] = new TradeDef(t.getInt("UnlockLevel"), costI==null?Items.AIR:costI, t.getInt("CostCount"), resI==null?Items.AIR:resI, t.getInt("ResultCount"), t.getInt("MaxStock"), t.getInt("Stock"));
                }
            }
        }
    }

    // Another menu on the same Developer K may have saved since this one loaded, so its stock
    // counts are read into these trades.
    private void reloadStoredTrades() {
        // Runs only on the server with a Developer K bound, and refreshes only stock; the other
        // trade fields keep their loaded values.
        if (world.isClientSide() || !(this.boundEntity instanceof DeveloperKEntity devk)) return;
        ListTag list = devk.getPersistentData().getList("DevKTrades", 10);
        // Stops at whichever is shorter, the stored list or the trade array.
        for (int i = 0; i < TOTAL_TRADES && i < list.size(); i++) {
            if (activeTrades[i] != null) activeTrades[i].stock = list.getCompound(i).getInt("Stock");
        }
    }

    /**
     * Writes only non-null trades, in index order. Since loading maps list position to index,
     * indices survive a save and load only while the non-null trades run contiguously from 0.
     */
    private void saveTradesToNBT() {
        if (this.boundEntity instanceof DeveloperKEntity devk) {
            ListTag list = new ListTag();
            for (int i = 0; i < TOTAL_TRADES; i++) {
                if (activeTrades[i] != null) {
                    CompoundTag t = new CompoundTag();
                    t.putInt("UnlockLevel", activeTrades[i].unlockLevel);
                    t.putString("CostId", BuiltInRegistries.ITEM.getKey(activeTrades[i].costItem).toString());
                    t.putInt("CostCount", activeTrades[i].costCount);
                    t.putString("ResultId", BuiltInRegistries.ITEM.getKey(activeTrades[i].resultItem).toString());
                    t.putInt("ResultCount", activeTrades[i].resultCount);
                    t.putInt("MaxStock", activeTrades[i].maxStock);
                    t.putInt("Stock", activeTrades[i].stock);
                    list.add(t);
                }
            }
            devk.getPersistentData().put("DevKTrades", list);
        }
    }

    private void loadDevKPreviewSkills(String[] itemIds) {
        // All nine entries are reset to AIR first, so no stale item survives a null array or a
        // short one; ids beyond the ninth are ignored.
        for(int i=0;i<this.devkPreviewSkillItems.length;i++) this.devkPreviewSkillItems[i] = Items.AIR;
        if(itemIds == null) return;

        // Preview ids are resolved in the lost_saga_item namespace
        for(int i=0;i<this.devkPreviewSkillItems.length && i<itemIds.length;i++) {
            String id = itemIds[i];
            if(id != null && !id.isBlank()) {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("lost_saga_item", id));
                this.devkPreviewSkillItems[i] = item == null ? Items.AIR : item;
            }
        }
    }

    /**
     * The order of addSlot calls fixes the slot indices the constants rely on. The order of
     * addDataSlot calls must match between client and server, and it does because both
     * constructors call this method.
     */
    private void setupSlotsAndData(Inventory inv) {
        this.addSlot(new ResultTradeSlot(tradeContainer, RESULT_SLOT, 221, 42));
        this.addSlot(new CostSlot(tradeContainer, COST_SLOT_1, 137, 42));

        // Player inventory rows, then the hotbar
        for (int si = 0; si < 3; ++si) {
            for (int sj = 0; sj < 9; ++sj) {
                // Rows map to inventory indices 9 to 35. For example, si 1 and sj 2 give inventory
                // index 20, drawn at x 144 and y 102.
                this.addSlot(new Slot(inv, sj + (si + 1) * 9, 108 + sj * 18, 84 + si * 18));
            }
        }
        for (int si = 0; si < 9; ++si) {
            this.addSlot(new Slot(inv, si, 108 + si * 18, 142));
        }

        addDataSlot(devkLevelData);
        addDataSlot(selectedTradeData);
        for (int i = 0; i < TOTAL_TRADES; i++) {
            final int index = i;
            // Syncs one trade's stock. A null trade reports 0 and ignores incoming values.
            addDataSlot(new DataSlot() {
                @Override public int get() { return activeTrades[index] != null ? activeTrades[index].stock : 0; }
                @Override public void set(int val) { if (activeTrades[index] != null) activeTrades[index].stock = val; }
            });
        }
    }

    public int getDevkLevel() { return devkLevel; }
    public int getSelectedTrade() { return selectedTrade; }
    /**
     * For example, a trade with unlockLevel 3 stays locked at level 2 and opens at level 3.
     * Indices out of range and null trades always count as locked.
     */
    public boolean isTradeUnlocked(int tradeId) { return tradeId >= 0 && tradeId < TOTAL_TRADES && activeTrades[tradeId] != null && getDevkLevel() >= activeTrades[tradeId].unlockLevel; }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // Angers the entity at this player and closes the menu; without a bound Developer K the
        // click is refused.
        if (buttonId == BUTTON_CHALLENGE) {
            if (boundEntity instanceof DeveloperKEntity devk) {
                DeveloperKHandler.setAngry(devk, player);
                player.closeContainer();
                return true;
            }
            return false;
        }

        int tradeId = -1;
        // For example, 2005 selects trade 5 and 7 selects trade 7, while 2014 matches neither
        // range and is refused.
        if (buttonId >= SELECT_BUTTON_OFFSET && buttonId < SELECT_BUTTON_OFFSET + TOTAL_TRADES) tradeId = buttonId - SELECT_BUTTON_OFFSET;
        else if (buttonId >= 0 && buttonId < TOTAL_TRADES) tradeId = buttonId;

        if (tradeId >= 0 && tradeId < TOTAL_TRADES) {
            if (!isTradeUnlocked(tradeId) || activeTrades[tradeId] == null) return false;
            selectedTrade = tradeId;
            TradeDef trade = activeTrades[tradeId];
            // The selection changes even when the trade is sold out; in that case the result slot
            // is cleared instead of filled with resultCount items.
            if (trade.stock >= trade.maxStock) tradeContainer.setItem(RESULT_SLOT, ItemStack.EMPTY);
            else {
                ItemStack result = new ItemStack(trade.resultItem);
                result.setCount(trade.resultCount);
                tradeContainer.setItem(RESULT_SLOT, result);
            }
            // Pushes the new result slot and the selected index to the client.
            broadcastChanges();
            return true;
        }
        return false;
    }

    private void recordBoundDevKTradeHome(Player player) {
        // Acts only on the server, with a Developer K bound and a ServerPlayer.
        if (!world.isClientSide() && boundEntity instanceof DeveloperKEntity devk && player instanceof ServerPlayer sp) {
            devk.recordTradeHome(sp);
        }
    }

    /**
     * Mutable trade record. stock counts the purchases made, and the trade is sold out once stock
     * reaches maxStock.
     */
    public static class TradeDef {
        public int unlockLevel;
        public Item costItem; public int costCount;
        public Item resultItem; public int resultCount;
        public int maxStock; public int stock;
        public TradeDef(int unlockLevel, Item costItem, int costCount, Item resultItem, int resultCount, int maxStock, int stock) {
            this.unlockLevel = unlockLevel; this.costItem = costItem; this.costCount = costCount;
            this.resultItem = resultItem; this.resultCount = resultCount;
            this.maxStock = maxStock; this.stock = stock;
        }
    }

    /**
     * Displays the cost and blocks both placing and taking.
     */
    private class CostSlot extends Slot {
        public CostSlot(SimpleContainer container, int index, int x, int y) { super(container, index, x, y); }
        @Override public boolean mayPlace(ItemStack stack) { return false; }
        @Override public boolean mayPickup(Player player) { return false; }
    }

    private class ResultTradeSlot extends Slot {
        public ResultTradeSlot(SimpleContainer container, int index, int x, int y) { super(container, index, x, y); }
        @Override public boolean mayPlace(ItemStack stack) { return false; }
        @Override
        public boolean mayPickup(Player player) {
            // Stock is refreshed first, so a trade sold out through another menu on the same
            // entity is refused here as well.
            reloadStoredTrades();
            if (selectedTrade < 0 || selectedTrade >= TOTAL_TRADES || activeTrades[selectedTrade] == null) return false;
            TradeDef trade = activeTrades[selectedTrade];
            if (trade.stock >= trade.maxStock) return false;
            // For example, with costCount 50 a balance of 49 refuses the pickup and 50 allows it.
            return player.getPersistentData().getInt("LostSagaPeso") >= trade.costCount;
        }
        @Override
        public void onTake(Player player, ItemStack stack) {
            if (selectedTrade >= 0 && selectedTrade < TOTAL_TRADES && activeTrades[selectedTrade] != null) {
                TradeDef trade = activeTrades[selectedTrade];
                int currentPeso = player.getPersistentData().getInt("LostSagaPeso");
                // Deducts the cost from the balance and, on the server, syncs the new balance to
                // the client.
                player.getPersistentData().putInt("LostSagaPeso", currentPeso - trade.costCount);
                if (player instanceof ServerPlayer sp) PesoWalletSystem.syncPeso(sp);

                // Give whatever the taken stack lacks in max-size chunks, dropping what doesn't fit
                int missing = trade.resultCount - stack.getCount();
                if (missing > 0) {
                    int maxStack = trade.resultItem.getDefaultMaxStackSize();
                    while (missing > 0) {
                        int give = Math.min(missing, maxStack);
                        missing -= give;
                        ItemStack extra = new ItemStack(trade.resultItem, give);
                        if (!player.getInventory().add(extra)) {
                            player.drop(extra, false);
                        }
                    }
                }

                // Stock rises only after payment and payout, and the trades are saved to the
                // entity only on the server.
                trade.stock++;
                recordBoundDevKTradeHome(player);
                // Quest hook for a completed trade
                LostSagaQuestHooks.onDevKTrade(player);
                if (!world.isClientSide()) saveTradesToNBT();
                if (boundEntity instanceof DeveloperKEntity devk) devk.playHappyAnimation();

                // Refills the slot for the next purchase while stock remains, and otherwise leaves
                // it empty.
                if (trade.stock < trade.maxStock) {
                    ItemStack res = new ItemStack(trade.resultItem);
                    res.setCount(trade.resultCount);
                    tradeContainer.setItem(RESULT_SLOT, res);
                } else {
                    tradeContainer.setItem(RESULT_SLOT, ItemStack.EMPTY);
                }
            }
            super.onTake(player, stack);
        }
    }

    /**
     * Returns true for any player, so the menu never closes on its own.
     */
    @Override public boolean stillValid(Player player) { return true; }

    @Override
    public ItemStack quickMoveStack(Player playerIn, int index) {
        ItemStack movedStack = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);

        if (slot != null && slot.hasItem()) {
            ItemStack stackInSlot = slot.getItem();
            movedStack = stackInSlot.copy();

            if (index == RESULT_SLOT) {
                // A shift-click on the result repeats the stock and peso checks itself and
                // completes the trade without the player taking the slot's stack.
                if (selectedTrade >= 0 && selectedTrade < TOTAL_TRADES && activeTrades[selectedTrade] != null && activeTrades[selectedTrade].stock < activeTrades[selectedTrade].maxStock) {
                    if (playerIn.getPersistentData().getInt("LostSagaPeso") >= activeTrades[selectedTrade].costCount) {
                        TradeDef trade = activeTrades[selectedTrade];

                        int currentPeso = playerIn.getPersistentData().getInt("LostSagaPeso");
                        playerIn.getPersistentData().putInt("LostSagaPeso", currentPeso - trade.costCount);
                        if (playerIn instanceof ServerPlayer sp) PesoWalletSystem.syncPeso(sp);

                        // Hand out the full result in max-size chunks: menu slots first, then inventory, then the ground
                        int amountToGive = trade.resultCount;
                        int maxStack = trade.resultItem.getDefaultMaxStackSize();
                        while(amountToGive > 0) {
                            int give = Math.min(amountToGive, maxStack);
                            amountToGive -= give;
                            ItemStack dropStack = new ItemStack(trade.resultItem, give);

                            // moveItemStackTo shrinks dropStack by whatever fits into the player
                            // slots, filling from the highest index first.
                            moveItemStackTo(dropStack, PLAYER_INV_START, HOTBAR_END, true);
                            if (!dropStack.isEmpty()) {
                                // Inventory.add shrinks the stack by what it stores, and any
                                // remainder is dropped at the player.
                                playerIn.getInventory().add(dropStack);
                                if (!dropStack.isEmpty()) {
                                    playerIn.drop(dropStack, false);
                                }
                            }
                        }

                        trade.stock++;
                        recordBoundDevKTradeHome(playerIn);
                        // Quest hook for a completed trade via shift-click
                        LostSagaQuestHooks.onDevKTrade(playerIn);
                        if (!world.isClientSide()) saveTradesToNBT();
                        if (boundEntity instanceof DeveloperKEntity devk) devk.playHappyAnimation();
                        if (trade.stock < trade.maxStock) {
                            ItemStack res = new ItemStack(trade.resultItem); res.setCount(trade.resultCount);
                            tradeContainer.setItem(RESULT_SLOT, res);
                        } else { tradeContainer.setItem(RESULT_SLOT, ItemStack.EMPTY); }
                    }
                }
                // Returning EMPTY ends the caller's shift-click loop after at most one trade.
                return ItemStack.EMPTY;
            }

            if (index >= PLAYER_INV_START && index < HOTBAR_END) {
                return ItemStack.EMPTY; // Shift-clicking from the player inventory does nothing
            }

            // Any other slot that reaches here has had nothing moved, so the count comparison
            // below returns EMPTY.
            if (stackInSlot.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();

            if (stackInSlot.getCount() == movedStack.getCount()) return ItemStack.EMPTY;
            slot.onTake(playerIn, stackInSlot);
        }
        return movedStack;
    }

    /**
     * customSlots is never filled in this menu, so this view is always empty.
     */
    @Override public Map<Integer, Slot> getSlots() { return Collections.unmodifiableMap(customSlots); }
    @Override public Map<String, Object> getMenuState() { return menuState; }
}
