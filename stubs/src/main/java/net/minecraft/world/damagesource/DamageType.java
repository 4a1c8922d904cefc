// Stand-in for the host's DamageType: written from this mod's calls, not the real host.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
