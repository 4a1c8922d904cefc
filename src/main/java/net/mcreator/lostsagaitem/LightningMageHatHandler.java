/*
 * Runs a helmet skill and a passive on the server, keeping all state in each player's persistent
 * data. A cast through castSkill spends gauge, fixes level and damage, and starts a 200-tick buff.
 * onPlayerTick counts that buff down and draws a particle spiral. It ends the buff through
 * cancelBuff when time runs out, the hat stops being active, or the active gear set changes, and
 * that starts a level-scaled cooldown. While the buff runs, onLivingDamage answers each hit from a
 * non-allied living attacker with a visual bolt, damage and knockback. A client-only nested class
 * rewrites the tooltip from the same formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.Locale;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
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
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class LightningMageHatHandler {

    /**
     * Buff length in ticks: 200, which is the 10 seconds the tooltip shows.
     */
    private static final int BUFF_TICKS = 4 * 50;
    private static final int MIN_CD_TICKS = 20 * 20;
    private static final int MAX_CD_TICKS = 30 * 20;
    private static final double GAUGE_COST = 2.0;
    private static final float BASE_DAMAGE = 10.0F;
    /**
     * Fixed modifier id, so the speed bonus can be found, compared and replaced each tick instead
     * of stacking.
     */
    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "lightning_mage_hat_speed");
    // True while a counterstrike's damage is being applied, so it does not trigger another one.
    private static boolean counterStriking = false;

    /**
     * Keys are built from the hat's registry path, so both energy keys follow the item id.
     */
    private static String energyKey() {
        return BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.LIGHTNING_MAGE_HAT.get()).getPath() + "_energy";
    }

    private static String maxEnergyKey() {
        return BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.LIGHTNING_MAGE_HAT.get()).getPath() + "_max_energy";
    }

    // Stores the remaining buff time as a 0-100 energy value
    private static void setActiveEnergy(CompoundTag data, int remaining, int max) {
        // Worked example: 100 of 200 ticks left stores 50.0. Max is clamped to at least 1 so a
        // zero max cannot divide by zero, and the max key is always written as 100.
        int safeMax = Math.max(1, max);
        double energy = Math.max(0.0, Math.min(100.0, remaining * 100.0 / safeMax));
        data.putDouble(energyKey(), energy);
        data.putDouble(maxEnergyKey(), 100.0);
    }

    private static void clearActiveEnergy(CompoundTag data) {
        data.remove(energyKey());
        data.remove(maxEnergyKey());
    }

    /**
     * Missing custom data gives level 1. Otherwise GearLevel is clamped to 1..30, so a stored 0 or
     * 45 becomes 1 or 30.
     */
    private static int getEffectiveLevel(ItemStack stack) {
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            return Math.max(1, Math.min(30, tag.getInt("GearLevel")));
        }
        return 1;
    }

    private static float getLightningDamage(int effectiveLvl, float bonusDmg) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        // Rises linearly from 10 at level 1 to 20 at level 30, then scales by the bonus: level 30
        // with a 0.5 bonus gives 20 * 1.5 = 30.
        float base = BASE_DAMAGE + (lvl - 1) * (10.0F / 29.0F);
        return base * (1.0F + bonusDmg);
    }

    private static int getCooldownTicks(int effectiveLvl, float cdr) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        // Falls from 30 s at level 1 to 20 s at level 30, then shrinks by cdr and converts to
        // ticks: level 30 with cdr 0.25 gives round(20 * 20 * 0.75) = 300 ticks.
        float cdSec = 30.0F - (lvl - 1) * (10.0F / 29.0F);
        return Math.round(cdSec * 20.0F * (1.0F - cdr));
    }

    /**
     * Same seconds as getCooldownTicks, before cdr and tick conversion, for tooltip display.
     */
    private static float getCooldownSecRaw(int effectiveLvl) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        return 30.0F - (lvl - 1) * (10.0F / 29.0F);
    }

    /**
     * Decides who the counterstrike spares: the owner, allied players, pets the owner owns, armor
     * stands, and any entity whose persistent data links it to the owner's UUID.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;

        if (e instanceof Player player) return owner.isAlliedTo(player);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;

        // Ids containing summon but not boss get the ownership checks first; the same UUID keys
        // are then checked for every other entity as well.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();

        if (entityId.contains("summon") && !entityId.contains("boss")) {
            if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        }

        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;
        return false;
    }

    /**
     * Entry point for callers holding a plain Player; players that are not server players are
     * ignored.
     */
    public static void executeServerSkill(Player playerIn) {
        if (playerIn instanceof ServerPlayer player) castSkill(player);
    }

    public static void castSkill(ServerPlayer player) {
        if (!player.isAlive() || player.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.LIGHTNING_MAGE_HAT.get()).ifPresent((result) -> {
            CompoundTag data = player.getPersistentData();

            // Cooldown and a running buff are checked before the gauge, so a blocked cast spends
            // nothing.
            if (data.getInt("LightningMageHat_CD") > 0) return;
            if (data.getInt("LightningMageHat_BuffTimer") > 0) return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) return;

            // Level and damage are fixed at cast time, so gear or bonus changes during the buff do
            // not alter this run's hits.
            int effectiveLvl = getEffectiveLevel(result.stack());
            float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
            int gearSet = data.getInt("ActiveLostSagaSlot");

            // Gear set 0 is stored as 1, matching how onPlayerTick reads the current set, so an
            // unset slot and slot 1 count as the same set.
            data.putInt("LightningMageHat_LockedSet", gearSet == 0 ? 1 : gearSet);
            data.putInt("LightningMageHat_BuffTimer", BUFF_TICKS);
            data.putInt("LightningMageHat_Level", effectiveLvl);
            data.putFloat("LightningMageHat_Damage", getLightningDamage(effectiveLvl, bonusDmg));
            setActiveEnergy(data, BUFF_TICKS, BUFF_TICKS);

            ServerLevel world = player.serverLevel();
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.8F, 1.4F);
            LostSagaParticleHelper.force(world, ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 1.0D, player.getZ(),
                    35, 0.6D, 0.8D, 0.6D, 0.08D);
            player.displayClientMessage(Component.literal("§b§l[LIGHTNING MAGE ACTIVE]"), true);
        });
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Item cooldowns are not saved with the player, so the overlay is rebuilt from the stored
        // tick count.
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("LightningMageHat_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.LIGHTNING_MAGE_HAT.get(), cd);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag data = player.getPersistentData();
            // A buff active at logout is dropped without starting a cooldown, and the stored CD
            // counter is left as it was.
            if (data.getInt("LightningMageHat_BuffTimer") > 0) {
                data.putInt("LightningMageHat_BuffTimer", 0);
                data.remove("LightningMageHat_LockedSet");
                data.remove("LightningMageHat_Damage");
                data.remove("LightningMageHat_Level");
                clearActiveEnergy(data);
                player.getCooldowns().removeCooldown(LostSagaItemModItems.LIGHTNING_MAGE_HAT.get());
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;
        CompoundTag data = player.getPersistentData();
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.LIGHTNING_MAGE_HAT.get())
                .ifPresentOrElse(r -> {
                    // Passive speed uses GearLevel clamped to 0..30 for +1% of base speed per
                    // level; level 15 adds 0.15, while level 0 or no custom data adds nothing.
                    int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                    int passiveLvl = Math.max(0, Math.min(30, lvl));
                    double speedBonus = passiveLvl * 0.01D;

                    if (speedAttr != null) {
                        AttributeModifier mod = speedAttr.getModifier(SPEED_ID);
                        // The modifier is rebuilt only when it is missing or off by more than
                        // 0.001, so an unchanged level leaves it alone each tick.
                        if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001D) {
                            speedAttr.removeModifier(SPEED_ID);
                            if (passiveLvl > 0) {
                                speedAttr.addTransientModifier(new AttributeModifier(SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                            }
                        }
                    }
                }, () -> {
                    // Without an active hat the speed modifier goes, and a running buff ends with
                    // its cooldown; that zeroes the timer, so the block below is skipped.
                    if (speedAttr != null && speedAttr.hasModifier(SPEED_ID)) speedAttr.removeModifier(SPEED_ID);
                    if (data.getInt("LightningMageHat_BuffTimer") > 0) cancelBuff(player, true);
                });

        int cd = data.getInt("LightningMageHat_CD");
        // Counts down one per server tick; castSkill refuses to cast until this reaches 0.
        if (cd > 0) data.putInt("LightningMageHat_CD", cd - 1);

        int timer = data.getInt("LightningMageHat_BuffTimer");
        if (timer > 0) {
            // Switching to another gear set ends the buff
            int currentSet = data.getInt("ActiveLostSagaSlot") == 0 ? 1 : data.getInt("ActiveLostSagaSlot");
            int lockedSet = data.getInt("LightningMageHat_LockedSet") == 0 ? 1 : data.getInt("LightningMageHat_LockedSet");
            if (currentSet != lockedSet) {
                cancelBuff(player, true);
                // Returning skips the spiral and countdown for this tick, since the buff is
                // already over.
                return;
            }

            spawnLightningSpiral(player.serverLevel(), player);
            timer--;
            data.putInt("LightningMageHat_BuffTimer", timer);
            setActiveEnergy(data, timer, BUFF_TICKS);
            // The final tick ends the buff and starts the cooldown.
            if (timer <= 0) cancelBuff(player, true);
        }
    }

    /**
     * Three spark strands 120 degrees apart orbit at radius 0.85, turning 0.55 radians per tick.
     * Each climbs the hitbox height over a 28-tick cycle, offset 8 ticks per strand, and every
     * 20th tick adds a burst per strand and one chime.
     */
    private static void spawnLightningSpiral(ServerLevel world, ServerPlayer player) {
        double baseY = player.getY() + 0.2D;
        double height = player.getBbHeight();
        double radius = 0.85D;
        for (int i = 0; i < 3; i++) {
            double angle = player.tickCount * 0.55D + i * Math.PI * 2.0D / 3.0D;
            double y = baseY + ((player.tickCount + i * 8) % 28) / 28.0D * height;
            double x = player.getX() + Math.cos(angle) * radius;
            double z = player.getZ() + Math.sin(angle) * radius;
            LostSagaParticleHelper.force(world, ParticleTypes.ELECTRIC_SPARK, x, y, z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            if (player.tickCount % 20 == 0) {
                LostSagaParticleHelper.force(world, ParticleTypes.ELECTRIC_SPARK, x, y + 0.05D, z, 3, 0.08D, 0.08D, 0.08D, 0.01D);
            }
        }
        if (player.tickCount % 20 == 0) {
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.35F, 1.8F);
        }
    }

    private static void cancelBuff(ServerPlayer player, boolean startCooldown) {
        CompoundTag data = player.getPersistentData();
        // Level is read before its key is removed. A missing level reads 0 and clamps to 1, giving
        // the 30-second base cooldown.
        int effectiveLvl = Math.max(1, Math.min(30, data.getInt("LightningMageHat_Level")));
        data.putInt("LightningMageHat_BuffTimer", 0);
        data.remove("LightningMageHat_LockedSet");
        data.remove("LightningMageHat_Damage");
        data.remove("LightningMageHat_Level");
        clearActiveEnergy(data);
        // Clears any current overlay so the new cooldown, or none, replaces it.
        player.getCooldowns().removeCooldown(LostSagaItemModItems.LIGHTNING_MAGE_HAT.get());

        if (startCooldown) {
            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
            int cdTicks = getCooldownTicks(effectiveLvl, cdr);
            data.putInt("LightningMageHat_CD", cdTicks);
            player.getCooldowns().addCooldown(LostSagaItemModItems.LIGHTNING_MAGE_HAT.get(), cdTicks);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.55F, 1.6F);
        }
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent.Pre event) {
        LivingEntity victim = event.getEntity();

        // Lightning damage to a wearer of an active hat is cancelled whether or not a buff is
        // running, and the return means it never triggers a counterstrike.
        if (victim instanceof ServerPlayer lightningPlayer && event.getSource().is(DamageTypes.LIGHTNING_BOLT)) {
            LostSagaCuriosFilter.findActive(lightningPlayer, LostSagaItemModItems.LIGHTNING_MAGE_HAT.get())
                    .ifPresent(result -> event.setNewDamage(0.0F));
            return;
        }

        if (!(victim instanceof ServerPlayer player) || player.level().isClientSide()) return;
        CompoundTag data = player.getPersistentData();
        if (data.getInt("LightningMageHat_BuffTimer") <= 0) return;
        if (counterStriking) return;

        Entity attacker = event.getSource().getEntity();
        // Only hits with a living causing entity are answered; sources with no entity behind them
        // are ignored.
        if (!(attacker instanceof LivingEntity target)) return;
        if (!target.isAlive() || isAlly(target, player)) return;
        strikeAttacker(player, target);
    }

    private static void strikeAttacker(ServerPlayer player, LivingEntity target) {
        ServerLevel world = player.serverLevel();
        float damage = player.getPersistentData().getFloat("LightningMageHat_Damage");
        // Falls back to the base 10 if no damage was stored.
        if (damage <= 0.0F) damage = BASE_DAMAGE;

        // The bolt is visual only, adding the flash without its own lightning damage or fire; the
        // damage comes from the hurt call below.
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(world);
        if (bolt != null) {
            bolt.moveTo(Vec3.atBottomCenterOf(target.blockPosition()));
            bolt.setVisualOnly(true);
            world.addFreshEntity(bolt);
        }

        // Clearing invulnerability frames lets the strike land even if the attacker was hit
        // moments ago.
        target.invulnerableTime = 0;
        counterStriking = true;
        // The flag is reset in finally, so an exception during hurt cannot leave counterstrikes
        // disabled.
        try {
            target.hurt(world.damageSources().playerAttack(player), damage);
        } finally {
            counterStriking = false;
        }

        Vec3 kb = target.position().subtract(player.position());
        // When both stand at the same spot the push defaults to +Z instead of normalizing a zero
        // vector.
        if (kb.lengthSqr() < 0.001D) kb = new Vec3(0, 0, 1);
        kb = kb.normalize();
        // Pushes 0.45 horizontally away from the player with a fixed 0.35 lift; hurtMarked sends
        // the new velocity to clients.
        target.setDeltaMovement(kb.x * 0.45D, 0.35D, kb.z * 0.45D);
        target.hurtMarked = true;

        LostSagaParticleHelper.force(world, ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + target.getBbHeight() * 0.5D, target.getZ(),
                35, 0.45D, 0.55D, 0.45D, 0.12D);
        world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.8F, 1.35F);
    }

    /**
     * Client-only tooltip rewrite, at lowest priority so it edits the list after other listeners
     * have added their lines.
     */
    @EventBusSubscriber(
            modid = "lost_saga_item",
            value = Dist.CLIENT
    )
    public static class LightningMageHatTooltip {
        public LightningMageHatTooltip() {
        }

        @SubscribeEvent(
                priority = EventPriority.LOWEST
        )
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.LIGHTNING_MAGE_HAT.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int passiveLvl = Math.max(0, Math.min(30, lvl));

            // Existing lines containing Slot: are dropped before this method inserts its own Slot
            // line.
            event.getToolTip().removeIf((c) -> c.getString().contains("Slot:"));

            float cdr = event.getEntity() instanceof Player player ? GlobalSkillDamageHelper.getHelmetCdr(player) : 0.0F;
            float bonusDmg = event.getEntity() instanceof Player player ? GlobalSkillDamageHelper.getDamageBonus(player) : 0.0F;
            // Damage and cooldown use the 1..30 level, while the title and speed line show the
            // stored and 0..30 values.
            int effectiveLvl = Math.max(1, Math.min(30, lvl));
            // Shows raw seconds scaled by cdr: level 1 with cdr 0.2 gives 30 * 0.8 = 24.0, printed
            // as 24 once .0 is stripped.
            float finalCdSec = getCooldownSecRaw(effectiveLvl) * (1.0F - cdr);
            float finalDmg = getLightningDamage(effectiveLvl, bonusDmg);

            String cdText = String.format(Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String dmgText = String.format(Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
            String cdrText = cdr > 0.0F ? " §a(-" + (int)(cdr * 100.0F) + "%)" : "";
            String bonusText = bonusDmg > 0.0F ? " §a(+" + (int)(bonusDmg * 100.0F) + "%)" : "";

            // Icon glyph rendered with the item's custom font
            MutableComponent iconComp = Component.literal("\ue001").withStyle((s) -> s.withFont(ResourceLocation.parse("lost_saga_item:lightning_mage_hat")).withColor(16777215));
            event.getToolTip().set(0, Component.literal("").append(iconComp)
                    .append(Component.literal(" §eLightning Mage Hat +" + lvl)));

            // Inserted from index 1, so these lines follow the title and come before any remaining
            // lines.
            int i = 1;
            String pad = "§r         ";
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Lightning guard that strikes attackers"));
            event.getToolTip().add(i++, Component.literal(" §7DUR: 10s"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
        }
    }
}
