/*
 * Runs an armor skill that, after a gauge payment, puts the wearer into spectator mode for a time
 * that grows with level. It also keeps level-scaled armor, toughness and knockback-resistance
 * bonuses on the wearer. executeServerSkill starts the effect and writes a cooldown, a remaining
 * duration and the previous game mode into the player's persistent data. onPlayerTick counts those
 * timers down each server tick, restores the saved mode when the duration reaches zero, and adds
 * or removes the stat modifiers depending on whether the armor is found active. The client tooltip
 * repeats the same duration and cooldown formulas for display, so both copies must change
 * together.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class ExileArmorHandler {

    public static void executeServerSkill(ServerPlayer player) {

        // Returns at once while GlobalCastHandler.isCasting reports true, so no gauge or cooldown
        // is spent.
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.EXILE_ARMOR.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            // ExileArmor_CD is decremented once per tick by onPlayerTick, and the skill fires only
            // after it reaches zero.
            if (pData.getInt("ExileArmor_CD") <= 0) {

                GameType currentMode = player.gameMode.getGameModeForPlayer();
                // A player already in spectator mode with no running Exile duration was not put
                // there by this skill, so the cast is refused.
                if (currentMode == GameType.SPECTATOR && pData.getInt("ExileArmor_Dur") <= 0) {
                    return;
                }

                // --- GAUGE CHECK (COST 5) ---
                if (!net.mcreator.lostsagaitem.LostSagaGaugeHandler.tryConsumeGauge(player, 5.0)) {
                    return;
                }

                CompoundTag nbt = new CompoundTag();
                // A stack without custom data reads as GearLevel 0.
                if(result.stack().has(DataComponents.CUSTOM_DATA)) nbt = result.stack().get(DataComponents.CUSTOM_DATA).copyTag();

                int lvl = nbt.getInt("GearLevel");
                // Level 0 is treated as 1 by the formulas, so an unleveled item still gets the
                // base values.
                int effectiveLvl = Math.max(1, lvl);

                // cdr is a fraction, for example 0.2 for a 20% cooldown reduction.
                float cdr = net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getArmorCdr(player);

                // 1. Calculate Duration (Linear: 5 sec, about +0.17 sec per level)
                float durSec = 5.0f + (effectiveLvl - 1) * 0.1724138f;

                // 2. Calculate Base Cooldown (Linear: 100 sec, about -1.38 sec per level)
                float rawCdSec = 100.0f - (effectiveLvl - 1) * 1.3793104f;

                // 3. Apply CDR
                int finalCd = Math.round(rawCdSec * 20 * (1.0f - cdr));
                // At level 1 this gives 100 duration ticks and 2000 cooldown ticks, or 1600 with a
                // cdr of 0.2. At level 30 the formulas reach about 10 s and 60 s, which is 200 and
                // 1200 ticks before CDR.
                int durTicks = Math.round(durSec * 20);

                pData.putInt("ExileArmor_CD", finalCd);
                // The NBT counter is what the check above reads; the tracker entry only drives the
                // item's cooldown overlay.
                player.getCooldowns().addCooldown(LostSagaItemModItems.EXILE_ARMOR.get(), finalCd);

                // Apply Effect
                pData.putInt("ExileArmor_OldGameMode", currentMode.getId());
                pData.putInt("ExileArmor_Dur", durTicks);
                player.setGameMode(GameType.SPECTATOR);
                // Twice the 0.05 that onPlayerTick restores at the end.
                player.getAbilities().setFlyingSpeed(0.1f);
                player.onUpdateAbilities();
                // Glowing lasts exactly as long as the spectator phase, with particles hidden and
                // the icon shown.
                player.addEffect(new MobEffectInstance(MobEffects.GLOWING, durTicks, 0, false, false, true));

                // A ServerPlayer's level is a ServerLevel, so this cast holds.
                ServerLevel world = (ServerLevel) player.level();
                world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 1.5f);
                world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_SCREAM, SoundSource.PLAYERS, 0.5f, 0.8f);
            }
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        // Only server-side players carry the authoritative timers.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag nbt = player.getPersistentData();

        // --- 1. TIMERS ---
        int cd = nbt.getInt("ExileArmor_CD");
        // The counter stops at zero and never goes negative.
        if (cd > 0) nbt.putInt("ExileArmor_CD", cd - 1);

        int dur = nbt.getInt("ExileArmor_Dur");
        if (dur > 0) {
            nbt.putInt("ExileArmor_Dur", dur - 1);
            // The restore runs once, on the tick the counter goes from 1 to 0.
            if (dur - 1 == 0) {
                int oldModeId = nbt.getInt("ExileArmor_OldGameMode");
                GameType oldType = GameType.byId(oldModeId);
                // A missing or spectator value falls back to survival, so the player is never left
                // in spectator mode.
                if (oldType == null || oldType == GameType.SPECTATOR) oldType = GameType.SURVIVAL;

                player.setGameMode(oldType);
                // Puts flying speed back to 0.05, undoing the 0.1 set when the skill fired.
                player.getAbilities().setFlyingSpeed(0.05f);
                player.onUpdateAbilities();
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 0.8f);
            }
        }

        // --- 2. ATTRIBUTES (Armor, Toughness, Knockback Resist) ---
        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

        // Fixed ids let the same modifier be found, compared and replaced on every tick.
        ResourceLocation idArmor = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "exile_armor_def");
        ResourceLocation idTough = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "exile_armor_tough");
        ResourceLocation idKb = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "exile_armor_kb");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.EXILE_ARMOR.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            // For example, level 30 gives 10.02 armor, 5.01 toughness and 0.3 knockback
            // resistance.
            double armorBonus = effectiveLvl * 0.334;
            double toughBonus = effectiveLvl * 0.167;
            double kbBonus = effectiveLvl * 0.01;

            // Update Armor
            if (armorAttr != null) {
                AttributeModifier mod = armorAttr.getModifier(idArmor);
                // The modifier is replaced only when it is missing or differs by more than 0.001,
                // so a steady level leaves it untouched. Transient modifiers are not saved, so
                // after a relog the next tick adds it again.
                if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001) {
                    if (mod != null) armorAttr.removeModifier(idArmor);
                    armorAttr.addTransientModifier(new AttributeModifier(idArmor, armorBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }

            // Update Toughness
            if (toughAttr != null) {
                AttributeModifier mod = toughAttr.getModifier(idTough);
                if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001) {
                    if (mod != null) toughAttr.removeModifier(idTough);
                    toughAttr.addTransientModifier(new AttributeModifier(idTough, toughBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }

            // Update Knockback Resistance
            if (kbAttr != null) {
                AttributeModifier mod = kbAttr.getModifier(idKb);
                if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001) {
                    if (mod != null) kbAttr.removeModifier(idKb);
                    kbAttr.addTransientModifier(new AttributeModifier(idKb, kbBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }

        }, () -> {
            // Remove All if not equipped
            if (armorAttr != null && armorAttr.hasModifier(idArmor)) armorAttr.removeModifier(idArmor);
            if (toughAttr != null && toughAttr.hasModifier(idTough)) toughAttr.removeModifier(idTough);
            if (kbAttr != null && kbAttr.hasModifier(idKb)) kbAttr.removeModifier(idKb);
        });

    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ExileTooltip {
        /**
         * LOWEST priority runs this after other listeners, so the lines they added are already
         * there to be removed or shifted.
         */
        @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.EXILE_ARMOR.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(1, lvl);

                // Drops any existing line that contains "Slot:" so the slot line inserted below is
                // not duplicated.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                // With no player attached, the cooldown is shown without reduction.
                float cdr = event.getEntity() instanceof Player p ? net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getArmorCdr(p) : 0.0f;

// 1. Linear Scaling Calculation
                float durSec = 5.0f + (effectiveLvl - 1) * 0.1724138f;
                // These are the same formulas as executeServerSkill, kept in seconds instead of
                // ticks.
                float rawCdSec = 100.0f - (effectiveLvl - 1) * 1.3793104f;

                // 2. Apply CDR
                float finalCdSec = rawCdSec * (1.0f - cdr);

// 3. Formatting
                float durRounded = Math.round(durSec * 10.0f) / 10.0f;
                // Rounds to one decimal and drops a trailing ".0": level 1 shows "5", and level 2
                // (5.17 s) shows "5.2".
                String durText = String.valueOf(durRounded).endsWith(".0") ? String.valueOf((int)durRounded) : String.valueOf(durRounded);

                float cdRounded = Math.round(finalCdSec * 10.0f) / 10.0f;
                String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int)cdRounded) : String.valueOf(cdRounded);

                // For example, a cdr of 0.25 appends a green "(-25%)".
                String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";
                String pad = "§r         ";

                var iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:exile_armor")).withColor(0xFFFFFF));
                // Replaces the name line with the icon glyph and a title showing the raw level, so
                // an unleveled item shows "+0" while the formulas use level 1.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eExile Armor +" + lvl)));

                int i = 1;
                // Each line is inserted directly after the previous one, so they appear in this
                // order under the title.
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + lvl));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Become Exiled and pass through walls"));
                event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 5"));
            }
        }
    }
}
