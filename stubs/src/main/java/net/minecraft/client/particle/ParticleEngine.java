// Stand-in for the host's ParticleEngine: written from this mod's calls, not the real host.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** Makes particles with the provider registered for their type and ticks them until they die. */
public class ParticleEngine {
	private static final ResourceLocation PARTICLE_ATLAS = ResourceLocation.parse("minecraft:textures/atlas/particles.png");

	private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
	private final List<Particle> particles = new ArrayList<>();

	/** Registers a provider built on the type's sprite set (one sprite, named after the type). */
	public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
		ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
		providers.put(type, registration.create(new MutableSpriteSet(new TextureAtlasSprite(id))));
	}

	@SuppressWarnings("unchecked")
	public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
		ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
		if (provider == null)
			return null;
		Particle particle = provider.createParticle(options, Minecraft.getInstance().level, x, y, z, xSpeed, ySpeed, zSpeed);
		if (particle != null)
			particles.add(particle);
		return particle;
	}

	public void tick() {
		Iterator<Particle> it = particles.iterator();
		while (it.hasNext()) {
			Particle particle = it.next();
			particle.tick();
			if (!particle.isAlive())
				it.remove();
		}
	}

	/** Hands every live particle its quad to draw, per render type. */
	public void render(MultiBufferSource bufferSource, Camera camera, float partialTick) {
		for (Particle particle : particles)
			particle.render(bufferSource.getBuffer(RenderType.entityTranslucent(PARTICLE_ATLAS)), camera, partialTick);
	}

	/** How many particles are alive. */
	public int countParticles() {
		return particles.size();
	}

	@FunctionalInterface
	public interface SpriteParticleRegistration<T extends ParticleOptions> {
		ParticleProvider<T> create(SpriteSet sprites);
	}

	static class MutableSpriteSet implements SpriteSet {
		private final List<TextureAtlasSprite> sprites;

		MutableSpriteSet(TextureAtlasSprite sprite) {
			this.sprites = List.of(sprite);
		}

		@Override
		public TextureAtlasSprite get(RandomSource random) {
			return sprites.get(random.nextInt(sprites.size()));
		}
	}
}
