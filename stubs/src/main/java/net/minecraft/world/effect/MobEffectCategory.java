// Stand-in for the host's MobEffectCategory: written from this mod's calls, not the real host.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
