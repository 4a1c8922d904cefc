/*
 * Declares the mod's particle types through a deferred register under the lost_saga_item
 * namespace. Each constant is a holder that resolves to a registered SimpleParticleType only after
 * the register has run during mod loading. The client-side provider registration looks up each
 * type through these same holders, so every entry here needs a matching provider there. Apart from
 * the name, the only thing that varies between entries is the boolean passed to each type.
 */
package net.mcreator.lostsagaitem.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class LostSagaItemModParticleTypes {
	/**
	 * Entries added below are only queued. They reach the game's particle-type registry once this
	 * register is attached to the mod event bus, and calling get() on a holder before that throws
	 * instead of returning null. The string is the namespace, so the first entry becomes
	 * lost_saga_item:laser_ears_particle.
	 */
	public static final DeferredRegister<ParticleType<?>> REGISTRY = DeferredRegister.create(Registries.PARTICLE_TYPE, "lost_saga_item");
	/**
	 * A lambda is passed because the register invokes the supplier at registration time, not here.
	 * The value false makes the particle obey the client's particle setting and distance culling
	 * like ordinary vanilla particles.
	 */
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> LASER_EARS_PARTICLE = REGISTRY.register("laser_ears_particle", () -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAFETY_ARMOR_PARTICLE = REGISTRY.register("safety_armor_particle", () -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BUBBLE_COSTUME_PARTICLE = REGISTRY.register("bubble_costume_particle", () -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BUBBLE_CIRCLET_PARTICLE = REGISTRY.register("bubble_circlet_particle", () -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ARCANIST_PARTICLE = REGISTRY.register("arcanist_particle", () -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ECLIPSE_GOLD = REGISTRY.register("eclipse_gold", () -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ECLIPSE_BLACK = REGISTRY.register("eclipse_black", () -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> AVENGER_PARTICLE_RED = REGISTRY.register("avenger_particle_red", () -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> AVENGER_PARTICLE_BLUE = REGISTRY.register("avenger_particle_blue", () -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CHAOTIC_DOLL_PARTICLE = REGISTRY.register("chaotic_doll_particle", () -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GALAXY_HAT_PARTICLE = REGISTRY.register("galaxy_hat_particle", () -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> STRANGER_BALL_1 = REGISTRY.register("stranger_ball_1", () -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> STRANGER_BALL_2 = REGISTRY.register("stranger_ball_2", () -> new SimpleParticleType(false));
	/**
	 * Registry paths must be unique within the namespace and use lowercase letters, digits and
	 * underscores. So ball_1 through ball_8 each get their own id, and reusing a name would fail
	 * at registration.
	 */
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BALL_1 = REGISTRY.register("ball_1", () -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BALL_2 = REGISTRY.register("ball_2", () -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BALL_3 = REGISTRY.register("ball_3", () -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BALL_4 = REGISTRY.register("ball_4", () -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BALL_5 = REGISTRY.register("ball_5", () -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BALL_6 = REGISTRY.register("ball_6", () -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BALL_7 = REGISTRY.register("ball_7", () -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BALL_8 = REGISTRY.register("ball_8", () -> new SimpleParticleType(false));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BUBBLE_COSTUME_PARTICLE_SHOOT = REGISTRY.register("bubble_costume_particle_shoot", () -> new SimpleParticleType(false));
	/**
	 * From here on the flag is true, so these four types are still spawned when far from the
	 * camera or when the player has reduced the particle setting.
	 */
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DESPAIR_1 = REGISTRY.register("despair_1", () -> new SimpleParticleType(true));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DESPAIR_2 = REGISTRY.register("despair_2", () -> new SimpleParticleType(true));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DESPAIR_3 = REGISTRY.register("despair_3", () -> new SimpleParticleType(true));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> EYE_ORB = REGISTRY.register("eye_orb", () -> new SimpleParticleType(true));
}
