// Stand-in for the host's DefaultVertexFormat: written from this mod's calls, not the real host.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
	public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
	public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity");
}
