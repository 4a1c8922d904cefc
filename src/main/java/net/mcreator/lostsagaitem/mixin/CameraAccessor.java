/*
 * Generates a setter for the camera's private detached flag, so other code can switch it directly.
 */
package net.mcreator.lostsagaitem.mixin;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Camera.class)
public interface CameraAccessor {
	@Accessor("detached")
	void setDetached(boolean detached);
}
