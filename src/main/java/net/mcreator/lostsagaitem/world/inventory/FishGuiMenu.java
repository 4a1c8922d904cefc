/*
 * Shows one player's fish store without letting the player move items: 50 grid slots and three
 * off-screen preview slots, all LockedSlot. On the server, each broadcastChanges reloads both
 * containers from FishStorageData before the superclass syncs them. Seventeen DataSlots read live
 * counters from FishStorageData and FishLevelSystem on the server, and on the client write them
 * into the *Client fields that the getters return. Buttons 100 to 102 pick a bait or toggle
 * selling on the server, and closing the menu stops selling.
 */
package net.mcreator.lostsagaitem.world.inventory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.mcreator.lostsagaitem.FishLevelSystem;
import net.mcreator.lostsagaitem.FishStorageData;
import net.mcreator.lostsagaitem.init.LostSagaItemModMenus;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FishGuiMenu extends AbstractContainerMenu implements LostSagaItemModMenus.MenuAccessor {

    /**
     * These ids must match what the screen sends; LUNAR stores bait 1 and WORM stores bait 2.
     */
    public static final int BUTTON_SELECT_LUNAR = 100;
    public static final int BUTTON_SELECT_WORM = 101;
    public static final int BUTTON_SELL_STOP = 102;

    /**
     * Keys into customSlots: 0 to 49 for the grid and 50 to 52 for previews. They match menu
     * indices because the grid slots are added first.
     */
    public static final int FISH_SLOT_START = 0;
    public static final int PREVIEW_LEFT_SLOT = 50;
    public static final int PREVIEW_CENTER_SLOT = 51;
    public static final int PREVIEW_RIGHT_SLOT = 52;

    /**
     * Pixel origin and spacing of the grid. Slot 23 is row 2, column 3, placed at x = 6 + 54 + 1 =
     * 61 and y = 9 + 36 + 1 = 46.
     */
    public static final int GRID_X = 6;
    public static final int GRID_Y = 9;
    public static final int GRID_COLS = 10;
    public static final int SLOT_SIZE = 18;

    public final Map<String, Object> menuState = new HashMap<>();
    public final Level world;
    public final Player entity;
    public int x;
    public int y;
    public int z;

    private final Map<Integer, Slot> customSlots = new HashMap<>();
    /**
     * Always holds 50 stacks, even though only 20 plus the upgrade count are reported active.
     */
    private final SimpleContainer fishContainer = new SimpleContainer(50);
    private final SimpleContainer previewContainer = new SimpleContainer(3);

    /**
     * Client mirrors filled by the DataSlots below; these defaults show until the first sync
     * arrives.
     */
    private int wormClient = 0;
    private int lunarClient = 0;
    private int selectedClient = 0;
    private int upgradeClient = 0;
    private int sellingClient = 0;
    private int timerClient = 0;
    private int currentSlotClient = -1;
    private int rollIndexClient = 0;
    private int lastRankIndexClient = 0;
    private int lastPesoClient = 0;
    private int lastDoubleClient = 0;
    private int animRankIndexClient = 0;
    private int animPesoClient = 0;
    private int animDoubleClient = 0;

    /**
     * Level 1 and a need of 100 are placeholders until the server's values come in.
     */
    private int fishLevelClient = 1;
    private int fishXpClient = 0;
    private int fishXpNeedClient = 100;

    public FishGuiMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
        super(LostSagaItemModMenus.FISH_GUI.get(), id);
        this.entity = inv.player;
        this.world = inv.player.level();

        // A block position is packed as a long of 8 bytes, so shorter or absent data leaves x, y
        // and z at 0.
        if (extraData != null && extraData.readableBytes() >= 8) {
            BlockPos pos = extraData.readBlockPos();
            this.x = pos.getX();
            this.y = pos.getY();
            this.z = pos.getZ();
        }

        // Slots are added before data slots, and data slots register in a fixed order. Client and
        // server run this same constructor, so their sync ids line up.
        addFishSlots();
        addPreviewSlots();
        addDataSlots();

        // The client starts with empty containers and receives contents from the server's sync.
        if (!world.isClientSide()) {
            refreshContainersFromData();
        }
    }

    private void addFishSlots() {
        for (int i = 0; i < 50; i++) {
            int row = i / GRID_COLS;
            int col = i % GRID_COLS;

            // The +1 sets the item inside its 18-pixel cell.
            int x = GRID_X + col * SLOT_SIZE + 1;
            int y = GRID_Y + row * SLOT_SIZE + 1;

            Slot slot = new LockedSlot(fishContainer, i, x, y);
            addSlot(slot);
            customSlots.put(i, slot);
        }
    }

    private void addPreviewSlots() {
        // Placed far off-screen; the screen reads them through getPreviewLeft, getPreviewCenter
        // and getPreviewRight instead.
        Slot left = new LockedSlot(previewContainer, 0, -1000, -1000);
        Slot center = new LockedSlot(previewContainer, 1, -1000, -1000);
        Slot right = new LockedSlot(previewContainer, 2, -1000, -1000);

        addSlot(left);
        addSlot(center);
        addSlot(right);

        customSlots.put(PREVIEW_LEFT_SLOT, left);
        customSlots.put(PREVIEW_CENTER_SLOT, center);
        customSlots.put(PREVIEW_RIGHT_SLOT, right);
    }

    /**
     * Each slot's get reads the live store on the server, and set only updates the client mirror,
     * so the server never writes back into the store. The mirror field each slot feeds is what the
     * matching getter returns.
     */
    private void addDataSlots() {
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return world.isClientSide()
                        ? wormClient
                        : FishStorageData.getWorm(entity);
            }

            @Override
            public void set(int value) {
                wormClient = value;
            }
        });

        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return world.isClientSide()
                        ? lunarClient
                        : FishStorageData.getLunar(entity);
            }

            @Override
            public void set(int value) {
                lunarClient = value;
            }
        });

        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return world.isClientSide()
                        ? selectedClient
                        : FishStorageData.getSelectedBait(entity);
            }

            @Override
            public void set(int value) {
                selectedClient = value;
            }
        });

        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return world.isClientSide()
                        ? upgradeClient
                        : FishStorageData.getUpgradeSlots(entity);
            }

            @Override
            public void set(int value) {
                upgradeClient = value;
            }
        });

        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                // Booleans travel as 1 or 0, and the getters compare against 1.
                return world.isClientSide()
                        ? sellingClient
                        : (FishStorageData.isSelling(entity) ? 1 : 0);
            }

            @Override
            public void set(int value) {
                sellingClient = value;
            }
        });

        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return world.isClientSide()
                        ? timerClient
                        : FishStorageData.getSellTimer(entity);
            }

            @Override
            public void set(int value) {
                timerClient = value;
            }
        });

        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return world.isClientSide()
                        ? currentSlotClient
                        : FishStorageData.getCurrentSlot(entity);
            }

            @Override
            public void set(int value) {
                currentSlotClient = value;
            }
        });

        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return world.isClientSide()
                        ? rollIndexClient
                        : FishStorageData.getRollIndex(entity);
            }

            @Override
            public void set(int value) {
                rollIndexClient = value;
            }
        });

        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return world.isClientSide()
                        ? lastRankIndexClient
                        : FishStorageData.getLastRankIndex(entity);
            }

            @Override
            public void set(int value) {
                lastRankIndexClient = value;
            }
        });

        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return world.isClientSide()
                        ? lastPesoClient
                        : FishStorageData.getLastPeso(entity);
            }

            @Override
            public void set(int value) {
                lastPesoClient = value;
            }
        });

        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return world.isClientSide()
                        ? lastDoubleClient
                        : (FishStorageData.isLastDouble(entity) ? 1 : 0);
            }

            @Override
            public void set(int value) {
                lastDoubleClient = value;
            }
        });

        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return world.isClientSide()
                        ? animRankIndexClient
                        : FishStorageData.getAnimationRankIndex(entity);
            }

            @Override
            public void set(int value) {
                animRankIndexClient = value;
            }
        });

        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return world.isClientSide()
                        ? animPesoClient
                        : FishStorageData.getAnimationPeso(entity);
            }

            @Override
            public void set(int value) {
                animPesoClient = value;
            }
        });

        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return world.isClientSide()
                        ? animDoubleClient
                        : (FishStorageData.isAnimationDouble(entity) ? 1 : 0);
            }

            @Override
            public void set(int value) {
                animDoubleClient = value;
            }
        });

        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return world.isClientSide()
                        ? fishLevelClient
                        : FishLevelSystem.getLevel(entity);
            }

            @Override
            public void set(int value) {
                fishLevelClient = value;
            }
        });

        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return world.isClientSide()
                        ? fishXpClient
                        : FishLevelSystem.getXp(entity);
            }

            @Override
            public void set(int value) {
                fishXpClient = value;
            }
        });

        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                // Recomputed from the current level on every read, so it follows level-ups without
                // extra state.
                return world.isClientSide()
                        ? fishXpNeedClient
                        : FishLevelSystem.xpNeededForLevel(FishLevelSystem.getLevel(entity));
            }

            @Override
            public void set(int value) {
                fishXpNeedClient = value;
            }
        });
    }

    /**
     * Copies all 50 stacks by index, then the previews: last sold on the left, current in the
     * centre, next on the right.
     */
    private void refreshContainersFromData() {
        for (int i = 0; i < 50; i++) {
            fishContainer.setItem(i, FishStorageData.getFishStack(entity, i));
        }

        previewContainer.setItem(0, FishStorageData.getLastSold(entity));
        previewContainer.setItem(1, FishStorageData.getCurrentPreview(entity));
        previewContainer.setItem(2, FishStorageData.getNextPreview(entity));
    }

    @Override
    public void broadcastChanges() {
        // Reloading before the superclass sync means changed stacks are sent in this same call.
        if (!world.isClientSide()) {
            refreshContainersFromData();
        }

        super.broadcastChanges();
    }

    public int getWormCount() {
        return wormClient;
    }

    public int getLunarCount() {
        return lunarClient;
    }

    public int getSelectedBait() {
        return selectedClient;
    }

    public int getUpgradeSlots() {
        return upgradeClient;
    }

    public int getActiveFishSlots() {
        // 20 base slots plus upgrades; with 5 upgrades, 25 are active.
        return 20 + getUpgradeSlots();
    }

    public boolean isSelling() {
        return sellingClient == 1;
    }

    public int getSellTimer() {
        return timerClient;
    }

    public int getCurrentSlotIndex() {
        return currentSlotClient;
    }

    public int getRollIndex() {
        return rollIndexClient;
    }

    public int getLastRankIndex() {
        return lastRankIndexClient;
    }

    public int getLastPeso() {
        return lastPesoClient;
    }

    public boolean isLastDouble() {
        return lastDoubleClient == 1;
    }

    public int getAnimationRankIndex() {
        return animRankIndexClient;
    }

    public int getAnimationPeso() {
        return animPesoClient;
    }

    public boolean isAnimationDouble() {
        return animDoubleClient == 1;
    }

    public int getFishLevel() {
        // Clamped so the screen sees a level of at least 1, XP of at least 0 and a need of at
        // least 1, even from unset or negative values.
        return Math.max(1, fishLevelClient);
    }

    public int getFishXp() {
        return Math.max(0, fishXpClient);
    }

    public int getFishXpNeed() {
        return Math.max(1, fishXpNeedClient);
    }

    public ItemStack getPreviewLeft() {
        return previewContainer.getItem(0);
    }

    public ItemStack getPreviewCenter() {
        return previewContainer.getItem(1);
    }

    public ItemStack getPreviewRight() {
        return previewContainer.getItem(2);
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // On the client it reports the press as handled and changes nothing; the server performs
        // the action.
        if (world.isClientSide()) {
            return true;
        }

        if (buttonId == BUTTON_SELECT_LUNAR) {
            FishStorageData.setSelectedBait(player, 1);
            // Syncing at once lets the client see the new bait without waiting for the next tick.
            broadcastChanges();
            return true;
        }

        if (buttonId == BUTTON_SELECT_WORM) {
            FishStorageData.setSelectedBait(player, 2);
            broadcastChanges();
            return true;
        }

        if (buttonId == BUTTON_SELL_STOP) {
            // The same button pauses an active sale or starts one when none is running.
            if (FishStorageData.isSelling(player)) {
                FishStorageData.pauseSelling(player);
            } else {
                FishStorageData.startSelling(player);
            }

            broadcastChanges();
            return true;
        }

        return false;
    }

    @Override
    public void removed(Player player) {
        // Selling is stopped on the server whenever the menu closes, for any reason.
        super.removed(player);

        if (!player.level().isClientSide()) {
            FishStorageData.stopSelling(player);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // No distance or block check, so the menu stays open wherever the player goes.
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicks move nothing, because every slot is locked.
        return ItemStack.EMPTY;
    }

    @Override
    public Map<Integer, Slot> getSlots() {
        return Collections.unmodifiableMap(customSlots);
    }

    @Override
    public Map<String, Object> getMenuState() {
        return menuState;
    }

    /**
     * Refuses both placing and taking, and reports itself always active, including the off-screen
     * preview slots.
     */
    public static class LockedSlot extends Slot {
        public LockedSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }

        @Override
        public boolean isActive() {
            return true;
        }
    }
}
