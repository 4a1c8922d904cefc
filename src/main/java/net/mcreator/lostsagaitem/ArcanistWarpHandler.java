/*
 * Runs the Arcanist Warp item as a two-use return portal with a cooldown. The first right-click,
 * allowed only while an Arcanist Circlet is in the Curios inventory, stores the player's position
 * and dimension in the stack's custom data and spawns an invisible portal entity there. The next
 * right-click teleports the player back, removes nearby portal entities, clears the flag and
 * starts a 1200-tick cooldown. The cooldown end time also goes into the player's persistent data,
 * where the tick handler re-applies the remaining time and clears the key once it passes. The
 * tooltip shows the stored coordinates while a portal is active.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.entity.ArcanistPortalEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;

@EventBusSubscriber(modid = "lost_saga_item")
public class ArcanistWarpHandler {

    /**
     * Persistent-data key holding the game time at which the warp can next be used. A value of 0,
     * or no key at all, means no cooldown.
     */
    private static final String NBT_NEXT_WARP = "arcanist_warp_next_use";

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide())
            return;
        ServerLevel level = (ServerLevel) player.level();
        var data = player.getPersistentData();
        long currentTime = level.getGameTime();
        long nextWarpTime = data.getLong(NBT_NEXT_WARP);

        // For example, an end time of 5000 at game time 4400 re-applies 600 ticks on every tick,
        // so the item cooldown follows the stored end time.
        if (nextWarpTime > currentTime) {
            int remaining = (int) (nextWarpTime - currentTime);
            player.getCooldowns().addCooldown(LostSagaItemModItems.ARCANIST_WARP.get(), remaining);
        } else if (nextWarpTime > 0) {
            data.remove(NBT_NEXT_WARP);
        }
    }

    @SubscribeEvent
    public static void onWarpUse(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player.level().isClientSide())
            return;

        ItemStack stack = event.getItemStack();
        if (stack.getItem() != LostSagaItemModItems.ARCANIST_WARP.get())
            return;
        if (player.getCooldowns().isOnCooldown(stack.getItem()))
            return;

        // Gives false when the player has no Curios inventory.
        boolean hasCirclet = CuriosApi.getCuriosInventory(player)
                .map(h -> h.findFirstCurio(LostSagaItemModItems.ARCANIST_CIRCLET.get()).isPresent()).orElse(false);

        if (!hasCirclet) {
            player.displayClientMessage(Component.literal("§cYou must wear the Arcanist Circlet first!"), true);
            return;
        }

        // Works on a copy of the tag, so changes reach the item only when they are written back
        // with stack.set.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        ServerLevel currentWorld = (ServerLevel) player.level();
        // First use: the portal flag is unset, so the current spot is recorded as the return
        // point.
        if (!tag.getBoolean("PortalActive")) {
            tag.putBoolean("PortalActive", true);
            tag.putDouble("PortalX", player.getX());
            tag.putDouble("PortalY", player.getY());
            tag.putDouble("PortalZ", player.getZ());
            // The dimension is saved as its id string so the return can look up that level from
            // any dimension.
            tag.putString("PortalDim", currentWorld.dimension().location().toString());
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            ArcanistPortalEntity portal = LostSagaItemModEntities.ARCANIST_PORTAL.get().create(currentWorld);

            if (portal != null) {
                portal.moveTo(player.getX(), player.getY(), player.getZ(), 0, 0);
                // The long invisibility, with particles and icon hidden, keeps the marker entity
                // unseen.
                portal.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 999999, 0, false, false));
                currentWorld.addFreshEntity(portal);
            }
            currentWorld.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 1.0f, 1.0f);
        } else {
            double px = tag.getDouble("PortalX");
            double py = tag.getDouble("PortalY");
            double pz = tag.getDouble("PortalZ");
            String dimStr = tag.getString("PortalDim");

            ResourceLocation dimLoc = ResourceLocation.parse(dimStr);
            ResourceKey<Level> targetDimension = ResourceKey.create(Registries.DIMENSION, dimLoc);
            ServerLevel targetWorld = currentWorld.getServer().getLevel(targetDimension);
            // If the saved dimension is not loaded, the use ends before anything changes, so the
            // portal stays active and no cooldown starts.
            if (targetWorld == null) {
                player.displayClientMessage(Component.literal("§cPortal dimension not found!"), true);
                return;
            }

            currentWorld.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.0f);
            ServerPlayer serverPlayer = (ServerPlayer) player;
            // Teleports across dimensions if needed, keeping the player's current facing.
            serverPlayer.teleportTo(targetWorld, px, py, pz, serverPlayer.getYRot(), serverPlayer.getXRot());

            targetWorld.playSound(null, px, py, pz, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.0f);

            // Searches 50 blocks around the player's box, taken after the teleport, in both
            // levels, which removes the portal at the destination. When both dimensions match, the
            // two calls search the same level.
            currentWorld
                    .getEntitiesOfClass(ArcanistPortalEntity.class, player.getBoundingBox().inflate(50))
                    .forEach(e -> e.discard());
            targetWorld
                    .getEntitiesOfClass(ArcanistPortalEntity.class, player.getBoundingBox().inflate(50))
                    .forEach(e -> e.discard());
            tag.putBoolean("PortalActive", false);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

            long currentTime = currentWorld.getGameTime();
            // 1200 ticks is one minute at the normal 20 ticks per second. Storing the end time
            // lets the tick handler keep the cooldown in force.
            player.getPersistentData().putLong(NBT_NEXT_WARP, currentTime + 1200);
            player.getCooldowns().addCooldown(LostSagaItemModItems.ARCANIST_WARP.get(), 1200);
        }
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.getItem() == LostSagaItemModItems.ARCANIST_WARP.get()) {
            var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            if (tag.getBoolean("PortalActive")) {
                // The int cast truncates toward zero, so -12.7 shows as -12.
                int x = (int) tag.getDouble("PortalX");
                int y = (int) tag.getDouble("PortalY");
                int z = (int) tag.getDouble("PortalZ");
                // Strips only the vanilla namespace, so minecraft:the_nether shows as the_nether
                // while other namespaces stay.
                String dim = tag.getString("PortalDim").replace("minecraft:", "");
                event.getToolTip().add(
                        Component.literal(
                                "§dPortal Mata: §f[ X: " + x + " | Y: " + y + " | Z: " + z + " ] §7(" + dim + ")"));
            }
        }
    }
}
