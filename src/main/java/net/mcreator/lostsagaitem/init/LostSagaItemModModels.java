/*
 * Registers client-side entity model geometry. When the mod bus fires the layer-definitions event,
 * each model class's layer location is paired with its createBodyLayer method. The game can then
 * build that mesh and hand it to whichever renderer bakes the same location. The class holds no
 * state and nothing calls it directly: the event bus finds the single static handler through the
 * annotations. A new model needs its own line here with its own LAYER_LOCATION and
 * createBodyLayer, or a renderer asking for that location gets no geometry.
 */
package net.mcreator.lostsagaitem.init;

import net.mcreator.lostsagaitem.client.model.ModelCustomModel;
import net.mcreator.lostsagaitem.client.model.ModelDragonSkeletonModel;
import net.mcreator.lostsagaitem.client.model.ModelGangxiZombie;
import net.mcreator.lostsagaitem.client.model.ModelHeadPlayer;
import net.mcreator.lostsagaitem.client.model.ModelPhantomModel;
import net.mcreator.lostsagaitem.client.model.ModelPhoenixBeeModel;
import net.mcreator.lostsagaitem.client.model.ModelPlayerConvertedModel;
import net.mcreator.lostsagaitem.client.model.ModelSlimeConverted;
import net.mcreator.lostsagaitem.client.model.ModelSnowGolemModel;
import net.mcreator.lostsagaitem.client.model.ModelWolfModel;
import net.mcreator.lostsagaitem.client.model.Modelalpahex2;
import net.mcreator.lostsagaitem.client.model.Modelalphahex;
import net.mcreator.lostsagaitem.client.model.Modelancientgolem;
import net.mcreator.lostsagaitem.client.model.Modeldevbat;
import net.mcreator.lostsagaitem.client.model.Modeldevk;
import net.mcreator.lostsagaitem.client.model.Modeldevkmob;
import net.mcreator.lostsagaitem.client.model.Modelfenrirwolf;
import net.mcreator.lostsagaitem.client.model.Modelfresutbullet;
import net.mcreator.lostsagaitem.client.model.Modeliceman;
import net.mcreator.lostsagaitem.client.model.Modelindianarrow2_Converted;
import net.mcreator.lostsagaitem.client.model.Modellichskeleton;
import net.mcreator.lostsagaitem.client.model.Modellsfly;
import net.mcreator.lostsagaitem.client.model.Modelmechturet;
import net.mcreator.lostsagaitem.client.model.Modelmepwing_Converted;
import net.mcreator.lostsagaitem.client.model.Modelpharaohsnake;
import net.mcreator.lostsagaitem.client.model.Modelpho_Converted;
import net.mcreator.lostsagaitem.client.model.Modelpriestcross_Converted;
import net.mcreator.lostsagaitem.client.model.Modelsafetyarmor;
import net.mcreator.lostsagaitem.client.model.Modelsithsaber;
import net.mcreator.lostsagaitem.client.model.Modelstranger_orb;
import net.mcreator.lostsagaitem.client.model.Modelsupercanon;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Dist.CLIENT keeps this class from loading on a dedicated server, where the client rendering
 * classes these models build on are absent. Bus.MOD routes it to the mod-lifecycle bus that
 * carries this registration event, not the game bus.
 */
@EventBusSubscriber(value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class LostSagaItemModModels {
	/**
	 * The parameter type selects which event this handler receives. The method must stay public
	 * static because the class itself is registered, not an instance of it.
	 */
	@SubscribeEvent
	public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
		// The method reference is passed, not its result, so createBodyLayer runs later when the
		// game builds its model set on resource load and reload. A location paired with the wrong
		// class's method therefore raises nothing here and only goes wrong when that mesh is
		// baked.
		event.registerLayerDefinition(ModelPhoenixBeeModel.LAYER_LOCATION, ModelPhoenixBeeModel::createBodyLayer);
		event.registerLayerDefinition(ModelSnowGolemModel.LAYER_LOCATION, ModelSnowGolemModel::createBodyLayer);
		event.registerLayerDefinition(Modelsupercanon.LAYER_LOCATION, Modelsupercanon::createBodyLayer);
		event.registerLayerDefinition(Modellsfly.LAYER_LOCATION, Modellsfly::createBodyLayer);
		event.registerLayerDefinition(ModelDragonSkeletonModel.LAYER_LOCATION, ModelDragonSkeletonModel::createBodyLayer);
		event.registerLayerDefinition(Modelsafetyarmor.LAYER_LOCATION, Modelsafetyarmor::createBodyLayer);
		event.registerLayerDefinition(ModelPlayerConvertedModel.LAYER_LOCATION, ModelPlayerConvertedModel::createBodyLayer);
		event.registerLayerDefinition(Modeliceman.LAYER_LOCATION, Modeliceman::createBodyLayer);
		event.registerLayerDefinition(Modelstranger_orb.LAYER_LOCATION, Modelstranger_orb::createBodyLayer);
		event.registerLayerDefinition(ModelCustomModel.LAYER_LOCATION, ModelCustomModel::createBodyLayer);
		event.registerLayerDefinition(Modelalphahex.LAYER_LOCATION, Modelalphahex::createBodyLayer);
		event.registerLayerDefinition(Modelalpahex2.LAYER_LOCATION, Modelalpahex2::createBodyLayer);
		event.registerLayerDefinition(Modeldevbat.LAYER_LOCATION, Modeldevbat::createBodyLayer);
		event.registerLayerDefinition(Modelpho_Converted.LAYER_LOCATION, Modelpho_Converted::createBodyLayer);
		event.registerLayerDefinition(Modelsithsaber.LAYER_LOCATION, Modelsithsaber::createBodyLayer);
		event.registerLayerDefinition(ModelHeadPlayer.LAYER_LOCATION, ModelHeadPlayer::createBodyLayer);
		// Entries are keyed by location, so the order of these calls does not affect lookup. What
		// matters is that each LAYER_LOCATION is distinct and that every location a renderer bakes
		// appears somewhere in this list.
		event.registerLayerDefinition(ModelWolfModel.LAYER_LOCATION, ModelWolfModel::createBodyLayer);
		event.registerLayerDefinition(ModelSlimeConverted.LAYER_LOCATION, ModelSlimeConverted::createBodyLayer);
		event.registerLayerDefinition(Modelfenrirwolf.LAYER_LOCATION, Modelfenrirwolf::createBodyLayer);
		event.registerLayerDefinition(Modelindianarrow2_Converted.LAYER_LOCATION, Modelindianarrow2_Converted::createBodyLayer);
		event.registerLayerDefinition(Modelmechturet.LAYER_LOCATION, Modelmechturet::createBodyLayer);
		event.registerLayerDefinition(Modelpriestcross_Converted.LAYER_LOCATION, Modelpriestcross_Converted::createBodyLayer);
		event.registerLayerDefinition(Modelpharaohsnake.LAYER_LOCATION, Modelpharaohsnake::createBodyLayer);
		event.registerLayerDefinition(ModelGangxiZombie.LAYER_LOCATION, ModelGangxiZombie::createBodyLayer);
		event.registerLayerDefinition(Modelfresutbullet.LAYER_LOCATION, Modelfresutbullet::createBodyLayer);
		event.registerLayerDefinition(ModelPhantomModel.LAYER_LOCATION, ModelPhantomModel::createBodyLayer);
		event.registerLayerDefinition(Modellichskeleton.LAYER_LOCATION, Modellichskeleton::createBodyLayer);
		event.registerLayerDefinition(Modeldevk.LAYER_LOCATION, Modeldevk::createBodyLayer);
		event.registerLayerDefinition(Modelancientgolem.LAYER_LOCATION, Modelancientgolem::createBodyLayer);
		event.registerLayerDefinition(Modeldevkmob.LAYER_LOCATION, Modeldevkmob::createBodyLayer);
		event.registerLayerDefinition(Modelmepwing_Converted.LAYER_LOCATION, Modelmepwing_Converted::createBodyLayer);
	}
}
