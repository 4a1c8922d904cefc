/*
 * Runs the Paladin Helm's cast skill and its passive effects. executeServerSkill passes several
 * guards, spends gauge, then stores a tick counter in the player's persistent data and mirrors it
 * as an item cooldown before applying timed buffs scaled by the helm's GearLevel. While the
 * NEW_PALADIN effect lasts, damage dealt by that player knocks non-allied victims away. The tick
 * handler counts the stored counter down and keeps a level-based speed modifier in step with
 * whether the helm is active. Login restores the cooldown display, and the client tooltip repeats
 * the same duration and cooldown formulas.
 */
package net.mcreator.lostsagaitem;


import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.procedures.LsmcchargedAniProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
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
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class PaladinHelmHandler {
    private static final ResourceLocation PALADIN_SCALE_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "paladin_scale");
    /**
     * Fixed id of the helm's transient speed modifier, used to find, compare and remove only this
     * handler's modifier.
     */
    private static final ResourceLocation PALADIN_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "paladin_speed");

    /**
     * Decides which victims the knockback skips, checked in order: a null owner means nothing is
     * allied; players defer to isAlliedTo; tamed pets of the owner, armor stands, entity types
     * whose path has "summon" but not "boss", summon flags, and matching owner UUID tags count as
     * allies.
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
        // contains is checked first so getUUID is only read when the tag exists.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Each failed guard returns silently with no gauge spent and no cooldown set.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PALADIN_HELM.get()).ifPresent(result -> {
            CompoundTag nbt = player.getPersistentData();
            // The cooldown is checked before the gauge so a cast attempted during cooldown costs
            // nothing.
            if (nbt.getInt("PaladinHelm_CD") > 0) return;

            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0)) return;

            // GearLevel is 0 when the stack has no custom data, and is clamped to 1 for the
            // formulas.
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);

            // Level 1 gives 200 duration ticks and 600 cooldown ticks; level 30 gives 600 and 300.
            // Level 15 gives 200+193=393 and 600-145=455, and a helmet CDR of 0.2 turns 455 into
            // 364 ticks.
            int durTicks = 200 + Math.round((effectiveLvl - 1) * 400f / 29f);
            int rawCd = 600 - Math.round((effectiveLvl - 1) * 300f / 29f);
            int cdTicks = Math.round(rawCd * (1.0f - cdr));

            // The stored counter decides readiness and ticks down in onPlayerTick; the item
            // cooldown only mirrors it on the client, so both get the same value.
            nbt.putInt("PaladinHelm_CD", cdTicks);
            player.getCooldowns().addCooldown(LostSagaItemModItems.PALADIN_HELM.get(), cdTicks);

            LsmcchargedAniProcedure.execute(player);
            // The 10-tick cast lock makes isCasting reject other casts during the animation.
            GlobalCastHandler.lockPlayerCast(player, 10);

            // NEW_PALADIN is what onLivingIncomingDamage checks, so the knockback lasts exactly as
            // long as this effect; DAMAGE_BOOST amplifier 1 is Strength II with hidden particles.
            player.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_PALADIN, durTicks, 0, false, true, true));
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, durTicks, 1, false, false, true));
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PILLAGER_CELEBRATE, SoundSource.PLAYERS, 1f, 1f);
        });
    }

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Only damage credited to a player counts, and only while that player has NEW_PALADIN.
        if (!(event.getSource().getEntity() instanceof Player attacker)) return;
        if (attacker.level().isClientSide() || !attacker.hasEffect(LostSagaItemModMobEffects.NEW_PALADIN)) return;

        LivingEntity victim = event.getEntity();
        if (isAlly(victim, attacker)) return;

        Vec3 lookVec = attacker.getLookAngle();
        // The push follows the attacker's horizontal look direction scaled by 2.5 with a fixed 0.4
        // lift; hurtMarked has the server send the new velocity to clients.
        victim.push(lookVec.x * 2.5, 0.4, lookVec.z * 2.5);
        victim.hurtMarked = true;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag nbt = player.getPersistentData();

        // Counts down by one per server tick and stops at 0, matching the tick units given to
        // addCooldown.
        if (nbt.getInt("PaladinHelm_CD") > 0) {
            nbt.putInt("PaladinHelm_CD", nbt.getInt("PaladinHelm_CD") - 1);
        }

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PALADIN_HELM.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            // Each level above 1 adds 1%: level 11 gives 0.10, which ADD_MULTIPLIED_BASE turns
            // into +10% of base speed.
            double speedBonus = (effectiveLvl - 1) * 0.01;

            // The modifier is only rebuilt when missing or when its amount differs from the
            // current level's bonus by more than 0.001; at level 1 none is added.
            if (speedAttr != null && (!speedAttr.hasModifier(PALADIN_SPEED_ID) || Math.abs(speedAttr.getModifier(PALADIN_SPEED_ID).amount() - speedBonus) > 0.001)) {
                speedAttr.removeModifier(PALADIN_SPEED_ID);
                if (effectiveLvl > 1) {
                    speedAttr.addTransientModifier(new AttributeModifier(PALADIN_SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                }
            }
        }, () -> {
            // Without an active helm the speed bonus is dropped.
            if (speedAttr != null && speedAttr.hasModifier(PALADIN_SPEED_ID)) {
                speedAttr.removeModifier(PALADIN_SPEED_ID);
            }
        });
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Restores the item cooldown overlay from the persistent counter so the display
            // matches the remaining ticks.
            int cd = player.getPersistentData().getInt("PaladinHelm_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.PALADIN_HELM.get(), cd);
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class PaladinTooltip {
        /**
         * LOWEST priority lets this listener run after the others, so its edits to the tooltip
         * list are the last ones.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.PALADIN_HELM.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);

            // CDR comes from the viewing player and is 0 when there is none.
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0f;

            // Same formulas as executeServerSkill converted to seconds: level 1 shows 10 s and 30
            // s, so both places must change together.
            float durSec = (200.0f + Math.round((effectiveLvl - 1) * 400f / 29f)) / 20.0f;
            float rawCdSec = (600.0f - Math.round((effectiveLvl - 1) * 300f / 29f)) / 20.0f;
            float finalCdSec = rawCdSec * (1.0f - cdr);

            // "%.1f" then removing ".0" turns 30.0 into "30" while 22.5 stays.
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
            // The reduction shows as a truncated percent, e.g. 0.25 becomes "-25%".
            String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

            MutableComponent iconComp = Component.literal("\uE001")
                    .withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:paladin_helm")).withColor(0xFFFFFF));

            // Replaces the name line with a glyph from the helm's font plus the raw level, so an
            // unleveled helm reads +0.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §ePaladin Helm +" + lvl)));

            // Drops any existing "Slot:" line so the one inserted below is not duplicated.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            String pad = "§r         ";
            // Insertion starts at index 1 so the block sits directly under the name in this order.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            // Matches the speed bonus above: the shown number is the percent added.
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + (effectiveLvl - 1)));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Buff Increase attack and knockback"));
            event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
        }
    }
}
