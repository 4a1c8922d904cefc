/*
 * Keeps a per-player Peso balance in persistent data under "LostSagaPeso", the same key the
 * right-click deposit uses. It mirrors that balance to the client over a custom packet. A
 * client-sent action code either deposits every Peso item in the inventory (1) or withdraws up to
 * one stack (0); any other code does nothing. The server pushes the full balance after each change
 * and on login, respawn and dimension change, so the client value is only a display copy.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.client.PesoWalletClient;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PesoWalletSystem {

    /**
     * Carries the full balance as a single int. The client handler overwrites its stored value
     * with it.
     */
    public static record PesoSyncPayload(int peso) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<PesoSyncPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "peso_sync"));

        public static final StreamCodec<FriendlyByteBuf, PesoSyncPayload> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.INT, PesoSyncPayload::peso, PesoSyncPayload::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries an action code as a single int; handleAction interprets it.
     */
    public static record PesoActionPayload(int action) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<PesoActionPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "peso_action"));

        public static final StreamCodec<FriendlyByteBuf, PesoActionPayload> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.INT, PesoActionPayload::action, PesoActionPayload::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
    public static class NetworkRegistry {
        @SubscribeEvent
        public static void register(final RegisterPayloadHandlersEvent event) {
            // Both payload types are registered under the mod's namespace, one for each direction.
            final PayloadRegistrar registrar = event.registrar("lost_saga_item");

            registrar.playToServer(
                    PesoActionPayload.TYPE,
                    PesoActionPayload.STREAM_CODEC,
                    (payload, context) -> {
                        // Payload handlers run off the main thread, so the inventory and data
                        // changes are queued onto the main thread.
                        context.enqueueWork(() -> {
                            if (context.player() instanceof ServerPlayer sp) {
                                handleAction(sp, payload.action());
                            }
                        });
                    }
            );

            registrar.playToClient(
                    PesoSyncPayload.TYPE,
                    PesoSyncPayload.STREAM_CODEC,
                    (payload, context) -> {
                        context.enqueueWork(() -> {
                            // Overwrites the client-side balance used for display.
                            PesoWalletClient.clientPeso = payload.peso();
                        });
                    }
            );
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
    public static class GameEvents {
        @SubscribeEvent
        public static void onPlayerClone(PlayerEvent.Clone event) {
            // On death or the return from the End the balance is copied onto the new player
            // entity.
            int oldPeso = event.getOriginal().getPersistentData().getInt("LostSagaPeso");
            event.getEntity().getPersistentData().putInt("LostSagaPeso", oldPeso);
        }

        @SubscribeEvent
        public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
            // Login, respawn and dimension change each resend the balance, so the client value
            // does not stay stale after the player entity changes.
            if (event.getEntity() instanceof ServerPlayer sp) syncPeso(sp);
        }

        @SubscribeEvent
        public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
            if (event.getEntity() instanceof ServerPlayer sp) syncPeso(sp);
        }

        @SubscribeEvent
        public static void onPlayerChangeDim(PlayerEvent.PlayerChangedDimensionEvent event) {
            if (event.getEntity() instanceof ServerPlayer sp) syncPeso(sp);
        }
    }

    /**
     * Sends the complete stored balance rather than a change. A missing key reads as 0.
     */
    public static void syncPeso(ServerPlayer player) {
        int current = player.getPersistentData().getInt("LostSagaPeso");
        PacketDistributor.sendToPlayer(player, new PesoSyncPayload(current));
    }

    public static void handleAction(ServerPlayer player, int action) {
        // The balance is read once here, and both branches write back from this value.
        int currentPeso = player.getPersistentData().getInt("LostSagaPeso");
        Item pesoItem = LostSagaItemModItems.PESO.get();

        if (action == 1) {
            int totalRemoved = 0;
            Inventory inv = player.getInventory();

            // Visits every slot of the player inventory container and empties each Peso stack,
            // adding its count. For example, stacks of 64 and 10 add 74. When nothing is found, no
            // data, sync, message or sound is produced.
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.isEmpty()) continue;

                if (stack.is(pesoItem)) {
                    totalRemoved += stack.getCount();
                    inv.setItem(i, ItemStack.EMPTY);
                }
            }

            if (totalRemoved > 0) {
                player.getPersistentData().putInt("LostSagaPeso", currentPeso + totalRemoved);
                syncPeso(player);
                player.displayClientMessage(
                        Component.literal(totalRemoved + " Peso added to your wallet."),
                        true
                );
                player.level().playSound(
                        null,
                        player.blockPosition(),
                        net.minecraft.sounds.SoundEvents.EXPERIENCE_ORB_PICKUP,
                        net.minecraft.sounds.SoundSource.PLAYERS,
                        0.75F,
                        1.25F
                );
            }
        } else if (action == 0) {
            // Withdraws at most one default stack. With a balance of 150 and a stack size of 64,
            // it takes 64 and leaves 86. With a balance of 20, it takes all 20. A balance of 0
            // does nothing.
            int takeAmount = Math.min(currentPeso, pesoItem.getDefaultMaxStackSize());
            if (takeAmount > 0) {
                ItemStack stack = new ItemStack(pesoItem, takeAmount);

                // Whatever add could not place stays in the stack and is dropped at the player.
                // The full amount leaves the wallet in both paths.
                if (player.getInventory().add(stack)) {
                    player.getPersistentData().putInt("LostSagaPeso", currentPeso - takeAmount);
                } else {
                    player.drop(stack, false);
                    player.getPersistentData().putInt("LostSagaPeso", currentPeso - takeAmount);
                }

                syncPeso(player);
                player.displayClientMessage(
                        Component.literal(takeAmount + " Peso withdrawn from your wallet."),
                        true
                );
                player.level().playSound(
                        null,
                        player.blockPosition(),
                        net.minecraft.sounds.SoundEvents.ITEM_PICKUP,
                        net.minecraft.sounds.SoundSource.PLAYERS,
                        0.65F,
                        0.85F
                );
            }
        }
    }

}
