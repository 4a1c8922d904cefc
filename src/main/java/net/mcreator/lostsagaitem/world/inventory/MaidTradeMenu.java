/*
 * Runs a shop menu where a player buys up to eight trades from a maid entity with a peso balance
 * kept in the player's persistent data. The trades live in the maid's persistent data.
 * ensureMaidTrades rebuilds them when they are missing, too few, past their reset time or from
 * another version, and createRandomTrades rolls them from the runtime pools. The server
 * constructor loads them from the maid, while the client constructor reads them from the buffer
 * that writeMenuData fills in the same order. A button picks a trade, which fills the cost and
 * result slots. Taking the result or shift-clicking it runs completeTrade, which charges pesos,
 * raises stock and saves back to the maid; data slots keep the selection and stock counts in step
 * on the client.
 */
package net.mcreator.lostsagaitem.world.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.mcreator.lostsagaitem.MaidCompassHelper;
import net.mcreator.lostsagaitem.MaidTradeRuntimePool;
import net.mcreator.lostsagaitem.PesoWalletSystem;
import net.mcreator.lostsagaitem.entity.MobMaidEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMenus;
import net.mcreator.lostsagaitem.quest.LostSagaQuestHooks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.level.Level;

public class MaidTradeMenu extends AbstractContainerMenu implements LostSagaItemModMenus.MenuAccessor {

    /**
     * Eight matches the 2 exclusive, 1 compass, 3 item and 2 block trades rolled in
     * createRandomTrades. It also sizes activeTrades, the buffer loops and the stock data slots.
     */
    public static final int TOTAL_TRADES = 8;

    private static final int RESULT_SLOT = 0;
    private static final int COST_SLOT = 1;
    /**
     * Button ids 2000 to 2007 select trades 0 to 7, and clickMenuButton also accepts the plain ids
     * 0 to 7.
     */
    private static final int SELECT_BUTTON_OFFSET = 2000;

    private static final String TAG_TRADES = "MaidTrades";
    private static final String TAG_RESET_TIME = "MaidTradeResetTime";
    private static final String TAG_VERSION = "MaidTradeVersion";
    /**
     * Stored with the trades; any other stored value makes ensureMaidTrades regenerate them, so
     * changing this invalidates every maid's saved trades.
     */
    private static final int MAID_TRADE_VERSION = 2026062101;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one wall-clock day, compared against
     * System.currentTimeMillis rather than game time.
     */
    private static final long RESET_INTERVAL_MS = 24L * 60L * 60L * 1000L;

    public final Map<String, Object> menuState = new HashMap<>();
    public final Level world;
    public final Player entity;
    public int x;
    public int y;
    public int z;

    /**
     * -1 means no trade is selected; selectedTradeData carries the value to the client.
     */
    private int selectedTrade = -1;
    private Entity boundEntity = null;
    /**
     * Absolute epoch time in milliseconds at which the maid's trades expire.
     */
    public long resetTime = 0;
    public TradeDef[] activeTrades = new TradeDef[TOTAL_TRADES];

    private final Map<Integer, Slot> customSlots = new HashMap<>();

    /**
     * SimpleContainer.setItem clamps a stack to this limit, so raising it keeps a preview whose
     * resultCount is above the normal stack size from being cut down.
     */
    private final SimpleContainer tradeContainer = new SimpleContainer(2) {
        @Override
        public int getMaxStackSize() {
            return 1000000;
        }
    };

    /**
     * The menu syncs this value to the client so the screen can read the selection through
     * getSelectedTrade.
     */
    private final DataSlot selectedTradeData = new DataSlot() {
        @Override
        public int get() {
            return selectedTrade;
        }

        @Override
        public void set(int value) {
            selectedTrade = value;
        }
    };

    /**
     * Server-side constructor. ensureMaidTrades must run before loadTradesFromNBT so that freshly
     * regenerated trades are the ones loaded.
     */
    public MaidTradeMenu(int id, Inventory inv, MobMaidEntity maid) {
        super((MenuType) LostSagaItemModMenus.MAID_TRADE.get(), id);
        this.entity = inv.player;
        this.world = inv.player.level();
        this.boundEntity = maid;
        if (maid != null) {
            this.x = maid.blockPosition().getX();
            this.y = maid.blockPosition().getY();
            this.z = maid.blockPosition().getZ();
            ensureMaidTrades(maid);
            loadTradesFromNBT(maid);
        }
        setupSlotsAndData(inv);
    }

    /**
     * Client-side constructor. It reads fields in the exact order writeMenuData writes them:
     * position, entity id, reset time, then eight trade tags. The readableBytes checks let a
     * shorter buffer leave the defaults in place.
     */
    public MaidTradeMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
        super((MenuType) LostSagaItemModMenus.MAID_TRADE.get(), id);
        this.entity = inv.player;
        this.world = inv.player.level();

        if (extraData != null) {
            BlockPos pos = extraData.readBlockPos();
            this.x = pos.getX();
            this.y = pos.getY();
            this.z = pos.getZ();
            if (extraData.readableBytes() > 0) {
                // The entity id is looked up in the client level; if nothing is found, boundEntity
                // stays null and stillValid then always returns true.
                this.boundEntity = this.world.getEntity(extraData.readVarInt());
            }

            if (extraData.readableBytes() > 0) {
                this.resetTime = extraData.readLong();
            }
            for (int i = 0; i < TOTAL_TRADES && extraData.readableBytes() > 0; i++) {
                CompoundTag t = extraData.readNbt();
                // Empty padding tags from writeMenuData leave that trade null, so it cannot be
                // selected.
                if (t != null && !t.isEmpty()) {
                    this.activeTrades[i] = TradeDef.fromTag(t);
                }
            }
        }
        setupSlotsAndData(inv);
    }

    /**
     * Runs ensureMaidTrades first so the data sent matches what the server constructor loads. It
     * pads with empty tags so the client always finds eight tags to read.
     */
    public static void writeMenuData(FriendlyByteBuf buf, MobMaidEntity maid) {
        ensureMaidTrades(maid);
        buf.writeBlockPos(maid.blockPosition());
        buf.writeVarInt(maid.getId());
        buf.writeLong(maid.getPersistentData().getLong(TAG_RESET_TIME));
        ListTag list = maid.getPersistentData().getList(TAG_TRADES, 10);
        for (int i = 0; i < TOTAL_TRADES; i++) {
            if (i < list.size()) {
                buf.writeNbt(list.getCompound(i));
            } else {
                buf.writeNbt(new CompoundTag());
            }
        }
    }

    /**
     * For example, a stored reset of 1000 with now at 1500 triggers a rebuild whose reset becomes
     * 1500 + 86,400,000. A list under eight entries counts as missing too, so it is rebuilt on the
     * next call. Rebuilding discards all stock counts.
     */
    public static void ensureMaidTrades(MobMaidEntity maid) {
        if (maid == null)
            return;
        CompoundTag data = maid.getPersistentData();
        long now = System.currentTimeMillis();
        long reset = data.getLong(TAG_RESET_TIME);
        ListTag list = data.getList(TAG_TRADES, 10);
        boolean needCreate = list.isEmpty() || list.size() < TOTAL_TRADES;
        boolean needReset = reset <= 0 || now >= reset || data.getInt(TAG_VERSION) != MAID_TRADE_VERSION;
        if (needCreate || needReset) {
            createRandomTrades(maid, now + RESET_INTERVAL_MS);
        }
    }

    private static void createRandomTrades(MobMaidEntity maid, long nextResetTime) {
        // Mixing the maid's UUID bits with the clock gives different rolls for different maids and
        // for each regeneration of the same maid.
        Random random = new Random(maid.getUUID().getMostSignificantBits() ^ System.currentTimeMillis());
        ListTag list = new ListTag();
        // List order sets each trade's index and button id: exclusives first, sorted by ascending
        // price, then the compass trade, then items and blocks, each group sorted by price.
        List<MaidTradeRuntimePool.RolledTrade> exclusive = rollMany(MaidTradeRuntimePool.exclusivePool(), 2, random);
        exclusive.sort(Comparator.comparingInt(t -> t.price));
        for (MaidTradeRuntimePool.RolledTrade trade : exclusive)
            addTradeTag(list, trade);

        // On a server level the compass pool is built from that level; otherwise the default pool is used.
        List<MaidTradeRuntimePool.CompassEntry> compassSource = maid.level() instanceof ServerLevel serverLevel
                ? MaidTradeRuntimePool.compassPool(serverLevel)
                : MaidTradeRuntimePool.compassPool();
        List<MaidTradeRuntimePool.RolledTrade> compass = rollManyCompass(compassSource, 1, random);
        for (MaidTradeRuntimePool.RolledTrade trade : compass)
            addTradeTag(list, trade);
        List<MaidTradeRuntimePool.RolledTrade> items = rollMany(MaidTradeRuntimePool.itemPool(), 3, random);
        items.sort(Comparator.comparingInt(t -> t.price));
        for (MaidTradeRuntimePool.RolledTrade trade : items)
            addTradeTag(list, trade);
        List<MaidTradeRuntimePool.RolledTrade> blocks = rollMany(MaidTradeRuntimePool.blockPool(), 2, random);
        blocks.sort(Comparator.comparingInt(t -> t.price));
        for (MaidTradeRuntimePool.RolledTrade trade : blocks)
            addTradeTag(list, trade);
        maid.getPersistentData().put(TAG_TRADES, list);
        maid.getPersistentData().putLong(TAG_RESET_TIME, nextResetTime);
        maid.getPersistentData().putInt(TAG_VERSION, MAID_TRADE_VERSION);
    }

    /**
     * Shuffles a copy so the shared pool is left untouched, then rolls the first count entries.
     * When count exceeds the pool size, i % size wraps and repeats entries, so a one-entry pool
     * with count 2 rolls that entry twice. An empty pool gives an empty list.
     */
    private static List<MaidTradeRuntimePool.RolledTrade> rollMany(
            List<MaidTradeRuntimePool.PoolEntry> pool,
            int count,
            Random random
    ) {
        List<MaidTradeRuntimePool.PoolEntry> copy = new ArrayList<>(pool);
        Collections.shuffle(copy, random);
        List<MaidTradeRuntimePool.RolledTrade> result = new ArrayList<>();
        for (int i = 0; i < count && !copy.isEmpty(); i++) {
            result.add(copy.get(i % copy.size()).roll(random));
        }
        return result;
    }

    /**
     * Same shuffle-and-roll as rollMany, but for compass entries, whose type differs from
     * PoolEntry.
     */
    private static List<MaidTradeRuntimePool.RolledTrade> rollManyCompass(
            List<MaidTradeRuntimePool.CompassEntry> pool,
            int count,
            Random random
    ) {
        List<MaidTradeRuntimePool.CompassEntry> copy = new ArrayList<>(pool);
        Collections.shuffle(copy, random);
        List<MaidTradeRuntimePool.RolledTrade> result = new ArrayList<>();
        for (int i = 0; i < count && !copy.isEmpty(); i++) {
            result.add(copy.get(i % copy.size()).roll(random));
        }
        return result;
    }

    /**
     * Every generated trade costs the peso item and starts with Stock 0. The keys match
     * TradeDef.toTag so fromTag can read them back.
     */
    private static void addTradeTag(ListTag list, MaidTradeRuntimePool.RolledTrade trade) {
        CompoundTag t = new CompoundTag();
        t.putString("CostId", BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.PESO.get()).toString());
        t.putInt("CostCount", trade.price);
        t.putString("ResultId", BuiltInRegistries.ITEM.getKey(trade.item).toString());
        t.putInt("ResultCount", trade.amount);
        t.putInt("MaxStock", trade.maxStock);
        t.putInt("Stock", 0);
        t.putBoolean("Compass", trade.compass);
        t.putString("CompassName", trade.compassName);
        t.putString("StructureId", trade.structureId);
        list.add(t);
    }

    /**
     * Fills at most eight trades; indices beyond the stored list keep their current value, which
     * is null in a new menu.
     */
    private void loadTradesFromNBT(MobMaidEntity maid) {
        if (maid == null)
            return;
        this.resetTime = maid.getPersistentData().getLong(TAG_RESET_TIME);
        ListTag list = maid.getPersistentData().getList(TAG_TRADES, 10);
        for (int i = 0; i < TOTAL_TRADES; i++) {
            if (i < list.size())
                activeTrades[i] = TradeDef.fromTag(list.getCompound(i));
        }
    }

    // Another menu on the same maid may have saved since this one loaded, so its stock counts
    // are read into these trades.
    private void reloadStoredTrades() {
        // Only the server holds the maid's real data, so the client keeps the stock values it got
        // through data slots.
        if (world.isClientSide() || !(this.boundEntity instanceof MobMaidEntity maid))
            return;
        ListTag list = maid.getPersistentData().getList(TAG_TRADES, 10);
        for (int i = 0; i < TOTAL_TRADES && i < list.size(); i++) {
            if (activeTrades[i] != null)
                activeTrades[i].stock = list.getCompound(i).getInt("Stock");
        }
    }

    /**
     * Only non-null trades are written, so a null gap would move later trades down one index in
     * the stored list. The version tag is not touched here.
     */
    private void saveTradesToNBT() {
        if (this.boundEntity instanceof MobMaidEntity maid) {
            ListTag list = new ListTag();
            for (int i = 0; i < TOTAL_TRADES; i++) {
                if (activeTrades[i] != null)
                    list.add(activeTrades[i].toTag());
            }
            maid.getPersistentData().put(TAG_TRADES, list);
            maid.getPersistentData().putLong(TAG_RESET_TIME, this.resetTime);
        }
    }

    /**
     * Slot order is fixed: 0 is the result, 1 is the cost, 2 to 28 are the main inventory and 29
     * to 37 are the hotbar. The data slots, the selection followed by eight stock counters, must
     * be added in the same order on both sides to sync correctly.
     */
    private void setupSlotsAndData(Inventory inv) {
        this.addSlot(new ResultTradeSlot(tradeContainer, RESULT_SLOT, 221, 42));
        this.addSlot(new CostSlot(tradeContainer, COST_SLOT, 137, 42));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory index col + (row + 1) * 9 skips the hotbar; row 0, col 0 maps to index
                // 9 at x 108, y 84.
                this.addSlot(new Slot(inv, col + (row + 1) * 9, 108 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(inv, col, 108 + col * 18, 142));
        }
        this.addDataSlot(selectedTradeData);
        for (int i = 0; i < TOTAL_TRADES; i++) {
            final int index = i;
            // The server's get supplies each trade's stock; on the client, set writes it into the
            // local TradeDef and drops the value if that index has no trade.
            this.addDataSlot(new DataSlot() {
                @Override
                public int get() {
                    return activeTrades[index] != null ? activeTrades[index].stock : 0;
                }

                @Override
                public void set(int value) {
                    if (activeTrades[index] != null)
                        activeTrades[index].stock = value;
                }
            });
        }
    }

    public int getSelectedTrade() {
        return this.selectedTrade;
    }

    /**
     * For example, 2003 and 3 both select trade 3, while 2010 or an empty trade index returns
     * false and leaves the selection unchanged.
     */
    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        int tradeId = -1;
        if (buttonId >= SELECT_BUTTON_OFFSET && buttonId < SELECT_BUTTON_OFFSET + TOTAL_TRADES) {
            tradeId = buttonId - SELECT_BUTTON_OFFSET;
        } else if (buttonId >= 0 && buttonId < TOTAL_TRADES) {
            tradeId = buttonId;
        }
        if (tradeId < 0 || tradeId >= TOTAL_TRADES)
            return false;
        if (activeTrades[tradeId] == null)
            return false;
        this.selectedTrade = tradeId;
        refreshResultSlot();
        broadcastChanges();
        return true;
    }

    /**
     * The cost slot shows a single peso item as an icon, with the real price in costCount. A
     * sold-out trade gets an empty result slot, so ResultTradeSlot has nothing to hand over.
     */
    private void refreshResultSlot() {
        if (selectedTrade < 0 || selectedTrade >= TOTAL_TRADES || activeTrades[selectedTrade] == null) {
            tradeContainer.setItem(RESULT_SLOT, ItemStack.EMPTY);
            tradeContainer.setItem(COST_SLOT, ItemStack.EMPTY);
            return;
        }
        TradeDef trade = activeTrades[selectedTrade];
        ItemStack cost = new ItemStack(trade.costItem);
        cost.setCount(1);
        tradeContainer.setItem(COST_SLOT, cost);
        if (trade.stock >= trade.maxStock) {
            tradeContainer.setItem(RESULT_SLOT, ItemStack.EMPTY);
        } else {
            tradeContainer.setItem(RESULT_SLOT, trade.createPreviewStack());
        }
    }

    /**
     * On the server a compass trade is built per player by MaidCompassHelper; otherwise the result
     * is resultItem times resultCount.
     */
    private ItemStack createResultForPlayer(Player player, TradeDef trade) {
        if (trade.compass && player instanceof ServerPlayer sp) {
            return MaidCompassHelper.createLocatedCompass(sp, trade.compassName, trade.structureId);
        }
        return new ItemStack(trade.resultItem, trade.resultCount);
    }

    /**
     * Checks run in order: a valid selection, stock left, then enough pesos; any failure returns
     * false before anything is charged. When alreadyTakenBySlot is true, the slot has already
     * given takenStack, so only a shortfall is topped up. For example, resultCount 100 with 64
     * taken gives 36 more.
     */
    private boolean completeTrade(Player player, ItemStack takenStack, boolean alreadyTakenBySlot) {
        if (selectedTrade < 0 || selectedTrade >= TOTAL_TRADES || activeTrades[selectedTrade] == null)
            return false;
        TradeDef trade = activeTrades[selectedTrade];
        if (trade.stock >= trade.maxStock)
            return false;
        // Balance example: 50 pesos and a cost of 30 leaves 20, and syncPeso sends the new value
        // to the player.
        int currentPeso = player.getPersistentData().getInt("LostSagaPeso");
        if (currentPeso < trade.costCount)
            return false;
        player.getPersistentData().putInt("LostSagaPeso", currentPeso - trade.costCount);
        if (player instanceof ServerPlayer sp)
            PesoWalletSystem.syncPeso(sp);
        if (alreadyTakenBySlot) {
            if (!trade.compass) {
                int missing = trade.resultCount - takenStack.getCount();
                if (missing > 0)
                    giveItem(player, new ItemStack(trade.resultItem, missing));
            }
        } else {
            giveItem(player, createResultForPlayer(player, trade));
        }
        // Stock counts purchases; the trade is sold out once it reaches maxStock.
        trade.stock++;
        if (!world.isClientSide())
            LostSagaQuestHooks.onMaidTrade(player);
        if (!world.isClientSide())
            saveTradesToNBT();
        refreshResultSlot();
        broadcastChanges();
        return true;
    }

    /**
     * Splits the stack into max-size parts and drops any part the inventory cannot hold. For
     * example, 100 of a 64-stack item is given as 64 then 36.
     */
    private void giveItem(Player player, ItemStack stack) {
        if (stack.isEmpty())
            return;
        int amount = stack.getCount();
        int maxStack = stack.getMaxStackSize();
        while (amount > 0) {
            int give = Math.min(amount, maxStack);
            amount -= give;
            ItemStack part = stack.copy();
            part.setCount(give);
            if (!player.getInventory().add(part))
                player.drop(part, false);
        }
    }

    /**
     * Mutable description of one trade; stock changes as purchases are made and is saved back
     * through toTag.
     */
    public static class TradeDef {
        public Item costItem;
        public int costCount;
        public Item resultItem;
        public int resultCount;
        public int maxStock;
        public int stock;
        public boolean compass;
        public String compassName;
        public String structureId;

        public TradeDef(Item ci, int cc, Item ri, int rc, int ms, int s, boolean compass, String compassName, String structureId) {
            this.costItem = ci;
            this.costCount = cc;
            this.resultItem = ri;
            this.resultCount = rc;
            this.maxStock = ms;
            this.stock = s;
            this.compass = compass;
            // These defaults make sure toTag always has non-null strings to write.
            this.compassName = compassName == null || compassName.isEmpty() ? "Structure Compass" : compassName;
            this.structureId = structureId == null ? "" : structureId;
        }

        /**
         * Missing keys read back as 0, false or an empty string; item ids are resolved through
         * getItemSafe.
         */
        public static TradeDef fromTag(CompoundTag t) {
            return new TradeDef(
                    MaidTradeRuntimePool.getItemSafe(t.getString("CostId")),
                    t.getInt("CostCount"),
                    MaidTradeRuntimePool.getItemSafe(t.getString("ResultId")),
                    t.getInt("ResultCount"),
                    t.getInt("MaxStock"),
                    t.getInt("Stock"),
                    t.getBoolean("Compass"),
                    t.getString("CompassName"),
                    t.getString("StructureId")
            );
        }

        /**
         * Writes the same keys as addTradeTag but with the current stock, so a trade survives a
         * save and reload.
         */
        public CompoundTag toTag() {
            CompoundTag t = new CompoundTag();
            t.putString("CostId", BuiltInRegistries.ITEM.getKey(costItem).toString());
            t.putInt("CostCount", costCount);
            t.putString("ResultId", BuiltInRegistries.ITEM.getKey(resultItem).toString());
            t.putInt("ResultCount", resultCount);
            t.putInt("MaxStock", maxStock);
            t.putInt("Stock", stock);
            t.putBoolean("Compass", compass);
            t.putString("CompassName", compassName);
            t.putString("StructureId", structureId);
            return t;
        }

        /**
         * The non-compass preview may exceed the item's normal stack size, which tradeContainer's
         * raised limit allows.
         */
        public ItemStack createPreviewStack() {
            if (compass)
                return MaidCompassHelper.createPreview(compassName, structureId);
            ItemStack stack = new ItemStack(resultItem);
            stack.setCount(resultCount);
            return stack;
        }
    }

    /**
     * Display only: the peso icon can be neither placed nor taken.
     */
    private class CostSlot extends Slot {
        public CostSlot(SimpleContainer container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }

    /**
     * Clicking this slot is the normal purchase path: mayPickup gates it, remove supplies the
     * stack and onTake charges for it.
     */
    private class ResultTradeSlot extends Slot {
        public ResultTradeSlot(SimpleContainer container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        /**
         * Stock is reloaded first so a trade sold out through another open menu is refused. For
         * example, with maxStock 3 and a saved stock of 3, this returns false.
         */
        @Override
        public boolean mayPickup(Player player) {
            reloadStoredTrades();
            if (selectedTrade < 0 || selectedTrade >= TOTAL_TRADES || activeTrades[selectedTrade] == null)
                return false;
            TradeDef trade = activeTrades[selectedTrade];
            if (trade.stock >= trade.maxStock)
                return false;
            return player.getPersistentData().getInt("LostSagaPeso") >= trade.costCount;
        }

        @Override
        public ItemStack remove(int amount) {
            // Compass trades are created per player on the server instead of taking the shared preview.
            if (selectedTrade >= 0 && selectedTrade < TOTAL_TRADES && activeTrades[selectedTrade] != null) {
                TradeDef trade = activeTrades[selectedTrade];
                if (trade.compass && entity instanceof ServerPlayer sp) {
                    return createResultForPlayer(sp, trade);
                }
            }
            return super.remove(amount);
        }

        /**
         * A compass is located for this player before completeTrade charges for it. true tells
         * completeTrade that the stack has already been given.
         */
        @Override
        public void onTake(Player player, ItemStack stack) {
            if (selectedTrade >= 0 && selectedTrade < TOTAL_TRADES && activeTrades[selectedTrade] != null) {
                TradeDef trade = activeTrades[selectedTrade];
                if (trade.compass && player instanceof ServerPlayer sp) {
                    MaidCompassHelper.locateAndApply(sp, stack, trade.compassName, trade.structureId, false);
                }
            }
            completeTrade(player, stack, true);
            super.onTake(player, stack);
        }
    }

    /**
     * 64 is eight blocks squared. With no bound entity, the menu never closes on its own.
     */
    @Override
    public boolean stillValid(Player player) {
        if (boundEntity != null)
            return boundEntity.isAlive() && player.distanceToSqr(boundEntity) <= 64;
        return true;
    }

    /**
     * Shift-clicking only buys from the result slot: completeTrade delivers the item through
     * giveItem, and the preview is returned only as a success signal. While the result slot still
     * holds the same item, the vanilla quick-move loop calls this again, buying repeatedly until
     * stock or pesos run out. Inventory slots return empty, so nothing else moves.
     */
    @Override
    public ItemStack quickMoveStack(Player playerIn, int index) {
        if (index == RESULT_SLOT) {
            if (selectedTrade < 0 || selectedTrade >= TOTAL_TRADES || activeTrades[selectedTrade] == null)
                return ItemStack.EMPTY;
            TradeDef trade = activeTrades[selectedTrade];
            ItemStack bought = trade.createPreviewStack();
            if (completeTrade(playerIn, ItemStack.EMPTY, false))
                return bought;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Returns a read-only view of customSlots.
     */
    @Override
    public Map<Integer, Slot> getSlots() {
        return Collections.unmodifiableMap(customSlots);
    }

    @Override
    public Map<String, Object> getMenuState() {
        return menuState;
    }
}
