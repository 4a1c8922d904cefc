package net.mcreator.lostsagaitem.network;

import net.mcreator.lostsagaitem.LostSagaItemMod;
import net.mcreator.lostsagaitem.init.LostSagaItemModMenus;
import net.mcreator.lostsagaitem.init.LostSagaItemModScreens;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Carries one named menu element value between the client and the server (see
 * LostSagaItemModMenus.MenuAccessor.sendMenuStateUpdate). The value is a String, Boolean, Integer
 * or Double; any other value travels as its text.
 */
@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
public record MenuStateUpdateMessage(int elementType, String name, Object elementState) implements CustomPacketPayload {
	public static final Type<MenuStateUpdateMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "menu_state_update"));
	/**
	 * After the type and name, one byte says which kind of value follows: 1 boolean, 2 int, 3
	 * double, 0 text.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, MenuStateUpdateMessage> STREAM_CODEC = StreamCodec.of((buffer, message) -> {
		buffer.writeInt(message.elementType);
		buffer.writeUtf(message.name);
		if (message.elementState instanceof Boolean value) {
			buffer.writeByte(1);
			buffer.writeBoolean(value);
		} else if (message.elementState instanceof Integer value) {
			buffer.writeByte(2);
			buffer.writeInt(value);
		} else if (message.elementState instanceof Double value) {
			buffer.writeByte(3);
			buffer.writeDouble(value);
		} else {
			buffer.writeByte(0);
			buffer.writeUtf(String.valueOf(message.elementState));
		}
	}, buffer -> {
		int elementType = buffer.readInt();
		String name = buffer.readUtf();
		Object elementState = switch (buffer.readByte()) {
			case 1 -> buffer.readBoolean();
			case 2 -> buffer.readInt();
			case 3 -> buffer.readDouble();
			default -> buffer.readUtf();
		};
		return new MenuStateUpdateMessage(elementType, name, elementState);
	});

	@Override
	public Type<MenuStateUpdateMessage> type() {
		return TYPE;
	}

	public static void handleData(final MenuStateUpdateMessage message, final IPayloadContext context) {
		context.enqueueWork(() -> {
			// The value goes into the receiving side's open menu under the same "type:name" key the
			// sender used. With another menu open by now, it is dropped.
			if (!(context.player().containerMenu instanceof LostSagaItemModMenus.MenuAccessor menu))
				return;
			menu.getMenuState().put(message.elementType + ":" + message.name, message.elementState);
			// A value from the server is also shown by the open screen.
			if (context.flow() == PacketFlow.CLIENTBOUND && Minecraft.getInstance().screen instanceof LostSagaItemModScreens.ScreenAccessor accessor)
				accessor.updateMenuState(message.elementType, message.name, message.elementState);
		});
	}

	@SubscribeEvent
	public static void registerMessage(FMLCommonSetupEvent event) {
		LostSagaItemMod.addNetworkMessage(TYPE, STREAM_CODEC, MenuStateUpdateMessage::handleData);
	}
}
