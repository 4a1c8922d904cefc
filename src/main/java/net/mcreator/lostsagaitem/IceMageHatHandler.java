/*
 * Implements a helmet-slot active skill and passive for one curio item. While the item is worn it
 * grants movement speed scaled by the stack's GearLevel; when cast, it spends shared gauge to
 * start a ten-second buff that freezes any non-allied living attacker who hits the wearer. All
 * buff and cooldown state lives in the player's persistent NBT under IceMageHat_ keys: castSkill
 * writes it, the damage hook reads it, and onPlayerTick counts it down every server tick.
 * cancelBuff ends a buff by clearing those keys and, when asked, starting a cooldown that shrinks
 * with level and helmet cooldown reduction. A client-only nested class rewrites the item tooltip
 * from the same formulas.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class IceMageHatHandler {

    /**
     * Buff length in ticks; at 20 ticks per second this is the ten seconds shown in the tooltip.
     */
    private static final int BUFF_TICKS = 200;
    private static final int MIN_FREEZE_TICKS = 40;
    private static final int MAX_FREEZE_TICKS = 100;
    private static final int MIN_CD_TICKS = 400;
    private static final int MAX_CD_TICKS = 600;

    private static final double GAUGE_COST = 2.0;

    /**
     * A fixed id lets the tick handler find, compare and replace its own speed modifier instead of
     * stacking new ones.
     */
    private static final ResourceLocation SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "ice_mage_hat_speed");

    private static final DustParticleOptions ICE_DUST =
            new DustParticleOptions(
                    new Vector3f(0.45f, 0.85f, 1.0f),
                    1.15F
            );
    private static final DustParticleOptions WHITE_DUST =
            new DustParticleOptions(
                    new Vector3f(0.95f, 0.95f, 1.0f),
                    0.95F
            );

    /**
     * The NBT key is built from the hat's registry path, so it follows the item's registered name;
     * it is paired with maxEnergyKey and written by setActiveEnergy.
     */
    private static String energyKey() {
        return BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.ICE_MAGE_HAT.get()).getPath() + "_energy";
    }

    private static String maxEnergyKey() {
        return BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.ICE_MAGE_HAT.get()).getPath() + "_max_energy";
    }

    /**
     * Stores the remaining buff as a 0–100 percentage plus a fixed max of 100. The max is floored
     * at 1 so there is never a division by zero; 150 of 200 ticks left gives 75.0.
     */
    private static void setActiveEnergy(CompoundTag data, int remaining, int max) {
        int safeMax = Math.max(1, max);
        double energy = Math.max(0.0, Math.min(100.0, (remaining * 100.0) / safeMax));
        data.putDouble(energyKey(), energy);
        data.putDouble(maxEnergyKey(), 100.0);
    }

    /**
     * Removes both energy keys so no stale bar remains once the buff ends.
     */
    private static void clearActiveEnergy(CompoundTag data) {
        data.remove(energyKey());
        data.remove(maxEnergyKey());
    }

    /**
     * Reads GearLevel from the stack's custom data and clamps it to 1–30. A stack with no custom
     * data, or with no GearLevel (read as 0), counts as level 1.
     */
    private static int getEffectiveLevel(ItemStack stack) {
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            return Math.max(1, Math.min(30, tag.getInt("GearLevel")));
        }
        return 1;
    }

    /**
     * Interpolates linearly from 2 s at level 1 to 5 s at level 30, then converts to ticks; level
     * 15 gives 2 + 3 × 14/29 ≈ 3.45 s, which rounds to 69 ticks.
     */
    private static int getFreezeTicks(int effectiveLvl) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        float seconds = 2.0f + ((MAX_FREEZE_TICKS - MIN_FREEZE_TICKS) / 20.0f) * ((lvl - 1) / 29.0f);
        return Math.round(seconds * 20.0f);
    }

    /**
     * Cooldown falls linearly from 30 s at level 1 to 20 s at level 30, then is scaled by (1 −
     * cdr); level 1 with cdr 0.2 gives 30 × 20 × 0.8 = 480 ticks.
     */
    private static int getCooldownTicks(int effectiveLvl, float cdr) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        float cdSec = 30.0f - (lvl - 1) * ((30.0f - 20.0f) / 29.0f);
        return Math.round(cdSec * 20.0f * (1.0f - cdr));
    }

    /**
     * Gives the same seconds value as getCooldownTicks before reduction and rounding, so the
     * tooltip text matches the cooldown actually applied.
     */
    private static float getCooldownSecRaw(int effectiveLvl) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        return 30.0f - (lvl - 1) * ((30.0f - 20.0f) / 29.0f);
    }

    /**
     * Formats to one decimal and drops a trailing ".0", so 3.0 prints as "3" and 3.4 as "3.4".
     */
    private static String clean(float value) {
        return String.format(java.util.Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    /**
     * Decides who the freeze never hits: the owner, allied players, the owner's tamed animals, any
     * armor stand, and entities whose persistent data names the owner under one of three UUID
     * keys. A null owner makes every entity count as hostile.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;

        CompoundTag nbt = e.getPersistentData();
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Entry point for callers holding a plain Player; a player that is not a ServerPlayer is
     * ignored, so the skill only runs server-side.
     */
    public static void executeServerSkill(Player playerIn) {
        if (playerIn instanceof ServerPlayer player) {
            castSkill(player);
        }
    }

    /**
     * Casting does nothing while dead, on cooldown, already buffed, without the hat active, or
     * without enough gauge. The gauge check comes after the others, so a cast refused for cooldown
     * or an active buff spends no gauge.
     */
    public static void castSkill(ServerPlayer player) {
        if (!player.isAlive() || player.level().isClientSide()) {
            return;
        }

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ICE_MAGE_HAT.get())
                .ifPresent(result -> {
                    CompoundTag data = player.getPersistentData();

                    if (data.getInt("IceMageHat_CD") > 0) {
                        return;
                    }
                    if (data.getInt("IceMageHat_BuffTimer") > 0) {
                        return;
                    }

                    // SHARED GAUGE CHECK - 2.0 gauge cost for 10 second duration
                    if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) {
                        return;
                    }

                    // Level and freeze length are captured now, so gear changes during the buff do
                    // not alter it. The active set slot is locked too, with 0 treated as set 1 as
                    // in onPlayerTick.
                    int effectiveLvl = getEffectiveLevel(result.stack());
                    int gearSet = data.getInt("ActiveLostSagaSlot");

                    data.putInt("IceMageHat_LockedSet", gearSet == 0 ? 1 : gearSet);
                    data.putInt("IceMageHat_BuffTimer", BUFF_TICKS);
                    data.putInt("IceMageHat_Level", effectiveLvl);
                    data.putInt("IceMageHat_FreezeTicks", getFreezeTicks(effectiveLvl));

                    // Starts the energy bar at 100.
                    setActiveEnergy(data, BUFF_TICKS, BUFF_TICKS);

                    ServerLevel world = player.serverLevel();

                    world.playSound(
                            null,
                            player.getX(), player.getY(), player.getZ(),
                            SoundEvents.PLAYER_HURT_FREEZE,
                            SoundSource.PLAYERS,
                            1.0F, 1.4F
                    );

                    LostSagaParticleHelper.force(
                            world,
                            ParticleTypes.SNOWFLAKE,
                            player.getX(), player.getY() + 1.0D, player.getZ(),
                            35,
                            0.6D, 0.8D, 0.6D,
                            0.08D
                    );

                    player.displayClientMessage(
                            Component.literal("§b§l[ICE MAGE ACTIVE]"),
                            true
                    );
                });
    }

    /**
     * When a buffed server player is hit, the counter-freeze runs before damage is applied. The
     * damage itself is left unchanged; only the attacker is affected.
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent.Pre event) {
        LivingEntity victim = event.getEntity();
        if (!(victim instanceof ServerPlayer player)) {
            return;
        }
        if (player.level().isClientSide()) {
            return;
        }

        CompoundTag data = player.getPersistentData();

        if (data.getInt("IceMageHat_BuffTimer") <= 0) {
            return;
        }

        // getEntity returns the responsible entity, such as the shooter of a projectile, so ranged
        // attackers are frozen too.
        Entity attacker = event.getSource().getEntity();
        if (!(attacker instanceof LivingEntity target) || !target.isAlive()) {
            return;
        }

        if (isAlly(target, player)) {
            return;
        }

        // The stored freeze length is floored at 40 ticks, which also covers a missing key read as
        // 0; the level is clamped the same way as at cast time.
        int freezeTicks = Math.max(MIN_FREEZE_TICKS, data.getInt("IceMageHat_FreezeTicks"));
        int effectiveLvl = Math.max(1, Math.min(30, data.getInt("IceMageHat_Level")));

        // Break damage comes from NewIcemanEffectHandler for the captured level and is passed
        // along with the freeze length and the owner's UUID.
        float explosionDamage = NewIcemanEffectHandler.getBreakDamageForLevel(effectiveLvl);

        NewIcemanEffectHandler.applyNewIceman(target, freezeTicks, 0, player.getUUID(), effectiveLvl, explosionDamage);

        ServerLevel world = player.serverLevel();
        LostSagaParticleHelper.force(
                world,
                ParticleTypes.SNOWFLAKE,
                target.getX(),
                target.getY() + target.getBbHeight() * 0.5D,
                target.getZ(),
                35,
                0.45D, 0.60D, 0.45D,
                0.05D
        );

        world.playSound(
                null,
                target.blockPosition(),
                SoundEvents.PLAYER_HURT_FREEZE,
                SoundSource.NEUTRAL,
                1.0F,
                0.8F
        );
    }

    /**
     * Re-applies the item cooldown from the NBT counter after joining, so the client shows the
     * cooldown that remains.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("IceMageHat_CD");
            if (cd > 0) {
                player.getCooldowns().addCooldown(LostSagaItemModItems.ICE_MAGE_HAT.get(), cd);
            }
        }
    }

    /**
     * Logging out mid-buff ends the buff without starting a cooldown. An earlier IceMageHat_CD
     * value is left untouched.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag data = player.getPersistentData();
            if (data.getInt("IceMageHat_BuffTimer") > 0) {
                data.putInt("IceMageHat_BuffTimer", 0);
                data.remove("IceMageHat_LockedSet");
                data.remove("IceMageHat_Level");
                data.remove("IceMageHat_FreezeTicks");
                clearActiveEnergy(data);
                player.getCooldowns().removeCooldown(LostSagaItemModItems.ICE_MAGE_HAT.get());
            }
        }
    }

    /**
     * Runs every server tick for each player. It refreshes the passive speed, ends the buff if the
     * hat is no longer active, counts the cooldown down by one, then advances the buff.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.level().isClientSide()) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ICE_MAGE_HAT.get())
                .ifPresentOrElse(r -> {
                    // The passive uses the raw level clamped to 0–30, so a stack without GearLevel
                    // gives no speed, whereas the active skill treats such a stack as level 1.
                    int lvl = r.stack().has(DataComponents.CUSTOM_DATA)
                            ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                            : 0;
                    int passiveLvl = Math.max(0, Math.min(30, lvl));
                    // Each level adds 1% of base speed; level 12 gives 0.12 under
                    // ADD_MULTIPLIED_BASE.
                    double speedBonus = passiveLvl * 0.01;

                    if (speedAttr != null) {
                        AttributeModifier mod = speedAttr.getModifier(SPEED_ID);
                        // The modifier is replaced only when it is missing or its amount differs,
                        // which avoids a remove and add every tick; at level 0 it is only removed.
                        if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                            speedAttr.removeModifier(SPEED_ID);
                            if (passiveLvl > 0) {
                                speedAttr.addTransientModifier(
                                        new AttributeModifier(
                                                SPEED_ID,
                                                speedBonus,
                                                AttributeModifier.Operation.ADD_MULTIPLIED_BASE
                                        )
                                );
                            }
                        }
                    }
                }, () -> {
                    // With the hat not active, the speed bonus is removed and any running buff
                    // ends with a full cooldown.
                    if (speedAttr != null && speedAttr.hasModifier(SPEED_ID)) {
                        speedAttr.removeModifier(SPEED_ID);
                    }
                    if (data.getInt("IceMageHat_BuffTimer") > 0) {
                        cancelBuff(player, true);
                    }
                });

        // The cooldown is counted here in NBT, and this is the value castSkill checks.
        int cd = data.getInt("IceMageHat_CD");
        if (cd > 0) {
            data.putInt("IceMageHat_CD", cd - 1);
        }

        int timer = data.getInt("IceMageHat_BuffTimer");
        if (timer > 0) {
            int currentSet = data.getInt("ActiveLostSagaSlot") == 0 ? 1 : data.getInt("ActiveLostSagaSlot");
            int lockedSet = data.getInt("IceMageHat_LockedSet") == 0 ? 1 : data.getInt("IceMageHat_LockedSet");

            // Switching to a gear set other than the one locked at cast time ends the buff early,
            // except for players accepted by LostSagaCommand.isLsmodCheat.
            if (currentSet != lockedSet && !LostSagaCommand.isLsmodCheat(player)) {
                cancelBuff(player, true);
                return;
            }

            spawnBuffSpiral(player.serverLevel(), player);

            timer--;
            data.putInt("IceMageHat_BuffTimer", timer);
            // The energy bar tracks the timer; 100 ticks left of 200 shows 50.
            setActiveEnergy(data, timer, BUFF_TICKS);

            // On the last tick, cancelBuff ends the buff and also starts the cooldown.
            if (timer <= 0) {
                cancelBuff(player, true);
            }
        }
    }

    /**
     * Draws three strands 120° apart that orbit at radius 0.85, turning 0.45 rad per tick. Each
     * strand climbs from near the feet to the top of the hitbox over a 28-tick cycle, offset 7
     * ticks per strand, and snowflakes are added on even ticks only.
     */
    private static void spawnBuffSpiral(ServerLevel world, ServerPlayer player) {
        double baseY = player.getY() + 0.2D;
        double height = player.getBbHeight();
        double radius = 0.85D;

        for (int i = 0; i < 3; i++) {
            double angle = (player.tickCount * 0.45D) + (i * (Math.PI * 2.0D / 3.0D));
            double y = baseY + ((player.tickCount + i * 7) % 28) / 28.0D * height;

            double x = player.getX() + Math.cos(angle) * radius;
            double z = player.getZ() + Math.sin(angle) * radius;

            LostSagaParticleHelper.force(world, ICE_DUST, x, y, z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            LostSagaParticleHelper.force(world, WHITE_DUST, x, y + 0.05D, z, 1, 0.02D, 0.02D, 0.02D, 0.0D);

            if ((player.tickCount % 2) == 0) {
                LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, x, y, z, 1, 0.02D, 0.02D, 0.02D, 0.01D);
            }
        }
    }

    /**
     * The level is read before its key is removed because the cooldown length depends on it. The
     * item cooldown is cleared first; when startCooldown is set, it is replaced by the new
     * cooldown, which is also stored in IceMageHat_CD for the tick counter.
     */
    private static void cancelBuff(ServerPlayer player, boolean startCooldown) {
        CompoundTag data = player.getPersistentData();
        int effectiveLvl = Math.max(1, Math.min(30, data.getInt("IceMageHat_Level")));

        data.putInt("IceMageHat_BuffTimer", 0);
        data.remove("IceMageHat_LockedSet");
        data.remove("IceMageHat_Level");
        data.remove("IceMageHat_FreezeTicks");
        clearActiveEnergy(data);

        player.getCooldowns().removeCooldown(LostSagaItemModItems.ICE_MAGE_HAT.get());

        if (startCooldown) {
            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
            int cdTicks = getCooldownTicks(effectiveLvl, cdr);
            data.putInt("IceMageHat_CD", cdTicks);
            player.getCooldowns().addCooldown(LostSagaItemModItems.ICE_MAGE_HAT.get(), cdTicks);

            player.level().playSound(
                    null,
                    player.getX(), player.getY(), player.getZ(),
                    SoundEvents.GLASS_BREAK,
                    SoundSource.PLAYERS,
                    0.8F, 1.2F
            );
        }
    }

    /**
     * Client-only listener that rebuilds the hat tooltip from the same level formulas used on the
     * server.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class IceMageHatTooltip {

        /**
         * LOWEST priority lets other listeners add their lines first, so their "Slot:" lines can
         * be stripped and the header and slot lines placed in fixed positions.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.ICE_MAGE_HAT.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();

            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");

            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // A single glyph drawn with the item's own font resource, placed before the name on
            // the first line.
            MutableComponent iconComp = Component.literal("\ue001")
                    .withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:ice_mage_hat")).withColor(0xFFFFFF));

            // Stacks with EvolutionLevel above 0 get a different name colour.
            String nameColor = evo > 0 ? "§d" : "§e";

            event.getToolTip().set(0,
                    Component.literal("").append(iconComp)
                            .append(Component.literal(" " + nameColor + "IceMage Hat +" + lvl))
            );

            String pad = "§r         ";
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            // Shows the clamped level as the speed bonus, which matches the percentage the tick
            // handler applies.
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + Math.max(0, Math.min(30, lvl))));
            event.getToolTip().add(i++, Component.literal(pad));

            int effectiveLvl = Math.max(1, Math.min(30, lvl));
            // If the event entity is null or not a Player, no reduction is shown.
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0F;

            float cdSec = getCooldownSecRaw(effectiveLvl) * (1.0f - cdr);
            float ccSec = getFreezeTicks(effectiveLvl) / 20.0f;

            // The reduction is shown as a whole percent; 0.25 becomes "(-25%)".
            String cdrText = cdr > 0.0F ? " §a(-" + (int) (cdr * 100.0F) + "%)" : "";

            event.getToolTip().add(i++, Component.literal("§fCast: Counter freeze attacker with iceman texture"));
            event.getToolTip().add(i++, Component.literal(" §7DUR: 10s"));
            event.getToolTip().add(i++, Component.literal(" §7CC: " + clean(ccSec) + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + clean(cdSec) + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
        }
    }

}
