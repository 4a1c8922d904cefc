package net.mcreator.lostsagaitem.network;

import net.mcreator.lostsagaitem.LostSagaItemMod;
import net.mcreator.lostsagaitem.LostSagaItemModPlayerAnimationAPI;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Tells a client that the player with this entity id plays an animation. An empty animation id
 * ends the animation. reset and firstPerson are kept as the player's ResetPlayerAnimation and
 * FirstPersonAnimation.
 */
@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
public record PlayPlayerAnimationMessage(int entityId, String animationId, boolean reset, boolean firstPerson) implements CustomPacketPayload {
	public static final Type<PlayPlayerAnimationMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "play_player_animation"));
	public static final StreamCodec<RegistryFriendlyByteBuf, PlayPlayerAnimationMessage> STREAM_CODEC = StreamCodec.of((buffer, message) -> {
		buffer.writeInt(message.entityId);
		buffer.writeUtf(message.animationId);
		buffer.writeBoolean(message.reset);
		buffer.writeBoolean(message.firstPerson);
	}, buffer -> new PlayPlayerAnimationMessage(buffer.readInt(), buffer.readUtf(), buffer.readBoolean(), buffer.readBoolean()));

	@Override
	public Type<PlayPlayerAnimationMessage> type() {
		return TYPE;
	}

	public static void handleData(final PlayPlayerAnimationMessage message, final IPayloadContext context) {
		// Only server-to-client packets are acted on.
		if (context.flow() == PacketFlow.CLIENTBOUND) {
			context.enqueueWork(() -> {
				// A player the client does not know (yet) is skipped.
				Entity entity = context.player().level().getEntity(message.entityId);
				if (entity instanceof Player player)
					LostSagaItemModPlayerAnimationAPI.setAnimation(player, message.animationId, message.reset, message.firstPerson);
			});
		}
	}

	@SubscribeEvent
	public static void registerMessage(FMLCommonSetupEvent event) {
		LostSagaItemMod.addNetworkMessage(TYPE, STREAM_CODEC, PlayPlayerAnimationMessage::handleData);
	}
}
