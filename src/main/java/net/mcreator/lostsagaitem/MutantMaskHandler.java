/*
 * Gives a player with the mask in a curio slot a 30% chance, on each hit, to put a cobweb at the
 * victim's feet. The web's expiry is stored in the costume handler's WEB_TIMER, so that handler's
 * tick sweep is what removes it.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MutantMaskHandler {

    @SubscribeEvent
    public static void onPlayerAttack(LivingIncomingDamageEvent event) {
        if (event.getSource().getEntity() instanceof Player player) {
            if (player.level().isClientSide())
                return;

            LivingEntity victim = event.getEntity();
            ServerLevel world = (ServerLevel) player.level();

            // Checks the Curios inventory directly and uses the first curio stack whose item is
            // the mask.
            top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
                handler.findFirstCurio(stack -> stack.getItem() == LostSagaItemModItems.MUTANT_MASK.get())
                        .ifPresent(result -> {
                            // Fixed 30% roll per hit, with no health-based increase.
                            if (Math.random() < 0.3) {
                                BlockPos pos = victim.blockPosition();

                                // Like the costume's, these webs are removed 10 seconds later.
                                if (world.getBlockState(pos).canBeReplaced() || world.isEmptyBlock(pos)) {
                                    world.setBlockAndUpdate(pos, Blocks.COBWEB.defaultBlockState());
                                    // Reuses the costume's shared map, so these webs expire
                                    // through MutantCostumeHandler's tick sweep.
                                    MutantCostumeHandler.WEB_TIMER.put(GlobalPos.of(world.dimension(), pos.immutable()), System.currentTimeMillis() + 10000);
                                    world.playSound(null, pos, net.minecraft.sounds.SoundEvents.SPIDER_AMBIENT,
                                            net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
                                }
                            }
                        });
            });
        }
    }
}
