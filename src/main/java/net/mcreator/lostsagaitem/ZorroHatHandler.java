/*
 * Gives the helmet-slot hat a movement-speed bonus and a dash on landing. onAtk sets a persistent
 * flag whenever a server player attacks while airborne. onTick keeps a speed modifier matched to
 * gear level and, once the flagged player is on the ground with the hat active, consumes the flag
 * and launches a horizontal dash. A client-only nested class rebuilds the hat's tooltip.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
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
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class ZorroHatHandler {

    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "zorro_hat_speed");

    @SubscribeEvent
    public static void onAtk(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && !player.onGround()) {
            player.getPersistentData().putBoolean("ZorroJumpHit", true);
        }
    }

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;
        
        CompoundTag nbt = player.getPersistentData();
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ZORRO_HAT.get()).ifPresentOrElse(result -> {
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;

            // Tính chỉ số +2% Tốc độ mỗi cấp độ
            int effectiveLvl = Math.max(0, lvl);
            // The bonus uses ADD_MULTIPLIED_BASE, so each level adds 2% of base movement speed,
            // e.g. +10 gives 0.20, which is 20% faster. Negative levels are clamped to 0.
            double speedBonus = effectiveLvl * 0.02;
            
            if (speedAttr != null) {
                AttributeModifier mod = speedAttr.getModifier(SPEED_ID);
                // The modifier is rebuilt only when its amount has changed, not on every tick.
                if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) { speedAttr.removeModifier(SPEED_ID); speedAttr.addTransientModifier(new AttributeModifier(SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)); }
            }

            // The flag is cleared before the dash, so one airborne hit gives one dash on the next
            // tick the player is grounded.
            if (nbt.getBoolean("ZorroJumpHit") && player.onGround()) {
                nbt.putBoolean("ZorroJumpHit", false);
                Vec3 look = player.getLookAngle();

                // The vertical part of the look vector is dropped, so the dash stays horizontal.
                // When the player looks straight up or down, the horizontal part is near zero and
                // the dash is little more than the small 0.1 upward push.
                Vec3 dashDir = new Vec3(look.x, 0, look.z).normalize();
                player.setDeltaMovement(dashDir.x * 1.4, 0.1, dashDir.z * 1.4);
                
                // This marks the changed velocity to be sent to the client, which moves the player
                // on the server's behalf.
                player.hurtMarked = true;

                ServerLevel world = (ServerLevel) player.level();
                
                LostSagaParticleHelper.force(world, ParticleTypes.POOF, player.getX(), player.getY() + 0.5, player.getZ(), 10, 0.3, 0.3, 0.3, 0.05);
                LostSagaParticleHelper.force(world, ParticleTypes.SWEEP_ATTACK, player.getX() + dashDir.x, player.getY() + 1.0, player.getZ() + dashDir.z, 2, 0.1, 0.1, 0.1, 0.0);
                world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0f, 1.5f);
            }
        }, () -> {
            if (speedAttr != null && speedAttr.hasModifier(SPEED_ID)) speedAttr.removeModifier(SPEED_ID);
            // Without the hat, a flag set in the air is cleared on landing, so it cannot turn into
            // a dash after the hat is equipped later.
            if (nbt.getBoolean("ZorroJumpHit") && player.onGround()) nbt.putBoolean("ZorroJumpHit", false);
        });
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ZorroHatTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.ZORRO_HAT.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                
                int effectiveLvl = Math.max(0, lvl); 
                // The tooltip shows the speed bonus as a whole number, 2 per level, which matches
                // the 0.02-per-level modifier.
                int speedDisplay = effectiveLvl * 2;

                // The existing slot line is removed and replaced below, so only one slot line
                // remains.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
                String pad = "§r         ";
                String rawIcon = "\uE001"; 
                MutableComponent iconComp = Component.literal(rawIcon).withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:zorro_hat")).withColor(0xFFFFFF));
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eZorro Hat +" + lvl)));

                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + speedDisplay));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fPassive: Dash Roll"));
                event.getToolTip().add(i++, Component.literal(" §7Effect: Grants a free forward dash upon landing after a mid-air attack."));
            }
        }
    }
}
