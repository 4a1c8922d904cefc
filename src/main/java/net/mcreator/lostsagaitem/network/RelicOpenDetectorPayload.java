/*
 * Empty client-to-server request that makes the server call RelicDetectorMenuOpener.open for the
 * sending player, recognised only by its TYPE identifier. handleData drops packets not flowing
 * server-bound and runs the open call on the server's main thread through enqueueWork. If that
 * call fails, it disconnects the sender with the exception's message. registerMessage gives the
 * type, codec and handler to LostSagaItemMod.addNetworkMessage during common setup.
 */
package net.mcreator.lostsagaitem.network;

import net.mcreator.lostsagaitem.LostSagaItemMod;
import net.mcreator.lostsagaitem.RelicDetectorMenuOpener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
public record RelicOpenDetectorPayload() implements CustomPacketPayload {
    public static final Type<RelicOpenDetectorPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "open_detector_menu"));
    /**
     * Zero-byte body: the writer emits nothing and the reader ignores the buffer and returns a new
     * instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RelicOpenDetectorPayload> STREAM_CODEC = StreamCodec.of((buffer, message) -> {
    }, buffer -> new RelicOpenDetectorPayload());

    @Override
    public Type<RelicOpenDetectorPayload> type() {
        return TYPE;
    }

    public static void handleData(final RelicOpenDetectorPayload message, final IPayloadContext context) {
        if (context.flow() == PacketFlow.SERVERBOUND) {
            context.enqueueWork(() -> {
                // The menu opener receives only a ServerPlayer; senders of any other type are
                // skipped without error.
                if (context.player() instanceof ServerPlayer player) RelicDetectorMenuOpener.open(player);
            }).exceptionally(e -> {
                context.connection().disconnect(Component.literal(e.getMessage()));
                return null;
            });
        }
    }

    @SubscribeEvent
    public static void registerMessage(FMLCommonSetupEvent event) {
        LostSagaItemMod.addNetworkMessage(TYPE, STREAM_CODEC, RelicOpenDetectorPayload::handleData);
    }
}
