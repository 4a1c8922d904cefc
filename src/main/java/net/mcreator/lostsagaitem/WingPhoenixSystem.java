/*
 * Turns an equipped Phoenix Wing accessory into an elytra limited by an energy pool, gives it a
 * fall-damage reduction that scales with gear level, and rewrites its tooltip. On every player
 * tick it finds the active accessory through LostSagaCuriosFilter and applies or removes two
 * transient attribute modifiers. It then updates the energy pool kept in the player's persistent
 * data: energy fills on the ground, drains while gliding, and flight is stopped when it reaches
 * zero. The pool is tied to a per-stack ID, so switching to a different stack restarts it at zero.
 * clearPhoenixData is the shared teardown, and the client tooltip reuses the same level formulas.
 */
package net.mcreator.lostsagaitem;

import com.illusivesoulworks.caelus.api.CaelusApi;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.SlotResult;

@EventBusSubscriber(modid = "lost_saga_item")
public class WingPhoenixSystem {
    /**
     * Fixed modifier IDs let each tick find, compare and remove exactly the modifiers this class
     * added.
     */
    private static final ResourceLocation PHOENIX_ELYTRA_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "phoenix_elytra");
    private static final ResourceLocation PHOENIX_FALL_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "phoenix_fall");

    /**
     * Keys in the player's persistent data, removed together by clearPhoenixData.
     */
    private static final String ENERGY_KEY = "wing_phoenix_energy";
    private static final String MAX_ENERGY_KEY = "wing_phoenix_max_energy";
    private static final String FAST_TIMER_KEY = "PhoenixFastTimer";
    private static final String SLOW_TIMER_KEY = "PhoenixSlowTimer";
    /**
     * Holds the ID of the stack the current pool belongs to; STACK_ID_KEY below lives in the
     * item's own custom data instead.
     */
    private static final String TRACKED_STACK_KEY = "WingPhoenixTrackedStackId";
    private static final String STACK_ID_KEY = "WingPhoenixStackId";

    private static int getGearLevel(ItemStack stack) {
        // Reads GearLevel from custom data, 0 when absent, and clamps it to 0..30; every formula
        // below clamps again on its own.
        int lvl = stack.has(DataComponents.CUSTOM_DATA)
                ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                : 0;
        return Math.max(0, Math.min(30, lvl));
    }

    private static int getDexterityDisplay(int lvl) {
        // Used only for the tooltip: level 10 shows Dexterity +20.
        return Math.max(0, Math.min(30, lvl)) * 2;
    }

    private static double getDexterityFallBonus(int lvl) {
        // Added to the fall damage multiplier: level 10 gives -0.2, level 30 gives -0.6.
        return -0.02 * Math.max(0, Math.min(30, lvl));
    }

    // Tank Buff - Wajib ada untuk sistem charge
    private static double getMaxEnergy(int lvl) {
        // Level 10 gives 150, level 30 gives 250.
        return 100.0 + (Math.max(0, Math.min(30, lvl)) * 5.0);
    }

    // Charge Speed Buff - Semakin kecil semakin cepat
    private static int getRegenTicks(int lvl) {
        int base = 20;
        // Ticks per point of energy gained on the ground; Math.round rounds halves up, so level 1
        // gives 19, level 10 gives 15, and level 30 reaches the floor of 5.
        return Math.max(5, base - Math.round(Math.max(0, Math.min(30, lvl)) * 0.5f));
    }

    // Duration Buff - Lebih lambat di udara
    private static int getDrainTicks(int lvl) {
        int base = 3;
        // Ticks per point drained while gliding; level 1 gives 3 because round(0.2) is 0, level 10
        // gives 5, level 30 gives 9.
        return base + Math.round(Math.max(0, Math.min(30, lvl)) * 0.2f);
    }

    private static String getOrCreateStackId(ItemStack stack) {
        // copyTag returns a copy, so a new ID only sticks because the tag is written back with
        // stack.set; once present, the same ID is returned on every later call.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(STACK_ID_KEY)) {
            tag.putString(STACK_ID_KEY, UUID.randomUUID().toString());
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return tag.getString(STACK_ID_KEY);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the pool and the modifiers, so energy starts from zero after the next login.
        clearPhoenixData(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        CompoundTag data = player.getPersistentData();
        Optional<SlotResult> activePhoenix = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.WING_PHOENIX.get());
        boolean hasPhoenixActive = activePhoenix.isPresent();
        // A vanilla elytra in the chest slot takes precedence: all phoenix state is cleared and
        // nothing else runs this tick.
        boolean hasVanillaElytra = player.getItemBySlot(EquipmentSlot.CHEST).getItem() == Items.ELYTRA;

        if (hasVanillaElytra) {
            clearPhoenixData(player);
            return;
        }

        // ==========================================
        // LOGIKA BUFF (ELYTRA & DEX PASIF)
        // ==========================================
        int lvl = 0;
        String stackId = "";
        
        if (hasPhoenixActive) {
            ItemStack phoenixStack = activePhoenix.get().stack();
            lvl = getGearLevel(phoenixStack);
            // Only the server assigns a stack ID; the client just reads whatever ID the stack
            // already carries.
            if (!player.level().isClientSide()) {
                stackId = getOrCreateStackId(phoenixStack);
            } else {
                CompoundTag tag = phoenixStack.has(DataComponents.CUSTOM_DATA) ? phoenixStack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                stackId = tag.getString(STACK_ID_KEY);
            }
        }

        AttributeInstance attr = player.getAttribute(CaelusApi.getInstance().getFallFlyingAttribute());
        if (attr != null) {
            if (hasPhoenixActive) {
                AttributeModifier mod = attr.getModifier(PHOENIX_ELYTRA_ID);
                // Re-adds the +1 flight modifier when it is missing or its amount differs;
                // transient modifiers are not saved, so this per-tick check restores it.
                if (mod == null || Math.abs(mod.amount() - 1.0) > 0.001) {
                    attr.removeModifier(PHOENIX_ELYTRA_ID);
                    attr.addTransientModifier(new AttributeModifier(
                            PHOENIX_ELYTRA_ID, 1.0, AttributeModifier.Operation.ADD_VALUE));
                }
            } else if (attr.hasModifier(PHOENIX_ELYTRA_ID)) {
                attr.removeModifier(PHOENIX_ELYTRA_ID);
                // Flight is stopped only on the server, and only when this class's modifier had
                // been present.
                if (!player.level().isClientSide() && player.isFallFlying()) {
                    player.stopFallFlying();
                }
            }
        }

        // --- BUFF DEX (MENGURANGI FALL DAMAGE) ---
        if (!player.level().isClientSide()) {
            AttributeInstance fallAttribute = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
            if (fallAttribute != null) {
                double fallReduction = getDexterityFallBonus(lvl);
                AttributeModifier dexMod = fallAttribute.getModifier(PHOENIX_FALL_ID);
                // When the wing is inactive or at level 0, the modifier is removed and not
                // re-added; otherwise it is replaced only when its amount differs from the level's
                // value by more than 0.001.
                if (dexMod == null || Math.abs(dexMod.amount() - fallReduction) > 0.001) {
                    fallAttribute.removeModifier(PHOENIX_FALL_ID);
                    if (hasPhoenixActive && lvl > 0) {
                        fallAttribute.addTransientModifier(new AttributeModifier(PHOENIX_FALL_ID, fallReduction, AttributeModifier.Operation.ADD_VALUE));
                    }
                }
            }
        }

        // ==========================================
        // LOGIKA CHARGE ENERGI (MURNI DARI ACCESSORY)
        // ==========================================
        if (!hasPhoenixActive) {
            clearPhoenixData(player);
            return; 
        }

        double maxEnergy = getMaxEnergy(lvl);
        String trackedStackId = data.getString(TRACKED_STACK_KEY);
        // A missing pool or a different stack ID restarts charging: the pool resets to 0 with the
        // new maximum, any flight is stopped, and the tick ends before any drain or fill.
        boolean isFreshOrSwapped = !data.contains(ENERGY_KEY) || !data.contains(TRACKED_STACK_KEY) || !trackedStackId.equals(stackId);

        if (isFreshOrSwapped) {
            data.putString(TRACKED_STACK_KEY, stackId);
            data.putDouble(ENERGY_KEY, 0.0); 
            data.putDouble(MAX_ENERGY_KEY, maxEnergy);
            data.putInt(FAST_TIMER_KEY, 0);
            data.putInt(SLOW_TIMER_KEY, 0);
            if (!player.level().isClientSide() && player.isFallFlying()) player.stopFallFlying();
            return;
        }

        // Clamping covers a stored value above a lowered maximum; for example, 200 stored with a
        // maximum now of 150 becomes 150.
        double energy = Math.max(0.0, Math.min(maxEnergy, data.getDouble(ENERGY_KEY)));
        int regenTicks = getRegenTicks(lvl);
        int drainTicks = getDrainTicks(lvl);

        if (player.isFallFlying()) {
            // Drains one point per drainTicks ticks: at level 10 that is one point every 5 ticks,
            // or 4 per second at 20 ticks per second, so 150 energy lasts about 37.5 seconds.
            int fastTimer = data.getInt(FAST_TIMER_KEY) + 1;
            // Gliding with an empty pool is cancelled at once, without counting down.
            if (energy <= 0.0) {
                fastTimer = 0;
                if (!player.level().isClientSide()) player.stopFallFlying();
            } else if (fastTimer >= drainTicks) {
                fastTimer = 0;
                energy = Math.max(0.0, energy - 1.0);
                if (energy <= 0.0 && !player.level().isClientSide()) player.stopFallFlying();
            }
            data.putInt(FAST_TIMER_KEY, fastTimer);
        } else {
            // Leaving flight resets the counter, so partial progress toward the next drain is
            // lost.
            data.putInt(FAST_TIMER_KEY, 0);
        }

        if (player.onGround()) {
            // Fill advances only on the ground; at level 10 that is one point every 15 ticks, so
            // filling 150 takes 2250 ticks, about 112 seconds.
            int slowTimer = data.getInt(SLOW_TIMER_KEY) + 1;
            if (slowTimer >= regenTicks) {
                slowTimer = 0;
                if (energy < maxEnergy) energy = Math.min(maxEnergy, energy + 1.0);
            }
            data.putInt(SLOW_TIMER_KEY, slowTimer);
        } else {
            // Being off the ground resets the fill counter.
            data.putInt(SLOW_TIMER_KEY, 0);
        }

        // Both values are written back each tick, so the clamped energy and the current level's
        // maximum persist.
        data.putDouble(ENERGY_KEY, energy);
        data.putDouble(MAX_ENERGY_KEY, maxEnergy);
    }

    private static void clearPhoenixData(Player player) {
        // Removes every player-data key the tick uses and leaves the item's own stack ID in place.
        player.getPersistentData().remove(ENERGY_KEY);
        player.getPersistentData().remove(MAX_ENERGY_KEY);
        player.getPersistentData().remove(FAST_TIMER_KEY);
        player.getPersistentData().remove(SLOW_TIMER_KEY);
        player.getPersistentData().remove(TRACKED_STACK_KEY);
        
        AttributeInstance elyAttr = player.getAttribute(CaelusApi.getInstance().getFallFlyingAttribute());
        // Checked before removal, so flight is stopped only when this class had granted it.
        boolean hadPhoenixFlight = elyAttr != null && elyAttr.hasModifier(PHOENIX_ELYTRA_ID);
        if (hadPhoenixFlight) {
            elyAttr.removeModifier(PHOENIX_ELYTRA_ID);
        }

        // Bersihkan Dex jika dicopot
        if (!player.level().isClientSide()) {
            if (hadPhoenixFlight && player.isFallFlying()) player.stopFallFlying();

            AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
            if (fallAttr != null) {
                fallAttr.removeModifier(PHOENIX_FALL_ID);
            }
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class PhoenixTooltip {
        /**
         * LOWEST priority lets it run after other tooltip listeners, so it can strip their Slot:
         * lines and rewrite the first line.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.WING_PHOENIX.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = Math.max(0, Math.min(30, tag.getInt("GearLevel")));
                int dexDisplay = getDexterityDisplay(lvl);
                // Drops every existing line containing Slot:, so only the slot line added below
                // remains.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                double maxEnergy = getMaxEnergy(lvl);
                int regenTicks = getRegenTicks(lvl);
                int drainTicks = getDrainTicks(lvl);
                
                // Per-second rates assume 20 ticks per second: level 10 gives 20/15 for fill and
                // 20/5 for use.
                float fillAmount = 20.0f / regenTicks;
                float useAmount = 20.0f / drainTicks;

                // Formats to one decimal place with a dot under Locale.ROOT, then strips .0, so
                // 1.333 becomes 1.3 and 4.0 becomes 4.
                String fillText = String.format(Locale.ROOT, "%.1f", fillAmount).replace(".0", "");
                String useText = String.format(Locale.ROOT, "%.1f", useAmount).replace(".0", "");

                String pad = "§r         "; 
                
                // --- PASANG ICON ---
                // Kita buat komponen visual icon-nya
                MutableComponent iconComp = Component.literal("\ue001")
                        .withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:wing_phoenix")).withColor(0xFFFFFF));

                // Kita gabungkan icon dengan teks nama LANGSUNG di indeks 0
                event.getToolTip().set(0, Component.literal("")
                        .append(iconComp)
                        .append(Component.literal(" §ePhoenix Wing +" + lvl)));

                // Lines are inserted from index 1 onward, after the rewritten name and before any
                // remaining original lines.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + dexDisplay));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Functions as Elytra after charging"));
                // Matches the tick logic, which resets the pool to 0 whenever it sees a new or
                // swapped stack.
                event.getToolTip().add(i++, Component.literal(" §7Start Energy: 0"));
                event.getToolTip().add(i++, Component.literal(" §7Max Energy: " + (int)maxEnergy));
                event.getToolTip().add(i++, Component.literal(" §7Use Energy: " + useText + "/sec"));
                event.getToolTip().add(i++, Component.literal(" §7Fill Energy: " + fillText + "/sec"));
            }
        }
    }
}
