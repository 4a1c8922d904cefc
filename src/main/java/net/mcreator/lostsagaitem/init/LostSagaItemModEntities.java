/*
 * Registers all of the mod's entity types through one deferred register and feeds them into two
 * setup events on the mod event bus. Each holder field is created by register during static
 * initialisation, which only queues a supplier; the types themselves are built when the register
 * fires. The spawn-placement handler forwards its event to each type's static init, and the
 * attribute handler pairs each type with the map its createAttributes builds. Both handlers read
 * holders with get(), so they depend on registration having run first. The five types in
 * MobCategory.MISC appear in neither handler, and every other type appears once in each.
 */
package net.mcreator.lostsagaitem.init;

import net.mcreator.lostsagaitem.entity.AlphaHexEntity;
import net.mcreator.lostsagaitem.entity.AlterEgoCloneEntity;
import net.mcreator.lostsagaitem.entity.AlterEgoSummonEntity;
import net.mcreator.lostsagaitem.entity.AncientSummonEntity;
import net.mcreator.lostsagaitem.entity.ArcanistPortalEntity;
import net.mcreator.lostsagaitem.entity.BariAreaEntityEntity;
import net.mcreator.lostsagaitem.entity.BariEntityEntity;
import net.mcreator.lostsagaitem.entity.BariFlyEntity;
import net.mcreator.lostsagaitem.entity.BilliardEntityEntity;
import net.mcreator.lostsagaitem.entity.BlazeGuidedMissileEntity;
import net.mcreator.lostsagaitem.entity.BugsSummonEntity;
import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.entity.DevilWingSummonEntity;
import net.mcreator.lostsagaitem.entity.DrSpiderSummonEntity;
import net.mcreator.lostsagaitem.entity.ExileSummonEntity;
import net.mcreator.lostsagaitem.entity.FenrirSummonEntity;
import net.mcreator.lostsagaitem.entity.FenrirWolfEntity;
import net.mcreator.lostsagaitem.entity.FresutBulletEntity;
import net.mcreator.lostsagaitem.entity.GangxiHatSummonEntity;
import net.mcreator.lostsagaitem.entity.IcemanIceEntity;
import net.mcreator.lostsagaitem.entity.IndianProjectileEntity;
import net.mcreator.lostsagaitem.entity.LichDragonEntity;
import net.mcreator.lostsagaitem.entity.LichSkeletonSummonEntity;
import net.mcreator.lostsagaitem.entity.LichSummonEntity;
import net.mcreator.lostsagaitem.entity.LichTotemEntity;
import net.mcreator.lostsagaitem.entity.LichUndeadSummonEntity;
import net.mcreator.lostsagaitem.entity.MechanicalSummonEntity;
import net.mcreator.lostsagaitem.entity.MephistoWingEntity;
import net.mcreator.lostsagaitem.entity.MobMaidEntity;
import net.mcreator.lostsagaitem.entity.MobMephistoEntity;
import net.mcreator.lostsagaitem.entity.MobThunderbirdEntity;
import net.mcreator.lostsagaitem.entity.MobThunderbirdFemaleEntity;
import net.mcreator.lostsagaitem.entity.MummyStatueEntity;
import net.mcreator.lostsagaitem.entity.PharaohSnakeEntity;
import net.mcreator.lostsagaitem.entity.PhoenixMobEntity;
import net.mcreator.lostsagaitem.entity.PhoenixTotemEntity;
import net.mcreator.lostsagaitem.entity.PriestCrossEntity;
import net.mcreator.lostsagaitem.entity.PriestEntityEntity;
import net.mcreator.lostsagaitem.entity.SantaSnowmanEntity;
import net.mcreator.lostsagaitem.entity.SantaSnowmanProjectileEntity;
import net.mcreator.lostsagaitem.entity.SithSaberEntity;
import net.mcreator.lostsagaitem.entity.SlasherProjectileEntity;
import net.mcreator.lostsagaitem.entity.SlimeEntitySummonEntity;
import net.mcreator.lostsagaitem.entity.SlimeLiquidEntity;
import net.mcreator.lostsagaitem.entity.SlimeMiniEntity;
import net.mcreator.lostsagaitem.entity.SlimeSummonEntity;
import net.mcreator.lostsagaitem.entity.SoulCloneEntity;
import net.mcreator.lostsagaitem.entity.StrangerBulletEntity;
import net.mcreator.lostsagaitem.entity.SuperCanonEntity;
import net.mcreator.lostsagaitem.entity.ThunderbirdSummonBossEntity;
import net.mcreator.lostsagaitem.entity.ThunderbirdSummonEntity;
import net.mcreator.lostsagaitem.entity.UndeadEntity;
import net.mcreator.lostsagaitem.entity.WitchCatSummonEntity;
import net.mcreator.lostsagaitem.entity.WizardRobeCloneEntity;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The string is the registry path, and the constant repeats it in upper case. Entity types exist
 * only after REGISTRY is attached to the mod event bus, so get() on a holder throws before that.
 */
@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
public class LostSagaItemModEntities {

	/**
	 * Must stay declared above every holder: static fields initialise in textual order, and each
	 * holder's initialiser calls register, which would find REGISTRY still null if it came later.
	 * The namespace prefixes every path below, as in lost_saga_item:alpha_hex.
	 */
	public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "lost_saga_item");

	/**
	 * sized takes hitbox width then height in blocks, so this type is 0.8 wide and 1.0 tall. The
	 * explicit type argument on of() makes the builder's type match the constructor reference and
	 * the holder's declared type.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<AlphaHexEntity>> ALPHA_HEX = register("alpha_hex",
			EntityType.Builder.<AlphaHexEntity>of(AlphaHexEntity::new, MobCategory.MONSTER).sized(0.8f, 1.0f));
	/**
	 * 0.6 by 1.8 is the vanilla player hitbox, a size many of the types below reuse.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<AlterEgoCloneEntity>> ALTER_EGO_CLONE = register("alter_ego_clone",
			EntityType.Builder.<AlterEgoCloneEntity>of(AlterEgoCloneEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	public static final DeferredHolder<EntityType<?>, EntityType<AlterEgoSummonEntity>> ALTER_EGO_SUMMON = register("alter_ego_summon",
			EntityType.Builder.<AlterEgoSummonEntity>of(AlterEgoSummonEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	/**
	 * At 2.7 blocks this is the tallest hitbox in the list.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<AncientSummonEntity>> ANCIENT_SUMMON = register("ancient_summon",
			EntityType.Builder.<AncientSummonEntity>of(AncientSummonEntity::new, MobCategory.MONSTER).sized(1.4f, 2.7f));
	public static final DeferredHolder<EntityType<?>, EntityType<ArcanistPortalEntity>> ARCANIST_PORTAL = register("arcanist_portal",
			EntityType.Builder.<ArcanistPortalEntity>of(ArcanistPortalEntity::new, MobCategory.MONSTER).sized(0.6f, 0.6f));
	public static final DeferredHolder<EntityType<?>, EntityType<BariAreaEntityEntity>> BARI_AREA_ENTITY = register("bari_area_entity",
			EntityType.Builder.<BariAreaEntityEntity>of(BariAreaEntityEntity::new, MobCategory.MONSTER).sized(1.0f, 0.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<BariEntityEntity>> BARI_ENTITY = register("bari_entity",
			EntityType.Builder.<BariEntityEntity>of(BariEntityEntity::new, MobCategory.MONSTER).sized(0.6f, 0.6f));
	public static final DeferredHolder<EntityType<?>, EntityType<BariFlyEntity>> BARI_FLY = register("bari_fly",
			EntityType.Builder.<BariFlyEntity>of(BariFlyEntity::new, MobCategory.MONSTER).sized(0.5f, 0.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<BilliardEntityEntity>> BILLIARD_ENTITY = register("billiard_entity",
			EntityType.Builder.<BilliardEntityEntity>of(BilliardEntityEntity::new, MobCategory.MONSTER).sized(0.3f, 0.9f));
	/**
	 * Registered as MONSTER and given attributes below, so unlike the MISC projectiles this
	 * missile type is a living entity; registerAttributes could not accept it otherwise.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<BlazeGuidedMissileEntity>> BLAZE_GUIDED_MISSILE = register("blaze_guided_missile",
			EntityType.Builder.<BlazeGuidedMissileEntity>of(BlazeGuidedMissileEntity::new, MobCategory.MONSTER).sized(0.5f, 0.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<BugsSummonEntity>> BUGS_SUMMON = register("bugs_summon",
			EntityType.Builder.<BugsSummonEntity>of(BugsSummonEntity::new, MobCategory.MONSTER).sized(0.3f, 0.3f));
	public static final DeferredHolder<EntityType<?>, EntityType<DeveloperKEntity>> DEVELOPER_K = register("developer_k",
			EntityType.Builder.<DeveloperKEntity>of(DeveloperKEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	public static final DeferredHolder<EntityType<?>, EntityType<DevilWingSummonEntity>> DEVIL_WING_SUMMON = register("devil_wing_summon",
			EntityType.Builder.<DevilWingSummonEntity>of(DevilWingSummonEntity::new, MobCategory.MONSTER).sized(0.5f, 0.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<DrSpiderSummonEntity>> DR_SPIDER_SUMMON = register("dr_spider_summon",
			EntityType.Builder.<DrSpiderSummonEntity>of(DrSpiderSummonEntity::new, MobCategory.MONSTER).sized(1.4f, 0.9f));
	public static final DeferredHolder<EntityType<?>, EntityType<ExileSummonEntity>> EXILE_SUMMON = register("exile_summon",
			EntityType.Builder.<ExileSummonEntity>of(ExileSummonEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	public static final DeferredHolder<EntityType<?>, EntityType<FenrirSummonEntity>> FENRIR_SUMMON = register("fenrir_summon",
			EntityType.Builder.<FenrirSummonEntity>of(FenrirSummonEntity::new, MobCategory.MONSTER).sized(1.0f, 1.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<FenrirWolfEntity>> FENRIR_WOLF = register("fenrir_wolf",
			EntityType.Builder.<FenrirWolfEntity>of(FenrirWolfEntity::new, MobCategory.MONSTER).sized(0.6f, 0.85f));
	/**
	 * Like the missile above, this bullet is still a living type, so it also gets a placement call
	 * and an attribute map.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<FresutBulletEntity>> FRESUT_BULLET = register("fresut_bullet",
			EntityType.Builder.<FresutBulletEntity>of(FresutBulletEntity::new, MobCategory.MONSTER).sized(0.5f, 0.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<GangxiHatSummonEntity>> GANGXI_HAT_SUMMON = register("gangxi_hat_summon",
			EntityType.Builder.<GangxiHatSummonEntity>of(GangxiHatSummonEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	/**
	 * One of the five MISC types; none of them has a line in either handler below, so they get no
	 * placement call and no attribute map.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<IcemanIceEntity>> ICEMAN_ICE = register("iceman_ice",
			EntityType.Builder.<IcemanIceEntity>of(IcemanIceEntity::new, MobCategory.MISC).sized(0.5f, 0.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<IndianProjectileEntity>> INDIAN_PROJECTILE = register("indian_projectile",
			EntityType.Builder.<IndianProjectileEntity>of(IndianProjectileEntity::new, MobCategory.MISC).sized(0.5f, 0.5f));
	/**
	 * At 2.0 blocks wide this is the widest hitbox in the list.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<LichDragonEntity>> LICH_DRAGON = register("lich_dragon",
			EntityType.Builder.<LichDragonEntity>of(LichDragonEntity::new, MobCategory.MONSTER).sized(2.0f, 1.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<LichSkeletonSummonEntity>> LICH_SKELETON_SUMMON = register("lich_skeleton_summon",
			EntityType.Builder.<LichSkeletonSummonEntity>of(LichSkeletonSummonEntity::new, MobCategory.MONSTER).sized(0.6f, 1.99f));
	public static final DeferredHolder<EntityType<?>, EntityType<LichSummonEntity>> LICH_SUMMON = register("lich_summon",
			EntityType.Builder.<LichSummonEntity>of(LichSummonEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	public static final DeferredHolder<EntityType<?>, EntityType<LichTotemEntity>> LICH_TOTEM = register("lich_totem",
			EntityType.Builder.<LichTotemEntity>of(LichTotemEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	public static final DeferredHolder<EntityType<?>, EntityType<LichUndeadSummonEntity>> LICH_UNDEAD_SUMMON = register("lich_undead_summon",
			EntityType.Builder.<LichUndeadSummonEntity>of(LichUndeadSummonEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	public static final DeferredHolder<EntityType<?>, EntityType<MechanicalSummonEntity>> MECHANICAL_SUMMON = register("mechanical_summon",
			EntityType.Builder.<MechanicalSummonEntity>of(MechanicalSummonEntity::new, MobCategory.MONSTER).sized(0.8f, 1.0f));
	public static final DeferredHolder<EntityType<?>, EntityType<MephistoWingEntity>> MEPHISTO_WING = register("mephisto_wing",
			EntityType.Builder.<MephistoWingEntity>of(MephistoWingEntity::new, MobCategory.MONSTER).sized(0.6f, 0.6f));
	/**
	 * The only CREATURE-category entry; every other non-MISC type here is registered as MONSTER.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<MobMaidEntity>> MOB_MAID = register("mob_maid",
			EntityType.Builder.<MobMaidEntity>of(MobMaidEntity::new, MobCategory.CREATURE).sized(0.6f, 1.8f));
	public static final DeferredHolder<EntityType<?>, EntityType<MobMephistoEntity>> MOB_MEPHISTO = register("mob_mephisto",
			EntityType.Builder.<MobMephistoEntity>of(MobMephistoEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	public static final DeferredHolder<EntityType<?>, EntityType<MobThunderbirdEntity>> MOB_THUNDERBIRD = register("mob_thunderbird",
			EntityType.Builder.<MobThunderbirdEntity>of(MobThunderbirdEntity::new, MobCategory.MONSTER).sized(1.5f, 1.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<MobThunderbirdFemaleEntity>> MOB_THUNDERBIRD_FEMALE = register("mob_thunderbird_female",
			EntityType.Builder.<MobThunderbirdFemaleEntity>of(MobThunderbirdFemaleEntity::new, MobCategory.MONSTER).sized(1.5f, 1.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<MummyStatueEntity>> MUMMY_STATUE = register("mummy_statue",
			EntityType.Builder.<MummyStatueEntity>of(MummyStatueEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	public static final DeferredHolder<EntityType<?>, EntityType<PharaohSnakeEntity>> PHARAOH_SNAKE = register("pharaoh_snake",
			EntityType.Builder.<PharaohSnakeEntity>of(PharaohSnakeEntity::new, MobCategory.MONSTER).sized(0.6f, 0.4f));
	public static final DeferredHolder<EntityType<?>, EntityType<PhoenixMobEntity>> PHOENIX_MOB = register("phoenix_mob",
			EntityType.Builder.<PhoenixMobEntity>of(PhoenixMobEntity::new, MobCategory.MONSTER).sized(1.4f, 0.9f));
	public static final DeferredHolder<EntityType<?>, EntityType<PhoenixTotemEntity>> PHOENIX_TOTEM = register("phoenix_totem",
			EntityType.Builder.<PhoenixTotemEntity>of(PhoenixTotemEntity::new, MobCategory.MONSTER).sized(1.4f, 0.6f));
	public static final DeferredHolder<EntityType<?>, EntityType<PriestCrossEntity>> PRIEST_CROSS = register("priest_cross",
			EntityType.Builder.<PriestCrossEntity>of(PriestCrossEntity::new, MobCategory.MONSTER).sized(0.8f, 1.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<PriestEntityEntity>> PRIEST_ENTITY = register("priest_entity",
			EntityType.Builder.<PriestEntityEntity>of(PriestEntityEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	/**
	 * 0.7 by 1.9 gives the snowman a slightly larger box than the 0.6 by 1.8 entries.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<SantaSnowmanEntity>> SANTA_SNOWMAN = register("santa_snowman",
			EntityType.Builder.<SantaSnowmanEntity>of(SantaSnowmanEntity::new, MobCategory.MONSTER).sized(0.7f, 1.9f));
	/**
	 * SantaSnowmanEntity.performRangedAttack calls get() on this holder for every snowball it
	 * throws, so the type must be registered before any snowman attacks. Its class is a Snowball
	 * subclass, which is why it has no attribute line.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<SantaSnowmanProjectileEntity>> SANTA_SNOWMAN_PROJECTILE = register("santa_snowman_projectile",
			EntityType.Builder.<SantaSnowmanProjectileEntity>of(SantaSnowmanProjectileEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));
	/**
	 * 0.1 by 0.1 is the smallest hitbox in the list.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<SithSaberEntity>> SITH_SABER = register("sith_saber",
			EntityType.Builder.<SithSaberEntity>of(SithSaberEntity::new, MobCategory.MONSTER).sized(0.1f, 0.1f));
	/**
	 * Built as a thrown item projectile that discards itself on any server-side hit; being
	 * non-living, it needs no attributes.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<SlasherProjectileEntity>> SLASHER_PROJECTILE = register("slasher_projectile",
			EntityType.Builder.<SlasherProjectileEntity>of(SlasherProjectileEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));
	public static final DeferredHolder<EntityType<?>, EntityType<SlimeEntitySummonEntity>> SLIME_ENTITY_SUMMON = register("slime_entity_summon",
			EntityType.Builder.<SlimeEntitySummonEntity>of(SlimeEntitySummonEntity::new, MobCategory.MONSTER).sized(0.6f, 0.6f));
	public static final DeferredHolder<EntityType<?>, EntityType<SlimeLiquidEntity>> SLIME_LIQUID = register("slime_liquid",
			EntityType.Builder.<SlimeLiquidEntity>of(SlimeLiquidEntity::new, MobCategory.MONSTER).sized(1.0f, 1.0f));
	public static final DeferredHolder<EntityType<?>, EntityType<SlimeMiniEntity>> SLIME_MINI = register("slime_mini",
			EntityType.Builder.<SlimeMiniEntity>of(SlimeMiniEntity::new, MobCategory.MONSTER).sized(0.5f, 0.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<SlimeSummonEntity>> SLIME_SUMMON = register("slime_summon",
			EntityType.Builder.<SlimeSummonEntity>of(SlimeSummonEntity::new, MobCategory.MONSTER).sized(0.6f, 0.6f));
	public static final DeferredHolder<EntityType<?>, EntityType<SoulCloneEntity>> SOUL_CLONE = register("soul_clone",
			EntityType.Builder.<SoulCloneEntity>of(SoulCloneEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	/**
	 * Shares the 0.25 cube of the other thrown projectiles and, like the slasher, discards itself
	 * on its first server-side hit.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<StrangerBulletEntity>> STRANGER_BULLET = register("stranger_bullet",
			EntityType.Builder.<StrangerBulletEntity>of(StrangerBulletEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));
	/**
	 * A 1.0 cube whose entity turns its own AI off in the constructor, so only other code moves or
	 * turns it.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<SuperCanonEntity>> SUPER_CANON = register("super_canon",
			EntityType.Builder.<SuperCanonEntity>of(SuperCanonEntity::new, MobCategory.MONSTER).sized(1.0f, 1.0f));
	public static final DeferredHolder<EntityType<?>, EntityType<ThunderbirdSummonEntity>> THUNDERBIRD_SUMMON = register("thunderbird_summon",
			EntityType.Builder.<ThunderbirdSummonEntity>of(ThunderbirdSummonEntity::new, MobCategory.MONSTER).sized(0.9f, 0.9f));
	public static final DeferredHolder<EntityType<?>, EntityType<ThunderbirdSummonBossEntity>> THUNDERBIRD_SUMMON_BOSS = register("thunderbird_summon_boss",
			EntityType.Builder.<ThunderbirdSummonBossEntity>of(ThunderbirdSummonBossEntity::new, MobCategory.MONSTER).sized(0.9f, 0.9f));
	/**
	 * Unlike most entity classes shown, UndeadEntity's constructor leaves xpReward untouched, so
	 * it keeps whatever experience reward Monster sets.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<UndeadEntity>> UNDEAD = register("undead",
			EntityType.Builder.<UndeadEntity>of(UndeadEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	public static final DeferredHolder<EntityType<?>, EntityType<WitchCatSummonEntity>> WITCH_CAT_SUMMON = register("witch_cat_summon",
			EntityType.Builder.<WitchCatSummonEntity>of(WitchCatSummonEntity::new, MobCategory.MONSTER).sized(0.6f, 0.7f));
	/**
	 * Last holder; the list runs alphabetically by path, and both handlers below follow the same
	 * order, which makes a missing line easy to spot.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<WizardRobeCloneEntity>> WIZARD_ROBE_CLONE = register("wizard_robe_clone",
			EntityType.Builder.<WizardRobeCloneEntity>of(WizardRobeCloneEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));

	/**
	 * The builder is only built inside the supplier, when the registry fires.
	 */
	private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> register(String registryname, EntityType.Builder<T> entityTypeBuilder) {
		// build receives the same path string that names the registry entry, so the two can't
		// drift apart. The holder comes back straight away and stays unresolved until the register
		// fires.
		return REGISTRY.register(registryname, () -> entityTypeBuilder.build(registryname));
	}

	/**
	 * Each entity's init decides its own placement rules; most register none.
	 */
	@SubscribeEvent
	public static void init(RegisterSpawnPlacementsEvent event) {
		// Calls follow the holder order minus the MISC types. The shown entity inits
		// (PriestEntityEntity, SantaSnowmanEntity, SlimeLiquidEntity, SlimeMiniEntity,
		// SuperCanonEntity, UndeadEntity, WitchCatSummonEntity) have empty bodies, so for those
		// types this event adds no placement rule.
		AlphaHexEntity.init(event);
		AlterEgoCloneEntity.init(event);
		AlterEgoSummonEntity.init(event);
		AncientSummonEntity.init(event);
		ArcanistPortalEntity.init(event);
		BariAreaEntityEntity.init(event);
		BariEntityEntity.init(event);
		BariFlyEntity.init(event);
		BilliardEntityEntity.init(event);
		BlazeGuidedMissileEntity.init(event);
		BugsSummonEntity.init(event);
		DeveloperKEntity.init(event);
		DevilWingSummonEntity.init(event);
		DrSpiderSummonEntity.init(event);
		ExileSummonEntity.init(event);
		FenrirSummonEntity.init(event);
		FenrirWolfEntity.init(event);
		// FresutBulletEntity takes part here although it is a bullet, since it is registered as a
		// living MONSTER type.
		FresutBulletEntity.init(event);
		GangxiHatSummonEntity.init(event);
		// The MISC types ICEMAN_ICE and INDIAN_PROJECTILE fall between GANGXI_HAT_SUMMON and
		// LICH_DRAGON in the holder list and are skipped here.
		LichDragonEntity.init(event);
		LichSkeletonSummonEntity.init(event);
		LichSummonEntity.init(event);
		LichTotemEntity.init(event);
		LichUndeadSummonEntity.init(event);
		MechanicalSummonEntity.init(event);
		MephistoWingEntity.init(event);
		MobMaidEntity.init(event);
		MobMephistoEntity.init(event);
		MobThunderbirdEntity.init(event);
		MobThunderbirdFemaleEntity.init(event);
		MummyStatueEntity.init(event);
		PharaohSnakeEntity.init(event);
		PhoenixMobEntity.init(event);
		PhoenixTotemEntity.init(event);
		PriestCrossEntity.init(event);
		PriestEntityEntity.init(event);
		// SantaSnowmanEntity.init is empty, so the snowman gets no placement rule; its
		// SANTA_SNOWMAN_PROJECTILE sibling, being MISC, is left out entirely.
		SantaSnowmanEntity.init(event);
		SithSaberEntity.init(event);
		// SLASHER_PROJECTILE, which sits between SITH_SABER and SLIME_ENTITY_SUMMON in the
		// holders, has no call here.
		SlimeEntitySummonEntity.init(event);
		SlimeLiquidEntity.init(event);
		SlimeMiniEntity.init(event);
		SlimeSummonEntity.init(event);
		SoulCloneEntity.init(event);
		// STRANGER_BULLET, between SOUL_CLONE and SUPER_CANON in the holders, is left out as a
		// MISC type.
		SuperCanonEntity.init(event);
		ThunderbirdSummonEntity.init(event);
		ThunderbirdSummonBossEntity.init(event);
		UndeadEntity.init(event);
		WitchCatSummonEntity.init(event);
		// Last call; a living type added to the holders needs its own line here and in
		// registerAttributes.
		WizardRobeCloneEntity.init(event);
	}

	/**
	 * Every living type needs its attributes here, or creating it fails.
	 */
	@SubscribeEvent
	public static void registerAttributes(EntityAttributeCreationEvent event) {
		// The event's put only accepts types of LivingEntity subclasses, which is why the
		// non-living MISC projectiles are absent. In the shown classes each createAttributes
		// returns a builder started from Mob.createMobAttributes, and build() turns it into the
		// fixed map the type will use; get() resolves because the register has fired before this
		// event.
		event.put(ALPHA_HEX.get(), AlphaHexEntity.createAttributes().build());
		event.put(ALTER_EGO_CLONE.get(), AlterEgoCloneEntity.createAttributes().build());
		event.put(ALTER_EGO_SUMMON.get(), AlterEgoSummonEntity.createAttributes().build());
		event.put(ANCIENT_SUMMON.get(), AncientSummonEntity.createAttributes().build());
		event.put(ARCANIST_PORTAL.get(), ArcanistPortalEntity.createAttributes().build());
		event.put(BARI_AREA_ENTITY.get(), BariAreaEntityEntity.createAttributes().build());
		event.put(BARI_ENTITY.get(), BariEntityEntity.createAttributes().build());
		event.put(BARI_FLY.get(), BariFlyEntity.createAttributes().build());
		event.put(BILLIARD_ENTITY.get(), BilliardEntityEntity.createAttributes().build());
		event.put(BLAZE_GUIDED_MISSILE.get(), BlazeGuidedMissileEntity.createAttributes().build());
		event.put(BUGS_SUMMON.get(), BugsSummonEntity.createAttributes().build());
		event.put(DEVELOPER_K.get(), DeveloperKEntity.createAttributes().build());
		event.put(DEVIL_WING_SUMMON.get(), DevilWingSummonEntity.createAttributes().build());
		event.put(DR_SPIDER_SUMMON.get(), DrSpiderSummonEntity.createAttributes().build());
		event.put(EXILE_SUMMON.get(), ExileSummonEntity.createAttributes().build());
		event.put(FENRIR_SUMMON.get(), FenrirSummonEntity.createAttributes().build());
		event.put(FENRIR_WOLF.get(), FenrirWolfEntity.createAttributes().build());
		event.put(FRESUT_BULLET.get(), FresutBulletEntity.createAttributes().build());
		event.put(GANGXI_HAT_SUMMON.get(), GangxiHatSummonEntity.createAttributes().build());
		event.put(LICH_DRAGON.get(), LichDragonEntity.createAttributes().build());
		event.put(LICH_SKELETON_SUMMON.get(), LichSkeletonSummonEntity.createAttributes().build());
		event.put(LICH_SUMMON.get(), LichSummonEntity.createAttributes().build());
		event.put(LICH_TOTEM.get(), LichTotemEntity.createAttributes().build());
		event.put(LICH_UNDEAD_SUMMON.get(), LichUndeadSummonEntity.createAttributes().build());
		event.put(MECHANICAL_SUMMON.get(), MechanicalSummonEntity.createAttributes().build());
		event.put(MEPHISTO_WING.get(), MephistoWingEntity.createAttributes().build());
		event.put(MOB_MAID.get(), MobMaidEntity.createAttributes().build());
		event.put(MOB_MEPHISTO.get(), MobMephistoEntity.createAttributes().build());
		event.put(MOB_THUNDERBIRD.get(), MobThunderbirdEntity.createAttributes().build());
		event.put(MOB_THUNDERBIRD_FEMALE.get(), MobThunderbirdFemaleEntity.createAttributes().build());
		event.put(MUMMY_STATUE.get(), MummyStatueEntity.createAttributes().build());
		event.put(PHARAOH_SNAKE.get(), PharaohSnakeEntity.createAttributes().build());
		event.put(PHOENIX_MOB.get(), PhoenixMobEntity.createAttributes().build());
		event.put(PHOENIX_TOTEM.get(), PhoenixTotemEntity.createAttributes().build());
		event.put(PRIEST_CROSS.get(), PriestCrossEntity.createAttributes().build());
		// PriestEntityEntity: 20 health and 0.3 speed over the mob defaults; it adds no attack
		// damage, and none of its goals attacks.
		event.put(PRIEST_ENTITY.get(), PriestEntityEntity.createAttributes().build());
		// SantaSnowmanEntity: 20 health, 0.2 speed and a follow range of 16, which bounds how far
		// its nearest-target goal searches and reaches past the 10-block radius its ranged goal
		// throws within.
		event.put(SANTA_SNOWMAN.get(), SantaSnowmanEntity.createAttributes().build());
		event.put(SITH_SABER.get(), SithSaberEntity.createAttributes().build());
		event.put(SLIME_ENTITY_SUMMON.get(), SlimeEntitySummonEntity.createAttributes().build());
		// SlimeLiquidEntity: 20 health and 0.3 speed; it registers no goals, so its own AI never
		// uses the speed.
		event.put(SLIME_LIQUID.get(), SlimeLiquidEntity.createAttributes().build());
		// SlimeMiniEntity: only 4 health, with armor explicitly set to 0.
		event.put(SLIME_MINI.get(), SlimeMiniEntity.createAttributes().build());
		event.put(SLIME_SUMMON.get(), SlimeSummonEntity.createAttributes().build());
		event.put(SOUL_CLONE.get(), SoulCloneEntity.createAttributes().build());
		// SuperCanonEntity: 0 speed and knockback resistance 1.0, the attribute's maximum, so hits
		// don't push it.
		event.put(SUPER_CANON.get(), SuperCanonEntity.createAttributes().build());
		event.put(THUNDERBIRD_SUMMON.get(), ThunderbirdSummonEntity.createAttributes().build());
		event.put(THUNDERBIRD_SUMMON_BOSS.get(), ThunderbirdSummonBossEntity.createAttributes().build());
		// UndeadEntity has the richest map shown: 40 health, 5 attack damage for its melee goal,
		// 0.3 speed, 4 armor and a 32-block follow range.
		event.put(UNDEAD.get(), UndeadEntity.createAttributes().build());
		// WitchCatSummonEntity: 10 health and 0.3 speed; it has no goals of its own.
		event.put(WITCH_CAT_SUMMON.get(), WitchCatSummonEntity.createAttributes().build());
		event.put(WIZARD_ROBE_CLONE.get(), WizardRobeCloneEntity.createAttributes().build());
	}
}
