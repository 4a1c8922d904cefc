/*
 * Tracks which of the mod's items each player has ever held and grants collection achievements,
 * plus a one-time achievement for killing the Thunderbird boss. Every 100 ticks the inventory scan
 * adds new item ids to a string list in the player's persistent NBT. Only when that list grows are
 * the ids sorted into armor, helmet and accessory counts and compared with the milestones.
 * unlockAchievement sets a per-achievement NBT flag, awards the matching advancement when the
 * server has it loaded, and announces the unlock with a sound and chat lines.
 */
package net.mcreator.lostsagaitem;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class LostSagaAchievementHandler {
   @SubscribeEvent
   public static void onInventoryUpdate(PlayerTickEvent.Post event) {
      Player player = event.getEntity();
      if(player.level().isClientSide()) return;
      // Runs on the server only, once every 100 ticks of the player's age.
      if(player.tickCount % 100 != 0) return;

      CompoundTag nbt = player.getPersistentData();
      if(!nbt.contains("LSA_Collected")) {
         // Storing the list first means getList below returns the list held in persistent data, so
         // ids added to it are kept.
         nbt.put("LSA_Collected", new ListTag());
      }

      // Type 8 is the NBT string tag, matching the StringTag entries written below.
      ListTag collectedList = nbt.getList("LSA_Collected", 8);
      Set<String> collectedSet = new HashSet<>();
      for(int i=0; i<collectedList.size(); i++) {
         collectedSet.add(collectedList.getString(i));
      }

      int beforeCount = collectedSet.size();

      // Every slot of the player inventory is scanned. Only ids in the mod namespace count, and
      // the set keeps duplicates out of the stored list.
      for(int i=0; i<player.getInventory().getContainerSize(); i++) {
         ItemStack stack = player.getInventory().getItem(i);
         if(!stack.isEmpty()) {
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            if(id.startsWith("lost_saga_item:")) {
               if(collectedSet.add(id)) {
                  collectedList.add(StringTag.valueOf(id));
               }
            }
         }
      }

      // Milestones are checked only when something new was collected, so scans that add nothing
      // skip the counting.
      if(collectedSet.size() > beforeCount) {
         checkMilestones((ServerPlayer)player, collectedSet);
      }
   }

   /**
    * Sorts ids by substrings of the full id, namespace included. Armor words are tested first,
    * then helmet words, and anything else counts as an accessory; for example,
    * lost_saga_item:lily_circlet matches circlet and counts as a helmet.
    */
   private static void checkMilestones(ServerPlayer player, Set<String> collected) {
      int armor = 0, helmets = 0, acc = 0;
      int total = collected.size();

      for(String id : collected) {
         String name = id.toLowerCase();

         if(name.contains("armor") || name.contains("costume") || name.contains("robe") || name.contains("suit")) {
            armor++;
         } else if(name.contains("helm") || name.contains("hat") || name.contains("head") || name.contains("goggles") || name.contains("circlet") || name.contains("crown") || name.contains("mask") || name.contains("ears") || name.contains("afro") || name.contains("translocator") || name.contains("halo")) {
            helmets++;
         } else {
            acc++;
         }
      }

      CompoundTag nbt = player.getPersistentData();

      // Each milestone fires at most once per player because its NBT flag is checked before
      // unlocking.
      if(armor >= 27 && !nbt.getBoolean("LSA_Done_Armor")) unlockAchievement(player, "armor_collector", "Armor Collector", "Collect 27 Armor Gear", "LSA_Done_Armor");
      if(helmets >= 48 && !nbt.getBoolean("LSA_Done_Helm")) unlockAchievement(player, "helmet_collector", "Helmet Collector", "Collect 48 Helmet Gear", "LSA_Done_Helm");
      if(acc >= 31 && !nbt.getBoolean("LSA_Done_Acc")) unlockAchievement(player, "acc_collector", "Accessories Collector", "Collect 31 Acc Gear", "LSA_Done_Acc");
      if(total >= 106 && !nbt.getBoolean("LSA_Done_All")) unlockAchievement(player, "all_gear", "My Life for Lost Saga", "Collect 106 All Gear", "LSA_Done_All");
   }

   @SubscribeEvent
   public static void onThunderbirdKill(LivingDeathEvent event) {
      // Credit goes to the entity that the damage source names as responsible, which must be a
      // server player.
      if(event.getSource().getEntity() instanceof ServerPlayer player) {
         // 讀取死亡生物的 ID
         String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType()).toString();

         // The boss is registered as mob_thunderbird (MOB_THUNDERBIRD).
         if(entityId.equals("lost_saga_item:thunderbird") || entityId.equals("lost_saga_item:mob_thunderbird")) {
            CompoundTag nbt = player.getPersistentData();
            if(!nbt.getBoolean("LSA_Done_Thunder")) {
               unlockAchievement(player, "thunderbird", "Q_Q", "Kill the Thunderbird Boss", "LSA_Done_Thunder");
            }
         }
      }
   }

   private static void unlockAchievement(ServerPlayer player, String jsonFileName, String title, String desc, String nbtKey) {
      // The flag is set first, so the unlock is not repeated even when no advancement with this
      // name is loaded.
      player.getPersistentData().putBoolean(nbtKey, true);

      // 嘗試下達系統成就
      if(player.server != null) {
         AdvancementHolder advHolder = player.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("lost_saga_item", jsonFileName));
         if(advHolder != null) {
            // Grants the criterion named requirement, so the advancement file must define a
            // criterion with that name.
            player.getAdvancements().award(advHolder, "requirement");
         }
      }

      player.level().playSound(null, player.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0f, 1.0f);

      // 在聊天欄印出成就通知
      player.displayClientMessage(Component.literal("§6§l[ LOST SAGA ACHIEVEMENT ]"), false);
      // The chat lines use section-sign formatting codes for colour and bold.
      player.displayClientMessage(Component.literal("§e§l" + title + ": §f" + desc), false);
   }
}
