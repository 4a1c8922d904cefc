// Stand-in for the host's RenderSystem: written from this mod's calls, not the real host.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

/** There is no GPU: state changes are accepted and have no effect. */
public class RenderSystem {
	public static void enableBlend() {
	}

	public static void disableBlend() {
	}

	public static void defaultBlendFunc() {
	}

	public static void enableDepthTest() {
	}

	public static void disableDepthTest() {
	}

	public static void enableCull() {
	}

	public static void disableCull() {
	}

	public static void setShaderColor(float r, float g, float b, float a) {
	}

	public static void setShader(Supplier<ShaderInstance> shader) {
		shader.get();
	}
}
