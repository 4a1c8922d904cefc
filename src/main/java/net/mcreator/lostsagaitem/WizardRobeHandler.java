/*
 * Runs the Wizard Robe's active skill, per-tick upkeep and tooltip for a Curios-equipped robe, all
 * keyed by the level and evolution stored in the stack's custom data. executeServerSkill spends
 * gauge, cleanses harmful effects, starts an invisibility timer and spawns a decoy clone that
 * nearby mobs are made to target. The cooldown and invisibility state live in the player's
 * persistent data, so the skill and the tick handler share state: onPlayerTick counts both timers
 * down and keeps passive armor modifiers in line with the robe's level. onPlayerLogin resets
 * invisibility and re-sends the cooldown, and the client-only tooltip class repeats the same
 * formulas for display.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.lostsagaitem.entity.WizardRobeCloneEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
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
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class WizardRobeHandler {

    /**
     * Entry point for casting. It does nothing unless the player is a living server player, is not
     * casting another skill, has an active robe, has a zero stored cooldown and has 4 gauge to
     * pay. If tryConsumeGauge returns false, the cast stops before any cooldown is written.
     */
    public static void executeServerSkill(Player playerIn) {
        if (playerIn instanceof ServerPlayer player && player.isAlive() && !player.level().isClientSide()) {
            // BLOKIR: Tidak bisa pakai skill saat sedang casting skill lain!
            if (GlobalCastHandler.isCasting(player)) return;
            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.WIZARD_ROBE.get()).ifPresent(result -> {
                CompoundTag nbt = player.getPersistentData();

                if (nbt.getInt("WizardRobe_CD") <= 0) {
                    if (!LostSagaGaugeHandler.tryConsumeGauge(player, 4.0)) return;

                    ServerLevel world = (ServerLevel) player.level();
                    // A stack without custom data counts as level 0 and evo 0, and effectiveLvl
                    // then clamps level 0 up to 1.
                    int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                    int evo = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel") : 0;
                    int effectiveLvl = Math.max(1, Math.min(30, lvl));
                    float cdr = net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getArmorCdr(player);
                    float bonusDmg = net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getDamageBonus(player);

                    // --- LEVELING MATH (Lv 1 -> 30) ---
                    // 1. CD: 40s (800 ticks) -> 20s (400 ticks)
                    int rawCd = 800 - Math.round(((effectiveLvl - 1) * 400f) / 29f);
                    // The level cooldown is scaled by armor CDR and rounded. At level 15 the raw
                    // cooldown is 800 - round(14*400/29) = 607 ticks, and with 0.2 CDR that
                    // becomes round(485.6) = 486 ticks.
                    int cdTicks = Math.round(rawCd * (1.0f - cdr));
                    // 2. Duration Invis: 5s (100 ticks) -> 15s (300 ticks)
                    int invisDur = 100 + Math.round(((effectiveLvl - 1) * 200f) / 29f);
                    // 3. Duration Clone is invis dur also +5s (if evo 1)
                    int cloneDur = invisDur + (evo >= 1 ? 100 : 0);
                    // 4. Boom Damage: 10 -> 40 (Evo 3)
                    float boomDmg = (10.0f + ((effectiveLvl - 1) * 30f / 29f)) * (1.0f + bonusDmg);

                    // The stored tick count is what gates the next cast and what onPlayerTick
                    // decrements. The vanilla item cooldown only shows it on the client.
                    nbt.putInt("WizardRobe_CD", cdTicks);
                    player.getCooldowns().addCooldown(LostSagaItemModItems.WIZARD_ROBE.get(), cdTicks);

                    player.clearFire();
                    // Harmful effects are gathered first and removed in a second loop, so the
                    // collection from getActiveEffects is not changed while it is being iterated.
                    List<Holder<MobEffect>> effectsToRemove = new ArrayList<>();
                    for (MobEffectInstance effectInstance : player.getActiveEffects()) {
                        if (effectInstance.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                            effectsToRemove.add(effectInstance.getEffect());
                        }
                    }

                    for (Holder<MobEffect> effect : effectsToRemove) {
                        player.removeEffect(effect);
                    }

// Custom Invis
                    nbt.putBoolean("WizardRobe_CustomInvisActive", true);
                    // onPlayerTick counts this timer down one per tick and calls
                    // LostSagaSingleInvisHelper.end when it reaches 0. At level 15 it is 100 +
                    // round(14*200/29) = 197 ticks.
                    nbt.putInt("WizardRobe_CustomInvisTimer", invisDur);
                    LostSagaSingleInvisHelper.begin(player, "WizardRobe");
                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 1, false, false));

// Sound
                    world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 1f, 1f);

// Spawn Clone
                    WizardRobeCloneEntity clone = LostSagaItemModEntities.WIZARD_ROBE_CLONE.get().create(world);
                    if (clone != null) {
                        // The clone takes the player's position and facing, so it stands where the
                        // player vanished.
                        clone.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
                        clone.setCloneOwner(player.getUUID());
                        // With evo 1 or higher the clone outlives the invisibility by 100 ticks,
                        // for example 197 + 100 = 297 at level 15.
                        clone.lifeTicks = cloneDur; // Set durasi
                        clone.getPersistentData().putInt("WizEvo", evo);
                        // The evolution and the scaled explosion damage ride on the clone's
                        // persistent data. At level 15 with no damage bonus the damage is 10 +
                        // 14*30/29 ≈ 24.48.
                        clone.getPersistentData().putFloat("WizBoomDmg", boomDmg);

                        clone.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, cloneDur, 225, false, false));
                        clone.setSilent(true);

                        // Each equipped stack is copied, so the clone looks like the player
                        // without sharing the player's item instances.
                        clone.setItemSlot(EquipmentSlot.HEAD, player.getItemBySlot(EquipmentSlot.HEAD).copy());
                        clone.setItemSlot(EquipmentSlot.CHEST, player.getItemBySlot(EquipmentSlot.CHEST).copy());
                        clone.setItemSlot(EquipmentSlot.LEGS, player.getItemBySlot(EquipmentSlot.LEGS).copy());
                        clone.setItemSlot(EquipmentSlot.FEET, player.getItemBySlot(EquipmentSlot.FEET).copy());
                        clone.setItemSlot(EquipmentSlot.MAINHAND, player.getItemBySlot(EquipmentSlot.MAINHAND).copy());
                        clone.setItemSlot(EquipmentSlot.OFFHAND, player.getItemBySlot(EquipmentSlot.OFFHAND).copy());

                        world.addFreshEntity(clone);

                        LostSagaParticleHelper.force(world, ParticleTypes.CAMPFIRE_COSY_SMOKE, player.getX(), player.getY() + 1, player.getZ(), 30, 0.5, 1.0, 0.5, 0.05);

                        // Every Mob inside the player's box grown by 20 blocks is switched to
                        // target the clone. This only happens when the clone was actually created.
                        List<Mob> mobs = world.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(20));
                        for (Mob mob : mobs) {
                            mob.setTarget(clone);
                        }
                    }
                }
            });
        }
    }

// ==========================================
// TICK LOGIC (Handles CD, Invis Timer & Armor)
// ==========================================
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Cooldown, invisibility and attribute upkeep run only for server players.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();

// 1. CD UPDATE
        int cd = nbt.getInt("WizardRobe_CD");
        if (cd > 0) {
            nbt.putInt("WizardRobe_CD", cd - 1);
            // On every tick where the value before decrement is a multiple of 20, the item
            // cooldown is re-added if the client-visible one has lapsed, for example after the
            // robe was re-equipped. It uses the remaining stored ticks.
            if (cd % 20 == 0) {
                LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.WIZARD_ROBE.get()).ifPresent(res -> {
                    if (!player.getCooldowns().isOnCooldown(res.stack().getItem())) {
                        player.getCooldowns().addCooldown(res.stack().getItem(), cd);
                    }
                });
            }
        }

// 2. CUSTOM INVIS TIMER LOGIC
        if (nbt.getBoolean("WizardRobe_CustomInvisActive")) {
            // If the invisibility helper no longer names WizardRobe as the owner, the local flag
            // and timer are cleared without calling end, because ownership has already moved.
            if (!LostSagaSingleInvisHelper.isOwner(player, "WizardRobe")) {
                nbt.putBoolean("WizardRobe_CustomInvisActive", false);
                nbt.putInt("WizardRobe_CustomInvisTimer", 0);
            } else {
                int invisTimer = nbt.getInt("WizardRobe_CustomInvisTimer");
                if (invisTimer <= 0) {
                    nbt.putBoolean("WizardRobe_CustomInvisActive", false);
                    nbt.putInt("WizardRobe_CustomInvisTimer", 0);
                    LostSagaSingleInvisHelper.end(player, "WizardRobe");
                } else {
                    // keepAlive is called on every tick while the timer is above 0, and end is
                    // called once when it reaches 0.
                    LostSagaSingleInvisHelper.keepAlive(player, "WizardRobe");
                    nbt.putInt("WizardRobe_CustomInvisTimer", invisTimer - 1);
                }
            }
        }

// 3. PASSIVE ARMOR & TOUGHNESS LOGIC
        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

        // Fixed IDs let each modifier be looked up and replaced rather than stacked.
        ResourceLocation idArmor = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "wizard_robe_def");
        ResourceLocation idTough = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "wizard_robe_tough");
        ResourceLocation idKb = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "wizard_robe_kb");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.WIZARD_ROBE.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int passiveLvl = Math.max(0, Math.min(30, lvl));
            // The bonuses are capped. At level 30 the raw values 10.02 armor and 5.01 toughness
            // become 10 and 5, and knockback resistance reaches 0.3.
            double armorBonus = Math.min(10.0, passiveLvl * 0.334);
            double toughBonus = Math.min(5.0, passiveLvl * 0.167);
            double kbBonus = Math.min(0.3, passiveLvl * 0.01);

            // A modifier is removed and re-added only when it is missing or its amount differs by
            // more than 0.001, so a steady level leaves it untouched. At level 0 any old modifier
            // is removed and no new one is added.
            if (armorAttr != null) { AttributeModifier mod = armorAttr.getModifier(idArmor); if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001) { armorAttr.removeModifier(idArmor); if (passiveLvl > 0) armorAttr.addTransientModifier(new AttributeModifier(idArmor, armorBonus, AttributeModifier.Operation.ADD_VALUE)); } }
            if (toughAttr != null) { AttributeModifier mod = toughAttr.getModifier(idTough); if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001) { toughAttr.removeModifier(idTough); if (passiveLvl > 0) toughAttr.addTransientModifier(new AttributeModifier(idTough, toughBonus, AttributeModifier.Operation.ADD_VALUE)); } }
            if (kbAttr != null) { AttributeModifier mod = kbAttr.getModifier(idKb); if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001) { kbAttr.removeModifier(idKb); if (passiveLvl > 0) kbAttr.addTransientModifier(new AttributeModifier(idKb, kbBonus, AttributeModifier.Operation.ADD_VALUE)); } }
        }, () -> {
            // Without an active robe, all three modifiers are removed.
            if (armorAttr != null && armorAttr.hasModifier(idArmor)) armorAttr.removeModifier(idArmor);
            if (toughAttr != null && toughAttr.hasModifier(idTough)) toughAttr.removeModifier(idTough);
            if (kbAttr != null && kbAttr.hasModifier(idKb)) kbAttr.removeModifier(idKb);
        });
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Invisibility never carries over a login: the flags are zeroed and the helper is told to
        // end. The stored cooldown is kept and re-sent to the item cooldown display if the robe is
        // active.
        if (event.getEntity() instanceof ServerPlayer player) {
            player.getPersistentData().putBoolean("WizardRobe_CustomInvisActive", false);
            player.getPersistentData().putInt("WizardRobe_CustomInvisTimer", 0);
            LostSagaSingleInvisHelper.end(player, "WizardRobe");

            int cd = player.getPersistentData().getInt("WizardRobe_CD");
            if (cd > 0) {
                LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.WIZARD_ROBE.get()).ifPresent(res -> {
                    player.getCooldowns().addCooldown(res.stack().getItem(), cd);
                });
            }
        }
    }

// ==========================================
// AGGRO GUARANTEE LOGIC
// ==========================================
    @SubscribeEvent
    public static void onHitByPlayer(LivingIncomingDamageEvent event) {
        // Damage dealt by a player who currently owns the WizardRobe invisibility makes a Mob
        // victim target that player, so attacking draws aggro away from the clone.
        if (event.getSource().getEntity() instanceof Player p && !p.level().isClientSide() && LostSagaSingleInvisHelper.isOwner(p, "WizardRobe")) {
            if (event.getEntity() instanceof Mob victim) {
                victim.setTarget(p);
            }
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class WizardRobeTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.WIZARD_ROBE.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int evo = tag.getInt("EvolutionLevel");
                int effectiveLvl = Math.max(1, Math.min(30, lvl));
                int passiveLvl = Math.max(0, Math.min(30, lvl));

                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
                // With no player, as when the tooltip is built without an entity, CDR is 0.
                float cdr = event.getEntity() instanceof Player p ? net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getArmorCdr(p) : 0f;

                // These formulas mirror executeServerSkill but are in seconds. At level 15 with
                // 0.2 CDR the duration 197/20 = 9.85 shows as "10" and the cooldown 30.35*0.8 =
                // 24.28 shows as "24".
                float durSec = (100 + Math.round(((effectiveLvl - 1) * 200f) / 29f)) / 20f;
                float rawCdSec = (800 - Math.round(((effectiveLvl - 1) * 400f) / 29f)) / 20f;
                float finalCdSec = rawCdSec * (1.0f - cdr);
                String cdText = String.valueOf(Math.round(finalCdSec));
                String durText = String.valueOf(Math.round(durSec));
                String cdrText = cdr > 0 ? " §a(-" + (int)(cdr*100) + "%)" : "";

                String pad = "§r         ";
                MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:wizard_robe")).withColor(0xFFFFFF));

                if (evo > 0) {
                    // An evo of 1 shows I, 2 shows II, and any other positive value shows III.
                    String roman = evo == 1 ? "I" : (evo == 2 ? "II" : "III");
                    event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dWizard Robe +" + lvl + " Evolution " + roman)));
                } else event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eWizard Robe +" + lvl)));

                // Lines are inserted from index 1 downward, directly under the rewritten title,
                // with i advancing after each insert.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + (passiveLvl)));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Cleanse all debuff & Spawn decoy to trick enemy"));
                event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 4"));
                event.getToolTip().add(i++, Component.literal(""));

                if (Screen.hasShiftDown()) {
                    event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
                    event.getToolTip().add(i++, Component.literal("§7Evo I : Increase Duration Clone (+5s)"));
                    event.getToolTip().add(i++, Component.literal("§7Evo II : Enemy get stun if hit clone"));
                    event.getToolTip().add(i++, Component.literal("§7Evo III : Clone Explode after duration"));
                } else event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
            }
        }
    }
}
