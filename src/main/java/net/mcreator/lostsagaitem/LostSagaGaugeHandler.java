/*
 * Keeps a per-player skill gauge as two registered attributes, a maximum and a current value, each
 * ranging from 0 to 100 with a default of 10. The mod-bus handlers register both and then, in the
 * attribute-modification event, look up their holders and attach them to players. Until those
 * holders are set, the tick handler, tryConsumeGauge and addGauge all return early. A server-side
 * tick clamps the current value to getMaxGauge and regenerates one point after a wait counted in
 * persistent data. Skills spend the gauge through tryConsumeGauge and gain it through addGauge.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public class LostSagaGaugeHandler {

    private static final double BASE_MAX_GAUGE = 10.0;
    /**
     * The timer must already read 100 when a tick starts, so while below the max one point
     * regenerates every 101 ticks.
     */
    private static final int GAUGE_REGEN_TICKS = 100; // Ticks to wait before regenerating 1 gauge

    /**
     * setSyncable marks each attribute for sending to clients.
     */
    public static final Attribute MAX_GAUGE_INSTANCE = new RangedAttribute("attribute.name.lost_saga_item.max_gauge", BASE_MAX_GAUGE, 0.0, 100.0).setSyncable(true);
    public static final Attribute CURRENT_GAUGE_INSTANCE = new RangedAttribute("attribute.name.lost_saga_item.current_gauge", BASE_MAX_GAUGE, 0.0, 100.0).setSyncable(true);

    /**
     * Set by onAttributeModify. While either holder is null, the tick and gauge methods treat the
     * gauge as not ready.
     */
    public static Holder<Attribute> MAX_GAUGE_HOLDER = null;
    public static Holder<Attribute> CURRENT_GAUGE_HOLDER = null;

    @EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
    public static class ModEvents {
        @SubscribeEvent
        public static void onRegister(RegisterEvent event) {
            event.register(BuiltInRegistries.ATTRIBUTE.key(), helper -> {
                helper.register(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "max_gauge"), LostSagaGaugeHandler.MAX_GAUGE_INSTANCE);
                helper.register(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "current_gauge"), LostSagaGaugeHandler.CURRENT_GAUGE_INSTANCE);
            });
        }

        /**
         * Looks both attributes up by the ids used in onRegister. A missing one leaves its holder
         * null and is not added to players.
         */
        @SubscribeEvent
        public static void onAttributeModify(EntityAttributeModificationEvent event) {
            MAX_GAUGE_HOLDER = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "max_gauge")).orElse(null);
            CURRENT_GAUGE_HOLDER = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "current_gauge")).orElse(null);

            if (MAX_GAUGE_HOLDER != null) event.add(EntityType.PLAYER, MAX_GAUGE_HOLDER);
            if (CURRENT_GAUGE_HOLDER != null) event.add(EntityType.PLAYER, CURRENT_GAUGE_HOLDER);
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item")
    public static class GameEvents {
        @SubscribeEvent
        public static void onPlayerTick(PlayerTickEvent.Post event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                if (MAX_GAUGE_HOLDER == null || CURRENT_GAUGE_HOLDER == null) return;

                // The attribute's own maximum is reset every tick; the effective cap comes from
                // getMaxGauge, not from the attribute value.
                normalizeMaxGaugeAttribute(player);

                double maxGauge = getMaxGauge(player);
                double currentGauge = player.getAttributeValue(CURRENT_GAUGE_HOLDER);

                // Clamps down when the cap has shrunk; for example, a current value of 15 with a
                // max of 12 becomes 12.
                if (currentGauge > maxGauge) {
                    player.getAttribute(CURRENT_GAUGE_HOLDER).setBaseValue(maxGauge);
                    currentGauge = maxGauge;
                }

                CompoundTag nbt = player.getPersistentData();
                int timer = nbt.getInt("GaugeRegenTimer");

                // Trace from timer 0 with current 7 and max 10: ticks 1 to 100 raise the timer to
                // 100, and tick 101 sets current to 8 and the timer to 0. Being full resets the
                // timer, so a gauge that was full starts its first cycle from zero.
                if (currentGauge < maxGauge) {
                    if (timer >= GAUGE_REGEN_TICKS) {
                        player.getAttribute(CURRENT_GAUGE_HOLDER).setBaseValue(Math.min(currentGauge + 1.0, maxGauge));
                        nbt.putInt("GaugeRegenTimer", 0);
                    } else {
                        nbt.putInt("GaugeRegenTimer", timer + 1);
                    }
                } else {
                    nbt.putInt("GaugeRegenTimer", 0);
                }
            }
        }
    }

    /**
     * Forces the base value back to 10 and strips any modifier whose id is in this mod's namespace
     * and has gauge in its path; modifiers from other namespaces stay. Ids are gathered first and
     * removed afterwards, so the modifier collection is not changed while it is being iterated.
     */
    private static void normalizeMaxGaugeAttribute(Player player) {
        if (player == null || MAX_GAUGE_HOLDER == null) return;
        AttributeInstance maxAttr = player.getAttribute(MAX_GAUGE_HOLDER);
        if (maxAttr == null) return;
        if (Math.abs(maxAttr.getBaseValue() - BASE_MAX_GAUGE) > 0.0001D) {
            maxAttr.setBaseValue(BASE_MAX_GAUGE);
        }

        // Remove this mod's gauge modifiers so the max gauge attribute stays at the base value.
        List<ResourceLocation> removeIds = new ArrayList<>();
        for (AttributeModifier modifier : maxAttr.getModifiers()) {
            ResourceLocation id = modifier.id();
            if (id == null) continue;
            if ("lost_saga_item".equals(id.getNamespace()) && id.getPath().contains("gauge")) {
                removeIds.add(id);
            }
        }
        for (ResourceLocation id : removeIds) maxAttr.removeModifier(id);
    }

    /**
     * Example: a bonus of 35 gives 45, a bonus of 120 is capped to 100, and a negative bonus
     * counts as 0, giving 10. A null player gets the base of 10.
     */
    public static double getMaxGauge(Player player) {
        if (player == null) return BASE_MAX_GAUGE;
        // Base gauge plus the player's gauge bonus, capped at 100.
        double medalGauge = Math.max(0.0D, LostSagaAttributeAccess.gauge(player));
        return Math.min(100.0D, BASE_MAX_GAUGE + medalGauge);
    }

    /**
     * Needs a non-null player with the gauge attribute present. Relic mode refuses the cast before
     * any gauge check. On success the full amount is taken; for example, a current value of 3 with
     * an amount of 3 leaves 0, and the game time is stored in LS_LastSkillCastTick. On a shortfall
     * nothing changes, and server players see the required amount in the action bar, truncated, so
     * 2.5 shows as 2.
     */
    public static boolean tryConsumeGauge(Player player, double amount) {
        if (CURRENT_GAUGE_HOLDER == null) return false;
        if (RelicModeBlocker.isRelicMode(player)) {
            RelicModeBlocker.denyAction(player, "§c< RELIC MODE : SKILL DISABLED >");
            return false;
        }
        double current = player.getAttributeValue(CURRENT_GAUGE_HOLDER);
        if (current >= amount) {
            player.getAttribute(CURRENT_GAUGE_HOLDER).setBaseValue(current - amount);
            if (player instanceof ServerPlayer sp) {
                player.getPersistentData().putLong("LS_LastSkillCastTick", sp.serverLevel().getGameTime());
            }
            return true;
        } else {
            if (player instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.literal("§c[!] Not enough Gauge! Need " + (int) amount), true);
            }
            return false;
        }
    }

    /**
     * Adds the amount and caps the result at getMaxGauge: a current value of 9 plus 5 with a max
     * of 10 gives 10.
     */
    public static void addGauge(Player player, double amount) {
        if (CURRENT_GAUGE_HOLDER == null) return;
        double current = player.getAttributeValue(CURRENT_GAUGE_HOLDER);
        double max = getMaxGauge(player);
        player.getAttribute(CURRENT_GAUGE_HOLDER).setBaseValue(Math.min(current + amount, max));
    }
}
