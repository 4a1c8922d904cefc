/*
 * Runs a timed spinning-attack skill tied to an equipped curio robe. castSkill checks that the
 * robe is active, that the cooldown is over and that gauge is available, then works out damage,
 * duration and cooldown from the robe's gear level and stores them in the player's persistent
 * data. Each server player tick keeps the armor, toughness and knockback modifiers in step with
 * whether the robe is equipped. It counts the cooldown down only while the skill is idle. While
 * the spin is active it draws particle rings, hits nearby non-allies, and ends the spin through
 * cancelSkill, which is also called by interaction, attack, death and logout events. A client-only
 * nested class rewrites the robe's tooltip using the same formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsgangxiProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.client.gui.screens.Screen;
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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class GangxiRobeHandler {
    /**
     * Both rings use dust of size 1.5: the outer one with full red and the inner one with half
     * red.
     */
    private static final DustParticleOptions DUST_RED = new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), 1.5F);
    private static final DustParticleOptions DUST_DARK_RED = new DustParticleOptions(new Vector3f(0.5F, 0.0F, 0.0F), 1.5F);

    // Centralized ally check
    private static boolean isAlly(Entity e, Player owner) {
        // A null owner makes everything an enemy. Otherwise the owner, team-allied players, tamed
        // animals owned by the owner and every armor stand count as allies, so the hit filter
        // never damages armor stands.
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player) return owner.isAlliedTo(e);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;
        return false;
    }

    /**
     * Returns at once if a spin is already running, so recasting cannot reset its timer. The
     * lambda runs only when the robe is found active. The cooldown is checked before the gauge, so
     * a cast refused for cooldown never reaches the gauge call.
     */
    public static void castSkill(ServerPlayer player) {
        CompoundTag pData = player.getPersistentData();
        if (pData.getBoolean("GangxiRobeActive")) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GANGXI_ROBE.get()).ifPresent(result -> {
            if (pData.getInt("GangxiRobe_CD") > 0) return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            ItemStack stack = result.stack();

            // =========================================================
            // 1. STAT CALCULATION
            // =========================================================
            int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            // Both values default to 0 when the stack has no custom data. effectiveLvl clamps to
            // at least 1, so level 0 and level 1 give identical stats.
            int evo = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
            float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);

            // CD: 30s (600t) base, reduced per level
            int rawCd = 600 - Math.round((effectiveLvl - 1) * (100f / 14.5f));
            int finalCd = Math.round(rawCd * (1.0f - cdr));

            // DUR: 5s base, +0.1724s per level
            float durSec = 5.0f + (effectiveLvl - 1) * (3.0f / 17.4f);
            int durTicks = Math.round(durSec * 20.0f);

            // Damage is 4 at level 1 and rises about 0.207 per level, so level 15 gives about
            // 6.90. A damage bonus of 0.5 raises that to about 10.34.
            float rawDmg = 4.0f + (effectiveLvl - 1) * 0.20689656f;
            float finalDmg = (rawDmg * (1.0f + bonusDmg));

            // =========================================================
            // 2. ACTIVATION
            // =========================================================
            int gearSet = pData.getInt("ActiveLostSagaSlot");
            pData.putInt("GangxiRobeLockedSet", gearSet == 0 ? 1 : gearSet);

            // The computed values are snapshotted here, so changes to level or bonuses during a
            // spin don't affect it. Gangxi_FinalCD is read later by cancelSkill. Setting
            // GangxiAnimTimer to 0 makes the first tick start the animation.
            pData.putBoolean("GangxiRobeActive", true);
            pData.putInt("GangxiRobeTimer", durTicks);
            pData.putInt("GangxiAnimTimer", 0);
            pData.putFloat("GangxiHitDmg", finalDmg);
            pData.putInt("Gangxi_Evo", evo);
            pData.putInt("Gangxi_FinalCD", finalCd);

            ServerLevel world = (ServerLevel) player.level();
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 1.2F);
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server-side players are handled; the ServerLevel cast below relies on this.
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag pData = player.getPersistentData();
            ServerLevel world = (ServerLevel) player.level();

            AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
            AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
            AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

            // Fixed ids mean each attribute holds at most one of these modifiers, so they are
            // replaced rather than stacked.
            ResourceLocation idArmor = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "gangxi_armor_def");
            ResourceLocation idTough = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "gangxi_armor_tough");
            ResourceLocation idKb = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "gangxi_armor_kb");

            // ARMOR SYNC (+0.334/lvl)
            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GANGXI_ROBE.get()).ifPresentOrElse(
                    result -> {
                        int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                        int effectiveLvl = Math.max(1, lvl);

                        // For example, level 10 gives +3.34 armor, +1.67 toughness and +0.10
                        // knockback resistance.
                        double armorBonus = effectiveLvl * 0.334;
                        double toughBonus = effectiveLvl * 0.167;
                        double kbBonus = effectiveLvl * 0.010;

                        if (armorAttr != null) {
                            AttributeModifier mod = armorAttr.getModifier(idArmor);
                            // The modifier is re-added only when it is missing or its amount
                            // differs by more than 0.001, which avoids a remove-and-add on every
                            // tick.
                            if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001) {
                                armorAttr.removeModifier(idArmor);
                                armorAttr.addTransientModifier(new AttributeModifier(idArmor, armorBonus, AttributeModifier.Operation.ADD_VALUE));
                            }
                        }
                        if (toughAttr != null) {
                            AttributeModifier mod = toughAttr.getModifier(idTough);
                            if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001) {
                                toughAttr.removeModifier(idTough);
                                toughAttr.addTransientModifier(new AttributeModifier(idTough, toughBonus, AttributeModifier.Operation.ADD_VALUE));
                            }
                        }
                        if (kbAttr != null) {
                            AttributeModifier mod = kbAttr.getModifier(idKb);
                            if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001) {
                                kbAttr.removeModifier(idKb);
                                kbAttr.addTransientModifier(new AttributeModifier(idKb, kbBonus, AttributeModifier.Operation.ADD_VALUE));
                            }
                        }
                    },
                    () -> {
                        // When the robe is not active, the same three ids are removed, so
                        // unequipping drops the bonuses on the next tick.
                        if (armorAttr != null && armorAttr.hasModifier(idArmor)) armorAttr.removeModifier(idArmor);
                        if (toughAttr != null && toughAttr.hasModifier(idTough)) toughAttr.removeModifier(idTough);
                        if (kbAttr != null && kbAttr.hasModifier(idKb)) kbAttr.removeModifier(idKb);
                    }
            );

            int cd = pData.getInt("GangxiRobe_CD");
            // The cooldown counts down only while the skill is idle. cancelSkill writes the full
            // cooldown when the spin ends, so the countdown starts from there.
            if (cd > 0 && !pData.getBoolean("GangxiRobeActive")) pData.putInt("GangxiRobe_CD", cd - 1);

            if (pData.getBoolean("GangxiRobeActive")) {
                // Switching gear sets mid-spin ends the skill. The return skips the rest of the
                // tick, including hits and the timer update.
                int currentSet = pData.getInt("ActiveLostSagaSlot") == 0 ? 1 : pData.getInt("ActiveLostSagaSlot");
                if (currentSet != pData.getInt("GangxiRobeLockedSet")) {
                    cancelSkill(player);
                    return;
                }

                int timer = pData.getInt("GangxiRobeTimer");
                int animTimer = pData.getInt("GangxiAnimTimer");
                int evo = pData.getInt("Gangxi_Evo");
                float finalDmg = pData.getFloat("GangxiHitDmg");

                // Evolution 1 and above widens the hit radius from 1.5 to 2.5 and the ring radius
                // from 1.2 to 2.0.
                double hitRadius = (evo >= 1) ? 2.5 : 1.5;
                double visualRadius = (evo >= 1) ? 2.0 : 1.2;

                // The procedure fires when the counter reads 0. The counter is then set to 10 and
                // counts down one per tick, so the animation and sound repeat every 11 ticks.
                if (animTimer <= 0) {
                    LsgangxiProcedure.execute(player);
                    world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 0.5F, 1.5F);
                    pData.putInt("GangxiAnimTimer", 10);
                } else {
                    pData.putInt("GangxiAnimTimer", animTimer - 1);
                }

                // Visuals
                double pY = player.getY() + 1.0;
                // Eight points are placed at 45° steps. Adding tickCount × 20 rotates the ring by
                // 20° each tick, and the inner ring sits 0.2 blocks closer to the player.
                for (int i = 0; i < 360; i += 45) {
                    double rad = Math.toRadians((player.tickCount * 20 + i) % 360);
                    double px = player.getX() + Math.cos(rad) * visualRadius;
                    double pz = player.getZ() + Math.sin(rad) * visualRadius;
                    LostSagaParticleHelper.force(world, DUST_RED, px, pY, pz, 1, 0, 0, 0, 0);
                    double pxInner = player.getX() + Math.cos(rad) * (visualRadius - 0.2);
                    double pzInner = player.getZ() + Math.sin(rad) * (visualRadius - 0.2);
                    LostSagaParticleHelper.force(world, DUST_DARK_RED, pxInner, pY, pzInner, 1, 0, 0, 0, 0);
                }

                // HIT LOGIC
                AABB hitBox = player.getBoundingBox().inflate(hitRadius, 1.0, hitRadius);
                List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitBox,
                        e -> e.isAlive() && e != player && !isAlly(e, player)
                );

                for (LivingEntity target : targets) {
                    // The last-hit time is stored on the target, so a target struck by any
                    // player's spin is immune to every spin for 10 game ticks. A target never hit
                    // reads 0 and passes the check.
                    long lastHit = target.getPersistentData().getLong("GangxiSpinHitTime");
                    if (world.getGameTime() - lastHit >= 10) {
                        target.hurt(world.damageSources().playerAttack(player), finalDmg);

                        if (evo >= 2) {
                            // Evolution 2 and above pulls targets toward the player by 0.5 with a
                            // 0.1 lift. Lower levels push them away by 0.4 with a 0.2 lift.
                            net.minecraft.world.phys.Vec3 pullDir = player.position().subtract(target.position()).normalize();
                            target.setDeltaMovement(target.getDeltaMovement().add(pullDir.x * 0.5, 0.1, pullDir.z * 0.5));
                        } else {
                            net.minecraft.world.phys.Vec3 kbDir = target.position().subtract(player.position()).normalize();
                            target.setDeltaMovement(target.getDeltaMovement().add(kbDir.x * 0.4, 0.2, kbDir.z * 0.4));
                        }

                        // Marks the velocity change so it takes effect and is sent to clients.
                        target.hasImpulse = true;

                        // Heals 1 for each target hit on this tick, but only while below max
                        // health. Three targets hit together can therefore heal up to 3.
                        if (evo >= 3 && player.getHealth() < player.getMaxHealth()) {
                            player.heal(1.0f);
                            LostSagaParticleHelper.force(world, ParticleTypes.HEART, player.getX(), player.getY() + 2.0, player.getZ(), 3, 0.2, 0.2, 0.2, 0);
                        }

                        LostSagaParticleHelper.force(world, ParticleTypes.SWEEP_ATTACK, target.getX(), target.getY() + 1.0, target.getZ(), 3, 0.5, 0.5, 0.5, 0.0);
                        world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 1.2F);

                        target.getPersistentData().putLong("GangxiSpinHitTime", world.getGameTime());
                    }
                }

                // The timer is read before it is decremented. A duration of 100 ticks therefore
                // runs the hit logic for 101 ticks, and the spin ends on the tick that reads 0.
                if (timer <= 0) cancelSkill(player);
                else pData.putInt("GangxiRobeTimer", timer - 1);
            }
        }
    }

    /**
     * The active-flag guard makes repeated calls no-ops, so several end triggers on one tick start
     * the cooldown only once. The stored cooldown is applied both as the data countdown and as the
     * item cooldown. Removing first resets any item cooldown still running.
     */
    public static void cancelSkill(ServerPlayer player) {
        CompoundTag pData = player.getPersistentData();
        if (!pData.getBoolean("GangxiRobeActive")) return;
        pData.putBoolean("GangxiRobeActive", false);
        LsstopProcedure.execute(player);
        int finalCd = pData.getInt("Gangxi_FinalCD");
        pData.putInt("GangxiRobe_CD", finalCd);
        player.getCooldowns().removeCooldown(LostSagaItemModItems.GANGXI_ROBE.get());
        player.getCooldowns().addCooldown(LostSagaItemModItems.GANGXI_ROBE.get(), finalCd);
    }

    /**
     * Any item, block or entity interaction during the spin ends it early.
     */
    private static void checkAndCancelInteract(Player player) {
        if (player instanceof ServerPlayer p && p.getPersistentData().getBoolean("GangxiRobeActive")) cancelSkill(p);
    }

    @SubscribeEvent public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) { checkAndCancelInteract(event.getEntity()); }
    @SubscribeEvent public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) { checkAndCancelInteract(event.getEntity()); }
    @SubscribeEvent public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) { checkAndCancelInteract(event.getEntity()); }
    @SubscribeEvent public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) { checkAndCancelInteract(event.getEntity()); }
    /**
     * Besides ending the spin, a melee attack made while spinning is itself cancelled.
     */
    @SubscribeEvent public static void onAttack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && p.getPersistentData().getBoolean("GangxiRobeActive")) { cancelSkill(p); event.setCanceled(true); }
    }
    /**
     * LivingDeathEvent fires for every living entity, so only server players with an active spin
     * are handled.
     */
    @SubscribeEvent public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && p.getPersistentData().getBoolean("GangxiRobeActive")) cancelSkill(p);
    }
    /**
     * Ending the spin on logout clears the active flag and starts the cooldown.
     */
    @SubscribeEvent public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && p.getPersistentData().getBoolean("GangxiRobeActive")) cancelSkill(p);
    }

    /**
     * Registered only on the client, because it reads tooltip and keyboard state.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class GangxiTooltip {
        /**
         * LOWEST priority runs this after other tooltip listeners, so its line removal and its
         * replacement of the first line act on their output too.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.GANGXI_ROBE.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);

            // Removes every line containing "Slot:", whether or not this listener added it, before
            // inserting its own slot line.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // Cooldown reduction and damage bonus come from the viewing player and fall back to 0
            // when there is no entity.
            float cdr = (event.getEntity() instanceof net.minecraft.world.entity.player.Player player) ? GlobalSkillDamageHelper.getArmorCdr(player) : 0.0f;
            float bonusDmg = (event.getEntity() instanceof net.minecraft.world.entity.player.Player player) ? GlobalSkillDamageHelper.getDamageBonus(player) : 0.0f;

            float durSec = 5.0f + (effectiveLvl - 1) * (3.0f / 17.4f);
            float rawDmg = 4.0f + (effectiveLvl - 1) * 0.20689656f;
            float finalDmg = (rawDmg * (1.0f + bonusDmg));
            // CD: 30s base, reduced per level
            float rawCdSec = 30.0f - (effectiveLvl - 1) * (100f / 14.5f / 20f);
            float finalCdSec = rawCdSec * (1.0f - cdr);

            // With one decimal place, removing ".0" drops only a trailing zero, so "30.0" becomes
            // "30" and "25.2" stays unchanged.
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
            String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
            // The percentage is truncated by the int cast, so a cdr of 0.155 shows 15%. The suffix
            // is omitted when the value is 0 or less.
            String cdrText = cdr > 0 ? " \u00a7a(-" + (int)(cdr * 100) + "%)" : "";
            String bonusText = bonusDmg > 0 ? " \u00a7a(+" + (int)(bonusDmg * 100) + "%)" : "";
            String pad = "\u00a7r         ";

            MutableComponent iconComp = Component.literal("\uE001").withStyle(style -> style.withFont(ResourceLocation.parse("lost_saga_item:gangxi_robe")).withColor(0xFFFFFF));

            if (evo > 0) {
                // Evolution 1 shows I, 2 shows II, and any higher value shows III.
                String roman = evo == 1 ? "I" : evo == 2 ? "II" : "III";
                // Replaces the first line, the item name, with the icon glyph followed by the
                // level and evolution.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" \u00a7dGangxi Robe +" + lvl + " Evolution " + roman)));
            } else {
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" \u00a7eGangxi Robe +" + lvl)));
            }

            // Lines are inserted in order starting after the name, so any lines from other
            // listeners are pushed below them.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "\u00a76Slot: \u00a7eArmor"));
            // This shows the stored lvl, so a level-0 robe displays +0 even though its stats use
            // level 1.
            event.getToolTip().add(i++, Component.literal(pad + "\u00a79Defense +" + lvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("\u00a7fCast: Become a spinning gangxi"));
            event.getToolTip().add(i++, Component.literal(" \u00a77DUR: " + durText + "s"));
            event.getToolTip().add(i++, Component.literal(" \u00a77DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, Component.literal(" \u00a77CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("\u00a7e\u00a7lGauge Cost: 3"));
            event.getToolTip().add(i++, Component.literal(""));
            // Holding Shift expands the evolution list; otherwise a single hint line is shown.
            if (Screen.hasShiftDown()) {
                event.getToolTip().add(i++, Component.literal("\u00a78[Evolution Stats]"));
                event.getToolTip().add(i++, Component.literal("\u00a77Evo I  : Increase Range"));
                event.getToolTip().add(i++, Component.literal("\u00a77Evo II : Suck spinning enemies"));
                event.getToolTip().add(i++, Component.literal("\u00a77Evo III: Grants Lifesteal on hit"));
            } else {
                event.getToolTip().add(i++, Component.literal("\u00a78[Hold Shift for Evolution Stats]"));
            }
        }
    }
}
