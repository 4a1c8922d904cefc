/*
 * Draws the witch cat summon with the vanilla ocelot model and picks one of 21 texture names from
 * the entity's UUID. The same UUID always yields the same skin on every frame.
 */
package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.entity.WitchCatSummonEntity;
import net.minecraft.client.model.OcelotModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class WitchCatSummonRenderer extends MobRenderer<WitchCatSummonEntity, OcelotModel<WitchCatSummonEntity>> {

	public WitchCatSummonRenderer(EntityRendererProvider.Context context) {
		super(context, new OcelotModel(context.bakeLayer(ModelLayers.OCELOT)), 0.5f);
	}

	@Override
	public ResourceLocation getTextureLocation(WitchCatSummonEntity entity) {
		// Only the upper 64 bits of the UUID feed the choice.
		long mostSigBits = entity.getUUID().getMostSignificantBits();

		// With bits of -45, the absolute value is 45 and 45 % 21 is 3, which selects cat3. The
		// result lies in 0..20 except for Long.MIN_VALUE: its absolute value stays negative, so
		// the remainder is negative.
		final int idx = (int) (Math.abs(mostSigBits) % 21L);

		String skinToRender;

		// The final else catches the negative index from Long.MIN_VALUE and falls back to cat1.
		if (idx == 0)
			skinToRender = "angels-skin-cat";
		else if (idx == 1)
			skinToRender = "cat1";
		else if (idx == 2)
			skinToRender = "cat2";
		else if (idx == 3)
			skinToRender = "cat3";
		else if (idx == 4)
			skinToRender = "cat4";
		else if (idx == 5)
			skinToRender = "cat5";
		else if (idx == 6)
			skinToRender = "cat6";
		else if (idx == 7)
			skinToRender = "cat7";
		else if (idx == 8)
			skinToRender = "cat8";
		else if (idx == 9)
			skinToRender = "cat9";
		else if (idx == 10)
			skinToRender = "cat10";
		else if (idx == 11)
			skinToRender = "cat11";
		else if (idx == 12)
			skinToRender = "cat12";
		else if (idx == 13)
			skinToRender = "cat13";
		else if (idx == 14)
			skinToRender = "cat14";
		else if (idx == 15)
			skinToRender = "cat15";
		else if (idx == 16)
			skinToRender = "cat16";
		else if (idx == 17)
			skinToRender = "cat17";
		else if (idx == 18)
			skinToRender = "cat18";
		else if (idx == 19)
			skinToRender = "cat19";
		else if (idx == 20)
			skinToRender = "cat20";
		else
			skinToRender = "cat1";

		// The chosen name sits between the entity texture folder and the .png suffix.
		return ResourceLocation.parse("lost_saga_item:textures/entities/" + skinToRender + ".png");
	}
}
