// Stand-in for the host's VertexFormat: written from this mod's calls, not the real host.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
	private final String name;

	VertexFormat(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public enum Mode {
		LINE_STRIP, TRIANGLE_STRIP, QUADS
	}
}
