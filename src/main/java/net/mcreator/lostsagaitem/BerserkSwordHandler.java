/*
 * Implements a right-click ground-eruption skill for one sword, plus its tooltip. A server-side
 * right click spends cooldown and gauge, then spawns a 5×3 grid of item-display entities tagged
 * BerserkRubble. Each one keeps its delay, velocity, start height, owner and gear level in
 * persistent data. The entity tick handler reads that data every tick: it counts down the delay,
 * pops the display up, damages and launches nearby non-allied living entities once, then animates
 * a rise and fall before discarding it. A BerserkHitCD counter, decremented on every living
 * entity's tick, stops overlapping rubble from hitting one target repeatedly.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Locale;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsberserkProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class BerserkSwordHandler {

    /**
     * Builds the display transformation NBT: uniform 2× scale, no translation, and the quaternion
     * (0,0,0,1), which is identity, for both rotations, so the block item renders at double size
     * without turning.
     */
    private static CompoundTag createBlockTransform() {
        CompoundTag transform = new CompoundTag();
        ListTag scaleList = new ListTag();
        scaleList.add(FloatTag.valueOf(2.0f)); scaleList.add(FloatTag.valueOf(2.0f)); scaleList.add(FloatTag.valueOf(2.0f));
        transform.put("scale", scaleList);
        ListTag transList = new ListTag();
        transList.add(FloatTag.valueOf(0.0f)); transList.add(FloatTag.valueOf(0.0f)); transList.add(FloatTag.valueOf(0.0f));
        transform.put("translation", transList);
        ListTag rot = new ListTag();
        rot.add(FloatTag.valueOf(0.0f)); rot.add(FloatTag.valueOf(0.0f));
        rot.add(FloatTag.valueOf(0.0f)); rot.add(FloatTag.valueOf(1.0f));
        transform.put("left_rotation", rot);
        transform.put("right_rotation", rot);
        return transform;
    }

    /**
     * Formats to one decimal, then strips ".0", so 8.0f gives "8" and 11.86f gives "11.9".
     */
    private static String clean(float value) {
        return String.format(Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    /**
     * Counts as allies the owner, players the owner's isAlliedTo accepts, and any entity whose
     * type path contains "summon" but not "boss"; with no owner, nothing is an ally.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);

        // Only the lower-cased path is checked, so the namespace of the entity type plays no part.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        return false;
    }

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickItem event) {
        // Runs only on the logical server, where the spawned entities and the damage must exist.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof ServerPlayer player)) { return; }
        ItemStack stack = event.getItemStack();
        if (stack.getItem() != LostSagaItemModItems.BERSERK_SWORD.get()) { return; }

        // Cancelling here also keeps the item's normal use from running while the skill is cooling
        // down.
        if (player.getCooldowns().isOnCooldown(stack.getItem())) { event.setCanceled(true); return; }

        // The gauge is checked after the cooldown, so no gauge is spent during cooldown, and a
        // failed spend applies no cooldown.
        if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0)) { event.setCanceled(true); return; }

        // 实装 5 秒 (100 tick) 冷却
        player.getCooldowns().addCooldown(stack.getItem(), 100);

        ServerLevel world = (ServerLevel) player.level();

        LsberserkProcedure.execute(player);

        // 棋盘状大地隆起阵列
        int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 1;
        // Uses yaw with pitch 0, so forward stays horizontal wherever the player looks; right is
        // (-forward.z, 0, forward.x), a 90° turn in the XZ plane.
        Vec3 look = Vec3.directionFromRotation(0.0f, player.getYRot());
        Vec3 forward = new Vec3(look.x, 0, look.z).normalize();
        Vec3 right = new Vec3(-forward.z, 0, forward.x);

        // Five rows at 1 to 5 blocks ahead, times three columns, gives 15 rubble. Without custom
        // data the level is 1; with custom data but no GearLevel key, getInt gives 0, which the
        // damage formula raises to 1.
        for (int d = 1; d <= 5; d++) {
            for (int w = -1; w <= 1; w++) {
                double px = player.getX() + forward.x * d + right.x * w;
                double pz = player.getZ() + forward.z * d + right.z * w;
                BlockPos pos = BlockPos.containing(px, player.getY(), pz);

                // Walks down from feet level until it finds a solid-render block, stopping about
                // three blocks below the feet, so each column sits on the ground over slopes or
                // small gaps.
                while ((world.isEmptyBlock(pos) || !world.getBlockState(pos).isSolidRender(world, pos)) && pos.getY() > player.getY() - 3) {
                    pos = pos.below();
                }

                BlockState state = world.getBlockState(pos);
                // If the search ended without a solid block, dirt is shown instead.
                if (state.isAir() || !state.isSolidRender(world, pos)) state = Blocks.DIRT.defaultBlockState();

                Display.ItemDisplay rubble = EntityType.ITEM_DISPLAY.create(world);
                if (rubble != null) {
                    // startY is the block's centre; the display starts one block lower, inside the
                    // ground, until its delay ends.
                    double startY = pos.getY() + 0.5;
                    rubble.setPos(pos.getX() + 0.5, startY - 1.0, pos.getZ() + 0.5);
                    CompoundTag tag = new CompoundTag();
                    // Display fields are set through an NBT round trip; saving first keeps the
                    // position set just above when load runs.
                    rubble.saveWithoutId(tag);
                    tag.putString("item_display", "fixed");
                    tag.put("transformation", createBlockTransform());
                    CompoundTag itemTag = new CompoundTag();
                    itemTag.putString("id", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
                    itemTag.putInt("count", 1); tag.put("item", itemTag);
                    rubble.load(tag); rubble.addTag("BerserkRubble");

                    CompoundTag data = rubble.getPersistentData();
                    // Negative Life is the delay in ticks: row 1 waits 2 ticks and row 5 waits 10,
                    // so the eruption travels outward.
                    data.putInt("Life", -(d * 2));
                    // Initial upward speed is 0.5 to 0.6 blocks per tick.
                    data.putDouble("Vy", 0.5 + world.random.nextDouble() * 0.1);
                    data.putDouble("StartY", startY);
                    data.putUUID("Owner", player.getUUID());
                    data.putInt("GearLevel", lvl);
                    data.putString("BlockID", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
                    world.addFreshEntity(rubble);
                }
            }
        }

        // 拦截右键动作
        event.setCanceled(true);
        // Together with the cancel, this reports the click as handled.
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Motion, damage and cooldown counters run only on the server.
        Entity e = event.getEntity(); if (e.level().isClientSide()) return;

        if (e instanceof Display.ItemDisplay rubble && rubble.getTags().contains("BerserkRubble")) {
            ServerLevel world = (ServerLevel) e.level(); CompoundTag data = rubble.getPersistentData();
            int life = data.getInt("Life");
            // Delay phase: Life climbs by one each tick and returns early, so the rubble does not
            // move yet; on the tick it reaches 0, the rubble jumps to StartY and strikes once.
            if (life < 0) { data.putInt("Life", life + 1); if (life + 1 == 0) {
                rubble.setPos(rubble.getX(), data.getDouble("StartY"), rubble.getZ());
                world.playSound(null, rubble.getX(), rubble.getY(), rubble.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 0.4f, 0.8f);
                world.playSound(null, rubble.getX(), rubble.getY(), rubble.getZ(), SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.PLAYERS, 0.3f, 0.5f);
                LostSagaParticleHelper.force(world, ParticleTypes.CAMPFIRE_COSY_SMOKE, rubble.getX(), data.getDouble("StartY"), rubble.getZ(), 5, 0.3, 0.2, 0.3, 0.05);
                // The owner is looked up by UUID and is null when that player is not in this
                // level.
                Player owner = data.contains("Owner") ? world.getPlayerByUUID(data.getUUID("Owner")) : null;
                int lvl = data.getInt("GearLevel");
                // Level 1 gives 8 damage and level 30 gives 16; level 15 gives 8 + 14×8/29 ≈
                // 11.86, and a 0.2 skill bonus raises that to ≈ 14.2.
                float dmg = (8.0f + (Math.max(1, lvl) - 1) * 8.0f / 29.0f) * (1f + (owner != null ? GlobalSkillDamageHelper.getDamageBonus(owner) : 0));
                AABB hitBox = rubble.getBoundingBox().inflate(0.8, 1.5, 0.8);
                List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitBox);
                // Skips the owner, allies and anything hit within the last 10 ticks; with no
                // owner, targets are still launched upward but take no damage.
                for (LivingEntity target : targets) { if (target != owner && !isAlly(target, owner) && target.getPersistentData().getInt("BerserkHitCD") <= 0) {
                    if (owner != null) target.hurt(world.damageSources().playerAttack(owner), dmg);
                    target.setDeltaMovement(0, 0.8, 0); target.hurtMarked = true;
                    // Rows erupt 2 ticks apart, so this 10-tick lockout makes the next rows ignore
                    // a target that one row already caught.
                    target.getPersistentData().putInt("BerserkHitCD", 10);
                } }
            } return; }

            // Motion phase with 0.08 gravity per tick. With Vy 0.5, the rubble rises 0.42, 0.34
            // and so on, peaks about 1.32 above StartY after six ticks, and drops below StartY on
            // the twelfth.
            double vy = data.getDouble("Vy"); vy -= 0.08; data.putDouble("Vy", vy); rubble.setPos(rubble.getX(), rubble.getY() + vy, rubble.getZ());

            // Life 0 to 2 always continues, so the rubble can first clear StartY; after that, it
            // is removed once it is back at or below StartY.
            if (life <= 2 || rubble.getY() > data.getDouble("StartY")) { data.putInt("Life", life + 1); }
            else {
                // The block ID stored at spawn drives the break particles, with dirt as a fallback
                // if the lookup gives null.
                String blockId = data.getString("BlockID"); Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(blockId));
                BlockState state = block != null ? block.defaultBlockState() : Blocks.DIRT.defaultBlockState();
                LostSagaParticleHelper.force(world, new BlockParticleOption(ParticleTypes.BLOCK, state), rubble.getX(), data.getDouble("StartY"), rubble.getZ(), 15, 0.3, 0.2, 0.3, 0.05);
                LostSagaParticleHelper.force(world, ParticleTypes.LARGE_SMOKE, rubble.getX(), data.getDouble("StartY"), rubble.getZ(), 3, 0.3, 0.2, 0.3, 0.02);
                rubble.discard();
            }
        }

        // Counts the hit lockout down by one per tick for every living entity, hit or not.
        if (e instanceof LivingEntity le) { if (le.getPersistentData().getInt("BerserkHitCD") > 0) { le.getPersistentData().putInt("BerserkHitCD", le.getPersistentData().getInt("BerserkHitCD") - 1); } }
    }

    /**
     * Registered on the client only, because tooltips are built there.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class BerserkTooltip {
        /**
         * Lowest priority lets other listeners add their lines before this one edits the list.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack(); if (stack.getItem() != LostSagaItemModItems.BERSERK_SWORD.get()) return;
            // Removes any line containing "Tool" or "Tier:".
            event.getToolTip().removeIf(c -> { String s = c.getString(); return s.contains("Tool") || s.contains("Tier:"); });
            // The level is clamped to 0–30 and shows +0 without data, but the damage line uses at
            // least level 1, matching the server formula.
            int lvl = stack.has(DataComponents.CUSTOM_DATA) ? Math.max(0, Math.min(30, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel"))) : 0;
            float bonusDmg = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getDamageBonus(p) : 0;
            // The bonus is shown as a truncated percent, for example 0.25 gives "(+25%)".
            String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg*100) + "%)" : "";
            float dmg = (8.0f + (Math.max(1, lvl) - 1) * 8.0f / 29.0f) * (1f + bonusDmg);
            // Replaces the name line and inserts the skill lines right after it; "CD: 5s" matches
            // the 100-tick cooldown set on use.
            event.getToolTip().set(0, Component.literal("§eBerserk Sword +" + lvl)); int i = 1;
            event.getToolTip().add(i++, Component.literal("§f§lR-Click"));
            event.getToolTip().add(i++, Component.literal("§7§lEarth Smash"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + clean(dmg) + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7CD: 5s"));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
        }
    }
}
