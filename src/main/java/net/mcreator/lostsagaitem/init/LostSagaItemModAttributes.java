/*
 * Defines six numeric attributes in the lost_saga_item namespace and attaches them to players. The
 * DeferredRegister creates each attribute when the attribute registry fires. The mod-bus event
 * then adds each one to the player's attribute set, so player.getAttribute can find it.
 */
package net.mcreator.lostsagaitem.init;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public class LostSagaItemModAttributes {

	public static final DeferredRegister<Attribute> REGISTRY = DeferredRegister.create(BuiltInRegistries.ATTRIBUTE, "lost_saga_item");

	/**
	 * RangedAttribute takes a translation key, a default, a minimum and a maximum, and values
	 * outside the range are clamped: a computed 1500 reads as 1024. setSyncable(true) has the
	 * server send the value to clients.
	 */
	public static final DeferredHolder<Attribute, Attribute> ATTACK_SKILL = REGISTRY.register("attack_skill",
			() -> new RangedAttribute("attribute.lost_saga_item.attack_skill", 0, -1024, 1024).setSyncable(true));

	public static final DeferredHolder<Attribute, Attribute> ARMOR_CD = REGISTRY.register("armor_cd",
			() -> new RangedAttribute("attribute.lost_saga_item.armor_cd", 0, -100, 100).setSyncable(true));

	public static final DeferredHolder<Attribute, Attribute> HELM_CD = REGISTRY.register("helm_cd",
			() -> new RangedAttribute("attribute.lost_saga_item.helm_cd", 0, -100, 100).setSyncable(true));

	public static final DeferredHolder<Attribute, Attribute> ACC_CD = REGISTRY.register("acc_cd",
			() -> new RangedAttribute("attribute.lost_saga_item.acc_cd", 0, -100, 100).setSyncable(true));

	/**
	 * GAUGE is the only attribute whose minimum is not negative: its range is 0 to 5 with default
	 * 0, so modifiers that push it to 7 read as 5.
	 */
	public static final DeferredHolder<Attribute, Attribute> GAUGE = REGISTRY.register("gauge",
			() -> new RangedAttribute("attribute.lost_saga_item.gauge", 0, 0, 5).setSyncable(true));

	public static final DeferredHolder<Attribute, Attribute> DEFENSE = REGISTRY.register("defense",
			() -> new RangedAttribute("attribute.lost_saga_item.defense", 0, -100, 100).setSyncable(true));

	/**
	 * Without these calls the attributes would exist in the registry, but players would carry no
	 * instance of them. Only EntityType.PLAYER receives them, each starting at its default of 0.
	 */
	@SubscribeEvent
	public static void addAttributes(EntityAttributeModificationEvent event) {
		event.add(EntityType.PLAYER, ATTACK_SKILL);
		event.add(EntityType.PLAYER, ARMOR_CD);
		event.add(EntityType.PLAYER, HELM_CD);
		event.add(EntityType.PLAYER, ACC_CD);
		event.add(EntityType.PLAYER, GAUGE);
		event.add(EntityType.PLAYER, DEFENSE);
	}

}
