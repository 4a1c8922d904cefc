/*
 * Runs the Berserk Armor's cast skill on the server and keeps its passive stat bonuses, cooldown
 * and tooltip in step with the item's GearLevel. executeServerSkill checks the stored
 * BerserkArmor_CD counter and the gauge, then starts the rage and Strength effects and sets the
 * cooldown. onPlayerTick counts that counter down each tick and adds or removes transient armor,
 * toughness and knockback-resistance modifiers depending on whether the armor is found active.
 * While the rage effect lasts, onKnockback cancels knockback, and onPlayerLogin re-applies the
 * item cooldown from the counter; the client tooltip repeats the cast's duration and cooldown
 * formulas.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.procedures.LsmcchargedAniProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class BerserkArmorHandler {

    private static final ResourceLocation BERSERK_SCALE_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "berserk_scale");
    private static final ResourceLocation BERSERK_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "berserk_speed");
    private static final ResourceLocation BERSERK_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "berserk_kb");

    /**
     * Fixed ids for the level-based passive bonuses; reusing one id per attribute lets
     * onPlayerTick find, compare and replace its own modifier instead of stacking a new one each
     * tick.
     */
    private static final ResourceLocation DEF_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "berserk_def_armor");
    private static final ResourceLocation DEF_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "berserk_def_tough");
    private static final ResourceLocation DEF_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "berserk_def_kb");

    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player) return owner.isAlliedTo(e);
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;
        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    /**
     * Entry point for the cast; does nothing unless a living server-side player who is not
     * mid-cast has the armor active and its cooldown counter at zero.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BERSERK_ARMOR.get()).ifPresent(result -> {
            CompoundTag nbt = player.getPersistentData();
            // The counter is in ticks and kept in the player's persistent data; a missing key
            // reads as 0, so a first cast is allowed.
            if (nbt.getInt("BerserkArmor_CD") <= 0) {

                // GUARD: Prevent cast if not enough gauge
                if (!net.mcreator.lostsagaitem.LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

                int lvl = 0;
                if (result.stack().has(DataComponents.CUSTOM_DATA)) {
                    // A stack without custom data, or without GearLevel, counts as level 0, which
                    // the next step raises to 1.
                    lvl = result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
                }
                // ENFORCE STARTING LVL 1
                int effectiveLvl = Math.max(1, lvl);

                // Cooldown reduction is a fraction applied multiplicatively, so 0.2 means the
                // cooldown is 80% of its raw value.
                float cdr = GlobalSkillDamageHelper.getArmorCdr(player);

                // Duration climbs from 200 ticks at level 1 to 600 at level 30, and the raw
                // cooldown falls from 600 to 300; level 10 gives 200 + round(9 * 400 / 29) = 324
                // ticks and 600 - round(9 * 300 / 29) = 507 ticks.
                int durTicks = 200 + Math.round(((effectiveLvl - 1) * 400.0f / 29.0f));
                int rawCd = 600 - Math.round(((effectiveLvl - 1) * 300.0f / 29.0f));
                // Example: a raw 600 ticks with cdr 0.2 gives round(600 * 0.8) = 480 ticks, 24
                // seconds.
                int cdTicks = Math.round(rawCd * (1.0f - cdr));

                // The persistent counter drives the cast check and survives relogging, while the
                // vanilla item cooldown mirrors it so the client shows the timer.
                nbt.putInt("BerserkArmor_CD", cdTicks);
                player.getCooldowns().addCooldown(LostSagaItemModItems.BERSERK_ARMOR.get(), cdTicks);

                LsmcchargedAniProcedure.execute(player);
                // Locks casting through the same GlobalCastHandler whose isCasting check guards
                // the top of this method.
                GlobalCastHandler.lockPlayerCast(player, 10);

                // Rage effect for the skill duration
                player.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_BERSERK, durTicks, 0, false, true, true));

                // Strength II for the same duration
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, durTicks, 1, false, false, true));

                // A null player argument plays the growl for every nearby listener, the caster
                // included.
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 1.0F, 0.8F);
            }
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        // Runs after each server player tick, whether or not the armor is worn, so the cooldown
        // keeps counting down after the armor is removed.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag nbt = player.getPersistentData();
        int cd = nbt.getInt("BerserkArmor_CD");
        // One decrement per tick, so at 20 ticks per second a 600-tick cooldown clears in 30
        // seconds; the counter stops at 0.
        if (cd > 0) nbt.putInt("BerserkArmor_CD", cd - 1);

        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BERSERK_ARMOR.get()).ifPresentOrElse(
                r -> {
                    int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                    // ENFORCE STARTING LVL 1
                    int effectiveLvl = Math.max(1, lvl);

                    // Bonuses start at zero for level 1; level 10 gives 9 * 0.334 = 3.006 armor,
                    // 1.503 toughness and 0.09 knockback resistance.
                    double bonusArmor = (effectiveLvl - 1) * 0.334;
                    double bonusTough = (effectiveLvl - 1) * 0.167;
                    double bonusKb = (effectiveLvl - 1) * 0.01;

                    if (armorAttr != null) {
                        // The modifier is rebuilt only when it is absent or its amount differs by
                        // more than 0.001, so an unchanged level leaves the attribute alone across
                        // ticks.
                        if (!armorAttr.hasModifier(DEF_ARMOR_ID) || Math.abs(armorAttr.getModifier(DEF_ARMOR_ID).amount() - bonusArmor) > 0.001) {
                            armorAttr.removeModifier(DEF_ARMOR_ID);
                            // Transient modifiers are not written to save data, so this tick
                            // handler re-creates them; at level 1 the old modifier is removed and
                            // none is added.
                            if (effectiveLvl > 1) armorAttr.addTransientModifier(new AttributeModifier(DEF_ARMOR_ID, bonusArmor, AttributeModifier.Operation.ADD_VALUE));
                        }
                    }
                    if (toughAttr != null) {
                        if (!toughAttr.hasModifier(DEF_TOUGH_ID) || Math.abs(toughAttr.getModifier(DEF_TOUGH_ID).amount() - bonusTough) > 0.001) {
                            toughAttr.removeModifier(DEF_TOUGH_ID);
                            if (effectiveLvl > 1) toughAttr.addTransientModifier(new AttributeModifier(DEF_TOUGH_ID, bonusTough, AttributeModifier.Operation.ADD_VALUE));
                        }
                    }
                    if (kbAttr != null) {
                        if (!kbAttr.hasModifier(DEF_KB_ID) || Math.abs(kbAttr.getModifier(DEF_KB_ID).amount() - bonusKb) > 0.001) {
                            kbAttr.removeModifier(DEF_KB_ID);
                            if (effectiveLvl > 1) kbAttr.addTransientModifier(new AttributeModifier(DEF_KB_ID, bonusKb, AttributeModifier.Operation.ADD_VALUE));
                        }
                    }
                },
                () -> {
                    // When the armor is not found active, any leftover bonus modifiers are
                    // stripped so the stats drop back.
                    if (armorAttr != null && armorAttr.hasModifier(DEF_ARMOR_ID)) armorAttr.removeModifier(DEF_ARMOR_ID);
                    if (toughAttr != null && toughAttr.hasModifier(DEF_TOUGH_ID)) toughAttr.removeModifier(DEF_TOUGH_ID);
                    if (kbAttr != null && kbAttr.hasModifier(DEF_KB_ID)) kbAttr.removeModifier(DEF_KB_ID);
                }
        );
    }

    @SubscribeEvent
    public static void onKnockback(net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent event) {
        // Applies to any living entity carrying the rage effect, so the caster ignores knockback
        // for the whole cast duration.
        if (event.getEntity().hasEffect(LostSagaItemModMobEffects.NEW_BERSERK)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Re-applies the visible item cooldown from the stored counter so the remaining time
            // shows again after login.
            int cd = player.getPersistentData().getInt("BerserkArmor_CD");
            if (cd > 0) {
                player.getCooldowns().addCooldown(LostSagaItemModItems.BERSERK_ARMOR.get(), cd);
            }
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class BerserkTooltip {
        /**
         * Lowest priority makes this listener run after the others, so its edits to the tooltip
         * lines are applied on top of theirs.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.BERSERK_ARMOR.get()) {
                // Missing custom data is read through an empty tag, so GearLevel and
                // EvolutionLevel both read as 0.
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int evo = tag.getInt("EvolutionLevel");

                // ENFORCE STARTING LVL 1
                int effectiveLvl = Math.max(1, lvl);

                // With no player attached to the tooltip event, cooldown reduction is treated as
                // 0.
                float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0.0f;

                // Uses the same rounding as the cast, divided by 20 for seconds: level 1 shows 10
                // s duration and 30 s cooldown.
                float durSec = (200.0f + Math.round((effectiveLvl - 1) * 400.0f / 29.0f)) / 20.0f;
                float rawCdSec = (600.0f - Math.round((effectiveLvl - 1) * 300.0f / 29.0f)) / 20.0f;
                float finalCdSec = rawCdSec * (1.0f - cdr);

                // Whole numbers lose their trailing ".0", so 24.0 prints as "24" while 25.4 stays
                // "25.4".
                String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
                String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
                // The reduction is shown as a whole percent, truncated, and only when above zero;
                // 0.2 appears as "(-20%)".
                String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

                net.minecraft.network.chat.MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:berserk_armor")).withColor(0xFFFFFF));

                if (evo > 0) {
                    event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dBerserk Armor +" + lvl)));
                } else {
                    event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eBerserk Armor +" + lvl)));
                }

                // Any existing line containing "Slot:" is dropped before this handler inserts its
                // own, so the slot line is not shown twice.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                String pad = "§r         ";
                // Lines are inserted from index 1 onward, directly under the name, pushing any
                // remaining lines below this block.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + lvl));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Grants rage mode"));
                event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            }
        }
    }
}
