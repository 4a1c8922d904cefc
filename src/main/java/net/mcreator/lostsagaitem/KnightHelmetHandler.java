/*
 * Drives a helmet skill in two phases: castSkill checks the wearer's counters and gauge, stores
 * the computed damage and stun length in the player's persistent data and starts a cast delay;
 * onPlayerTick counts that delay down and, on its last step, calls doKnightPitch to hit and stun
 * non-allies in a short box in front of the player. The same tick handler keeps a movement-speed
 * modifier in step with the worn helmet's level and counts the cooldown down, while onPlayerLogin
 * re-shows a stored cooldown on the item. The level formulas are shared with the client tooltip
 * class, which reports the same numbers the server uses.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.procedures.LsironProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class KnightHelmetHandler {

    /**
     * Ticks between a successful cast and the hit fired from onPlayerTick; the same value is
     * passed to GlobalCastHandler.lockPlayerCast.
     */
    private static final int CAST_DELAY_TICKS = 7;
    /**
     * Gauge taken by tryConsumeGauge per cast; the tooltip hard-codes the matching "Gauge Cost: 2"
     * text.
     */
    private static final double GAUGE_COST = 2.0;

    /**
     * Fixed key for the speed modifier, so onPlayerTick can find, compare and replace its own
     * modifier instead of stacking new ones.
     */
    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "knight_helmet_speed");

    /**
     * Decides which entities the pitch skips. A null owner makes nothing an ally; players count
     * only when the owner is allied to them; pets owned by the owner and every armor stand count;
     * any other entity counts when its persistent data holds an OwnerUUID, SummonMasterUUID or
     * Master UUID equal to the owner's.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;

        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;

        // The registry path is lower-cased so the substring tests below match regardless of case,
        // e.g. a path containing "summon" but not "boss".
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();

        // Dokunulmazlık untuk summon (bukan boss)
        if (entityId.contains("summon") && !entityId.contains("boss")) {
            if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        }

        if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;

        return false;
    }

    // ==========================================
    // HELPER RUMUS
    // ==========================================
    private static int getEffectiveLevel(ItemStack stack) {
        // Level for the skill formulas: the stored GearLevel with a floor of 1 and no ceiling, and
        // 1 when the stack has no custom data or no GearLevel key (getInt then yields 0).
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            return Math.max(1, tag.getInt("GearLevel"));
        }
        return 1;
    }

    /**
     * Level for the passive speed bonus, clamped to 0..30; an untagged stack gives 0 and therefore
     * no speed modifier.
     */
    private static int getPassiveLevel(ItemStack stack) {
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            return Math.max(0, Math.min(30, tag.getInt("GearLevel"))); // Pasif tetap dibatasi +30
        }
        return 0;
    }

    /**
     * Linear from 10 at level 1 to 30 at level 30, then scaled by the damage bonus; e.g. level 15
     * gives 10 + 14·20/29 ≈ 19.66, and a 0.5 bonus makes it ≈ 29.48.
     */
    private static float getDamage(int effectiveLvl, float bonusDmg) {
        float base = 10.0f + ((effectiveLvl - 1) * 20.0f / 29.0f);
        return base * (1.0f + bonusDmg);
    }

    /**
     * Stun length in ticks, 100 at level 1 rising to 140 at level 30; level 15 gives 100 +
     * round(19.31) = 119.
     */
    private static int getCcTicks(int effectiveLvl) {
        return 100 + Math.round((effectiveLvl - 1) * 40.0f / 29.0f);
    }

    /**
     * Cooldown in ticks falls from 500 at level 1 to 300 at level 30, then shrinks by the
     * reduction fraction: level 30 with cdr 0.2 gives round(300·0.8) = 240.
     */
    private static int getCdTicks(int effectiveLvl, float cdr) {
        int raw = 500 - Math.round((effectiveLvl - 1) * 200.0f / 29.0f);
        return Math.round(raw * (1.0f - cdr));
    }

    /**
     * One decimal with a trailing ".0" dropped, so 12.0 prints as "12" and 12.5 stays "12.5"; the
     * root locale keeps the dot as the separator.
     */
    private static String clean(float value) {
        return String.format(java.util.Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    // ==========================================
    // LOGIKA SKILL UTAMA
    // ==========================================

    public static void executeServerSkill(Player playerIn) {
        // Only server players cast; a client-side Player passed in is ignored.
        if (playerIn instanceof ServerPlayer player) {
            castSkill(player);
        }
    }

    public static void castSkill(ServerPlayer player) {
        // Dead players and client-side calls do nothing.
        if (!player.isAlive() || player.level().isClientSide()) return;

        // Kunci prioritas global agar tidak bentrok
        if (GlobalCastHandler.isCasting(player)) return;

        // Menggunakan Curios secara real-time
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.KNIGHT_HELMET.get()).ifPresent(result -> {
            // Both counters live in the player's persistent data, which onPlayerTick decrements;
            // either one still running ends the cast before any gauge is spent.
            CompoundTag data = player.getPersistentData();
            // 1. Cek Cooldown
            if (data.getInt("KnightHelmet_CD") > 0) return;
            // A pending cast delay also blocks recasting, so a second cast cannot overwrite the
            // cached damage before the first hit lands.
            if (data.getInt("KnightHelmet_CastDelay") > 0) return;

            // 2. Cek Gauge
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) return;

            // Mengambil stack langsung dari objek hasil Curios
            int effectiveLvl = getEffectiveLevel(result.stack());
            // Bonuses are read at cast time and frozen into the cache, so changes during the delay
            // do not alter the hit.
            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
            float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);

            int cdTicks = getCdTicks(effectiveLvl, cdr);
            int ccTicks = getCcTicks(effectiveLvl);
            float dmg = getDamage(effectiveLvl, bonusDmg);

            GlobalCastHandler.lockPlayerCast(player, CAST_DELAY_TICKS);

            // Eksekusi Animasi
            try { LsironProcedure.execute(player); } catch (Exception ignored) {}

            // 3. Simpan data Cache dan mulai Cooldown
            data.putInt("KnightHelmet_CastDelay", CAST_DELAY_TICKS);
            // Damage and stun length are cached because the hit happens later in onPlayerTick,
            // which reads and then removes these keys.
            data.putFloat("KnightHelmet_DmgCache", dmg);
            data.putInt("KnightHelmet_CcCache", ccTicks);
            data.putInt("KnightHelmet_CD", cdTicks);

            // Tampilkan Vanilla Cooldown pada item
            player.getCooldowns().addCooldown(LostSagaItemModItems.KNIGHT_HELMET.get(), cdTicks);

            player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.IRON_GOLEM_REPAIR, SoundSource.PLAYERS, 1.0f, 1.2f);
        });
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Puts the stored cooldown back on the item's cooldown display after login, using the
            // ticks the persistent counter still holds.
            int cd = player.getPersistentData().getInt("KnightHelmet_CD");
            if (cd > 0) {
                player.getCooldowns().addCooldown(LostSagaItemModItems.KNIGHT_HELMET.get(), cd);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

        // Menggunakan Curios secara real-time untuk Passive Speed
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.KNIGHT_HELMET.get()).ifPresentOrElse(
            result -> {
                int passiveLvl = getPassiveLevel(result.stack());
                // Each level adds 1% of base movement speed, e.g. level 30 gives 0.30 as an
                // ADD_MULTIPLIED_BASE modifier.
                double speedBonus = passiveLvl * 0.01;

                if (speedAttr != null) {
                    AttributeModifier mod = speedAttr.getModifier(SPEED_ID);

                    // The modifier is rebuilt only when missing or when its amount differs from
                    // the target, so an unchanged level costs no work each tick; at level 0 it is
                    // only removed.
                    if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                        speedAttr.removeModifier(SPEED_ID);
                        if (passiveLvl > 0) {
                            // Transient, so the modifier is not saved with the player and is
                            // re-created from the worn helmet on later ticks.
                            speedAttr.addTransientModifier(new AttributeModifier(
                                SPEED_ID,
                                speedBonus,
                                AttributeModifier.Operation.ADD_MULTIPLIED_BASE
                            ));
                        }
                    }
                }
            },
            () -> {
                // Lepas buff kecepatan instan jika Helm dilepas
                if (speedAttr != null && speedAttr.hasModifier(SPEED_ID)) {
                    speedAttr.removeModifier(SPEED_ID);
                }
            }
        );

        // Cooldown Timer
        int cd = data.getInt("KnightHelmet_CD");
        // The cooldown counts down whether or not the helmet is worn.
        if (cd > 0) data.putInt("KnightHelmet_CD", cd - 1);

        // Cast Delay Timer (Animasi)
        int delay = data.getInt("KnightHelmet_CastDelay");
        if (delay > 0) {
            data.putInt("KnightHelmet_CastDelay", delay - 1);
            // delay is the value before this tick's decrement, so the hit fires on the step that
            // takes it from 1 to 0, the seventh tick after a cast; the cache keys are then
            // removed.
            if (delay == 1) {
                doKnightPitch(player, data.getFloat("KnightHelmet_DmgCache"), data.getInt("KnightHelmet_CcCache"));
                data.remove("KnightHelmet_DmgCache");
                data.remove("KnightHelmet_CcCache");
            }
        }
    }

    /**
     * The box is centred 1.8 blocks ahead at chest height and spans 3.2 by 3.2 blocks horizontally
     * and 2.6 vertically; targets must also stand within 3 blocks horizontally of the player.
     */
    private static void doKnightPitch(ServerPlayer player, float damage, int ccTicks) {
        ServerLevel world = player.serverLevel();

        Vec3 look = player.getLookAngle();
        Vec3 front = new Vec3(look.x, 0, look.z);
        // Looking straight up or down leaves almost no horizontal component, so the direction
        // falls back to the body yaw with zero pitch.
        if (front.lengthSqr() < 0.001) {
            front = net.minecraft.world.phys.Vec3.directionFromRotation(0.0F, player.getYRot()).multiply(1.0, 0.0, 1.0);
        }
        front = front.normalize();

        Vec3 center = player.position().add(front.scale(1.8)).add(0, 1.0, 0);
        AABB hitBox = new AABB(
                center.x - 1.6, center.y - 1.2, center.z - 1.6,
                center.x + 1.6, center.y + 1.4, center.z + 1.6
        );

        LostSagaParticleHelper.force(world, ParticleTypes.ELECTRIC_SPARK, center.x, center.y, center.z, 35, 1.3, 0.6, 1.3, 0.12);

        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.2f, 0.8f);
        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.IRON_GOLEM_ATTACK, SoundSource.PLAYERS, 0.9f, 1.25f);

        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitBox);

        for (LivingEntity target : targets) {
            if (!target.isAlive() || isAlly(target, player)) continue;

            Vec3 toTarget = target.position().subtract(player.position()).multiply(1.0, 0.0, 1.0);
            // 9.0 is 3 squared: the box reaches up to 3.4 blocks ahead and further at its corners,
            // and this horizontal distance check trims those parts.
            if (toTarget.lengthSqr() > 9.0) continue;

            // Clearing the hurt-immunity timer lets the hit land even if the target was damaged
            // moments before.
            target.invulnerableTime = 0;
            target.hurt(world.damageSources().playerAttack(player), damage);
            applyKnightStun(target, ccTicks);

            LostSagaParticleHelper.force(world, ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + target.getBbHeight() + 0.25, target.getZ(), 30, 0.45, 0.12, 0.45, 0.08);
            world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.6f, 1.8f);
        }
    }

    /**
     * Stun for the cached duration plus Weakness at amplifier 10 for 20 ticks longer; all three
     * flags off means not ambient, no particles and no effect icon.
     */
    private static void applyKnightStun(LivingEntity target, int durationTicks) {
        target.addEffect(new MobEffectInstance(
                LostSagaItemModMobEffects.LOST_SAGA_STUN,
                durationTicks,
                0,
                false, false, false
        ));

        target.addEffect(new MobEffectInstance(
                MobEffects.WEAKNESS,
                durationTicks + 20,
                10,
                false, false, false
        ));
    }

    // ==========================================
    // CLIENT-SIDE TOOLTIP VISUALIZER
    // ==========================================
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class KnightHelmetTooltip {
        /**
         * Lowest priority, so it runs after other tooltip listeners and edits the list they have
         * built.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.KNIGHT_HELMET.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            // Raw GearLevel (0 when absent) for the title; the two derived levels below repeat the
            // clamps of getEffectiveLevel and getPassiveLevel so the tooltip matches the server.
            int lvl = tag.getInt("GearLevel");

            int effectiveLvl = Math.max(1, lvl);
            int passiveLvl = Math.max(0, Math.min(30, lvl));

            // Existing "Slot:" lines are dropped before the custom "Slot:" line is inserted,
            // avoiding a duplicate.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // HITUNG DATA DARI HELPERMU
            float cdr = (event.getEntity() instanceof net.minecraft.world.entity.player.Player p) ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0f;
            // Without a player entity both bonuses count as zero, so the tooltip shows base
            // values.
            float bonusDmg = (event.getEntity() instanceof net.minecraft.world.entity.player.Player p) ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;

            float dmg = getDamage(effectiveLvl, bonusDmg);
            float ccSec = getCcTicks(effectiveLvl) / 20.0f;
            float cdSec = getCdTicks(effectiveLvl, cdr) / 20.0f;

            String dmgText = clean(dmg);
            String ccText = clean(ccSec);
            String cdText = clean(cdSec);

            // Percentages are truncated to whole numbers, e.g. a 0.255 bonus shows as (+25%), and
            // nothing is shown when the value is zero.
            String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";
            String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

            // Ikon Custom Font
            net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\ue001")
                    .withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:knight_helmet")).withColor(0xFFFFFF));
            // The first tooltip entry, the item name, is replaced by the custom font glyph
            // followed by the name and the raw level.
            event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" §eKnight Helmet +" + lvl)));

            // Injeksi Teks Rinci
            String pad = "§r         ";
            // Custom lines are inserted from index 1 upwards, directly under the title and above
            // lines other listeners added.
            int i = 1;
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§6Slot: §eHelmet"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§9Speed +" + passiveLvl));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));

            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fCast: Stun with a pitch"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7CC: " + ccText + "s"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§e§lGauge Cost: 2"));
        }
    }
}
