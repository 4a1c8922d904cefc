/*
 * Applies a NewIcemanTexturePayload by adding the entity UUID to
 * NewIcemanTextureOverride.NEW_ICEFIED_UUIDS when frozen is true and removing it otherwise.
 */
package net.mcreator.lostsagaitem.network;

import net.mcreator.lostsagaitem.NewIcemanTextureOverride;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class NewIcemanTextureClientHandler {

    public static void handle(NewIcemanTexturePayload payload, IPayloadContext context) {
        // enqueueWork moves the change onto the main thread instead of the network thread.
        context.enqueueWork(() -> {
            if (payload.frozen())
                NewIcemanTextureOverride.NEW_ICEFIED_UUIDS.add(payload.entityUUID());
            else
                NewIcemanTextureOverride.NEW_ICEFIED_UUIDS.remove(payload.entityUUID());
        });
    }

}
