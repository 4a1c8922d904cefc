/*
 * Reads the mod's custom attribute values for players and living entities, returning 0 whenever
 * the attribute cannot be resolved or is absent on the entity. Each shortcut resolves its holder
 * again on every call, then passes it to instance and value, which guard against null inputs.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;

/**
 * Shared lookup point for Lost Saga custom attributes.
 *
 * This class does not register attributes; each holder is looked up by trying
 * several possible registry paths in order.
 */
public class LostSagaAttributeAccess {
   /**
    * Returns the first alias present in the registry under the mod namespace, or null when none is
    * registered, so callers must handle null.
    */
   private static Holder<Attribute> holder(String... paths) {
      for (String path : paths) {
         var opt = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.fromNamespaceAndPath("lost_saga_item", path));
         if (opt.isPresent()) return opt.get();
      }
      return null;
   }

   public static Holder<Attribute> attackSkillHolder() { return holder("attack_skill", "attackskill", "attack_skills"); }
   public static Holder<Attribute> armorCdHolder() { return holder("armor_cd", "armorcd", "armor_cooldown"); }
   public static Holder<Attribute> helmCdHolder() { return holder("helm_cd", "helmcd", "helmet_cd", "helmet_cooldown"); }
   public static Holder<Attribute> accCdHolder() { return holder("acc_cd", "acccd", "accessory_cd", "accessory_cooldown"); }
   public static Holder<Attribute> gaugeHolder() { return holder("gauge", "medal_gauge", "extra_gauge"); }
   public static Holder<Attribute> defenseHolder() { return holder("defense", "defence", "defense_stat", "real_defense", "skill_defense"); }

   /**
    * A null player or holder gives null instead of throwing, and getAttribute also yields null for
    * an entity without this attribute.
    */
   public static AttributeInstance instance(Player player, Holder<Attribute> holder) {
      return player != null && holder != null ? player.getAttribute(holder) : null;
   }

   /**
    * Applies the same null handling to any living entity and is used by defense.
    */
   public static AttributeInstance instance(LivingEntity entity, Holder<Attribute> holder) {
      return entity != null && holder != null ? entity.getAttribute(holder) : null;
   }

   /**
    * An unresolved or missing attribute reads as 0.0, so callers cannot tell it apart from a real
    * zero value.
    */
   public static double value(Player player, Holder<Attribute> holder) {
      AttributeInstance inst = instance(player, holder);
      return inst == null ? 0.0D : inst.getValue();
   }

   public static double value(LivingEntity entity, Holder<Attribute> holder) {
      AttributeInstance inst = instance(entity, holder);
      return inst == null ? 0.0D : inst.getValue();
   }

   /**
    * Each shortcut repeats the registry lookup on every call, and none of them caches the holder.
    */
   public static double attackSkill(Player player) { return value(player, attackSkillHolder()); }
   public static double armorCd(Player player) { return value(player, armorCdHolder()); }
   public static double helmCd(Player player) { return value(player, helmCdHolder()); }
   public static double accCd(Player player) { return value(player, accCdHolder()); }
   public static double gauge(Player player) { return value(player, gaugeHolder()); }
   public static double defense(LivingEntity entity) { return value(entity, defenseHolder()); }
}
