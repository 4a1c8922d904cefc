/*
 * When the player has a QuestMenuMenu open, sends its changed state out; otherwise the call does
 * nothing.
 */
package net.mcreator.lostsagaitem.quest;

import net.mcreator.lostsagaitem.world.inventory.QuestMenuMenu;
import net.minecraft.world.entity.player.Player;

public class LostSagaQuestSync {

    public static void sync(Player player) {
        if (player == null) {
            return;
        }

        if (player.containerMenu instanceof QuestMenuMenu menu) {
            menu.broadcastChanges();
        }
    }
}
