/*
 * Server-to-client snapshot of one player's relic-hunting state: detector flag, target position
 * and distance, remaining time, dig progress, energy, relic level and XP, and further flags. The
 * codec flattens all eighteen record components in declaration order. handleData passes the
 * decoded record to RelicHuntClientData.update on the client's main thread. Packets seen flowing
 * server-bound are ignored, and a failure inside the queued update disconnects with the
 * exception's message.
 */
package net.mcreator.lostsagaitem.network;

import net.mcreator.lostsagaitem.LostSagaItemMod;
import net.mcreator.lostsagaitem.client.RelicHuntClientData;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
public record RelicHuntSyncPayload(boolean detector, boolean hasTarget, int targetX, int targetY, int targetZ, int distance,
                                   int timeLeftTicks, boolean digging, int progress, int maxProgress, int energyTicks, int maxEnergyTicks,
                                   boolean powered, boolean specialTarget, int relicLevel, int relicXp, int relicXpNeed,
                                   boolean upMapUpgrade) implements CustomPacketPayload {
    public static final Type<RelicHuntSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "relic_hunt_sync"));
    /**
     * Writes six booleans at one byte each and twelve ints at four bytes each, so every packet
     * body is 6 + 48 = 54 bytes whatever the values.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RelicHuntSyncPayload> STREAM_CODEC = StreamCodec.of((buffer, message) -> {
        buffer.writeBoolean(message.detector);
        buffer.writeBoolean(message.hasTarget);
        buffer.writeInt(message.targetX);
        buffer.writeInt(message.targetY);
        buffer.writeInt(message.targetZ);
        buffer.writeInt(message.distance);
        buffer.writeInt(message.timeLeftTicks);
        buffer.writeBoolean(message.digging);
        buffer.writeInt(message.progress);
        buffer.writeInt(message.maxProgress);
        buffer.writeInt(message.energyTicks);
        buffer.writeInt(message.maxEnergyTicks);
        buffer.writeBoolean(message.powered);
        buffer.writeBoolean(message.specialTarget);
        buffer.writeInt(message.relicLevel);
        buffer.writeInt(message.relicXp);
        buffer.writeInt(message.relicXpNeed);
        buffer.writeBoolean(message.upMapUpgrade);
    }, buffer -> new RelicHuntSyncPayload(buffer.readBoolean(), buffer.readBoolean(), buffer.readInt(), buffer.readInt(),
            buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readBoolean(), buffer.readInt(), buffer.readInt(),
            buffer.readInt(), buffer.readInt(), buffer.readBoolean(), buffer.readBoolean(), buffer.readInt(), buffer.readInt(),
            buffer.readInt(), buffer.readBoolean()));

    @Override
    public Type<RelicHuntSyncPayload> type() {
        return TYPE;
    }

    public static void handleData(final RelicHuntSyncPayload message, final IPayloadContext context) {
        // Only client-bound packets are applied. Queuing the update keeps RelicHuntClientData from
        // being changed on the network thread.
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            context.enqueueWork(() -> RelicHuntClientData.update(message)).exceptionally(e -> {
                context.connection().disconnect(Component.literal(e.getMessage()));
                return null;
            });
        }
    }

    @SubscribeEvent
    public static void registerMessage(FMLCommonSetupEvent event) {
        LostSagaItemMod.addNetworkMessage(TYPE, STREAM_CODEC, RelicHuntSyncPayload::handleData);
    }
}
