// Stand-in for the host's FMLEnvironment: written from this mod's calls, not the real host.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    // Client and server run in one process here, as in the host's single-player client.
    public static final Dist dist = Dist.CLIENT;
}
