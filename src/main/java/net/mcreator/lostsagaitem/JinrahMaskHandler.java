/*
 * Runs a helmet skill for the worn mask and keeps the mask's passive movement speed in step with
 * its gear level. The cast spends gauge and sets a cooldown, then stores timers in the player's
 * persistent data. The server player tick counts those timers down, fires a delayed soul burst and
 * drives a short particle aura. The burst clears harmful effects, grants buffs, and damages and
 * pushes back non-allies within 2.5 blocks. A client-only nested subscriber rewrites the mask's
 * tooltip using the same cooldown formula as the cast.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsmcjinrahProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class JinrahMaskHandler {

    // ระบบตรวจสอบมิตร (ป้องกันการโจมตีเพื่อน)
    private static boolean isAlly(Entity e, Player owner) {
        // With no owner nothing counts as an ally, so every entity becomes a valid target.
        if (owner == null) return false;
        if (e == owner) return true;
        // A player counts as an ally only through team alliance, and none of the later checks are
        // reached for players.
        if (e instanceof Player) return owner.isAlliedTo(e);

        // เช็ค Tamable (หมาล่าเนื้อ ฯลฯ)
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable) {
            if (tamable.isOwnedBy(owner)) return true;
        }
        // ยกเว้นเกราะยืน
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;

        // The registry path is matched in lowercase, so a path containing "summon" is skipped
        // unless it also contains "boss"; such a path falls through to the data flags below.
        String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        // ปล่อยผ่านพวกที่มี 'summon' ในชื่อ แต่ไม่ใช่ 'boss'
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();
        // getBoolean reads false for absent keys, so an entity without any of these flags is
        // treated as hostile.
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;

        return false;
    }

    /**
     * Returns without effect during a global cast lock, with no active mask, while the cooldown or
     * animation timer is still running, or when the gauge cannot be paid. The gauge is charged
     * before any cooldown is written, so a failed payment leaves no cooldown.
     */
    public static void castSkill(final ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.JINRAH_MASK.get())
                .ifPresent(result -> {
                    final CompoundTag pData = player.getPersistentData();
                    if (pData.getInt("JinrahMask_CD") > 0 || pData.getInt("Jinrah_AnimTimer") > 0) return;

                    // A stack without custom data yields an empty tag, so GearLevel and
                    // EvolutionLevel both read 0.
                    final CompoundTag itemTag = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();

                    final int lvl = itemTag.getInt("GearLevel");
                    // Evolution is clamped to 0..3, and only evolution 3 lowers the gauge cost
                    // from 3 to 1.
                    final int evo = Math.max(0, Math.min(3, itemTag.getInt("EvolutionLevel")));
                    final double gaugeCost = evo >= 3 ? 1.0 : 3.0;
                    if (!LostSagaGaugeHandler.tryConsumeGauge(player, gaugeCost)) return;

                    int effectiveLvl = Math.max(1, lvl);
                    final float cdr = GlobalSkillDamageHelper.getHelmetCdr(player); // รับ CDR

                    // The cooldown in ticks falls linearly from 1200 at level 1 to 400 at level
                    // 30: level 15 gives 1200 - round(14*800/29) = 1200 - 386 = 814. Levels above
                    // 30 keep lowering it.
                    int rawCd = 1200 - Math.round(((effectiveLvl - 1) * 800f / 29f));
                    // The helmet CDR is applied as a fraction, so a value of 0.2 turns 400 ticks
                    // into 320.
                    int finalCd = Math.round(rawCd * (1.0f - cdr)); // หักลบ CD

                    // This data counter is what castSkill checks and the tick handler decrements;
                    // the item cooldown on the next line only mirrors it on the item.
                    pData.putInt("JinrahMask_CD", finalCd);
                    player.getCooldowns().addCooldown(LostSagaItemModItems.JINRAH_MASK.get(), finalCd);

                    GlobalCastHandler.lockPlayerCast(player, 10);
                    LsmcjinrahProcedure.execute(player);

                    // The tick handler fires the burst when this timer reads 1, which is the third
                    // tick after the cast. The 8-tick animation timer blocks a recast until the
                    // stop procedure has run. Evolution is cached so the burst uses its value from
                    // cast time.
                    pData.putInt("Jinrah_BurstTimer", 3);
                    pData.putInt("Jinrah_AnimTimer", 8);
                    pData.putInt("Jinrah_LvlCache", effectiveLvl);
                    pData.putInt("Jinrah_EvoCache", evo);
                });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs after every player tick, but only for server-side players.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        final ServerLevel world = (ServerLevel) player.level();
        final CompoundTag nbt = player.getPersistentData();

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // The same id is used to find, remove and add the modifier, so at most one copy is ever
        // applied.
        final ResourceLocation id = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "jinrah_speed");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.JINRAH_MASK.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            // The bonus is 1% of base speed per level, so level 10 adds +10%. The modifier is
            // rebuilt only when it is missing or its amount differs, which avoids re-adding it
            // every tick.
            double bonus = effectiveLvl * 0.01;
            if (speedAttr != null && (!speedAttr.hasModifier(id) || Math.abs(speedAttr.getModifier(id).amount() - bonus) > 0.001)) {
                speedAttr.removeModifier(id);
                if (effectiveLvl > 0) speedAttr.addTransientModifier(new AttributeModifier(id, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }, () -> { if (speedAttr != null && speedAttr.hasModifier(id)) speedAttr.removeModifier(id); });

        int cd = nbt.getInt("JinrahMask_CD");
        if (cd > 0) nbt.putInt("JinrahMask_CD", cd - 1);

        int burstTimer = nbt.getInt("Jinrah_BurstTimer");
        if (burstTimer > 0) {
            nbt.putInt("Jinrah_BurstTimer", burstTimer - 1);

            // The burst runs on the tick this timer steps from 1 to 0. Counting from the value 3
            // set at cast, it reads 3, 2 and then 1.
            if (burstTimer == 1) {
                // --- พาร์ติเคิลการแสดงผลช่วงปล่อยตอนท้าย ---
                double radius = 2.5;
                for (int i = 0; i < 200; i++) {
                    // Taking phi as acos(1 - 2u) spreads the points evenly over a sphere of radius
                    // 2.5, centred one block above the feet, instead of bunching them at the
                    // poles.
                    double phi = Math.acos(1.0 - 2.0 * Math.random());
                    double theta = 2.0 * Math.PI * Math.random();
                    double xOff = radius * Math.sin(phi) * Math.cos(theta);
                    double yOff = radius * Math.cos(phi);
                    double zOff = radius * Math.sin(phi) * Math.sin(theta);
                    LostSagaParticleHelper.force(world, ParticleTypes.SOUL_FIRE_FLAME, player.getX() + xOff, player.getY() + 1.0 + yOff, player.getZ() + zOff, 1, 0, 0, 0, 0.02);
                    // A soul particle is added at every second point, giving 100 of them alongside
                    // the 200 flames.
                    if (i % 2 == 0) LostSagaParticleHelper.force(world, ParticleTypes.SOUL, player.getX() + xOff, player.getY() + 1.0 + yOff, player.getZ() + zOff, 1, 0, 0, 0, 0.05);
                }
                LostSagaParticleHelper.force(world, ParticleTypes.LARGE_SMOKE, player.getX(), player.getY() + 1.0, player.getZ(), 50, 1.5, 1.5, 1.5, 0.05);
                world.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0f, 1.2f);
                world.playSound(null, player.blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 1.5f, 0.8f);

                // --- ล้างเอฟเฟกต์ร้ายและสกิลหลัก ---
                java.util.List<net.minecraft.world.effect.MobEffectInstance> effects = new java.util.ArrayList<>(player.getActiveEffects());
                for (net.minecraft.world.effect.MobEffectInstance effect : effects) {
                    if (effect.getEffect().value().getCategory() == net.minecraft.world.effect.MobEffectCategory.HARMFUL) player.removeEffect(effect.getEffect());
                }
                int evo = Math.max(0, Math.min(3, nbt.getInt("Jinrah_EvoCache")));
                // Amplifier 2 gives Resistance III and Speed III for 100 ticks (5 s). The
                // evolution bonuses last 400 ticks (20 s) at amplifier 1.
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 2, false, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 2, false, false, true));
                if (evo >= 1) player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 400, 1, false, true, true));
                if (evo >= 2) player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 1, false, true, true));
                // The 100-tick aura timer drives the orbiting flames further down.
                nbt.putInt("Jinrah_AuraTimer", 100);

                // The box grows by 2.5 blocks on every side of the player's hitbox.
                AABB area = player.getBoundingBox().inflate(2.5);

                // ใช้ระบบ isAlly เพื่อไม่ให้ผลักมิตร
                java.util.List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e -> e != player && !isAlly(e, player));

                for (LivingEntity target : targets) {
                    // Resetting the hit cooldown lets the damage land even if the target was hurt
                    // moments before.
                    target.invulnerableTime = 0;
                    target.hurt(world.damageSources().playerAttack(player), 10.0f);
                    double dX = target.getX() - player.getX();
                    double dZ = target.getZ() - player.getZ();
                    double dist = Math.sqrt(dX * dX + dZ * dZ);
                    // Targets straight above or below have no horizontal distance and are skipped
                    // to avoid dividing by zero. The direction is negated so that knockback pushes
                    // the target away from the player.
                    if (dist > 0) target.knockback(1.5, -(dX / dist), -(dZ / dist));
                    // Marks the target's velocity change to be sent to clients.
                    target.hurtMarked = true;
                }
            }
        }

        int animTimer = nbt.getInt("Jinrah_AnimTimer");
        if (animTimer > 0) {
            nbt.putInt("Jinrah_AnimTimer", animTimer - 1);
            // The stop procedure runs when the animation timer ends, 8 ticks after the cast.
            if (animTimer == 1) LsstopProcedure.execute(player);
        }

        int auraTimer = nbt.getInt("Jinrah_AuraTimer");
        if (auraTimer > 0) {
            nbt.putInt("Jinrah_AuraTimer", auraTimer - 1);
            // The angle moves 0.4 rad per tick, and two flames mirror each other on opposite sides
            // of a 0.8-block circle.
            double angle = auraTimer * 0.4;
            double radius = 0.8;
            double xOff = Math.cos(angle) * radius;
            double zOff = Math.sin(angle) * radius;
            LostSagaParticleHelper.force(world, ParticleTypes.SOUL_FIRE_FLAME, player.getX() + xOff, player.getY() + 1.0, player.getZ() + zOff, 1, 0, 0, 0, 0.0);
            LostSagaParticleHelper.force(world, ParticleTypes.SOUL_FIRE_FLAME, player.getX() - xOff, player.getY() + 1.0, player.getZ() - zOff, 1, 0, 0, 0, 0.0);
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class JinrahTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.JINRAH_MASK.get()) {
                net.minecraft.nbt.CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new net.minecraft.nbt.CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int evo = Math.max(0, Math.min(3, tag.getInt("EvolutionLevel")));

                int effectiveLvl = Math.max(1, lvl);

                // Existing "Slot:" lines are removed so the one added below is not duplicated.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                // ดึงค่า CDR
                float cdr = event.getEntity() instanceof net.minecraft.world.entity.player.Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0f;
                // This is the cast's tick formula converted to seconds: level 1 gives 60 s and
                // level 30 gives 20 s.
                float rawCdSec = (1200f - Math.round(((effectiveLvl - 1) * 800f / 29f))) / 20f;
                float finalCdSec = rawCdSec * (1.0f - cdr);
                // %.1f always leaves one decimal, so the replace trims "60.0" to "60" while "40.5"
                // stays as it is.
                String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
                // A CDR of 0.25 appends " (-25%)" in green, and zero CDR adds nothing.
                String cdrText = cdr > 0 ? " §a(-" + (int)(cdr*100) + "%)" : "";

                String pad = "§r         ";
                net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\ue001").withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:jinrah_mask")).withColor(0xFFFFFF));

                if (evo > 0) {
                    String roman = (evo == 1) ? "I" : (evo == 2) ? "II" : "III";
                    event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" §dJinrah Mask +" + lvl + " Evolution " + roman)));
                } else {
                    event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" §eJinrah Mask +" + lvl)));
                }

                // Inserting from index 1 keeps the added lines directly after the name, in the
                // order they are written.
                int i = 1;
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§6Slot: §eHelmet"));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§9Speed +" + effectiveLvl));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fCast: Burst soul energy to repel enemies and remove negative effect"));

                // ข้อมูล CD
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7CD: " + cdText + "s" + cdrText));

                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§e§lGauge Cost: " + (evo >= 3 ? "1" : "3")));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(""));

                if (net.minecraft.client.gui.screens.Screen.hasShiftDown()) {
                    event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§8[Evolution Stats]"));
                    event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§7Evo I : Get Strength II 20s"));
                    event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§7Evo II : Get Resistance II 20s"));
                    event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§7Evo III : Consume Gauge 1"));
                } else {
                    event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§8[Hold Shift for Evolution Stats]"));
                }
            }
        }
    }
}
