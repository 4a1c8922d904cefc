/*
 * Declares the mod's three creative-inventory tabs and adds its spawn eggs and one fishing rod to
 * two vanilla tabs. A DeferredRegister for the creative-tab registry holds one builder supplier
 * per tab. Each supplier sets a translated title, an icon built on demand, and a displayItems
 * callback that feeds a fixed list of item and block-item entries in on-screen order.
 * withTabsBefore chains the tabs so the order is gear, then general items, then medals. A static
 * handler on the mod event bus receives the content-building event for each tab and adds entries
 * only when the key is the spawn-egg or tools tab. Every item and block is reached through holders
 * in LostSagaItemModItems and LostSagaItemModBlocks, so nothing is resolved while this class
 * initialises.
 */
package net.mcreator.lostsagaitem.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD) public class LostSagaItemModTabs {
	/**
	 * Entries placed in this register become real tabs only once the register is attached to the
	 * mod event bus and the creative-tab registry is built; until then each DeferredHolder below
	 * just carries its id. The namespace string forms the first half of every tab id, so the gear
	 * tab's id is lost_saga_item:lost_saga_gear_tab. The title keys below repeat the same
	 * namespace by hand, so renaming it means changing them and the language files too.
	 */
	public static final DeferredRegister<CreativeModeTab> REGISTRY = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "lost_saga_item");
	/**
	 * This tab is registered first and the next tab points at it through withTabsBefore, so it is
	 * the leftmost of the three. The builder runs inside the supplier only when the registry asks
	 * for the tab. The icon lambda defers the KNIGHT_HELMET lookup until the tab first needs its
	 * icon, so the item holder is not read during static initialisation. The title comes from the
	 * translation key item_group.lost_saga_item.lost_saga_gear_tab, and the raw key is shown when
	 * the language file has no entry for it.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> LOST_SAGA_GEAR_TAB = REGISTRY.register("lost_saga_gear_tab",
			() -> CreativeModeTab.builder().title(Component.translatable("item_group.lost_saga_item.lost_saga_gear_tab")).icon(() -> new ItemStack(LostSagaItemModItems.KNIGHT_HELMET.get())).displayItems((parameters, tabData) -> {
				// displayItems runs when the game builds this tab's contents, not while this class
				// loads, so these get() calls see registered items. Each accept appends one entry,
				// and the tab shows them in exactly this call order. KNIGHT_SWORD here is slot
				// one, REAPER_WEAPON slot two, and so on through 199 entries ending with
				// MAGIC_DICE. An item must be accepted only once per tab, because the vanilla
				// output throws when the same stack is added twice.
				tabData.accept(LostSagaItemModItems.KNIGHT_SWORD.get());
				tabData.accept(LostSagaItemModItems.REAPER_WEAPON.get());
				tabData.accept(LostSagaItemModItems.BERSERK_SWORD.get());
				tabData.accept(LostSagaItemModItems.VIKING_WEAPON.get());
				tabData.accept(LostSagaItemModItems.DARK_SEAS_SABER.get());
				tabData.accept(LostSagaItemModItems.ALPHA_SPEAR.get());
				tabData.accept(LostSagaItemModItems.MAGIC_SWORD.get());
				tabData.accept(LostSagaItemModItems.TIMEGATE_SWORD.get());
				tabData.accept(LostSagaItemModItems.MEDIC_WEAPON.get());
				tabData.accept(LostSagaItemModItems.ICE_MAGE_STAFF.get());
				tabData.accept(LostSagaItemModItems.LIGHTNING_MAGE_STAFF.get());
				tabData.accept(LostSagaItemModItems.FIRE_MAGE_STAFF.get());
				tabData.accept(LostSagaItemModItems.FLORIA_STAFF.get());
				tabData.accept(LostSagaItemModItems.ZHUGE_LIANG_FAN.get());
				tabData.accept(LostSagaItemModItems.HOOK_HAND.get());
				tabData.accept(LostSagaItemModItems.MINER_WEAPON.get());
				tabData.accept(LostSagaItemModItems.KAITO_WAND.get());
				tabData.accept(LostSagaItemModItems.LICH_SCYTHE.get());
				tabData.accept(LostSagaItemModItems.MEPHISTO_SWORD.get());
				tabData.accept(LostSagaItemModItems.FRESUT_WP.get());
				tabData.accept(LostSagaItemModItems.DEMON_LORD_AXE.get());
				tabData.accept(LostSagaItemModItems.BARI_FAN.get());
				tabData.accept(LostSagaItemModItems.STRANGER_BOOK.get());
				tabData.accept(LostSagaItemModItems.MAID_BROOM.get());
				// From here the gear list moves to entries named as armor, robes and costumes.
				// This grouping comes only from where each accept call sits; nothing checks it, so
				// a new armor item placed among the weapons would show up there.
				tabData.accept(LostSagaItemModItems.KNIGHT_ARMOR.get());
				tabData.accept(LostSagaItemModItems.BERSERK_ARMOR.get());
				tabData.accept(LostSagaItemModItems.SANTA_COSTUME.get());
				tabData.accept(LostSagaItemModItems.JOKER_COSTUME.get());
				tabData.accept(LostSagaItemModItems.DR_SPIDER_ARMOR.get());
				tabData.accept(LostSagaItemModItems.FENRIR_COSTUME.get());
				tabData.accept(LostSagaItemModItems.BOTANIST_ARMOR.get());
				tabData.accept(LostSagaItemModItems.AVENGER_ARMOR.get());
				tabData.accept(LostSagaItemModItems.PHOENIX_ARMOR.get());
				tabData.accept(LostSagaItemModItems.BLAZE_ARMOR.get());
				tabData.accept(LostSagaItemModItems.BUGS_ARMOR.get());
				tabData.accept(LostSagaItemModItems.HADES_ARMOR.get());
				tabData.accept(LostSagaItemModItems.WIZARD_ROBE.get());
				tabData.accept(LostSagaItemModItems.ARCANIST_ROBE.get());
				tabData.accept(LostSagaItemModItems.BUBBLE_COSTUME.get());
				tabData.accept(LostSagaItemModItems.ENGINEER_ARMOR.get());
				tabData.accept(LostSagaItemModItems.TYR_ARMOR.get());
				tabData.accept(LostSagaItemModItems.LICH_ARMOR.get());
				tabData.accept(LostSagaItemModItems.SAFETY_ARMOR.get());
				tabData.accept(LostSagaItemModItems.BARRIER_ARMOR.get());
				tabData.accept(LostSagaItemModItems.SUCCUBUS_COSTUME.get());
				tabData.accept(LostSagaItemModItems.SHADOW_COSTUME.get());
				tabData.accept(LostSagaItemModItems.DRUID_ARMOR.get());
				tabData.accept(LostSagaItemModItems.GALAXY_ROBE.get());
				tabData.accept(LostSagaItemModItems.MAGNET_ARMOR.get());
				tabData.accept(LostSagaItemModItems.GUARDIAN_ARMOR.get());
				tabData.accept(LostSagaItemModItems.BILLIARD_COSTUME.get());
				tabData.accept(LostSagaItemModItems.ROBIN_HOOD_COSTUME.get());
				tabData.accept(LostSagaItemModItems.EARTH_MAGE_ROBE.get());
				tabData.accept(LostSagaItemModItems.ICEMAN_ARMOR.get());
				tabData.accept(LostSagaItemModItems.WITCH_ROBE.get());
				tabData.accept(LostSagaItemModItems.SLIME_COSTUME.get());
				tabData.accept(LostSagaItemModItems.ALTER_EGO_ARMOR.get());
				tabData.accept(LostSagaItemModItems.CHI_MASTER_ROBE.get());
				tabData.accept(LostSagaItemModItems.PARASITE_ARMOR.get());
				tabData.accept(LostSagaItemModItems.REAPER_ROBE.get());
				tabData.accept(LostSagaItemModItems.FRESUT_COSTUME.get());
				tabData.accept(LostSagaItemModItems.KAITO_COSTUME.get());
				tabData.accept(LostSagaItemModItems.FURIOUS_ARMOR.get());
				tabData.accept(LostSagaItemModItems.SITH_COSTUME.get());
				tabData.accept(LostSagaItemModItems.MONK_ROBE.get());
				tabData.accept(LostSagaItemModItems.GLACIER_ARMOR.get());
				tabData.accept(LostSagaItemModItems.GANGXI_ROBE.get());
				tabData.accept(LostSagaItemModItems.EXILE_ARMOR.get());
				tabData.accept(LostSagaItemModItems.HOOK_COSTUME.get());
				tabData.accept(LostSagaItemModItems.ASSASSIN_ARMOR.get());
				tabData.accept(LostSagaItemModItems.PHARAOH_ARMOR.get());
				tabData.accept(LostSagaItemModItems.MECHANICAL_ARMOR.get());
				tabData.accept(LostSagaItemModItems.BARI_COSTUME.get());
				// KNIGHT_HELMET is also this tab's icon. The icon is a separate stack and does not
				// count as a duplicate entry. Keeping this line lets the item on the icon actually
				// be taken from the tab.
				tabData.accept(LostSagaItemModItems.KNIGHT_HELMET.get());
				tabData.accept(LostSagaItemModItems.PALADIN_HELM.get());
				tabData.accept(LostSagaItemModItems.HADES_CROWN.get());
				tabData.accept(LostSagaItemModItems.ICE_MAN_CIRCLET.get());
				tabData.accept(LostSagaItemModItems.BREAKER_HAT.get());
				tabData.accept(LostSagaItemModItems.ZORRO_HAT.get());
				tabData.accept(LostSagaItemModItems.MEDIC_HELM.get());
				tabData.accept(LostSagaItemModItems.BUNNY_EARS.get());
				tabData.accept(LostSagaItemModItems.MAGNET_HELMET.get());
				tabData.accept(LostSagaItemModItems.RUNNING_BACK_HELM.get());
				tabData.accept(LostSagaItemModItems.ZEUS_CIRCLET.get());
				tabData.accept(LostSagaItemModItems.LICH_HEAD.get());
				tabData.accept(LostSagaItemModItems.SLIME_HAT.get());
				tabData.accept(LostSagaItemModItems.THUNDERBIRD_HEAD.get());
				tabData.accept(LostSagaItemModItems.PANDA_HEAD.get());
				tabData.accept(LostSagaItemModItems.LIGHTNING_MAGE_HAT.get());
				tabData.accept(LostSagaItemModItems.FIRE_MAGE_HAT.get());
				tabData.accept(LostSagaItemModItems.ICE_MAGE_HAT.get());
				tabData.accept(LostSagaItemModItems.EARTH_MAGE_HAT.get());
				tabData.accept(LostSagaItemModItems.BUBBLE_CIRCLET.get());
				tabData.accept(LostSagaItemModItems.LASER_GOGGLES.get());
				tabData.accept(LostSagaItemModItems.SAFETY_HELM.get());
				tabData.accept(LostSagaItemModItems.PRIEST_HAT.get());
				tabData.accept(LostSagaItemModItems.ECLIPSE_HAT.get());
				tabData.accept(LostSagaItemModItems.ALTER_EGO_CIRCLET.get());
				tabData.accept(LostSagaItemModItems.MUSKET_HAT.get());
				tabData.accept(LostSagaItemModItems.BLAZE_HORN.get());
				tabData.accept(LostSagaItemModItems.JESTER_HAT.get());
				tabData.accept(LostSagaItemModItems.SUPER_HELM.get());
				tabData.accept(LostSagaItemModItems.ARCANIST_CIRCLET.get());
				tabData.accept(LostSagaItemModItems.GANGXI_HAT.get());
				tabData.accept(LostSagaItemModItems.PHOENIX_CIRCLET.get());
				tabData.accept(LostSagaItemModItems.DETECTIVE_HAT.get());
				tabData.accept(LostSagaItemModItems.GALAXY_HAT.get());
				tabData.accept(LostSagaItemModItems.HOOK_HAT.get());
				tabData.accept(LostSagaItemModItems.ARTHUR_CROWN.get());
				tabData.accept(LostSagaItemModItems.SCIENTIST_GOGGLES.get());
				tabData.accept(LostSagaItemModItems.GUMIHO_EARS.get());
				tabData.accept(LostSagaItemModItems.LILY_CIRCLET.get());
				tabData.accept(LostSagaItemModItems.FLORIA_CROWN.get());
				tabData.accept(LostSagaItemModItems.JINRAH_MASK.get());
				tabData.accept(LostSagaItemModItems.LUCIFER_HALO.get());
				tabData.accept(LostSagaItemModItems.MIKAEL_HALO.get());
				tabData.accept(LostSagaItemModItems.PHARAOH_HELM.get());
				tabData.accept(LostSagaItemModItems.MASK_MUTANT.get());
				tabData.accept(LostSagaItemModItems.VAMPIRE_CIRCLET.get());
				tabData.accept(LostSagaItemModItems.SLASHER_MASK.get());
				tabData.accept(LostSagaItemModItems.BARRIER_HAT.get());
				tabData.accept(LostSagaItemModItems.ELAIM_EARS.get());
				tabData.accept(LostSagaItemModItems.EXILE_HELM.get());
				tabData.accept(LostSagaItemModItems.NINJA_MASK.get());
				tabData.accept(LostSagaItemModItems.SHAMAN_HAT.get());
				tabData.accept(LostSagaItemModItems.TRANSLOCATOR.get());
				tabData.accept(LostSagaItemModItems.TYR_HELM.get());
				tabData.accept(LostSagaItemModItems.STRANGER_CIRCLET.get());
				tabData.accept(LostSagaItemModItems.DIMENSIONAL_HELM.get());
				tabData.accept(LostSagaItemModItems.LASER_EARS.get());
				tabData.accept(LostSagaItemModItems.ELF_HEADDRESS.get());
				tabData.accept(LostSagaItemModItems.WING_HELM.get());
				tabData.accept(LostSagaItemModItems.KAITO_HAT.get());
				tabData.accept(LostSagaItemModItems.SHADOW_MASK.get());
				tabData.accept(LostSagaItemModItems.VALKYRIE_HELM.get());
				tabData.accept(LostSagaItemModItems.RAINBOW_HELM.get());
				tabData.accept(LostSagaItemModItems.GARDENER_HAT.get());
				tabData.accept(LostSagaItemModItems.SPACE_LORD_HAT.get());
				tabData.accept(LostSagaItemModItems.PARASITE_HELM.get());
				tabData.accept(LostSagaItemModItems.GUARDIAN_HELM.get());
				tabData.accept(LostSagaItemModItems.SITH_HELM.get());
				tabData.accept(LostSagaItemModItems.ANCIENT_HELM.get());
				tabData.accept(LostSagaItemModItems.FRESUT_HAT.get());
				tabData.accept(LostSagaItemModItems.REAPER_HOOD.get());
				tabData.accept(LostSagaItemModItems.MONK_HAT.get());
				tabData.accept(LostSagaItemModItems.SOUL_HAT.get());
				tabData.accept(LostSagaItemModItems.SHENNONG_HORN.get());
				tabData.accept(LostSagaItemModItems.DRUID_CIRCLET.get());
				tabData.accept(LostSagaItemModItems.BARI_HAT.get());
				// Entries named as capes, wings, bows and other accessories start here and run to
				// the end of the gear tab. Anything accepted after MAGIC_DICE becomes the last
				// slot of the tab.
				tabData.accept(LostSagaItemModItems.KNIGHT_CAPE.get());
				tabData.accept(LostSagaItemModItems.ARTHUR_CLOAK.get());
				tabData.accept(LostSagaItemModItems.EXILE_CLOAK.get());
				tabData.accept(LostSagaItemModItems.ARCANIST_CLOAK.get());
				tabData.accept(LostSagaItemModItems.DRUID_CLOAK.get());
				tabData.accept(LostSagaItemModItems.VIKING_SHIELD.get());
				tabData.accept(LostSagaItemModItems.WAR_HORN.get());
				tabData.accept(LostSagaItemModItems.KARNA_BOW.get());
				tabData.accept(LostSagaItemModItems.HERCULES_BOW.get());
				tabData.accept(LostSagaItemModItems.ZHUGE_LIANG_LUTE.get());
				tabData.accept(LostSagaItemModItems.FUJIN_CLOAK.get());
				tabData.accept(LostSagaItemModItems.ANGELIC_WING.get());
				tabData.accept(LostSagaItemModItems.WING_PHOENIX.get());
				tabData.accept(LostSagaItemModItems.DEVIL_WING.get());
				tabData.accept(LostSagaItemModItems.SAFETY_BOX.get());
				tabData.accept(LostSagaItemModItems.MAGNET_WING.get());
				tabData.accept(LostSagaItemModItems.PRIEST_WING.get());
				tabData.accept(LostSagaItemModItems.CHAOTIC_DOLL.get());
				tabData.accept(LostSagaItemModItems.HONG_GIL_DONG_CHI.get());
				tabData.accept(LostSagaItemModItems.MUTANT_CAPE.get());
				tabData.accept(LostSagaItemModItems.MEDIC_JETPACK.get());
				tabData.accept(LostSagaItemModItems.DEATH_CLOAK.get());
				tabData.accept(LostSagaItemModItems.SIZE_BAG.get());
				tabData.accept(LostSagaItemModItems.INDIAN_STINGER.get());
				tabData.accept(LostSagaItemModItems.ALTER_EGO_CLOAK.get());
				tabData.accept(LostSagaItemModItems.GALAXY_CLOAK.get());
				tabData.accept(LostSagaItemModItems.MEGA_ROD.get());
				tabData.accept(LostSagaItemModItems.PARASITE_CLOAK.get());
				tabData.accept(LostSagaItemModItems.DESPAIR_DAGGER.get());
				tabData.accept(LostSagaItemModItems.LICH_CLOAK.get());
				tabData.accept(LostSagaItemModItems.REAPER_SCROLL.get());
				tabData.accept(LostSagaItemModItems.SHADOW_BELT.get());
				tabData.accept(LostSagaItemModItems.SLASHER_SIGN.get());
				tabData.accept(LostSagaItemModItems.GUARDIAN_CAPE.get());
				tabData.accept(LostSagaItemModItems.FLAMETHROWER.get());
				tabData.accept(LostSagaItemModItems.RAINBOW_VULCAN.get());
				tabData.accept(LostSagaItemModItems.GUMIHO_TAILS.get());
				tabData.accept(LostSagaItemModItems.BLAZE_CAPE.get());
				tabData.accept(LostSagaItemModItems.KAITO_CLOAK.get());
				tabData.accept(LostSagaItemModItems.ICE_CAPE.get());
				tabData.accept(LostSagaItemModItems.FIRE_CAPE.get());
				tabData.accept(LostSagaItemModItems.VULCAN_SMOKE.get());
				tabData.accept(LostSagaItemModItems.HOOK_PARROT.get());
				tabData.accept(LostSagaItemModItems.TYR_CLOAK.get());
				tabData.accept(LostSagaItemModItems.TAEKWON_SIGN.get());
				tabData.accept(LostSagaItemModItems.FRESUT_CAPE.get());
				tabData.accept(LostSagaItemModItems.ICEMAN_CAPE.get());
				tabData.accept(LostSagaItemModItems.SLIME_ORB.get());
				tabData.accept(LostSagaItemModItems.BARI_TRINKET.get());
				// This is the last gear entry. withSearchBar, chained right after the callback,
				// gives the tab a search box over the items listed here.
				tabData.accept(LostSagaItemModItems.MAGIC_DICE.get());
			}).withSearchBar().build());
	/**
	 * withTabsBefore(LOST_SAGA_GEAR_TAB.getId()) places this tab after the gear tab. getId() reads
	 * the id fixed when that holder was created, so it works before the gear tab object exists.
	 * The expression sits inside the supplier, so it is evaluated only when the register builds
	 * this tab, after all three static fields have been assigned. The icon uses DIMENSIONAL_SHARD,
	 * which is deferred the same way as the gear icon.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> LOST_SAGA_ITEM = REGISTRY.register("lost_saga_item",
			() -> CreativeModeTab.builder().title(Component.translatable("item_group.lost_saga_item.lost_saga_item")).icon(() -> new ItemStack(LostSagaItemModItems.DIMENSIONAL_SHARD.get())).displayItems((parameters, tabData) -> {
				// The general item tab holds 159 entries, eight of them block items, shown in this
				// exact call order. The first row therefore starts with the guide book, currency,
				// bait and chest entries, and the collectible-named items follow further down.
				tabData.accept(LostSagaItemModItems.GUIDE_BOOK_ITEM.get());
				tabData.accept(LostSagaItemModItems.PESO.get());
				tabData.accept(LostSagaItemModItems.WORM_BAIT.get());
				tabData.accept(LostSagaItemModItems.LUNAR_BAIT.get());
				tabData.accept(LostSagaItemModItems.GEAR_CHEST.get());
				tabData.accept(LostSagaItemModItems.GEAR_CHEST_10.get());
				tabData.accept(LostSagaItemModItems.GEAR_CHEST_15.get());
				tabData.accept(LostSagaItemModItems.GEAR_CHEST_25.get());
				tabData.accept(LostSagaItemModItems.GEAR_CHEST_30.get());
				tabData.accept(LostSagaItemModItems.GEAR_TICKET.get());
				tabData.accept(LostSagaItemModItems.MEDAL_CHEST.get());
				tabData.accept(LostSagaItemModItems.GEAR_SLOT.get());
				tabData.accept(LostSagaItemModItems.MEDAL_SLOT.get());
				tabData.accept(LostSagaItemModItems.FISH_SLOT.get());
				// The three enhance cards are distinct items. They appear as 50, 75, 100 only
				// because the calls come in that order, since the tab does no sorting. Swapping
				// two lines swaps their slots.
				tabData.accept(LostSagaItemModItems.ENHANCE_CARD_50.get());
				tabData.accept(LostSagaItemModItems.ENHANCE_CARD_75.get());
				tabData.accept(LostSagaItemModItems.ENHANCE_CARD_100.get());
				tabData.accept(LostSagaItemModItems.FISH_BONE.get());
				tabData.accept(LostSagaItemModItems.FISH_BREAD.get());
				tabData.accept(LostSagaItemModItems.EXPRESS_RICE_COOKER.get());
				tabData.accept(LostSagaItemModItems.A_DUD.get());
				tabData.accept(LostSagaItemModItems.EMPTY_CLIP.get());
				tabData.accept(LostSagaItemModItems.MOAI_STATUE.get());
				tabData.accept(LostSagaItemModItems.RUSTY_NINJA_STAR.get());
				tabData.accept(LostSagaItemModItems.MILITARY_TENT.get());
				tabData.accept(LostSagaItemModItems.LONG_NECKED_GIRAFFE.get());
				tabData.accept(LostSagaItemModItems.ATLANTEAN_PENDANT.get());
				tabData.accept(LostSagaItemModItems.BLACKBEAN_NOODLES.get());
				tabData.accept(LostSagaItemModItems.CHAMPS_PUNCHING_BAG.get());
				tabData.accept(LostSagaItemModItems.CURIOUS_GHOST.get());
				tabData.accept(LostSagaItemModItems.DIGNIFIED_EARTH_SPIRIT.get());
				tabData.accept(LostSagaItemModItems.RELAXED_WIND_SPIRIT.get());
				tabData.accept(LostSagaItemModItems.FRIENDLY_WATER_SPIRIT.get());
				tabData.accept(LostSagaItemModItems.PASSIONATE_FIRE_SPIRIT.get());
				tabData.accept(LostSagaItemModItems.DAZZLING_RAINBOW.get());
				tabData.accept(LostSagaItemModItems.EXTRA_SOUR_LEMON.get());
				tabData.accept(LostSagaItemModItems.FAMILIAR_AFRO.get());
				tabData.accept(LostSagaItemModItems.FOUR_LEAF_CLOVER.get());
				tabData.accept(LostSagaItemModItems.GALAXY_TOUR_BUS.get());
				tabData.accept(LostSagaItemModItems.UPSIDE_DOWN_BOAR.get());
				tabData.accept(LostSagaItemModItems.GAME_WINNING_BALL.get());
				tabData.accept(LostSagaItemModItems.GOLDEN_EL_DORADO_IDOL.get());
				tabData.accept(LostSagaItemModItems.ICE_ORNAMENT.get());
				tabData.accept(LostSagaItemModItems.JUST_CUBE.get());
				tabData.accept(LostSagaItemModItems.LEARNER_UFO.get());
				tabData.accept(LostSagaItemModItems.MECHA_FISH.get());
				tabData.accept(LostSagaItemModItems.MECHA_FISH_20.get());
				tabData.accept(LostSagaItemModItems.MERMAID_PRINCE.get());
				tabData.accept(LostSagaItemModItems.MINIATURE_TIME_GATE.get());
				tabData.accept(LostSagaItemModItems.NUCLEAR_BOMB_DEBRIS.get());
				tabData.accept(LostSagaItemModItems.POETS_MANDOLIN.get());
				tabData.accept(LostSagaItemModItems.PRANKSTER_PENGUIN.get());
				tabData.accept(LostSagaItemModItems.RHYTHMIC_CUTTLEFISH.get());
				tabData.accept(LostSagaItemModItems.SEALED_GIGGLE_BOX.get());
				tabData.accept(LostSagaItemModItems.SHOOTING_STAR.get());
				tabData.accept(LostSagaItemModItems.SPACE_POLAR_BEAR.get());
				tabData.accept(LostSagaItemModItems.SUPER_COMPUTER.get());
				tabData.accept(LostSagaItemModItems.TIME_LOST_ENGINE.get());
				tabData.accept(LostSagaItemModItems.TIME_SPACE_COMPASS.get());
				tabData.accept(LostSagaItemModItems.GOLD_FISH.get());
				tabData.accept(LostSagaItemModItems.TREASURE_CHEST.get());
				tabData.accept(LostSagaItemModItems.TIMESPACE_CUBE.get());
				tabData.accept(LostSagaItemModItems.SPACE_WHALE.get());
				tabData.accept(LostSagaItemModItems.DEV_K_BOT.get());
				tabData.accept(LostSagaItemModItems.DEVK_GIFT_1.get());
				tabData.accept(LostSagaItemModItems.DEVK_GIFT_2.get());
				tabData.accept(LostSagaItemModItems.DEVK_GIFT_3.get());
				tabData.accept(LostSagaItemModItems.DEVK_GIFT_4.get());
				tabData.accept(LostSagaItemModItems.DEVK_GIFT_5.get());
				tabData.accept(LostSagaItemModItems.STARTERPACK_GIFT.get());
				tabData.accept(LostSagaItemModItems.MYSTERY_GIFT.get());
				tabData.accept(LostSagaItemModItems.DAILY_GIFT.get());
				tabData.accept(LostSagaItemModItems.DWARF_POTION.get());
				tabData.accept(LostSagaItemModItems.SUMMON_THUNDERBIRD_BOSS.get());
				// DIMENSIONAL_SHARD is also this tab's icon. Listing it here means the item shown
				// on the icon can be taken from the tab.
				tabData.accept(LostSagaItemModItems.DIMENSIONAL_SHARD.get());
				tabData.accept(LostSagaItemModItems.SOUL_STONE.get());
				tabData.accept(LostSagaItemModItems.SOUL_STONE_SHARD.get());
				// A block is not an item, so each block holder is resolved and asItem() converts
				// it to the item that places it. For a block with no registered item form,
				// asItem() yields air, so a new block belongs here only once its block item is
				// registered too. These eight calls are the only entries in the three tabs taken
				// from LostSagaItemModBlocks.
				tabData.accept(LostSagaItemModBlocks.DIMENSIONAL_ORE.get().asItem());
				tabData.accept(LostSagaItemModBlocks.DIMENSIONAL_DEEPSLATE_ORE.get().asItem());
				tabData.accept(LostSagaItemModBlocks.DIMENSIONAL_BLOCK.get().asItem());
				tabData.accept(LostSagaItemModBlocks.SOUL_STONE_ORE.get().asItem());
				tabData.accept(LostSagaItemModBlocks.SOUL_STONE_DEEPSLATE_ORE.get().asItem());
				tabData.accept(LostSagaItemModBlocks.GEAR_MIXER_BLOCK.get().asItem());
				tabData.accept(LostSagaItemModBlocks.DIMENSIONAL_ANVIL.get().asItem());
				tabData.accept(LostSagaItemModBlocks.EVOLUTION_TABLE.get().asItem());
				// After the blocks the list goes back to plain item holders, which are accepted
				// directly without any conversion.
				tabData.accept(LostSagaItemModItems.WILD_WEST_BGM.get());
				tabData.accept(LostSagaItemModItems.WATER_PARK_BGM.get());
				tabData.accept(LostSagaItemModItems.KOREAN_PLACE_BGM.get());
				tabData.accept(LostSagaItemModItems.MATRIX_BGM.get());
				tabData.accept(LostSagaItemModItems.PIRATE_BAY_BGM.get());
				tabData.accept(LostSagaItemModItems.BOOT_CAMP_BGM.get());
				tabData.accept(LostSagaItemModItems.CUBE_BGM.get());
				tabData.accept(LostSagaItemModItems.CRYSTAL_RIFT_BGM.get());
				tabData.accept(LostSagaItemModItems.DUCK_COIN.get());
				tabData.accept(LostSagaItemModItems.METAL_DETECTOR.get());
				tabData.accept(LostSagaItemModItems.METAL_ENDER.get());
				tabData.accept(LostSagaItemModItems.METAL_RED.get());
				tabData.accept(LostSagaItemModItems.METAL_DIAMOND.get());
				tabData.accept(LostSagaItemModItems.METAL_GOLD.get());
				// The UP_ entries form one continuous run through UP_LOOT. Adding a new member
				// inside this run keeps the family side by side on screen, while adding it
				// elsewhere splits them.
				tabData.accept(LostSagaItemModItems.UP_SPEED.get());
				tabData.accept(LostSagaItemModItems.UP_JUMP.get());
				tabData.accept(LostSagaItemModItems.UP_GLOW.get());
				tabData.accept(LostSagaItemModItems.UP_LUCK.get());
				tabData.accept(LostSagaItemModItems.UP_ORE.get());
				tabData.accept(LostSagaItemModItems.UP_ENERGY.get());
				tabData.accept(LostSagaItemModItems.UP_SHRIEK.get());
				tabData.accept(LostSagaItemModItems.UP_MAP.get());
				tabData.accept(LostSagaItemModItems.UP_VISION.get());
				tabData.accept(LostSagaItemModItems.UP_LUCK_SEA.get());
				tabData.accept(LostSagaItemModItems.UP_LURE.get());
				tabData.accept(LostSagaItemModItems.UP_EXP.get());
				tabData.accept(LostSagaItemModItems.UP_PESO.get());
				tabData.accept(LostSagaItemModItems.UP_LOOT.get());
				tabData.accept(LostSagaItemModItems.DEVK_FOSIL.get());
				tabData.accept(LostSagaItemModItems.ANCIENT_FLUTE.get());
				tabData.accept(LostSagaItemModItems.IRON_CASE.get());
				tabData.accept(LostSagaItemModItems.LOST_WIG.get());
				tabData.accept(LostSagaItemModItems.PRINCESS_MERMAID.get());
				tabData.accept(LostSagaItemModItems.STARBASE_PRINT.get());
				tabData.accept(LostSagaItemModItems.ANCIENT_CANNED_GODS.get());
				tabData.accept(LostSagaItemModItems.ANCIENT_TNT.get());
				tabData.accept(LostSagaItemModItems.ANGELIC_HALO_PIECES.get());
				tabData.accept(LostSagaItemModItems.BLUE_DRAGON_WING.get());
				tabData.accept(LostSagaItemModItems.BROKEN_ALARM_CLOCK.get());
				tabData.accept(LostSagaItemModItems.CLASS_NOTE.get());
				tabData.accept(LostSagaItemModItems.CLOD_OF_SOIL.get());
				tabData.accept(LostSagaItemModItems.COVERT_OPERATION_INSTRUCTION.get());
				tabData.accept(LostSagaItemModItems.DEAD_BATTERY.get());
				tabData.accept(LostSagaItemModItems.DEVK_PLUSHIE.get());
				tabData.accept(LostSagaItemModItems.DJ_DOO.get());
				tabData.accept(LostSagaItemModItems.EMPTY_BOOSTER_SUPPLY.get());
				tabData.accept(LostSagaItemModItems.FOREST_FRUIT.get());
				tabData.accept(LostSagaItemModItems.GOLDEN_DRAGONFLY.get());
				tabData.accept(LostSagaItemModItems.HIBERNATING_POLAR_BEAR.get());
				tabData.accept(LostSagaItemModItems.HOLLOW_MAGIC_LAMP.get());
				tabData.accept(LostSagaItemModItems.IFRIT_CRACK.get());
				tabData.accept(LostSagaItemModItems.INVITATION_TO_HELL.get());
				tabData.accept(LostSagaItemModItems.JACK_O_LANTERN.get());
				tabData.accept(LostSagaItemModItems.LEFTOVER_RICE_BOWL.get());
				tabData.accept(LostSagaItemModItems.LOCKED_CASE.get());
				tabData.accept(LostSagaItemModItems.LONELY_HEARTH.get());
				tabData.accept(LostSagaItemModItems.LOOSEN_ROPE.get());
				tabData.accept(LostSagaItemModItems.LOVE_LETTER.get());
				tabData.accept(LostSagaItemModItems.MAID_APRON.get());
				tabData.accept(LostSagaItemModItems.MECHA_FISH_MK3.get());
				tabData.accept(LostSagaItemModItems.NUKE_FOSSIL.get());
				tabData.accept(LostSagaItemModItems.OLD_SODA_BOTTLE.get());
				tabData.accept(LostSagaItemModItems.PHOENIX_FEATHER.get());
				tabData.accept(LostSagaItemModItems.PRIEST_ROBE_FABRIC.get());
				tabData.accept(LostSagaItemModItems.RAMEN_CUP.get());
				tabData.accept(LostSagaItemModItems.RED_VELVET_BOOK.get());
				tabData.accept(LostSagaItemModItems.RUSTY_KEY.get());
				tabData.accept(LostSagaItemModItems.SKADI_CRYSTAL.get());
				tabData.accept(LostSagaItemModItems.SNOW_FLACK.get());
				tabData.accept(LostSagaItemModItems.SUMMER_UNIFORM.get());
				tabData.accept(LostSagaItemModItems.TIME_SPACE_LASER_MISSLIE.get());
				tabData.accept(LostSagaItemModItems.TIME_SPACE_RADIO.get());
				tabData.accept(LostSagaItemModItems.TIME_SPACE_SHOVEL.get());
				// This is the last entry of the item tab; anything accepted after it appears at
				// the end. The withTabsBefore on the next line ties this tab's position to the
				// gear tab's id.
				tabData.accept(LostSagaItemModItems.TORTOISE_SHELL.get());
			}).withSearchBar().withTabsBefore(LOST_SAGA_GEAR_TAB.getId()).build());
	/**
	 * This tab is chained after LOST_SAGA_ITEM, giving the final order gear, items, medals.
	 * Changing either withTabsBefore argument reshuffles that order. Its icon uses MEDAL_GAUGE_1,
	 * which is also in the list below, so the icon item can be taken from the tab.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> LOST_SAGA_MEDAL = REGISTRY.register("lost_saga_medal",
			() -> CreativeModeTab.builder().title(Component.translatable("item_group.lost_saga_item.lost_saga_medal")).icon(() -> new ItemStack(LostSagaItemModItems.MEDAL_GAUGE_1.get())).displayItems((parameters, tabData) -> {
				// There are 83 medal entries, one per accept call, in on-screen order. Nothing
				// else in this file adds to the medal tab; the vanilla-tab handler below only
				// matches vanilla tab keys.
				tabData.accept(LostSagaItemModItems.MEDAL_KNIGHT.get());
				tabData.accept(LostSagaItemModItems.MEDAL_MEDIC.get());
				tabData.accept(LostSagaItemModItems.MEDAL_KIRIN.get());
				tabData.accept(LostSagaItemModItems.MEDAL_WINDY.get());
				tabData.accept(LostSagaItemModItems.MEDAL_SHIELD.get());
				tabData.accept(LostSagaItemModItems.MEDAL_PROTECT.get());
				tabData.accept(LostSagaItemModItems.MEDAL_ATTACK.get());
				tabData.accept(LostSagaItemModItems.MEDAL_DEFENSE.get());
				tabData.accept(LostSagaItemModItems.MEDAL_DEXTERITY.get());
				tabData.accept(LostSagaItemModItems.MEDAL_SPEED.get());
				tabData.accept(LostSagaItemModItems.MEDAL_ARMOR_CD.get());
				tabData.accept(LostSagaItemModItems.MEDAL_HELM_CD.get());
				tabData.accept(LostSagaItemModItems.MEDAL_ACC_CD.get());
				tabData.accept(LostSagaItemModItems.MEDAL_LOVE.get());
				tabData.accept(LostSagaItemModItems.MEDAL_DEVK.get());
				tabData.accept(LostSagaItemModItems.MEDAL_BURN.get());
				tabData.accept(LostSagaItemModItems.MEDAL_RAINBOW.get());
				// The five gauge medals are consecutive, so they sit side by side with gauge 1
				// first. Gauge 1 also serves as the tab icon.
				tabData.accept(LostSagaItemModItems.MEDAL_GAUGE_1.get());
				tabData.accept(LostSagaItemModItems.MEDAL_GAUGE_2.get());
				tabData.accept(LostSagaItemModItems.MEDAL_GAUGE_3.get());
				tabData.accept(LostSagaItemModItems.MEDAL_GAUGE_4.get());
				tabData.accept(LostSagaItemModItems.MEDAL_GAUGE_5.get());
				tabData.accept(LostSagaItemModItems.MEDAL_777.get());
				tabData.accept(LostSagaItemModItems.MEDAL_COWBOY.get());
				tabData.accept(LostSagaItemModItems.MEDAL_DEVIL.get());
				tabData.accept(LostSagaItemModItems.MEDAL_100.get());
				tabData.accept(LostSagaItemModItems.MEDAL_CSD.get());
				tabData.accept(LostSagaItemModItems.MEDAL_MONEY.get());
				tabData.accept(LostSagaItemModItems.MEDAL_HOOK.get());
				tabData.accept(LostSagaItemModItems.MEDAL_ALC.get());
				tabData.accept(LostSagaItemModItems.MEDAL_ARCANIST.get());
				tabData.accept(LostSagaItemModItems.MEDAL_ARTHUR.get());
				tabData.accept(LostSagaItemModItems.MEDAL_CLOVER.get());
				tabData.accept(LostSagaItemModItems.MEDAL_DRAGON.get());
				tabData.accept(LostSagaItemModItems.MEDAL_ASSASSIN.get());
				tabData.accept(LostSagaItemModItems.MEDAL_BERSERK.get());
				tabData.accept(LostSagaItemModItems.MEDAL_CHEMICAL.get());
				tabData.accept(LostSagaItemModItems.MEDAL_FISHING.get());
				tabData.accept(LostSagaItemModItems.MEDAL_FLASH.get());
				tabData.accept(LostSagaItemModItems.MEDAL_FLORIA.get());
				tabData.accept(LostSagaItemModItems.MEDAL_FIREMAGE.get());
				tabData.accept(LostSagaItemModItems.MEDAL_GARDENER.get());
				tabData.accept(LostSagaItemModItems.MEDAL_DRILL.get());
				tabData.accept(LostSagaItemModItems.MEDAL_FENRIR.get());
				tabData.accept(LostSagaItemModItems.MEDAL_GUMIHO.get());
				tabData.accept(LostSagaItemModItems.MEDAL_HERCULES.get());
				tabData.accept(LostSagaItemModItems.MEDAL_ICE_MAGE.get());
				tabData.accept(LostSagaItemModItems.MEDAL_INFANTRY.get());
				tabData.accept(LostSagaItemModItems.MEDAL_JOKER.get());
				tabData.accept(LostSagaItemModItems.MEDAL_LICH.get());
				tabData.accept(LostSagaItemModItems.MEDAL_JUSTICE.get());
				tabData.accept(LostSagaItemModItems.MEDAL_KAITO.get());
				tabData.accept(LostSagaItemModItems.MEDAL_LUCIFER.get());
				tabData.accept(LostSagaItemModItems.MEDAL_MAFIA.get());
				tabData.accept(LostSagaItemModItems.MEDAL_DEMON.get());
				tabData.accept(LostSagaItemModItems.MEDAL_MAGNET.get());
				tabData.accept(LostSagaItemModItems.MEDAL_MEPHIS.get());
				tabData.accept(LostSagaItemModItems.MEDAL_MIKAEL.get());
				tabData.accept(LostSagaItemModItems.MEDAL_POSEIDON.get());
				tabData.accept(LostSagaItemModItems.MEDAL_NECRO.get());
				tabData.accept(LostSagaItemModItems.MEDAL_NINJA.get());
				tabData.accept(LostSagaItemModItems.MEDAL_MUTANT.get());
				tabData.accept(LostSagaItemModItems.MEDAL_MINER.get());
				tabData.accept(LostSagaItemModItems.MEDAL_REAPER.get());
				tabData.accept(LostSagaItemModItems.MEDAL_REDHOOD.get());
				tabData.accept(LostSagaItemModItems.MEDAL_ROBIN.get());
				tabData.accept(LostSagaItemModItems.MEDAL_SALADIN.get());
				tabData.accept(LostSagaItemModItems.MEDAL_SHAMAN.get());
				tabData.accept(LostSagaItemModItems.MEDAL_STRIDER.get());
				tabData.accept(LostSagaItemModItems.MEDAL_THUNDERBIRD.get());
				tabData.accept(LostSagaItemModItems.MEDAL_TRAPPER.get());
				tabData.accept(LostSagaItemModItems.MEDAL_TROOPER.get());
				tabData.accept(LostSagaItemModItems.MEDAL_VIKING.get());
				tabData.accept(LostSagaItemModItems.MEDAL_VALKYRIE.get());
				tabData.accept(LostSagaItemModItems.MEDAL_JACK.get());
				// The numbered medals, such as the fish ones with suffixes 10, 30 and 50, are
				// separate items. They appear in ascending order only because of call position,
				// not through any sorting.
				tabData.accept(LostSagaItemModItems.MEDAL_FISH_10.get());
				tabData.accept(LostSagaItemModItems.MEDAL_FISH_30.get());
				tabData.accept(LostSagaItemModItems.MEDAL_FISH_50.get());
				tabData.accept(LostSagaItemModItems.MEDAL_RELIC_10.get());
				tabData.accept(LostSagaItemModItems.MEDAL_RELIC_30.get());
				tabData.accept(LostSagaItemModItems.MEDAL_RELIC_50.get());
				tabData.accept(LostSagaItemModItems.MEDAL_ENHANCE.get());
				// This is the last medal entry; the callback ends here and the tab's contents are
				// complete.
				tabData.accept(LostSagaItemModItems.MEDAL_DIAMOND.get());
			}).withSearchBar().withTabsBefore(LOST_SAGA_ITEM.getId()).build());

	/**
	 * Runs for each creative tab whenever its contents are built, vanilla and modded alike,
	 * including the three tabs above. The parameter is the event itself. Its accept adds to
	 * whichever tab is being built at the moment, so the key check below is the only thing keeping
	 * these items out of every other tab. Both branches call get() on item holders, so the items
	 * must be registered before tab contents are built.
	 */
	@SubscribeEvent public static void buildTabContentsVanilla(BuildCreativeModeTabContentsEvent tabData) {
		// Comparing tab keys with == works because ResourceKey instances are interned: the same
		// registry and id always give the same object. When the key is neither spawn eggs nor
		// tools and utilities, the method returns without adding anything.
		if (tabData.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
			// These 38 spawn eggs go into the vanilla spawn-egg tab in this order. None of them
			// appear in the mod's three tabs, so this branch is the only place in the creative
			// inventory where they can be picked.
			tabData.accept(LostSagaItemModItems.LICH_SUMMON_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.FENRIR_SUMMON_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.LICH_TOTEM_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.DR_SPIDER_SUMMON_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.SLIME_SUMMON_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.THUNDERBIRD_SUMMON_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.PHOENIX_TOTEM_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.DEVIL_WING_SUMMON_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.WIZARD_ROBE_CLONE_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.ARCANIST_PORTAL_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.BUGS_SUMMON_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.SANTA_SNOWMAN_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.GANGXI_HAT_SUMMON_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.ALTER_EGO_SUMMON_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.MOB_THUNDERBIRD_FEMALE_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.EXILE_SUMMON_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.WITCH_CAT_SUMMON_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.BLAZE_GUIDED_MISSILE_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.BILLIARD_ENTITY_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.MUMMY_STATUE_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.LICH_SKELETON_SUMMON_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.MECHANICAL_SUMMON_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.BARI_ENTITY_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.BARI_AREA_ENTITY_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.SITH_SABER_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.ANCIENT_SUMMON_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.SOUL_CLONE_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.FENRIR_WOLF_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.PRIEST_CROSS_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.PRIEST_ENTITY_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.ALPHA_HEX_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.SLIME_ENTITY_SUMMON_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.SUPER_CANON_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.PHARAOH_SNAKE_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.ALTER_EGO_CLONE_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.PHOENIX_MOB_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.LICH_UNDEAD_SUMMON_SPAWN_EGG.get());
			tabData.accept(LostSagaItemModItems.MEPHISTO_WING_SPAWN_EGG.get());
		} else if (tabData.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
			// The fishing rod is the only entry placed in the vanilla tools tab. An else-if is
			// enough because each event carries a single tab key, so at most one branch runs per
			// call.
			tabData.accept(LostSagaItemModItems.MOONLIGHT_FISHING_ROD.get());
		}
	}
}
