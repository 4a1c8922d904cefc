// Stand-in for the host's ModelPart: written from this mod's calls, not the real host.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** A baked part: a pose (offset in model pixels, rotation in radians, scale), its boxes and its named children. */
public final class ModelPart {
	public float x;
	public float y;
	public float z;
	public float xRot;
	public float yRot;
	public float zRot;
	public float xScale = 1.0F;
	public float yScale = 1.0F;
	public float zScale = 1.0F;
	public boolean visible = true;
	public boolean skipDraw;
	private final List<Cube> cubes;
	private final Map<String, ModelPart> children;
	private PartPose initialPose = PartPose.ZERO;

	public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
		this.cubes = cubes;
		this.children = children;
	}

	public void setInitialPose(PartPose initialPose) {
		this.initialPose = initialPose;
	}

	public void resetPose() {
		loadPose(initialPose);
	}

	public void loadPose(PartPose pose) {
		x = pose.x;
		y = pose.y;
		z = pose.z;
		xRot = pose.xRot;
		yRot = pose.yRot;
		zRot = pose.zRot;
		xScale = 1.0F;
		yScale = 1.0F;
		zScale = 1.0F;
	}

	public void copyFrom(ModelPart other) {
		xScale = other.xScale;
		yScale = other.yScale;
		zScale = other.zScale;
		xRot = other.xRot;
		yRot = other.yRot;
		zRot = other.zRot;
		x = other.x;
		y = other.y;
		z = other.z;
	}

	public boolean hasChild(String name) {
		return children.containsKey(name);
	}

	public ModelPart getChild(String name) {
		ModelPart child = children.get(name);
		if (child == null)
			throw new NoSuchElementException("Can't find part " + name);
		return child;
	}

	public void offsetPos(Vector3f offset) {
		x += offset.x();
		y += offset.y();
		z += offset.z();
	}

	public void offsetRotation(Vector3f offset) {
		xRot += offset.x();
		yRot += offset.y();
		zRot += offset.z();
	}

	public void offsetScale(Vector3f offset) {
		xScale += offset.x();
		yScale += offset.y();
		zScale += offset.z();
	}

	/** This part and all parts under it. */
	public Stream<ModelPart> getAllParts() {
		return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
	}

	public void translateAndRotate(PoseStack poseStack) {
		poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
		if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F)
			poseStack.mulPose(new org.joml.Quaternionf().rotationZYX(zRot, yRot, xRot));
		if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F)
			poseStack.scale(xScale, yScale, zScale);
	}

	public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
		if (!visible || (cubes.isEmpty() && children.isEmpty()))
			return;
		poseStack.pushPose();
		translateAndRotate(poseStack);
		if (!skipDraw) {
			PoseStack.Pose pose = poseStack.last();
			for (Cube cube : cubes)
				cube.compile(pose, buffer, packedLight, packedOverlay, color);
		}
		for (ModelPart child : children.values())
			child.render(poseStack, buffer, packedLight, packedOverlay, color);
		poseStack.popPose();
	}

	/** A box unwrapped onto the texture in the usual box layout, drawn as six quads. */
	public static class Cube {
		private final float[][] faces;

		public Cube(int texU, int texV, float originX, float originY, float originZ, float dimX, float dimY, float dimZ, float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight) {
			float minX = originX - growX, minY = originY - growY, minZ = originZ - growZ;
			float maxX = originX + dimX + growX, maxY = originY + dimY + growY, maxZ = originZ + dimZ + growZ;
			if (mirror) {
				float t = maxX;
				maxX = minX;
				minX = t;
			}
			float u0 = texU, u1 = texU + dimZ, u2 = texU + dimZ + dimX, u3 = texU + dimZ + dimX + dimX, u4 = texU + dimZ + dimX + dimZ, u5 = texU + dimZ + dimX + dimZ + dimX;
			float v0 = texV, v1 = texV + dimZ, v2 = texV + dimZ + dimY;
			// Each face: four corners (x, y, z, u, v) and its normal.
			faces = new float[][] {
					face(texWidth, texHeight, 0, -1, 0, maxX, minY, minZ, u1, v0, minX, minY, minZ, u2, v0, minX, minY, maxZ, u2, v1, maxX, minY, maxZ, u1, v1),
					face(texWidth, texHeight, 0, 1, 0, maxX, maxY, maxZ, u2, v1, minX, maxY, maxZ, u3, v1, minX, maxY, minZ, u3, v0, maxX, maxY, minZ, u2, v0),
					face(texWidth, texHeight, -1, 0, 0, minX, minY, maxZ, u0, v2, minX, minY, minZ, u1, v2, minX, maxY, minZ, u1, v1, minX, maxY, maxZ, u0, v1),
					face(texWidth, texHeight, 0, 0, -1, maxX, minY, minZ, u1, v2, minX, minY, minZ, u2, v2, minX, maxY, minZ, u2, v1, maxX, maxY, minZ, u1, v1),
					face(texWidth, texHeight, 1, 0, 0, maxX, minY, minZ, u2, v2, maxX, minY, maxZ, u4, v2, maxX, maxY, maxZ, u4, v1, maxX, maxY, minZ, u2, v1),
					face(texWidth, texHeight, 0, 0, 1, minX, minY, maxZ, u4, v2, maxX, minY, maxZ, u5, v2, maxX, maxY, maxZ, u5, v1, minX, maxY, maxZ, u4, v1)};
			// Like the real cube, this swaps minX and maxX and negates each normal's x. The real
			// cube also reverses each face's corner order, which this stub does not, so the
			// winding differs.
			if (mirror)
				for (float[] face : faces)
					face[0] = -face[0];
		}

		private static float[] face(float texWidth, float texHeight, float nx, float ny, float nz, float... corners) {
			float[] face = new float[3 + corners.length];
			face[0] = nx;
			face[1] = ny;
			face[2] = nz;
			for (int i = 0; i < corners.length; i += 5) {
				face[3 + i] = corners[i] / 16.0F;
				face[4 + i] = corners[i + 1] / 16.0F;
				face[5 + i] = corners[i + 2] / 16.0F;
				face[6 + i] = corners[i + 3] / texWidth;
				face[7 + i] = corners[i + 4] / texHeight;
			}
			return face;
		}

		void compile(PoseStack.Pose pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
			Matrix4f matrix = pose.pose();
			Matrix3f normalMatrix = pose.normal();
			Vector3f normal = new Vector3f();
			Vector3f position = new Vector3f();
			for (float[] face : faces) {
				normalMatrix.transform(face[0], face[1], face[2], normal);
				for (int i = 3; i < face.length; i += 5) {
					matrix.transformPosition(face[i], face[i + 1], face[i + 2], position);
					buffer.addVertex(position.x(), position.y(), position.z(), color, face[i + 3], face[i + 4], packedOverlay, packedLight, normal.x(), normal.y(), normal.z());
				}
			}
		}
	}
}
