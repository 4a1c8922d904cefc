// Stand-in for the host's InteractionHand: written from this mod's calls, not the real host.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
