/*
 * Runs the Engineer Armor's suicide-bomb skill and its passive defence bonuses, with all skill
 * state kept in the player's persistent NBT. castSkill checks the cast lock, the cooldown and that
 * no bomb is running, spends 5 gauge, stores the cooldown and level, and starts an 8-tick wind-up.
 * The per-tick handler applies armor, toughness and knockback-resistance modifiers while the gear
 * is active, and counts the cooldown down. It also turns the wind-up into a 100-tick fuse and
 * detonates on the fuse's last tick, hurting non-allies within 5 blocks and the wearer.
 * Unequipping during the wind-up or fuse cancels the bomb. The client tooltip recomputes the same
 * damage and cooldown formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Optional;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsshowitemProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.component.DataComponents;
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
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.SlotResult;

@EventBusSubscriber(modid = "lost_saga_item")
public class EngineerArmorHandler {
    
    /**
     * Decides which entities the blast spares; checks run in order and the first match wins. A
     * null owner spares nothing, and the wearer counts as an ally.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        // Other players are judged only by the game's alliance check, so unallied players are hit
        // even if a later rule would have matched.
        if (e instanceof Player) return owner.isAlliedTo(e);
        if (e instanceof TamableAnimal) {
            if (((TamableAnimal) e).isOwnedBy(owner)) return true;
        }
        // Armor stands are always spared.
        if (e instanceof ArmorStand) return true;
        
        String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        // Any entity type whose registry path contains "summon" is spared unless it also contains
        // "boss".
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;
        
        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        
        // contains is checked first so entities without the tag fall through instead of reading a
        // missing UUID.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        
        return false;
    }

    public static void castSkill(ServerPlayer player) {
        // While another cast lock is active the call does nothing and spends no gauge.
        if (GlobalCastHandler.isCasting(player)) return;
        
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ENGINEER_ARMOR.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            
            // All three counters must be zero: cooldown over, no fuse running and no wind-up in
            // progress, so a second bomb cannot start on top of the first.
            if (pData.getInt("EngineerArmor_CD") <= 0 && pData.getInt("EngiBomb_Timer") <= 0 && pData.getInt("EngiBomb_PreTimer") <= 0) {
                
                // Gauge is spent only after the gates pass; if it cannot be paid, nothing else
                // changes.
                if (!LostSagaGaugeHandler.tryConsumeGauge(player, 5.0)) return;
                
                int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                // Clamped to at least 1 so level 0 scales like level 1.
                int effectiveLvl = Math.max(1, lvl);
                
                float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
                // Cooldown in ticks shrinks linearly from 2400 at level 1 to 1200 at level 30;
                // level 15 gives 2400 - round(14 * 1200 / 29) = 2400 - 579 = 1821.
                int rawCd = 2400 - Math.round((effectiveLvl - 1) * 1200f / 29f); 
                // A 0.2 reduction turns 2400 ticks into 1920.
                int finalCd = Math.round(rawCd * (1f - cdr));
                
                // The cooldown is only stored here; it is applied at detonation or when the bomb
                // is cancelled.
                pData.putInt("EngiBomb_SavedCD", finalCd);
                GlobalCastHandler.lockPlayerCast(player, 10);
                LsshowitemProcedure.execute(player);
                // Starts the wind-up that onPlayerTick counts down before the fuse is lit; the
                // 10-tick cast lock above outlasts these 8 ticks.
                pData.putInt("EngiBomb_PreTimer", 8); 
                // Stored so the detonation damage uses the level from cast time.
                pData.putInt("EngiBomb_Level", effectiveLvl);
            }
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        
        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();
        
        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        
        ResourceLocation idArmor = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "engineer_armor_def");
        ResourceLocation idTough = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "engineer_armor_tough");
        ResourceLocation idKb = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "engineer_armor_kb");

        Optional<SlotResult> activeGear = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ENGINEER_ARMOR.get());
        
        if (activeGear.isPresent()) {
            int lvl = activeGear.get().stack().has(DataComponents.CUSTOM_DATA) ? activeGear.get().stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            
            // Flat bonuses are zero at level 1; at level 30 they reach 29 × 0.334 = 9.686 armor,
            // 4.843 toughness and 0.29 knockback resistance.
            double armorBonus = (effectiveLvl - 1) * 0.334;
            double toughBonus = (effectiveLvl - 1) * 0.167;
            double kbBonus = (effectiveLvl - 1) * 0.010;

            // hasModifier short-circuits before getModifier is read, so the amount is only read
            // when a modifier exists. Unlike a zero speed bonus, a zero bonus is still added as a
            // modifier.
            if (armorAttr != null && (!armorAttr.hasModifier(idArmor) || Math.abs(armorAttr.getModifier(idArmor).amount() - armorBonus) > 0.001)) {
                armorAttr.removeModifier(idArmor);
                armorAttr.addTransientModifier(new AttributeModifier(idArmor, armorBonus, AttributeModifier.Operation.ADD_VALUE));
            }
            if (toughAttr != null && (!toughAttr.hasModifier(idTough) || Math.abs(toughAttr.getModifier(idTough).amount() - toughBonus) > 0.001)) {
                toughAttr.removeModifier(idTough);
                toughAttr.addTransientModifier(new AttributeModifier(idTough, toughBonus, AttributeModifier.Operation.ADD_VALUE));
            }
            if (kbAttr != null && (!kbAttr.hasModifier(idKb) || Math.abs(kbAttr.getModifier(idKb).amount() - kbBonus) > 0.001)) {
                kbAttr.removeModifier(idKb);
                kbAttr.addTransientModifier(new AttributeModifier(idKb, kbBonus, AttributeModifier.Operation.ADD_VALUE));
            }
            
        } else {
            // Unequipping during the wind-up or countdown cancels the bomb but still applies the cooldown
            if (nbt.getInt("EngiBomb_Timer") > 0 || nbt.getInt("EngiBomb_PreTimer") > 0) {
                nbt.putInt("EngiBomb_Timer", 0);
                nbt.putInt("EngiBomb_PreTimer", 0);
                int savedCd = nbt.getInt("EngiBomb_SavedCD");
                nbt.putInt("EngineerArmor_CD", savedCd);
                // Besides the NBT counter, the saved cooldown is also put on the item's cooldown
                // tracker.
                player.getCooldowns().addCooldown(LostSagaItemModItems.ENGINEER_ARMOR.get(), savedCd);
                player.displayClientMessage(Component.literal("§c[!] Suicide Bomb Canceled!"), true);
                LsstopProcedure.execute(player);
            }
            if (armorAttr != null && armorAttr.hasModifier(idArmor)) armorAttr.removeModifier(idArmor);
            if (toughAttr != null && toughAttr.hasModifier(idTough)) toughAttr.removeModifier(idTough);
            if (kbAttr != null && kbAttr.hasModifier(idKb)) kbAttr.removeModifier(idKb);
        }

        // Sits outside the equip check, so the cooldown keeps counting down whether the armor is
        // worn or not.
        int cd = nbt.getInt("EngineerArmor_CD");
        if (cd > 0) nbt.putInt("EngineerArmor_CD", cd - 1);

        // The value read before the decrement decides the trigger: reading 1 means this is the
        // last wind-up tick, and the fuse starts now.
        int preTimer = nbt.getInt("EngiBomb_PreTimer");
        if (preTimer > 0) {
            nbt.putInt("EngiBomb_PreTimer", preTimer - 1);
            if (preTimer == 1) {
                LsstopProcedure.execute(player); 
                
                Vec3 look = player.getLookAngle().normalize();
                // Crossing the look vector with straight up gives the player's right side; when
                // looking straight up or down the cross product is zero, and normalize returns a
                // zero vector, so both hand points fall on the center.
                Vec3 right = look.cross(new Vec3(0, 1, 0)).normalize();
                Vec3 handR = player.getEyePosition().add(look.scale(0.6)).add(right.scale(0.5)).add(0, -0.4, 0);
                Vec3 handL = player.getEyePosition().add(look.scale(0.6)).add(right.scale(-0.5)).add(0, -0.4, 0);
                
                LostSagaParticleHelper.force(world, ParticleTypes.FLAME, handR.x, handR.y, handR.z, 15, 0.1, 0.1, 0.1, 0.05);
                LostSagaParticleHelper.force(world, ParticleTypes.FLAME, handL.x, handL.y, handL.z, 15, 0.1, 0.1, 0.1, 0.05);
                world.playSound(null, player.blockPosition(), SoundEvents.CREEPER_PRIMED, SoundSource.PLAYERS, 1f, 1f);
                
                // The fuse block below runs in this same tick, so the fuse drops to 99 right away.
                nbt.putInt("EngiBomb_Timer", 100); 
            }
        }

        int timer = nbt.getInt("EngiBomb_Timer");
        if (timer > 0) {
            nbt.putInt("EngiBomb_Timer", timer - 1);
            // A 10-tick Speed IV effect refreshed every fuse tick lasts for the whole fuse and
            // ends shortly after; the three false flags mark it non-ambient and hide its particles
            // and icon.
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 10, 3, false, false, false));
            
            LostSagaParticleHelper.force(world, ParticleTypes.LAVA, player.getX(), player.getY() + 1.0, player.getZ(), 2, 0.3, 0.5, 0.3, 0.05);
            LostSagaParticleHelper.force(world, ParticleTypes.CAMPFIRE_COSY_SMOKE, player.getX(), player.getY() + 1.0, player.getZ(), 5, 0.3, 0.5, 0.3, 0.05);
            
            // Values read as 100, 80, 60, 40 and 20 each beep, so the fuse beeps five times.
            if (timer % 20 == 0) world.playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_BIT.value(), SoundSource.PLAYERS, 1f, 2f);

            // Last countdown tick: detonate, hitting nearby enemies and the wearer
            if (timer == 1) {
                int effLvl = nbt.getInt("EngiBomb_Level");
                // Damage scales linearly from 20 at level 1 to 200 at level 30; level 15 gives 20
                // + 14 × 180 / 29 ≈ 106.9.
                float baseDmg = 20f + ((effLvl - 1) * 180f / 29f);
                // A damage bonus of 0.25 multiplies the result by 1.25.
                float finalDmg = baseDmg * (1f + GlobalSkillDamageHelper.getDamageBonus(player));

                world.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1f, 1f);
                LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION_EMITTER, player.getX(), player.getY() + 1.0, player.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
                LostSagaParticleHelper.force(world, ParticleTypes.CAMPFIRE_COSY_SMOKE, player.getX(), player.getY() + 1.0, player.getZ(), 50, 2.0, 2.0, 2.0, 0.1);

                // The area is the player's box grown 5 blocks on every side, a box rather than a
                // sphere.
                AABB area = player.getBoundingBox().inflate(5.0);
                
                
                List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e -> e != player && !isAlly(e, player));
                for (LivingEntity target : targets) {
                    // Clearing invulnerability frames stops a recent hit from absorbing the blast.
                    target.invulnerableTime = 0; 
                    target.hurt(world.damageSources().playerAttack(player), finalDmg);
                    // Fire is set only on targets that survived the hit.
                    if (target.isAlive()) target.setRemainingFireTicks(200); 
                    target.setDeltaMovement(target.getDeltaMovement().add(0, 0.6, 0));
                    // Marks the velocity change so it is sent to the client.
                    target.hurtMarked = true;
                }

                
                player.invulnerableTime = 0; 
                // The wearer takes the same damage as the targets, but from a generic source
                // rather than a player attack.
                player.hurt(world.damageSources().generic(), finalDmg); 
                if (player.isAlive()) player.setRemainingFireTicks(200); 
                player.setDeltaMovement(player.getDeltaMovement().add(0, 0.6, 0));
                player.hurtMarked = true;

                int savedCd = nbt.getInt("EngiBomb_SavedCD");
                nbt.putInt("EngineerArmor_CD", savedCd);
                // The gear must have been found earlier this tick, because otherwise the fuse
                // would have been cleared above, so the item cooldown is set here too.
                activeGear.ifPresent(result -> player.getCooldowns().addCooldown(result.stack().getItem(), savedCd));
            }
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class EngineerTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.ENGINEER_ARMOR.get()) return;
            
            net.minecraft.nbt.CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new net.minecraft.nbt.CompoundTag();
            final int lvl = tag.getInt("GearLevel");
            final int effectiveLvl = Math.max(1, lvl);

            // Removes every existing line containing "Slot:" before the slot line is added back
            // below.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // With no player attached to the event, neither cooldown reduction nor damage bonus is
            // shown.
            final float cdr = event.getEntity() instanceof net.minecraft.world.entity.player.Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0f;
            final float bonusDmg = event.getEntity() instanceof net.minecraft.world.entity.player.Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0f;

            // The same cooldown formula as castSkill, in seconds: level 1 shows 2400 / 20 = 120.
            final float rawCdSec = (2400f - Math.round((effectiveLvl - 1) * 1200f / 29f)) / 20f; 
            final float finalCdSec = rawCdSec * (1f - cdr);

            final float rawDmg = 20f + ((effectiveLvl - 1) * 180f / 29f); 
            final float finalDmg = rawDmg * (1f + bonusDmg);

            // Formats to one decimal and strips ".0", so 120.0 shows as "120" while 106.9 stays as
            // it is.
            final String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            final String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
            // The percentage is truncated by the int cast: 0.25 shows "-25%", and a zero reduction
            // adds no text.
            final String cdrText = cdr > 0f ? " §a(-" + (int)(cdr * 100) + "%)" : "";
            final String bonusText = bonusDmg > 0f ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";

            String pad = "§r         "; 
            MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:engineer_armor")).withColor(0xFFFFFF));

            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eEngineer Armor +" + lvl)));
            
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + lvl)); 
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Trigger a suicide time bomb"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 5"));
        }
    }
}
