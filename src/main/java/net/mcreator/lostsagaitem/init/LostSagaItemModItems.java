/*
 * Declares every item the lost_saga_item namespace adds as a static holder in one NeoForge item
 * register, so other code reaches items through fields such as LostSagaItemModItems.MEDAL_SLOT.
 * Loading the class runs the field initializers top to bottom, and each one records an id and a
 * factory with REGISTRY without building any item yet. The factories run later, during the item
 * registration event, and only after that does a holder's get() return an item. Most entries pair
 * an id with their own item class. Spawn eggs wrap an entity holder from LostSagaItemModEntities.
 * Block items go through the two private block helpers at the end, which take both their block and
 * their id from LostSagaItemModBlocks holders.
 */
package net.mcreator.lostsagaitem.init;

import net.mcreator.lostsagaitem.item.ADudItem;
import net.mcreator.lostsagaitem.item.AlphaSpearItem;
import net.mcreator.lostsagaitem.item.AlterEgoArmorItem;
import net.mcreator.lostsagaitem.item.AlterEgoCircletItem;
import net.mcreator.lostsagaitem.item.AlterEgoCloakItem;
import net.mcreator.lostsagaitem.item.AncientCannedGodsItem;
import net.mcreator.lostsagaitem.item.AncientFluteItem;
import net.mcreator.lostsagaitem.item.AncientHelmItem;
import net.mcreator.lostsagaitem.item.AncientTntItem;
import net.mcreator.lostsagaitem.item.AngelicHaloPiecesItem;
import net.mcreator.lostsagaitem.item.AngelicWingItem;
import net.mcreator.lostsagaitem.item.ArcanistCircletItem;
import net.mcreator.lostsagaitem.item.ArcanistCloakItem;
import net.mcreator.lostsagaitem.item.ArcanistRobeItem;
import net.mcreator.lostsagaitem.item.ArcanistWarpItem;
import net.mcreator.lostsagaitem.item.ArthurCloakItem;
import net.mcreator.lostsagaitem.item.ArthurCrownItem;
import net.mcreator.lostsagaitem.item.AssassinArmorItem;
import net.mcreator.lostsagaitem.item.AtlanteanPendantItem;
import net.mcreator.lostsagaitem.item.AvengerArmorItem;
import net.mcreator.lostsagaitem.item.Ball01Item;
import net.mcreator.lostsagaitem.item.Ball02Item;
import net.mcreator.lostsagaitem.item.Ball03Item;
import net.mcreator.lostsagaitem.item.Ball04Item;
import net.mcreator.lostsagaitem.item.Ball05Item;
import net.mcreator.lostsagaitem.item.Ball06Item;
import net.mcreator.lostsagaitem.item.Ball07Item;
import net.mcreator.lostsagaitem.item.Ball08Item;
import net.mcreator.lostsagaitem.item.BariBlueItem;
import net.mcreator.lostsagaitem.item.BariCardItem;
import net.mcreator.lostsagaitem.item.BariCostumeItem;
import net.mcreator.lostsagaitem.item.BariFanItem;
import net.mcreator.lostsagaitem.item.BariGreenItem;
import net.mcreator.lostsagaitem.item.BariHatItem;
import net.mcreator.lostsagaitem.item.BariMarkItem;
import net.mcreator.lostsagaitem.item.BariRedItem;
import net.mcreator.lostsagaitem.item.BariTrinketItem;
import net.mcreator.lostsagaitem.item.BarrierArmorItem;
import net.mcreator.lostsagaitem.item.BarrierHatItem;
import net.mcreator.lostsagaitem.item.BerserkArmorItem;
import net.mcreator.lostsagaitem.item.BerserkSwordItem;
import net.mcreator.lostsagaitem.item.BilliardCostumeItem;
import net.mcreator.lostsagaitem.item.BilliardStickItem;
import net.mcreator.lostsagaitem.item.BlackbeanNoodlesItem;
import net.mcreator.lostsagaitem.item.BlazeArmorItem;
import net.mcreator.lostsagaitem.item.BlazeCapeItem;
import net.mcreator.lostsagaitem.item.BlazeChargeItem;
import net.mcreator.lostsagaitem.item.BlazeHornItem;
import net.mcreator.lostsagaitem.item.BlueDragonWingItem;
import net.mcreator.lostsagaitem.item.BootCampBGMItem;
import net.mcreator.lostsagaitem.item.BotanistArmorItem;
import net.mcreator.lostsagaitem.item.BotanistOrbItem;
import net.mcreator.lostsagaitem.item.BreakerHatItem;
import net.mcreator.lostsagaitem.item.BrokenAlarmClockItem;
import net.mcreator.lostsagaitem.item.BubbleCircletItem;
import net.mcreator.lostsagaitem.item.BubbleCostumeItem;
import net.mcreator.lostsagaitem.item.BugsArmorItem;
import net.mcreator.lostsagaitem.item.BunnyEarsItem;
import net.mcreator.lostsagaitem.item.CanonBlockItem;
import net.mcreator.lostsagaitem.item.ChampsPunchingBagItem;
import net.mcreator.lostsagaitem.item.ChaoticDollItem;
import net.mcreator.lostsagaitem.item.ChemicalArmorItem;
import net.mcreator.lostsagaitem.item.ChiMasterRobeItem;
import net.mcreator.lostsagaitem.item.ChiOrbItem;
import net.mcreator.lostsagaitem.item.CircleSkillItem;
import net.mcreator.lostsagaitem.item.ClassNoteItem;
import net.mcreator.lostsagaitem.item.ClodOfSoilItem;
import net.mcreator.lostsagaitem.item.CovertOperationInstructionItem;
import net.mcreator.lostsagaitem.item.CrystalRiftBGMItem;
import net.mcreator.lostsagaitem.item.CubeBGMItem;
import net.mcreator.lostsagaitem.item.CuriousGhostItem;
import net.mcreator.lostsagaitem.item.DailyGiftItem;
import net.mcreator.lostsagaitem.item.DarkSeasSaberItem;
import net.mcreator.lostsagaitem.item.DazzlingRainbowItem;
import net.mcreator.lostsagaitem.item.DeadBatteryItem;
import net.mcreator.lostsagaitem.item.DeathCloakItem;
import net.mcreator.lostsagaitem.item.DemonCircleItem;
import net.mcreator.lostsagaitem.item.DemonLordAxeItem;
import net.mcreator.lostsagaitem.item.DespairDaggerItem;
import net.mcreator.lostsagaitem.item.DetectiveHatItem;
import net.mcreator.lostsagaitem.item.DevKBotItem;
import net.mcreator.lostsagaitem.item.DevilWingItem;
import net.mcreator.lostsagaitem.item.DevkAfroItem;
import net.mcreator.lostsagaitem.item.DevkFosilItem;
import net.mcreator.lostsagaitem.item.DevkGift1Item;
import net.mcreator.lostsagaitem.item.DevkGift2Item;
import net.mcreator.lostsagaitem.item.DevkGift3Item;
import net.mcreator.lostsagaitem.item.DevkGift4Item;
import net.mcreator.lostsagaitem.item.DevkGift5Item;
import net.mcreator.lostsagaitem.item.DevkPlushieItem;
import net.mcreator.lostsagaitem.item.DignifiedEarthSpiritItem;
import net.mcreator.lostsagaitem.item.DimensionalHelmItem;
import net.mcreator.lostsagaitem.item.DimensionalShardItem;
import net.mcreator.lostsagaitem.item.DjDooItem;
import net.mcreator.lostsagaitem.item.DrSpiderArmorItem;
import net.mcreator.lostsagaitem.item.DrillHelmItem;
import net.mcreator.lostsagaitem.item.DrillItem;
import net.mcreator.lostsagaitem.item.DrillMachineItem;
import net.mcreator.lostsagaitem.item.DruidArmorItem;
import net.mcreator.lostsagaitem.item.DruidCircletItem;
import net.mcreator.lostsagaitem.item.DruidCloakItem;
import net.mcreator.lostsagaitem.item.DuckCoinItem;
import net.mcreator.lostsagaitem.item.DwarfPotionItem;
import net.mcreator.lostsagaitem.item.EarthMageHatItem;
import net.mcreator.lostsagaitem.item.EarthMageRobeItem;
import net.mcreator.lostsagaitem.item.EclipseHatItem;
import net.mcreator.lostsagaitem.item.ElaimEarsItem;
import net.mcreator.lostsagaitem.item.ElfHeaddressItem;
import net.mcreator.lostsagaitem.item.EmptyBoosterSupplyItem;
import net.mcreator.lostsagaitem.item.EmptyClipItem;
import net.mcreator.lostsagaitem.item.EngineerArmorItem;
import net.mcreator.lostsagaitem.item.EnhanceCard100Item;
import net.mcreator.lostsagaitem.item.EnhanceCard50Item;
import net.mcreator.lostsagaitem.item.EnhanceCard75Item;
import net.mcreator.lostsagaitem.item.ExileArmorItem;
import net.mcreator.lostsagaitem.item.ExileCloakItem;
import net.mcreator.lostsagaitem.item.ExileHelmItem;
import net.mcreator.lostsagaitem.item.ExpressRiceCookerItem;
import net.mcreator.lostsagaitem.item.ExtraSourLemonItem;
import net.mcreator.lostsagaitem.item.FamiliarAfroItem;
import net.mcreator.lostsagaitem.item.FenrirCostumeItem;
import net.mcreator.lostsagaitem.item.FireCapeItem;
import net.mcreator.lostsagaitem.item.FireMageHatItem;
import net.mcreator.lostsagaitem.item.FireMageStaffItem;
import net.mcreator.lostsagaitem.item.FishBoneItem;
import net.mcreator.lostsagaitem.item.FishBreadItem;
import net.mcreator.lostsagaitem.item.FishSlotItem;
import net.mcreator.lostsagaitem.item.FlamethrowerItem;
import net.mcreator.lostsagaitem.item.FloriaCircleItem;
import net.mcreator.lostsagaitem.item.FloriaCrownItem;
import net.mcreator.lostsagaitem.item.FloriaStaffItem;
import net.mcreator.lostsagaitem.item.ForestFruitItem;
import net.mcreator.lostsagaitem.item.FourLeafCloverItem;
import net.mcreator.lostsagaitem.item.FresutCapeItem;
import net.mcreator.lostsagaitem.item.FresutCostumeItem;
import net.mcreator.lostsagaitem.item.FresutDisplayItem;
import net.mcreator.lostsagaitem.item.FresutHatItem;
import net.mcreator.lostsagaitem.item.FresutSniperItem;
import net.mcreator.lostsagaitem.item.FresutWPItem;
import net.mcreator.lostsagaitem.item.FresutWeaponItem;
import net.mcreator.lostsagaitem.item.FriendlyWaterSpiritItem;
import net.mcreator.lostsagaitem.item.FujinCloakItem;
import net.mcreator.lostsagaitem.item.FuriousArmorItem;
import net.mcreator.lostsagaitem.item.Gacha1Item;
import net.mcreator.lostsagaitem.item.GalaxyCloakItem;
import net.mcreator.lostsagaitem.item.GalaxyHatItem;
import net.mcreator.lostsagaitem.item.GalaxyRobeItem;
import net.mcreator.lostsagaitem.item.GalaxyTourBusItem;
import net.mcreator.lostsagaitem.item.GameWinningBallItem;
import net.mcreator.lostsagaitem.item.GangxiHatItem;
import net.mcreator.lostsagaitem.item.GangxiRobeItem;
import net.mcreator.lostsagaitem.item.GardenerHatItem;
import net.mcreator.lostsagaitem.item.GearChest10Item;
import net.mcreator.lostsagaitem.item.GearChest15Item;
import net.mcreator.lostsagaitem.item.GearChest25Item;
import net.mcreator.lostsagaitem.item.GearChest30Item;
import net.mcreator.lostsagaitem.item.GearChestItem;
import net.mcreator.lostsagaitem.item.GearSlotItem;
import net.mcreator.lostsagaitem.item.GearTicketItem;
import net.mcreator.lostsagaitem.item.GlacierArmorItem;
import net.mcreator.lostsagaitem.item.GlacierOrbItem;
import net.mcreator.lostsagaitem.item.GoldFishItem;
import net.mcreator.lostsagaitem.item.GoldenDragonflyItem;
import net.mcreator.lostsagaitem.item.GoldenElDoradoIdolItem;
import net.mcreator.lostsagaitem.item.GuardianArmorItem;
import net.mcreator.lostsagaitem.item.GuardianCapeItem;
import net.mcreator.lostsagaitem.item.GuardianHelmItem;
import net.mcreator.lostsagaitem.item.GuardianShieldItem;
import net.mcreator.lostsagaitem.item.GuideBookItemItem;
import net.mcreator.lostsagaitem.item.GumihoEarsItem;
import net.mcreator.lostsagaitem.item.GumihoTailsItem;
import net.mcreator.lostsagaitem.item.HadesArmorItem;
import net.mcreator.lostsagaitem.item.HadesCrownItem;
import net.mcreator.lostsagaitem.item.HerculesBowItem;
import net.mcreator.lostsagaitem.item.HibernatingPolarBearItem;
import net.mcreator.lostsagaitem.item.HollowMagicLampItem;
import net.mcreator.lostsagaitem.item.HongGilDongChiItem;
import net.mcreator.lostsagaitem.item.HookBombItem;
import net.mcreator.lostsagaitem.item.HookCostumeItem;
import net.mcreator.lostsagaitem.item.HookHandItem;
import net.mcreator.lostsagaitem.item.HookHatItem;
import net.mcreator.lostsagaitem.item.HookParrotItem;
import net.mcreator.lostsagaitem.item.IceCapeItem;
import net.mcreator.lostsagaitem.item.IceMageHatItem;
import net.mcreator.lostsagaitem.item.IceMageIceItem;
import net.mcreator.lostsagaitem.item.IceMageStaffItem;
import net.mcreator.lostsagaitem.item.IceManCircletItem;
import net.mcreator.lostsagaitem.item.IceOrnamentItem;
import net.mcreator.lostsagaitem.item.IcemanArmorItem;
import net.mcreator.lostsagaitem.item.IcemanBlockItem;
import net.mcreator.lostsagaitem.item.IcemanCapeItem;
import net.mcreator.lostsagaitem.item.IcemanCircleItem;
import net.mcreator.lostsagaitem.item.IfritCrackItem;
import net.mcreator.lostsagaitem.item.IndianArrowItem;
import net.mcreator.lostsagaitem.item.IndianStingerItem;
import net.mcreator.lostsagaitem.item.InvitationToHellItem;
import net.mcreator.lostsagaitem.item.IronCaseItem;
import net.mcreator.lostsagaitem.item.JackHeadItem;
import net.mcreator.lostsagaitem.item.JackOLanternItem;
import net.mcreator.lostsagaitem.item.JesterHatItem;
import net.mcreator.lostsagaitem.item.JinrahMaskItem;
import net.mcreator.lostsagaitem.item.JokerCostumeItem;
import net.mcreator.lostsagaitem.item.JustCubeItem;
import net.mcreator.lostsagaitem.item.KaitoBoxItem;
import net.mcreator.lostsagaitem.item.KaitoCloakItem;
import net.mcreator.lostsagaitem.item.KaitoCostumeItem;
import net.mcreator.lostsagaitem.item.KaitoHatItem;
import net.mcreator.lostsagaitem.item.KaitoWandItem;
import net.mcreator.lostsagaitem.item.KarnaBowItem;
import net.mcreator.lostsagaitem.item.KnightArmorItem;
import net.mcreator.lostsagaitem.item.KnightCapeItem;
import net.mcreator.lostsagaitem.item.KnightHelmetItem;
import net.mcreator.lostsagaitem.item.KnightSwordItem;
import net.mcreator.lostsagaitem.item.KoreanPlaceBGMItem;
import net.mcreator.lostsagaitem.item.LaserBlockItem;
import net.mcreator.lostsagaitem.item.LaserEarsItem;
import net.mcreator.lostsagaitem.item.LaserGogglesItem;
import net.mcreator.lostsagaitem.item.LearnerUfoItem;
import net.mcreator.lostsagaitem.item.LeftoverRiceBowlItem;
import net.mcreator.lostsagaitem.item.LibrarianBookItem;
import net.mcreator.lostsagaitem.item.LichArmorItem;
import net.mcreator.lostsagaitem.item.LichCloakItem;
import net.mcreator.lostsagaitem.item.LichHeadItem;
import net.mcreator.lostsagaitem.item.LichScytheItem;
import net.mcreator.lostsagaitem.item.LightningMageHatItem;
import net.mcreator.lostsagaitem.item.LightningMageStaffItem;
import net.mcreator.lostsagaitem.item.LilyCircletItem;
import net.mcreator.lostsagaitem.item.LockedCaseItem;
import net.mcreator.lostsagaitem.item.LonelyHearthItem;
import net.mcreator.lostsagaitem.item.LongNeckedGiraffeItem;
import net.mcreator.lostsagaitem.item.LoosenRopeItem;
import net.mcreator.lostsagaitem.item.LostWigItem;
import net.mcreator.lostsagaitem.item.LoveLetterItem;
import net.mcreator.lostsagaitem.item.LuciferHaloItem;
import net.mcreator.lostsagaitem.item.LunarBaitItem;
import net.mcreator.lostsagaitem.item.MagicDiceItem;
import net.mcreator.lostsagaitem.item.MagicSwordItem;
import net.mcreator.lostsagaitem.item.MagnetArmorItem;
import net.mcreator.lostsagaitem.item.MagnetHelmetItem;
import net.mcreator.lostsagaitem.item.MagnetWingItem;
import net.mcreator.lostsagaitem.item.MaidApronItem;
import net.mcreator.lostsagaitem.item.MaidBroomItem;
import net.mcreator.lostsagaitem.item.MaskMutantItem;
import net.mcreator.lostsagaitem.item.MatrixBGMItem;
import net.mcreator.lostsagaitem.item.MechaFish20Item;
import net.mcreator.lostsagaitem.item.MechaFishItem;
import net.mcreator.lostsagaitem.item.MechaFishMk3Item;
import net.mcreator.lostsagaitem.item.MechaOrbItem;
import net.mcreator.lostsagaitem.item.MechanicalArmorItem;
import net.mcreator.lostsagaitem.item.Medal100Item;
import net.mcreator.lostsagaitem.item.Medal777Item;
import net.mcreator.lostsagaitem.item.MedalAccCDItem;
import net.mcreator.lostsagaitem.item.MedalAlcItem;
import net.mcreator.lostsagaitem.item.MedalAncientItem;
import net.mcreator.lostsagaitem.item.MedalAntiDisarmItem;
import net.mcreator.lostsagaitem.item.MedalAntiDrainItem;
import net.mcreator.lostsagaitem.item.MedalAntiOneHitItem;
import net.mcreator.lostsagaitem.item.MedalArcanistItem;
import net.mcreator.lostsagaitem.item.MedalArmorCDItem;
import net.mcreator.lostsagaitem.item.MedalArthurItem;
import net.mcreator.lostsagaitem.item.MedalAssassinItem;
import net.mcreator.lostsagaitem.item.MedalAttackItem;
import net.mcreator.lostsagaitem.item.MedalBerserkItem;
import net.mcreator.lostsagaitem.item.MedalBurnItem;
import net.mcreator.lostsagaitem.item.MedalChemicalItem;
import net.mcreator.lostsagaitem.item.MedalChestItem;
import net.mcreator.lostsagaitem.item.MedalCloverItem;
import net.mcreator.lostsagaitem.item.MedalCowboyItem;
import net.mcreator.lostsagaitem.item.MedalCsdItem;
import net.mcreator.lostsagaitem.item.MedalDefenseItem;
import net.mcreator.lostsagaitem.item.MedalDemonItem;
import net.mcreator.lostsagaitem.item.MedalDevilItem;
import net.mcreator.lostsagaitem.item.MedalDevkItem;
import net.mcreator.lostsagaitem.item.MedalDexterityItem;
import net.mcreator.lostsagaitem.item.MedalDiamondItem;
import net.mcreator.lostsagaitem.item.MedalDragonItem;
import net.mcreator.lostsagaitem.item.MedalDrillItem;
import net.mcreator.lostsagaitem.item.MedalEnhanceItem;
import net.mcreator.lostsagaitem.item.MedalFenrirItem;
import net.mcreator.lostsagaitem.item.MedalFiremageItem;
import net.mcreator.lostsagaitem.item.MedalFish10Item;
import net.mcreator.lostsagaitem.item.MedalFish30Item;
import net.mcreator.lostsagaitem.item.MedalFish50Item;
import net.mcreator.lostsagaitem.item.MedalFishingItem;
import net.mcreator.lostsagaitem.item.MedalFlashItem;
import net.mcreator.lostsagaitem.item.MedalFloriaItem;
import net.mcreator.lostsagaitem.item.MedalGardenerItem;
import net.mcreator.lostsagaitem.item.MedalGauge1Item;
import net.mcreator.lostsagaitem.item.MedalGauge2Item;
import net.mcreator.lostsagaitem.item.MedalGauge3Item;
import net.mcreator.lostsagaitem.item.MedalGauge4Item;
import net.mcreator.lostsagaitem.item.MedalGauge5Item;
import net.mcreator.lostsagaitem.item.MedalGumihoItem;
import net.mcreator.lostsagaitem.item.MedalHelmCDItem;
import net.mcreator.lostsagaitem.item.MedalHerculesItem;
import net.mcreator.lostsagaitem.item.MedalHookItem;
import net.mcreator.lostsagaitem.item.MedalIceMageItem;
import net.mcreator.lostsagaitem.item.MedalInfantryItem;
import net.mcreator.lostsagaitem.item.MedalJackItem;
import net.mcreator.lostsagaitem.item.MedalJokerItem;
import net.mcreator.lostsagaitem.item.MedalJusticeItem;
import net.mcreator.lostsagaitem.item.MedalKaitoItem;
import net.mcreator.lostsagaitem.item.MedalKirinItem;
import net.mcreator.lostsagaitem.item.MedalKnightItem;
import net.mcreator.lostsagaitem.item.MedalLichItem;
import net.mcreator.lostsagaitem.item.MedalLoveItem;
import net.mcreator.lostsagaitem.item.MedalLuciferItem;
import net.mcreator.lostsagaitem.item.MedalMafiaItem;
import net.mcreator.lostsagaitem.item.MedalMagnetItem;
import net.mcreator.lostsagaitem.item.MedalMedicItem;
import net.mcreator.lostsagaitem.item.MedalMephisItem;
import net.mcreator.lostsagaitem.item.MedalMikaelItem;
import net.mcreator.lostsagaitem.item.MedalMinerItem;
import net.mcreator.lostsagaitem.item.MedalMoneyItem;
import net.mcreator.lostsagaitem.item.MedalMutantItem;
import net.mcreator.lostsagaitem.item.MedalNecroItem;
import net.mcreator.lostsagaitem.item.MedalNinjaItem;
import net.mcreator.lostsagaitem.item.MedalPoseidonItem;
import net.mcreator.lostsagaitem.item.MedalProtectItem;
import net.mcreator.lostsagaitem.item.MedalRainbowItem;
import net.mcreator.lostsagaitem.item.MedalReaperItem;
import net.mcreator.lostsagaitem.item.MedalRedhoodItem;
import net.mcreator.lostsagaitem.item.MedalRelic10Item;
import net.mcreator.lostsagaitem.item.MedalRelic30Item;
import net.mcreator.lostsagaitem.item.MedalRelic50Item;
import net.mcreator.lostsagaitem.item.MedalRobinItem;
import net.mcreator.lostsagaitem.item.MedalSaladinItem;
import net.mcreator.lostsagaitem.item.MedalShamanItem;
import net.mcreator.lostsagaitem.item.MedalShieldItem;
import net.mcreator.lostsagaitem.item.MedalSlotItem;
import net.mcreator.lostsagaitem.item.MedalSpeedItem;
import net.mcreator.lostsagaitem.item.MedalStriderItem;
import net.mcreator.lostsagaitem.item.MedalThunderbirdItem;
import net.mcreator.lostsagaitem.item.MedalTrapperItem;
import net.mcreator.lostsagaitem.item.MedalTrooperItem;
import net.mcreator.lostsagaitem.item.MedalValkyrieItem;
import net.mcreator.lostsagaitem.item.MedalVikingItem;
import net.mcreator.lostsagaitem.item.MedalWindyItem;
import net.mcreator.lostsagaitem.item.MedicHelmItem;
import net.mcreator.lostsagaitem.item.MedicJetpackItem;
import net.mcreator.lostsagaitem.item.MedicWeaponItem;
import net.mcreator.lostsagaitem.item.MegaRodItem;
import net.mcreator.lostsagaitem.item.MephistoOrbItem;
import net.mcreator.lostsagaitem.item.MephistoSwordItem;
import net.mcreator.lostsagaitem.item.MepwingItem;
import net.mcreator.lostsagaitem.item.MermaidPrinceItem;
import net.mcreator.lostsagaitem.item.MetalDetectorItem;
import net.mcreator.lostsagaitem.item.MetalDiamondItem;
import net.mcreator.lostsagaitem.item.MetalEnderItem;
import net.mcreator.lostsagaitem.item.MetalGoldItem;
import net.mcreator.lostsagaitem.item.MetalRedItem;
import net.mcreator.lostsagaitem.item.MikaelHaloItem;
import net.mcreator.lostsagaitem.item.MilitaryTentItem;
import net.mcreator.lostsagaitem.item.MinerTrapItem;
import net.mcreator.lostsagaitem.item.MinerWeaponItem;
import net.mcreator.lostsagaitem.item.MiniatureTimeGateItem;
import net.mcreator.lostsagaitem.item.MoaiStatueItem;
import net.mcreator.lostsagaitem.item.MonkHatItem;
import net.mcreator.lostsagaitem.item.MonkRobeItem;
import net.mcreator.lostsagaitem.item.MoonlightFishingRodItem;
import net.mcreator.lostsagaitem.item.MusketHatItem;
import net.mcreator.lostsagaitem.item.MutantCapeItem;
import net.mcreator.lostsagaitem.item.MutantCostumeItem;
import net.mcreator.lostsagaitem.item.MutantGloveItem;
import net.mcreator.lostsagaitem.item.MutantMaskItem;
import net.mcreator.lostsagaitem.item.MysteryGiftItem;
import net.mcreator.lostsagaitem.item.NecroCrownItem;
import net.mcreator.lostsagaitem.item.NinjaMaskItem;
import net.mcreator.lostsagaitem.item.NoneItemItem;
import net.mcreator.lostsagaitem.item.NuclearBombDebrisItem;
import net.mcreator.lostsagaitem.item.NukeFossilItem;
import net.mcreator.lostsagaitem.item.OldSodaBottleItem;
import net.mcreator.lostsagaitem.item.PaladinHelmItem;
import net.mcreator.lostsagaitem.item.PandaHeadItem;
import net.mcreator.lostsagaitem.item.ParasiteArmorItem;
import net.mcreator.lostsagaitem.item.ParasiteCloakItem;
import net.mcreator.lostsagaitem.item.ParasiteHelmItem;
import net.mcreator.lostsagaitem.item.PassionateFireSpiritItem;
import net.mcreator.lostsagaitem.item.PesoItem;
import net.mcreator.lostsagaitem.item.PharaohArmorItem;
import net.mcreator.lostsagaitem.item.PharaohHelmItem;
import net.mcreator.lostsagaitem.item.PhoenixArmorItem;
import net.mcreator.lostsagaitem.item.PhoenixCircletItem;
import net.mcreator.lostsagaitem.item.PhoenixFeatherItem;
import net.mcreator.lostsagaitem.item.PirateBayBGMItem;
import net.mcreator.lostsagaitem.item.PoetsMandolinItem;
import net.mcreator.lostsagaitem.item.PranksterPenguinItem;
import net.mcreator.lostsagaitem.item.PriestHatItem;
import net.mcreator.lostsagaitem.item.PriestRobeFabricItem;
import net.mcreator.lostsagaitem.item.PriestWingItem;
import net.mcreator.lostsagaitem.item.PrincessMermaidItem;
import net.mcreator.lostsagaitem.item.RainbowHelmItem;
import net.mcreator.lostsagaitem.item.RainbowVulcanItem;
import net.mcreator.lostsagaitem.item.RamenCupItem;
import net.mcreator.lostsagaitem.item.ReaperHoodItem;
import net.mcreator.lostsagaitem.item.ReaperRobeItem;
import net.mcreator.lostsagaitem.item.ReaperScrollItem;
import net.mcreator.lostsagaitem.item.ReaperWeaponItem;
import net.mcreator.lostsagaitem.item.RedHoodCostumeItem;
import net.mcreator.lostsagaitem.item.RedVelvetBookItem;
import net.mcreator.lostsagaitem.item.RelaxedWindSpiritItem;
import net.mcreator.lostsagaitem.item.RhythmicCuttlefishItem;
import net.mcreator.lostsagaitem.item.RobinHoodCostumeItem;
import net.mcreator.lostsagaitem.item.RobinHoodQuiverItem;
import net.mcreator.lostsagaitem.item.RodMoonItem;
import net.mcreator.lostsagaitem.item.RunningBackHelmItem;
import net.mcreator.lostsagaitem.item.RustyKeyItem;
import net.mcreator.lostsagaitem.item.RustyNinjaStarItem;
import net.mcreator.lostsagaitem.item.SafetyArmorIconItem;
import net.mcreator.lostsagaitem.item.SafetyArmorItem;
import net.mcreator.lostsagaitem.item.SafetyBoxItem;
import net.mcreator.lostsagaitem.item.SafetyHelmItem;
import net.mcreator.lostsagaitem.item.SantaCostumeItem;
import net.mcreator.lostsagaitem.item.ScientistGogglesItem;
import net.mcreator.lostsagaitem.item.SealedGiggleBoxItem;
import net.mcreator.lostsagaitem.item.ShadowBeltItem;
import net.mcreator.lostsagaitem.item.ShadowCostumeItem;
import net.mcreator.lostsagaitem.item.ShadowMaskItem;
import net.mcreator.lostsagaitem.item.ShamanHatItem;
import net.mcreator.lostsagaitem.item.ShennongHornItem;
import net.mcreator.lostsagaitem.item.ShieldGuardianCapeItem;
import net.mcreator.lostsagaitem.item.ShieldGuardianHelmItem;
import net.mcreator.lostsagaitem.item.ShieldGuardianItem;
import net.mcreator.lostsagaitem.item.ShootingStarItem;
import net.mcreator.lostsagaitem.item.SithCostumeItem;
import net.mcreator.lostsagaitem.item.SithHelmItem;
import net.mcreator.lostsagaitem.item.SithSaberBlockItem;
import net.mcreator.lostsagaitem.item.SizeBagItem;
import net.mcreator.lostsagaitem.item.SizeOrbItem;
import net.mcreator.lostsagaitem.item.SkadiCrystalItem;
import net.mcreator.lostsagaitem.item.SlasherHelmItemItem;
import net.mcreator.lostsagaitem.item.SlasherItemItem;
import net.mcreator.lostsagaitem.item.SlasherMaskItem;
import net.mcreator.lostsagaitem.item.SlasherSignItem;
import net.mcreator.lostsagaitem.item.SlimeCostumeItem;
import net.mcreator.lostsagaitem.item.SlimeHatItem;
import net.mcreator.lostsagaitem.item.SlimeOrbItem;
import net.mcreator.lostsagaitem.item.SnowFlackItem;
import net.mcreator.lostsagaitem.item.SoulHatItem;
import net.mcreator.lostsagaitem.item.SoulStoneItem;
import net.mcreator.lostsagaitem.item.SoulStoneShardItem;
import net.mcreator.lostsagaitem.item.SpaceLordHatItem;
import net.mcreator.lostsagaitem.item.SpaceOrbItem;
import net.mcreator.lostsagaitem.item.SpacePolarBearItem;
import net.mcreator.lostsagaitem.item.SpaceWhaleItem;
import net.mcreator.lostsagaitem.item.StarbasePrintItem;
import net.mcreator.lostsagaitem.item.StarterpackGiftItem;
import net.mcreator.lostsagaitem.item.StrangerAttackItem;
import net.mcreator.lostsagaitem.item.StrangerBookItem;
import net.mcreator.lostsagaitem.item.StrangerBulletProjectile1Item;
import net.mcreator.lostsagaitem.item.StrangerBulletProjectileItem;
import net.mcreator.lostsagaitem.item.StrangerCircleItem;
import net.mcreator.lostsagaitem.item.StrangerCircletItem;
import net.mcreator.lostsagaitem.item.StrangerLaserItem;
import net.mcreator.lostsagaitem.item.StrangerOrbItemItem;
import net.mcreator.lostsagaitem.item.StrangerPortalItem;
import net.mcreator.lostsagaitem.item.SuccubusCostumeItem;
import net.mcreator.lostsagaitem.item.SummerUniformItem;
import net.mcreator.lostsagaitem.item.SummonThunderbirdBossItem;
import net.mcreator.lostsagaitem.item.SuperComputerItem;
import net.mcreator.lostsagaitem.item.SuperHelmItem;
import net.mcreator.lostsagaitem.item.TaekwonSignItem;
import net.mcreator.lostsagaitem.item.ThunderbirdHeadItem;
import net.mcreator.lostsagaitem.item.TimeLostEngineItem;
import net.mcreator.lostsagaitem.item.TimeSpaceCompassItem;
import net.mcreator.lostsagaitem.item.TimeSpaceLaserMisslieItem;
import net.mcreator.lostsagaitem.item.TimeSpaceRadioItem;
import net.mcreator.lostsagaitem.item.TimeSpaceShovelItem;
import net.mcreator.lostsagaitem.item.TimegatePortalItem;
import net.mcreator.lostsagaitem.item.TimegateSwordItem;
import net.mcreator.lostsagaitem.item.TimespaceCubeItem;
import net.mcreator.lostsagaitem.item.TortoiseShellItem;
import net.mcreator.lostsagaitem.item.TranslocatorItem;
import net.mcreator.lostsagaitem.item.TreasureChestItem;
import net.mcreator.lostsagaitem.item.TyrArmorItem;
import net.mcreator.lostsagaitem.item.TyrCloakItem;
import net.mcreator.lostsagaitem.item.TyrHelmItem;
import net.mcreator.lostsagaitem.item.UpEnergyItem;
import net.mcreator.lostsagaitem.item.UpExpItem;
import net.mcreator.lostsagaitem.item.UpGlowItem;
import net.mcreator.lostsagaitem.item.UpJumpItem;
import net.mcreator.lostsagaitem.item.UpLootItem;
import net.mcreator.lostsagaitem.item.UpLuckItem;
import net.mcreator.lostsagaitem.item.UpLuckSeaItem;
import net.mcreator.lostsagaitem.item.UpLureItem;
import net.mcreator.lostsagaitem.item.UpMapItem;
import net.mcreator.lostsagaitem.item.UpOreItem;
import net.mcreator.lostsagaitem.item.UpPesoItem;
import net.mcreator.lostsagaitem.item.UpShriekItem;
import net.mcreator.lostsagaitem.item.UpSpeedItem;
import net.mcreator.lostsagaitem.item.UpVisionItem;
import net.mcreator.lostsagaitem.item.UpsideDownBoarItem;
import net.mcreator.lostsagaitem.item.ValkyrieHelmItem;
import net.mcreator.lostsagaitem.item.VampireCircletItem;
import net.mcreator.lostsagaitem.item.VikingShieldItem;
import net.mcreator.lostsagaitem.item.VikingWeaponItem;
import net.mcreator.lostsagaitem.item.VulcanSmokeItem;
import net.mcreator.lostsagaitem.item.WarHornItem;
import net.mcreator.lostsagaitem.item.WarHornSkillItem;
import net.mcreator.lostsagaitem.item.WaterParkBGMItem;
import net.mcreator.lostsagaitem.item.WildWestBGMItem;
import net.mcreator.lostsagaitem.item.WingHelmItem;
import net.mcreator.lostsagaitem.item.WingPhoenixItem;
import net.mcreator.lostsagaitem.item.WitchRobeItem;
import net.mcreator.lostsagaitem.item.WizardRobeItem;
import net.mcreator.lostsagaitem.item.WormBaitItem;
import net.mcreator.lostsagaitem.item.YukimeCrownItem;
import net.mcreator.lostsagaitem.item.ZeusCircletItem;
import net.mcreator.lostsagaitem.item.ZhugeLiangFanItem;
import net.mcreator.lostsagaitem.item.ZhugeLiangLuteItem;
import net.mcreator.lostsagaitem.item.ZorroHatItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Works only as a table of static holders: it has no instance state, and none of its members need
 * an instance. Reading any one field first forces the whole class to initialize, so every register
 * call below runs in one pass at that moment. That pass must come before the item registry event,
 * because the register refuses new entries once that event has fired.
 */
public class LostSagaItemModItems {
	/**
	 * Must stay above every entry. Static fields initialize in source order, so an entry placed
	 * above it would call register on a null reference, and class loading would fail with a
	 * NullPointerException. None of the holders ever receive an item unless this register is
	 * attached to the mod event bus. The string is the namespace of every id created here.
	 */
	public static final DeferredRegister.Items REGISTRY = DeferredRegister.createItems("lost_saga_item");

	/**
	 * The string is the id path and HadesCrownItem::new is the factory. The factory is stored, not
	 * called, so no HadesCrownItem exists yet. Even so, the holder already knows its full id,
	 * lost_saga_item:hades_crown, and getId() answers before registration.
	 */
	public static final DeferredItem<Item> HADES_CROWN = REGISTRY.register("hades_crown", HadesCrownItem::new);
	/**
	 * Ids must be valid resource paths, made only of lowercase letters, digits, underscore,
	 * hyphen, dot and slash. A name with a capital, such as Exile_Cloak, is rejected when the id
	 * is built. That throws inside the static initializer and leaves the whole class, with every
	 * other item, unusable.
	 */
	public static final DeferredItem<Item> EXILE_CLOAK = REGISTRY.register("exile_cloak", ExileCloakItem::new);
	/**
	 * The holder is typed DeferredItem<Item> although the factory yields KarnaBowItem, so get()
	 * hands back a plain Item. Code that needs KarnaBowItem's own methods must test the result
	 * with instanceof and cast it first.
	 */
	public static final DeferredItem<Item> KARNA_BOW = REGISTRY.register("karna_bow", KarnaBowItem::new);
	/**
	 * get() on this or any holder fails until the item registry event has bound it. A static
	 * initializer elsewhere that calls HERCULES_BOW.get() while classes are still loading would
	 * therefore throw. Such code has to keep the holder and resolve it later.
	 */
	public static final DeferredItem<Item> HERCULES_BOW = REGISTRY.register("hercules_bow", HerculesBowItem::new);
	/**
	 * Paths must be unique within REGISTRY. A second register call with lich_head, even paired
	 * with a different class, throws at that call. That aborts this class's static initialization
	 * and takes every item with it.
	 */
	public static final DeferredItem<Item> LICH_HEAD = REGISTRY.register("lich_head", LichHeadItem::new);
	/**
	 * Eggs need constructor arguments, so a lambda builds them rather than a method reference. The
	 * lambda body only runs during registration, so LostSagaItemModEntities.LICH_SUMMON is not
	 * read while this class loads. The field is also passed on as a supplier, so the egg resolves
	 * the entity type later still.
	 */
	public static final DeferredItem<Item> LICH_SUMMON_SPAWN_EGG = REGISTRY.register("lich_summon_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.LICH_SUMMON, -1, -1, new Item.Properties()));
	/**
	 * The string is the id that saved stacks, recipes, loot tables, tags, models and translations
	 * use to find the item. Renaming the Java field is a source-only change. Renaming
	 * fenrir_costume changes the id, and stacks saved under the old id no longer match any item
	 * when a world loads.
	 */
	public static final DeferredItem<Item> FENRIR_COSTUME = REGISTRY.register("fenrir_costume", FenrirCostumeItem::new);
	/**
	 * The two colour arguments are ints packed as 0xRRGGBB, one for each layer of the egg. -1 has
	 * every bit set, so both layers receive the same value, and every egg in the table passes that
	 * same pair.
	 */
	public static final DeferredItem<Item> FENRIR_SUMMON_SPAWN_EGG = REGISTRY.register("fenrir_summon_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.FENRIR_SUMMON, -1, -1, new Item.Properties()));
	/**
	 * Nothing checks that the class fits the name: the id comes only from the string, and the
	 * behaviour only from the factory. Putting BreakerHatItem::new under another string would give
	 * that other id this class's behaviour, while its models and translations would still be
	 * looked up by the other id.
	 */
	public static final DeferredItem<Item> BREAKER_HAT = REGISTRY.register("breaker_hat", BreakerHatItem::new);
	/**
	 * Adding an item takes one line like this, with a fresh path and a factory. The register call
	 * inside the initializer is the whole registration, so no separate list has to be kept in
	 * step.
	 */
	public static final DeferredItem<Item> LASER_EARS = REGISTRY.register("laser_ears", LaserEarsItem::new);
	/**
	 * After registration the register holds exactly one Item per id, and ZHUGE_LIANG_LUTE.get()
	 * returns that same object every time. Tests such as stack.is(ZHUGE_LIANG_LUTE.get())
	 * therefore work by identity rather than by building a new instance.
	 */
	public static final DeferredItem<Item> ZHUGE_LIANG_LUTE = REGISTRY.register("zhuge_liang_lute", ZhugeLiangLuteItem::new);
	/**
	 * DeferredItem implements ItemLike, so the holder itself can be passed wherever an ItemLike is
	 * taken, for instance new ItemStack(LICH_ARMOR). The item is only looked up at that moment.
	 */
	public static final DeferredItem<Item> LICH_ARMOR = REGISTRY.register("lich_armor", LichArmorItem::new);
	/**
	 * The entity field shares the stem LICH_TOTEM with the egg's field, and the id adds
	 * _spawn_egg. The match is only a convention; the entity argument alone decides which mob type
	 * the egg stands for.
	 */
	public static final DeferredItem<Item> LICH_TOTEM_SPAWN_EGG = REGISTRY.register("lich_totem_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.LICH_TOTEM, -1, -1, new Item.Properties()));
	/**
	 * toStack() on the holder builds a one-item ItemStack, so DR_SPIDER_ARMOR.toStack() stands in
	 * for new ItemStack(DR_SPIDER_ARMOR.get()). Either form needs registration to have finished
	 * first.
	 */
	public static final DeferredItem<Item> DR_SPIDER_ARMOR = REGISTRY.register("dr_spider_armor", DrSpiderArmorItem::new);
	/**
	 * Each egg gets a fresh default Item.Properties, so it stacks to 64, has common rarity and has
	 * no fire resistance. Every egg shares the DeferredSpawnEggItem class, so any such property
	 * for one egg has to be set on this inline builder.
	 */
	public static final DeferredItem<Item> DR_SPIDER_SUMMON_SPAWN_EGG = REGISTRY.register("dr_spider_summon_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.DR_SPIDER_SUMMON, -1, -1, new Item.Properties()));
	/**
	 * Plain entries pass a constructor reference, which must match a constructor that one of
	 * register's overloads accepts. If SlimeHatItem's constructor signature changes so that none
	 * does, this line stops compiling rather than failing at run time.
	 */
	public static final DeferredItem<Item> SLIME_HAT = REGISTRY.register("slime_hat", SlimeHatItem::new);
	/**
	 * Eggs are looked up by entity type, and each egg line names its own field of
	 * LostSagaItemModEntities. If two eggs pointed at the same entity type, that lookup would find
	 * only one of them.
	 */
	public static final DeferredItem<Item> SLIME_SUMMON_SPAWN_EGG = REGISTRY.register("slime_summon_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.SLIME_SUMMON, -1, -1, new Item.Properties()));
	/**
	 * The position of a line has no effect on its id or on how the item is found. Eggs, block
	 * items and plain items are interleaved, and only REGISTRY has to stay ahead of them all.
	 */
	public static final DeferredItem<Item> THUNDERBIRD_HEAD = REGISTRY.register("thunderbird_head", ThunderbirdHeadItem::new);
	/**
	 * DeferredSpawnEggItem is made for entity holders that are not yet bound. It keeps the entity
	 * supplier and records the egg under its entity type only when setup runs, by which time
	 * THUNDERBIRD_SUMMON is bound, instead of reading the type in its constructor.
	 */
	public static final DeferredItem<Item> THUNDERBIRD_SUMMON_SPAWN_EGG = REGISTRY.register("thunderbird_summon_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.THUNDERBIRD_SUMMON, -1, -1, new Item.Properties()));
	/**
	 * Deleting an entry removes the item from the game. Other classes that read PANDA_HEAD stop
	 * compiling, which lists every use to change, and stacks of the item already in worlds no
	 * longer have an item to resolve to.
	 */
	public static final DeferredItem<Item> PANDA_HEAD = REGISTRY.register("panda_head", PandaHeadItem::new);
	/**
	 * Field names are the id upper-cased, so arthur_cloak becomes ARTHUR_CLOAK. The compiler does
	 * not link the two, so they have to be kept in step by hand for a search on either name to
	 * find the other.
	 */
	public static final DeferredItem<Item> ARTHUR_CLOAK = REGISTRY.register("arthur_cloak", ArthurCloakItem::new);
	/**
	 * The field is final, yet its holder goes from unbound to bound. The DeferredItem object never
	 * changes; only the value inside it is filled in once the registry event runs.
	 */
	public static final DeferredItem<Item> KNIGHT_CAPE = REGISTRY.register("knight_cape", KnightCapeItem::new);
	public static final DeferredItem<Item> SAFETY_ARMOR = REGISTRY.register("safety_armor", SafetyArmorItem::new);
	public static final DeferredItem<Item> SAFETY_HELM = REGISTRY.register("safety_helm", SafetyHelmItem::new);
	/**
	 * safety_armor_icon is an item in its own right, with its own class and id beside safety_armor
	 * and safety_helm. A shared prefix links entries only by name.
	 */
	public static final DeferredItem<Item> SAFETY_ARMOR_ICON = REGISTRY.register("safety_armor_icon", SafetyArmorIconItem::new);
	public static final DeferredItem<Item> SAFETY_BOX = REGISTRY.register("safety_box", SafetyBoxItem::new);
	/**
	 * Related words across entries, as in wing_phoenix, phoenix_armor and phoenix_circlet, create
	 * no connection here. Whatever ties such items together lives in their classes.
	 */
	public static final DeferredItem<Item> WING_PHOENIX = REGISTRY.register("wing_phoenix", WingPhoenixItem::new);
	public static final DeferredItem<Item> BUBBLE_COSTUME = REGISTRY.register("bubble_costume", BubbleCostumeItem::new);
	public static final DeferredItem<Item> BUBBLE_CIRCLET = REGISTRY.register("bubble_circlet", BubbleCircletItem::new);
	/**
	 * The display name comes from the translation key item.lost_saga_item.laser_goggles, which is
	 * built from the id. A language file needs that key, or the raw key shows in game.
	 */
	public static final DeferredItem<Item> LASER_GOGGLES = REGISTRY.register("laser_goggles", LaserGogglesItem::new);
	/**
	 * The item model is looked up under the same id, lost_saga_item:phoenix_armor. Model and
	 * texture files must therefore be named after the id string, not after the class or the field.
	 */
	public static final DeferredItem<Item> PHOENIX_ARMOR = REGISTRY.register("phoenix_armor", PhoenixArmorItem::new);
	/**
	 * Every egg lambda builds a new Item.Properties each time it runs. The register calls the
	 * lambda once, so PHOENIX_TOTEM_SPAWN_EGG is bound to that single egg instance.
	 */
	public static final DeferredItem<Item> PHOENIX_TOTEM_SPAWN_EGG = REGISTRY.register("phoenix_totem_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.PHOENIX_TOTEM, -1, -1, new Item.Properties()));
	/**
	 * The full id lost_saga_item:devil_wing is what commands such as /give accept, and item tags
	 * name the item by that same id.
	 */
	public static final DeferredItem<Item> DEVIL_WING = REGISTRY.register("devil_wing", DevilWingItem::new);
	/**
	 * The item above and this egg are separate registrations. Either can be removed without
	 * affecting the other, even though their names share the devil_wing stem.
	 */
	public static final DeferredItem<Item> DEVIL_WING_SUMMON_SPAWN_EGG = REGISTRY.register("devil_wing_summon_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.DEVIL_WING_SUMMON, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> ZEUS_CIRCLET = REGISTRY.register("zeus_circlet", ZeusCircletItem::new);
	public static final DeferredItem<Item> WIZARD_ROBE = REGISTRY.register("wizard_robe", WizardRobeItem::new);
	/**
	 * WIZARD_ROBE_CLONE comes from LostSagaItemModEntities in this same package, so it needs no
	 * import. Renaming that field means changing this egg line too, or compilation fails here.
	 */
	public static final DeferredItem<Item> WIZARD_ROBE_CLONE_SPAWN_EGG = REGISTRY.register("wizard_robe_clone_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.WIZARD_ROBE_CLONE, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> ARCANIST_CIRCLET = REGISTRY.register("arcanist_circlet", ArcanistCircletItem::new);
	public static final DeferredItem<Item> ARCANIST_WARP = REGISTRY.register("arcanist_warp", ArcanistWarpItem::new);
	/**
	 * This egg's field is typed DeferredItem<Item> like every holder here. Code that needs
	 * egg-specific methods must cast get() to SpawnEggItem first.
	 */
	public static final DeferredItem<Item> ARCANIST_PORTAL_SPAWN_EGG = REGISTRY.register("arcanist_portal_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.ARCANIST_PORTAL, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> ECLIPSE_HAT = REGISTRY.register("eclipse_hat", EclipseHatItem::new);
	public static final DeferredItem<Item> BOTANIST_ARMOR = REGISTRY.register("botanist_armor", BotanistArmorItem::new);
	public static final DeferredItem<Item> BLAZE_ARMOR = REGISTRY.register("blaze_armor", BlazeArmorItem::new);
	public static final DeferredItem<Item> BLAZE_CHARGE = REGISTRY.register("blaze_charge", BlazeChargeItem::new);
	public static final DeferredItem<Item> HADES_ARMOR = REGISTRY.register("hades_armor", HadesArmorItem::new);
	public static final DeferredItem<Item> AVENGER_ARMOR = REGISTRY.register("avenger_armor", AvengerArmorItem::new);
	public static final DeferredItem<Item> DRILL_HELM = REGISTRY.register("drill_helm", DrillHelmItem::new);
	public static final DeferredItem<Item> DRILL_MACHINE = REGISTRY.register("drill_machine", DrillMachineItem::new);
	public static final DeferredItem<Item> BLAZE_HORN = REGISTRY.register("blaze_horn", BlazeHornItem::new);
	public static final DeferredItem<Item> PRIEST_WING = REGISTRY.register("priest_wing", PriestWingItem::new);
	public static final DeferredItem<Item> BUNNY_EARS = REGISTRY.register("bunny_ears", BunnyEarsItem::new);
	public static final DeferredItem<Item> JESTER_HAT = REGISTRY.register("jester_hat", JesterHatItem::new);
	public static final DeferredItem<Item> SUPER_HELM = REGISTRY.register("super_helm", SuperHelmItem::new);
	public static final DeferredItem<Item> MAGNET_WING = REGISTRY.register("magnet_wing", MagnetWingItem::new);
	public static final DeferredItem<Item> LUCIFER_HALO = REGISTRY.register("lucifer_halo", LuciferHaloItem::new);
	public static final DeferredItem<Item> MIKAEL_HALO = REGISTRY.register("mikael_halo", MikaelHaloItem::new);
	public static final DeferredItem<Item> BUGS_ARMOR = REGISTRY.register("bugs_armor", BugsArmorItem::new);
	/**
	 * The entity argument must supply an EntityType of a Mob subtype, and the constructor's
	 * generic bound enforces this. A non-mob entity holder passed here is a compile error rather
	 * than a broken egg.
	 */
	public static final DeferredItem<Item> BUGS_SUMMON_SPAWN_EGG = REGISTRY.register("bugs_summon_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.BUGS_SUMMON, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> SANTA_COSTUME = REGISTRY.register("santa_costume", SantaCostumeItem::new);
	/**
	 * Once bound, the egg behaves like vanilla spawn eggs. Using it on a block spawns the supplied
	 * entity type, and using it on a mob spawner sets the spawner to that type.
	 */
	public static final DeferredItem<Item> SANTA_SNOWMAN_SPAWN_EGG = REGISTRY.register("santa_snowman_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.SANTA_SNOWMAN, -1, -1, new Item.Properties()));
	/**
	 * Registering an item does not place it in any creative tab. Putting CHAOTIC_DOLL in a tab
	 * takes separate tab code that refers to this holder.
	 */
	public static final DeferredItem<Item> CHAOTIC_DOLL = REGISTRY.register("chaotic_doll", ChaoticDollItem::new);
	public static final DeferredItem<Item> MUTANT_MASK = REGISTRY.register("mutant_mask", MutantMaskItem::new);
	public static final DeferredItem<Item> MUTANT_COSTUME = REGISTRY.register("mutant_costume", MutantCostumeItem::new);
	public static final DeferredItem<Item> YUKIME_CROWN = REGISTRY.register("yukime_crown", YukimeCrownItem::new);
	public static final DeferredItem<Item> KNIGHT_ARMOR = REGISTRY.register("knight_armor", KnightArmorItem::new);
	public static final DeferredItem<Item> ENGINEER_ARMOR = REGISTRY.register("engineer_armor", EngineerArmorItem::new);
	public static final DeferredItem<Item> JINRAH_MASK = REGISTRY.register("jinrah_mask", JinrahMaskItem::new);
	/**
	 * The id hong_gil_dong_chi matches the class name HongGilDongChiItem split at each capital.
	 * The string, not the class, is what the game stores.
	 */
	public static final DeferredItem<Item> HONG_GIL_DONG_CHI = REGISTRY.register("hong_gil_dong_chi", HongGilDongChiItem::new);
	public static final DeferredItem<Item> GANGXI_HAT = REGISTRY.register("gangxi_hat", GangxiHatItem::new);
	/**
	 * An egg's id needs its own model and translation like any other item.
	 * gangxi_hat_summon_spawn_egg is looked up under that full path, not under the entity's id.
	 */
	public static final DeferredItem<Item> GANGXI_HAT_SUMMON_SPAWN_EGG = REGISTRY.register("gangxi_hat_summon_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.GANGXI_HAT_SUMMON, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> BARRIER_ARMOR = REGISTRY.register("barrier_armor", BarrierArmorItem::new);
	public static final DeferredItem<Item> DETECTIVE_HAT = REGISTRY.register("detective_hat", DetectiveHatItem::new);
	public static final DeferredItem<Item> FLORIA_CROWN = REGISTRY.register("floria_crown", FloriaCrownItem::new);
	public static final DeferredItem<Item> MEDIC_HELM = REGISTRY.register("medic_helm", MedicHelmItem::new);
	public static final DeferredItem<Item> MEDIC_JETPACK = REGISTRY.register("medic_jetpack", MedicJetpackItem::new);
	public static final DeferredItem<Item> ARTHUR_CROWN = REGISTRY.register("arthur_crown", ArthurCrownItem::new);
	public static final DeferredItem<Item> DEATH_CLOAK = REGISTRY.register("death_cloak", DeathCloakItem::new);
	public static final DeferredItem<Item> NECRO_CROWN = REGISTRY.register("necro_crown", NecroCrownItem::new);
	public static final DeferredItem<Item> JACK_HEAD = REGISTRY.register("jack_head", JackHeadItem::new);
	public static final DeferredItem<Item> MUSKET_HAT = REGISTRY.register("musket_hat", MusketHatItem::new);
	public static final DeferredItem<Item> SCIENTIST_GOGGLES = REGISTRY.register("scientist_goggles", ScientistGogglesItem::new);
	public static final DeferredItem<Item> SIZE_BAG = REGISTRY.register("size_bag", SizeBagItem::new);
	public static final DeferredItem<Item> INDIAN_STINGER = REGISTRY.register("indian_stinger", IndianStingerItem::new);
	public static final DeferredItem<Item> BERSERK_ARMOR = REGISTRY.register("berserk_armor", BerserkArmorItem::new);
	public static final DeferredItem<Item> PALADIN_HELM = REGISTRY.register("paladin_helm", PaladinHelmItem::new);
	public static final DeferredItem<Item> DESPAIR_DAGGER = REGISTRY.register("despair_dagger", DespairDaggerItem::new);
	public static final DeferredItem<Item> VAMPIRE_CIRCLET = REGISTRY.register("vampire_circlet", VampireCircletItem::new);
	public static final DeferredItem<Item> HOOK_HAT = REGISTRY.register("hook_hat", HookHatItem::new);
	public static final DeferredItem<Item> JOKER_COSTUME = REGISTRY.register("joker_costume", JokerCostumeItem::new);
	public static final DeferredItem<Item> MEGA_ROD = REGISTRY.register("mega_rod", MegaRodItem::new);
	public static final DeferredItem<Item> FUJIN_CLOAK = REGISTRY.register("fujin_cloak", FujinCloakItem::new);
	public static final DeferredItem<Item> DRUID_CLOAK = REGISTRY.register("druid_cloak", DruidCloakItem::new);
	public static final DeferredItem<Item> LILY_CIRCLET = REGISTRY.register("lily_circlet", LilyCircletItem::new);
	public static final DeferredItem<Item> NINJA_MASK = REGISTRY.register("ninja_mask", NinjaMaskItem::new);
	public static final DeferredItem<Item> ARCANIST_CLOAK = REGISTRY.register("arcanist_cloak", ArcanistCloakItem::new);
	public static final DeferredItem<Item> SUCCUBUS_COSTUME = REGISTRY.register("succubus_costume", SuccubusCostumeItem::new);
	public static final DeferredItem<Item> ROBIN_HOOD_QUIVER = REGISTRY.register("robin_hood_quiver", RobinHoodQuiverItem::new);
	public static final DeferredItem<Item> RED_HOOD_COSTUME = REGISTRY.register("red_hood_costume", RedHoodCostumeItem::new);
	public static final DeferredItem<Item> CHEMICAL_ARMOR = REGISTRY.register("chemical_armor", ChemicalArmorItem::new);
	public static final DeferredItem<Item> ELAIM_EARS = REGISTRY.register("elaim_ears", ElaimEarsItem::new);
	public static final DeferredItem<Item> SHADOW_COSTUME = REGISTRY.register("shadow_costume", ShadowCostumeItem::new);
	public static final DeferredItem<Item> RUNNING_BACK_HELM = REGISTRY.register("running_back_helm", RunningBackHelmItem::new);
	public static final DeferredItem<Item> ANGELIC_WING = REGISTRY.register("angelic_wing", AngelicWingItem::new);
	public static final DeferredItem<Item> LIBRARIAN_BOOK = REGISTRY.register("librarian_book", LibrarianBookItem::new);
	public static final DeferredItem<Item> WAR_HORN = REGISTRY.register("war_horn", WarHornItem::new);
	public static final DeferredItem<Item> GALAXY_HAT = REGISTRY.register("galaxy_hat", GalaxyHatItem::new);
	public static final DeferredItem<Item> GALAXY_ROBE = REGISTRY.register("galaxy_robe", GalaxyRobeItem::new);
	public static final DeferredItem<Item> ICE_MAGE_HAT = REGISTRY.register("ice_mage_hat", IceMageHatItem::new);
	public static final DeferredItem<Item> FIRE_MAGE_HAT = REGISTRY.register("fire_mage_hat", FireMageHatItem::new);
	public static final DeferredItem<Item> LIGHTNING_MAGE_HAT = REGISTRY.register("lightning_mage_hat", LightningMageHatItem::new);
	public static final DeferredItem<Item> ARCANIST_ROBE = REGISTRY.register("arcanist_robe", ArcanistRobeItem::new);
	public static final DeferredItem<Item> MAGIC_DICE = REGISTRY.register("magic_dice", MagicDiceItem::new);
	public static final DeferredItem<Item> PRIEST_HAT = REGISTRY.register("priest_hat", PriestHatItem::new);
	public static final DeferredItem<Item> LICH_CLOAK = REGISTRY.register("lich_cloak", LichCloakItem::new);
	public static final DeferredItem<Item> TYR_ARMOR = REGISTRY.register("tyr_armor", TyrArmorItem::new);
	public static final DeferredItem<Item> SHAMAN_HAT = REGISTRY.register("shaman_hat", ShamanHatItem::new);
	public static final DeferredItem<Item> GUARDIAN_ARMOR = REGISTRY.register("guardian_armor", GuardianArmorItem::new);
	public static final DeferredItem<Item> DEVK_AFRO = REGISTRY.register("devk_afro", DevkAfroItem::new);
	/**
	 * DeferredHolder implements Holder, so TRANSLOCATOR can also be used as a Holder<Item>. APIs
	 * that take a registry holder accept it as it is.
	 */
	public static final DeferredItem<Item> TRANSLOCATOR = REGISTRY.register("translocator", TranslocatorItem::new);
	public static final DeferredItem<Item> STRANGER_CIRCLET = REGISTRY.register("stranger_circlet", StrangerCircletItem::new);
	/**
	 * This id and the next differ only by the _1 suffix. They are separate ids with separate
	 * classes, and the suffixed one coming first has no effect on either.
	 */
	public static final DeferredItem<Item> STRANGER_BULLET_PROJECTILE_1 = REGISTRY.register("stranger_bullet_projectile_1", StrangerBulletProjectile1Item::new);
	public static final DeferredItem<Item> STRANGER_BULLET_PROJECTILE = REGISTRY.register("stranger_bullet_projectile", StrangerBulletProjectileItem::new);
	public static final DeferredItem<Item> ALTER_EGO_CLOAK = REGISTRY.register("alter_ego_cloak", AlterEgoCloakItem::new);
	public static final DeferredItem<Item> ALTER_EGO_SUMMON_SPAWN_EGG = REGISTRY.register("alter_ego_summon_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.ALTER_EGO_SUMMON, -1, -1, new Item.Properties()));
	/**
	 * The eight entries ending in _bgm, through crystal_rift_bgm, register exactly like other
	 * plain items. Whatever they share lies in their classes; this table gives them nothing in
	 * common but the suffix.
	 */
	public static final DeferredItem<Item> WILD_WEST_BGM = REGISTRY.register("wild_west_bgm", WildWestBGMItem::new);
	public static final DeferredItem<Item> WATER_PARK_BGM = REGISTRY.register("water_park_bgm", WaterParkBGMItem::new);
	public static final DeferredItem<Item> KOREAN_PLACE_BGM = REGISTRY.register("korean_place_bgm", KoreanPlaceBGMItem::new);
	public static final DeferredItem<Item> MATRIX_BGM = REGISTRY.register("matrix_bgm", MatrixBGMItem::new);
	public static final DeferredItem<Item> PIRATE_BAY_BGM = REGISTRY.register("pirate_bay_bgm", PirateBayBGMItem::new);
	public static final DeferredItem<Item> CUBE_BGM = REGISTRY.register("cube_bgm", CubeBGMItem::new);
	public static final DeferredItem<Item> BOOT_CAMP_BGM = REGISTRY.register("boot_camp_bgm", BootCampBGMItem::new);
	public static final DeferredItem<Item> CRYSTAL_RIFT_BGM = REGISTRY.register("crystal_rift_bgm", CrystalRiftBGMItem::new);
	/**
	 * The gear_chest entries with digit suffixes further down are separate ids. gear_chest here
	 * has no suffix, and nothing in this table derives one id from another.
	 */
	public static final DeferredItem<Item> GEAR_CHEST = REGISTRY.register("gear_chest", GearChestItem::new);
	public static final DeferredItem<Item> GEAR_SLOT = REGISTRY.register("gear_slot", GearSlotItem::new);
	/**
	 * This egg's id starts with mob_, while other eggs end in _summon or name the entity plainly.
	 * The naming has no effect; the entity field decides the type.
	 */
	public static final DeferredItem<Item> MOB_THUNDERBIRD_FEMALE_SPAWN_EGG = REGISTRY.register("mob_thunderbird_female_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.MOB_THUNDERBIRD_FEMALE, -1, -1, new Item.Properties()));
	/**
	 * Although its name mentions summoning, this is a plain item with its own class, not a
	 * DeferredSpawnEggItem. If it spawns anything, that behaviour is in SummonThunderbirdBossItem.
	 */
	public static final DeferredItem<Item> SUMMON_THUNDERBIRD_BOSS = REGISTRY.register("summon_thunderbird_boss", SummonThunderbirdBossItem::new);
	public static final DeferredItem<Item> VIKING_SHIELD = REGISTRY.register("viking_shield", VikingShieldItem::new);
	public static final DeferredItem<Item> ZORRO_HAT = REGISTRY.register("zorro_hat", ZorroHatItem::new);
	public static final DeferredItem<Item> MAGNET_HELMET = REGISTRY.register("magnet_helmet", MagnetHelmetItem::new);
	public static final DeferredItem<Item> MUTANT_CAPE = REGISTRY.register("mutant_cape", MutantCapeItem::new);
	public static final DeferredItem<Item> MAGNET_ARMOR = REGISTRY.register("magnet_armor", MagnetArmorItem::new);
	public static final DeferredItem<Item> GALAXY_CLOAK = REGISTRY.register("galaxy_cloak", GalaxyCloakItem::new);
	public static final DeferredItem<Item> DRUID_ARMOR = REGISTRY.register("druid_armor", DruidArmorItem::new);
	public static final DeferredItem<Item> EXILE_HELM = REGISTRY.register("exile_helm", ExileHelmItem::new);
	public static final DeferredItem<Item> PARASITE_CLOAK = REGISTRY.register("parasite_cloak", ParasiteCloakItem::new);
	/**
	 * mask_mutant and mutant_mask, registered above, are two distinct ids with distinct classes.
	 * Word order in a path is part of the id.
	 */
	public static final DeferredItem<Item> MASK_MUTANT = REGISTRY.register("mask_mutant", MaskMutantItem::new);
	public static final DeferredItem<Item> EARTH_MAGE_ROBE = REGISTRY.register("earth_mage_robe", EarthMageRobeItem::new);
	public static final DeferredItem<Item> EXILE_SUMMON_SPAWN_EGG = REGISTRY.register("exile_summon_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.EXILE_SUMMON, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> BARRIER_HAT = REGISTRY.register("barrier_hat", BarrierHatItem::new);
	public static final DeferredItem<Item> BILLIARD_COSTUME = REGISTRY.register("billiard_costume", BilliardCostumeItem::new);
	/**
	 * ice_man_circlet puts an underscore inside the word, while iceman_armor and iceman_cape
	 * further down do not. Each path is used exactly as written, so references must copy it
	 * character for character.
	 */
	public static final DeferredItem<Item> ICE_MAN_CIRCLET = REGISTRY.register("ice_man_circlet", IceManCircletItem::new);
	public static final DeferredItem<Item> ROBIN_HOOD_COSTUME = REGISTRY.register("robin_hood_costume", RobinHoodCostumeItem::new);
	public static final DeferredItem<Item> MUTANT_GLOVE = REGISTRY.register("mutant_glove", MutantGloveItem::new);
	public static final DeferredItem<Item> ELF_HEADDRESS = REGISTRY.register("elf_headdress", ElfHeaddressItem::new);
	public static final DeferredItem<Item> WITCH_CAT_SUMMON_SPAWN_EGG = REGISTRY.register("witch_cat_summon_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.WITCH_CAT_SUMMON, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> WITCH_ROBE = REGISTRY.register("witch_robe", WitchRobeItem::new);
	public static final DeferredItem<Item> WING_HELM = REGISTRY.register("wing_helm", WingHelmItem::new);
	public static final DeferredItem<Item> KAITO_HAT = REGISTRY.register("kaito_hat", KaitoHatItem::new);
	/**
	 * Entries starting with medal_ begin here and recur in several runs further down. Each is an
	 * independent id and class, and nothing here groups or counts them.
	 */
	public static final DeferredItem<Item> MEDAL_SLOT = REGISTRY.register("medal_slot", MedalSlotItem::new);
	public static final DeferredItem<Item> MEDAL_CHEST = REGISTRY.register("medal_chest", MedalChestItem::new);
	public static final DeferredItem<Item> MEDAL_ANTI_DISARM = REGISTRY.register("medal_anti_disarm", MedalAntiDisarmItem::new);
	public static final DeferredItem<Item> DUCK_COIN = REGISTRY.register("duck_coin", DuckCoinItem::new);
	public static final DeferredItem<Item> MEDAL_ANTI_DRAIN = REGISTRY.register("medal_anti_drain", MedalAntiDrainItem::new);
	public static final DeferredItem<Item> MEDAL_ANTI_ONE_HIT = REGISTRY.register("medal_anti_one_hit", MedalAntiOneHitItem::new);
	public static final DeferredItem<Item> MEDAL_JACK = REGISTRY.register("medal_jack", MedalJackItem::new);
	public static final DeferredItem<Item> MEDAL_ANCIENT = REGISTRY.register("medal_ancient", MedalAncientItem::new);
	public static final DeferredItem<Item> SHADOW_MASK = REGISTRY.register("shadow_mask", ShadowMaskItem::new);
	public static final DeferredItem<Item> SHADOW_BELT = REGISTRY.register("shadow_belt", ShadowBeltItem::new);
	/**
	 * The id ends in _item, and class names here append Item to the id in PascalCase, which gives
	 * StrangerOrbItemItem. The id stays stranger_orb_item.
	 */
	public static final DeferredItem<Item> STRANGER_ORB_ITEM = REGISTRY.register("stranger_orb_item", StrangerOrbItemItem::new);
	public static final DeferredItem<Item> CIRCLE_SKILL = REGISTRY.register("circle_skill", CircleSkillItem::new);
	public static final DeferredItem<Item> BOTANIST_ORB = REGISTRY.register("botanist_orb", BotanistOrbItem::new);
	/**
	 * The two-argument block helper lets this block item carry Rarity.RARE, which shows its name
	 * in aqua. The id is taken from the block holder, so no path string appears on the line.
	 */
	public static final DeferredItem<Item> DIMENSIONAL_ANVIL = block(LostSagaItemModBlocks.DIMENSIONAL_ANVIL, new Item.Properties().rarity(Rarity.RARE));
	/**
	 * The one-argument helper gives default properties, so the ore's item stacks to 64 with common
	 * rarity.
	 */
	public static final DeferredItem<Item> DIMENSIONAL_ORE = block(LostSagaItemModBlocks.DIMENSIONAL_ORE);
	/**
	 * A block needs its own BlockItem to be held or dropped as an item; without one, the block's
	 * asItem() reports air. Each such block therefore needs a line like this.
	 */
	public static final DeferredItem<Item> DIMENSIONAL_DEEPSLATE_ORE = block(LostSagaItemModBlocks.DIMENSIONAL_DEEPSLATE_ORE);
	public static final DeferredItem<Item> DIMENSIONAL_SHARD = REGISTRY.register("dimensional_shard", DimensionalShardItem::new);
	/**
	 * The numbers in enhance_card_50, _75 and _100 are only part of the ids. Nothing here turns
	 * them into values, so any meaning they have lives in the three classes.
	 */
	public static final DeferredItem<Item> ENHANCE_CARD_50 = REGISTRY.register("enhance_card_50", EnhanceCard50Item::new);
	public static final DeferredItem<Item> ENHANCE_CARD_75 = REGISTRY.register("enhance_card_75", EnhanceCard75Item::new);
	public static final DeferredItem<Item> ENHANCE_CARD_100 = REGISTRY.register("enhance_card_100", EnhanceCard100Item::new);
	public static final DeferredItem<Item> SOUL_STONE = REGISTRY.register("soul_stone", SoulStoneItem::new);
	/**
	 * UNCOMMON rarity shows the name in yellow, and fireResistant() keeps the dropped item from
	 * burning in fire or lava. Both are set on the Properties handed through the helper to
	 * BlockItem.
	 */
	public static final DeferredItem<Item> EVOLUTION_TABLE = block(LostSagaItemModBlocks.EVOLUTION_TABLE, new Item.Properties().rarity(Rarity.UNCOMMON).fireResistant());
	/**
	 * An entity registered in LostSagaItemModEntities gets no egg unless a line like this names
	 * it. Which entities have eggs is decided only by these lines.
	 */
	public static final DeferredItem<Item> BLAZE_GUIDED_MISSILE_SPAWN_EGG = REGISTRY.register("blaze_guided_missile_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.BLAZE_GUIDED_MISSILE, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> MEDAL_KIRIN = REGISTRY.register("medal_kirin", MedalKirinItem::new);
	/**
	 * The id uses lowercase cd while the class is MedalArmorCDItem. Class names can differ in case
	 * from the id without effect, since only the string is the id.
	 */
	public static final DeferredItem<Item> MEDAL_ARMOR_CD = REGISTRY.register("medal_armor_cd", MedalArmorCDItem::new);
	public static final DeferredItem<Item> MEDAL_HELM_CD = REGISTRY.register("medal_helm_cd", MedalHelmCDItem::new);
	public static final DeferredItem<Item> MEDAL_ACC_CD = REGISTRY.register("medal_acc_cd", MedalAccCDItem::new);
	/**
	 * Default properties again. The item id becomes the path of
	 * LostSagaItemModBlocks.JESTER_BLOCK's id, whatever that block was registered as.
	 */
	public static final DeferredItem<Item> JESTER_BLOCK = block(LostSagaItemModBlocks.JESTER_BLOCK);
	public static final DeferredItem<Item> SLASHER_SIGN = REGISTRY.register("slasher_sign", SlasherSignItem::new);
	public static final DeferredItem<Item> SLASHER_ITEM = REGISTRY.register("slasher_item", SlasherItemItem::new);
	public static final DeferredItem<Item> BILLIARD_STICK = REGISTRY.register("billiard_stick", BilliardStickItem::new);
	public static final DeferredItem<Item> BILLIARD_ENTITY_SPAWN_EGG = REGISTRY.register("billiard_entity_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.BILLIARD_ENTITY, -1, -1, new Item.Properties()));
	/**
	 * ball_01 through ball_08 are eight separate registrations, each with its own class. Nothing
	 * here generates them in a loop, so another ball needs both a new class and a new line.
	 */
	public static final DeferredItem<Item> BALL_01 = REGISTRY.register("ball_01", Ball01Item::new);
	public static final DeferredItem<Item> BALL_02 = REGISTRY.register("ball_02", Ball02Item::new);
	public static final DeferredItem<Item> BALL_03 = REGISTRY.register("ball_03", Ball03Item::new);
	public static final DeferredItem<Item> BALL_04 = REGISTRY.register("ball_04", Ball04Item::new);
	public static final DeferredItem<Item> BALL_05 = REGISTRY.register("ball_05", Ball05Item::new);
	public static final DeferredItem<Item> BALL_06 = REGISTRY.register("ball_06", Ball06Item::new);
	public static final DeferredItem<Item> BALL_07 = REGISTRY.register("ball_07", Ball07Item::new);
	public static final DeferredItem<Item> BALL_08 = REGISTRY.register("ball_08", Ball08Item::new);
	public static final DeferredItem<Item> GUARDIAN_SHIELD = REGISTRY.register("guardian_shield", GuardianShieldItem::new);
	public static final DeferredItem<Item> WAR_HORN_SKILL = REGISTRY.register("war_horn_skill", WarHornSkillItem::new);
	public static final DeferredItem<Item> PHARAOH_ARMOR = REGISTRY.register("pharaoh_armor", PharaohArmorItem::new);
	public static final DeferredItem<Item> MUMMY_STATUE_SPAWN_EGG = REGISTRY.register("mummy_statue_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.MUMMY_STATUE, -1, -1, new Item.Properties()));
	/**
	 * Although named like a block, laser_block is registered through its own item class and not
	 * through the block helpers. Nothing here ties it to a block holder; only lines that call
	 * block(...) do that.
	 */
	public static final DeferredItem<Item> LASER_BLOCK = REGISTRY.register("laser_block", LaserBlockItem::new);
	public static final DeferredItem<Item> ICEMAN_ARMOR = REGISTRY.register("iceman_armor", IcemanArmorItem::new);
	public static final DeferredItem<Item> LICH_SKELETON_SUMMON_SPAWN_EGG = REGISTRY.register("lich_skeleton_summon_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.LICH_SKELETON_SUMMON, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> SLASHER_HELM_ITEM = REGISTRY.register("slasher_helm_item", SlasherHelmItemItem::new);
	public static final DeferredItem<Item> SLASHER_MASK = REGISTRY.register("slasher_mask", SlasherMaskItem::new);
	public static final DeferredItem<Item> MECHANICAL_ARMOR = REGISTRY.register("mechanical_armor", MechanicalArmorItem::new);
	public static final DeferredItem<Item> MECHANICAL_SUMMON_SPAWN_EGG = REGISTRY.register("mechanical_summon_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.MECHANICAL_SUMMON, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> BARI_HAT = REGISTRY.register("bari_hat", BariHatItem::new);
	public static final DeferredItem<Item> BARI_ENTITY_SPAWN_EGG = REGISTRY.register("bari_entity_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.BARI_ENTITY, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> BARI_CARD = REGISTRY.register("bari_card", BariCardItem::new);
	public static final DeferredItem<Item> GLACIER_ARMOR = REGISTRY.register("glacier_armor", GlacierArmorItem::new);
	public static final DeferredItem<Item> GLACIER_ORB = REGISTRY.register("glacier_orb", GlacierOrbItem::new);
	public static final DeferredItem<Item> MECHA_ORB = REGISTRY.register("mecha_orb", MechaOrbItem::new);
	public static final DeferredItem<Item> BARI_GREEN = REGISTRY.register("bari_green", BariGreenItem::new);
	public static final DeferredItem<Item> BARI_BLUE = REGISTRY.register("bari_blue", BariBlueItem::new);
	public static final DeferredItem<Item> BARI_RED = REGISTRY.register("bari_red", BariRedItem::new);
	public static final DeferredItem<Item> BARI_COSTUME = REGISTRY.register("bari_costume", BariCostumeItem::new);
	public static final DeferredItem<Item> BARI_AREA_ENTITY_SPAWN_EGG = REGISTRY.register("bari_area_entity_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.BARI_AREA_ENTITY, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> BARI_TRINKET = REGISTRY.register("bari_trinket", BariTrinketItem::new);
	public static final DeferredItem<Item> SITH_HELM = REGISTRY.register("sith_helm", SithHelmItem::new);
	public static final DeferredItem<Item> SITH_SABER_SPAWN_EGG = REGISTRY.register("sith_saber_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.SITH_SABER, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> CHI_MASTER_ROBE = REGISTRY.register("chi_master_robe", ChiMasterRobeItem::new);
	public static final DeferredItem<Item> CHI_ORB = REGISTRY.register("chi_orb", ChiOrbItem::new);
	public static final DeferredItem<Item> ANCIENT_HELM = REGISTRY.register("ancient_helm", AncientHelmItem::new);
	public static final DeferredItem<Item> ANCIENT_SUMMON_SPAWN_EGG = REGISTRY.register("ancient_summon_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.ANCIENT_SUMMON, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> SITH_SABER_BLOCK = REGISTRY.register("sith_saber_block", SithSaberBlockItem::new);
	public static final DeferredItem<Item> SHIELD_GUARDIAN = REGISTRY.register("shield_guardian", ShieldGuardianItem::new);
	public static final DeferredItem<Item> GUARDIAN_HELM = REGISTRY.register("guardian_helm", GuardianHelmItem::new);
	public static final DeferredItem<Item> SHIELD_GUARDIAN_HELM = REGISTRY.register("shield_guardian_helm", ShieldGuardianHelmItem::new);
	public static final DeferredItem<Item> SHIELD_GUARDIAN_CAPE = REGISTRY.register("shield_guardian_cape", ShieldGuardianCapeItem::new);
	public static final DeferredItem<Item> GUARDIAN_CAPE = REGISTRY.register("guardian_cape", GuardianCapeItem::new);
	public static final DeferredItem<Item> DIMENSIONAL_HELM = REGISTRY.register("dimensional_helm", DimensionalHelmItem::new);
	public static final DeferredItem<Item> FLAMETHROWER = REGISTRY.register("flamethrower", FlamethrowerItem::new);
	public static final DeferredItem<Item> RAINBOW_VULCAN = REGISTRY.register("rainbow_vulcan", RainbowVulcanItem::new);
	public static final DeferredItem<Item> RAINBOW_HELM = REGISTRY.register("rainbow_helm", RainbowHelmItem::new);
	public static final DeferredItem<Item> NONE_ITEM = REGISTRY.register("none_item", NoneItemItem::new);
	public static final DeferredItem<Item> GUMIHO_TAILS = REGISTRY.register("gumiho_tails", GumihoTailsItem::new);
	public static final DeferredItem<Item> GUMIHO_EARS = REGISTRY.register("gumiho_ears", GumihoEarsItem::new);
	public static final DeferredItem<Item> BLAZE_CAPE = REGISTRY.register("blaze_cape", BlazeCapeItem::new);
	public static final DeferredItem<Item> MONK_HAT = REGISTRY.register("monk_hat", MonkHatItem::new);
	/**
	 * BARRIER_WALL's item is registered under the block's own path. As with every block item here,
	 * it lands in the lost_saga_item namespace.
	 */
	public static final DeferredItem<Item> BARRIER_WALL = block(LostSagaItemModBlocks.BARRIER_WALL);
	public static final DeferredItem<Item> KAITO_COSTUME = REGISTRY.register("kaito_costume", KaitoCostumeItem::new);
	public static final DeferredItem<Item> KAITO_BOX = REGISTRY.register("kaito_box", KaitoBoxItem::new);
	public static final DeferredItem<Item> KAITO_CLOAK = REGISTRY.register("kaito_cloak", KaitoCloakItem::new);
	public static final DeferredItem<Item> FURIOUS_ARMOR = REGISTRY.register("furious_armor", FuriousArmorItem::new);
	public static final DeferredItem<Item> SOUL_HAT = REGISTRY.register("soul_hat", SoulHatItem::new);
	public static final DeferredItem<Item> SOUL_CLONE_SPAWN_EGG = REGISTRY.register("soul_clone_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.SOUL_CLONE, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> SITH_COSTUME = REGISTRY.register("sith_costume", SithCostumeItem::new);
	public static final DeferredItem<Item> DRUID_CIRCLET = REGISTRY.register("druid_circlet", DruidCircletItem::new);
	public static final DeferredItem<Item> FENRIR_WOLF_SPAWN_EGG = REGISTRY.register("fenrir_wolf_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.FENRIR_WOLF, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> PRIEST_CROSS_SPAWN_EGG = REGISTRY.register("priest_cross_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.PRIEST_CROSS, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> PRIEST_ENTITY_SPAWN_EGG = REGISTRY.register("priest_entity_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.PRIEST_ENTITY, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> ALPHA_SPEAR = REGISTRY.register("alpha_spear", AlphaSpearItem::new);
	public static final DeferredItem<Item> ALPHA_HEX_SPAWN_EGG = REGISTRY.register("alpha_hex_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.ALPHA_HEX, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> SHENNONG_HORN = REGISTRY.register("shennong_horn", ShennongHornItem::new);
	public static final DeferredItem<Item> ICE_CAPE = REGISTRY.register("ice_cape", IceCapeItem::new);
	public static final DeferredItem<Item> FIRE_CAPE = REGISTRY.register("fire_cape", FireCapeItem::new);
	public static final DeferredItem<Item> SLIME_ENTITY_SUMMON_SPAWN_EGG = REGISTRY.register("slime_entity_summon_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.SLIME_ENTITY_SUMMON, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> SUPER_CANON_SPAWN_EGG = REGISTRY.register("super_canon_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.SUPER_CANON, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> INDIAN_ARROW = REGISTRY.register("indian_arrow", IndianArrowItem::new);
	public static final DeferredItem<Item> SIZE_ORB = REGISTRY.register("size_orb", SizeOrbItem::new);
	public static final DeferredItem<Item> VULCAN_SMOKE = REGISTRY.register("vulcan_smoke", VulcanSmokeItem::new);
	public static final DeferredItem<Item> PARASITE_HELM = REGISTRY.register("parasite_helm", ParasiteHelmItem::new);
	public static final DeferredItem<Item> VALKYRIE_HELM = REGISTRY.register("valkyrie_helm", ValkyrieHelmItem::new);
	public static final DeferredItem<Item> GARDENER_HAT = REGISTRY.register("gardener_hat", GardenerHatItem::new);
	public static final DeferredItem<Item> PARASITE_ARMOR = REGISTRY.register("parasite_armor", ParasiteArmorItem::new);
	public static final DeferredItem<Item> SPACE_LORD_HAT = REGISTRY.register("space_lord_hat", SpaceLordHatItem::new);
	public static final DeferredItem<Item> SPACE_ORB = REGISTRY.register("space_orb", SpaceOrbItem::new);
	public static final DeferredItem<Item> HOOK_PARROT = REGISTRY.register("hook_parrot", HookParrotItem::new);
	public static final DeferredItem<Item> HOOK_COSTUME = REGISTRY.register("hook_costume", HookCostumeItem::new);
	public static final DeferredItem<Item> HOOK_BOMB = REGISTRY.register("hook_bomb", HookBombItem::new);
	public static final DeferredItem<Item> ALTER_EGO_ARMOR = REGISTRY.register("alter_ego_armor", AlterEgoArmorItem::new);
	public static final DeferredItem<Item> ALTER_EGO_CIRCLET = REGISTRY.register("alter_ego_circlet", AlterEgoCircletItem::new);
	public static final DeferredItem<Item> TYR_HELM = REGISTRY.register("tyr_helm", TyrHelmItem::new);
	public static final DeferredItem<Item> TYR_CLOAK = REGISTRY.register("tyr_cloak", TyrCloakItem::new);
	public static final DeferredItem<Item> GANGXI_ROBE = REGISTRY.register("gangxi_robe", GangxiRobeItem::new);
	public static final DeferredItem<Item> DRILL = REGISTRY.register("drill", DrillItem::new);
	public static final DeferredItem<Item> CANON_BLOCK = REGISTRY.register("canon_block", CanonBlockItem::new);
	public static final DeferredItem<Item> TAEKWON_SIGN = REGISTRY.register("taekwon_sign", TaekwonSignItem::new);
	public static final DeferredItem<Item> EXILE_ARMOR = REGISTRY.register("exile_armor", ExileArmorItem::new);
	public static final DeferredItem<Item> FRESUT_SNIPER = REGISTRY.register("fresut_sniper", FresutSniperItem::new);
	public static final DeferredItem<Item> FRESUT_WEAPON = REGISTRY.register("fresut_weapon", FresutWeaponItem::new);
	public static final DeferredItem<Item> LICH_SCYTHE = REGISTRY.register("lich_scythe", LichScytheItem::new);
	public static final DeferredItem<Item> DEMON_LORD_AXE = REGISTRY.register("demon_lord_axe", DemonLordAxeItem::new);
	public static final DeferredItem<Item> STRANGER_PORTAL = REGISTRY.register("stranger_portal", StrangerPortalItem::new);
	public static final DeferredItem<Item> STRANGER_LASER = REGISTRY.register("stranger_laser", StrangerLaserItem::new);
	public static final DeferredItem<Item> KAITO_WAND = REGISTRY.register("kaito_wand", KaitoWandItem::new);
	public static final DeferredItem<Item> STRANGER_ATTACK = REGISTRY.register("stranger_attack", StrangerAttackItem::new);
	public static final DeferredItem<Item> REAPER_WEAPON = REGISTRY.register("reaper_weapon", ReaperWeaponItem::new);
	public static final DeferredItem<Item> VIKING_WEAPON = REGISTRY.register("viking_weapon", VikingWeaponItem::new);
	public static final DeferredItem<Item> ICE_MAGE_ICE = REGISTRY.register("ice_mage_ice", IceMageIceItem::new);
	public static final DeferredItem<Item> MEDIC_WEAPON = REGISTRY.register("medic_weapon", MedicWeaponItem::new);
	public static final DeferredItem<Item> FLORIA_STAFF = REGISTRY.register("floria_staff", FloriaStaffItem::new);
	public static final DeferredItem<Item> FLORIA_CIRCLE = REGISTRY.register("floria_circle", FloriaCircleItem::new);
	public static final DeferredItem<Item> MAGIC_SWORD = REGISTRY.register("magic_sword", MagicSwordItem::new);
	public static final DeferredItem<Item> MINER_TRAP = REGISTRY.register("miner_trap", MinerTrapItem::new);
	public static final DeferredItem<Item> BARI_MARK = REGISTRY.register("bari_mark", BariMarkItem::new);
	public static final DeferredItem<Item> MEPHISTO_SWORD = REGISTRY.register("mephisto_sword", MephistoSwordItem::new);
	public static final DeferredItem<Item> MEPHISTO_ORB = REGISTRY.register("mephisto_orb", MephistoOrbItem::new);
	public static final DeferredItem<Item> DARK_SEAS_SABER = REGISTRY.register("dark_seas_saber", DarkSeasSaberItem::new);
	public static final DeferredItem<Item> TIMEGATE_PORTAL = REGISTRY.register("timegate_portal", TimegatePortalItem::new);
	public static final DeferredItem<Item> TIMEGATE_SWORD = REGISTRY.register("timegate_sword", TimegateSwordItem::new);
	public static final DeferredItem<Item> DEMON_CIRCLE = REGISTRY.register("demon_circle", DemonCircleItem::new);
	public static final DeferredItem<Item> BERSERK_SWORD = REGISTRY.register("berserk_sword", BerserkSwordItem::new);
	public static final DeferredItem<Item> KNIGHT_SWORD = REGISTRY.register("knight_sword", KnightSwordItem::new);
	public static final DeferredItem<Item> HOOK_HAND = REGISTRY.register("hook_hand", HookHandItem::new);
	public static final DeferredItem<Item> ZHUGE_LIANG_FAN = REGISTRY.register("zhuge_liang_fan", ZhugeLiangFanItem::new);
	/**
	 * Plain entries pass nothing but a path and a factory. Any stack size, rarity or durability
	 * these items have can only come from their own classes.
	 */
	public static final DeferredItem<Item> FISH_BREAD = REGISTRY.register("fish_bread", FishBreadItem::new);
	public static final DeferredItem<Item> LONG_NECKED_GIRAFFE = REGISTRY.register("long_necked_giraffe", LongNeckedGiraffeItem::new);
	public static final DeferredItem<Item> A_DUD = REGISTRY.register("a_dud", ADudItem::new);
	public static final DeferredItem<Item> ATLANTEAN_PENDANT = REGISTRY.register("atlantean_pendant", AtlanteanPendantItem::new);
	public static final DeferredItem<Item> BLACKBEAN_NOODLES = REGISTRY.register("blackbean_noodles", BlackbeanNoodlesItem::new);
	public static final DeferredItem<Item> CHAMPS_PUNCHING_BAG = REGISTRY.register("champs_punching_bag", ChampsPunchingBagItem::new);
	public static final DeferredItem<Item> CURIOUS_GHOST = REGISTRY.register("curious_ghost", CuriousGhostItem::new);
	public static final DeferredItem<Item> DAZZLING_RAINBOW = REGISTRY.register("dazzling_rainbow", DazzlingRainbowItem::new);
	public static final DeferredItem<Item> DEV_K_BOT = REGISTRY.register("dev_k_bot", DevKBotItem::new);
	public static final DeferredItem<Item> EMPTY_CLIP = REGISTRY.register("empty_clip", EmptyClipItem::new);
	public static final DeferredItem<Item> EXPRESS_RICE_COOKER = REGISTRY.register("express_rice_cooker", ExpressRiceCookerItem::new);
	public static final DeferredItem<Item> EXTRA_SOUR_LEMON = REGISTRY.register("extra_sour_lemon", ExtraSourLemonItem::new);
	public static final DeferredItem<Item> FAMILIAR_AFRO = REGISTRY.register("familiar_afro", FamiliarAfroItem::new);
	public static final DeferredItem<Item> FOUR_LEAF_CLOVER = REGISTRY.register("four_leaf_clover", FourLeafCloverItem::new);
	public static final DeferredItem<Item> FRIENDLY_WATER_SPIRIT = REGISTRY.register("friendly_water_spirit", FriendlyWaterSpiritItem::new);
	public static final DeferredItem<Item> GALAXY_TOUR_BUS = REGISTRY.register("galaxy_tour_bus", GalaxyTourBusItem::new);
	public static final DeferredItem<Item> GAME_WINNING_BALL = REGISTRY.register("game_winning_ball", GameWinningBallItem::new);
	public static final DeferredItem<Item> GOLD_FISH = REGISTRY.register("gold_fish", GoldFishItem::new);
	public static final DeferredItem<Item> GOLDEN_EL_DORADO_IDOL = REGISTRY.register("golden_el_dorado_idol", GoldenElDoradoIdolItem::new);
	public static final DeferredItem<Item> ICE_ORNAMENT = REGISTRY.register("ice_ornament", IceOrnamentItem::new);
	public static final DeferredItem<Item> JUST_CUBE = REGISTRY.register("just_cube", JustCubeItem::new);
	public static final DeferredItem<Item> LEARNER_UFO = REGISTRY.register("learner_ufo", LearnerUfoItem::new);
	/**
	 * mecha_fish, mecha_fish_20 on the next line and mecha_fish_mk3 much later are three separate
	 * ids with three classes.
	 */
	public static final DeferredItem<Item> MECHA_FISH = REGISTRY.register("mecha_fish", MechaFishItem::new);
	public static final DeferredItem<Item> MECHA_FISH_20 = REGISTRY.register("mecha_fish_20", MechaFish20Item::new);
	public static final DeferredItem<Item> MERMAID_PRINCE = REGISTRY.register("mermaid_prince", MermaidPrinceItem::new);
	public static final DeferredItem<Item> MILITARY_TENT = REGISTRY.register("military_tent", MilitaryTentItem::new);
	public static final DeferredItem<Item> MINIATURE_TIME_GATE = REGISTRY.register("miniature_time_gate", MiniatureTimeGateItem::new);
	public static final DeferredItem<Item> MOAI_STATUE = REGISTRY.register("moai_statue", MoaiStatueItem::new);
	public static final DeferredItem<Item> NUCLEAR_BOMB_DEBRIS = REGISTRY.register("nuclear_bomb_debris", NuclearBombDebrisItem::new);
	public static final DeferredItem<Item> PASSIONATE_FIRE_SPIRIT = REGISTRY.register("passionate_fire_spirit", PassionateFireSpiritItem::new);
	public static final DeferredItem<Item> POETS_MANDOLIN = REGISTRY.register("poets_mandolin", PoetsMandolinItem::new);
	public static final DeferredItem<Item> PRANKSTER_PENGUIN = REGISTRY.register("prankster_penguin", PranksterPenguinItem::new);
	public static final DeferredItem<Item> RELAXED_WIND_SPIRIT = REGISTRY.register("relaxed_wind_spirit", RelaxedWindSpiritItem::new);
	public static final DeferredItem<Item> RHYTHMIC_CUTTLEFISH = REGISTRY.register("rhythmic_cuttlefish", RhythmicCuttlefishItem::new);
	public static final DeferredItem<Item> RUSTY_NINJA_STAR = REGISTRY.register("rusty_ninja_star", RustyNinjaStarItem::new);
	public static final DeferredItem<Item> SEALED_GIGGLE_BOX = REGISTRY.register("sealed_giggle_box", SealedGiggleBoxItem::new);
	public static final DeferredItem<Item> SHOOTING_STAR = REGISTRY.register("shooting_star", ShootingStarItem::new);
	public static final DeferredItem<Item> SPACE_POLAR_BEAR = REGISTRY.register("space_polar_bear", SpacePolarBearItem::new);
	public static final DeferredItem<Item> SPACE_WHALE = REGISTRY.register("space_whale", SpaceWhaleItem::new);
	public static final DeferredItem<Item> SUPER_COMPUTER = REGISTRY.register("super_computer", SuperComputerItem::new);
	public static final DeferredItem<Item> TIME_LOST_ENGINE = REGISTRY.register("time_lost_engine", TimeLostEngineItem::new);
	public static final DeferredItem<Item> TIME_SPACE_COMPASS = REGISTRY.register("time_space_compass", TimeSpaceCompassItem::new);
	public static final DeferredItem<Item> TREASURE_CHEST = REGISTRY.register("treasure_chest", TreasureChestItem::new);
	public static final DeferredItem<Item> UPSIDE_DOWN_BOAR = REGISTRY.register("upside_down_boar", UpsideDownBoarItem::new);
	public static final DeferredItem<Item> TIMESPACE_CUBE = REGISTRY.register("timespace_cube", TimespaceCubeItem::new);
	public static final DeferredItem<Item> DIGNIFIED_EARTH_SPIRIT = REGISTRY.register("dignified_earth_spirit", DignifiedEarthSpiritItem::new);
	public static final DeferredItem<Item> MOONLIGHT_FISHING_ROD = REGISTRY.register("moonlight_fishing_rod", MoonlightFishingRodItem::new);
	public static final DeferredItem<Item> MONK_ROBE = REGISTRY.register("monk_robe", MonkRobeItem::new);
	public static final DeferredItem<Item> FRESUT_COSTUME = REGISTRY.register("fresut_costume", FresutCostumeItem::new);
	public static final DeferredItem<Item> FRESUT_HAT = REGISTRY.register("fresut_hat", FresutHatItem::new);
	public static final DeferredItem<Item> FRESUT_CAPE = REGISTRY.register("fresut_cape", FresutCapeItem::new);
	public static final DeferredItem<Item> PESO = REGISTRY.register("peso", PesoItem::new);
	public static final DeferredItem<Item> FISH_BONE = REGISTRY.register("fish_bone", FishBoneItem::new);
	public static final DeferredItem<Item> WORM_BAIT = REGISTRY.register("worm_bait", WormBaitItem::new);
	public static final DeferredItem<Item> LUNAR_BAIT = REGISTRY.register("lunar_bait", LunarBaitItem::new);
	/**
	 * Another block item with default properties. Its block must be registered in
	 * LostSagaItemModBlocks's own register, or the lambda's block.get() fails when this item is
	 * built.
	 */
	public static final DeferredItem<Item> GEAR_MIXER_BLOCK = block(LostSagaItemModBlocks.GEAR_MIXER_BLOCK);
	public static final DeferredItem<Item> PHARAOH_HELM = REGISTRY.register("pharaoh_helm", PharaohHelmItem::new);
	public static final DeferredItem<Item> PHARAOH_SNAKE_SPAWN_EGG = REGISTRY.register("pharaoh_snake_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.PHARAOH_SNAKE, -1, -1, new Item.Properties()));
	/**
	 * gear_chest_15 is registered far below, after gear_chest_30. The order of these lines has no
	 * bearing on the ids or on how the items are found.
	 */
	public static final DeferredItem<Item> GEAR_CHEST_10 = REGISTRY.register("gear_chest_10", GearChest10Item::new);
	public static final DeferredItem<Item> GEAR_CHEST_25 = REGISTRY.register("gear_chest_25", GearChest25Item::new);
	public static final DeferredItem<Item> GEAR_CHEST_30 = REGISTRY.register("gear_chest_30", GearChest30Item::new);
	public static final DeferredItem<Item> MEDAL_DEMON = REGISTRY.register("medal_demon", MedalDemonItem::new);
	/**
	 * Digits are allowed in a path, so medal_777 is a valid id. Nothing here reads the digits as a
	 * number.
	 */
	public static final DeferredItem<Item> MEDAL_777 = REGISTRY.register("medal_777", Medal777Item::new);
	public static final DeferredItem<Item> MEDAL_BURN = REGISTRY.register("medal_burn", MedalBurnItem::new);
	public static final DeferredItem<Item> MEDAL_COWBOY = REGISTRY.register("medal_cowboy", MedalCowboyItem::new);
	public static final DeferredItem<Item> MEDAL_DEVIL = REGISTRY.register("medal_devil", MedalDevilItem::new);
	public static final DeferredItem<Item> ALTER_EGO_CLONE_SPAWN_EGG = REGISTRY.register("alter_ego_clone_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.ALTER_EGO_CLONE, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> ICEMAN_CAPE = REGISTRY.register("iceman_cape", IcemanCapeItem::new);
	public static final DeferredItem<Item> ICEMAN_CIRCLE = REGISTRY.register("iceman_circle", IcemanCircleItem::new);
	public static final DeferredItem<Item> PHOENIX_MOB_SPAWN_EGG = REGISTRY.register("phoenix_mob_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.PHOENIX_MOB, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> EARTH_MAGE_HAT = REGISTRY.register("earth_mage_hat", EarthMageHatItem::new);
	public static final DeferredItem<Item> KNIGHT_HELMET = REGISTRY.register("knight_helmet", KnightHelmetItem::new);
	public static final DeferredItem<Item> ASSASSIN_ARMOR = REGISTRY.register("assassin_armor", AssassinArmorItem::new);
	public static final DeferredItem<Item> SLIME_ORB = REGISTRY.register("slime_orb", SlimeOrbItem::new);
	public static final DeferredItem<Item> REAPER_SCROLL = REGISTRY.register("reaper_scroll", ReaperScrollItem::new);
	public static final DeferredItem<Item> REAPER_HOOD = REGISTRY.register("reaper_hood", ReaperHoodItem::new);
	public static final DeferredItem<Item> REAPER_ROBE = REGISTRY.register("reaper_robe", ReaperRobeItem::new);
	public static final DeferredItem<Item> SLIME_COSTUME = REGISTRY.register("slime_costume", SlimeCostumeItem::new);
	/**
	 * medal_gauge_1 through medal_gauge_5 are five independent registrations. A sixth would need
	 * its own class and its own line.
	 */
	public static final DeferredItem<Item> MEDAL_GAUGE_1 = REGISTRY.register("medal_gauge_1", MedalGauge1Item::new);
	public static final DeferredItem<Item> MEDAL_GAUGE_2 = REGISTRY.register("medal_gauge_2", MedalGauge2Item::new);
	public static final DeferredItem<Item> MEDAL_GAUGE_3 = REGISTRY.register("medal_gauge_3", MedalGauge3Item::new);
	public static final DeferredItem<Item> MEDAL_GAUGE_4 = REGISTRY.register("medal_gauge_4", MedalGauge4Item::new);
	public static final DeferredItem<Item> MEDAL_GAUGE_5 = REGISTRY.register("medal_gauge_5", MedalGauge5Item::new);
	public static final DeferredItem<Item> PHOENIX_CIRCLET = REGISTRY.register("phoenix_circlet", PhoenixCircletItem::new);
	public static final DeferredItem<Item> DWARF_POTION = REGISTRY.register("dwarf_potion", DwarfPotionItem::new);
	public static final DeferredItem<Item> ICEMAN_BLOCK = REGISTRY.register("iceman_block", IcemanBlockItem::new);
	/**
	 * Like the ores, DIMENSIONAL_BLOCK uses default properties. Only the anvil and the evolution
	 * table pass properties of their own.
	 */
	public static final DeferredItem<Item> DIMENSIONAL_BLOCK = block(LostSagaItemModBlocks.DIMENSIONAL_BLOCK);
	public static final DeferredItem<Item> SOUL_STONE_SHARD = REGISTRY.register("soul_stone_shard", SoulStoneShardItem::new);
	/**
	 * Each block holder yields exactly one item, so the deepslate ore on the next line needs its
	 * own entry even though both ores take default properties.
	 */
	public static final DeferredItem<Item> SOUL_STONE_ORE = block(LostSagaItemModBlocks.SOUL_STONE_ORE);
	public static final DeferredItem<Item> SOUL_STONE_DEEPSLATE_ORE = block(LostSagaItemModBlocks.SOUL_STONE_DEEPSLATE_ORE);
	public static final DeferredItem<Item> FRESUT_WP = REGISTRY.register("fresut_wp", FresutWPItem::new);
	public static final DeferredItem<Item> GEAR_CHEST_15 = REGISTRY.register("gear_chest_15", GearChest15Item::new);
	public static final DeferredItem<Item> MEDAL_100 = REGISTRY.register("medal_100", Medal100Item::new);
	public static final DeferredItem<Item> MEDAL_CSD = REGISTRY.register("medal_csd", MedalCsdItem::new);
	public static final DeferredItem<Item> MEDAL_DEFENSE = REGISTRY.register("medal_defense", MedalDefenseItem::new);
	public static final DeferredItem<Item> MEDAL_DEXTERITY = REGISTRY.register("medal_dexterity", MedalDexterityItem::new);
	public static final DeferredItem<Item> MEDAL_SPEED = REGISTRY.register("medal_speed", MedalSpeedItem::new);
	public static final DeferredItem<Item> MEDAL_WINDY = REGISTRY.register("medal_windy", MedalWindyItem::new);
	public static final DeferredItem<Item> MEDAL_MONEY = REGISTRY.register("medal_money", MedalMoneyItem::new);
	public static final DeferredItem<Item> MEDAL_HOOK = REGISTRY.register("medal_hook", MedalHookItem::new);
	public static final DeferredItem<Item> MEDAL_KNIGHT = REGISTRY.register("medal_knight", MedalKnightItem::new);
	public static final DeferredItem<Item> MEDAL_ALC = REGISTRY.register("medal_alc", MedalAlcItem::new);
	public static final DeferredItem<Item> MEDAL_ARCANIST = REGISTRY.register("medal_arcanist", MedalArcanistItem::new);
	public static final DeferredItem<Item> MEDAL_ARTHUR = REGISTRY.register("medal_arthur", MedalArthurItem::new);
	public static final DeferredItem<Item> MEDAL_CLOVER = REGISTRY.register("medal_clover", MedalCloverItem::new);
	public static final DeferredItem<Item> MEDAL_DRAGON = REGISTRY.register("medal_dragon", MedalDragonItem::new);
	public static final DeferredItem<Item> MEDAL_ASSASSIN = REGISTRY.register("medal_assassin", MedalAssassinItem::new);
	public static final DeferredItem<Item> MEDAL_BERSERK = REGISTRY.register("medal_berserk", MedalBerserkItem::new);
	public static final DeferredItem<Item> MEDAL_CHEMICAL = REGISTRY.register("medal_chemical", MedalChemicalItem::new);
	public static final DeferredItem<Item> MEDAL_PROTECT = REGISTRY.register("medal_protect", MedalProtectItem::new);
	public static final DeferredItem<Item> MEDAL_SHIELD = REGISTRY.register("medal_shield", MedalShieldItem::new);
	public static final DeferredItem<Item> MEDAL_DEVK = REGISTRY.register("medal_devk", MedalDevkItem::new);
	public static final DeferredItem<Item> MEDAL_FISHING = REGISTRY.register("medal_fishing", MedalFishingItem::new);
	public static final DeferredItem<Item> MEDAL_FLASH = REGISTRY.register("medal_flash", MedalFlashItem::new);
	public static final DeferredItem<Item> MEDAL_FLORIA = REGISTRY.register("medal_floria", MedalFloriaItem::new);
	public static final DeferredItem<Item> MEDAL_FIREMAGE = REGISTRY.register("medal_firemage", MedalFiremageItem::new);
	public static final DeferredItem<Item> MEDAL_GARDENER = REGISTRY.register("medal_gardener", MedalGardenerItem::new);
	public static final DeferredItem<Item> MEDAL_DRILL = REGISTRY.register("medal_drill", MedalDrillItem::new);
	public static final DeferredItem<Item> MEDAL_FENRIR = REGISTRY.register("medal_fenrir", MedalFenrirItem::new);
	public static final DeferredItem<Item> MEDAL_GUMIHO = REGISTRY.register("medal_gumiho", MedalGumihoItem::new);
	public static final DeferredItem<Item> MEDAL_HERCULES = REGISTRY.register("medal_hercules", MedalHerculesItem::new);
	public static final DeferredItem<Item> MEDAL_ICE_MAGE = REGISTRY.register("medal_ice_mage", MedalIceMageItem::new);
	public static final DeferredItem<Item> MEDAL_INFANTRY = REGISTRY.register("medal_infantry", MedalInfantryItem::new);
	public static final DeferredItem<Item> MEDAL_JOKER = REGISTRY.register("medal_joker", MedalJokerItem::new);
	public static final DeferredItem<Item> MEDAL_LICH = REGISTRY.register("medal_lich", MedalLichItem::new);
	public static final DeferredItem<Item> MEDAL_LOVE = REGISTRY.register("medal_love", MedalLoveItem::new);
	public static final DeferredItem<Item> MEDAL_JUSTICE = REGISTRY.register("medal_justice", MedalJusticeItem::new);
	public static final DeferredItem<Item> MEDAL_KAITO = REGISTRY.register("medal_kaito", MedalKaitoItem::new);
	public static final DeferredItem<Item> MEDAL_LUCIFER = REGISTRY.register("medal_lucifer", MedalLuciferItem::new);
	public static final DeferredItem<Item> MEDAL_MAFIA = REGISTRY.register("medal_mafia", MedalMafiaItem::new);
	public static final DeferredItem<Item> MEDAL_MAGNET = REGISTRY.register("medal_magnet", MedalMagnetItem::new);
	public static final DeferredItem<Item> MEDAL_MEPHIS = REGISTRY.register("medal_mephis", MedalMephisItem::new);
	public static final DeferredItem<Item> MEDAL_MIKAEL = REGISTRY.register("medal_mikael", MedalMikaelItem::new);
	public static final DeferredItem<Item> MEDAL_RAINBOW = REGISTRY.register("medal_rainbow", MedalRainbowItem::new);
	public static final DeferredItem<Item> MEDAL_POSEIDON = REGISTRY.register("medal_poseidon", MedalPoseidonItem::new);
	public static final DeferredItem<Item> MEDAL_NECRO = REGISTRY.register("medal_necro", MedalNecroItem::new);
	public static final DeferredItem<Item> MEDAL_NINJA = REGISTRY.register("medal_ninja", MedalNinjaItem::new);
	public static final DeferredItem<Item> MEDAL_MUTANT = REGISTRY.register("medal_mutant", MedalMutantItem::new);
	public static final DeferredItem<Item> MEDAL_MINER = REGISTRY.register("medal_miner", MedalMinerItem::new);
	public static final DeferredItem<Item> MEDAL_REAPER = REGISTRY.register("medal_reaper", MedalReaperItem::new);
	public static final DeferredItem<Item> MEDAL_REDHOOD = REGISTRY.register("medal_redhood", MedalRedhoodItem::new);
	public static final DeferredItem<Item> MEDAL_ROBIN = REGISTRY.register("medal_robin", MedalRobinItem::new);
	public static final DeferredItem<Item> MEDAL_SALADIN = REGISTRY.register("medal_saladin", MedalSaladinItem::new);
	public static final DeferredItem<Item> MEDAL_SHAMAN = REGISTRY.register("medal_shaman", MedalShamanItem::new);
	public static final DeferredItem<Item> MEDAL_STRIDER = REGISTRY.register("medal_strider", MedalStriderItem::new);
	public static final DeferredItem<Item> MEDAL_THUNDERBIRD = REGISTRY.register("medal_thunderbird", MedalThunderbirdItem::new);
	public static final DeferredItem<Item> MEDAL_TRAPPER = REGISTRY.register("medal_trapper", MedalTrapperItem::new);
	public static final DeferredItem<Item> MEDAL_TROOPER = REGISTRY.register("medal_trooper", MedalTrooperItem::new);
	public static final DeferredItem<Item> MEDAL_VIKING = REGISTRY.register("medal_viking", MedalVikingItem::new);
	public static final DeferredItem<Item> MEDAL_VALKYRIE = REGISTRY.register("medal_valkyrie", MedalValkyrieItem::new);
	public static final DeferredItem<Item> LICH_UNDEAD_SUMMON_SPAWN_EGG = REGISTRY.register("lich_undead_summon_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.LICH_UNDEAD_SUMMON, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> MEDAL_ATTACK = REGISTRY.register("medal_attack", MedalAttackItem::new);
	public static final DeferredItem<Item> GACHA_1 = REGISTRY.register("gacha_1", Gacha1Item::new);
	/**
	 * devk_gift_1 through devk_gift_5 are five independent ids with five classes.
	 */
	public static final DeferredItem<Item> DEVK_GIFT_1 = REGISTRY.register("devk_gift_1", DevkGift1Item::new);
	public static final DeferredItem<Item> DEVK_GIFT_2 = REGISTRY.register("devk_gift_2", DevkGift2Item::new);
	public static final DeferredItem<Item> DEVK_GIFT_3 = REGISTRY.register("devk_gift_3", DevkGift3Item::new);
	public static final DeferredItem<Item> DEVK_GIFT_4 = REGISTRY.register("devk_gift_4", DevkGift4Item::new);
	public static final DeferredItem<Item> DEVK_GIFT_5 = REGISTRY.register("devk_gift_5", DevkGift5Item::new);
	public static final DeferredItem<Item> STRANGER_CIRCLE = REGISTRY.register("stranger_circle", StrangerCircleItem::new);
	public static final DeferredItem<Item> MEDAL_MEDIC = REGISTRY.register("medal_medic", MedalMedicItem::new);
	public static final DeferredItem<Item> ICE_MAGE_STAFF = REGISTRY.register("ice_mage_staff", IceMageStaffItem::new);
	public static final DeferredItem<Item> FIRE_MAGE_STAFF = REGISTRY.register("fire_mage_staff", FireMageStaffItem::new);
	public static final DeferredItem<Item> LIGHTNING_MAGE_STAFF = REGISTRY.register("lightning_mage_staff", LightningMageStaffItem::new);
	public static final DeferredItem<Item> STRANGER_BOOK = REGISTRY.register("stranger_book", StrangerBookItem::new);
	public static final DeferredItem<Item> BARI_FAN = REGISTRY.register("bari_fan", BariFanItem::new);
	public static final DeferredItem<Item> MINER_WEAPON = REGISTRY.register("miner_weapon", MinerWeaponItem::new);
	public static final DeferredItem<Item> STARTERPACK_GIFT = REGISTRY.register("starterpack_gift", StarterpackGiftItem::new);
	public static final DeferredItem<Item> MYSTERY_GIFT = REGISTRY.register("mystery_gift", MysteryGiftItem::new);
	public static final DeferredItem<Item> MAID_BROOM = REGISTRY.register("maid_broom", MaidBroomItem::new);
	public static final DeferredItem<Item> MEPWING = REGISTRY.register("mepwing", MepwingItem::new);
	/**
	 * As far as this table goes, the entity field MEPHISTO_WING has no link to MEPWING above. The
	 * egg depends only on the entity holder.
	 */
	public static final DeferredItem<Item> MEPHISTO_WING_SPAWN_EGG = REGISTRY.register("mephisto_wing_spawn_egg",
			() -> new DeferredSpawnEggItem(LostSagaItemModEntities.MEPHISTO_WING, -1, -1, new Item.Properties()));
	public static final DeferredItem<Item> FISH_SLOT = REGISTRY.register("fish_slot", FishSlotItem::new);
	public static final DeferredItem<Item> FRESUT_DISPLAY = REGISTRY.register("fresut_display", FresutDisplayItem::new);
	public static final DeferredItem<Item> METAL_ENDER = REGISTRY.register("metal_ender", MetalEnderItem::new);
	public static final DeferredItem<Item> METAL_RED = REGISTRY.register("metal_red", MetalRedItem::new);
	public static final DeferredItem<Item> METAL_DIAMOND = REGISTRY.register("metal_diamond", MetalDiamondItem::new);
	public static final DeferredItem<Item> METAL_GOLD = REGISTRY.register("metal_gold", MetalGoldItem::new);
	public static final DeferredItem<Item> METAL_DETECTOR = REGISTRY.register("metal_detector", MetalDetectorItem::new);
	/**
	 * Ids starting with up_ run from here and resume later at up_vision, up_luck_sea and the
	 * entries after it. Each is registered on its own.
	 */
	public static final DeferredItem<Item> UP_SPEED = REGISTRY.register("up_speed", UpSpeedItem::new);
	public static final DeferredItem<Item> UP_JUMP = REGISTRY.register("up_jump", UpJumpItem::new);
	public static final DeferredItem<Item> UP_GLOW = REGISTRY.register("up_glow", UpGlowItem::new);
	public static final DeferredItem<Item> UP_LUCK = REGISTRY.register("up_luck", UpLuckItem::new);
	public static final DeferredItem<Item> UP_ORE = REGISTRY.register("up_ore", UpOreItem::new);
	public static final DeferredItem<Item> UP_ENERGY = REGISTRY.register("up_energy", UpEnergyItem::new);
	public static final DeferredItem<Item> UP_SHRIEK = REGISTRY.register("up_shriek", UpShriekItem::new);
	public static final DeferredItem<Item> UP_MAP = REGISTRY.register("up_map", UpMapItem::new);
	public static final DeferredItem<Item> DEVK_FOSIL = REGISTRY.register("devk_fosil", DevkFosilItem::new);
	public static final DeferredItem<Item> ANCIENT_FLUTE = REGISTRY.register("ancient_flute", AncientFluteItem::new);
	public static final DeferredItem<Item> IRON_CASE = REGISTRY.register("iron_case", IronCaseItem::new);
	public static final DeferredItem<Item> LOST_WIG = REGISTRY.register("lost_wig", LostWigItem::new);
	public static final DeferredItem<Item> PRINCESS_MERMAID = REGISTRY.register("princess_mermaid", PrincessMermaidItem::new);
	public static final DeferredItem<Item> STARBASE_PRINT = REGISTRY.register("starbase_print", StarbasePrintItem::new);
	public static final DeferredItem<Item> ANCIENT_CANNED_GODS = REGISTRY.register("ancient_canned_gods", AncientCannedGodsItem::new);
	public static final DeferredItem<Item> ANCIENT_TNT = REGISTRY.register("ancient_tnt", AncientTntItem::new);
	public static final DeferredItem<Item> ANGELIC_HALO_PIECES = REGISTRY.register("angelic_halo_pieces", AngelicHaloPiecesItem::new);
	public static final DeferredItem<Item> BLUE_DRAGON_WING = REGISTRY.register("blue_dragon_wing", BlueDragonWingItem::new);
	public static final DeferredItem<Item> BROKEN_ALARM_CLOCK = REGISTRY.register("broken_alarm_clock", BrokenAlarmClockItem::new);
	public static final DeferredItem<Item> CLASS_NOTE = REGISTRY.register("class_note", ClassNoteItem::new);
	public static final DeferredItem<Item> CLOD_OF_SOIL = REGISTRY.register("clod_of_soil", ClodOfSoilItem::new);
	public static final DeferredItem<Item> COVERT_OPERATION_INSTRUCTION = REGISTRY.register("covert_operation_instruction", CovertOperationInstructionItem::new);
	public static final DeferredItem<Item> DEAD_BATTERY = REGISTRY.register("dead_battery", DeadBatteryItem::new);
	public static final DeferredItem<Item> DEVK_PLUSHIE = REGISTRY.register("devk_plushie", DevkPlushieItem::new);
	public static final DeferredItem<Item> DJ_DOO = REGISTRY.register("dj_doo", DjDooItem::new);
	public static final DeferredItem<Item> EMPTY_BOOSTER_SUPPLY = REGISTRY.register("empty_booster_supply", EmptyBoosterSupplyItem::new);
	public static final DeferredItem<Item> FOREST_FRUIT = REGISTRY.register("forest_fruit", ForestFruitItem::new);
	public static final DeferredItem<Item> GOLDEN_DRAGONFLY = REGISTRY.register("golden_dragonfly", GoldenDragonflyItem::new);
	public static final DeferredItem<Item> HIBERNATING_POLAR_BEAR = REGISTRY.register("hibernating_polar_bear", HibernatingPolarBearItem::new);
	public static final DeferredItem<Item> HOLLOW_MAGIC_LAMP = REGISTRY.register("hollow_magic_lamp", HollowMagicLampItem::new);
	public static final DeferredItem<Item> IFRIT_CRACK = REGISTRY.register("ifrit_crack", IfritCrackItem::new);
	public static final DeferredItem<Item> INVITATION_TO_HELL = REGISTRY.register("invitation_to_hell", InvitationToHellItem::new);
	public static final DeferredItem<Item> JACK_O_LANTERN = REGISTRY.register("jack_o_lantern", JackOLanternItem::new);
	public static final DeferredItem<Item> LEFTOVER_RICE_BOWL = REGISTRY.register("leftover_rice_bowl", LeftoverRiceBowlItem::new);
	public static final DeferredItem<Item> LOCKED_CASE = REGISTRY.register("locked_case", LockedCaseItem::new);
	public static final DeferredItem<Item> LONELY_HEARTH = REGISTRY.register("lonely_hearth", LonelyHearthItem::new);
	public static final DeferredItem<Item> LOOSEN_ROPE = REGISTRY.register("loosen_rope", LoosenRopeItem::new);
	public static final DeferredItem<Item> LOVE_LETTER = REGISTRY.register("love_letter", LoveLetterItem::new);
	public static final DeferredItem<Item> MAID_APRON = REGISTRY.register("maid_apron", MaidApronItem::new);
	public static final DeferredItem<Item> MECHA_FISH_MK3 = REGISTRY.register("mecha_fish_mk3", MechaFishMk3Item::new);
	public static final DeferredItem<Item> NUKE_FOSSIL = REGISTRY.register("nuke_fossil", NukeFossilItem::new);
	public static final DeferredItem<Item> OLD_SODA_BOTTLE = REGISTRY.register("old_soda_bottle", OldSodaBottleItem::new);
	public static final DeferredItem<Item> PHOENIX_FEATHER = REGISTRY.register("phoenix_feather", PhoenixFeatherItem::new);
	public static final DeferredItem<Item> PRIEST_ROBE_FABRIC = REGISTRY.register("priest_robe_fabric", PriestRobeFabricItem::new);
	public static final DeferredItem<Item> RAMEN_CUP = REGISTRY.register("ramen_cup", RamenCupItem::new);
	public static final DeferredItem<Item> RED_VELVET_BOOK = REGISTRY.register("red_velvet_book", RedVelvetBookItem::new);
	public static final DeferredItem<Item> RUSTY_KEY = REGISTRY.register("rusty_key", RustyKeyItem::new);
	public static final DeferredItem<Item> SKADI_CRYSTAL = REGISTRY.register("skadi_crystal", SkadiCrystalItem::new);
	public static final DeferredItem<Item> SNOW_FLACK = REGISTRY.register("snow_flack", SnowFlackItem::new);
	public static final DeferredItem<Item> SUMMER_UNIFORM = REGISTRY.register("summer_uniform", SummerUniformItem::new);
	public static final DeferredItem<Item> TIME_SPACE_LASER_MISSLIE = REGISTRY.register("time_space_laser_misslie", TimeSpaceLaserMisslieItem::new);
	public static final DeferredItem<Item> TIME_SPACE_RADIO = REGISTRY.register("time_space_radio", TimeSpaceRadioItem::new);
	public static final DeferredItem<Item> TIME_SPACE_SHOVEL = REGISTRY.register("time_space_shovel", TimeSpaceShovelItem::new);
	public static final DeferredItem<Item> TORTOISE_SHELL = REGISTRY.register("tortoise_shell", TortoiseShellItem::new);
	/**
	 * The fish and relic medals with 10, 30 and 50 suffixes are six separate registrations. The
	 * digits are only part of their paths.
	 */
	public static final DeferredItem<Item> MEDAL_FISH_10 = REGISTRY.register("medal_fish_10", MedalFish10Item::new);
	public static final DeferredItem<Item> MEDAL_FISH_30 = REGISTRY.register("medal_fish_30", MedalFish30Item::new);
	public static final DeferredItem<Item> MEDAL_FISH_50 = REGISTRY.register("medal_fish_50", MedalFish50Item::new);
	public static final DeferredItem<Item> MEDAL_RELIC_10 = REGISTRY.register("medal_relic_10", MedalRelic10Item::new);
	public static final DeferredItem<Item> MEDAL_RELIC_30 = REGISTRY.register("medal_relic_30", MedalRelic30Item::new);
	public static final DeferredItem<Item> MEDAL_RELIC_50 = REGISTRY.register("medal_relic_50", MedalRelic50Item::new);
	public static final DeferredItem<Item> MEDAL_ENHANCE = REGISTRY.register("medal_enhance", MedalEnhanceItem::new);
	public static final DeferredItem<Item> MEDAL_DIAMOND = REGISTRY.register("medal_diamond", MedalDiamondItem::new);
	public static final DeferredItem<Item> UP_VISION = REGISTRY.register("up_vision", UpVisionItem::new);
	public static final DeferredItem<Item> GEAR_TICKET = REGISTRY.register("gear_ticket", GearTicketItem::new);
	public static final DeferredItem<Item> DAILY_GIFT = REGISTRY.register("daily_gift", DailyGiftItem::new);
	public static final DeferredItem<Item> ROD_MOON = REGISTRY.register("rod_moon", RodMoonItem::new);
	public static final DeferredItem<Item> GUIDE_BOOK_ITEM = REGISTRY.register("guide_book_item", GuideBookItemItem::new);
	public static final DeferredItem<Item> UP_LUCK_SEA = REGISTRY.register("up_luck_sea", UpLuckSeaItem::new);
	public static final DeferredItem<Item> UP_LURE = REGISTRY.register("up_lure", UpLureItem::new);
	public static final DeferredItem<Item> UP_EXP = REGISTRY.register("up_exp", UpExpItem::new);
	public static final DeferredItem<Item> UP_PESO = REGISTRY.register("up_peso", UpPesoItem::new);
	/**
	 * This is the last entry. New entries can follow it, and even one placed after the helper
	 * methods would still run in field order, since static fields initialize by textual position
	 * regardless of any methods in between.
	 */
	public static final DeferredItem<Item> UP_LOOT = REGISTRY.register("up_loot", UpLootItem::new);

	/**
	 * Shorthand for block items with default properties. It passes a fresh Item.Properties to the
	 * two-argument helper, so no builder is shared between block items.
	 */
	private static DeferredItem<Item> block(DeferredHolder<Block, Block> block) {
		return block(block, new Item.Properties());
	}

	/**
	 * Builds a BlockItem registration named after the block. getId() works before registration, so
	 * the name is fixed at once. block.get() sits inside the lambda because the block holder is
	 * bound only after the block registry event, which the game runs before the item one. Only the
	 * path is taken: a block id x:y gives the item lost_saga_item:y, since the namespace always
	 * comes from REGISTRY.
	 */
	private static DeferredItem<Item> block(DeferredHolder<Block, Block> block, Item.Properties properties) {
		// Inside the lambda, block names the parameter, not the method. The parameter's type must
		// be exactly DeferredHolder<Block, Block>, so a holder typed for a narrower block class
		// would match neither helper. The captured properties object reaches the BlockItem only
		// when the lambda runs.
		return REGISTRY.register(block.getId().getPath(), () -> new BlockItem(block.get(), properties));
	}
}
