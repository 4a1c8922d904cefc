/*
 * Declares the mod's custom sound events through one DeferredRegister in the lost_saga_item
 * namespace. Each holder's supplier builds a SoundEvent whose id repeats its registry name.
 * Nothing is created until REGISTRY is attached to the mod event bus and the sound registry is
 * built. Only after that do the holders resolve to real events.
 */
package net.mcreator.lostsagaitem.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Central registry for the custom sound events of Lost Saga,
 * including the background music tracks of the different areas.
 */
public class LostSagaItemModSounds {
	/**
	 * Each name registered below is joined to this namespace to form its id; for example,
	 * "duckkwek1" becomes lost_saga_item:duckkwek1. Registering the same name twice makes
	 * DeferredRegister throw.
	 */
	public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(Registries.SOUND_EVENT, "lost_saga_item");
	/**
	 * createVariableRangeEvent ties how far the sound is heard to the volume it is played at,
	 * rather than to a fixed distance.
	 */
	public static final DeferredHolder<SoundEvent, SoundEvent> DUCKKWEKKWEKWEK = REGISTRY.register("duckkwekkwekwek", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "duckkwekkwekwek")));
	public static final DeferredHolder<SoundEvent, SoundEvent> DUCKKWEK1 = REGISTRY.register("duckkwek1", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "duckkwek1")));
	public static final DeferredHolder<SoundEvent, SoundEvent> PINIXSCREAM = REGISTRY.register("pinixscream", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "pinixscream")));

	/**
	 * The music entries follow the same pattern as the effects above. Each registry name must
	 * match the path given to fromNamespaceAndPath, or the holder and the event id will differ.
	 */
	public static final DeferredHolder<SoundEvent, SoundEvent> WILD_WEST_BGM = REGISTRY.register("wild_west_bgm", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "wild_west_bgm")));
	public static final DeferredHolder<SoundEvent, SoundEvent> WATER_PARK_BGM = REGISTRY.register("water_park_bgm", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "water_park_bgm")));
	public static final DeferredHolder<SoundEvent, SoundEvent> KOREAN_PLACE_BGM = REGISTRY.register("korean_place_bgm", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "korean_place_bgm")));
	public static final DeferredHolder<SoundEvent, SoundEvent> MATRIX_BGM = REGISTRY.register("matrix_bgm", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "matrix_bgm")));
	public static final DeferredHolder<SoundEvent, SoundEvent> CRYSTAL_RIFT_BGM = REGISTRY.register("crystal_rift_bgm", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "crystal_rift_bgm")));
	public static final DeferredHolder<SoundEvent, SoundEvent> BOOT_CAMP_BGM = REGISTRY.register("boot_camp_bgm", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "boot_camp_bgm")));
	public static final DeferredHolder<SoundEvent, SoundEvent> CUBE_BGM = REGISTRY.register("cube_bgm", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "cube_bgm")));
	public static final DeferredHolder<SoundEvent, SoundEvent> PIRATE_BAY_BGM = REGISTRY.register("pirate_bay_bgm", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "pirate_bay_bgm")));
}
