// Stand-in for the host's UseAnim: written from this mod's calls, not the real host.
package net.minecraft.world.item;

public enum UseAnim {
    NONE, EAT, DRINK, BLOCK, BOW, CROSSBOW
}
