// Stand-in for the host's AbstractClientPlayer: written from this mod's calls, not the real host.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class AbstractClientPlayer extends Player {
	public AbstractClientPlayer(ClientLevel clientLevel, GameProfile gameProfile) {
		super(clientLevel, gameProfile);
	}

	/** The field-of-view factor for this frame: wider while flying, then whatever ComputeFovModifierEvent makes of it. */
	public float getFieldOfViewModifier() {
		float modifier = getAbilities().flying ? 1.1F : 1.0F;
		ComputeFovModifierEvent event = new ComputeFovModifierEvent(this, modifier);
		NeoForge.EVENT_BUS.post(event);
		return event.getNewFovModifier();
	}
}
