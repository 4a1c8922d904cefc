/*
 * Implements the Magnet Wing accessory skill on the server, a passive fall-damage reduction, and
 * the item's client tooltip. castSkill checks cooldown, wind-up and gauge, then starts a 13-tick
 * wind-up by writing MagWing_CD, MagWing_AnimTimer and MagWing_LvlCache into the player's
 * persistent data. onPlayerTick counts these down and calls executeMagnetBurst when the wind-up
 * ends. The burst damages, slows and pushes or pulls non-allied living entities, and freezes
 * non-player targets by setting NoAI through an entity save/load round trip. onEntityTick counts
 * down that freeze on each entity and restores its earlier NoAI value, while the nested tooltip
 * class recomputes the same level formulas for display.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Locale;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.Lsbuff2Procedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class MagnetWingHandler {

    /**
     * Dust colours as RGB components in 0..1: blue marks the outer pull ring and the ±X wind-up
     * lines, red marks the inner throw ring and the ±Z lines.
     */
    private static final Vector3f COLOR_RED = new Vector3f(1.0F, 0.1F, 0.1F);
    private static final Vector3f COLOR_BLUE = new Vector3f(0.2F, 0.8F, 1.0F);

    /**
     * Decides which entities the burst skips, with the first matching check winning. With no owner
     * nothing is an ally; the caster is its own ally; other players count only through isAlliedTo;
     * then come tamed animals owned by the caster, any armor stand, any entity type whose registry
     * path contains "summon" but not "boss", and entities tagged with one of three summon flags in
     * persistent data.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player) return owner.isAlliedTo(e);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;
        
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;
        
        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;

        return false;
    }

    /**
     * [Helper] Membekukan Mob secara nyata dengan cara mematikan "Otak" (NBT NoAI)-nya!
     */
    private static void freezeMobAI(LivingEntity mob, int ticks) {
        // Every call resets the countdown to the new duration, so a repeated burst extends the
        // freeze instead of stacking it. Only the first call of a freeze records the earlier NoAI
        // value; recording it again would capture the 1 set here and leave the entity without AI
        // after release. Entities that are not a Mob record false.
        CompoundTag pData = mob.getPersistentData();
        pData.putInt("MagWingFrozenTick", ticks);

        if (!pData.getBoolean("MagWingFrozen")) {
            pData.putBoolean("MagWingFrozen", true);
            pData.putBoolean("MagWingPrevNoAI", mob instanceof Mob m && m.isNoAi());

            // Matikan AI-nya (NoAI: 1)
            CompoundTag tag = new CompoundTag();
            // NoAI is applied by serializing the whole entity, editing the NoAI byte and loading
            // it back, so every other saved field is written and read again in the same step.
            mob.save(tag);
            tag.putByte("NoAI", (byte) 1);
            mob.load(tag);
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Runs after each entity's tick, on the server only. While MagWingFrozen is set the
        // counter drops by one per tick, and once it reads 0 the flag is cleared and NoAI is
        // restored. A 40-tick freeze is therefore released on the 41st tick after it was applied.
        if (!(event.getEntity() instanceof LivingEntity mob)) return;
        if (mob.level().isClientSide()) return;

        CompoundTag nbt = mob.getPersistentData();
        if (nbt.getBoolean("MagWingFrozen")) {
            int freezeTimer = nbt.getInt("MagWingFrozenTick");

            if (freezeTimer > 0) {
                nbt.putInt("MagWingFrozenTick", freezeTimer - 1);
                // Tetap mematikan "NoAI" agar mob membeku total di udara selama durasi freeze
            } else {
                // Durasi habis, kembalikan "Otak"nya!
                nbt.putBoolean("MagWingFrozen", false);

                CompoundTag tag = new CompoundTag();
                mob.save(tag);
                // Restores the value recorded at freeze time, so a mob that already had NoAI keeps
                // it.
                tag.putByte("NoAI", (byte) (nbt.getBoolean("MagWingPrevNoAI") ? 1 : 0));
                mob.load(tag);
            }
        }
    }

    public static void castSkill(ServerPlayer player) {
        // Nothing happens while a global cast lock is active or when no active Magnet Wing is
        // found for the player.
        if (net.mcreator.lostsagaitem.GlobalCastHandler.isCasting(player)) return;
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MAGNET_WING.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();

            // Cegah spam jika sedang cooldown atau sedang melakukan animasi menarik
            if (pData.getInt("MagWing_CD") > 0 || pData.getInt("MagWing_AnimTimer") > 0) return;
            
            // Gauge is spent only after the cooldown and wind-up checks pass, so a blocked cast
            // costs nothing, and a failed spend aborts before any cooldown is set.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            // GearLevel comes from the stack's custom data, and a stack without it counts as level
            // 0.
            int lvl = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ?
                    result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;

            // Pastikan level minimal 1 agar kalkulasi awal game (level 0) tidak error
            int effectiveLvl = Math.max(1, lvl);

            // Cooldown dari 15 detik (300 ticks) turun ke 10 detik (200 ticks)
            float cdr = net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getAccCdr(player);
            // Cooldown falls linearly with level: level 1 gives 300 ticks, level 30 gives 300 -
            // 100 = 200, and level 15 gives 300 - round(48.3) = 252. The CDR fraction then scales
            // it, so 252 at 0.2 becomes round(201.6) = 202 ticks.
            int rawCd = 300 - Math.round(((effectiveLvl - 1) * 100.0f) / 29.0f);
            int finalCd = Math.round(rawCd * (1.0f - cdr));
            // This counter in persistent data is what gates the next cast, and the item cooldown
            // set beside it uses the same length.
            pData.putInt("MagWing_CD", finalCd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.MAGNET_WING.get(), finalCd);
            // Action Lock 13 Ticks
            net.mcreator.lostsagaitem.GlobalCastHandler.lockPlayerCast(player, 13);
            Lsbuff2Procedure.execute(player);
            ServerLevel world = (ServerLevel) player.level();
            double pX = player.getX();
            double pY = player.getY() + 1.0;
            double pZ = player.getZ();

            // Tarik animasi partikel visual (Elytra Sucking Effect)
            for(double dist = 4.0; dist > 0; dist -= 0.2) {
                double height = pY + dist;
                LostSagaParticleHelper.force(world, new DustParticleOptions(COLOR_BLUE, 1.5f), pX + dist, height, pZ, 1, 0, 0, 0, 0);
                LostSagaParticleHelper.force(world, new DustParticleOptions(COLOR_BLUE, 1.5f), pX - dist, height, pZ, 1, 0, 0, 0, 0);
                LostSagaParticleHelper.force(world, new DustParticleOptions(COLOR_RED, 1.5f), pX, height, pZ + dist, 1, 0, 0, 0, 0);
                LostSagaParticleHelper.force(world, new DustParticleOptions(COLOR_RED, 1.5f), pX, height, pZ - dist, 1, 0, 0, 0, 0);
            }
            world.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.ILLUSIONER_PREPARE_BLINDNESS, net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 1.8f);
            // onPlayerTick fires the burst when this counter reaches its last tick.
            pData.putInt("MagWing_AnimTimer", 13); // 13 ticks durasi pose tangan sebelum ledakan
            // The raw level is cached, so the burst uses the level at cast time, and
            // executeMagnetBurst applies the minimum of 1 itself.
            pData.putInt("MagWing_LvlCache", lvl);

        });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs every server player tick whether or not the accessory is worn, so pending cooldowns
        // and wind-ups keep counting after it is removed.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        
        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();
        
        if (nbt.getInt("MagWing_CD") > 0) nbt.putInt("MagWing_CD", nbt.getInt("MagWing_CD") - 1);

        int animTimer = nbt.getInt("MagWing_AnimTimer");
        if (animTimer > 0) {
            nbt.putInt("MagWing_AnimTimer", animTimer - 1);
            
            // animTimer holds the value read before the decrement, so the burst fires on the tick
            // that takes it from 1 to 0, the 13th after the cast. It does not check again that the
            // accessory is still worn.
            if (animTimer == 1) {
                LsstopProcedure.execute(player);


                int lvl = nbt.getInt("MagWing_LvlCache");
                executeMagnetBurst(world, player, lvl);
            }
        }

        // Fall Damage Multiplier Reduction (-1% per level)
        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        // A fixed id lets the same modifier be found, replaced and removed across ticks.
        ResourceLocation fallModId = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "magnet_wing_fall_bonus");
        
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MAGNET_WING.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            // Level 20 adds -0.20 to the fall damage multiplier, while levels 0 and 1 both add
            // -0.01.
            double dexBonus = -0.01 * effectiveLvl;
            
            if (fallAttr != null) {
                AttributeModifier mod = fallAttr.getModifier(fallModId);
                // The modifier is rebuilt only when it is absent or its amount no longer matches
                // the level, so an unchanged level does no work each tick. Being transient, it is
                // not saved and is reapplied while the accessory stays active.
                if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
                    fallAttr.removeModifier(fallModId);
                    fallAttr.addTransientModifier(new AttributeModifier(fallModId, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            // Without an active Magnet Wing the bonus is removed.
            if (fallAttr != null && fallAttr.hasModifier(fallModId)) fallAttr.removeModifier(fallModId);
        });
    }

    private static void executeMagnetBurst(ServerLevel world, ServerPlayer player, int lvl) {
        world.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.BEACON_DEACTIVATE, net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.5f);
        world.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.ILLUSIONER_CAST_SPELL, net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 1.2f);
        
        double suckRadius = 8.0;
        double throwRadius = 3.0;

        // Two horizontal rings of 90 points each, one every 4 degrees: blue at the 8-block pull
        // radius near the feet, and red at the 3-block throw radius at chest height.
        for (int i = 0; i < 360; i += 4) {
            double rad = Math.toRadians(i);
            double xOffFar = Math.cos(rad) * suckRadius;
            double zOffFar = Math.sin(rad) * suckRadius;
            LostSagaParticleHelper.force(world, new DustParticleOptions(COLOR_BLUE, 1.5f), player.getX() + xOffFar, player.getY() + 0.2, player.getZ() + zOffFar, 1, 0, 0, 0, 0);
            
            double xOffClose = Math.cos(rad) * throwRadius;
            double zOffClose = Math.sin(rad) * throwRadius;
            LostSagaParticleHelper.force(world, new DustParticleOptions(COLOR_RED, 1.5f), player.getX() + xOffClose, player.getY() + 1.2, player.getZ() + zOffClose, 1, 0, 0, 0, 0);
        }

        int effectiveLvl = Math.max(1, lvl);
        // Damage rises from 10 at level 1 to 20 at level 30 and is then multiplied by 1 + the
        // damage bonus.
        float baseDmg = 10.0f + ((effectiveLvl - 1) * 10.0f / 29.0f);
        float finalDmg = baseDmg * (1.0f + net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getDamageBonus(player));
        // Kalkulasi durasi (detik) linear dari 2 detik ke 5 detik
        float ccSec = 2.0f + (effectiveLvl - 1) * 3.0f / 29.0f;
        // Stun rises from 2 s to 5 s. Level 15 gives 2 + 42/29 = 3.45 s, which rounds to 69 ticks.
        int ccTicks = Math.round(ccSec * 20.0f);

        // The box grows 8 blocks on every axis, so it also reaches 8 blocks up and down. The
        // horizontal distance check below trims it to a circle, but the vertical reach stays
        // box-shaped.
        AABB hitArea = player.getBoundingBox().inflate(suckRadius);
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitArea);

        for (LivingEntity target : targets) {
            // The caster lies inside its own box and is skipped here through isAlly.
            if (isAlly(target, player)) continue;

            double dX = target.getX() - player.getX();
            double dZ = target.getZ() - player.getZ();
            double dist = Math.sqrt(dX * dX + dZ * dZ);

            // dist is horizontal only. A target at exactly the caster's X and Z has dist 0 and is
            // skipped entirely, which also keeps the division by dist below from dividing by zero.
            if (dist > 0 && dist <= suckRadius) {
                // Damage & Freeze
                target.invulnerableTime = 0;
                target.hurt(world.damageSources().playerAttack(player), finalDmg);
                // Slowness at amplifier 255 with hidden particles applies to players as well, but
                // only non-players are also frozen through NoAI.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ccTicks, 255, false, false));
                if (!(target instanceof Player)) freezeMobAI(target, ccTicks);
                
                // Flags the entity so that its new velocity is sent to clients.
                target.hurtMarked = true; // Sinkronisasi Server ke Klien

                // Targets within 3 blocks are thrown outward along the unit vector from the
                // caster, and the rest are pulled inward. A target 6 blocks east gets velocity
                // (-1.5, 0.2, 0), while one 2 blocks east gets (2.2, 0.4, 0).
                if (dist <= throwRadius) { // Mental menjauh dari player (Throw)
                    target.setDeltaMovement((dX / dist) * 2.2, 0.4, (dZ / dist) * 2.2);
                } else { // Ditarik ke arah player (Suck)
                    target.setDeltaMovement(-(dX / dist) * 1.5, 0.2, -(dZ / dist) * 1.5);
                }
            }
        }
    }

    /**
     * Client-only handler that rebuilds the Magnet Wing tooltip from GearLevel and the viewing
     * player's bonuses.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class MagWingTooltip {
        /**
         * Lowest priority makes it run after other tooltip handlers, so its edits also act on the
         * lines they added.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            var stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.MAGNET_WING.get()) {
                var tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new net.minecraft.nbt.CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(1, lvl); // Pengaman tampilan agar konsisten dengan kalkulasi skill
                // Any existing line containing "Slot:" is dropped before the new lines go in, so
                // the slot line does not appear twice.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                // When the viewing entity is not a player, including when it is null, both bonuses
                // fall back to 0.
                float cdr = event.getEntity() instanceof net.minecraft.world.entity.player.Player p ? net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getAccCdr(p) : 0;
                float bonusDmg = event.getEntity() instanceof net.minecraft.world.entity.player.Player p ? net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;
                // Cooldown 15s (300 ticks) ke 10s (200 ticks)
                float rawCdSec = (300.0f - Math.round(((effectiveLvl - 1) * 100.0f) / 29.0f)) / 20.0f;
                float finalCdSec = rawCdSec * (1.0f - cdr);
                // Damage 10 ke 20
                float rawDmg = 10.0f + ((effectiveLvl - 1) * 10.0f / 29.0f);
                float finalDmg = rawDmg * (1.0f + bonusDmg);
                // Durasi stun 2s ke 5s
                float ccSec = 2.0f + (effectiveLvl - 1) * 3.0f / 29.0f;

                // Formats to one decimal place and strips a trailing .0, so 20.0 prints as 20 and
                // 3.4 stays 3.4.
                String dmgText = String.format(Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
                String ccText = String.format(Locale.ROOT, "%.1f", ccSec).replace(".0", "");
                String cdText = String.format(Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
                // The int cast truncates percentages, so 0.155 shows as 15%.
                String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";
                String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";
                // §r resets formatting, and the spaces indent the stat lines under the title.
                String pad = "§r         ";

                var iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:magnet_wing")).withColor(16777215));
                // The first tooltip entry is replaced by one character in the
                // lost_saga_item:magnet_wing font followed by the raw level. This shows +0 for a
                // stack without GearLevel, even though the stats use level 1.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eMagnet Wing +" + lvl)));
                // New lines are inserted from index 1 in order, pushing any remaining earlier
                // lines below them.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + lvl));
                event.getToolTip().add(i++, Component.literal(pad));

                event.getToolTip().add(i++, Component.literal("§fCast: Pulls entity far away, and blows away nearby entity"));
                event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
                event.getToolTip().add(i++, Component.literal(" §7Stun: " + ccText + "s"));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            }
        }
    }
}
