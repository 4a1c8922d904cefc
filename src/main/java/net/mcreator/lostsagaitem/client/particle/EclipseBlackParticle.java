/*
 * A client-only sprite particle that stays in place and is always drawn at full brightness. A
 * provider holds the sprite set and builds one particle per spawn request, passing in its
 * position. The particle picks a random sprite from the set and lets the base class handle
 * updates.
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
public class EclipseBlackParticle extends TextureSheetParticle {
	private final SpriteSet spriteSet;

	/**
	 * Factory that wraps the sprite set in a provider for this particle type.
	 */
	public static EclipseBlackParticleProvider provider(SpriteSet spriteSet) {
		return new EclipseBlackParticleProvider(spriteSet);
	}

	public static class EclipseBlackParticleProvider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet spriteSet;

		public EclipseBlackParticleProvider(SpriteSet spriteSet) {
			this.spriteSet = spriteSet;
		}

		public Particle createParticle(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z,
				double xSpeed, double ySpeed, double zSpeed) {
			// Speed arguments are passed on, but the constructor multiplies them by zero.
			return new EclipseBlackParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
		}
	}

	protected EclipseBlackParticle(ClientLevel world, double x, double y, double z, double vx, double vy, double vz,
			SpriteSet spriteSet) {
		super(world, x, y, z);
		this.spriteSet = spriteSet;
		// Sets the collision box to 0.2 by 0.2. The drawn quad is sized separately, on the next
		// line, at five times its default size.
		this.setSize(0.2F, 0.2F);
		this.quadSize *= 5.0F;
		// With a lifetime of 0, the base tick's age check takes this particle out on its first
		// update.
		this.lifetime = 0;
		this.gravity = 0F;
		this.hasPhysics = true;
		// Scaling by 0.0 discards the requested speed, so the particle never drifts, whatever
		// velocity it was spawned with.
		this.xd = vx * 0.0D;
		this.yd = vy * 0.0D;
		this.zd = vz * 0.0D;
		this.pickSprite(spriteSet);
	}

	@Override
	public int getLightColor(float partialTick) {
		// A fixed packed light value is returned, so the sprite ignores the light level at its
		// position.
		return 15728880;
	}

	public ParticleRenderType getRenderType() {
		return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
	}

	@Override
	public void tick() {
		super.tick();
	}
}
