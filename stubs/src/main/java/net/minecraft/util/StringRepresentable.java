// Stand-in for the host's StringRepresentable: written from this mod's calls, not the real host.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
