/*
 * Keeps an energy pool from 0 to 100 in each player's persistent data for an equipped item whose
 * registry path contains "guardian_cape". The pool is split into two to four equal shield shares
 * by gear level. onPlayerTick finds the item, updates a fall-damage modifier, and recharges one
 * share per 200-tick countdown. On the server it also spawns, trims and orbits item-display
 * entities held in ACTIVE_CAPES so they match the stored energy. onIncomingDamage reads the same
 * energy key and countdown, spends one share to cancel projectile damage and drops one display.
 * Logout and death reset that state, and the nested tooltip class reuses the same shield and
 * energy helpers.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.SlotResult;

/**
 * GuardianCapeHandler
 *
 * Orbiting shields that block projectile damage, each costing a share of the
 * cape's energy; fall damage is reduced by 1% per effective gear level
 * (effective gear level = max(0, min(30, GearLevel))).
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class GuardianCapeHandler {
    /**
     * A single fixed modifier id lets the tick handler replace its fall-damage modifier in place
     * instead of stacking a new one each tick.
     */
    private static final ResourceLocation GC_FALL_BOOST = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "guardian_cape_fall");
    /**
     * Maps a player UUID to that player's orbiting display entities. Entities are only added on
     * the server, and the list order matters because removals always take the last entry.
     */
    private static final Map<UUID, List<Display.ItemDisplay>> ACTIVE_CAPES = new ConcurrentHashMap<>();

    // NBT keys
    private static final String GC_CUSTOM_CD = "gc_custom_cd";
    /**
     * Client-only flag that marks a cooldown as already accounted for, so the client deducts one
     * share per cooldown rather than one per tick.
     */
    private static final String GC_CLIENT_SYNC = "GuardianCapeClientSync";

    // Helpers
    private static ListTag floatList3(float x, float y, float z) {
        // Builds a three-float list for the vector fields (scale, translation) of a display
        // transformation tag.
        ListTag l = new ListTag();
        l.add(FloatTag.valueOf(x));
        l.add(FloatTag.valueOf(y));
        l.add(FloatTag.valueOf(z));
        return l;
    }

    /**
     * Builds a four-float list for rotation quaternions; (0, 0, 0, 1) is the identity rotation.
     */
    private static ListTag floatList4(float x, float y, float z, float w) {
        ListTag l = new ListTag();
        l.add(FloatTag.valueOf(x));
        l.add(FloatTag.valueOf(y));
        l.add(FloatTag.valueOf(z));
        l.add(FloatTag.valueOf(w));
        return l;
    }

    /**
     * A missing GearLevel key reads as 0. Out-of-range values are clamped, for example 45 becomes
     * 30 and -3 becomes 0.
     */
    private static int getGearLevel(ItemStack stack) {
        int lvl = stack.has(DataComponents.CUSTOM_DATA)
            ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
            : 0;
        return Math.max(0, Math.min(30, lvl)); // clamp to [0..30]
    }

    /**
     * Shield slots for Guardian Cape:
     * - level 30 => 4
     * - level 15..29 => 3
     * - below 15 => 2
     */
    private static int getMaxShields(int effectiveLvl) {
        // Worked cases: level 30 gives 4 shields, level 20 gives 3, level 14 gives 2.
        if (effectiveLvl >= 30) {
            return 4;
        } else if (effectiveLvl >= 15) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * maxShields is always 2, 3 or 4 from getMaxShields, so this gives 50, 33.33… or 25 and never
     * divides by zero.
     */
    private static double getEnergyPerShield(int maxShields) {
        return 100.0 / maxShields;
    }

    private static int getShieldCount(double energy, double energyPerShield, int maxShields) {
        // The small epsilon absorbs rounding: three recharges of 33.333… may sum to 99.99999…, and
        // dividing that by 33.333… would floor to 2 without it, instead of 3.
        int count = (int) Math.floor((energy + 0.0001) / energyPerShield);
        return Math.max(0, Math.min(maxShields, count));
    }

    /**
     * Takes from the tail, the same end the tick handler trims, so the list stays consistent
     * between the two paths.
     */
    private static void removeOneShieldVisual(Player player) {
        List<Display.ItemDisplay> shields = ACTIVE_CAPES.get(player.getUUID());
        if (shields != null && !shields.isEmpty()) {
            Display.ItemDisplay d = shields.remove(shields.size() - 1);
            if (d != null) d.discard();
        }
    }

    /**
     * Discards every display but keeps the now-empty list in the map, so later ticks reuse it.
     */
    private static void clearVisualShields(Player player) {
        List<Display.ItemDisplay> shields = ACTIVE_CAPES.get(player.getUUID());
        if (shields != null && !shields.isEmpty()) {
            for (Display.ItemDisplay d : shields) {
                if (d != null) d.discard();
            }
            shields.clear();
        }
    }

    /**
     * Runs after each player update on both logical sides. Each side keeps its own copy of
     * persistent data, and only the server touches entities and attributes.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        CompoundTag data = player.getPersistentData();

        // 1. PREPARE REFERENCES
        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        // Creates the list even when no cape is worn, so the cleanup branch and the damage handler
        // always find an entry.
        List<Display.ItemDisplay> shields = ACTIVE_CAPES.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());

        // Matching on a path substring lets every cape variant share this logic. The energy keys
        // below are built from the matched item's own path.
        Optional<SlotResult> activeGear = LostSagaCuriosFilter.findActive(player,
            stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().contains("guardian_cape")
        );

        if (activeGear.isPresent()) {
            ItemStack stack = activeGear.get().stack();
            String itemPath = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
            // Energy is stored per item path, so different variants keep separate energy values.
            String energyKey = itemPath + "_energy";
            String maxEnergyKey = itemPath + "_max_energy";
            data.putString("GC_LastEnergyKey", energyKey);

            // Use helper functions for gear scaling
            int effectiveLvl = getGearLevel(stack); // clamped 0..30
            int maxShields = getMaxShields(effectiveLvl);
            double energyPerShield = getEnergyPerShield(maxShields);

            // --- Damage Reduction Scaling ---
            // 1% fall damage reduction per effective gear level
            // (projectile blocking is handled by the energy/shields)
            if (!player.level().isClientSide() && fallAttr != null) {
                // Reduction is applied as a negative addition
                double fallBonus = -0.01 * effectiveLvl;

                // The epsilon comparison avoids removing and re-adding an equal modifier every
                // tick. For example, level 12 adds -0.12 to the fall damage multiplier.
                AttributeModifier current = fallAttr.getModifier(GC_FALL_BOOST);

                // Only update if the value differs from the current modifier
                if (current == null || Math.abs(current.amount() - fallBonus) > 0.0001) {
                    fallAttr.removeModifier(GC_FALL_BOOST);

                    // At level 0 the old modifier is removed and nothing is added, because the
                    // bonus would be zero.
                    if (effectiveLvl > 0) {
                        // Reapply as a transient modifier
                        fallAttr.addTransientModifier(new AttributeModifier(
                            GC_FALL_BOOST,
                            fallBonus,
                            AttributeModifier.Operation.ADD_VALUE
                        ));
                    }
                }
            }
            // A newly worn cape starts with empty energy and must charge up before any shield
            // appears.
            if (!data.contains(energyKey)) data.putDouble(energyKey, 0.0);

            // 2. ENERGY CALCULATION LOGIC
            double energy = data.getDouble(energyKey);

            // Client-side sync: deduct one shield's energy once when the item cooldown starts
            if (player.level().isClientSide()) {
                // The server puts a 10-tick cooldown on the item when it spends a share. Once that
                // cooldown is seen here, the client deducts one share from its own copy, and the
                // flag resets when the cooldown ends.
                boolean onCd = player.getCooldowns().isOnCooldown(stack.getItem());
                if (onCd) {
                    if (!data.getBoolean(GC_CLIENT_SYNC)) {
                        energy = Math.max(0, energy - energyPerShield);
                        data.putDouble(energyKey, energy);
                        data.putBoolean(GC_CLIENT_SYNC, true);
                    }
                } else {
                    data.putBoolean(GC_CLIENT_SYNC, false);
                }
            }

            // Recharge one shield's energy every 200 ticks until full
            int customCd = data.getInt(GC_CUSTOM_CD);
            // Anything at or above 99.9999 counts as full, to tolerate the float sums of shares
            // such as 33.333….
            if (energy < 99.9999) {
                // A zero counter starts a new 200-tick countdown. A countdown already in progress
                // carries on, so a refill after a block can come in under 200 ticks.
                if (customCd <= 0) customCd = 200;
                customCd--;
                data.putInt(GC_CUSTOM_CD, customCd);

                // Trace with 2 shields from energy 0: after 200 ticks energy is 50 and the counter
                // resets to 200; after 200 more it is 100 and the counter stays 0.
                if (customCd <= 0) {
                    energy = Math.min(100.0, energy + energyPerShield);
                    if (energy < 99.9999) data.putInt(GC_CUSTOM_CD, 200);
                    else data.putInt(GC_CUSTOM_CD, 0);
                }
            } else {
                // Snaps to exactly 100 so rounding drift never accumulates while full.
                energy = 100.0;
                data.putInt(GC_CUSTOM_CD, 0);
            }

            data.putDouble(energyKey, energy);
            // Max energy is always stored as 100
            data.putDouble(maxEnergyKey, 100.0);

            // 3. VISUALS
            if (!player.level().isClientSide() && player.isAlive()) {
                // Shields left behind in another level (after a dimension change) are dropped so
                // they are respawned beside the player.
                shields.removeIf(d -> {
                    if (d.level() == player.level()) return false;
                    d.discard();
                    return true;
                });
                // The target count follows the current energy; for example, energy 66.67 with 3
                // maximum shields gives 2 displays.
                int targetShieldCount = getShieldCount(energy, energyPerShield, maxShields);

                // Sync Shield Count (Add)
                if (shields.size() < targetShieldCount) {
                    while (shields.size() < targetShieldCount) {
                        // The display is set up through NBT. Its default state is saved,
                        // billboard, item and transformation are overwritten, and the tag is
                        // loaded back. A null create stops the loop.
                        Display.ItemDisplay d = EntityType.ITEM_DISPLAY.create(player.level());
                        if (d == null) break;
                        d.setPos(player.getX(), player.getY() + 1.0, player.getZ());
                        CompoundTag t = new CompoundTag();
                        // Saving first keeps the position set above and all default fields in the
                        // tag that load reads.
                        d.saveWithoutId(t);
                        t.putString("billboard", "none");
                        CompoundTag item = new CompoundTag();
                        item.putString("id", "lost_saga_item:shield_guardian_cape");
                        item.putInt("count", 1);
                        t.put("item", item);
                        CompoundTag trans = new CompoundTag();
                        trans.put("scale", floatList3(0.7F, 0.7F, 0.7F));
                        trans.put("translation", floatList3(0F, 0F, 0F));
                        trans.put("left_rotation", floatList4(0F, 0F, 0F, 1F));
                        trans.put("right_rotation", floatList4(0F, 0F, 0F, 1F));
                        t.put("transformation", trans);
                        // One-tick interpolation and teleport durations smooth the per-tick
                        // teleports done by the orbit code below.
                        t.putInt("interpolation_duration", 1);
                        t.putInt("teleport_duration", 1);
                        d.load(t);
                        // Labels the entity with a scoreboard tag so it can be picked out from
                        // other displays.
                        d.addTag("GuardianCapeDummy");
                        ((ServerLevel)player.level()).addFreshEntity(d);
                        shields.add(d);
                    }
                    // Plays once on any tick that added displays, not once per display added.
                    player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8F, 1.5F);
                }

                // Sync Shield Count (Remove)
                while (shields.size() > targetShieldCount) {
                    // Trims from the tail, matching removeOneShieldVisual.
                    Display.ItemDisplay d = shields.remove(shields.size() - 1);
                    if (d != null) d.discard();
                }

                // Orbit shields around the player
                if (!shields.isEmpty()) {
                    // At 4 degrees per tick the ring turns once every 90 ticks. angleStep spaces
                    // the shields evenly, for example 120 degrees apart for 3, on a radius of 2
                    // blocks at player height plus 1.
                    float spinSpeed = 4.0F;
                    float baseAngle = player.tickCount * spinSpeed;
                    float angleStep = 360.0F / shields.size();
                    for (int i = 0; i < shields.size(); i++) {
                        Display.ItemDisplay d = shields.get(i);
                        float angleDeg = baseAngle + (angleStep * i);
                        double angleRad = Math.toRadians(angleDeg);
                        double tx = player.getX() + (Math.cos(angleRad) * 2.0);
                        double tz = player.getZ() + (Math.sin(angleRad) * 2.0);
                        double ty = player.getY() + 1.0;
                        d.teleportTo(tx, ty, tz);
                        d.setYRot(angleDeg - 90);
                        d.setXRot(0);
                    }
                }
            }
        } else {
            // Cleanup when cape removed
            if (!player.level().isClientSide()) clearVisualShields(player);
            // While no cape is worn, the stored energy is reset to 0 every tick, so re-equipping
            // always starts charging from empty.
            String energyKey = BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.GUARDIAN_CAPE.get()).getPath() + "_energy";
            data.putDouble(energyKey, 0.0);
            data.putDouble(BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.GUARDIAN_CAPE.get()).getPath() + "_max_energy", 100.0);
            data.putInt(GC_CUSTOM_CD, 0);
            data.remove(GC_CLIENT_SYNC);
            if (!player.level().isClientSide() && fallAttr != null && fallAttr.hasModifier(GC_FALL_BOOST)) {
                fallAttr.removeModifier(GC_FALL_BOOST);
            }
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Acts only on server players, where the energy it spends is authoritative.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;

        LostSagaCuriosFilter.findActive(player,
            stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().contains("guardian_cape")
        ).ifPresent(result -> {
            // Only block projectile damage
            Entity directSource = event.getSource().getDirectEntity();
            // Either a projectile entity as the direct source or a damage type in the projectile
            // tag counts as a projectile.
            boolean isProjectile = (directSource instanceof net.minecraft.world.entity.projectile.Projectile)
                || event.getSource().is(DamageTypeTags.IS_PROJECTILE);
            if (!isProjectile) return;

            CompoundTag data = player.getPersistentData();
            String itemPath = BuiltInRegistries.ITEM.getKey(result.stack().getItem()).getPath();
            String energyKey = itemPath + "_energy";

            // Shield tier from gear level
            int effectiveLvl = getGearLevel(result.stack());
            int maxShields = getMaxShields(effectiveLvl);
            double energyPerShield = getEnergyPerShield(maxShields);

            double energy = data.getDouble(energyKey);
            // Uses the same epsilon as getShieldCount, so energy of 33.3333 still pays for one of
            // three shields.
            if (energy >= (energyPerShield - 0.0001)) {
                // Cancelling the event blocks the whole hit, not just part of its damage.
                event.setCanceled(true);

                // Spend one shield from persistent energy
                double newEnergy = Math.max(0, energy - energyPerShield);
                data.putDouble(energyKey, newEnergy);

                // Visual removal + cooldowns
                removeOneShieldVisual(player);
                // This cooldown is the signal the client tick uses to deduct its own copy of the
                // energy.
                player.getCooldowns().addCooldown(result.stack().getItem(), 10);
                // Starts the recharge countdown only when none is running, so a countdown already
                // in progress is not restarted.
                if (data.getInt(GC_CUSTOM_CD) <= 0) data.putInt(GC_CUSTOM_CD, 200);

                ServerLevel w = (ServerLevel) player.level();
                w.playSound(null, player.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0F, 0.8F);
                w.playSound(null, player.blockPosition(), SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 0.8F, 1.2F);
                LostSagaParticleHelper.force(w, ParticleTypes.ENCHANTED_HIT, player.getX(), player.getY() + 1.0, player.getZ(), 30, 0.6, 0.6, 0.6, 0.2);
            }
        });
    }

    /**
     * Applies the same reset as the tick handler's no-cape branch, but from events that fire
     * outside the tick.
     */
    private static void clearPlayerShields(Player player) {
        clearVisualShields(player);
        String energyKey = BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.GUARDIAN_CAPE.get()).getPath() + "_energy";
        String maxEnergyKey = BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.GUARDIAN_CAPE.get()).getPath() + "_max_energy";
        player.getPersistentData().putDouble(energyKey, 0.0);
        player.getPersistentData().putDouble(maxEnergyKey, 100.0); // Ensure max stays 100
        player.getPersistentData().putInt(GC_CUSTOM_CD, 0);
        player.getPersistentData().remove(GC_CLIENT_SYNC);
        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        if (!player.level().isClientSide() && fallAttr != null && fallAttr.hasModifier(GC_FALL_BOOST)) {
            fallAttr.removeModifier(GC_FALL_BOOST);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Discards the leaving player's displays and resets the stored energy, recharge counter
        // and fall modifier.
        clearPlayerShields(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Resets only for server players, where the displays and the attribute modifier live.
        if (event.getEntity() instanceof ServerPlayer player) clearPlayerShields(player);
    }

    /**
     * Registered only on the client distribution, where tooltips are built.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class GuardianCapeTooltip {
        /**
         * Lowest priority runs this after other listeners, so it can remove the lines they added
         * and rebuild them.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
            String itemPath = key == null ? "" : key.getPath();
            // A null registry key is treated as an empty path, so the item does not match.
            if (!itemPath.contains("guardian_cape")) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                : new CompoundTag();
            int lvl = tag.getInt("GearLevel");

            // Same clamp as getGearLevel. The title still shows the raw level, while the stats use
            // the clamped one.
            int effectiveLvl = Math.max(0, Math.min(30, lvl));

            // Compute shield/fill stats using the same helpers used for gameplay
            int maxShields = getMaxShields(effectiveLvl);
            double fillPrc = getEnergyPerShield(maxShields);

            // One-decimal format with ".0" stripped: 33.333… shows as "33.3", and 50 and 25 show
            // as "50" and "25".
            String fillStr = String.format(java.util.Locale.ROOT, "%.1f", fillPrc).replace(".0", "");

            // Remove existing lines that are rebuilt below
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
            event.getToolTip().removeIf(c -> c.getString().contains("Dexterity")); // remove any reported dexterity lines
            event.getToolTip().removeIf(c -> c.getString().contains("Passive:"));
            event.getToolTip().removeIf(c -> c.getString().contains("Shield:"));
            event.getToolTip().removeIf(c -> c.getString().contains("Fill:"));

            // The reset code plus spaces indents these lines past the icon in the title.
            String pad = "§r         ";

            // A single glyph rendered from the cape's own font, in white, used as the title icon.
            var iconComp = net.minecraft.network.chat.Component.literal("\uE001")
                .withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:guardian_cape"))
                    .withColor(0xFFFFFF));

            // Index 0 must exist before set replaces the title line.
            if (event.getToolTip().isEmpty()) {
                event.getToolTip().add(net.minecraft.network.chat.Component.literal(""));
            }

            // Title line with gear level
            event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("")
                .append(iconComp)
                .append(net.minecraft.network.chat.Component.literal(" §eGuardian Cape +" + lvl)));

            // Slot and Dexterity header (uses effectiveLvl)
            int i = 1;
            // Lines are inserted in order from index 1, directly below the title and above any
            // lines left from other listeners.
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§6Slot: §eAccessories"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§9Dexterity +" + effectiveLvl));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));

            // Passive description + Shield / Fill lines (dynamic)
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fPassive: Grants Aegis Shields to block incoming projectiles"));
            // For example, level 15 shows "Shield: 3 (33.3% Energy/Shield)".
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7Shield: " + maxShields + " (" + fillStr + "% Energy/Shield)"));
            // Ten seconds is the 200-tick recharge countdown at 20 ticks per second.
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7Fill: " + fillStr + "% / 10s"));
        }
    }
}
