/*
 * A container menu for editing the upgrades and stored redstone of a detector item found on the
 * player. The constructor locates the detector, registers six synced integer values, copies the
 * detector's five upgrade entries and stored redstone into a six-slot container, then adds those
 * slots and the player inventory, and only then attaches the change listener. On the server, every
 * container change writes the slots back to the detector stack, dropping invalid or surplus
 * upgrades, and every broadcast tries to refill energy from stored redstone. Closing saves
 * everything again, while client-side getters return the values received through the data slots.
 */
package net.mcreator.lostsagaitem.world.inventory;

import java.util.HashMap;

import net.mcreator.lostsagaitem.RelicDetectorData;
import net.mcreator.lostsagaitem.RelicLevelSystem;
import net.mcreator.lostsagaitem.RelicRuntimeEnergy;
import net.mcreator.lostsagaitem.init.RelicCustomMenus;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MetalDetectorMenu extends AbstractContainerMenu {

    /**
     * Screen pixel positions for the detector slots; the five upgrade slots sit 18 pixels apart
     * starting at this x.
     */
    public static final int UPGRADE_START_X = 10;
    public static final int UPGRADE_Y = 116;
    public static final int REDSTONE_X = 134;
    public static final int REDSTONE_Y = 116;

    private final Player player;
    private final ItemStack detectorStack;
    /**
     * Container indices 0 to 4 hold upgrades and index 5 holds redstone; quickMoveStack and the
     * save methods rely on this layout.
     */
    private final SimpleContainer detectorContainer = new SimpleContainer(6);

    /**
     * Set while the container is filled from the detector or saved by slotsChanged, so slotsChanged
     * and broadcastChanges do not write the half-filled container back.
     */
    private boolean loading = false;
    /**
     * Re-entry guard: syncing slot 5 after a refill calls setItem, which fires slotsChanged, which
     * would call handleRedstoneCharge again.
     */
    private boolean handlingRedstone = false;

    /**
     * Client-side copies written by the DataSlot setters; these defaults are shown until the first
     * sync arrives.
     */
    private int clientSlotCount = 0;
    private int clientEnergy = 0;
    private int clientMaxEnergy = 20000;
    private int clientRelicLevel = 1;
    private int clientRelicXp = 0;
    private int clientRelicXpNeed = 100;

    public MetalDetectorMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
        super((MenuType) RelicCustomMenus.METAL_DETECTOR_UPGRADE.get(), id);
        this.player = inv.player;
        this.detectorStack = RelicDetectorData.findDetector(inv.player);

        // Order matters: the container is filled before the slots are added, and the listener is
        // attached last, so loading the detector's contents never triggers a save.
        addDataSlots();
        loadDetectorData();
        addDetectorSlots();
        addPlayerInventory(inv);
        detectorContainer.addListener(this::slotsChanged);
    }

    private void addDataSlots() {
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                // The server reads the live count and the client returns its last received value;
                // the same split is used by every data slot below.
                return player.level().isClientSide() ? clientSlotCount : RelicDetectorData.getUpgradeSlotCount(player, detectorStack);
            }

            @Override
            public void set(int value) {
                // Clamped to 0..5 to match the five upgrade slots, e.g. a received 7 becomes 5.
                clientSlotCount = Math.max(0, Math.min(5, value));
            }
        });

        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return player.level().isClientSide() ? clientEnergy : RelicRuntimeEnergy.get(player, detectorStack);
            }

            @Override
            public void set(int value) {
                clientEnergy = Math.max(0, value);
            }
        });

        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return player.level().isClientSide() ? clientMaxEnergy : RelicRuntimeEnergy.getMax(player, detectorStack);
            }

            @Override
            public void set(int value) {
                // Kept at least 1, so a received 0 becomes 1.
                clientMaxEnergy = Math.max(1, value);
            }
        });

        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return player.level().isClientSide() ? clientRelicLevel : RelicLevelSystem.getLevel(player);
            }

            @Override
            public void set(int value) {
                // Level is clamped to 1..100 on receipt.
                clientRelicLevel = Math.max(1, Math.min(100, value));
            }
        });

        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return player.level().isClientSide() ? clientRelicXp : RelicLevelSystem.getXp(player);
            }

            @Override
            public void set(int value) {
                clientRelicXp = Math.max(0, value);
            }
        });

        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return player.level().isClientSide() ? clientRelicXpNeed : RelicLevelSystem.xpNeededForLevel(RelicLevelSystem.getLevel(player));
            }

            @Override
            public void set(int value) {
                clientRelicXpNeed = Math.max(1, value);
            }
        });
    }

    /**
     * Copies the detector's upgrades into indices 0 to 4 and its stored redstone into index 5,
     * with the loading flag set for the duration.
     */
    private void loadDetectorData() {
        loading = true;
        for (int i = 0; i < 5; i++) {
            detectorContainer.setItem(i, RelicDetectorData.getUpgrade(detectorStack, i));
        }
        detectorContainer.setItem(5, RelicDetectorData.getStoredRedstoneStack(detectorStack));
        loading = false;

        // Runs on both sides, while energy initialisation happens only on the server.
        RelicDetectorData.clearInactiveUpgrades(player, detectorStack);
        if (!player.level().isClientSide()) {
            RelicRuntimeEnergy.ensure(player, detectorStack);
        }
    }

    private void addDetectorSlots() {
        for (int i = 0; i < 5; i++) {
            // Upgrade slots land at x 10, 28, 46, 64 and 82; the redstone slot becomes menu index
            // 5.
            this.addSlot(new UpgradeSlot(this, detectorContainer, i, UPGRADE_START_X + i * 18, UPGRADE_Y));
        }
        this.addSlot(new RedstoneSlot(this, detectorContainer, 5, REDSTONE_X, REDSTONE_Y));
    }

    private void addPlayerInventory(Inventory inv) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9 to 35 form rows at y 146, 164 and 182, and the hotbar
                // (0 to 8) sits at y 204. This makes menu indices 6 to 32 the main inventory and
                // 33 to 41 the hotbar.
                this.addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 146 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(inv, col, 8 + col * 18, 204));
        }
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (!loading && !player.level().isClientSide() && RelicDetectorData.isDetector(detectorStack)) {
            // Saving calls setItem on the container, which re-enters this method; the flag turns
            // that nested call into a no-op.
            loading = true;
            try {
                saveUpgradeSlots();
                saveRedstoneSlot();
            } finally {
                loading = false;
            }
            // Called after the flag is cleared, because handleRedstoneCharge is also gated
            // elsewhere by loading.
            handleRedstoneCharge();
        }
    }

    @Override
    public void broadcastChanges() {
        if (!loading && !player.level().isClientSide() && RelicDetectorData.isDetector(detectorStack)) {
            // Runs before the superclass broadcast, so a slot 5 change from a refill is sent in
            // the same broadcast.
            handleRedstoneCharge();
        }
        super.broadcastChanges();
    }

    /**
     * Trace with 3 active slots holding A, A, B, C and empty, where A allows one copy: slot 0
     * keeps A, slot 1 is cleared because A is used up, slot 2 keeps B, slot 3 is cleared because
     * it is past the active count, and slot 4 is cleared because it is empty.
     */
    private void saveUpgradeSlots() {
        int active = getActiveUpgradeSlots();
        HashMap<Item, Integer> counts = new HashMap<>();

        for (int i = 0; i < 5; i++) {
            ItemStack stack = detectorContainer.getItem(i);
            if (i >= active || stack.isEmpty() || !RelicDetectorData.isUpgradeItem(stack)) {
                detectorContainer.setItem(i, ItemStack.EMPTY);
                RelicDetectorData.setUpgrade(detectorStack, i, ItemStack.EMPTY);
                continue;
            }

            // Trims the stack in place without setItem, so no listener call follows.
            if (stack.getCount() > 1) {
                stack.setCount(1);
            }

            Item item = stack.getItem();
            int maxCopies = RelicDetectorData.getUpgradeMaxCopies(item);
            int used = counts.getOrDefault(item, 0);

            // Drop copies beyond the per-upgrade limit
            if (maxCopies <= 0 || used >= maxCopies) {
                detectorContainer.setItem(i, ItemStack.EMPTY);
                RelicDetectorData.setUpgrade(detectorStack, i, ItemStack.EMPTY);
                continue;
            }

            counts.put(item, used + 1);
            RelicDetectorData.setUpgrade(detectorStack, i, stack);
        }
    }

    private void saveRedstoneSlot() {
        // For a power detector, both slot 5 and the stored redstone are emptied.
        if (RelicDetectorData.isPowerDetector(detectorStack)) {
            detectorContainer.setItem(5, ItemStack.EMPTY);
            RelicDetectorData.saveStoredRedstoneStack(detectorStack, ItemStack.EMPTY);
            return;
        }

        ItemStack redstone = detectorContainer.getItem(5);
        RelicDetectorData.saveStoredRedstoneStack(detectorStack, redstone);
    }

    private void syncRedstoneSlotFromDetector() {
        ItemStack stored = RelicDetectorData.getStoredRedstoneStack(detectorStack);
        ItemStack current = detectorContainer.getItem(5);
        // Skips the write when nothing differs, avoiding a needless listener call and slot update.
        if (ItemStack.matches(current, stored)) return;
        detectorContainer.setItem(5, stored);
    }

    private void handleRedstoneCharge() {
        if (RelicDetectorData.isPowerDetector(detectorStack)) return;
        if (handlingRedstone) return;

        handlingRedstone = true;
        try {
            // The slot is saved first, so the refill consumes what the player currently sees; if
            // any redstone was used, the reduced stored stack is mirrored back into slot 5.
            saveRedstoneSlot();
            int used = RelicRuntimeEnergy.autoRefillFromStoredRedstone(player, detectorStack);
            if (used > 0) syncRedstoneSlotFromDetector();
        } finally {
            handlingRedstone = false;
        }
    }

    public int getActiveUpgradeSlots() {
        // Clamped to 0..5 on both sides.
        return Math.max(0, Math.min(5,
                player.level().isClientSide() ? clientSlotCount : RelicDetectorData.getUpgradeSlotCount(player, detectorStack)));
    }

    public int getEnergyTicks() {
        return player.level().isClientSide() ? clientEnergy : RelicRuntimeEnergy.get(player, detectorStack);
    }

    public int getMaxEnergyTicks() {
        return player.level().isClientSide() ? clientMaxEnergy : RelicRuntimeEnergy.getMax(player, detectorStack);
    }

    public int getRelicLevel() {
        return player.level().isClientSide() ? clientRelicLevel : RelicLevelSystem.getLevel(player);
    }

    public int getRelicXp() {
        return player.level().isClientSide() ? clientRelicXp : RelicLevelSystem.getXp(player);
    }

    public int getRelicXpNeed() {
        return player.level().isClientSide() ? clientRelicXpNeed : RelicLevelSystem.xpNeededForLevel(RelicLevelSystem.getLevel(player));
    }

    public ItemStack getDetectorPreviewStack() {
        return RelicDetectorData.isDetector(detectorStack) ? detectorStack : ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Server only: saves the slots, gives one last refill, persists energy to the detector
        // item, then mirrors the stored redstone into the slot.
        if (!player.level().isClientSide()) {
            saveUpgradeSlots();
            saveRedstoneSlot();
            handleRedstoneCharge();
            RelicRuntimeEnergy.saveToDetector(player, detectorStack);
            syncRedstoneSlotFromDetector();
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // Searches the player again on each check, so the menu stays valid only while a detector
        // can still be found.
        return RelicDetectorData.isDetector(RelicDetectorData.findDetector(player));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);

        if (slot != null && slot.hasItem()) {
            ItemStack stack = slot.getItem();
            result = stack.copy();

            // Detector slots move to the player inventory, filling from the end (hotbar first).
            if (index < 6) {
                if (!this.moveItemStackTo(stack, 6, this.slots.size(), true)) return ItemStack.EMPTY;
            } else {
                // From the inventory, redstone goes only to slot 5 and upgrades only to active
                // upgrade slots; any other item is not moved.
                if (stack.is(Items.REDSTONE)) {
                    if (RelicDetectorData.isPowerDetector(detectorStack)) return ItemStack.EMPTY;
                    if (!this.moveItemStackTo(stack, 5, 6, false)) return ItemStack.EMPTY;
                } else if (RelicDetectorData.isUpgradeItem(stack)) {
                    if (!this.moveItemStackTo(stack, 0, getActiveUpgradeSlots(), false)) return ItemStack.EMPTY;
                } else {
                    return ItemStack.EMPTY;
                }
            }

            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
        }

        return result;
    }

    public static class UpgradeSlot extends Slot {
        private final MetalDetectorMenu menu;

        public UpgradeSlot(MetalDetectorMenu menu, Container container, int slot, int x, int y) {
            super(container, slot, x, y);
            this.menu = menu;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return this.getContainerSlot() < menu.getActiveUpgradeSlots() && RelicDetectorData.isUpgradeItem(stack);
        }

        @Override
        public boolean mayPickup(Player player) {
            // Locked slots past the active count cannot be emptied from here.
            return this.getContainerSlot() < menu.getActiveUpgradeSlots();
        }

        @Override
        public int getMaxStackSize() {
            // One upgrade per slot, matching the count trim in saveUpgradeSlots.
            return 1;
        }
    }

    public static class RedstoneSlot extends Slot {
        private final MetalDetectorMenu menu;

        public RedstoneSlot(MetalDetectorMenu menu, Container container, int slot, int x, int y) {
            super(container, slot, x, y);
            this.menu = menu;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Only redstone is accepted, and nothing is accepted while the detector is a power
            // detector.
            return !RelicDetectorData.isPowerDetector(menu.detectorStack) && stack != null && stack.is(Items.REDSTONE);
        }
    }
}
