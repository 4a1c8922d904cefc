// Stand-in for the host's FormattedCharSink: written from this mod's calls, not the real host.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
