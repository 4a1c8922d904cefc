/*
 * Runs a helmet skill that charges for 18 ticks and then fires an area blast. castSkill checks the
 * gates, spends gauge and writes a cooldown, an animation timer and the gear level into the
 * caster's persistent data. The server tick handler keeps a movement-speed modifier matched to the
 * equipped helmet's level and counts both timers down. On the timer's last tick it calls
 * executeMagnetSphere, which damages and roots non-allies and gives them the registered
 * "new_magnet" effect. While that effect lasts, onHitTarget knocks the target away with a combo
 * kept in the target's persistent data, and a client-only class rebuilds the tooltip from the same
 * level formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LspharaohProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MagnetHelmetHandler {

    /**
     * A fixed id lets the tick handler find, compare and replace its own speed modifier instead of
     * stacking a new one each tick.
     */
    private static final ResourceLocation MAG_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item",
            "maghelm_speed_bonus");

    /**
     * The effect is looked up by registry name on every call. If it is not registered, the
     * Optional is empty, so the sphere skips the effect and onHitTarget returns early.
     */
    private static java.util.Optional<net.minecraft.core.Holder.Reference<MobEffect>> getNewMagnetHolder() {
        return BuiltInRegistries.MOB_EFFECT
                .getHolder(
                        ResourceLocation.fromNamespaceAndPath("lost_saga_item", "new_magnet"));
    }

    /**
     * The checks run in order and the first match decides. With a null owner nothing counts as an
     * ally, and another player is an ally only when isAlliedTo reports a shared team.
     */
    private static boolean isAlly(net.minecraft.world.entity.Entity e, net.minecraft.world.entity.player.Player owner) {
        if (owner == null)
            return false;
        if (e == owner)
            return true;
        if (e instanceof net.minecraft.world.entity.player.Player p)
            return owner.isAlliedTo(p);
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner))
            return true;
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand)
            return true;

        // Only the lower-cased path is checked, not the namespace. For example, a path like
        // "skeleton_summon" counts as an ally, but "summon_boss" does not.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss"))
            return true;

        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") ||
                nbt.getBoolean("IsBugsSummon") ||
                nbt.getBoolean("IsLichSummon")) {
            return true;
        }

        // The contains check guards each UUID read, so entities without the key fall through to
        // the final false.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
            return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
            return true;

        return false;
    }

    /**
     * The gates run in this order: global cast lock, active helmet, both MagHelm_CD and
     * MagHelm_AnimTimer at zero, and only then gauge consumption. A refused cast therefore never
     * costs gauge.
     */
    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player))
            return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MAGNET_HELMET.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            if (pData.getInt("MagHelm_CD") > 0 || pData.getInt("MagHelm_AnimTimer") > 0)
                return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0))
                return;

            // GearLevel comes from the stack's custom data. A missing component gives 0, which the
            // next line raises to 1.
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA)
                    ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                    : 0;
            int effectiveLvl = Math.max(1, lvl);

            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
            // Level 1 gives 500 ticks and level 30 gives 300. At level 15, 14*200/29 is 96.55,
            // which rounds to 97, for 403 ticks. A cdr of 0.2 then gives round(322.4), which is
            // 322.
            int rawCd = 500 - Math.round((effectiveLvl - 1) * 200f / 29f);
            int finalCd = Math.round(rawCd * (1f - cdr));

            // The persistent value is the cooldown onPlayerTick counts down and castSkill checks.
            // The vanilla item cooldown only shows the same length on the item.
            pData.putInt("MagHelm_CD", finalCd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.MAGNET_HELMET.get(), finalCd);

            // The cast lock is 19 ticks, set against the 18-tick animation timer started below.
            GlobalCastHandler.lockPlayerCast(player, 19);
            LspharaohProcedure.execute(player);
            // onPlayerTick reads 18 on the first tick after the cast and 1 on the eighteenth,
            // which is when the sphere fires.
            pData.putInt("MagHelm_AnimTimer", 18);

            // Simpan level saat ini untuk dipakai saat ledakan
            pData.putInt("MagHelm_LvlCache", effectiveLvl);
            // The sound is played with a null player, so it goes to every nearby listener,
            // including the caster.
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    net.minecraft.sounds.SoundEvents.ILLUSIONER_PREPARE_BLINDNESS,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 1.5f);

        });

    }

    /**
     * The remaining cooldown lives in persistent data, so on login the item cooldown is re-added
     * for exactly that many ticks.
     */
    @SubscribeEvent
    public static void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("MagHelm_CD");
            if (cd > 0)
                player.getCooldowns().addCooldown(LostSagaItemModItems.MAGNET_HELMET.get(), cd);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server players are handled, because the speed modifier, timers and blast all run
        // server-side.
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        if (player.level().isClientSide())
            return;

        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();
        net.minecraft.world.entity.ai.attributes.AttributeInstance speedAttr = player
                .getAttribute(Attributes.MOVEMENT_SPEED);

        LostSagaCuriosFilter
                .findActive(player, net.mcreator.lostsagaitem.init.LostSagaItemModItems.MAGNET_HELMET.get())
                .ifPresentOrElse(r -> {
                    int lvl = r.stack().has(DataComponents.CUSTOM_DATA)
                            ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                            : 0;
                    int effectiveLvl = Math.max(1, lvl);
                    // The bonus goes from 0 at level 1 to 0.30 at level 30, applied as a fraction
                    // of base speed. At level 15 it is 14*0.3/29, about 0.145.
                    double bonus = ((effectiveLvl - 1) * 0.30) / 29.0;

                    if (speedAttr != null) {
                        // The modifier is rebuilt only when it is missing or off by more than
                        // 0.001, which avoids a remove and re-add every tick. At level 1 nothing
                        // is added, so the remove runs each tick and has no effect.
                        if (!speedAttr.hasModifier(MAG_SPEED_ID)
                                || Math.abs(speedAttr.getModifier(MAG_SPEED_ID).amount() - bonus) > 0.001) {
                            speedAttr.removeModifier(MAG_SPEED_ID);
                            if (effectiveLvl > 1)
                                speedAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                                        MAG_SPEED_ID, bonus,
                                        net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                        }
                    }
                }, () -> {
                    // The modifier is dropped as soon as the helmet stops being active.
                    if (speedAttr != null && speedAttr.hasModifier(MAG_SPEED_ID))
                        speedAttr.removeModifier(MAG_SPEED_ID);
                });

        // The countdown runs whether or not the helmet is worn, so taking it off does not freeze
        // the cooldown.
        int cd = nbt.getInt("MagHelm_CD");
        if (cd > 0)
            nbt.putInt("MagHelm_CD", cd - 1);

        int animTimer = nbt.getInt("MagHelm_AnimTimer");
        if (animTimer > 0) {
            nbt.putInt("MagHelm_AnimTimer", animTimer - 1);
            // animTimer holds the value read before the decrement, so this branch runs once per
            // cast, on the tick the stored timer reaches 0.
            if (animTimer == 1) {
                LsstopProcedure.execute(player);
                // The level cached at cast time is used, so swapping or upgrading the helmet
                // during the wind-up does not change the blast.
                int effectiveLvl = nbt.getInt("MagHelm_LvlCache");
                executeMagnetSphere(world, player, effectiveLvl);
            }
        }
    }

    private static void executeMagnetSphere(ServerLevel world, ServerPlayer player, int effectiveLvl) {
        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.5f);
        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                net.minecraft.sounds.SoundEvents.EVOKER_CAST_SPELL,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 1.2f);

        // The radius is shared by the particle shells and the hit box below.
        double radius = 6.0;
        org.joml.Vector3f colorRed = new org.joml.Vector3f(1.0f, 0.1f, 0.1f);
        org.joml.Vector3f colorBlue = new org.joml.Vector3f(0.2f, 0.8f, 1.0f);

        // Shells at r = 3.0, 3.5 … 6.0 make 7 passes of 50 dust particles each, 350 in all,
        // centred one block above the caster's feet.
        for (double r = 3.0; r <= radius; r += 0.5) {
            for (int i = 0; i < 50; i++) {
                double phi = world.random.nextDouble() * 2 * Math.PI;
                double theta = world.random.nextDouble() * Math.PI;

                double dX = r * Math.sin(theta) * Math.cos(phi);
                double dY = r * Math.sin(theta) * Math.sin(phi);
                double dZ = r * Math.cos(theta);

                org.joml.Vector3f color = world.random.nextBoolean() ? colorRed : colorBlue;
                LostSagaParticleHelper.force(
                        world,
                        new net.minecraft.core.particles.DustParticleOptions(color, 2.0f),
                        player.getX() + dX, player.getY() + 1.0 + dY, player.getZ() + dZ,
                        1, 0.0, 0.0, 0.0, 0.1
                );

            }
        }

        // Damage runs from 10 at level 1 to 20 at level 30, and at level 15 it is about 14.83.
        // Duration runs from 200 to 600 ticks, and at level 15, round(193.1) gives 393.
        float baseDmg = 10.0f + (((effectiveLvl - 1) * 10.0f) / 29.0f);
        float finalDmg = baseDmg * (1.0f + GlobalSkillDamageHelper.getDamageBonus(player));
        int durTicks = 200 + Math.round((effectiveLvl - 1) * 400f / 29f);

        // The hit area is the caster's box grown by 6 on every axis, so it is a box and its
        // corners reach past 6 blocks. The caster is inside it but is excluded by isAlly.
        AABB hitArea = player.getBoundingBox().inflate(radius);
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitArea);

        java.util.Optional<net.minecraft.core.Holder.Reference<MobEffect>> newMagnetHolder = getNewMagnetHolder();

        for (LivingEntity target : targets) {
            if (isAlly(target, player))
                continue;

            // Clearing invulnerableTime lets the blast land even on a target hurt moments earlier.
            target.invulnerableTime = 0;
            target.hurt(world.damageSources().playerAttack(player), finalDmg);

            // Slowness with amplifier 255 for 20 ticks acts as a one-second root.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 255, false, false));

            // Setting hurtMarked flags the entity so its motion is sent to clients.
            target.hurtMarked = true;

            // Each target gets a random polarity: red is amplifier 1 and blue is amplifier 0.
            // onHitTarget reads an amplifier of 1 or more as red, and every new mark resets the
            // combo.
            boolean isRed = world.random.nextBoolean();
            target.getPersistentData().putInt("MagHelmCombo", 0);

            newMagnetHolder.ifPresent(holder -> {
                // The old instance is removed first so the new one always replaces it. Otherwise a
                // blue amplifier-0 mark could not override an existing red one through addEffect.
                target.removeEffect(holder);
                target.addEffect(new MobEffectInstance(holder, durTicks, isRed ? 1 : 0, false, false, false));
            });

            world.playSound(null, target.getX(), target.getY(), target.getZ(),
                    isRed ? net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_THUNDER
                            : net.minecraft.sounds.SoundEvents.EVOKER_CAST_SPELL,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.5f);
        }
    }

    /**
     * Any damage whose source entity is a player advances the combo, not only damage from the
     * helmet's caster.
     */
    @SubscribeEvent
    public static void onHitTarget(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        if (event.getSource().getEntity() instanceof Player attacker && !attacker.level().isClientSide()) {
            LivingEntity target = event.getEntity();
            CompoundTag tNbt = target.getPersistentData();

            java.util.Optional<net.minecraft.core.Holder.Reference<MobEffect>> newMagnetHolder = getNewMagnetHolder();
            if (newMagnetHolder.isEmpty())
                return;

            MobEffectInstance magnetEffect = target.getEffect(newMagnetHolder.get());

            if (magnetEffect != null) {
                boolean isRed = magnetEffect.getAmplifier() >= 1;

                // The combo stops at 3. Hits 1, 2 and 3+ give multipliers 1.5, 2 and 3, and red
                // multiplies by 1.3. A third red hit is therefore 3.9, which pushes 1.17
                // horizontally and 1.17 upward.
                int combo = tNbt.getInt("MagHelmCombo");
                if (combo < 3)
                    tNbt.putInt("MagHelmCombo", combo + 1);

                int currentCombo = tNbt.getInt("MagHelmCombo");
                double multi = 1.0;
                if (currentCombo == 1)
                    multi = 1.5;
                else if (currentCombo == 2)
                    multi = 2.0;
                else if (currentCombo >= 3)
                    multi = 3.0;

                if (isRed)
                    multi *= 1.3;

                double dX = target.getX() - attacker.getX();
                double dZ = target.getZ() - attacker.getZ();
                double dist = Math.sqrt(dX * dX + dZ * dZ);

                // Skipping dist of 0 avoids dividing by zero when the target stands directly above
                // or below the attacker.
                if (dist > 0) {
                    // setDeltaMovement replaces the target's velocity outright rather than adding
                    // to it.
                    target.setDeltaMovement((dX / dist) * 0.3 * multi, 0.3 * multi, (dZ / dist) * 0.3 * multi);
                    target.hurtMarked = true;
                }
            }
        }
    }

    /**
     * This class is registered only on the client. LOWEST priority makes it run after other
     * tooltip handlers, so it can strip their "Slot:" lines and overwrite the name line.
     */
    @net.neoforged.fml.common.EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static class MagnetHelmetTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.MAGNET_HELMET.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                        ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                        : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int evo = tag.getInt("EvolutionLevel");
                int effectiveLvl = Math.max(1, lvl);

                // Existing "Slot:" lines are removed before the handler's own is inserted, so the
                // helmet shows only one.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                // With no player, for example when the tooltip has no entity, CDR and damage bonus
                // fall back to 0.
                float cdr = event.getEntity() instanceof Player p
                        ? GlobalSkillDamageHelper.getHelmetCdr(p)
                        : 0f;
                float bonusDmg = event.getEntity() instanceof Player p
                        ? GlobalSkillDamageHelper.getDamageBonus(p)
                        : 0f;

                // This mirrors the server cooldown formula in seconds: 25 s at level 1 and 15 s at
                // level 30.
                float rawCdSec = (500 - Math.round((effectiveLvl - 1) * 200f / 29f)) / 20f;
                float finalCdSec = rawCdSec * (1f - cdr);

                float rawDmg = 10.0f + (((effectiveLvl - 1) * 10.0f) / 29.0f);
                float finalDmg = rawDmg * (1.0f + bonusDmg);

                float durSec = (200 + Math.round((effectiveLvl - 1) * 400f / 29f)) / 20f;

                // Values are formatted to one decimal, then ".0" is stripped, so "25.0" becomes
                // "25" while "14.8" stays as it is.
                String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
                String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
                String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
                // The int cast truncates the percentage, so a bonus of 0.157 displays as +15%.
                String bonusText = (bonusDmg > 0) ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";
                String cdrText = (cdr > 0) ? " §a(-" + (int) (cdr * 100) + "%)" : "";

                // The icon is a private-use glyph drawn with the mod's font resource.
                MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s
                        .withFont(ResourceLocation.parse("lost_saga_item:magnet_helmet")).withColor(0xFFFFFF));
                // The § codes are vanilla formatting: §d when evolved, §e otherwise.
                String nameColor = evo > 0 ? "§d" : "§e";

                event.getToolTip().set(0,
                        Component.literal("")
                                .append(iconComp)
                                .append(Component.literal(" " + nameColor + "Magnet Helmet +" + lvl)));

                // The shown speed is the modifier bonus as a percentage, rounded: 0 at level 1 and
                // 30 at level 30.
                int speedVal = Math.round((effectiveLvl - 1) * 30f / 29f);
                // The counter inserts each line directly after the name line, in the order
                // written.
                int i = 1;
                event.getToolTip().add(i++, Component.literal("         §6Slot: §eHelmet"));
                event.getToolTip().add(i++, Component.literal("         §9Speed +" + speedVal));
                event.getToolTip().add(i++, Component.literal(""));
                event.getToolTip().add(i++,
                        Component.literal("§fCast: Manipulates electromagnetic fields to alter the gravity of entity within range"));
                event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
                event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
            }
        }
    }
}
