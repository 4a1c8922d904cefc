/*
 * Boosts summons whose owning player has the "medal_lich" medal, according to MedalUtil.hasId. On
 * each server tick of a non-player living entity that might have an owner, the owner is resolved
 * from persistent-data tags or from the vanilla tamable or ownable owner. Six transient attribute
 * modifiers are then added or removed to match whether the medal is active. The damage handler
 * traces the damage back to a summon through the source entity, a projectile's owner, or the
 * direct entity, and raises the damage by 20 percent unless MedalUtil.isAlly treats the target as
 * allied with the owner. Owner lookup only succeeds for a player in the summon's own server level.
 */
package net.mcreator.lostsagaitem;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MedalSummonHandler {

    /**
     * Fixed ids let apply detect and remove exactly these modifiers on each tick without stacking
     * duplicates.
     */
    private static final ResourceLocation LICH_HP_ID = id("medal_lich_summon_hp");
    private static final ResourceLocation LICH_ATTACK_ID = id("medal_lich_summon_attack");
    private static final ResourceLocation LICH_SPEED_ID = id("medal_lich_summon_speed");
    private static final ResourceLocation LICH_ARMOR_ID = id("medal_lich_summon_armor");
    private static final ResourceLocation LICH_TOUGH_ID = id("medal_lich_summon_toughness");
    private static final ResourceLocation LICH_KB_ID = id("medal_lich_summon_kb");

    /**
     * Order matters: the first key that resolves wins. All keys are checked for UUID-typed tags
     * before any are checked for string forms.
     */
    private static final String[] OWNER_UUID_KEYS = {
            "MedalOwner",
            "MedalNecroOwner",
            "OwnerUUID",
            "Owner",
            "owner",
            "SummonMasterUUID",
            "Master",
            "master",
            "OwnerId",
            "owner_id",
            "CasterUUID",
            "SummonerUUID"
    };

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("lost_saga_item", path);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof LivingEntity summon)) return;
        if (summon instanceof Player) return;
        // This is a cheap filter that runs before the owner lookup, which would otherwise happen
        // on every tick for every mob.
        if (!hasPossibleOwner(summon)) return;

        Player owner = findOwner(summon);
        boolean active = owner != null && MedalUtil.hasId(owner, "medal_lich");
        // Only the health result is kept, because the summon is healed to full just on the tick
        // when the health bonus is first added.
        boolean hpWasAppliedNow =
                apply(summon.getAttribute(Attributes.MAX_HEALTH), LICH_HP_ID, 0.20D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, active);

        apply(summon.getAttribute(Attributes.ATTACK_DAMAGE), LICH_ATTACK_ID, 0.20D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, active);
        apply(summon.getAttribute(Attributes.MOVEMENT_SPEED), LICH_SPEED_ID, 0.20D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, active);
        apply(summon.getAttribute(Attributes.ARMOR), LICH_ARMOR_ID, 0.20D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, active);
        apply(summon.getAttribute(Attributes.ARMOR_TOUGHNESS), LICH_TOUGH_ID, 0.20D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, active);
        // Knockback resistance gets a flat +0.2, while the other five multiply their total by 1.2;
        // for example, a max health of 20 becomes 24.
        apply(summon.getAttribute(Attributes.KNOCKBACK_RESISTANCE), LICH_KB_ID, 0.20D, AttributeModifier.Operation.ADD_VALUE, active);

        // Healing only when the modifier is new avoids a full heal on every tick. Transient
        // modifiers are not saved with the entity, so after a reload the bonus is added again and
        // the summon is healed again.
        if (active && hpWasAppliedNow) {
            summon.setHealth(summon.getMaxHealth());
        }

        // After the bonus is removed, current health above the lowered maximum is clamped, for
        // example 24 down to 20.
        if (!active && summon.getHealth() > summon.getMaxHealth()) {
            summon.setHealth(summon.getMaxHealth());
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        Entity source = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();

        LivingEntity summon = null;
        // The attacker is resolved in order: the source entity, then a projectile's owner, then
        // the direct entity. Players are excluded at each step.
        if (source instanceof LivingEntity living && !(living instanceof Player)) summon = living;
        if (summon == null && direct instanceof Projectile projectile) {
            if (projectile.getOwner() instanceof LivingEntity ownerLiving && !(ownerLiving instanceof Player)) summon = ownerLiving;
        }
        if (summon == null && direct instanceof LivingEntity directLiving && !(directLiving instanceof Player)) summon = directLiving;
        if (summon == null) return;
        if (!hasPossibleOwner(summon)) return;

        Player owner = findOwner(summon);
        if (owner == null || !MedalUtil.hasId(owner, "medal_lich")) return;
        if (MedalUtil.isAlly(event.getEntity(), owner)) return;
        // For example, 10 damage becomes 12.
        event.setAmount(event.getAmount() * 1.20F);
    }

    private static Player findOwner(Entity entity) {
        // On a client level no owner is resolved.
        if (entity.level() instanceof ServerLevel world) {
            UUID ownerId = getOwnerUUID(entity);
            if (ownerId == null) return null;
            return world.getPlayerByUUID(ownerId);
        }
        return null;
    }

    private static UUID getOwnerUUID(Entity entity) {
        if (entity == null) return null;

        // Owner tags in persistent data take priority over the vanilla tamable or ownable owner.
        UUID nbtOwner = getOwnerUUIDFromNbt(entity.getPersistentData());
        if (nbtOwner != null) return nbtOwner;

        if (entity instanceof TamableAnimal tameable && tameable.getOwnerUUID() != null) {
            return tameable.getOwnerUUID();
        }
        if (entity instanceof OwnableEntity ownable && ownable.getOwnerUUID() != null) {
            return ownable.getOwnerUUID();
        }
        return null;
    }

    // Owner may be stored either as a UUID tag or as a UUID string under any of the known keys
    private static UUID getOwnerUUIDFromNbt(CompoundTag data) {
        for (String key : OWNER_UUID_KEYS) {
            // hasUUID matches only values stored in UUID form under the key.
            if (data.hasUUID(key)) return data.getUUID(key);
        }
        for (String key : OWNER_UUID_KEYS) {
            if (data.contains(key)) {
                try {
                    String raw = data.getString(key);
                    // Blank strings are skipped so that the next key can still supply an owner.
                    if (raw == null || raw.isBlank()) continue;
                    // A string that does not parse as a UUID throws, and the catch below moves on
                    // to the next key.
                    return UUID.fromString(raw);
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    private static boolean hasPossibleOwner(Entity entity) {
        // A true result only means an owner might exist; findOwner can still return null.
        if (entity instanceof TamableAnimal || entity instanceof OwnableEntity) return true;
        CompoundTag data = entity.getPersistentData();
        for (String key : OWNER_UUID_KEYS) {
            // contains accepts a key of any tag type, so any present key makes the entity a
            // candidate.
            if (data.hasUUID(key) || data.contains(key)) return true;
        }
        return false;
    }

    // Returns true only when the modifier was newly added on this call
    private static boolean apply(AttributeInstance attr, ResourceLocation id, double amount, AttributeModifier.Operation operation, boolean active) {
        // Entities without this attribute are skipped without being counted as a new application.
        if (attr == null) return false;
        boolean hadModifier = attr.hasModifier(id);
        if (active) {
            if (!hadModifier) {
                attr.addTransientModifier(new AttributeModifier(id, amount, operation));
                return true;
            }
            return false;
        }
        // Removal runs whenever the medal is inactive, so losing the owner or the medal undoes
        // every bonus on the next tick.
        if (hadModifier) attr.removeModifier(id);
        return false;
    }
}
