/*
 * Registers block entity types for three blocks and exposes their inventories as item-handler
 * capabilities. Each type is built lazily from its block holder in LostSagaItemModBlocks, so those
 * blocks must already be registered. The capability event then wraps each block entity in a
 * SidedInvWrapper, so other code can move items in and out one face at a time.
 */
package net.mcreator.lostsagaitem.init;

import net.mcreator.lostsagaitem.block.entity.DimensionalAnvilBlockEntity;
import net.mcreator.lostsagaitem.block.entity.EvolutionTableBlockEntity;
import net.mcreator.lostsagaitem.block.entity.GearMixerBlockBlockEntity;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.wrapper.SidedInvWrapper;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public class LostSagaItemModBlockEntities {

	public static final DeferredRegister<BlockEntityType<?>> REGISTRY = DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "lost_saga_item");
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DimensionalAnvilBlockEntity>> DIMENSIONAL_ANVIL = register("dimensional_anvil",
			LostSagaItemModBlocks.DIMENSIONAL_ANVIL, DimensionalAnvilBlockEntity::new);
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EvolutionTableBlockEntity>> EVOLUTION_TABLE = register("evolution_table",
			LostSagaItemModBlocks.EVOLUTION_TABLE, EvolutionTableBlockEntity::new);
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GearMixerBlockBlockEntity>> GEAR_MIXER_BLOCK = register("gear_mixer_block",
			LostSagaItemModBlocks.GEAR_MIXER_BLOCK, GearMixerBlockBlockEntity::new);

	/**
	 * Type creation sits inside a supplier, so block.get() runs only when the block-entity
	 * registry fires, by which point the block exists. build(null) supplies no data-fixer type.
	 */
	private static <T extends BlockEntity> DeferredHolder<BlockEntityType<?>, BlockEntityType<T>> register(String registryname,
			DeferredHolder<Block, Block> block, BlockEntityType.BlockEntitySupplier<T> supplier) {
		return REGISTRY.register(registryname, () -> BlockEntityType.Builder.of(supplier, block.get()).build(null));
	}

	@SubscribeEvent
	public static void registerCapabilities(RegisterCapabilitiesEvent event) {
		// Each of these block entity classes must implement WorldlyContainer, or the cast fails
		// when the capability is queried. The raw BlockEntityType casts only make the generic
		// types fit the event's signature. The side argument decides which slots the wrapper
		// exposes for that face.
		event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, (BlockEntityType) DIMENSIONAL_ANVIL.get(),
				(blockEntity, side) -> new SidedInvWrapper((WorldlyContainer) blockEntity, side));
		event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, (BlockEntityType) EVOLUTION_TABLE.get(),
				(blockEntity, side) -> new SidedInvWrapper((WorldlyContainer) blockEntity, side));
		event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, (BlockEntityType) GEAR_MIXER_BLOCK.get(),
				(blockEntity, side) -> new SidedInvWrapper((WorldlyContainer) blockEntity, side));
	}

}
