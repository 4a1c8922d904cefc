// Stand-in for the host's TriState: written from this mod's calls, not the real host.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE,
    DEFAULT,
    FALSE;
}
