// Stand-in for the host's ItemEntityPickupEvent: written from this mod's calls, not the real host.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.util.TriState;

public abstract class ItemEntityPickupEvent extends Event {
    private final Player player;

    protected ItemEntityPickupEvent(Player player, ItemEntity item) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    // Posted when a player touches an item entity; TRUE/FALSE force or forbid the pickup, DEFAULT leaves it to the game.
    public static class Pre extends ItemEntityPickupEvent {
        private TriState canPickup = TriState.DEFAULT;

        public Pre(Player player, ItemEntity item) {
            super(player, item);
        }

        public void setCanPickup(TriState state) {
            this.canPickup = state;
        }

        public TriState canPickup() {
            return canPickup;
        }
    }
}
