// Stand-in for the host's RenderNameTagEvent: written from this mod's calls, not the real host.
package net.neoforged.neoforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityEvent;

/** Whether an entity's name tag is drawn: DEFAULT keeps the renderer's own decision. */
public class RenderNameTagEvent extends EntityEvent {
	private final Component content;
	private TriState canRender = TriState.DEFAULT;

	public RenderNameTagEvent(Entity entity, Component content) {
		super(entity);
		this.content = content;
	}

	public Component getContent() {
		return content;
	}

	public void setCanRender(TriState canRender) {
		this.canRender = canRender;
	}

	public TriState canRender() {
		return canRender;
	}
}
