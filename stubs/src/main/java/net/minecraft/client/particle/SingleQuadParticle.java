// Stand-in for the host's SingleQuadParticle: written from this mod's calls, not the real host.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

/** A particle drawn as one square facing the camera, quadSize blocks across. */
public abstract class SingleQuadParticle extends Particle {
	protected float quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;

	protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
		super(level, x, y, z);
	}

	@Override
	public void render(VertexConsumer buffer, Camera camera, float partialTick) {
		Vec3 cam = camera.getPosition();
		float px = (float) (xo + (x - xo) * partialTick - cam.x);
		float py = (float) (yo + (y - yo) * partialTick - cam.y);
		float pz = (float) (zo + (z - zo) * partialTick - cam.z);
		float half = quadSize;
		int light = getLightColor(partialTick);
		// The quad lies flat in the world's X-Y plane rather than turned toward the camera as in
		// the host, and is always opaque white.
		buffer.addVertex(px - half, py - half, pz).setUv(getU1(), getV1()).setColor(-1).setLight(light);
		buffer.addVertex(px - half, py + half, pz).setUv(getU1(), getV0()).setColor(-1).setLight(light);
		buffer.addVertex(px + half, py + half, pz).setUv(getU0(), getV0()).setColor(-1).setLight(light);
		buffer.addVertex(px + half, py - half, pz).setUv(getU0(), getV1()).setColor(-1).setLight(light);
	}

	protected abstract float getU0();

	protected abstract float getU1();

	protected abstract float getV0();

	protected abstract float getV1();
}
