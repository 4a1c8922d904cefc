/*
 * Defines a client-side particle that uses one randomly picked sprite from its sprite set and
 * keeps moving at its spawn speed. The nested provider holds the set and turns each spawn request
 * into a particle, passing along position and speed. The particle is unaffected by gravity and
 * blocks and is drawn at a constant light level. The constructor selects the sprite right away, so
 * the provider must hold the set before the first spawn.
 */
package net.mcreator.lostsagaitem.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class LaserEarsParticleParticle extends TextureSheetParticle {
	private final SpriteSet spriteSet;

	public static LaserEarsParticleParticleProvider provider(SpriteSet spriteSet) {
		return new LaserEarsParticleParticleProvider(spriteSet);
	}

	public static class LaserEarsParticleParticleProvider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet spriteSet;

		public LaserEarsParticleParticleProvider(SpriteSet spriteSet) {
			this.spriteSet = spriteSet;
		}

		/**
		 * Runs for every spawn of this type; the three speeds become the starting velocity and the
		 * coordinates the starting position.
		 */
		public Particle createParticle(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z,
				double xSpeed, double ySpeed, double zSpeed) {
			return new LaserEarsParticleParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
		}
	}

	protected LaserEarsParticleParticle(ClientLevel world, double x, double y, double z, double vx, double vy, double vz,
			SpriteSet spriteSet) {
		super(world, x, y, z);
		this.spriteSet = spriteSet;
		this.setSize(0.2F, 0.2F);
		// The inherited tick removes the particle once age reaches lifetime, so it lasts one
		// second.
		this.lifetime = 20;
		this.gravity = 0F;
		// Physics disabled: the inherited move step never tests blocks, so terrain does not stop
		// the particle.
		this.hasPhysics = false;
		// The particle keeps the velocity it was spawned with.
		this.xd = vx;
		this.yd = vy;
		this.zd = vz;
		this.pickSprite(spriteSet);
	}

	@Override
	public int getLightColor(float partialTick) {
		// Returns one fixed value however the partial tick or surrounding light varies, so the
		// particle is never shaded by its surroundings.
		return 15728880;
	}

	public ParticleRenderType getRenderType() {
		return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
	}
}
