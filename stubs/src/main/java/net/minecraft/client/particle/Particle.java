// Stand-in for the host's Particle: written from this mod's calls, not the real host.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/** A client-side particle: moves by its velocity under gravity and friction, and is removed when its lifetime is up. */
public abstract class Particle {
	protected final ClientLevel level;
	protected double xo;
	protected double yo;
	protected double zo;
	protected double x;
	protected double y;
	protected double z;
	protected double xd;
	protected double yd;
	protected double zd;
	protected boolean onGround;
	protected boolean hasPhysics = true;
	protected boolean removed;
	protected float bbWidth = 0.6F;
	protected float bbHeight = 1.8F;
	protected final RandomSource random = RandomSource.create();
	protected int age;
	protected int lifetime;
	protected float gravity;
	protected float friction = 0.98F;

	protected Particle(ClientLevel level, double x, double y, double z) {
		this.level = level;
		setSize(0.2F, 0.2F);
		setPos(x, y, z);
		this.xo = x;
		this.yo = y;
		this.zo = z;
		this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
	}

	public void tick() {
		xo = x;
		yo = y;
		zo = z;
		if (age++ >= lifetime) {
			remove();
			return;
		}
		yd -= 0.04D * gravity;
		move(xd, yd, zd);
		xd *= friction;
		yd *= friction;
		zd *= friction;
		if (onGround) {
			xd *= 0.7F;
			zd *= 0.7F;
		}
	}

	/** Moves by the offset; with physics on, a fall stops on the top of the first solid block below. */
	public void move(double dx, double dy, double dz) {
		double newY = y + dy;
		onGround = false;
		if (hasPhysics && dy < 0.0D) {
			BlockPos below = BlockPos.containing(x + dx, newY, z + dz);
			if (!level.getBlockState(below).isAir()) {
				newY = below.getY() + 1.0D;
				yd = 0.0D;
				onGround = true;
			}
		}
		setPos(x + dx, newY, z + dz);
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	protected void setSize(float width, float height) {
		this.bbWidth = width;
		this.bbHeight = height;
	}

	public void remove() {
		removed = true;
	}

	public boolean isAlive() {
		return !removed;
	}

	protected int getLightColor(float partialTick) {
		return 15728880;
	}

	public abstract void render(VertexConsumer buffer, Camera camera, float partialTick);

	public abstract ParticleRenderType getRenderType();
}
