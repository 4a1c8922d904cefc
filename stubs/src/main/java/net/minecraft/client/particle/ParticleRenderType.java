// Stand-in for the host's ParticleRenderType: written from this mod's calls, not the real host.
package net.minecraft.client.particle;

/** The sheet a particle is drawn from and how it blends. */
public interface ParticleRenderType {
	ParticleRenderType PARTICLE_SHEET_OPAQUE = named("PARTICLE_SHEET_OPAQUE");

	private static ParticleRenderType named(String name) {
		return new ParticleRenderType() {
			@Override
			public String toString() {
				return name;
			}
		};
	}
}
