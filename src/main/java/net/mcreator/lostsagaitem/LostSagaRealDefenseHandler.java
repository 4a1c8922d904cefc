/*
 * Turns this mod's armor, toughness and knockback-resistance attribute modifiers into one defense
 * percentage and uses it to reduce skill damage. At the end of each server player tick, the
 * largest converted value is rounded, stored in persistent data and copied as a transient modifier
 * onto the mod's defense attribute. Before damage is applied, a stack-trace check decides whether
 * a mod skill caused it. If one did, the target's defense, the larger of the stored value and the
 * attribute value, scales the damage down.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class LostSagaRealDefenseHandler {
   private static final String DEFENSE_NBT = "LostSagaRealDefense";
   private static final ResourceLocation REAL_DEFENSE_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "converted_gear_real_defense");
   /**
    * Attribute amount per defense point. For example, an armor modifier of 3.34, a toughness
    * modifier of 1.67 or a knockback modifier of 0.1 each read as 10 defense.
    */
   private static final double ARMOR_PER_DEFENSE = 0.334;
   private static final double TOUGHNESS_PER_DEFENSE = 0.167;
   private static final double KB_PER_DEFENSE = 0.01;
   /**
    * Upper clamp in percent, so skill damage is cut by at most 80%. The lower clamp of -100 used
    * below means negative defense can at most double the damage.
    */
   private static final double MAX_SKILL_DAMAGE_REDUCTION = 80.0;

   @SubscribeEvent(
      priority = EventPriority.LOWEST
   )
   public static void onPlayerTick(PlayerTickEvent.Post event) {
      if (event.getEntity() instanceof ServerPlayer player) {
         if (player.level().isClientSide()) {
            return;
         }

         // The three sources are not added together: only the largest counts.
         double convertedDefense = getDefenseFromOldArmorPassives(player);
         convertedDefense = normalizeDefense(convertedDefense);
         CompoundTag data = player.getPersistentData();
         // The value is overwritten every tick, so removing the gear drops the stored defense to 0
         // on the next tick.
         data.putDouble(DEFENSE_NBT, convertedDefense);
         applyToCustomDefenseAttribute(player, convertedDefense);
      }
   }

   @SubscribeEvent(
      priority = EventPriority.LOWEST
   )
   public static void onSkillDamage(LivingDamageEvent.Pre event) {
      if (isLostSagaSkillDamageCall()) {
         LivingEntity target = event.getEntity();
         double defense = getRealDefense(target);
         // Defense close to zero leaves the damage unchanged.
         if (Math.abs(defense) > 1.0E-4) {
            defense = Math.max(-100.0, Math.min(MAX_SKILL_DAMAGE_REDUCTION, defense));
            float damage = event.getNewDamage();
            // Example: 20 damage against 30 defense gives 20 × 0.7 = 14, and against 80 or more it
            // gives 4. The max with 0 keeps the result from going negative.
            float finalDamage = Math.max(0.0F, damage * (1.0F - (float)defense / 100.0F));
            event.setNewDamage(finalDamage);
         }
      }
   }

   private static double getDefenseFromOldArmorPassives(Player player) {
      double armorDefense = readDefenseFromAttribute(player.getAttribute(Attributes.ARMOR), LostSagaRealDefenseHandler.DefenseSource.ARMOR);
      double toughnessDefense = readDefenseFromAttribute(player.getAttribute(Attributes.ARMOR_TOUGHNESS), LostSagaRealDefenseHandler.DefenseSource.TOUGHNESS);
      double kbDefense = readDefenseFromAttribute(player.getAttribute(Attributes.KNOCKBACK_RESISTANCE), LostSagaRealDefenseHandler.DefenseSource.KNOCKBACK);
      return Math.max(armorDefense, Math.max(toughnessDefense, kbDefense));
   }

   /**
    * A null attribute reads as 0. Within one attribute only the strongest matching modifier
    * counts, and because best starts at 0, negative modifiers add nothing.
    */
   private static double readDefenseFromAttribute(AttributeInstance attr, LostSagaRealDefenseHandler.DefenseSource source) {
      if (attr == null) {
         return 0.0;
      } else {
         double best = 0.0;

         for (AttributeModifier modifier : attr.getModifiers()) {
            ResourceLocation id = modifier.id();
            if (isLostSagaDefenseModifier(id, source)) {
               double amount = modifier.amount();
               double defense = 0.0;
               if (source == LostSagaRealDefenseHandler.DefenseSource.ARMOR) {
                  defense = amount / ARMOR_PER_DEFENSE;
               } else if (source == LostSagaRealDefenseHandler.DefenseSource.TOUGHNESS) {
                  defense = amount / TOUGHNESS_PER_DEFENSE;
               } else if (source == LostSagaRealDefenseHandler.DefenseSource.KNOCKBACK) {
                  defense = amount / KB_PER_DEFENSE;
               }

               best = Math.max(best, defense);
            }
         }

         return best;
      }
   }

   /**
    * Only modifiers in the lost_saga_item namespace qualify. The handler's own
    * converted_gear_real_defense modifier is excluded by exact id, and any id whose path contains
    * that text is excluded too.
    */
   private static boolean isLostSagaDefenseModifier(ResourceLocation id, LostSagaRealDefenseHandler.DefenseSource source) {
      if (id == null) {
         return false;
      } else if (!"lost_saga_item".equals(id.getNamespace())) {
         return false;
      } else if (id.equals(REAL_DEFENSE_MODIFIER_ID)) {
         return false;
      } else {
         String path = id.getPath();
         if (path.contains("converted_gear_real_defense")) {
            return false;
         } else if (source == LostSagaRealDefenseHandler.DefenseSource.ARMOR) {
            // Matching is by name. For example, helm_def matches through endsWith("_def"), and
            // helm_defense_bonus matches through contains("_defense").
            return path.endsWith("_def")
               || path.endsWith("_armor_def")
               || path.endsWith("_def_armor")
               || path.endsWith("_defense")
               || path.endsWith("_armor_defense")
               || path.contains("_armor_def")
               || path.contains("defense_armor")
               || path.contains("_defense");
         } else if (source == LostSagaRealDefenseHandler.DefenseSource.TOUGHNESS) {
            return path.endsWith("_tough")
               || path.endsWith("_toughness")
               || path.endsWith("_def_tough")
               || path.endsWith("_def_toughness")
               || path.contains("_tough")
               || path.contains("defense_tough");
         } else if (source == LostSagaRealDefenseHandler.DefenseSource.KNOCKBACK) {
            // Because of contains("_kb"), a path such as boots_kb_resist also counts as knockback.
            return path.endsWith("_kb")
               || path.endsWith("_knockback")
               || path.endsWith("_knockback_resistance")
               || path.endsWith("_def_kb")
               || path.contains("_kb")
               || path.contains("knockback");
         } else {
            return false;
         }
      }
   }

   /**
    * Values at or below 1.0E-4 become 0. Other values are rounded to one decimal.
    */
   private static double normalizeDefense(double value) {
      if (value <= 1.0E-4) {
         return 0.0;
      } else {
         double rounded = Math.round(value * 10.0) / 10.0;
         if (Math.abs(rounded - Math.round(rounded)) <= 0.05) {
            rounded = Math.round(rounded);
         }

         // Results just above 30 are pulled down to 30. For example, 30.14 rounds to 30.1 and then
         // becomes 30.0.
         if (rounded > 30.0 && rounded < 30.2) {
            rounded = 30.0;
         }

         if (rounded < 0.0) {
            rounded = 0.0;
         }

         return rounded;
      }
   }

   /**
    * Returns the larger of the stored value and the attribute's total, so defense added to the
    * attribute from elsewhere also counts. A null entity gives 0.
    */
   private static double getRealDefense(LivingEntity entity) {
      if (entity == null) {
         return 0.0;
      } else {
         // getDouble returns 0.0 when the key is absent, so targets that never ticked through this
         // handler rely on the attribute alone.
         double defense = entity.getPersistentData().getDouble(DEFENSE_NBT);
         Holder<Attribute> defenseHolder = LostSagaAttributeAccess.defenseHolder();
         if (defenseHolder != null) {
            AttributeInstance attr = entity.getAttribute(defenseHolder);
            if (attr != null) {
               defense = Math.max(defense, attr.getValue());
            }
         }

         return defense;
      }
   }

   /**
    * The old modifier is removed before the new one is added, because the same id is added again
    * every tick with the latest value. Transient modifiers are not saved with the player.
    */
   private static void applyToCustomDefenseAttribute(Player player, double defense) {
      Holder<Attribute> defenseHolder = LostSagaAttributeAccess.defenseHolder();
      if (defenseHolder != null) {
         AttributeInstance attr = player.getAttribute(defenseHolder);
         if (attr != null) {
            if (attr.hasModifier(REAL_DEFENSE_MODIFIER_ID)) {
               attr.removeModifier(REAL_DEFENSE_MODIFIER_ID);
            }

            // A defense of zero leaves no modifier on the attribute.
            if (defense > 1.0E-4) {
               attr.addTransientModifier(new AttributeModifier(REAL_DEFENSE_MODIFIER_ID, defense, AttributeModifier.Operation.ADD_VALUE));
            }
         }
      }
   }

   // Damage counts as skill damage when a mod handler or system class is on the call stack.
   private static boolean isLostSagaSkillDamageCall() {
      // Walks the whole current stack on every damage event. A frame qualifies when its class is
      // in net.mcreator.lostsagaitem, is not one of the five excluded classes, and either ends in
      // Handler or System or is an inner class of a Handler. For example, a call passing only
      // through MedalUtil does not qualify.
      StackTraceElement[] traces = Thread.currentThread().getStackTrace();

      for (StackTraceElement trace : traces) {
         String cls = trace.getClassName();
         if (cls.startsWith("net.mcreator.lostsagaitem.")
            && !cls.endsWith(".LostSagaRealDefenseHandler")
            && !cls.endsWith(".GlobalSkillDamageHelper")
            && !cls.endsWith(".LostSagaGaugeHandler")
            && !cls.endsWith(".MedalAttributeHandler")
            && !cls.endsWith(".MedalUtil")
            && (cls.endsWith("Handler") || cls.contains("Handler$") || cls.endsWith("System"))) {
            return true;
         }
      }

      return false;
   }

   /**
    * Chooses both the conversion ratio and the name patterns used for a modifier.
    */
   private static enum DefenseSource {
      ARMOR,
      TOUGHNESS,
      KNOCKBACK;
   }
}
