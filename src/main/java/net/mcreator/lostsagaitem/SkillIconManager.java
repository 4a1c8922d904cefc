/*
 * Spawns a short-lived floating text-display icon above a living entity on the server, then keeps
 * it following that entity until its tick budget runs out. A caller passes an item or a raw name.
 * The name is normalized, checked against the alias table, then the whitelist, then generated name
 * variants, and the result picks a font in the lost_saga_item namespace whose glyph becomes the
 * display's text. Before each spawn, the same owner's earlier icons within 8 blocks are discarded.
 * The tick handler counts down a life value kept in the display's persistent data and removes the
 * display when that value expires or the owner is gone; otherwise it snaps the display to the
 * owner.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * The annotation lets the static onDisplayTick handler receive entity tick events without being
 * registered by hand.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class SkillIconManager {

	/**
	 * The tick handler discards the display only when it reads 0, and decrements first otherwise,
	 * so a life of 14 gives 14 repositioning ticks and removal on the 15th.
	 */
	private static final int DEFAULT_ICON_LIFE = 14; // ～0.7s
	/**
	 * Height in blocks above the owner's feet position; it is also stored on each display so the
	 * tick handler can read it back.
	 */
	private static final double DEFAULT_ICON_Y_OFFSET = 3.15D;
	/**
	 * Normalized icon names; a name found here is returned unchanged by resolveIconPath.
	 */
	private static final Set<String> ICON_WHITELIST = new HashSet<>();
	/**
	 * Maps a normalized alternative or misspelled name to a canonical whitelisted name;
	 * resolveIconPath checks it before the whitelist.
	 */
	private static final Map<String, String> ICON_ALIAS = new HashMap<>();

	static {
		// Each entry passes through normalizeIconPath, so the set holds only the lowercase
		// underscore form.
		registerIcon("alter_ego_armor");
		registerIcon("alter_ego_circlet");
		registerIcon("alter_ego_cloak");
		registerIcon("ancient_helm");
		registerIcon("angelic_wing");
		registerIcon("arcanist_circlet");
		registerIcon("arcanist_cloak");
		registerIcon("arcanist_robe");
		registerIcon("arthur_cloak");
		registerIcon("arthur_crown");
		registerIcon("assassin_armor");
		registerIcon("avenger_armor");
		registerIcon("bari_costume");
		registerIcon("bari_hat");
		registerIcon("bari_trinket");
		registerIcon("barrier_armor");
		registerIcon("barrier_hat");
		registerIcon("berserk_armor");
		registerIcon("billiard_costume");
		registerIcon("blaze_armor");
		registerIcon("blaze_cape");
		registerIcon("blaze_horn");
		registerIcon("botanist_armor");
		registerIcon("breaker_hat");
		registerIcon("bubble_armor");
		registerIcon("bubble_circlet");
		registerIcon("bugs_armor");
		registerIcon("bunny_ears");
		registerIcon("chaotic_doll");
		registerIcon("chemical_armor");
		registerIcon("chi_master_robe");
		registerIcon("death_cloak");
		registerIcon("despair_dagger");
		registerIcon("detective_hat");
		registerIcon("devil_wing");
		registerIcon("devk_afro");
		registerIcon("dimensional_helm");
		registerIcon("dr_spider");
		registerIcon("dr_spider_armor");
		registerIcon("druid_armor");
		registerIcon("druid_circlet");
		registerIcon("druid_cloak");
		registerIcon("earth_mage_hat");
		registerIcon("earth_mage_robe");
		registerIcon("eclipse_hat");
		registerIcon("elain_ears");
		registerIcon("elf_headdress");
		registerIcon("engineer_armor");
		registerIcon("exile_armor");
		registerIcon("exile_cloak");
		registerIcon("exile_helm");
		registerIcon("fenrir_costume");
		registerIcon("fire_cape");
		registerIcon("fire_mage_hat");
		registerIcon("flamethrower");
		registerIcon("floria_crown");
		registerIcon("fresut_cape");
		registerIcon("fresut_costume");
		registerIcon("fresut_hat");
		registerIcon("fujin_cloak");
		registerIcon("furious_armor");
		registerIcon("galaxy_cloak");
		registerIcon("galaxy_hat");
		registerIcon("galaxy_robe");
		registerIcon("gangxi_hat");
		registerIcon("gangxi_robe");
		registerIcon("gardener_hat");
		registerIcon("glacier_armor");
		registerIcon("guardian_armor");
		registerIcon("guardian_cape");
		registerIcon("guardian_helm");
		registerIcon("gumiho_ears");
		registerIcon("gumiho_tail");
		registerIcon("hades_armor");
		registerIcon("hades_crown");
		registerIcon("hercules_bow");
		registerIcon("hong_gil_dong_chi");
		registerIcon("hook_costume");
		registerIcon("hook_hat");
		registerIcon("hook_parrot");
		registerIcon("ice_cape");
		registerIcon("ice_mage_hat");
		registerIcon("ice_man_circlet");
		registerIcon("iceman");
		registerIcon("iceman_armor");
		registerIcon("iceman_cape");
		registerIcon("indian_stinger");
		registerIcon("jester_hat");
		registerIcon("jinrah_mask");
		registerIcon("joker_costume");
		registerIcon("kaito_cloak");
		registerIcon("kaito_costume");
		registerIcon("kaito_hat");
		registerIcon("karna_bow");
		registerIcon("knight_armor");
		registerIcon("knight_cape");
		registerIcon("knight_helmet");
		registerIcon("laser_ears");
		registerIcon("laser_goggles");
		registerIcon("lich_armor");
		registerIcon("lich_cloak");
		registerIcon("lich_head");
		registerIcon("lightning_mage_hat");
		registerIcon("lily_circlet");
		registerIcon("lucifer_halo");
		registerIcon("magic_dice");
		registerIcon("magnet_armor");
		registerIcon("magnet_helmet");
		registerIcon("magnet_wing");
		registerIcon("mask_mutant");
		registerIcon("mechanical_armor");
		registerIcon("medic_helm");
		registerIcon("medic_jetpack");
		registerIcon("mega_rod");
		registerIcon("mikael_halo");
		registerIcon("monk_hat");
		registerIcon("monk_robe");
		registerIcon("mummy");
		registerIcon("musket_hat");
		registerIcon("mutant_cape");
		registerIcon("ninja_mask");
		registerIcon("paladin_helm");
		registerIcon("panda_head");
		registerIcon("parasite_armor");
		registerIcon("parasite_cloak");
		registerIcon("parasite_helm");
		registerIcon("pharaoh_armor");
		registerIcon("pharaoh_helm");
		registerIcon("phoenix_armor");
		registerIcon("phoenix_circlet");
		registerIcon("priest_hat");
		registerIcon("priest_wing");
		registerIcon("rainbow_helm");
		registerIcon("rainbow_vulcan");
		registerIcon("reaper_hood");
		registerIcon("reaper_robe");
		registerIcon("reaper_scroll");
		registerIcon("robin_hood_costume");
		registerIcon("running_back_helm");
		registerIcon("safety_armor");
		registerIcon("safety_box");
		registerIcon("safety_helm");
		registerIcon("santa_costume");
		registerIcon("scientist_goggles");
		registerIcon("shadow_belt");
		registerIcon("shadow_costume");
		registerIcon("shadow_mask");
		registerIcon("shaman_hat");
		registerIcon("shennong_horn");
		registerIcon("sith_costume");
		registerIcon("sith_helm");
		registerIcon("size_bag");
		registerIcon("slasher_mask");
		registerIcon("slasher_sign");
		registerIcon("slime_costume");
		registerIcon("slime_hat");
		registerIcon("slime_orb");
		registerIcon("soul_hat");
		registerIcon("space_lord_hat");
		registerIcon("stranger_circlet");
		registerIcon("succubus_costume");
		registerIcon("super_helm");
		registerIcon("taekwon_sign");
		registerIcon("thunderbird_head");
		registerIcon("translocator");
		registerIcon("tyr_armor");
		registerIcon("tyr_cloak");
		registerIcon("tyr_helm");
		registerIcon("valkyrie_helm");
		registerIcon("vampire_circlet");
		registerIcon("viking_shield");
		registerIcon("vulcan_smoke");
		registerIcon("war_horn");
		registerIcon("wing_helm");
		registerIcon("wing_phoenix");
		registerIcon("witch_robe");
		registerIcon("wizard_robe");
		registerIcon("zeus_circlet");
		registerIcon("zhuge_liang_lute");
		registerIcon("zorro_hat");

		// Direct alias lookup runs before any candidate generation, so these keys resolve in one
		// step; for example, "zhuge_liang_hat" goes straight to "zhuge_liang_lute".
		registerAlias("zhugeliang", "zhuge_liang_lute");
		registerAlias("zhugeliang_lute", "zhuge_liang_lute");
		registerAlias("zhuge_liang", "zhuge_liang_lute");
		registerAlias("zhuge_liang_hat", "zhuge_liang_lute");
		registerAlias("zhuge_liang_robe", "zhuge_liang_lute");
		registerAlias("ganxi_hat", "gangxi_hat");
		registerAlias("ganxi_robe", "gangxi_robe");
		registerAlias("gangxi_hat_skill", "gangxi_hat");
		registerAlias("gumho_ears", "gumiho_ears");
		registerAlias("gumho_tail", "gumiho_tail");
		registerAlias("gumho_tails", "gumiho_tail");
		registerAlias("gumiho_tails", "gumiho_tail");
		registerAlias("wingphoenix", "wing_phoenix");
		registerAlias("phoenix_wing", "wing_phoenix");
		registerAlias("phoenix_wings", "wing_phoenix");
		registerAlias("drspider", "dr_spider");
		registerAlias("dr_spider_head", "dr_spider");
		registerAlias("dr_spider_hat", "dr_spider");
		registerAlias("dr_spider_helm", "dr_spider");
		registerAlias("dr_spider_helmet", "dr_spider");
		registerAlias("dr_spider_costume", "dr_spider_armor");
		registerAlias("bari_armor", "bari_costume");
		registerAlias("fenrir_armor", "fenrir_costume");
		registerAlias("hook_armor", "hook_costume");
		registerAlias("joker_armor", "joker_costume");
		registerAlias("robin_hood_armor", "robin_hood_costume");
		registerAlias("santa_armor", "santa_costume");
		registerAlias("shadow_armor", "shadow_costume");
		registerAlias("sith_armor", "sith_costume");
		registerAlias("slime_armor", "slime_costume");
		registerAlias("succubus_armor", "succubus_costume");

		// Helm and helmet spellings are sent to the registered hat names.
		registerAlias("detective_helm", "detective_hat");
		registerAlias("detective_helmet", "detective_hat");
		registerAlias("earth_mage_helm", "earth_mage_hat");
		registerAlias("earth_mage_helmet", "earth_mage_hat");
		registerAlias("fire_mage_helm", "fire_mage_hat");
		registerAlias("fire_mage_helmet", "fire_mage_hat");
		registerAlias("ice_mage_helm", "ice_mage_hat");
		registerAlias("ice_mage_helmet", "ice_mage_hat");
		registerAlias("musket_helm", "musket_hat");
		registerAlias("musket_helmet", "musket_hat");
		registerAlias("priest_helm", "priest_hat");
		registerAlias("priest_helmet", "priest_hat");
		registerAlias("shaman_helm", "shaman_hat");
		registerAlias("shaman_helmet", "shaman_hat");
		registerAlias("space_lord_helm", "space_lord_hat");
		registerAlias("space_lord_helmet", "space_lord_hat");

		// Plural wings, alternative laser headgear names, and the short "parasit" spelling point
		// to their registered forms.
		registerAlias("angelic_wings", "angelic_wing");
		registerAlias("devil_wings", "devil_wing");
		registerAlias("priest_wings", "priest_wing");
		registerAlias("magnet_wings", "magnet_wing");
		registerAlias("laser_helm", "laser_goggles");
		registerAlias("laser_helmet", "laser_goggles");
		registerAlias("laser_hat", "laser_goggles");
		registerAlias("parasite_trinket", "parasite_cloak");
		registerAlias("parasit_trinket", "parasite_cloak");
		registerAlias("parasit_cloak", "parasite_cloak");
		registerAlias("parasit_helm", "parasite_helm");
		registerAlias("parasit_armor", "parasite_armor");
	}

	/**
	 * A name that normalizes to empty is dropped without error.
	 */
	private static void registerIcon(String iconPath) {
		String normalized = normalizeIconPath(iconPath);
		if (!normalized.isEmpty())
			ICON_WHITELIST.add(normalized);
	}

	/**
	 * Both sides are normalized; registering the same key twice keeps the later target because
	 * HashMap.put overwrites.
	 */
	private static void registerAlias(String from, String to) {
		String fromKey = normalizeIconPath(from);
		String toValue = normalizeIconPath(to);
		if (fromKey.isEmpty() || toValue.isEmpty())
			return;
		ICON_ALIAS.put(fromKey, toValue);
	}

	public static void spawnIcon(ServerPlayer player, Item gearItem) {
		spawnIcon(player, gearItem, DEFAULT_ICON_LIFE);
	}

	public static void spawnIcon(LivingEntity owner, Item gearItem) {
		spawnIcon(owner, gearItem, DEFAULT_ICON_LIFE);
	}

	/**
	 * Only the registry path is used and the namespace is dropped, so an item keyed
	 * lost_saga_item:knight_helmet yields "knight_helmet". Calls made on the client side do
	 * nothing.
	 */
	public static void spawnIcon(LivingEntity owner, Item gearItem, int lifeTicks) {
		if (owner == null || gearItem == null || owner.level().isClientSide())
			return;
		ResourceLocation key = BuiltInRegistries.ITEM.getKey(gearItem);
		if (key == null)
			return;
		spawnIcon(owner, key.getPath(), lifeTicks);
	}

	public static void spawnIcon(LivingEntity owner, String iconFontPath) {
		spawnIcon(owner, iconFontPath, DEFAULT_ICON_LIFE);
	}

	/**
	 * Resolves the name, removes the owner's older icons, builds a text display at the owner's
	 * position, records owner and life data on it, and then adds it to the world.
	 */
	public static void spawnIcon(LivingEntity owner, String iconFontPath, int lifeTicks) {
		if (owner == null || iconFontPath == null || iconFontPath.isBlank() || owner.level().isClientSide())
			return;
		if (!(owner.level() instanceof ServerLevel world))
			return;

		// A name made only of separators, such as "___", passes the isBlank check but normalizes
		// to empty, and then nothing is spawned.
		String itemName = resolveIconPath(iconFontPath);
		if (itemName.isEmpty())
			return;
		// This runs before the new display is added, so only earlier icons are found and
		// discarded.
		cleanupOwnerIcons(world, owner);

		Display.TextDisplay display = EntityType.TEXT_DISPLAY.create(world);
		if (display == null)
			return;

		display.setPos(owner.getX(), owner.getY() + DEFAULT_ICON_Y_OFFSET, owner.getZ());

		// The display's fields are set by round-tripping through NBT. The current state is saved,
		// the billboard, background and text keys are overwritten, and the tag is loaded back. A
		// billboard of "center" turns the text toward the viewer, and a background of 0 is a fully
		// transparent ARGB colour.
		CompoundTag tag = new CompoundTag();
		display.saveWithoutId(tag);
		tag.putString("billboard", "center");
		tag.putInt("background", 0);
		// Every icon uses the same character; the font id built from the resolved name decides
		// which glyph is drawn.
		String jsonText = "{\"text\":\"\\uE001\",\"font\":\"lost_saga_item:" + itemName + "\",\"color\":\"white\"}";
		tag.putString("text", jsonText);
		display.load(tag);

		// Clamped to at least 1, so a zero or negative lifeTicks still yields one repositioning
		// tick before removal.
		display.getPersistentData().putInt("SkillIconLife", Math.max(1, lifeTicks));
		// Both cleanupOwnerIcons and onDisplayTick match on this UUID.
		display.getPersistentData().putUUID("SkillIconOwner", owner.getUUID());
		display.getPersistentData().putDouble("SkillIconYOffset", DEFAULT_ICON_Y_OFFSET);
		display.getPersistentData().putString("SkillIconPath", itemName);
		// The entity tag is the first filter in both cleanup and the tick handler; untagged text
		// displays are never touched.
		display.addTag("ls_skill_icon");

		world.addFreshEntity(display);
	}

	/**
	 * The lookup order is: direct alias, whitelist, then each generated candidate in order, trying
	 * the alias first and then the whitelist. For example, "knight_helm" is in neither table, and
	 * its candidates run knight_helm, knighthelm, knight_helmet; the last is whitelisted and is
	 * returned.
	 */
	public static String resolveIconPath(String rawPath) {
		String path = normalizeIconPath(rawPath);
		if (path.isEmpty())
			return "";

		String directAlias = ICON_ALIAS.get(path);
		if (directAlias != null)
			return directAlias;
		if (ICON_WHITELIST.contains(path))
			return path;

		List<String> candidates = buildCandidates(path);
		for (String candidate : candidates) {
			String alias = ICON_ALIAS.get(candidate);
			if (alias != null)
				return alias;
			if (ICON_WHITELIST.contains(candidate))
				return candidate;
		}

		// When nothing matches, the normalized input itself is returned, so a font with that name
		// is still requested. Empty is returned only for input that normalizes to empty.
		return path;
	}

	/**
	 * List order is priority order: the path itself, its underscore-free form, suffix swaps, and
	 * finally a stripped base combined with every known suffix.
	 */
	private static List<String> buildCandidates(String path) {
		List<String> out = new ArrayList<>();
		addCandidate(out, path);

		// This lets underscore-free alias keys match names split differently; "d_r_spider"
		// compacts to "drspider", which is an alias for dr_spider.
		String compact = path.replace("_", "");
		if (!compact.equals(path))
			addCandidate(out, compact);

		if (compact.contains("zhugeliang"))
			addCandidate(out, "zhuge_liang_lute");

		// Swaps are tested against the original path only, in array order, and one path can match
		// several; a "_helm" ending yields "_helmet", "_hat" and "_crown" variants.
		String[][] replacements = { { "_costume", "_armor" }, { "_armor", "_costume" }, { "_armor", "_robe" }, { "_robe", "_armor" }, { "_helm", "_helmet" }, { "_helmet", "_helm" }, { "_helm", "_hat" }, { "_helmet", "_hat" }, { "_hat", "_helm" }, { "_head", "_hat" }, { "_hat", "_head" }, { "_head", "_helm" },
				{ "_crown", "_helm" }, { "_helm", "_crown" }, { "_circlet", "_hat" }, { "_hat", "_circlet" }, { "_cloak", "_cape" }, { "_cape", "_cloak" }, { "_wing", "_wings" }, { "_wings", "_wing" }, { "_ears", "_hat" }, { "_tail", "_tails" }, { "_tails", "_tail" } };

		for (String[] pair : replacements) {
			if (path.endsWith(pair[0]))
				addCandidate(out, path.substring(0, path.length() - pair[0].length()) + pair[1]);
		}

		// For example, "magnet_cape" gives the candidates magnet_cape, magnetcape, magnet_cloak,
		// magnet, then magnet_armor, which is whitelisted and becomes the result.
		String base = stripKnownSuffix(path);
		if (!base.equals(path)) {
			// The list matches the one in stripKnownSuffix. The first suffix that forms a
			// whitelisted or aliased name wins, so "_armor" is tried before the rest.
			String[] suffixes = { "_armor", "_costume", "_robe", "_cloak", "_cape", "_helm", "_helmet", "_hat", "_head", "_circlet", "_crown", "_wing", "_wings", "_ears", "_tail", "_tails", "_trinket", "_belt", "_mask", "_sign", "_orb", "_box", "_horn", "_shield", "_lute", "_bow", "_scroll",
					"_afro", "_goggles", "_jetpack", "_parrot", "_stinger", "_smoke", "_bag" };
			addCandidate(out, base);
			for (String suffix : suffixes)
				addCandidate(out, base + suffix);
		}

		return out;
	}

	/**
	 * Values are normalized, empties are skipped, and duplicates are removed with a linear
	 * contains, which keeps first-insertion order and thus priority.
	 */
	private static void addCandidate(List<String> list, String value) {
		String normalized = normalizeIconPath(value);
		if (normalized.isEmpty())
			return;
		if (!list.contains(normalized))
			list.add(normalized);
	}

	/**
	 * Strips only the first suffix in array order that matches. The length check keeps the base
	 * non-empty.
	 */
	private static String stripKnownSuffix(String path) {
		String[] suffixes = { "_armor", "_costume", "_robe", "_cloak", "_cape", "_helm", "_helmet", "_hat", "_head", "_circlet", "_crown", "_wing", "_wings", "_ears", "_tail", "_tails", "_trinket", "_belt", "_mask", "_sign", "_orb", "_box", "_horn", "_shield", "_lute", "_bow",
				"_scroll", "_afro", "_goggles", "_jetpack", "_parrot", "_stinger", "_smoke", "_bag" };
		for (String suffix : suffixes) {
			if (path.endsWith(suffix) && path.length() > suffix.length())
				return path.substring(0, path.length() - suffix.length());
		}
		return path;
	}

	/**
	 * rawPath must not be null. For example, " Lost_Saga_Item:Knight-Helm " trims, lowercases,
	 * loses the namespace prefix and becomes "knight_helm". Colons elsewhere are kept.
	 */
	private static String normalizeIconPath(String rawPath) {
		String path = rawPath.trim().toLowerCase(Locale.ROOT);
		if (path.startsWith("lost_saga_item:"))
			path = path.substring("lost_saga_item:".length());
		path = path.replace(' ', '_');
		path = path.replace('-', '_');
		path = path.replace('/', '_');
		path = path.replace('.', '_');
		// Runs of underscores collapse to one, so after this at most one leading and one trailing
		// underscore can remain, and each is removed once.
		while (path.contains("__"))
			path = path.replace("__", "_");
		if (path.startsWith("_"))
			path = path.substring(1);
		if (path.endsWith("_"))
			path = path.substring(0, path.length() - 1);
		return path;
	}

	/**
	 * The search box is the owner's bounding box grown 8 blocks in every direction, so an older
	 * icon farther away survives. A display is discarded only if it has both the tag and a
	 * matching owner UUID.
	 */
	private static void cleanupOwnerIcons(ServerLevel world, LivingEntity owner) {
		for (Display.TextDisplay display : world.getEntitiesOfClass(Display.TextDisplay.class, owner.getBoundingBox().inflate(8.0D))) {
			if (!display.getTags().contains("ls_skill_icon"))
				continue;
			CompoundTag data = display.getPersistentData();
			if (data.hasUUID("SkillIconOwner") && data.getUUID("SkillIconOwner").equals(owner.getUUID()))
				display.discard();
		}
	}

	/**
	 * This runs for every entity on every tick, so the cheap type and tag checks come first.
	 */
	@SubscribeEvent
	public static void onDisplayTick(EntityTickEvent.Post event) {
		if (!(event.getEntity() instanceof Display.TextDisplay display))
			return;
		if (!display.getTags().contains("ls_skill_icon"))
			return;
		// Only the server counts down, checks the owner and moves the display.
		if (display.level().isClientSide())
			return;

		// CompoundTag.getInt returns 0 for a missing key, so a tagged display without a life value
		// is discarded at once.
		int life = display.getPersistentData().getInt("SkillIconLife");
		if (life <= 0) {
			display.discard();
			return;
		}
		display.getPersistentData().putInt("SkillIconLife", life - 1);

		CompoundTag data = display.getPersistentData();
		if (!data.hasUUID("SkillIconOwner")) {
			display.discard();
			return;
		}

		if (!(display.level() instanceof ServerLevel world)) {
			display.discard();
			return;
		}

		// The UUID lookup covers this level only, so an owner that is unloaded or in another
		// dimension comes back null and the icon is removed.
		Entity owner = world.getEntity(data.getUUID("SkillIconOwner"));
		if (!(owner instanceof LivingEntity livingOwner) || !owner.isAlive()) {
			display.discard();
			return;
		}

		// Falls back to the constant when the display has no stored offset.
		double yOffset = data.contains("SkillIconYOffset") ? data.getDouble("SkillIconYOffset") : DEFAULT_ICON_Y_OFFSET;
		// The display is moved to the owner every tick, so it follows without any motion of its
		// own.
		display.setPos(livingOwner.getX(), livingOwner.getY() + yOffset, livingOwner.getZ());
	}
}
