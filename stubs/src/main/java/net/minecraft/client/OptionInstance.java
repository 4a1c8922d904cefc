// Stand-in for the host's OptionInstance: written from this mod's calls, not the real host.
package net.minecraft.client;

public class OptionInstance<T> {
	private T value;

	public OptionInstance(String caption, T initialValue) {
		this.value = initialValue;
	}

	public T get() {
		return value;
	}
}
