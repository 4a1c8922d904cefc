// Stand-in for the host's DifficultyInstance: written from this mod's calls, not the real host.
package net.minecraft.world;

public class DifficultyInstance {
}
