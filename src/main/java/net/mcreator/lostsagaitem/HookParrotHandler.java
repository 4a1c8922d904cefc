/*
 * Implements a timed buff skill and a passive fall-damage bonus for an equipped curio item, plus
 * its tooltip. castSkill checks the cast lock, the cooldown and any pending delay, spends 3 gauge,
 * and writes a cooldown, a 6-tick delay and a level-based duration into the player's persistent
 * NBT. The server player tick counts those keys down; when the delay runs out it applies the buff,
 * which clears fire and harmful effects, grants speed and haste, and spawns an invulnerable parrot
 * that follows the player's shoulder until the duration ends. The same tick keeps a transient
 * fall-damage modifier matched to the item's level, and the client tooltip recomputes the duration
 * and cooldown with the same formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsrightbuffProcedure;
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
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class HookParrotHandler {

    /**
     * Ticks between a successful cast and the buff taking effect; the cast lock uses the same
     * length.
     */
    private static final int HOOK_PARROT_CAST_DELAY = 6;

    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player))
            return;

        // Nothing happens unless the item is found active; r.stack() is the equipped stack whose
        // GearLevel drives all numbers.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.HOOK_PARROT.get()).ifPresent((r -> {
            CompoundTag pData = player.getPersistentData();
            // Either counter being positive blocks the cast, so it cannot be retriggered during
            // the wind-up or the cooldown.
            if (pData.getInt("HookParrot_CD") > 0 || pData.getInt("HookParrot_Delay") > 0)
                return;

            // Gauge is taken only after the cooldown checks pass, so a blocked cast costs nothing.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3)) {
                return;
            }

            int lvl = 0;
            if (r.stack().has(DataComponents.CUSTOM_DATA)) {
                lvl = r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
            }

            // A missing GearLevel reads as 0 and is clamped here to level 1.
            int effectiveLvl = Math.max(1, lvl);

            // CDR Setup
            float cdr = GlobalSkillDamageHelper.getAccCdr(player);
            // Cooldown falls linearly from 600 ticks at level 1 to 400 at level 30; level 15 gives
            // 600 - round(96.55) = 503.
            int rawCd = 600 - Math.round((effectiveLvl - 1) * 200.0F / 29.0F);
            // Accessory cooldown reduction scales the result, e.g. 503 with cdr 0.2 gives
            // round(402.4) = 402; duration at level 15 is 200 + 97 = 297 ticks.
            int finalCd = Math.round(rawCd * (1.0F - cdr));

            // Duration Calculation (10s @ Lv1 -> 20s @ Lv30)
            int durTicks = 200 + Math.round((effectiveLvl - 1) * 200.0F / 29.0F);

            // The NBT counter gates recasts; the vanilla item cooldown below shows the same length
            // on the item.
            pData.putInt("HookParrot_CD", finalCd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.HOOK_PARROT.get(), finalCd);

            // The duration is cached because the buff is applied later by the tick handler, which
            // removes the cache after use.
            pData.putInt("HookParrot_Delay", HOOK_PARROT_CAST_DELAY);
            pData.putInt("HookParrot_DurCache", durTicks);

            GlobalCastHandler.lockPlayerCast(player, HOOK_PARROT_CAST_DELAY);
            LsrightbuffProcedure.execute(player);
        }));
    }

    /**
     * Setting HookParrot_Dur starts the per-tick countdown that moves the parrot, emits particles
     * and finally removes the parrot.
     */
    private static void applyHookParrotBuff(ServerLevel world, ServerPlayer player, int durTicks) {
        CompoundTag pData = player.getPersistentData();
        pData.putInt("HookParrot_Dur", durTicks);

        player.clearFire();
        // The effects are copied first because removeEffect changes the live effect collection,
        // and removing while iterating it directly would throw.
        List<MobEffectInstance> effects = new ArrayList<>(player.getActiveEffects());
        for (MobEffectInstance effect : effects) {
            if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                player.removeEffect(effect.getEffect());
            }
        }

        // Speed IV = Amplifier 3 | Haste III = Amplifier 2
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, durTicks, 3, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, durTicks, 2, false, false));

        spawnShoulderParrot(world, player);

        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PARROT_FLY,
                SoundSource.PLAYERS, 1.0F, 1.0F);
        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 1.0F, 1.5F);
    }

    /**
     * Searches every loaded level by UUID, so a parrot left behind in another dimension is still
     * found; returns null when none has it loaded.
     */
    private static Entity findHookParrot(ServerPlayer player, UUID id) {
        for (ServerLevel level : player.getServer().getAllLevels()) {
            Entity e = level.getEntity(id);
            if (e != null)
                return e;
        }
        return null;
    }

    private static void spawnShoulderParrot(ServerLevel world, ServerPlayer player) {
        // Any earlier parrot is discarded first so a recast or respawn never leaves two parrots.
        if (player.getPersistentData().contains("ActiveHookParrot")) {
            Entity oldP = findHookParrot(player, player.getPersistentData().getUUID("ActiveHookParrot"));
            if (oldP != null)
                oldP.discard();
        }

        Parrot parrot = EntityType.PARROT.create(world);
        if (parrot != null) {
            parrot.setPos(player.getX(), player.getY() + 1.5, player.getZ());
            parrot.setInvulnerable(true);
            parrot.setNoGravity(true);
            parrot.setSilent(true);

            CompoundTag tag = new CompoundTag();
            // The entity is saved to NBT, given Variant 0 and loaded back, so the variant is set
            // through the entity's own load path.
            parrot.saveWithoutId(tag);
            tag.putInt("Variant", 0); // Red parrot
            parrot.load(tag);

            parrot.addTag("hook_parrot_entity");
            world.addFreshEntity(parrot);
            // The stored UUID lets later ticks locate, move and discard this parrot.
            player.getPersistentData().putUUID("ActiveHookParrot", parrot.getUUID());
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server-side players run the countdowns and the attribute logic.
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        if (player.level().isClientSide())
            return;

        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();

        // 1. Cooldown Logic
        int cd = nbt.getInt("HookParrot_CD");
        if (cd > 0) {
            nbt.putInt("HookParrot_CD", cd - 1);
        }

        // 2. Delay/Cast Logic
        int delay = nbt.getInt("HookParrot_Delay");
        if (delay > 0) {
            nbt.putInt("HookParrot_Delay", delay - 1);
            // A delay of 1 means this tick brought it to 0, so with a delay of 6 the buff lands on
            // the sixth tick after the cast.
            if (delay == 1) {
                int durTicks = nbt.getInt("HookParrot_DurCache");
                // If the cache is missing, the buff falls back to 200 ticks (10 s).
                if (durTicks <= 0)
                    durTicks = 200; // Fallback

                applyHookParrotBuff(world, player, durTicks);
                nbt.remove("HookParrot_DurCache");
            }
        }

        // 3. Persistence & Effects Logic
        int dur = nbt.getInt("HookParrot_Dur");
        // dur - 1 below is the value just stored, so the checks there act on the remaining ticks.
        if (dur > 0) {
            nbt.putInt("HookParrot_Dur", dur - 1);

            // Sync parrot position
            if (nbt.contains("ActiveHookParrot")) {
                // Only the player's current level is searched; a parrot in another level counts as
                // missing and is replaced, and spawnShoulderParrot's cross-level search discards
                // the old one.
                Entity p = world.getEntity(nbt.getUUID("ActiveHookParrot"));
                if (p instanceof Parrot parrot && parrot.isAlive()) {
                    // On the final tick (1 to 0) the parrot poofs, plays a sound and is discarded,
                    // and its UUID key is dropped.
                    if (dur - 1 <= 0) {
                        LostSagaParticleHelper.force(world, ParticleTypes.POOF, parrot.getX(), parrot.getY(),
                                parrot.getZ(), 5, 0.1, 0.1, 0.1, 0.05);
                        world.playSound(null, player.blockPosition(), SoundEvents.PARROT_AMBIENT, SoundSource.PLAYERS,
                                1.0F, 0.8F);
                        parrot.discard();
                        nbt.remove("ActiveHookParrot");
                    } else {
                        // Keep the parrot on the player's left shoulder
                        float yaw = player.yBodyRot;
                        // The sideways offset is rotated by body yaw, e.g. yaw 0 gives (-0.4, 0,
                        // 0) and yaw 90 gives about (0, 0, -0.4).
                        Vec3 offset = new Vec3(-0.4, 0.0, 0.0).yRot((float) Math.toRadians(-yaw));
                        double px = player.getX() + offset.x;
                        double pz = player.getZ() + offset.z;
                        // The perch is lowered while crouching to follow the lower shoulder
                        // height.
                        double py = player.getY() + (player.isCrouching() ? 1.1 : 1.4);

                        // The parrot has no gravity and is repositioned every tick, which keeps it
                        // pinned to the player.
                        parrot.teleportTo(px, py, pz);
                        parrot.setYRot(player.yBodyRot);
                        parrot.setXRot(player.getXRot());
                    }
                } else if (dur - 1 > 0) {
                    spawnShoulderParrot(world, player);
                }
            }

            // Stationary note particles
            if (dur % 4 == 0) {
                double x = player.getX() + (world.random.nextDouble() - 0.5) * 1.5;
                double y = player.getY() + world.random.nextDouble() * 2.0;
                double z = player.getZ() + (world.random.nextDouble() - 0.5) * 1.5;
                LostSagaParticleHelper.force(world, ParticleTypes.NOTE, x, y, z, 0, world.random.nextDouble(), 0, 0,
                        1.0);
            }
        }

        // 4. Passive Attribute Logic
        AttributeInstance dexAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        // A fixed id lets the modifier be found, compared and replaced instead of stacking copies.
        ResourceLocation idDex = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "hook_parrot_dex");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.HOOK_PARROT.get()).ifPresentOrElse((r -> {
            int lvl = 0;
            if (r.stack().has(DataComponents.CUSTOM_DATA)) {
                lvl = r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
            }

            int effectiveLvl = Math.max(1, lvl);

            // Each level subtracts 0.01 from the fall damage multiplier, e.g. level 10 adds -0.10.
            double dexBonus = effectiveLvl * -0.01;
            if (dexAttr != null) {
                AttributeModifier mod = dexAttr.getModifier(idDex);
                // The modifier is rebuilt only when it is absent or the level changed, comparing
                // with a 0.001 tolerance for floating point.
                if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
                    dexAttr.removeModifier(idDex);
                    dexAttr.addTransientModifier(
                            new AttributeModifier(idDex, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }), () -> {
            // With the item no longer active, the bonus is taken off.
            if (dexAttr != null && dexAttr.hasModifier(idDex))
                dexAttr.removeModifier(idDex);
        });
    }

    /**
     * Registered on the client only, since it edits tooltip text.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class HookParrotTooltip {
        /**
         * Lowest priority runs it after other listeners, so its edits to the line list apply last.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.HOOK_PARROT.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA)
                        .copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");

                int effectiveLvl = Math.max(1, lvl);

                // Existing slot lines are removed so the one added below is not duplicated.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                // Without a player the tooltip shows the cooldown with no reduction.
                float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getAccCdr(p) : 0.0f;

                // Calculate Values: 10s to 20s Duration
                float durSec = 10.0F + (effectiveLvl - 1) * 10.0F / 29.0F;

                // CD: 600 ticks (30s) down to 400 ticks (20s)
                float rawCdSec = (600 - Math.round((effectiveLvl - 1) * (200.0F / 29.0F))) / 20.0F;
                // Unlike castSkill this is not rounded to whole ticks after reduction, e.g. level
                // 15 with cdr 0.2 gives 25.15 * 0.8 = 20.12, shown as 20.1.
                float finalCdSec = rawCdSec * (1.0F - cdr);

                // Formatting to 1 Decimal Place
                float durRounded = Math.round(durSec * 10.0f) / 10.0f;
                // Values are rounded to one decimal and a trailing ".0" is dropped, so 10.0 shows
                // "10" while level 15's 14.83 shows "14.8".
                String durText = String.valueOf(durRounded).endsWith(".0")
                        ? String.valueOf((int) durRounded)
                        : String.valueOf(durRounded);

                float cdRounded = Math.round(finalCdSec * 10.0f) / 10.0f;
                String cdText = String.valueOf(cdRounded).endsWith(".0")
                        ? String.valueOf((int) cdRounded)
                        : String.valueOf(cdRounded);

                // The percentage is truncated, so cdr 0.257 shows -25%.
                String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";
                String pad = "§r         ";

                // Build Icon Tooltip
                MutableComponent iconComp = Component.literal("\ue001").withStyle(
                        (s) -> s
                                .withFont(ResourceLocation.parse("lost_saga_item:hook_parrot"))
                                .withColor(16777215));

                // The first line is replaced with the font icon glyph and the stored level; an
                // unset level shows "+0" even though the effects use level 1.
                event.getToolTip().set(0, Component.literal("").append(iconComp)
                        .append(Component.literal(" §eHook Parrot +" + lvl)));

                // Lines are inserted in order directly after the title, ahead of any lines already
                // in the tooltip.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
                event.getToolTip().add(i++,
                        Component.literal(pad + "§9Dexterity +" + lvl));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Remove negative effect, Increased movement speed and attack speed"));
                event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            }
        }
    }
}
