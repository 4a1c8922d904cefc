/*
 * Holds fixed sets of namespaced item ID strings sorted into groups, together with a membership
 * test covering three of those groups. Each set is built with Set.of, so it cannot be changed
 * after class load and has no defined iteration order. Callers must not rely on the order in which
 * the IDs are listed. Lookups compare the whole string exactly, case included, so an ID must carry
 * the "lost_saga_item:" namespace prefix to match. Set.of also rejects duplicate elements when the
 * class initialises, so adding an ID twice to one set fails at load time, not at lookup.
 */
package net.mcreator.lostsagaitem.quest;

import java.util.Set;

public class LostSagaQuestItemLists {
    /**
     * Armor IDs; one of the three groups that isGear accepts.
     */
    public static final Set<String> ARMOR_IDS = Set.of(
            "lost_saga_item:fenrir_costume", "lost_saga_item:lich_armor", "lost_saga_item:dr_spider_armor",
            "lost_saga_item:safety_armor", "lost_saga_item:bubble_costume", "lost_saga_item:phoenix_armor",
            "lost_saga_item:wizard_robe", "lost_saga_item:botanist_armor", "lost_saga_item:blaze_armor",
            "lost_saga_item:hades_armor", "lost_saga_item:avenger_armor", "lost_saga_item:bugs_armor",
            "lost_saga_item:santa_costume", "lost_saga_item:knight_armor", "lost_saga_item:engineer_armor",
            "lost_saga_item:barrier_armor", "lost_saga_item:berserk_armor", "lost_saga_item:joker_costume",
            "lost_saga_item:succubus_costume", "lost_saga_item:shadow_costume", "lost_saga_item:galaxy_robe",
            "lost_saga_item:arcanist_robe", "lost_saga_item:tyr_armor", "lost_saga_item:guardian_armor",
            "lost_saga_item:magnet_armor", "lost_saga_item:druid_armor", "lost_saga_item:earth_mage_robe",
            "lost_saga_item:billiard_costume", "lost_saga_item:robin_hood_costume", "lost_saga_item:witch_robe",
            "lost_saga_item:pharaoh_armor", "lost_saga_item:iceman_armor", "lost_saga_item:mechanical_armor",
            "lost_saga_item:glacier_armor", "lost_saga_item:bari_costume", "lost_saga_item:chi_master_robe",
            "lost_saga_item:kaito_costume", "lost_saga_item:furious_armor", "lost_saga_item:sith_costume",
            "lost_saga_item:parasite_armor", "lost_saga_item:hook_costume", "lost_saga_item:alter_ego_armor",
            "lost_saga_item:gangxi_robe", "lost_saga_item:fresut_costume", "lost_saga_item:monk_robe",
            "lost_saga_item:reaper_robe", "lost_saga_item:assassin_armor", "lost_saga_item:slime_costume",
            "lost_saga_item:exile_armor"
    );

    /**
     * Helm IDs; the second group that isGear accepts.
     */
    public static final Set<String> HELM_IDS = Set.of(
            "lost_saga_item:hades_crown", "lost_saga_item:lich_head", "lost_saga_item:breaker_hat",
            "lost_saga_item:laser_ears", "lost_saga_item:slime_hat", "lost_saga_item:thunderbird_head",
            "lost_saga_item:panda_head", "lost_saga_item:safety_helm", "lost_saga_item:bubble_circlet",
            "lost_saga_item:laser_goggles", "lost_saga_item:zeus_circlet", "lost_saga_item:arcanist_circlet",
            "lost_saga_item:eclipse_hat", "lost_saga_item:blaze_horn", "lost_saga_item:bunny_ears",
            "lost_saga_item:jester_hat", "lost_saga_item:super_helm", "lost_saga_item:lucifer_halo",
            "lost_saga_item:mikael_halo", "lost_saga_item:jinrah_mask", "lost_saga_item:gangxi_hat",
            "lost_saga_item:detective_hat", "lost_saga_item:floria_crown", "lost_saga_item:medic_helm",
            "lost_saga_item:arthur_crown", "lost_saga_item:musket_hat", "lost_saga_item:scientist_goggles",
            "lost_saga_item:paladin_helm", "lost_saga_item:vampire_circlet", "lost_saga_item:hook_hat",
            "lost_saga_item:lily_circlet", "lost_saga_item:ninja_mask", "lost_saga_item:elaim_ears",
            "lost_saga_item:running_back_helm", "lost_saga_item:galaxy_hat", "lost_saga_item:ice_mage_hat",
            "lost_saga_item:fire_mage_hat", "lost_saga_item:lightning_mage_hat", "lost_saga_item:priest_hat",
            "lost_saga_item:shaman_hat", "lost_saga_item:translocator", "lost_saga_item:stranger_circlet",
            "lost_saga_item:zorro_hat", "lost_saga_item:magnet_helmet", "lost_saga_item:exile_helm",
            "lost_saga_item:mask_mutant", "lost_saga_item:barrier_hat", "lost_saga_item:ice_man_circlet",
            "lost_saga_item:elf_headdress", "lost_saga_item:wing_helm", "lost_saga_item:kaito_hat",
            "lost_saga_item:shadow_mask", "lost_saga_item:slasher_mask", "lost_saga_item:bari_hat",
            "lost_saga_item:sith_helm", "lost_saga_item:ancient_helm", "lost_saga_item:guardian_helm",
            "lost_saga_item:dimensional_helm", "lost_saga_item:rainbow_helm", "lost_saga_item:gumiho_ears",
            "lost_saga_item:monk_hat", "lost_saga_item:soul_hat", "lost_saga_item:druid_circlet",
            "lost_saga_item:shennong_horn", "lost_saga_item:parasite_helm", "lost_saga_item:valkyrie_helm",
            "lost_saga_item:gardener_hat", "lost_saga_item:space_lord_hat", "lost_saga_item:alter_ego_circlet",
            "lost_saga_item:fresut_hat", "lost_saga_item:earth_mage_hat", "lost_saga_item:knight_helmet",
            "lost_saga_item:reaper_hood", "lost_saga_item:phoenix_circlet", "lost_saga_item:pharaoh_helm",
            "lost_saga_item:tyr_helm"
    );

    /**
     * IDs in the ACC group; the third group that isGear accepts, even though some entries are
     * named like bows or instruments.
     */
    public static final Set<String> ACC_IDS = Set.of(
            "lost_saga_item:exile_cloak", "lost_saga_item:karna_bow", "lost_saga_item:hercules_bow",
            "lost_saga_item:zhuge_liang_lute", "lost_saga_item:arthur_cloak", "lost_saga_item:knight_cape",
            "lost_saga_item:safety_box", "lost_saga_item:wing_phoenix", "lost_saga_item:devil_wing",
            "lost_saga_item:priest_wing", "lost_saga_item:magnet_wing", "lost_saga_item:chaotic_doll",
            "lost_saga_item:hong_gil_dong_chi", "lost_saga_item:medic_jetpack", "lost_saga_item:death_cloak",
            "lost_saga_item:size_bag", "lost_saga_item:indian_stinger", "lost_saga_item:despair_dagger",
            "lost_saga_item:mega_rod", "lost_saga_item:fujin_cloak", "lost_saga_item:druid_cloak",
            "lost_saga_item:arcanist_cloak", "lost_saga_item:angelic_wing", "lost_saga_item:war_horn",
            "lost_saga_item:magic_dice", "lost_saga_item:lich_cloak", "lost_saga_item:alter_ego_cloak",
            "lost_saga_item:viking_shield", "lost_saga_item:mutant_cape", "lost_saga_item:galaxy_cloak",
            "lost_saga_item:parasite_cloak", "lost_saga_item:shadow_belt", "lost_saga_item:slasher_sign",
            "lost_saga_item:bari_trinket", "lost_saga_item:guardian_cape", "lost_saga_item:flamethrower",
            "lost_saga_item:rainbow_vulcan", "lost_saga_item:gumiho_tails", "lost_saga_item:blaze_cape",
            "lost_saga_item:kaito_cloak", "lost_saga_item:ice_cape", "lost_saga_item:fire_cape",
            "lost_saga_item:vulcan_smoke", "lost_saga_item:hook_parrot", "lost_saga_item:slime_orb",
            "lost_saga_item:iceman_cape", "lost_saga_item:reaper_scroll", "lost_saga_item:tyr_cloak",
            "lost_saga_item:fresut_cape", "lost_saga_item:taekwon_sign"
    );

    /**
     * Weapon IDs; not included in isGear, so a caller must test this set directly.
     */
    public static final Set<String> WEAPON_IDS = Set.of(
            "lost_saga_item:alpha_spear", "lost_saga_item:fire_mage_staff", "lost_saga_item:lightning_mage_staff",
            "lost_saga_item:ice_mage_staff", "lost_saga_item:dark_seas_saber", "lost_saga_item:magic_sword",
            "lost_saga_item:knight_sword", "lost_saga_item:hook_hand", "lost_saga_item:berserk_sword",
            "lost_saga_item:reaper_weapon", "lost_saga_item:medic_weapon", "lost_saga_item:timegate_sword",
            "lost_saga_item:viking_weapon", "lost_saga_item:miner_weapon", "lost_saga_item:zhuge_liang_fan",
            "lost_saga_item:lich_scythe", "lost_saga_item:stranger_book", "lost_saga_item:bari_fan",
            "lost_saga_item:mephisto_sword", "lost_saga_item:kaito_wand", "lost_saga_item:fresut_wp",
            "lost_saga_item:demon_lord_axe", "lost_saga_item:floria_staff"
    );

    /**
     * Disc IDs; also outside isGear, and tested only by reading the set directly.
     */
    public static final Set<String> DISC_IDS = Set.of(
            "lost_saga_item:wild_west_bgm",
            "lost_saga_item:water_park_bgm",
            "lost_saga_item:korean_place_bgm",
            "lost_saga_item:matrix_bgm",
            "lost_saga_item:pirate_bay_bgm",
            "lost_saga_item:cube_bgm",
            "lost_saga_item:boot_camp_bgm",
            "lost_saga_item:crystal_rift_bgm"
    );

    /**
     * Returns true as soon as any of the three gear sets contains the ID, checked in the order
     * armor, helm, ACC. Because Set.of collections reject null lookups, passing null throws a
     * NullPointerException instead of returning false.
     */
    public static boolean isGear(String id) {
        return ARMOR_IDS.contains(id) || HELM_IDS.contains(id) || ACC_IDS.contains(id);
    }
}
