// Stand-in for the host's ShaderInstance: written from this mod's calls, not the real host.
package net.minecraft.client.renderer;

/** A named shader program; there is no GPU to compile it for. */
public class ShaderInstance {
	private final String name;

	public ShaderInstance(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
