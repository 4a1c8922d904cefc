/*
 * Discards this mod's entities in two cases. When a player logs out, tamable entities from the mod
 * owned by that player in the level they were in are discarded. The operator command "clearsummon"
 * discards every non-player living entity from the mod's namespace in the source's level and
 * reports how many. Both copy the level's entities into a list before discarding, so entities are
 * never removed while the level's own iterable is being walked.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import java.util.ArrayList;
import java.util.List;

@EventBusSubscriber(modid = "lost_saga_item")
public class SummonCleanupHandler {

@SubscribeEvent
public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
Player player = event.getEntity();
if (player.level().isClientSide())
return;

ServerLevel serverLevel = (ServerLevel) player.level();
List<Entity> entities = new ArrayList<>();
serverLevel.getAllEntities().forEach(entities::add);
for (Entity entity : entities) {
ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
// Only entities registered under this mod's namespace are checked, and only tamable ones with a
// matching owner UUID are removed.
if (id.getNamespace().equals("lost_saga_item")) {
if (entity instanceof TamableAnimal tamable) {
if (tamable.getOwnerUUID() != null && tamable.getOwnerUUID().equals(player.getUUID())) {
entity.discard();
}
}
}
}
}

@SubscribeEvent
public static void onRegisterCommands(net.neoforged.neoforge.event.RegisterCommandsEvent event) {
event.getDispatcher().register(
Commands.literal("clearsummon")
.requires(source -> source.hasPermission(2))
.executes(context -> {
int count = 0;
net.minecraft.server.level.ServerLevel level = context.getSource().getLevel();
List<Entity> entities = new ArrayList<>();
level.getAllEntities().forEach(entities::add);
for (net.minecraft.world.entity.Entity entity : entities) {
if (entity instanceof net.minecraft.world.entity.LivingEntity
&& !(entity instanceof net.minecraft.world.entity.player.Player)) {
ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
if (id.getNamespace().equals("lost_saga_item")) {
entity.discard();
count++;
}
}
}
int finalCount = count;
context.getSource().sendSuccess(
() -> Component.literal("§a[Lost Saga] Clear §e" + finalCount + " §aSummon Bug!"), true);
// Returns 1 however many entities were removed.
return 1;
}));
}
}
