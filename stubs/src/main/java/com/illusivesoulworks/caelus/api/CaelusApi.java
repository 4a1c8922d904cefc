// Stand-in for the host's CaelusApi: written from this mod's calls, not the real host.
package com.illusivesoulworks.caelus.api;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;

public abstract class CaelusApi {
    private static CaelusApi instance;

    public static CaelusApi getInstance() {
        return instance;
    }

    protected static void setInstance(CaelusApi api) {
        instance = api;
    }

    // The player attribute that lets the player glide (elytra-style flight) while above 0.
    public abstract Holder<Attribute> getFallFlyingAttribute();
}
