/*
 * Builds named, glinting compasses for structures and, on the server, aims them at the nearest
 * matching structure through the lodestone tracker component. createPreview only styles the stack,
 * while createLocatedCompass styles it and then runs locateAndApply. locateAndApply resolves the
 * structure id in the registry, tries an ordered list of dimensions from getSearchLevels, and
 * stores the first hit as a lodestone target. Name color and font come from keyword and hash rules
 * over the lowercased name plus id, so the same inputs always give the same look. The class keeps
 * no state between calls.
 */
package net.mcreator.lostsagaitem;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;

public class MaidCompassHelper {
	/**
	 * Passed unchanged as the search radius to findNearestMapStructure for every level that is
	 * tried.
	 */
	private static final int SEARCH_RADIUS_CHUNKS = 1024;

	public static ItemStack createPreview(String name) {
		// Delegates with an empty id, so the hashed styling text becomes the name plus a trailing
		// space.
		return createPreview(name, "");
	}

	public static ItemStack createPreview(String name, String structureId) {
		// No lodestone target is set here, so the stack acts as a plain compass until
		// locateAndApply runs on it.
		ItemStack stack = new ItemStack(Items.COMPASS, 1);
		stack.set(DataComponents.CUSTOM_NAME, styledName(name, structureId));
		stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
		return stack;
	}

	public static ItemStack createLocatedCompass(ServerPlayer player, String name, String structureId) {
		ItemStack compass = new ItemStack(Items.COMPASS, 1);
		compass.set(DataComponents.CUSTOM_NAME, styledName(name, structureId));
		compass.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
		// The boolean result is ignored: on failure the caller still gets a named, glinting
		// compass without a target, and the player is told why because sendMessage is true.
		locateAndApply(player, compass, name, structureId, true);
		return compass;
	}

	/**
	 * Return true hanya kalau structure benar-benar ketemu.
	 */
	public static boolean locateAndApply(ServerPlayer player, ItemStack compass, String name, String structureId, boolean sendMessage) {
		if (compass == null || compass.isEmpty())
			return false;
		// Name and glint are reapplied before any lookup, so a passed stack is restyled even when
		// the search later fails.
		compass.set(DataComponents.CUSTOM_NAME, styledName(name, structureId));
		compass.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
		// Structure lookup needs a ServerLevel, so without one the compass keeps only its styling.
		if (player == null || !(player.level() instanceof ServerLevel))
			return false;
		try {
			// A malformed id makes parse throw, and the catch below reports that exception's
			// message.
			ResourceLocation id = ResourceLocation.parse(structureId);
			ResourceKey<Structure> key = ResourceKey.create(Registries.STRUCTURE, id);
			Optional<Holder.Reference<Structure>> holderOpt = player.level().registryAccess().registryOrThrow(Registries.STRUCTURE).getHolder(key);
			if (holderOpt.isEmpty()) {
				if (sendMessage)
					player.displayClientMessage(Component.literal("Invalid structure: " + structureId), false);
				return false;
			}

			// findNearestMapStructure takes a HolderSet, so the single resolved structure is
			// wrapped as a direct set.
			HolderSet<Structure> holderSet = HolderSet.direct(holderOpt.get());
			Pair<ServerLevel, Pair<BlockPos, Holder<Structure>>> located = locateInBestLevel(player, id, holderSet);
			if (located == null || located.getSecond() == null || located.getSecond().getFirst() == null) {
				if (sendMessage) {
					player.displayClientMessage(Component.literal(name + " was not found. Try another dimension or check if the structure exists in this world."), false);
				}
				return false;
			}

			ServerLevel foundLevel = located.getFirst();
			BlockPos pos = located.getSecond().getFirst();
			// The target stores the dimension with the position, so it can name a level other than
			// the player's. The false flag means the target is not tied to a lodestone block.
			compass.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(Optional.of(GlobalPos.of(foundLevel.dimension(), pos)), false));

			// This is horizontal distance only, from raw block coordinates even when the hit is in
			// another dimension; dx 300 and dz 400 give 500.
			int dx = pos.getX() - player.blockPosition().getX();
			int dz = pos.getZ() - player.blockPosition().getZ();
			int distance = (int) Math.sqrt(dx * dx + dz * dz);
			if (sendMessage)
				player.displayClientMessage(Component.literal(name + " found in " + foundLevel.dimension().location() + ": X " + pos.getX() + " Y " + pos.getY() + " Z " + pos.getZ() + " | Distance " + distance + "m"), false);
			return true;
		} catch (Exception e) {
			if (sendMessage)
				player.displayClientMessage(Component.literal("Failed to locate " + name + ": " + e.getMessage()), false);
			return false;
		}
	}

	/**
	 * Searches each level in getSearchLevels order from the player's block position and returns
	 * the first level with a hit, paired with its result, or null when none finds one.
	 */
	private static Pair<ServerLevel, Pair<BlockPos, Holder<Structure>>> locateInBestLevel(ServerPlayer player, ResourceLocation id, HolderSet<Structure> holderSet) {
		for (ServerLevel level : getSearchLevels(player, id)) {
			Pair<BlockPos, Holder<Structure>> found = level.getChunkSource().getGenerator().findNearestMapStructure(level, holderSet, player.blockPosition(), SEARCH_RADIUS_CHUNKS, false);
			if (found != null && found.getFirst() != null)
				return Pair.of(level, found);
		}
		return null;
	}

	private static List<ServerLevel> getSearchLevels(ServerPlayer player, ResourceLocation id) {
		List<ServerLevel> levels = new ArrayList<>();
		MinecraftServer server = player.getServer();
		// Without a server, only the player's own level is searched, if it is a ServerLevel.
		if (server == null) {
			if (player.level() instanceof ServerLevel current)
				levels.add(current);
			return levels;
		}

		// Dimension order is guessed from id keywords: an id containing "fortress" tries the
		// Nether first, then the current level. An id such as "village" tries current, Overworld,
		// Nether and End, with addLevel dropping the repeated current level.
		String s = id.toString().toLowerCase();
		ServerLevel current = player.serverLevel();
		if (s.contains("fortress") || s.contains("bastion") || s.contains("nether")) {
			addLevel(levels, server.getLevel(Level.NETHER));
			addLevel(levels, current);
		} else if (s.contains("end_city") || s.contains("endcity") || s.contains(":end_") || s.contains("/end_")) {
			addLevel(levels, server.getLevel(Level.END));
			addLevel(levels, current);
		} else {
			// Current dulu, lalu semua dimensi utama.
			addLevel(levels, current);
			addLevel(levels, server.getLevel(Level.OVERWORLD));
			addLevel(levels, server.getLevel(Level.NETHER));
			addLevel(levels, server.getLevel(Level.END));
		}
		return levels;
	}

	/**
	 * Skips absent dimensions and levels already listed, so each level is searched at most once.
	 */
	private static void addLevel(List<ServerLevel> levels, ServerLevel level) {
		if (level == null)
			return;
		if (!levels.contains(level))
			levels.add(level);
	}

	private static Component styledName(String name, String structureId) {
		String safeName = name == null || name.isEmpty() ? "Structure Compass" : name;
		String idText = structureId == null ? "" : structureId;
		// Name and id are joined and lowercased so a keyword in either one picks the color.
		String lower = (safeName + " " + idText).toLowerCase();
		int color = colorFor(lower);
		ResourceLocation font = fontFor(lower);
		return Component.literal(safeName).withStyle(style -> style.withColor(TextColor.fromRgb(color)).withBold(true).withItalic(false).withFont(font));
	}

	/**
	 * The first matching rule wins, so order matters: text containing both "nether" and "ocean"
	 * gets the red nether color.
	 */
	private static int colorFor(String lower) {
		if (lower.contains("ancient_city") || lower.contains("ancient city"))
			return 0x1A237E;
		if (lower.contains("shiraz") || lower.contains("palace"))
			return 0xFF8C00;
		if (lower.contains("dungeon") || lower.contains("catacomb"))
			return 0x8E24AA;
		if (lower.contains("nether") || lower.contains("bastion") || lower.contains("fortress"))
			return 0xB71C1C;
		if (lower.contains("end_") || lower.contains("end ") || lower.contains("endcity") || lower.contains("end_city"))
			return 0xBA68C8;
		if (lower.contains("ocean") || lower.contains("shipwreck") || lower.contains("monument"))
			return 0x00ACC1;
		if (lower.contains("jungle") || lower.contains("swamp") || lower.contains("forest"))
			return 0x2E7D32;
		if (lower.contains("desert") || lower.contains("pyramid"))
			return 0xD6A13D;
		if (lower.contains("mansion"))
			return 0x5D4037;
		if (lower.contains("village"))
			return 0x43A047;
		if (lower.contains("trial"))
			return 0x5C6BC0;
		int[] palette = {0xFFB300, 0xF4511E, 0x7CB342, 0x039BE5, 0x8E24AA, 0xD81B60, 0x00ACC1, 0xC0CA33, 0x6D4C41, 0x3949AB};
		// floorMod keeps the index in 0..9 even when hashCode is negative.
		return palette[Math.floorMod(lower.hashCode(), palette.length)];
	}

	private static ResourceLocation fontFor(String lower) {
		// Hash parity picks the font: even gives default, odd gives uniform.
		return Math.floorMod(lower.hashCode(), 2) == 0 ? ResourceLocation.parse("minecraft:default") : ResourceLocation.parse("minecraft:uniform");
	}
}
