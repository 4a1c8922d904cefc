// Stand-in for the host's PlayerRenderer: written from this mod's calls, not the real host.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Draws client players with the player model, their armour and their hand items, inside RenderPlayerEvent. */
public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	private static final ResourceLocation DEFAULT_SKIN = ResourceLocation.parse("minecraft:textures/entity/player/wide/steve.png");

	public PlayerRenderer(EntityRendererProvider.Context context, boolean useSlimModel) {
		super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), useSlimModel), 0.5F);
		addLayer(new HumanoidArmorLayer<>(this, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
				new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)), context.getModelManager()));
		addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
	}

	@Override
	public void render(AbstractClientPlayer player, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		if (NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player)).isCanceled())
			return;
		// Spectators hide the whole model here, while the host keeps the head and hat shown and
		// also sets skin layers and arm poses.
		model.setAllVisible(!player.isSpectator());
		model.crouching = player.isCrouching();
		super.render(player, entityYaw, partialTick, poseStack, buffer, packedLight);
		NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player));
	}

	@Override
	public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
		// Every player gets the default skin here, whereas the host returns the player's own skin.
		return DEFAULT_SKIN;
	}
}
