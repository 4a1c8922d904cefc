/*
 * Gives the local player extra mid-air jumps while Bunny Ears are reported active by
 * LostSagaCuriosFilter.findActive, and rewrites the item's tooltip. The tick handler keeps its
 * state in static fields between ticks: a jump counter that refills whenever the player stands on
 * ground, a ladder or water, a short cooldown, and the previous tick's jump key and support. The
 * ground jump counts as the first of three, so each airborne stretch allows at most two extra
 * jumps. The tooltip handler runs last, so it rebuilds lines after other listeners have added
 * theirs.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class BunnyEarsClientHandler {
    /**
     * Total jumps per airborne stretch, the ground jump included; a mid-air jump needs more than 1
     * left, so 3 allows two.
     */
    private static int jumpsLeft = 3;
    private static boolean wasJumping = false;
    private static boolean wasOnGround = false;
    /**
     * Ticks left before another mid-air jump is allowed.
     */
    private static int jumpCooldown = 0;

    @SubscribeEvent
    public static void onPlayerTickClient(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof LocalPlayer player)) return;

        boolean hasEars = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BUNNY_EARS.get()).isPresent();
        
        // Without the ears, the method returns before the previous-tick flags are updated, so they
        // keep their last values.
        if (!hasEars) {
            return;
        }

        if (jumpCooldown > 0) jumpCooldown--;

        // Climbing or swimming also refills the jumps.
        if (player.onGround() || player.onClimbable() || player.isInWater()) {
            jumpsLeft = 3;
        }

        boolean isJumping = player.input.jumping;

        // Mid-air jump on a fresh press of the jump key. A press made from the ground is the ground
        // jump: it has already left the ground by this post-tick, so the last tick's ground is read.
        if (isJumping && !wasJumping && !wasOnGround && !player.onGround() && !player.onClimbable() && !player.isInWater() && jumpCooldown == 0 && jumpsLeft > 1) {
            // Example: 3 becomes 2 on the first mid-air jump and 1 on the second, which blocks a
            // third.
            jumpsLeft--;
            // Five ticks at minimum between mid-air jumps, so holding or mashing the key can't
            // chain them.
            jumpCooldown = 5;

            net.minecraft.world.phys.Vec3 motion = player.getDeltaMovement();
            // Keeps horizontal motion and sets upward speed to 0.55 however fast the player was
            // falling.
            player.setDeltaMovement(motion.x, 0.55D, motion.z);
            
            player.playSound(net.minecraft.sounds.SoundEvents.SLIME_JUMP, 0.8f, 1.5f);
        }

        wasJumping = isJumping;
        // Saved for the next tick's check, where it tells a ground jump from a mid-air one.
        wasOnGround = player.onGround() || player.onClimbable() || player.isInWater();
    }

    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
        net.minecraft.world.item.ItemStack stack = event.getItemStack();
        if (stack.getItem() == LostSagaItemModItems.BUNNY_EARS.get()) {
            net.minecraft.nbt.CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag()
                    : new net.minecraft.nbt.CompoundTag();
            
            // A missing key reads as 0, so an untagged stack shows level 0.
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(0, lvl);
            // Example: level 3 shows Speed +6.
            int speedDisplay = effectiveLvl * 2; // 2 per level

            // Drops any existing slot line so the one inserted below isn't duplicated.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            String pad = "§r         ";
            
            // Custom Font Icon
            net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\uE001")
                .withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:bunny_ears"))
                .withColor(16777215));

            // Replaces the first line, the item name, with the icon glyph in the mod's font plus
            // the level.
            event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("")
                .append(iconComp)
                .append(net.minecraft.network.chat.Component.literal(" §eBunny Ears +" + lvl))
            );
            
            // Lines go in just after the name, in this order, ahead of any remaining lines.
            int i = 1;
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§6Slot: §eHelmet"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§9Speed +" + speedDisplay));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fPassive: Triple Jump"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7Effect: Ability to jump up to 3 times in mid-air."));
        }
    }
}
