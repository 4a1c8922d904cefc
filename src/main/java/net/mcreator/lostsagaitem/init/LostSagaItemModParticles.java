/*
 * Binds each particle type declared in LostSagaItemModParticleTypes, on the client only, to the
 * factory that creates its on-screen particle. When the mod bus fires the provider-registration
 * event, each holder is resolved with get() and paired with a particle class's provider method.
 * That method receives the sprite set the game loads for the type. A type registered there but
 * missing here has no provider to draw it, so this list and the type list must be kept in step.
 */
package net.mcreator.lostsagaitem.init;

import net.mcreator.lostsagaitem.client.particle.ArcanistParticleParticle;
import net.mcreator.lostsagaitem.client.particle.AvengerParticleBlueParticle;
import net.mcreator.lostsagaitem.client.particle.AvengerParticleRedParticle;
import net.mcreator.lostsagaitem.client.particle.Ball1Particle;
import net.mcreator.lostsagaitem.client.particle.Ball2Particle;
import net.mcreator.lostsagaitem.client.particle.Ball3Particle;
import net.mcreator.lostsagaitem.client.particle.Ball4Particle;
import net.mcreator.lostsagaitem.client.particle.Ball5Particle;
import net.mcreator.lostsagaitem.client.particle.Ball6Particle;
import net.mcreator.lostsagaitem.client.particle.Ball7Particle;
import net.mcreator.lostsagaitem.client.particle.Ball8Particle;
import net.mcreator.lostsagaitem.client.particle.BubbleCircletParticleParticle;
import net.mcreator.lostsagaitem.client.particle.BubbleCostumeParticleParticle;
import net.mcreator.lostsagaitem.client.particle.BubbleCostumeParticleShootParticle;
import net.mcreator.lostsagaitem.client.particle.ChaoticDollParticleParticle;
import net.mcreator.lostsagaitem.client.particle.Despair1Particle;
import net.mcreator.lostsagaitem.client.particle.Despair2Particle;
import net.mcreator.lostsagaitem.client.particle.Despair3Particle;
import net.mcreator.lostsagaitem.client.particle.EclipseBlackParticle;
import net.mcreator.lostsagaitem.client.particle.EclipseGoldParticle;
import net.mcreator.lostsagaitem.client.particle.EyeOrbParticle;
import net.mcreator.lostsagaitem.client.particle.GalaxyHatParticleParticle;
import net.mcreator.lostsagaitem.client.particle.LaserEarsParticleParticle;
import net.mcreator.lostsagaitem.client.particle.SafetyArmorParticleParticle;
import net.mcreator.lostsagaitem.client.particle.StrangerBall1Particle;
import net.mcreator.lostsagaitem.client.particle.StrangerBall2Particle;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Loaded only on the client and subscribed on the mod bus, where RegisterParticleProvidersEvent is
 * posted, so a dedicated server never touches the client particle classes referenced below.
 */
@EventBusSubscriber(value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class LostSagaItemModParticles {
	/**
	 * This runs after the registries are filled, which is why get() on the deferred holders can
	 * succeed here. Called earlier, it would throw.
	 */
	@SubscribeEvent
	public static void registerParticles(RegisterParticleProvidersEvent event) {
		// registerSpriteSet expects a factory that takes a SpriteSet and returns a provider. The
		// sprites are listed in the particle description file named after the type's id, here
		// lost_saga_item:laser_ears_particle.
		event.registerSpriteSet(LostSagaItemModParticleTypes.LASER_EARS_PARTICLE.get(), LaserEarsParticleParticle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.SAFETY_ARMOR_PARTICLE.get(), SafetyArmorParticleParticle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.BUBBLE_COSTUME_PARTICLE.get(), BubbleCostumeParticleParticle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.BUBBLE_CIRCLET_PARTICLE.get(), BubbleCircletParticleParticle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.ARCANIST_PARTICLE.get(), ArcanistParticleParticle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.ECLIPSE_GOLD.get(), EclipseGoldParticle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.ECLIPSE_BLACK.get(), EclipseBlackParticle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.AVENGER_PARTICLE_RED.get(), AvengerParticleRedParticle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.AVENGER_PARTICLE_BLUE.get(), AvengerParticleBlueParticle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.CHAOTIC_DOLL_PARTICLE.get(), ChaoticDollParticleParticle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.GALAXY_HAT_PARTICLE.get(), GalaxyHatParticleParticle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.STRANGER_BALL_1.get(), StrangerBall1Particle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.STRANGER_BALL_2.get(), StrangerBall2Particle::provider);
		// Each call maps one type to one provider. Pairing a holder with the wrong provider would
		// give that type another particle's look and behaviour, and nothing here detects it; the
		// numbered ball and stranger ball lines are the easiest to mix up.
		event.registerSpriteSet(LostSagaItemModParticleTypes.BALL_1.get(), Ball1Particle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.BALL_2.get(), Ball2Particle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.BALL_3.get(), Ball3Particle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.BALL_4.get(), Ball4Particle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.BALL_5.get(), Ball5Particle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.BALL_6.get(), Ball6Particle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.BALL_7.get(), Ball7Particle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.BALL_8.get(), Ball8Particle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.BUBBLE_COSTUME_PARTICLE_SHOOT.get(), BubbleCostumeParticleShootParticle::provider);
		// The despair and eye orb types carry the limiter-bypassing flag from their type
		// declarations. That flag only changes when they are culled, not how their providers are
		// registered here.
		event.registerSpriteSet(LostSagaItemModParticleTypes.DESPAIR_1.get(), Despair1Particle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.DESPAIR_2.get(), Despair2Particle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.DESPAIR_3.get(), Despair3Particle::provider);
		event.registerSpriteSet(LostSagaItemModParticleTypes.EYE_ORB.get(), EyeOrbParticle::provider);
	}
}
