/*
 * Runs the Joker costume's active skill and its passive defence bonuses on the server. When the
 * costume is active, executeServerSkill spends 3 gauge, sets a cooldown in two places (a
 * persistent-data counter and the item cooldown overlay), runs LsmcjinrahProcedure, locks casting
 * briefly and applies the new_joker effect. Every player tick counts the persistent cooldown down
 * and keeps armor, toughness and knockback-resistance modifiers matched to the costume's
 * GearLevel, removing them when the costume is not active. On login the remaining counter is
 * copied back onto the item cooldown overlay.
 */
package net.mcreator.lostsagaitem;

import java.util.Optional;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsmcjinrahProcedure;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class JokerCostumeHandler {

    private static final ResourceLocation JOKER_SCALE_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "joker_scale");
    private static final ResourceLocation JOKER_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "joker_speed");
    private static final ResourceLocation DEF_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "joker_def_armor");
    private static final ResourceLocation DEF_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "joker_def_tough");
    private static final ResourceLocation DEF_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "joker_def_kb");

    /**
     * Looks the effect up by id on each call; if it is not registered the result is empty, and the
     * skill still runs but applies no effect.
     */
    private static Optional<Holder.Reference<MobEffect>> getNewJokerHolder() {
        return BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "new_joker"));
    }

    /**
     * A null owner is never allied. The owner, its tamed pets, villagers and armor stands always
     * count as allies, and other players count only if the team check says so.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player) return owner.isAlliedTo(e);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof Villager) return true;
        if (e instanceof ArmorStand) return true;
        // Matches on the entity type's registry path, so a path such as "skeleton_summon" counts
        // as an ally but "summon_boss" does not.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;
        CompoundTag nbt = e.getPersistentData();
        // Summons can also be marked through persistent-data flags, or by storing the owner's UUID
        // under either of two keys.
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    /**
     * Checks run in a fixed order: a living server player, not already casting, costume active,
     * counter at zero, then gauge. Because gauge is spent only after the cooldown check, a call
     * made during cooldown costs nothing.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.JOKER_COSTUME.get()).ifPresent(result -> {
            CompoundTag nbt = player.getPersistentData();
            if (nbt.getInt("JokerCostume_CD") > 0) return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            // A stack with no custom data, or no GearLevel entry, reads as level 0; the next line
            // raises it to 1.
            int lvl = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                    : 0;
            int effectiveLvl = Math.max(1, lvl);

            // Duration grows and cooldown shrinks linearly from level 1 to level 30
            float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
            // Level 1 gives 200 duration and 600 raw cooldown ticks, level 15 gives 1262 and 503,
            // and level 30 gives 2400 and 400. Nothing caps the level, so levels above 30 keep
            // extending the duration and shortening the cooldown.
            int durTicks = 200 + Math.round((effectiveLvl - 1) * 2200F / 29F);
            int rawCd = 600 - Math.round((effectiveLvl - 1) * 200F / 29F);
            // The armor reduction scales the raw cooldown, for example 400 ticks with cdr 0.2
            // becomes 320.
            int cdTicks = Math.round(rawCd * (1F - cdr));
            // The persistent counter is what actually gates the skill and is decremented in
            // onPlayerTick; the item cooldown only shows the wait to the player.
            nbt.putInt("JokerCostume_CD", cdTicks);
            player.getCooldowns().addCooldown(LostSagaItemModItems.JOKER_COSTUME.get(), cdTicks);

            LsmcjinrahProcedure.execute(player);

            GlobalCastHandler.lockPlayerCast(player, 10);

            getNewJokerHolder().ifPresent(holder -> {
                // Removing first makes the new duration replace any instance still running.
                player.removeEffect(holder);
                player.addEffect(new MobEffectInstance(holder, durTicks, 0, false, false, true));
            });

            // Passing null as the player sends the sound to everyone nearby, the caster included.
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 1.0F, 1.2F);
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag nbt = player.getPersistentData();
        int cd = nbt.getInt("JokerCostume_CD");
        // Decrements once per tick and stops at zero, so all cooldown values are in ticks.
        if (cd > 0) nbt.putInt("JokerCostume_CD", cd - 1);

        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.JOKER_COSTUME.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            // Level 1 yields zero for every bonus; level 30 yields 9.686 armor, 4.843 toughness
            // and 0.29 knockback resistance.
            double bonusArmor = (effectiveLvl - 1) * 0.334;
            double bonusTough = (effectiveLvl - 1) * 0.167;
            double bonusKb = (effectiveLvl - 1) * 0.01;

            // The modifier is rebuilt only when it is missing or its amount differs by more than
            // 0.001, so a steady level does not remove and re-add it every tick. At level 1 the
            // modifier is missing, so this branch runs each tick but adds nothing.
            if (armorAttr != null && (!armorAttr.hasModifier(DEF_ARMOR_ID) || Math.abs(armorAttr.getModifier(DEF_ARMOR_ID).amount() - bonusArmor) > 0.001)) {
                armorAttr.removeModifier(DEF_ARMOR_ID);
                // The modifier is transient and is not saved, so after a reload this tick handler
                // puts it back.
                if (effectiveLvl > 1) armorAttr.addTransientModifier(new AttributeModifier(DEF_ARMOR_ID, bonusArmor, AttributeModifier.Operation.ADD_VALUE));
            }
            if (toughAttr != null && (!toughAttr.hasModifier(DEF_TOUGH_ID) || Math.abs(toughAttr.getModifier(DEF_TOUGH_ID).amount() - bonusTough) > 0.001)) {
                toughAttr.removeModifier(DEF_TOUGH_ID);
                if (effectiveLvl > 1) toughAttr.addTransientModifier(new AttributeModifier(DEF_TOUGH_ID, bonusTough, AttributeModifier.Operation.ADD_VALUE));
            }
            if (kbAttr != null && (!kbAttr.hasModifier(DEF_KB_ID) || Math.abs(kbAttr.getModifier(DEF_KB_ID).amount() - bonusKb) > 0.001)) {
                kbAttr.removeModifier(DEF_KB_ID);
                if (effectiveLvl > 1) kbAttr.addTransientModifier(new AttributeModifier(DEF_KB_ID, bonusKb, AttributeModifier.Operation.ADD_VALUE));
            }
        }, () -> {
            // The costume is not active, so any bonus left from an earlier tick is stripped.
            if (armorAttr != null && armorAttr.hasModifier(DEF_ARMOR_ID)) armorAttr.removeModifier(DEF_ARMOR_ID);
            if (toughAttr != null && toughAttr.hasModifier(DEF_TOUGH_ID)) toughAttr.removeModifier(DEF_TOUGH_ID);
            if (kbAttr != null && kbAttr.hasModifier(DEF_KB_ID)) kbAttr.removeModifier(DEF_KB_ID);
        });
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("JokerCostume_CD");
            // The persistent-data counter survives logout but the item cooldown overlay does not,
            // so the remaining ticks are put back on the overlay.
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.JOKER_COSTUME.get(), cd);
        }
    }
}
