// Stand-in for the host's ParsedCommandNode: written from this mod's calls, not the real host.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public class ParsedCommandNode<S> {
    public ParsedCommandNode(CommandNode<S> node, int start, int end) {
    }
}
