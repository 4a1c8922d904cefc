/*
 * Runs an equippable cape's cast skill, its passive fall-damage modifier and a protective buff,
 * and melts recorded ice back to water on the server. executeServerSkill checks the persistent
 * cooldown and the gauge, then derives duration and cooldown from the stack's GearLevel and buffs
 * allies in a 3.5-block box. onPlayerTick counts that cooldown down and keeps the fall-damage
 * modifier in step with the cape. While the buff is active, onNewIcemanApplicable refuses the
 * NEW_ICEMAN effect and stamps a deadline that onBlockedNewIcemanDamage reads to zero the matching
 * hit. The client tooltip shows the same duration and cooldown formulas in seconds.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.procedures.LsbuffareaProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class IceCapeHandler {

    /**
     * Spent through tryConsumeGauge on each successful cast and shown on the last tooltip line.
     */
    private static final int GAUGE_COST = 3;
    /**
     * A fixed id lets onPlayerTick find, compare and replace its own modifier without touching
     * other fall-damage modifiers.
     */
    private static final ResourceLocation ICE_CAPE_DEX_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "ice_cape_dex");
    /**
     * Persistent-data key holding the last game tick on which incoming damage is zeroed for a
     * buffed entity.
     */
    private static final String ICE_CAPE_BLOCKED_NEW_ICEMAN_DAMAGE_UNTIL = "IceCapeBlockedNewIcemanDamageUntil";

    private static boolean hasIceCapeBuff(LivingEntity entity) {
        return entity != null && entity.hasEffect(LostSagaItemModMobEffects.NEW_ICE_CAPE);
    }

    /**
     * Only acts on the server. At game time 1000 it stores 1002, and the damage handler's >= test
     * then zeroes hits on ticks 1000 to 1002.
     */
    public static void markBlockedNewIcemanAttempt(LivingEntity entity) {
        if (entity.level() instanceof ServerLevel world) {
            entity.getPersistentData().putLong(ICE_CAPE_BLOCKED_NEW_ICEMAN_DAMAGE_UNTIL, world.getGameTime() + 2L);
        }
    }

    /**
     * One pending melt: the level, the block position and the game tick after which the block
     * turns back to water.
     */
    private static class IceRecord {
        ServerLevel level; BlockPos pos; long meltTick;
        IceRecord(ServerLevel level, BlockPos pos, long meltTick) { this.level = level; this.pos = pos; this.meltTick = meltTick; }
    }

    /**
     * A copy-on-write list lets onServerTick remove records while iterating, because each loop
     * walks a snapshot and never throws ConcurrentModificationException.
     */
    private static final List<IceRecord> ICE_RECORDS = new CopyOnWriteArrayList<>();

    /**
     * Refreshes the melt timer of an existing record for this position,
     * otherwise adds a new record.
     */
    public static void updateOrAddRecord(ServerLevel world, BlockPos pos, long meltTick) {
        // Levels are compared by identity and positions by equals, so this method keeps one record
        // per position per level.
        for (IceRecord record : ICE_RECORDS) {
            if (record.level == world && record.pos.equals(pos)) {
                record.meltTick = meltTick;
                return;
            }
        }

        ICE_RECORDS.add(new IceRecord(world, pos, meltTick));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        for (IceRecord record : ICE_RECORDS) {
            // The test is strictly greater, so a record with meltTick 500 melts on tick 501.
            if (record.level.getGameTime() > record.meltTick) {
                // The block is replaced only if it is still ice; the record is dropped either way.
                if (record.level.getBlockState(record.pos).is(Blocks.ICE)) {
                    record.level.setBlockAndUpdate(record.pos, Blocks.WATER.defaultBlockState());
                }
                ICE_RECORDS.remove(record);
            }
        }
    }

    /**
     * Checks run in order: owner, other players by team alliance, tamed animals owned by the
     * owner, then OwnerUUID or SummonMasterUUID tags in persistent data.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true; // The owner always counts as an ally
        // For any other player the answer comes from isAlliedTo alone, so the pet and tag checks
        // never apply to players.
        if (e instanceof Player p) return owner.isAlliedTo(p);
        // Tamed pets owned by the player
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        // Each tag is checked with contains before getUUID is read.
        CompoundTag nbt = e.getPersistentData();
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    public static void executeServerSkill(Player playerIn) {
        // Only a living server-side player can cast.
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ICE_CAPE.get()).ifPresent(result -> {
            CompoundTag nbt = player.getPersistentData();
            // The cooldown gate comes before the gauge spend, so no gauge is lost while the skill
            // is cooling down.
            if (nbt.getInt("IceCape_CD") > 0) return;
            // If the gauge cannot be paid the cast stops here and no cooldown is set.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) return;

            ServerLevel world = (ServerLevel) player.level();
            int lvl = 0;
            // A stack without custom data counts as level 0.
            if (result.stack().has(DataComponents.CUSTOM_DATA)) lvl = result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
            // Level 0 is lifted to 1; there is no upper clamp here.
            int effectiveLvl = Math.max(1, lvl);

            float cdr = GlobalSkillDamageHelper.getAccCdr(player);
            // Level 1 gives 600 ticks and level 30 gives 2400; level 15 gives 600 + round(14 *
            // 1800 / 29) = 600 + 869 = 1469.
            int durTicks = 600 + Math.round((effectiveLvl - 1) * 1800f / 29f);
            // Level 1 gives 600 ticks and level 30 gives 400; level 15 gives 600 - round(96.55) =
            // 503.
            int rawCd = 600 - Math.round((effectiveLvl - 1) * 200f / 29f);
            // The reduction is a fraction: 400 ticks with 0.2 gives 320.
            int cdTicks = Math.round(rawCd * (1.0f - cdr));

            // The gate at the top reads only this persistent value; the item cooldown is set to
            // the same length beside it.
            nbt.putInt("IceCape_CD", cdTicks);
            player.getCooldowns().addCooldown(LostSagaItemModItems.ICE_CAPE.get(), cdTicks);

            LsbuffareaProcedure.execute(player);
            // Sets the cast lock that the isCasting check above reads.
            GlobalCastHandler.lockPlayerCast(player, 9);

            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_HURT_FREEZE, SoundSource.PLAYERS, 1.5f, 0.8f);

            // vòng băng trên ground
            DustParticleOptions iceDust = new DustParticleOptions(new Vector3f(0.5f, 0.8f, 1.0f), 1.2f);
            // Seven rings from radius 0.5 to 3.5 with 20 points each give 140 dust particles; the
            // four rings at 2.0 and beyond add a snowflake on every other point, 40 in all.
            for (double r = 0.5; r <= 3.5; r += 0.5) {
                for (int i = 0; i < 20; i++) {
                    double angle = i * Math.PI * 2 / 20;
                    double x = player.getX() + Math.cos(angle) * r, z = player.getZ() + Math.sin(angle) * r;
                    LostSagaParticleHelper.force(world, iceDust, x, player.getY() + 0.1, z, 1, 0, 0, 0, 0);
                    if (r >= 2.0 && i % 2 == 0) LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, x, player.getY() + 0.1, z, 1, 0, 0, 0, 0.02);
                }
            }

            // The box grows by 3.5 on every side, so corner entities can lie farther than the ring
            // radius; the caster is inside and counts as an ally.
            AABB buffBox = player.getBoundingBox().inflate(3.5);
            List<LivingEntity> nearbyEntities = world.getEntitiesOfClass(LivingEntity.class, buffBox);
            for (LivingEntity target : nearbyEntities) {
                if (isAlly(target, player)) {
                    target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_ICE_CAPE, durTicks, 0, false, true, true));
                    // Clears any freezing the ally has already built up.
                    target.setTicksFrozen(0);
                }
            }
        });
    }

    @SubscribeEvent
    public static void onNewIcemanApplicable(MobEffectEvent.Applicable event) {
        LivingEntity entity = event.getEntity();
        // Entities without the buff are left to the normal effect rules.
        if (!hasIceCapeBuff(entity)) {
            return;
        }
        if (event.getEffectInstance() == null) {
            return;
        }
        if (!event.getEffectInstance().getEffect().equals(LostSagaItemModMobEffects.NEW_ICEMAN)) {
            return;
        }

        // Refuses the new instance, removes any instance already present and marks the tick window
        // for the damage handler below.
        event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        entity.removeEffect(LostSagaItemModMobEffects.NEW_ICEMAN);
        markBlockedNewIcemanAttempt(entity);
    }

    @SubscribeEvent
    public static void onBlockedNewIcemanDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (!hasIceCapeBuff(victim)) {
            return;
        }
        if (!(victim.level() instanceof ServerLevel world)) {
            return;
        }
        long blockedUntil = victim.getPersistentData().getLong(ICE_CAPE_BLOCKED_NEW_ICEMAN_DAMAGE_UNTIL);
        // The comparison is inclusive, so the hit on the deadline tick is still zeroed.
        if (blockedUntil >= world.getGameTime()) {
            // Hủy sát thương của lần New Iceman vừa bị chặn và không cho invulnerability sau hit.
            event.setAmount(0.0F);
            event.setInvulnerabilityTicks(0);
        }
    }

    /**
     * Xử lý CD và Dex giảm sát thương rơi mỗi tick
     */

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag nbt = player.getPersistentData();

            // 1. TIMER CD
            int cd = nbt.getInt("IceCape_CD");
            // Counts down once per server player tick and stops at 0.
            if (cd > 0) nbt.putInt("IceCape_CD", cd - 1);

            // 2. GIẢM SÁT THƯƠNG RƠI (Dex modifier)
            var fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);

            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ICE_CAPE.get()).ifPresentOrElse(r -> {
                int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;

                // Clamped to 0 to 30, so level 30 adds -0.30 to the fall damage multiplier.
                int passiveLvl = Math.max(0, Math.min(30, lvl));
                double dexBonus = -0.01 * passiveLvl;

                // Chỉ cập nhật modifier khi chưa có hoặc sai giá trị
                if (fallAttr != null && (!fallAttr.hasModifier(ICE_CAPE_DEX_ID) || Math.abs(fallAttr.getModifier(ICE_CAPE_DEX_ID).amount() - dexBonus) > 0.001)) {
                    fallAttr.removeModifier(ICE_CAPE_DEX_ID);
                    // At level 0 the old modifier is removed and none is added.
                    if (passiveLvl > 0) {
                        fallAttr.addTransientModifier(new AttributeModifier(ICE_CAPE_DEX_ID, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                    }
                }
            }, () -> {
                // Once the cape is no longer active, its modifier is removed.
                if (fallAttr != null && fallAttr.hasModifier(ICE_CAPE_DEX_ID)) {
                    fallAttr.removeModifier(ICE_CAPE_DEX_ID);
                }
            });
        }
    }

    /**
     * Hiển thị thông tin tooltip (Client Only)
     */

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class IceCapeTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();

            if (stack.getItem() != LostSagaItemModItems.ICE_CAPE.get()) return;

            // Without custom data an empty tag is used, so GearLevel reads 0.
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();

            int lvl = tag.getInt("GearLevel");
            int passiveLvl = Math.max(0, Math.min(30, lvl));
            int effectiveLvl = Math.max(1, lvl);

            // Drops existing lines containing "Slot:" so the slot line added below is not
            // duplicated.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // Without a player the reduction is 0.
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getAccCdr(p) : 0.0f;

            // Same tick formulas as the cast divided by 20 ticks per second, but the cooldown is
            // reduced in seconds and not rounded to ticks: level 15 shows 503 / 20 = 25.15 before
            // formatting.
            float durSec = (600f + Math.round((effectiveLvl - 1) * 1800f / 29f)) / 20f;
            float rawCdSec = (600f - Math.round((effectiveLvl - 1) * 200f / 29f)) / 20f;
            float finalCdSec = rawCdSec * (1.0f - cdr);

            // One decimal, then ".0" is stripped, so 30.0 shows as "30" and 25.2 stays "25.2".
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
            // The percentage is truncated: 0.257 shows as 25.
            String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";

            MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:ice_cape")).withColor(0xFFFFFF));

            // Replaces the item name line with the font icon, the name and the level, when a first
            // line exists.
            if (!event.getToolTip().isEmpty()) {
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eIce Cape +" + lvl)));
            }

            String pad = "§r         ";
            // New lines are inserted right after the title line, in the order below.
            int i = 1;

            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Grants buff ice resist for allys + frost walk"));
            event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: " + GAUGE_COST));
        }
    }
}
