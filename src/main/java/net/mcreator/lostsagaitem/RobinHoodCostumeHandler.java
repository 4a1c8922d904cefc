/*
 * Gives the Robin Hood costume a mid-air dash, level-scaled defensive stats and a rewritten
 * tooltip. A right-click with an item runs handleDash directly. An empty-hand right-click sends a
 * DashPayload, which DashNetwork's server handler turns into the same handleDash call. Both paths
 * share a 40-tick cooldown kept in the player's persistent data under RobinDashCD. onTick counts
 * that cooldown down and keeps three attribute modifiers matched to the costume's GearLevel,
 * removing them when no active costume is found.
 */
package net.mcreator.lostsagaitem;

import io.netty.buffer.ByteBuf;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class RobinHoodCostumeHandler {

	/**
	 * Ids for the armor, toughness and knockback-resistance modifiers that onTick adds, compares
	 * and removes.
	 */
	private static final ResourceLocation ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "robin_hood_costume_def");
	private static final ResourceLocation TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "robin_hood_costume_tough");
	private static final ResourceLocation KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "robin_hood_costume_kb");

	@SubscribeEvent
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		// RightClickItem fires on both sides, but handleDash ignores the client call, so the dash
		// runs once, on the server.
		handleDash(event.getEntity());
	}

	/** The empty-hand click fires only on the client, so it reaches the server's dash as a payload. */
	@SubscribeEvent
	public static void onRightClickEmpty(PlayerInteractEvent.RightClickEmpty event) {
		PacketDistributor.sendToServer(new DashPayload());
	}

	/**
	 * Carries no data; the packet only signals that the sending player asked to dash.
	 */
	public record DashPayload() implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<DashPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "robin_hood_dash"));
		/**
		 * A unit codec writes no bytes and decodes every packet to this one fixed instance.
		 */
		public static final StreamCodec<ByteBuf, DashPayload> STREAM_CODEC = StreamCodec.unit(new DashPayload());

		@Override
		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/**
	 * Registered on the mod bus, where RegisterPayloadHandlersEvent is posted.
	 */
	@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
	public static class DashNetwork {
		@SubscribeEvent
		public static void register(RegisterPayloadHandlersEvent event) {
			// enqueueWork schedules the dash as main-thread work, and context.player() is the
			// player who sent the packet.
			event.registrar("lost_saga_item").playToServer(DashPayload.TYPE, DashPayload.STREAM_CODEC,
					(payload, context) -> context.enqueueWork(() -> handleDash(context.player())));
		}
	}

	/**
	 * Dashes the player forward only when they are airborne on the server, not in relic mode,
	 * wearing an active costume and off cooldown.
	 */
	private static void handleDash(Player player) {
		if (player == null)
			return;
		// Grounded players never dash; the dash is a mid-air move only.
		if (!player.level().isClientSide() && !player.onGround()) {
			if (RelicModeBlocker.isRelicMode(player))
				return;
			LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ROBIN_HOOD_COSTUME.get()).ifPresent(r -> {
				var pNbt = player.getPersistentData();
				// A missing key reads as 0, so a player who has never dashed can dash at once.
				int cd = pNbt.getInt("RobinDashCD");
				if (cd <= 0) {
					// The 40 ticks stored in persistent data are what gate the dash; the item
					// cooldown puts the same 40 ticks on the costume item.
					pNbt.putInt("RobinDashCD", 40);
					player.getCooldowns().addCooldown(LostSagaItemModItems.ROBIN_HOOD_COSTUME.get(), 40);
					Vec3 look = player.getLookAngle();
					// Horizontal speed is the look direction times 1.8 and vertical speed is fixed
					// at 0.4, so looking straight up gives almost no forward push but the same
					// hop.
					player.setDeltaMovement(look.x * 1.8D, 0.4D, look.z * 1.8D);
					// Setting hurtMarked makes the server send the new velocity to the player's
					// client.
					player.hurtMarked = true;
					// Passing a null player plays the sound to everyone nearby, including the
					// dasher.
					player.level().playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 1.2F);
				}
			});
		}
	}

	@SubscribeEvent
	public static void onTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (player.level().isClientSide())
			return;
		var pNbt = player.getPersistentData();
		// The cooldown drops by one per server tick, so 40 lasts 2 seconds at 20 ticks per second.
		int cd = pNbt.getInt("RobinDashCD");
		if (cd > 0)
			pNbt.putInt("RobinDashCD", cd - 1);
		AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
		AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
		AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ROBIN_HOOD_COSTUME.get()).ifPresentOrElse(r -> {
			// A missing custom data component or GearLevel key means level 0, and the next line
			// clamps negative levels to 0.
			int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLvl = Math.max(0, lvl);
			// At level 3 the bonuses are armor +2.004, toughness +1.002 and knockback resistance
			// +0.06, all flat additions.
			double armorBonus = effectiveLvl * 0.668;
			double toughBonus = effectiveLvl * 0.334;
			double kbBonus = effectiveLvl * 0.02;
			if (armorAttr != null) {
				var mod = armorAttr.getModifier(ARMOR_ID);
				// The modifier is replaced only when it is missing or off by more than 0.001, so a
				// level change takes effect on the next tick without re-adding the modifier every
				// tick.
				if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001) {
					armorAttr.removeModifier(ARMOR_ID);
					armorAttr.addTransientModifier(new AttributeModifier(ARMOR_ID, armorBonus, AttributeModifier.Operation.ADD_VALUE));
				}
			}
			if (toughAttr != null) {
				var mod = toughAttr.getModifier(TOUGH_ID);
				if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001) {
					toughAttr.removeModifier(TOUGH_ID);
					toughAttr.addTransientModifier(new AttributeModifier(TOUGH_ID, toughBonus, AttributeModifier.Operation.ADD_VALUE));
				}
			}
			if (kbAttr != null) {
				var mod = kbAttr.getModifier(KB_ID);
				if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001) {
					kbAttr.removeModifier(KB_ID);
					kbAttr.addTransientModifier(new AttributeModifier(KB_ID, kbBonus, AttributeModifier.Operation.ADD_VALUE));
				}
			}
		}, () -> {
			// Without an active costume each bonus is taken off; the hasModifier check skips
			// attributes that never received one.
			if (armorAttr != null && armorAttr.hasModifier(ARMOR_ID))
				armorAttr.removeModifier(ARMOR_ID);
			if (toughAttr != null && toughAttr.hasModifier(TOUGH_ID))
				toughAttr.removeModifier(TOUGH_ID);
			if (kbAttr != null && kbAttr.hasModifier(KB_ID))
				kbAttr.removeModifier(KB_ID);
		});
	}

	@EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
	public static class RobinHoodTooltip {
		/**
		 * LOWEST priority makes this run after other tooltip listeners, so its removals and
		 * insertions apply to the lines they added.
		 */
		@SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
		public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
			var stack = event.getItemStack();
			if (stack.getItem() == LostSagaItemModItems.ROBIN_HOOD_COSTUME.get()) {
				var tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new net.minecraft.nbt.CompoundTag();
				int lvl = tag.getInt("GearLevel");
				int effectiveLvl = Math.max(0, lvl);
				// Displayed defense is twice the clamped level; for example, level 3 shows Defense
				// +6.
				int defDisplay = effectiveLvl * 2;
				// Every existing line containing "Slot:" is dropped, so the slot line inserted
				// below appears only once.
				event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
				String pad = "§r         ";
				// The name at index 0 is replaced by a glyph drawn from the costume's font,
				// followed by the name and the stored level.
				MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:robin_hood_costume")).withColor(16777215));
				event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eRobin Hood Costume +" + lvl)));
				// New lines are inserted from index 1, directly under the name, in the order they
				// are written.
				int i = 1;
				event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
				event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + defDisplay));
				event.getToolTip().add(i++, Component.literal(pad));
				event.getToolTip().add(i++, Component.literal("§fPassive: Air Dash"));
				event.getToolTip().add(i++, Component.literal(" §7Effect: Grants a mid-air forward dash when right-clicking while jumping or falling."));
			}
		}
	}
}
