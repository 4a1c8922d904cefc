// Stand-in for the host's BufferUploader: written from this mod's calls, not the real host.
package com.mojang.blaze3d.vertex;

/** There is no GPU: a finished mesh is accepted and released. */
public class BufferUploader {
	public static void drawWithShader(MeshData mesh) {
		mesh.close();
	}
}
