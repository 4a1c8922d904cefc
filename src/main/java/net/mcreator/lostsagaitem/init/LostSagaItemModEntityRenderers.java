/*
 * Binds each of the mod's entity types to the renderer the client uses to draw it, during
 * NeoForge's renderer-registration event. Each call reads an entity type from a
 * LostSagaItemModEntities holder and pairs it with a renderer constructor reference. The event
 * later calls that constructor with a renderer context. Most types get a dedicated renderer class,
 * while three projectile types reuse the vanilla ThrownItemRenderer.
 */
package net.mcreator.lostsagaitem.init;

import net.mcreator.lostsagaitem.client.renderer.AlphaHexRenderer;
import net.mcreator.lostsagaitem.client.renderer.AlterEgoCloneRenderer;
import net.mcreator.lostsagaitem.client.renderer.AlterEgoSummonRenderer;
import net.mcreator.lostsagaitem.client.renderer.AncientSummonRenderer;
import net.mcreator.lostsagaitem.client.renderer.ArcanistPortalRenderer;
import net.mcreator.lostsagaitem.client.renderer.BariAreaEntityRenderer;
import net.mcreator.lostsagaitem.client.renderer.BariEntityRenderer;
import net.mcreator.lostsagaitem.client.renderer.BariFlyRenderer;
import net.mcreator.lostsagaitem.client.renderer.BilliardEntityRenderer;
import net.mcreator.lostsagaitem.client.renderer.BlazeGuidedMissileRenderer;
import net.mcreator.lostsagaitem.client.renderer.BugsSummonRenderer;
import net.mcreator.lostsagaitem.client.renderer.DeveloperKRenderer;
import net.mcreator.lostsagaitem.client.renderer.DevilWingSummonRenderer;
import net.mcreator.lostsagaitem.client.renderer.DrSpiderSummonRenderer;
import net.mcreator.lostsagaitem.client.renderer.ExileSummonRenderer;
import net.mcreator.lostsagaitem.client.renderer.FenrirSummonRenderer;
import net.mcreator.lostsagaitem.client.renderer.FenrirWolfRenderer;
import net.mcreator.lostsagaitem.client.renderer.FresutBulletRenderer;
import net.mcreator.lostsagaitem.client.renderer.GangxiHatSummonRenderer;
import net.mcreator.lostsagaitem.client.renderer.IcemanIceRenderer;
import net.mcreator.lostsagaitem.client.renderer.IndianProjectileRenderer;
import net.mcreator.lostsagaitem.client.renderer.LichDragonRenderer;
import net.mcreator.lostsagaitem.client.renderer.LichSkeletonSummonRenderer;
import net.mcreator.lostsagaitem.client.renderer.LichSummonRenderer;
import net.mcreator.lostsagaitem.client.renderer.LichTotemRenderer;
import net.mcreator.lostsagaitem.client.renderer.LichUndeadSummonRenderer;
import net.mcreator.lostsagaitem.client.renderer.MechanicalSummonRenderer;
import net.mcreator.lostsagaitem.client.renderer.MephistoWingRenderer;
import net.mcreator.lostsagaitem.client.renderer.MobMaidRenderer;
import net.mcreator.lostsagaitem.client.renderer.MobMephistoRenderer;
import net.mcreator.lostsagaitem.client.renderer.MobThunderbirdFemaleRenderer;
import net.mcreator.lostsagaitem.client.renderer.MobThunderbirdRenderer;
import net.mcreator.lostsagaitem.client.renderer.MummyStatueRenderer;
import net.mcreator.lostsagaitem.client.renderer.PharaohSnakeRenderer;
import net.mcreator.lostsagaitem.client.renderer.PhoenixMobRenderer;
import net.mcreator.lostsagaitem.client.renderer.PhoenixTotemRenderer;
import net.mcreator.lostsagaitem.client.renderer.PriestCrossRenderer;
import net.mcreator.lostsagaitem.client.renderer.PriestEntityRenderer;
import net.mcreator.lostsagaitem.client.renderer.SantaSnowmanRenderer;
import net.mcreator.lostsagaitem.client.renderer.SithSaberRenderer;
import net.mcreator.lostsagaitem.client.renderer.SlimeEntitySummonRenderer;
import net.mcreator.lostsagaitem.client.renderer.SlimeLiquidRenderer;
import net.mcreator.lostsagaitem.client.renderer.SlimeMiniRenderer;
import net.mcreator.lostsagaitem.client.renderer.SlimeSummonRenderer;
import net.mcreator.lostsagaitem.client.renderer.SoulCloneRenderer;
import net.mcreator.lostsagaitem.client.renderer.SuperCanonRenderer;
import net.mcreator.lostsagaitem.client.renderer.ThunderbirdSummonBossRenderer;
import net.mcreator.lostsagaitem.client.renderer.ThunderbirdSummonRenderer;
import net.mcreator.lostsagaitem.client.renderer.UndeadRenderer;
import net.mcreator.lostsagaitem.client.renderer.WitchCatSummonRenderer;
import net.mcreator.lostsagaitem.client.renderer.WizardRobeCloneRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Dist.CLIENT keeps this subscriber off dedicated servers, which lack the client renderer classes
 * imported above. Bus.MOD is required because renderer registration is a mod-bus event.
 */
@EventBusSubscriber(value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class LostSagaItemModEntityRenderers {
	/**
	 * The event fires after the registries are filled, so get() on the entity holders returns the
	 * registered types instead of throwing. Entries are keyed by entity type, so their order
	 * carries no meaning, and an entity type with no entry has no renderer on the client.
	 */
	@SubscribeEvent
	public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// The renderer's generic type must accept the entity class behind the holder, and a
		// mismatch fails to compile on this call rather than failing at runtime.
		event.registerEntityRenderer(LostSagaItemModEntities.LICH_SUMMON.get(), LichSummonRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.FENRIR_SUMMON.get(), FenrirSummonRenderer::new);
		// LICH_TOTEM and the later LICH_SKELETON_SUMMON, LICH_DRAGON and LICH_UNDEAD_SUMMON
		// entries each have their own renderer class, so editing one leaves the others unchanged.
		event.registerEntityRenderer(LostSagaItemModEntities.LICH_TOTEM.get(), LichTotemRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.DR_SPIDER_SUMMON.get(), DrSpiderSummonRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.SLIME_SUMMON.get(), SlimeSummonRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.THUNDERBIRD_SUMMON.get(), ThunderbirdSummonRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.PHOENIX_TOTEM.get(), PhoenixTotemRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.DEVIL_WING_SUMMON.get(), DevilWingSummonRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.WIZARD_ROBE_CLONE.get(), WizardRobeCloneRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.ARCANIST_PORTAL.get(), ArcanistPortalRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.BUGS_SUMMON.get(), BugsSummonRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.SANTA_SNOWMAN.get(), SantaSnowmanRenderer::new);
		// ThrownItemRenderer draws the entity as the flat item sprite it supplies, so
		// SANTA_SNOWMAN_PROJECTILE must implement the item-supplier interface that renderer
		// requires. SANTA_SNOWMAN above uses a separate dedicated renderer.
		event.registerEntityRenderer(LostSagaItemModEntities.SANTA_SNOWMAN_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.GANGXI_HAT_SUMMON.get(), GangxiHatSummonRenderer::new);
		// STRANGER_BULLET uses the same vanilla sprite renderer, so its look comes from the item
		// it supplies rather than from a renderer class in this mod.
		event.registerEntityRenderer(LostSagaItemModEntities.STRANGER_BULLET.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.ALTER_EGO_SUMMON.get(), AlterEgoSummonRenderer::new);
		// MOB_THUNDERBIRD, THUNDERBIRD_SUMMON_BOSS on the next line, THUNDERBIRD_SUMMON above and
		// MOB_THUNDERBIRD_FEMALE below are each registered separately. None of them reuses
		// another's renderer.
		event.registerEntityRenderer(LostSagaItemModEntities.MOB_THUNDERBIRD.get(), MobThunderbirdRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.THUNDERBIRD_SUMMON_BOSS.get(), ThunderbirdSummonBossRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.MOB_MAID.get(), MobMaidRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.MOB_THUNDERBIRD_FEMALE.get(), MobThunderbirdFemaleRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.EXILE_SUMMON.get(), ExileSummonRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.WITCH_CAT_SUMMON.get(), WitchCatSummonRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.BLAZE_GUIDED_MISSILE.get(), BlazeGuidedMissileRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.BILLIARD_ENTITY.get(), BilliardEntityRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.MUMMY_STATUE.get(), MummyStatueRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.ICEMAN_ICE.get(), IcemanIceRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.LICH_SKELETON_SUMMON.get(), LichSkeletonSummonRenderer::new);
		// SLASHER_PROJECTILE is the third and last entry drawn with ThrownItemRenderer. Giving it
		// a custom look means adding a renderer class and import like the neighbouring lines.
		event.registerEntityRenderer(LostSagaItemModEntities.SLASHER_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.MECHANICAL_SUMMON.get(), MechanicalSummonRenderer::new);
		// BARI_ENTITY, BARI_AREA_ENTITY on the next line and BARI_FLY further down are three
		// distinct types with three distinct renderers.
		event.registerEntityRenderer(LostSagaItemModEntities.BARI_ENTITY.get(), BariEntityRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.BARI_AREA_ENTITY.get(), BariAreaEntityRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.SITH_SABER.get(), SithSaberRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.ANCIENT_SUMMON.get(), AncientSummonRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.SOUL_CLONE.get(), SoulCloneRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.FENRIR_WOLF.get(), FenrirWolfRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.PRIEST_CROSS.get(), PriestCrossRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.PRIEST_ENTITY.get(), PriestEntityRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.ALPHA_HEX.get(), AlphaHexRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.SLIME_ENTITY_SUMMON.get(), SlimeEntitySummonRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.SUPER_CANON.get(), SuperCanonRenderer::new);
		// Unlike the three sprite-drawn projectiles, INDIAN_PROJECTILE and FRESUT_BULLET below
		// have renderer classes of their own, so their appearance is changed in those classes.
		event.registerEntityRenderer(LostSagaItemModEntities.INDIAN_PROJECTILE.get(), IndianProjectileRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.LICH_DRAGON.get(), LichDragonRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.BARI_FLY.get(), BariFlyRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.DEVELOPER_K.get(), DeveloperKRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.FRESUT_BULLET.get(), FresutBulletRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.PHARAOH_SNAKE.get(), PharaohSnakeRenderer::new);
		// ALTER_EGO_CLONE is a separate type from ALTER_EGO_SUMMON registered earlier, and each
		// keeps its own renderer.
		event.registerEntityRenderer(LostSagaItemModEntities.ALTER_EGO_CLONE.get(), AlterEgoCloneRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.PHOENIX_MOB.get(), PhoenixMobRenderer::new);
		// SLIME_LIQUID and SLIME_MINI join SLIME_SUMMON and SLIME_ENTITY_SUMMON as separately
		// rendered slime types.
		event.registerEntityRenderer(LostSagaItemModEntities.SLIME_LIQUID.get(), SlimeLiquidRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.SLIME_MINI.get(), SlimeMiniRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.LICH_UNDEAD_SUMMON.get(), LichUndeadSummonRenderer::new);
		// MOB_MEPHISTO and MEPHISTO_WING on the next line are separate entity types, so the wing
		// needs its own entry to be drawn at all.
		event.registerEntityRenderer(LostSagaItemModEntities.MOB_MEPHISTO.get(), MobMephistoRenderer::new);
		event.registerEntityRenderer(LostSagaItemModEntities.MEPHISTO_WING.get(), MephistoWingRenderer::new);
		// A new entity type needs a line here with its renderer and import. A type registered in
		// LostSagaItemModEntities but left out of this method has nothing to draw it on the
		// client.
		event.registerEntityRenderer(LostSagaItemModEntities.UNDEAD.get(), UndeadRenderer::new);
	}
}
