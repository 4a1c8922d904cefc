/*
 * Runs a helmet crown skill. A cast spends gauge, starts a 400-tick buff and status effect, and
 * stores a level-scaled cooldown that only starts once the buff ends or the crown leaves its
 * active slot. While the effect is on, attackers that are not allies get a persistent-data charm
 * timer; the entity tick then pulls them toward the nearest player and wipes their targets, and
 * knockback on the wearer is cancelled. The player tick keeps a level-based speed modifier in sync
 * and counts down the buff and cooldown counters. Login restores the item cooldown, and a client
 * handler rewrites the tooltip.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.procedures.LsrightbuffProcedure;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class FloriaCrownHandler {

    // 🛡️ ระบบตรวจสอบ "พรรคพวกเรา"
    private static boolean isAlly(Entity e, Player owner) {
        // Checks run in order and the first match wins. Another player counts only when
        // owner.isAlliedTo reports it, and villagers and armor stands are always allies.
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player) return owner.isAlliedTo(e);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof Villager) return true;
        if (e instanceof ArmorStand) return true; 

        // Any entity type whose registry path contains "summon" is an ally unless the path also
        // contains "boss": "x_summon" qualifies, "x_summon_boss" does not.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        // Persistent-data flags and stored owner UUIDs cover summons whose type path does not
        // match. A stored UUID must equal the owner's exactly.
        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    public static void executeServerSkill(Player playerIn) {
        // Only a living server player who is not already casting can trigger the skill; any other
        // call does nothing.
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FLORIA_CROWN.get()).ifPresent(result -> {
            CompoundTag nbt = player.getPersistentData();
            // Both counters must be at or below zero, so the skill cannot be recast while its own
            // buff is still running.
            if (nbt.getInt("FloriaCrown_CD") <= 0 && nbt.getInt("FloriaBuffTimer") <= 0) {
                
                // Gauge is spent before anything else. If it cannot be paid, no cooldown, buff or
                // effect is applied.
                if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

                // A stack without custom data counts as level 0.
                int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                
                // 🔥 Global Fallback: ถ้าเป็นของเก่า lvl ว่าง ให้เอาค่าขั้นต่ำมาใช้คำนวณ
                int effectiveLvl = Math.max(1, lvl);

                // 🔥 HelmetCdr → ลด CD
                float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
                // Cooldown in ticks falls linearly from 600 at level 1 to 300 at level 30. For
                // example, level 10 gives 600 - round(2700/29 = 93.1) = 507, and level 30 gives
                // 600 - 300 = 300.
                int rawCd = 600 - Math.round(((effectiveLvl - 1) * 300.0f) / 29.0f);
                // Helmet cooldown reduction scales the result, so 507 with 0.2 becomes
                // round(405.6) = 406. The value is only saved here; onPlayerTick starts it when
                // the buff ends or the crown is removed.
                int finalCd = Math.round(rawCd * (1.0f - cdr));
                nbt.putInt("FloriaSavedCD", finalCd);
                
                // The procedure runs before the cast lock and the timers are set.
                LsrightbuffProcedure.execute(player);
                
                GlobalCastHandler.lockPlayerCast(player, 10); // ร่าย 0.5 วิ
                // Buff timer and status effect both last 400 ticks. The damage and knockback
                // handlers check the effect, while the tick handler counts down the timer.
                nbt.putInt("FloriaBuffTimer", 400); // บัฟอยู่ 20 วินาที

                player.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.FLORIA_CROWN_EFFECT, 400, 0, false, false, true));
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.5f, 1.2f);
            }
        });
    }

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Applies only when a player is hurt by damage whose source entity is living.
        if (event.getEntity() instanceof Player victim && event.getSource().getEntity() instanceof LivingEntity attacker) {
            if (victim.hasEffect(LostSagaItemModMobEffects.FLORIA_CROWN_EFFECT)) {
                // เช็คว่าคนตีไม่ใช่พรรคพวก
                if (!isAlly(attacker, victim)) {
                    // 🌸 ใส่ NBT เสน่ห์และเพิ่มความเร็วให้ผู้โจมตี
                    attacker.getPersistentData().putInt("PetalsLoveTimer", 100); // ล็อคเป้าหมาย 5 วินาที
                    // Speed amplifier 2 (Speed III) lasts 100 ticks, matching the charm timer set
                    // above.
                    attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 2, false, true));
                }
            }
        }

        // ถ้าผู้เล่นโจมตีเป้าหมายที่ติดเสน่ห์ เสน่ห์จะหลุดทันที
        if (event.getSource().getEntity() instanceof Player && event.getEntity() instanceof LivingEntity charmedVictim) {
            // Any player hit on a charmed entity, the crown wearer's included, ends the charm at
            // once and removes its Movement Speed effect, whatever granted it.
            if (charmedVictim.getPersistentData().getInt("PetalsLoveTimer") > 0) {
                charmedVictim.getPersistentData().putInt("PetalsLoveTimer", 0);
                charmedVictim.removeEffect(MobEffects.MOVEMENT_SPEED);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // The later cast to ServerLevel relies on this server-side check.
        if (event.getEntity() instanceof LivingEntity victim && !victim.level().isClientSide()) {
            int loveTimer = victim.getPersistentData().getInt("PetalsLoveTimer");
            if (loveTimer > 0) {
                // The timer drops by one each tick, so a value of 100 lasts 5 seconds.
                victim.getPersistentData().putInt("PetalsLoveTimer", loveTimer - 1);
                ServerLevel world = (ServerLevel) victim.level();
                
                // 1. การเคลื่อนที่ (บังคับเดินตาม)
                Player target = world.getNearestPlayer(victim, 12.0); 
                // The pull goes toward whichever player is nearest within 12 blocks, which need
                // not be the one who set the charm.
                if (target != null) {
                    Vec3 vec = target.position().subtract(victim.position());
                    // Only horizontal velocity is replaced, at 0.35 per tick, while farther than
                    // 1.5 blocks; vertical motion is kept. A player 3 blocks due east gives (0.35,
                    // y, 0).
                    if (vec.length() > 1.5) {
                        Vec3 move = vec.normalize().scale(0.35);
                        victim.setDeltaMovement(move.x, victim.getDeltaMovement().y, move.z);
                    }
                    // 2. ล้างเป้าหมายทำร้าย
                    if (victim instanceof Mob mob) {
                        // Targets and last attackers are wiped every tick while a player is in
                        // range, so the mob cannot keep or regain an aggro target.
                        mob.setTarget(null);
                        mob.setLastHurtByPlayer(null);
                        mob.setLastHurtByMob(null);
                    }
                }
                // Uses the value from before the decrement, so hearts appear every fifth tick.
                if (loveTimer % 5 == 0) {
                    LostSagaParticleHelper.force(world, ParticleTypes.HEART, victim.getX(), victim.getY() + victim.getBbHeight() + 0.2, victim.getZ(), 1, 0.2, 0.2, 0.2, 0.05);
                }
            }
        }
    }

    // 🛡️ กันน็อคท็อป
    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        // Knockback is cancelled for as long as the crown effect is active, whatever the source.
        if (event.getEntity() instanceof Player player && player.hasEffect(LostSagaItemModMobEffects.FLORIA_CROWN_EFFECT)) {
            event.setCanceled(true);
        }
    }

    // 💡 ระบบ Global Cooldown, Buff Timer, และ Speed SSOT
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Each tick runs three steps in a fixed order: speed modifier sync, cooldown countdown,
        // then buff countdown.
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag nbt = player.getPersistentData();
            
            // 🚀 1. ระบบ Speed SSOT (Single Source of Truth)
            AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
            // A fixed modifier id lets the bonus be found, replaced or removed without stacking
            // duplicates.
            ResourceLocation idSpeed = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "floria_speed");
            boolean hasItem = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FLORIA_CROWN.get()).isPresent();

            if (hasItem) {
                LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FLORIA_CROWN.get()).ifPresent(r -> {
                    int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                    
                    int effectiveLvl = Math.max(1, lvl); 
                    double speedBonus = (effectiveLvl * 0.01); // +1% ต่อเลเวล

                    // -1.0 serves as a sentinel, so a missing modifier always reads as different.
                    double currentBonus = speedAttr != null && speedAttr.hasModifier(idSpeed) ? speedAttr.getModifier(idSpeed).amount() : -1.0;
                    
                    // The modifier is rebuilt only when it is missing or off by more than 0.001.
                    // Level 5 gives 0.05 with ADD_MULTIPLIED_BASE, which is +5% of base speed.
                    if (speedAttr != null && (!speedAttr.hasModifier(idSpeed) || Math.abs(currentBonus - speedBonus) > 0.001)) {
                        speedAttr.removeModifier(idSpeed);
                        // At level 0 the modifier is removed and never re-added, so this branch
                        // repeats only the removal on every tick.
                        if (lvl > 0) { // Only add if level > 0
                            speedAttr.addTransientModifier(new AttributeModifier(idSpeed, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                        }
                    }
                });
            } else {
                if (speedAttr != null && speedAttr.hasModifier(idSpeed)) {
                    speedAttr.removeModifier(idSpeed);
                }
                // ✅ Item หายจาก Curios → force clear buff + ลง CD ที่บันทึกไว้
                if (nbt.getInt("FloriaBuffTimer") > 0) {
                    // If the crown leaves its active slot mid-buff, the buff ends early and the
                    // saved cooldown starts now. It is set both as the persistent counter and as
                    // the item cooldown overlay.
                    nbt.putInt("FloriaBuffTimer", 0);
                    player.removeEffect(LostSagaItemModMobEffects.FLORIA_CROWN_EFFECT);
                    int savedCd = nbt.getInt("FloriaSavedCD");
                    nbt.putInt("FloriaCrown_CD", savedCd);
                    player.getCooldowns().addCooldown(LostSagaItemModItems.FLORIA_CROWN.get(), savedCd);
                }
            }

            // 🚀 2. ระบบลด Cooldown หลัก
            int cd = nbt.getInt("FloriaCrown_CD");
            // Counts down one per tick and stops at 0.
            if (cd > 0) nbt.putInt("FloriaCrown_CD", cd - 1);
            
            // 🚀 3. ระบบ Buff Timer (สลับ CD ตอน Buff หมด)
            int buffTimer = nbt.getInt("FloriaBuffTimer");
            if (buffTimer > 0) {
                nbt.putInt("FloriaBuffTimer", buffTimer - 1);
                // Runs on the tick the timer goes from 1 to 0. Because the cooldown was already
                // decremented earlier this tick, the saved value first drops on the next tick.
                if (buffTimer == 1) {
                    int savedCd = nbt.getInt("FloriaSavedCD");
                    nbt.putInt("FloriaCrown_CD", savedCd);
                    player.getCooldowns().addCooldown(LostSagaItemModItems.FLORIA_CROWN.get(), savedCd);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Reapplies the remaining persistent ticks as the item cooldown, so the overlay
            // matches the counter after login.
            int cd = player.getPersistentData().getInt("FloriaCrown_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.FLORIA_CROWN.get(), cd);
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class FloriaTooltip {
        /**
         * Lowest priority makes this run after other tooltip handlers, so it can strip their
         * "Slot:" lines and overwrite the name line.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.FLORIA_CROWN.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int evo = tag.getInt("EvolutionLevel");
                
                int effectiveLvl = Math.max(1, lvl);
                
                // Any existing line containing "Slot:" is removed before this handler inserts its
                // own at index 1.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0f;
                // Uses the same formula as executeServerSkill but in seconds: level 1 gives 600/20
                // = 30. The reduction is applied without rounding to whole ticks.
                float rawCdSec = (600.0f - Math.round(((effectiveLvl - 1) * 300.0f) / 29.0f)) / 20.0f;
                float finalCdSec = rawCdSec * (1.0f - cdr);
                // One decimal place with a trailing ".0" dropped: 25.35 shows as "25.4" and 30.0
                // as "30".
                String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
                // A reduction of 0.25 adds a green " (-25%)"; with no reduction nothing is added.
                String cdrText = cdr > 0.0f ? " §a(-" + (int)(cdr * 100) + "%)" : "";
                
                String pad = "§r         ";

                // ✨ [Sprite True-Color Rendering]
                MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:floria_crown")).withColor(0xFFFFFF));

                if (evo > 0) {
                    // Any evolution level above 2 shows as "III".
                    String roman = evo == 1 ? "I" : evo == 2 ? "II" : "III";
                    // Index 0 is the item name line, replaced here by the icon and level.
                    event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dFloria Crown +" + lvl + " Evolution " + roman)));
                } else {
                    event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eFloria Crown +" + lvl)));
                }
                
                // Lines are inserted in order starting right after the name.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
                // The figure is the effective level, matching the one-percent-per-level bonus in
                // onPlayerTick.
                event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + effectiveLvl));
                event.getToolTip().add(i++, Component.literal(pad));
                
                event.getToolTip().add(i++, Component.literal("§fCast: Grants regen, knockback resist, and charm target "));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                
                // 🔥 Gauge Cost สีเหลือง
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            }
        }
    }
}
