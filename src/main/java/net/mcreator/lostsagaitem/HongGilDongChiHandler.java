/*
 * A timed accessory skill that lets a player walk on air by placing barrier blocks beneath them,
 * along with its cooldown, fall-damage modifier and tooltip. castSkill cancels a running skill,
 * or, after checking the cast lock, the equipped item, the cooldown and the gauge, writes
 * Chi_Timer and Chi_CD_Target into the player's persistent data. Each server player tick updates
 * the fall modifier, counts Chi_CD and Chi_Timer down, places barriers while the timer runs, and
 * starts the cooldown when the timer reaches zero. Placed barriers live in a shared map and are
 * reverted on expiry, when their owner's cooldown starts, and on server stop. The nested client
 * class rebuilds the tooltip using the same formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class HongGilDongChiHandler {

    public static void castSkill(ServerPlayer player) {
        CompoundTag nbt = player.getPersistentData();
        // Casting while the skill is active ends it early and starts the cooldown, so one key acts
        // as a toggle.
        if (nbt.getInt("Chi_Timer") > 0) {
            cancelChi(player, nbt);
            return;
        }
        if (net.mcreator.lostsagaitem.GlobalCastHandler.isCasting(player)) return;

        net.mcreator.lostsagaitem.LostSagaCuriosFilter.findActive(player, net.mcreator.lostsagaitem.init.LostSagaItemModItems.HONG_GIL_DONG_CHI.get()).ifPresent(result -> {

            // A cooldown still counting down blocks the cast before any gauge is spent.
            if (nbt.getInt("Chi_CD") > 0 || nbt.getInt("Chi_Timer") > 0) return;
            if (!net.mcreator.lostsagaitem.LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            // A missing CUSTOM_DATA component or GearLevel key reads as 0, and the next line
            // raises it to level 1.
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            // At level 1 this is 200 ticks (10 s). At level 30 it is 200 + round(29 × 34.48275862)
            // = 1200 ticks (60 s).
            int durTicks = 200 + Math.round((effectiveLvl - 1) * 34.48275862f);

            // GLOBAL CDR IMPLEMENTATION
            float cdr = net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getAccCdr(player);
            // At level 1 this is 1200 ticks. At level 30 it is 1200 − round(29 × 20.68965517) =
            // 600. With a cdr of 0.2, finalCd = round(600 × 0.8) = 480 ticks.
            int rawCd = 1200 - Math.round((effectiveLvl - 1) * 20.68965517f);
            int finalCd = Math.round(rawCd * (1.0f - cdr));

            nbt.putInt("Chi_Timer", durTicks);
            // The cooldown is only stored here and applied later by startCooldown, so the cdr in
            // effect at cast time is the one used.
            nbt.putInt("Chi_CD_Target", finalCd);

            net.mcreator.lostsagaitem.GlobalCastHandler.lockPlayerCast(player, 8);
            net.mcreator.lostsagaitem.procedures.LssummProcedure.execute(player);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), net.minecraft.sounds.SoundEvents.SOUL_ESCAPE, net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 1.5f);
            player.displayClientMessage(net.minecraft.network.chat.Component.literal("§b§l[CHI ACTIVATED]"), true);
        });
    }

    /**
     * Shared by every player and level. Keys carry no dimension, and expiry is wall-clock
     * milliseconds. Each position keeps its level and owner beside its expiry.
     */
    private static final Map<BlockPos, AirBlock> airBlocks = new ConcurrentHashMap<>();

    /**
     * Stores the level so a barrier is reverted in the dimension it was placed in, and the owner
     * so clearPlayerAirBlocks can pick out that player's barriers.
     */
    private record AirBlock(long expiry, ResourceKey<Level> level, UUID owner) {
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The overworld serves only to reach the server; revertBarrier looks up each entry's own
        // level.
        clearAllAirBlocks(event.getServer().overworld());
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Re-applies the item cooldown overlay from the saved Chi_CD tick count when a player
            // logs in.
            int cd = player.getPersistentData().getInt("Chi_CD");
            if (cd > 0) player.getCooldowns().addCooldown(net.mcreator.lostsagaitem.init.LostSagaItemModItems.HONG_GIL_DONG_CHI.get(), cd);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();

        net.minecraft.world.entity.ai.attributes.AttributeInstance fallAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.FALL_DAMAGE_MULTIPLIER);
        // A fixed id means each player has at most one such modifier, which is replaced rather
        // than stacked.
        net.minecraft.resources.ResourceLocation fallModId = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "hong_gil_dex");

        boolean hasItem = net.mcreator.lostsagaitem.LostSagaCuriosFilter.findActive(player, net.mcreator.lostsagaitem.init.LostSagaItemModItems.HONG_GIL_DONG_CHI.get()).isPresent();

        if (hasItem) {
            net.mcreator.lostsagaitem.LostSagaCuriosFilter.findActive(player, net.mcreator.lostsagaitem.init.LostSagaItemModItems.HONG_GIL_DONG_CHI.get()).ifPresent(r -> {
                int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(1, lvl);
                // The bonus is added to the fall damage multiplier. For example, level 5 gives
                // −0.05.
                double dexBonus = -0.01 * effectiveLvl;

                // The modifier is rebuilt only when it is absent or its amount differs by more
                // than 0.001, so an unchanged level does no work per tick. Being transient, it is
                // not saved with the player.
                if (fallAttr != null && (!fallAttr.hasModifier(fallModId) || Math.abs(fallAttr.getModifier(fallModId).amount() - dexBonus) > 0.001)) {
                    fallAttr.removeModifier(fallModId);
                    fallAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(fallModId, dexBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
                }
            });
        } else {
            if (fallAttr != null && fallAttr.hasModifier(fallModId)) {
                fallAttr.removeModifier(fallModId);
            }
            // Unequipping the item ends an active skill and starts its cooldown.
            if (nbt.getInt("Chi_Timer") > 0) cancelChi(player, nbt);
        }

        int cd = nbt.getInt("Chi_CD");
        if (cd > 0) nbt.putInt("Chi_CD", cd - 1);

        int chiTimer = nbt.getInt("Chi_Timer");
        if (chiTimer > 0) {
            // The timer is decremented before air walking, so on the tick it reaches 0 barriers
            // are still placed once, then startCooldown removes them in the same tick.
            nbt.putInt("Chi_Timer", chiTimer - 1);
            executeAirWalk(player, world);
            if (nbt.getInt("Chi_Timer") == 0) {
                startCooldown(player, nbt);
                player.displayClientMessage(net.minecraft.network.chat.Component.literal("§c§l[CHI DEACTIVATED]"), true);
            }
        }
        // Runs on every player's tick but scans the whole shared map, including barriers owned by
        // other players.
        handleBarrierCleanup(world, player);
    }

    public static void cancelChi(ServerPlayer player, CompoundTag nbt) {
        // Zeroing the timer first stops the tick loop from ending the skill a second time.
        nbt.putInt("Chi_Timer", 0);
        startCooldown(player, nbt);
        player.displayClientMessage(net.minecraft.network.chat.Component.literal("§c§l[CHI CANCELED]"), true);
    }

    private static void startCooldown(ServerPlayer player, CompoundTag nbt) {
        // If no cast ever stored a target, this reads 0 and no cooldown is applied.
        int finalCd = nbt.getInt("Chi_CD_Target");
        nbt.putInt("Chi_CD", finalCd);
        player.getCooldowns().addCooldown(net.mcreator.lostsagaitem.init.LostSagaItemModItems.HONG_GIL_DONG_CHI.get(), finalCd);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), net.minecraft.sounds.SoundEvents.SOUL_ESCAPE, net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 0.5f);
        // Clears the barriers this player placed.
        clearPlayerAirBlocks(player);
    }

    private static void executeAirWalk(ServerPlayer player, ServerLevel world) {
        BlockPos posBelow = player.blockPosition().below();
        long now = System.currentTimeMillis();

        // Sneaking removes only the barrier directly below so the player drops through;
        // neighbouring barriers stay until they expire.
        if (player.isShiftKeyDown()) {
            if (world.getBlockState(posBelow).is(Blocks.BARRIER)) {
                world.setBlockAndUpdate(posBelow, Blocks.AIR.defaultBlockState());
                airBlocks.remove(posBelow);
            }
        } else if (!player.onGround() || world.getBlockState(posBelow).is(Blocks.BARRIER)) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos target = posBelow.offset(x, 0, z);
                    // Only air is replaced. An existing barrier is not air, so its expiry is not
                    // renewed; once reverted, it is placed again on a later tick.
                    if (world.getBlockState(target).isAir()) {
                        world.setBlockAndUpdate(target, Blocks.BARRIER.defaultBlockState());
                        // The key is made immutable so a mutable position cannot change after
                        // being stored. Expiry is 1500 ms of wall-clock time from placement.
                        airBlocks.put(target.immutable(), new AirBlock(now + 1500L, world.dimension(), player.getUUID()));
                    }
                }
            }
        }

        // Particles appear only while a barrier is under the player.
        if (world.getBlockState(posBelow).is(Blocks.BARRIER)) {
            net.mcreator.lostsagaitem.LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.SOUL, player.getX(), player.getY(), player.getZ(), 1, 0.1, 0.0, 0.1, 0.02);
            net.mcreator.lostsagaitem.LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME, player.getX(), player.getY(), player.getZ(), 1, 0.2, 0.0, 0.2, 0.0);
        }
    }

    private static void handleBarrierCleanup(ServerLevel world, ServerPlayer player) {
        // The check runs when the player's own tickCount is a multiple of 5. A barrier placed at
        // time t is therefore reverted on the first check after t + 1500 ms, up to about five
        // ticks late.
        if (player.tickCount % 5 == 0 && !airBlocks.isEmpty()) {
            long currentTime = System.currentTimeMillis();
            Iterator<Map.Entry<BlockPos, AirBlock>> it = airBlocks.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<BlockPos, AirBlock> entry = it.next();
                if (currentTime > entry.getValue().expiry()) {
                    revertBarrier(world, entry.getKey(), entry.getValue());
                    it.remove();
                }
            }
        }
    }

    private static void clearAllAirBlocks(ServerLevel world) {
        // Reverts every tracked barrier regardless of owner before emptying the map.
        airBlocks.forEach((pos, air) -> revertBarrier(world, pos, air));
        airBlocks.clear();
    }

    private static void clearPlayerAirBlocks(ServerPlayer player) {
        // Only entries owned by this player are reverted and removed; other players' barriers
        // stay.
        airBlocks.entrySet().removeIf(entry -> {
            if (!player.getUUID().equals(entry.getValue().owner())) return false;
            revertBarrier((ServerLevel) player.level(), entry.getKey(), entry.getValue());
            return true;
        });
    }

    // The barrier is reverted in the level it was placed in; any level serves to reach the server.
    private static void revertBarrier(ServerLevel anyLevel, BlockPos pos, AirBlock air) {
        // getLevel returns null when the dimension is not available. The map entry is still
        // dropped by the callers, but the block is left in place.
        ServerLevel level = anyLevel.getServer().getLevel(air.level());
        if (level != null && level.getBlockState(pos).is(Blocks.BARRIER)) level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static class ChiTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.HONG_GIL_DONG_CHI.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(1, lvl); // Level 0 downgrades to Level 1 stats
                // Existing lines containing "Slot:" are removed first so the slot line added below
                // is not duplicated.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                // Tooltips can be built without a player entity, in which case no cooldown
                // reduction is shown.
                float cdr = event.getEntity() instanceof Player p ? net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getAccCdr(p) : 0f;

                // Cooldown shrinks with level (shown in seconds)
                float rawCdSec = (1200f - Math.round((effectiveLvl - 1) * 20.68965517f)) / 20f;
                // Level 30 with a cdr of 0.2 gives rawCdSec = (1200 − 600) / 20 = 30 and
                // finalCdSec = 24.
                float finalCdSec = rawCdSec * (1.0f - cdr);

                // Duration grows with level (shown in seconds)
                float durSec = (200f + Math.round((effectiveLvl - 1) * 34.48275862f)) / 20f;

                // Format strings to remove .0
                String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
                // %.1f always yields one decimal place, so the replace strips only a trailing
                // ".0": 24.0 becomes "24", while 27.5 stays "27.5".
                String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
                // The percentage is truncated, so a cdr of 0.157 shows as "(-15%)".
                String cdrText = (cdr > 0) ? " §a(-" + (int)(cdr * 100) + "%)" : "";
                String pad = "§r         ";

                // ========================================================
                // INJECT GLYPH ICON
                // ========================================================
                net.minecraft.network.chat.MutableComponent iconComp =
                        net.minecraft.network.chat.Component.literal("\ue001").withStyle(s ->
                                s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:hong_gil_dong_chi"))
                                        .withColor(0xFFFFFF)
                        );

                // Replaces the first tooltip line, the item name, with the font glyph followed by
                // the title.
                event.getToolTip().set(0,
                        net.minecraft.network.chat.Component.literal("")
                                .append(iconComp)
                                .append(net.minecraft.network.chat.Component.literal(" §eHong Gil Dong Chi +" + lvl))
                );

                // The added lines are inserted in sequence directly after the title, ahead of any
                // remaining original lines.
                int i = 1;
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§6Slot: §eAccessories"));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§9Dexterity +" + lvl));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fCast: Can walk in air"));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7DUR: " + durText + "s"));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§e§lGauge Cost: 3"));
            }
        }
    }

}
