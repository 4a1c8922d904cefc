// Stand-in for the host's RenderType: written from this mod's calls, not the real host.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/** How a batch of vertices would be drawn: a named state (with its texture, if any) and a primitive mode. */
public class RenderType {
	private final String name;
	private final ResourceLocation texture;
	private final VertexFormat.Mode mode;
	private final VertexFormat format;

	private RenderType(String name, ResourceLocation texture, VertexFormat.Mode mode, VertexFormat format) {
		this.name = name;
		this.texture = texture;
		this.mode = mode;
		this.format = format;
	}

	public static RenderType entityCutoutNoCull(ResourceLocation texture) {
		return new RenderType("entity_cutout_no_cull", texture, VertexFormat.Mode.QUADS, DefaultVertexFormat.NEW_ENTITY);
	}

	public static RenderType entityTranslucent(ResourceLocation texture) {
		return new RenderType("entity_translucent", texture, VertexFormat.Mode.QUADS, DefaultVertexFormat.NEW_ENTITY);
	}

	/**
	 * The outline flag is ignored, so both values give equal render types; the real method builds
	 * a separate type for each value.
	 */
	public static RenderType entityTranslucentEmissive(ResourceLocation texture, boolean outline) {
		return new RenderType("entity_translucent_emissive", texture, VertexFormat.Mode.QUADS, DefaultVertexFormat.NEW_ENTITY);
	}

	public static RenderType armorCutoutNoCull(ResourceLocation texture) {
		return new RenderType("armor_cutout_no_cull", texture, VertexFormat.Mode.QUADS, DefaultVertexFormat.NEW_ENTITY);
	}

	public static RenderType gui() {
		return new RenderType("gui", null, VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
	}

	public static RenderType lineStrip() {
		// Vertices of this type carry only position and color; the real line strip type also
		// carries a normal.
		return new RenderType("line_strip", null, VertexFormat.Mode.LINE_STRIP, DefaultVertexFormat.POSITION_COLOR);
	}

	String name() {
		return name;
	}

	public VertexFormat.Mode mode() {
		return mode;
	}

	public VertexFormat format() {
		return format;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RenderType other && name.equals(other.name) && Objects.equals(texture, other.texture);
	}

	@Override
	public int hashCode() {
		return 31 * name.hashCode() + Objects.hashCode(texture);
	}

	@Override
	public String toString() {
		return "RenderType[" + name + (texture == null ? "" : ":" + texture) + "]";
	}
}
