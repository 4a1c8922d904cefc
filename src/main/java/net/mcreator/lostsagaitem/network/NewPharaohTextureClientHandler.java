/*
 * Applies a NewPharaohTexturePayload by adding the entity UUID to
 * NewPharaohTextureOverride.NEW_PHARAOH_MUMMIFIED_UUIDS when mummified is true and removing it
 * when false.
 */
package net.mcreator.lostsagaitem.network;

import net.mcreator.lostsagaitem.NewPharaohTextureOverride;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class NewPharaohTextureClientHandler {
    public static void handle(NewPharaohTexturePayload payload, IPayloadContext context) {
        // The update is deferred to the main thread through enqueueWork rather than run on the
        // network thread.
        context.enqueueWork(() -> {
            if (payload.mummified()) {
                NewPharaohTextureOverride.NEW_PHARAOH_MUMMIFIED_UUIDS.add(payload.entityUUID());
            } else {
                NewPharaohTextureOverride.NEW_PHARAOH_MUMMIFIED_UUIDS.remove(payload.entityUUID());
            }
        });
    }
}
