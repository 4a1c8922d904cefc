/*
 * Shrinks an entity through four attribute modifiers while this neutral effect is active. On the
 * server it also keeps players under a dig-speed boost and hunger. The added, started and tick
 * hooks all go through startDwarfAnimation, which runs LsdwarfProcedure once per player. A boolean
 * in the player's persistent data blocks the repeat runs. That flag stays set until
 * clearDwarfAnimationFlag removes it, so that call must happen before the procedure can run again
 * for the same player.
 */
package net.mcreator.lostsagaitem.potion;

import net.mcreator.lostsagaitem.procedures.LsdwarfProcedure;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public class DwarfMobEffect extends MobEffect {

/**
 * Each modifier id must stay unique on its attribute, or another modifier with the same id would
 * clash with this effect's own.
 */
private static final ResourceLocation DWARF_SCALE_ID =
        ResourceLocation.fromNamespaceAndPath("lost_saga_item", "dwarf_scale");

private static final ResourceLocation DWARF_SPEED_ID =
        ResourceLocation.fromNamespaceAndPath("lost_saga_item", "dwarf_speed");

private static final ResourceLocation DWARF_LUCK_ID =
        ResourceLocation.fromNamespaceAndPath("lost_saga_item", "dwarf_luck");

private static final ResourceLocation DWARF_ENTITY_REACH_ID =
        ResourceLocation.fromNamespaceAndPath("lost_saga_item", "dwarf_entity_reach");

/**
 * Key of the persistent-data boolean that marks the dwarf procedure as already started for a
 * player.
 */
private static final String TAG_DWARF_ANIM_ACTIVE =
        "LostSagaDwarfAnimActive";

public DwarfMobEffect() {
    super(MobEffectCategory.NEUTRAL, 0xD97CFF);

    // ADD_MULTIPLIED_BASE adds value times base, so a base scale of 1.0 becomes 1.0 + 1.0 × -0.50
    // = 0.5, half size.
    addAttributeModifier(
            Attributes.SCALE,
            DWARF_SCALE_ID,
            -0.50,
            AttributeModifier.Operation.ADD_MULTIPLIED_BASE
    );

    // With the usual player base speed of 0.1, this gives 0.1 + 0.1 × 0.20 = 0.12.
    addAttributeModifier(
            Attributes.MOVEMENT_SPEED,
            DWARF_SPEED_ID,
            0.20,
            AttributeModifier.Operation.ADD_MULTIPLIED_BASE
    );

    addAttributeModifier(
            Attributes.LUCK,
            DWARF_LUCK_ID,
            10.0,
            AttributeModifier.Operation.ADD_VALUE
    );

    // A flat -1.0 reach, for example a base of 3.0 becomes 2.0.
    addAttributeModifier(
            Attributes.ENTITY_INTERACTION_RANGE,
            DWARF_ENTITY_REACH_ID,
            -1.0,
            AttributeModifier.Operation.ADD_VALUE
    );
}

@Override
public void onEffectAdded(LivingEntity entity, int amplifier) {
    super.onEffectAdded(entity, amplifier);
    startDwarfAnimation(entity);
}

@Override
public void onEffectStarted(LivingEntity entity, int amplifier) {
    super.onEffectStarted(entity, amplifier);
    startDwarfAnimation(entity);
}

/**
 * Returning true runs applyEffectTick on every tick, which the refreshed 40-tick effects below
 * depend on.
 */
@Override
public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
    return true;
}

@Override
public boolean applyEffectTick(LivingEntity entity, int amplifier) {
    if (entity instanceof Player player) {
        if (!player.level().isClientSide()) {
            startDwarfAnimation(player);
            // Both effects last 40 ticks but are re-added every tick, so they never lapse while
            // this effect is active. Amplifier 1 is level II, and the false flags hide particles
            // and icon.
            player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 40, 1, false, false, false));
            player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 40, 0, false, false, false));
        }
        return true;
    }
    return true;
}

public static void startDwarfAnimation(LivingEntity entity) {
    if (entity instanceof Player player) {
        if (player.level().isClientSide()) {
            return;
        }

        // Without this check the procedure would fire every tick, since applyEffectTick calls this
        // method each tick.
        if (!player.getPersistentData().getBoolean(TAG_DWARF_ANIM_ACTIVE)) {
            player.getPersistentData().putBoolean(TAG_DWARF_ANIM_ACTIVE, true);
            LsdwarfProcedure.execute(player);
        }
    }
}

public static void clearDwarfAnimationFlag(Player player) {
    // A null player is ignored rather than failing.
    if (player == null) {
        return;
    }

    player.getPersistentData().remove(TAG_DWARF_ANIM_ACTIVE);
}

}
