/*
 * Runs the anvil screen: three anvil slots come first, then 27 main-inventory slots and 9 hotbar
 * slots. When the opening buffer carries a position whose block entity is a
 * BaseContainerBlockEntity, the anvil slots are backed by that block; otherwise they use a private
 * three-slot handler. Physical shards never stay in slot 1: clicked and quickMoveStack move them
 * into or out of the integer "StoredShards" in the block entity's persistent data.
 * broadcastChanges copies that count to the client through storedShardsSync. Cards stay as
 * ordinary items, and button 0 is handed to DimensionalAnvilLogic.onButtonClicked.
 */
package net.mcreator.lostsagaitem.world.inventory;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.lostsagaitem.DimensionalAnvilLogic;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMenus;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

public class DimensionalAnvilGUIMenu extends AbstractContainerMenu implements LostSagaItemModMenus.MenuAccessor {
    public final Map<String, Object> menuState = new HashMap<>();
    public final Level world;
    public final Player entity;
    public int x, y, z;
    /**
     * Starts as a standalone handler and is replaced by an InvWrapper around the block's own
     * container when one is found.
     */
    private IItemHandler internal;
    /**
     * Set only when a position was read; stillValid skips its block and distance checks while this
     * is false.
     */
    private boolean boundToBlock = false;
    /**
     * Holds keys 0 to 2 for the anvil slots only; the 36 player slots are added to the menu but
     * never stored here.
     */
    private final Map<Integer, Slot> customSlots = new HashMap<>();

    // DataSlot para enviar a quantidade de estrilhas guardadas para o Cliente
    public final DataSlot storedShardsSync = DataSlot.standalone();

    // BLINDAGEM: SOMENTE ITENS ESPECÍFICOS PERMITIDOS
    private static final List<String> VALID_WEAPONS = Arrays.asList(
            "alpha_spear", "fire_mage_staff", "lightning_mage_staff",
            "ice_mage_staff", "dark_seas_saber", "magic_sword",
        "knight_sword", "hook_hand", "berserk_sword", "reaper_weapon",
        "medic_weapon", "timegate_sword", "viking_weapon", "miner_weapon",
        "zhuge_liang_fan", "lich_scythe", "stranger_book", "bari_fan",
        "mephisto_sword", "kaito_wand", "fresut_wp", "demon_lord_axe", "floria_staff"
    );

    /**
     * With no extraData, x, y and z stay 0 and the menu is unbound.
     */
    public DimensionalAnvilGUIMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
        super(LostSagaItemModMenus.DIMENSIONAL_ANVIL_GUI.get(), id);
        this.entity = inv.player;
        this.world = inv.player.level();
        // Registering the standalone slot lets the server's value reach the client's copy of this
        // menu.
        this.addDataSlot(storedShardsSync);
        internal = new ItemStackHandler(3);
        BlockPos pos = extraData != null ? extraData.readBlockPos() : null;
        if (pos != null) {
            this.x = pos.getX();
            this.y = pos.getY();
            this.z = pos.getZ();
            this.boundToBlock = true;
            BlockEntity be = world.getBlockEntity(pos);
            // Any other block entity type leaves the private handler in place, so items put in the
            // slots are not stored in the block.
            if (be instanceof BaseContainerBlockEntity baseBE) internal = new InvWrapper(baseBE);
        }

        // 0: Armas (Listadas acima, OU acessórios com as tags de slot do Curios)
        this.customSlots.put(0, this.addSlot(new SlotItemHandler(internal, 0, 24, 27) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return DimensionalAnvilGUIMenu.this.isValidGear(stack);
            }
        }));

        // 1: Estrilhas (Item Físico OU Carta Customizada)
        this.customSlots.put(1, this.addSlot(new SlotItemHandler(internal, 1, 79, 27) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Accepts the shard item, or any stack whose card value is above zero.
                return stack.is(LostSagaItemModItems.DIMENSIONAL_SHARD.get()) || DimensionalAnvilLogic.getCardValue(stack) > 0;
            }
        }));

        // 2: Preview de Saída (Somente leitura)
        this.customSlots.put(2, this.addSlot(new SlotItemHandler(internal, 2, 137, 27) {
            // Refuses placement only; taking the result out still goes through the normal slot
            // path.
            @Override
            public boolean mayPlace(ItemStack stack) { return false; }
        }));

        // Inventário do Jogador
        for (int si = 0; si < 3; ++si)
            for (int sj = 0; sj < 9; ++sj)
                this.addSlot(new Slot(inv, sj + (si + 1) * 9, 13 + sj * 18, 89 + si * 18));
        // Menu indices are 0 to 2 for the anvil, 3 to 29 for main inventory (inventory 9 to 35)
        // and 30 to 38 for the hotbar (inventory 0 to 8); quickMoveStack relies on the boundary at
        // 30.
        for (int si = 0; si < 9; ++si)
            this.addSlot(new Slot(inv, si, 13 + si * 18, 147));
    }

    // VALIDAÇÃO ROBUSTA DE EQUIPAMENTO
    private boolean isValidGear(ItemStack stack) {
        if (stack.isEmpty()) return false;

        // Verifica TAGS dinamicamente do Curios API
        // Isso pega qualquer acessório criado por qualquer mod, desde que ele registre as tags do Curios
        boolean hasCuriosTag = stack.getTags().anyMatch(tag -> {
            // Only the tag path is compared, so a slot_asd, slot_ad or slot_as tag from any
            // namespace counts.
            String tagId = tag.location().getPath();
            return tagId.equals("slot_asd") || tagId.equals("slot_ad") || tagId.equals("slot_as");
        });

        if (hasCuriosTag) return true;

        // Se não for acessório, verifica se está na lista exata de armas permitidas
        String itemName = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        if (VALID_WEAPONS.contains(itemName)) return true;

        return false;
    }

    // Lê o NBT no próprio Servidor e sincroniza a quantidade guardada com o Cliente
    @Override
    public void broadcastChanges() {
        // The count is set after the superclass sync, so a change reaches the client on the
        // following broadcast.
        super.broadcastChanges();
        if (!world.isClientSide()) {
            // Uses the stored coordinates even when unbound; a missing "StoredShards" key reads as
            // 0.
            BlockEntity be = world.getBlockEntity(new BlockPos(x, y, z));
            if (be != null) {
                storedShardsSync.set(be.getPersistentData().getInt("StoredShards"));
            }
        }
    }

    // INTERACÃO DO MOUSE PARA PUXAR/COLOCAR AS ESTRILHAS DIRETAMENTE DO BLOCO
    @Override
    public void clicked(int slotId, int dragType, ClickType clickType, Player player) {
        // Intercepta SOMENTE a interacão com o slot de estrilhas (Slot ID 1) para injetar no bloco
        if (slotId == 1) {
            ItemStack cursor = this.getCarried();
            // Menu slot 1 is the shard slot because the anvil slots were added first.
            Slot slot = this.slots.get(1);

            // Se o mouse ou o slot estiverem segurando uma carta, deixa o Minecraft seguir a fluidez normal
            if (DimensionalAnvilLogic.getCardValue(cursor) > 0 || (slot.hasItem() && DimensionalAnvilLogic.getCardValue(slot.getItem()) > 0)) {
                // Cards use vanilla handling, so a card physically sits in slot 1 while shards
                // never do.
                super.clicked(slotId, dragType, clickType, player);
                return;
            }

            // Without a block entity at the position, every click on slot 1 falls through to the
            // return below and does nothing.
            BlockEntity be = world.getBlockEntity(new BlockPos(x, y, z));
            if (be != null) {
                int stored = be.getPersistentData().getInt("StoredShards");

                // Shift + Click rápido para sacar estilhas para dentro do inventário
                if (clickType == ClickType.QUICK_MOVE) {
                    if (stored > 0 && cursor.isEmpty()) {
                        // One shift-click moves at most 64. For example, with 150 stored, 64 go to
                        // the inventory and 86 remain. The count is lowered by what the inventory
                        // accepted.
                        int toTake = Math.min(stored, 64);
                        ItemStack stack = new ItemStack(LostSagaItemModItems.DIMENSIONAL_SHARD.get(), toTake);
                        player.getInventory().add(stack);
                        int taken = toTake - stack.getCount();
                        if (taken > 0) {
                            be.getPersistentData().putInt("StoredShards", stored - taken);
                            be.setChanged();
                        }
                    }
                    // Shift-clicks on slot 1 always end here, so quickMoveStack never runs for it.
                    return;
                }

                // Click Normal (Esquerdo) ou Dividido (Direito)
                if (clickType == ClickType.PICKUP) {
                    // Raw Click: Tirar estilhas do bau para o mouse
                    if (cursor.isEmpty() && stored > 0) {
                        // A left click takes up to 64 and a right click (dragType 1) up to 32;
                        // with 20 stored, a right click carries all 20 and leaves 0.
                        int toTake = Math.min(stored, dragType == 1 ? 32 : 64);
                        be.getPersistentData().putInt("StoredShards", stored - toTake);
                        this.setCarried(new ItemStack(LostSagaItemModItems.DIMENSIONAL_SHARD.get(), toTake));
                        be.setChanged();
                    }
                    // Colocar as estilhas do mouse direto no bloco (Esquerdo: tudo, Direito: uma)
                    else if (!cursor.isEmpty() && cursor.is(LostSagaItemModItems.DIMENSIONAL_SHARD.get())) {
                        // A right click deposits one shard and a left click the whole stack; a
                        // left click with 10 carried adds 10 and empties the cursor.
                        int amount = dragType == 1 ? 1 : cursor.getCount();
                        be.getPersistentData().putInt("StoredShards", stored + amount);
                        cursor.shrink(amount);
                        be.setChanged();
                    }
                }
            }
            // Other click types on slot 1, such as swap or throw, are swallowed without effect.
            return;
        }

        // Comportamento Vanilla para todos os outros slots
        super.clicked(slotId, dragType, clickType, player);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only button 0 is handled; any other id reports false.
        if (id == 0) {
            DimensionalAnvilLogic.onButtonClicked(player);
            return true;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player playerIn, int index) {
        ItemStack itemstack = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack stackInSlot = slot.getItem();
            itemstack = stackInSlot.copy();
            // Anvil items go to the player slots, searched from the end so the hotbar is filled
            // first.
            if (index < 3) {
                if (!this.moveItemStackTo(stackInSlot, 3, this.slots.size(), true)) return ItemStack.EMPTY;
            } else {
                // Shards from the player's inventory are added whole to the stored count on the
                // server, and the slot is cleared on both sides so the client matches. Returning
                // EMPTY stops the caller's repeat loop.
                if (stackInSlot.is(LostSagaItemModItems.DIMENSIONAL_SHARD.get())) {
                    BlockEntity be = world.getBlockEntity(new BlockPos(x, y, z));
                    if (be != null && !world.isClientSide()) {
                        int stored = be.getPersistentData().getInt("StoredShards");
                        be.getPersistentData().putInt("StoredShards", stored + stackInSlot.getCount());
                        be.setChanged();
                    }
                    slot.set(ItemStack.EMPTY);
                    return ItemStack.EMPTY;
                } else if (DimensionalAnvilLogic.getCardValue(stackInSlot) > 0) {
                    // Cards may only go to slot 1; when it is taken, nothing moves.
                    if (!this.moveItemStackTo(stackInSlot, 1, 2, false)) return ItemStack.EMPTY;
                } else if (isValidGear(stackInSlot)) {
                    if (!this.moveItemStackTo(stackInSlot, 0, 1, false)) return ItemStack.EMPTY;
                } else {
                    // Anything else moves between main inventory (3 to 29) and hotbar (30 to 38).
                    if (index < 30) {
                        if (!this.moveItemStackTo(stackInSlot, 30, slots.size(), false)) return ItemStack.EMPTY;
                    } else if (index >= 30 && index < slots.size()) {
                        if (!this.moveItemStackTo(stackInSlot, 3, 30, false)) return ItemStack.EMPTY;
                    }
                }
            }
            if (stackInSlot.isEmpty()) slot.set(ItemStack.EMPTY);
            else slot.setChanged();
        }
        return itemstack;
    }

    @Override
    public boolean stillValid(Player player) {
        // An unbound menu never closes on its own.
        if (!boundToBlock) return true;
        BlockPos pos = new BlockPos(x, y, z);
        if (world.getBlockState(pos).isAir()) return false;
        // 64 is 8 blocks squared, measured to the block's centre.
        return player.distanceToSqr(x + 0.5D, y + 0.5D, z + 0.5D) <= 64.0D;
    }

    /**
     * Exposes only the three anvil slots, read-only.
     */
    @Override public Map<Integer, Slot> getSlots() { return Collections.unmodifiableMap(customSlots); }
    @Override public Map<String, Object> getMenuState() { return menuState; }
}
