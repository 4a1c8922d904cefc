/*
 * Runs on every server entity tick. Each DeveloperK has its hands emptied, any item use stopped,
 * the entity referenced by its stored display UUID discarded, and a fixed list of persistent-data
 * keys deleted. Other entities of five specific types are discarded if they carry certain
 * persistent boolean markers or scoreboard tags. Because this repeats every tick, any of these
 * keys, items or marked entities that reappear are removed again on the next tick.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class DeveloperKWeapon {

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();

        if (entity.level().isClientSide()) {
            return;
        }

        if (entity instanceof DeveloperKEntity devk) {
            if (devk.level() instanceof ServerLevel world) {
                cleanDevKWeaponData(world, devk);
            }

            return;
        }

        if (isOldDevKWeaponEntity(entity)) {
            entity.discard();
        }
    }

    private static void cleanDevKWeaponData(ServerLevel world, DeveloperKEntity devk) {
        CompoundTag data = devk.getPersistentData();

        // The display is looked up before removeOldWeaponTags deletes the UUID key. If the display
        // is not loaded in this level, the key is still deleted, so the reference is lost.
        if (data.hasUUID("DevK_RightHandWeaponDisplayUUID")) {
            Entity oldDisplay = world.getEntity(data.getUUID("DevK_RightHandWeaponDisplayUUID"));

            if (oldDisplay != null) {
                oldDisplay.discard();
            }
        }

        // CompoundTag.remove does nothing for absent keys, so running this on every tick leaves
        // data without these keys unchanged.
        removeOldWeaponTags(data);

        // Xóa đồ tay thật của DevK.
        if (!devk.getMainHandItem().isEmpty()) {
            devk.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            devk.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }

        if (!devk.getOffhandItem().isEmpty()) {
            devk.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
            devk.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        }

        // Chỉ dừng item-use cũ.
        if (devk.isUsingItem()) {
            devk.stopUsingItem();
        }
    }

    /**
     * Deletes stored weapon state, weapon and skill cooldowns, and spell variables, so none of
     * them carry over between ticks.
     */
    private static void removeOldWeaponTags(CompoundTag data) {
        data.remove("DevK_RightHandWeaponDisplayUUID");
        data.remove("DevK_RightHandWeaponItemId");

        data.remove("DevK_WeaponLocked");
        data.remove("DevK_WeaponId");
        data.remove("DevK_WeaponRollDone");

        data.remove("DevKWeaponGlobalLock");
        data.remove("DevKWeaponRootLock");
        data.remove("DevKWeaponHealTimer");
        data.remove("DevKWeaponHealLevel");

        data.remove("DevK_StaffShooting");
        data.remove("DevK_SupportTicks");
        data.remove("DevK_KnightShieldTicks");
        data.remove("DevK_TeleportCD");

        data.remove("DevK_WepCD_Basic");
        data.remove("DevK_WepCD_Spec1");
        data.remove("DevK_WepCD_Spec2");

        data.remove("DevKBasicStoneAttackCD");

        // Cooldown skill cũ dính trên DevK.
        data.remove("DevKCD_HighPunch");
        data.remove("DevKCD_StoneShoot");
        data.remove("DevKCD_Teleport");
        data.remove("DevKCD_Heal");
        data.remove("DevKCD_Icicle");
        data.remove("DevKCD_HighPunch15");
        data.remove("DevKCD_Orb");
        data.remove("DevKCD_Earthquake");
        data.remove("DevKCD_BubbleSummon");
        data.remove("DevKCD_Spiderweb");
        data.remove("DevKCD_Summoner");
        data.remove("DevKCD_IceRain");
        data.remove("DevKCD_DragonLich");
        data.remove("DevKCD_CreeperTroll");

        // Biến hệ vũ khí/phép đã bỏ khỏi DevK hiện tại.
        data.remove("DevK_FireMage_Stacks");
        data.remove("DevK_FireMage_Owner");
        data.remove("DevKWebTrap");
        data.remove("DevKBubbleLaunchCD");
    }

    /**
     * The type filter runs first, so most entities leave after a few instanceof checks without any
     * tag lookups. Only item displays, armor stands, falling blocks, area effect clouds and
     * creepers can be discarded.
     */
    private static boolean isOldDevKWeaponEntity(Entity entity) {
        CompoundTag data = entity.getPersistentData();

        // Chỉ quét nhẹ các entity có thể là vật/đòn cũ.
        if (!(entity instanceof Display.ItemDisplay)
                && !(entity instanceof ArmorStand)
                && !(entity instanceof FallingBlockEntity)
                && !(entity instanceof AreaEffectCloud)
                && !(entity instanceof Creeper)) {
            return false;
        }

        if (hasOldWeaponTag(entity)) {
            return true;
        }

        // getBoolean returns false for a missing key, so only entities where the marker was stored
        // as true match.
        if (data.getBoolean("DevKStoneProjectile")) {
            return true;
        }

        if (data.getBoolean("DevKWebProjectile")) {
            return true;
        }

        if (data.getBoolean("DevKIcicleProjectile")) {
            return true;
        }

        if (data.getBoolean("DevKDarkOrbProjectile")) {
            return true;
        }

        if (data.getBoolean("DevKIceRainShard")) {
            return true;
        }

        if (data.getBoolean("DevKBubbleField")) {
            return true;
        }

        if (data.getBoolean("DevKIceRainMarker")) {
            return true;
        }

        if (data.getBoolean("DevKLichDragonMarker")) {
            return true;
        }

        if (data.getBoolean("DevKCreeperCarrier")) {
            return true;
        }

        // These names are scoreboard tags from getTags, checked separately from the
        // persistent-data booleans above.
        if (entity.getTags().contains("DevKBlazeVisual")) {
            return true;
        }

        if (entity.getTags().contains("DevKBlazeCharge")) {
            return true;
        }

        if (entity.getTags().contains("DevKReaperOrb")) {
            return true;
        }

        if (entity.getTags().contains("DevKReaperDarkOrb")) {
            return true;
        }

        if (entity.getTags().contains("DevKWeaponProjectile")) {
            return true;
        }

        if (entity.getTags().contains("DevKStaffProjectile")) {
            return true;
        }

        if (entity.getTags().contains("DevKIceMageProjectile")) {
            return true;
        }

        if (entity.getTags().contains("DevKFireMageProjectile")) {
            return true;
        }

        if (entity.getTags().contains("DevKLightningMageProjectile")) {
            return true;
        }

        if (entity.getTags().contains("DevKBlazeBurnArea")) {
            return true;
        }

        return false;
    }

    /**
     * Several of these names also appear as persistent booleans in isOldDevKWeaponEntity, so a
     * marker in either form causes a discard.
     */
    private static boolean hasOldWeaponTag(Entity entity) {
        for (String tag : entity.getTags()) {
            if ("DevK_RightHandWeaponDisplay".equals(tag)) {
                return true;
            }

            if ("DevKWeaponDisplay".equals(tag)) {
                return true;
            }

            if ("DevKHeldWeapon".equals(tag)) {
                return true;
            }

            if ("DevKWeaponVisual".equals(tag)) {
                return true;
            }

            if ("DevKDarkOrbProjectile".equals(tag)) {
                return true;
            }

            if ("DevKIcicleProjectile".equals(tag)) {
                return true;
            }

            if ("DevKIceRainShard".equals(tag)) {
                return true;
            }

            if ("DevKBubbleField".equals(tag)) {
                return true;
            }

            if ("DevKIceRainMarker".equals(tag)) {
                return true;
            }

            if ("DevKLichDragonMarker".equals(tag)) {
                return true;
            }

            if ("DevKCreeperCarrier".equals(tag)) {
                return true;
            }
        }

        return false;
    }
}
