/*
 * Adds a helmet skill that turns a disc of floor into moss around an anchor entity for about ten
 * seconds and shields allies standing on it, plus a speed bonus that grows with gear level.
 * executeServerSkill checks the cooldown and the gauge, stores the cooldown in the player's
 * persistent data and spawns a tagged block display that remembers each block it replaced. Tick
 * handlers age the anchor, give allies a short DruidInvulTimer that cancels damage and knockback,
 * and restore the floor when the anchor's life runs out. Break and explosion handlers look for
 * nearby anchors to keep the platform intact, and a client handler rebuilds the item tooltip.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsbuffprayProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Handlers here are static and registered on the mod's event bus, so all state lives in entity
 * persistent data, the scoreboard or attribute modifiers rather than in fields.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class DruidCircletHandler {

    /**
     * Shared by the particle placement and the dust colour; it only adds visual variation.
     */
    private static final Random random = new Random();
    /**
     * Fixed modifier id, so the speed bonus can be found, compared and replaced in place instead
     * of stacking a new modifier each tick.
     */
    private static final ResourceLocation DRUID_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "druid_circlet_speed");

    /**
     * Order matters: a null owner (offline or unknown) rejects everything, players defer to
     * vanilla team alliance, and other mobs count only if tamed by the owner or tagged with the
     * owner's UUID under either persistent key.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player player) return owner.isAlliedTo(player);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;

        CompoundTag nbt = e.getPersistentData();
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Clamps gear level to 1..30 for cooldown maths, so a level 0 or missing level still gets the
     * level 1 cooldown.
     */
    private static int getEffectiveLevel(int lvl) {
        return Math.max(1, Math.min(30, lvl));
    }

    /**
     * Clamps to 0..30 for the passive, so level 0 gives no speed bonus at all.
     */
    private static int getPassiveLevel(int lvl) {
        return Math.max(0, Math.min(30, lvl));
    }

    /**
     * Worked values: level 1 gives 600 ticks, level 15 gives 600 - round(14 * 200 / 29) = 600 - 97
     * = 503 ticks, level 30 gives 400 ticks.
     */
    private static int getRawCooldownTicks(int effectiveLvl) {
        // 30 seconds at level 1, down to 20 seconds at level 30
        return 600 - Math.round((effectiveLvl - 1) * 200f / 29f);
    }

    /**
     * The team is created once per scoreboard and then reused; its collision rule is only set at
     * creation, so an existing team of the same name keeps whatever rule it already has.
     */
    private static PlayerTeam getOrCreateGreenTeam(Scoreboard scoreboard) {
        PlayerTeam team = scoreboard.getPlayerTeam("DruidGreenTeam");
        if (team == null) {
            team = scoreboard.addPlayerTeam("DruidGreenTeam");
            team.setColor(ChatFormatting.GREEN);
            team.setCollisionRule(Team.CollisionRule.NEVER); // NO PUSHING WHILE UNDER THE HOLY GRACE
        }
        return team;
    }

    /**
     * Each call picks a slightly different green, with red and blue between 0.2 and 0.3 and green
     * between 0.8 and 1.0, at particle size 0.8.
     */
    private static DustParticleOptions getFaintGreenDust() {
        float r = 0.2f + (random.nextFloat() * 0.1f);
        float g = 0.8f + (random.nextFloat() * 0.2f);
        float b = 0.2f + (random.nextFloat() * 0.1f);
        return new DustParticleOptions(new Vector3f(r, g, b), 0.8f);
    }

    // --- SKILL ACTIVATION ---
    public static void executeServerSkill(Player playerIn) {
        // Rejects client-side, dead or non-server players and anyone already locked by another
        // cast before any cost is paid.
        if (!(playerIn instanceof ServerPlayer sPlayer) || !sPlayer.isAlive() || sPlayer.level().isClientSide() || GlobalCastHandler.isCasting(sPlayer)) return;

        LostSagaCuriosFilter.findActive(sPlayer, LostSagaItemModItems.DRUID_CIRCLET.get()).ifPresent(result -> {
            // The cooldown is checked before the gauge so a cast attempt during cooldown spends
            // nothing.
            if (sPlayer.getPersistentData().getInt("DruidCirclet_CD") > 0) return;

            // Gauge Check (COST 4)
            if (!LostSagaGaugeHandler.tryConsumeGauge(sPlayer, 4.0)) return;

            // The platform layer is the block under the player's feet; every later height check
            // compares against this Y.
            ServerLevel world = (ServerLevel) sPlayer.level();
            BlockPos centerPos = sPlayer.blockPosition().below(); // Target the floor specifically

            int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = getEffectiveLevel(lvl);
            float cdr = GlobalSkillDamageHelper.getHelmetCdr(sPlayer);
            int rawCd = getRawCooldownTicks(effectiveLvl);
            // Helmet cooldown reduction scales the ticks; for example 600 ticks with 0.25
            // reduction gives 450.
            int finalCd = Math.round(rawCd * (1f - cdr));

            // The persistent value is what gates casting and is counted down in onPlayerTick; the
            // item cooldown only shows the same length on the item.
            sPlayer.getPersistentData().putInt("DruidCirclet_CD", finalCd);
            sPlayer.getCooldowns().addCooldown(LostSagaItemModItems.DRUID_CIRCLET.get(), finalCd);

            GlobalCastHandler.lockPlayerCast(sPlayer, 14);
            LsbuffprayProcedure.execute(sPlayer);

            world.playSound(null, centerPos.getX() + 0.5, centerPos.getY() + 1, centerPos.getZ() + 0.5,
                    SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 2.0f, 1.2f);
            world.playSound(null, centerPos.getX() + 0.5, centerPos.getY() + 1, centerPos.getZ() + 0.5,
                    SoundEvents.BONE_MEAL_USE, SoundSource.PLAYERS, 1.5f, 0.8f);

            spawnSanctuaryAnchor(world, centerPos, sPlayer.getUUID());
        });
    }

    /**
     * Builds the anchor, converts the floor disc to moss and stores everything needed to undo it
     * in the anchor's persistent data before adding it to the world.
     */
    private static void spawnSanctuaryAnchor(ServerLevel world, BlockPos center, UUID owner) {
        Display.BlockDisplay anchor = EntityType.BLOCK_DISPLAY.create(world);
        if (anchor != null) {
            anchor.setPos(center.getX() + 0.5, center.getY() + 1.0, center.getZ() + 0.5);
            anchor.addTag("DruidSanctuaryAnchor");

            CompoundTag nbt = new CompoundTag();
            // Round-trips the entity through its saved tag so the displayed block and scale can be
            // set with the same keys the saved data uses.
            anchor.saveWithoutId(nbt);
            CompoundTag blockStateTag = new CompoundTag();
            blockStateTag.putString("Name", BuiltInRegistries.BLOCK.getKey(Blocks.TORCHFLOWER).toString());
            nbt.put("block_state", blockStateTag);
            CompoundTag transform = new CompoundTag();
            transform.putFloat("scale", 2.0f);
            nbt.put("transform", transform);
            anchor.load(nbt);

            CompoundTag anchorData = anchor.getPersistentData();
            ListTag blockMemory = new ListTag();
            // Covers every floor position with x² + z² <= 36, which is 113 positions when none are
            // skipped.
            int radius = 6;
            int radiusSqr = radius * radius;

            // CONVERT AND MEMORIZE BLOCKS
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + z * z <= radiusSqr) {
                        BlockPos targetPos = center.offset(x, 0, z);
                        BlockState state = world.getBlockState(targetPos);
                        // Skipped positions are not recorded, so this anchor never restores them
                        // on expiry.
                        if (state.is(Blocks.MOSS_BLOCK)) continue; // Already moss, e.g. from an overlapping sanctuary

                        CompoundTag blockData = new CompoundTag();
                        blockData.putInt("X", targetPos.getX());
                        blockData.putInt("Y", targetPos.getY());
                        blockData.putInt("Z", targetPos.getZ());
                        blockData.putString("State", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
                        // Each record is taken before the block is overwritten; swapping these
                        // steps would memorize moss instead of the original block.
                        DruidCloakHandler.recordBlock(world, targetPos, state, blockData);
                        blockMemory.add(blockData);

                        // Mossify the ground
                        world.setBlockAndUpdate(targetPos, Blocks.MOSS_BLOCK.defaultBlockState());
                    }
                }
            }

            anchorData.put("TerraformMemory", blockMemory);
            anchorData.putUUID("DruidOwner", owner);
            // Decremented once per anchor tick in onAnchorTick, so the floor is restored on the
            // tick after it reaches 0.
            anchorData.putInt("LifeTicks", 200); // 10 Seconds duration
            // Stored separately because the entity itself sits one block higher than the platform
            // layer.
            anchorData.putDouble("PlatformY", center.getY());
            world.addFreshEntity(anchor);
        }
    }

    // Helper to check if a block is inside ANY active sanctuary
    private static boolean isPosInAnyDruidSanctuary(ServerLevel world, BlockPos pos) {
        // The 15-block search box is wider than the 6-block radius, so any anchor whose disc could
        // include pos is found.
        List<Entity> anchors = world.getEntitiesOfClass(Entity.class, new AABB(pos).inflate(15),
                e -> e instanceof Display.BlockDisplay && e.getTags().contains("DruidSanctuaryAnchor"));

        for (Entity e : anchors) {
            if (e instanceof Display.BlockDisplay anchor) {
                double cx = anchor.getX();
                double cy = anchor.getPersistentData().getDouble("PlatformY");
                double cz = anchor.getZ();

                // Only the exact platform layer is protected; blocks above or below the moss disc
                // can still be broken.
                if (pos.getY() == cy) {
                    double distSqr = (pos.getX() + 0.5 - cx) * (pos.getX() + 0.5 - cx) + (pos.getZ() + 0.5 - cz) * (pos.getZ() + 0.5 - cz);
                    // The anchor X/Z sit at block centres (+0.5), so pos is measured from its
                    // block centre too, matching the disc that was mossified.
                    if (distSqr <= 36) return true; // radius is 6
                }
            }
        }
        return false;
    }

    // 1. BLOCK BREAK GUARD
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Cancelling the break leaves the block in place for the anchor to restore later.
        if (event.getPlayer().level() instanceof ServerLevel world) {
            if (isPosInAnyDruidSanctuary(world, event.getPos())) {
                event.setCanceled(true);
            }
        }
    }

    // 2. EXPLOSION DEFLECTION
    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (event.getLevel() instanceof ServerLevel world) {
            // Matches are collected first and removed afterwards, since removing from the affected
            // list while iterating over it would fail.
            List<BlockPos> protectedBlocks = new ArrayList<>();
            for (BlockPos pos : event.getAffectedBlocks()) {
                if (isPosInAnyDruidSanctuary(world, pos)) {
                    protectedBlocks.add(pos);
                }
            }
            // Remove blocks inside the sanctuary from the explosion's destruction list
            event.getAffectedBlocks().removeAll(protectedBlocks);
        }
    }

    // 3. ANCHOR LOGIC
    @SubscribeEvent
    public static void onAnchorTick(EntityTickEvent.Post event) {
        if (event.getEntity() instanceof Display.BlockDisplay anchor && anchor.getTags().contains("DruidSanctuaryAnchor")) {
            if (anchor.level().isClientSide()) return;
            ServerLevel world = (ServerLevel) anchor.level();
            CompoundTag anchorData = anchor.getPersistentData();

            int life = anchorData.getInt("LifeTicks");
            // On expiry the sound plays, each memorized block is restored in list order and the
            // anchor is removed; returning here stops any further effects this tick.
            if (life <= 0) {
                world.playSound(null, anchor.getX(), anchor.getY(), anchor.getZ(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.5f, 1.5f);

                // TERRAFORM RESTORATION: Return blocks to their original identity
                if (anchorData.contains("TerraformMemory")) {
                    ListTag memory = anchorData.getList("TerraformMemory", 10);
                    for (int i = 0; i < memory.size(); i++) {
                        CompoundTag blockData = memory.getCompound(i);
                        BlockPos blockPos = new BlockPos(blockData.getInt("X"), blockData.getInt("Y"), blockData.getInt("Z"));
                        // The full state and any block entity data come back; a record holding
                        // only the block id gives its default state.
                        DruidCloakHandler.restoreBlock(world, blockPos, blockData);
                    }
                }

                anchor.discard();
                return;
            }
            // Life is written before effects, so the countdown advances even if a later step
            // throws.
            anchorData.putInt("LifeTicks", life - 1);
            double cx = anchor.getX(), cy = anchorData.getDouble("PlatformY"), cz = anchor.getZ();
            double radius = 6.0;

            // PARTICLES
            for (int i = 0; i < 10; i++) {
                // Taking the square root of a uniform value spreads the ten particles evenly over
                // the disc's area instead of bunching them at the centre.
                double r = radius * Math.sqrt(random.nextDouble()), theta = random.nextDouble() * 2 * Math.PI;
                double pX = cx + r * Math.cos(theta), pZ = cz + r * Math.sin(theta);
                LostSagaParticleHelper.force(world, getFaintGreenDust(), pX, cy + 1.0 + random.nextDouble() * 1.5, pZ, 1, 0, 0, 0, 0);
            }

            // May be null if the owner is offline; isAlly then rejects everyone, but the push-up
            // step below still applies.
            Player owner = world.getPlayerByUUID(anchorData.getUUID("DruidOwner"));
            // The box only narrows the search; the circle check below decides who is inside.
            AABB effectArea = new AABB(cx - radius, cy - 2.0, cz - radius, cx + radius, cy + 5.0, cz + radius);
            Scoreboard scoreboard = world.getScoreboard();
            PlayerTeam greenTeam = getOrCreateGreenTeam(scoreboard);

            for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, effectArea)) {
                if (Math.sqrt(target.distanceToSqr(cx, target.getY(), cz)) <= radius) { // Horizontal distance from the center
                    // ALLY PROTOCOL
                    if (isAlly(target, owner) && target.getY() >= cy) {
                        // Refreshed to 5 every tick while inside, so protection lasts about 5
                        // ticks after an ally steps out or the anchor expires.
                        target.getPersistentData().putInt("DruidInvulTimer", 5);
                        // Entities already on any team are left alone, so they get the glow but
                        // not the green colour or the no-collision rule.
                        if (scoreboard.getPlayersTeam(target.getScoreboardName()) == null) scoreboard.addPlayerToTeam(target.getScoreboardName(), greenTeam);
                        target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 10, 0, false, false));
                    }
                    // Entities rising through the platform from below are placed on top of it.
                    if (target.getY() < cy && target.getY() + target.getBbHeight() > cy && target.getDeltaMovement().y > 0) {
                        target.teleportTo(target.getX(), cy + 1.0, target.getZ());
                        target.setDeltaMovement(target.getDeltaMovement().x, 0, target.getDeltaMovement().z);
                    }
                }
            }
        }
    }

    /**
     * Counts down the ally timer for every living entity on the server and undoes the team and
     * glow on the tick it reaches zero.
     */
    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Post event) {
        if (event.getEntity() instanceof LivingEntity entity && !entity.level().isClientSide()) {
            CompoundTag data = entity.getPersistentData();
            int invulTimer = data.getInt("DruidInvulTimer");
            if (invulTimer > 0) {
                data.putInt("DruidInvulTimer", invulTimer - 1);
                if (invulTimer - 1 <= 0) {
                    Scoreboard scoreboard = entity.level().getScoreboard();
                    PlayerTeam greenTeam = scoreboard.getPlayerTeam("DruidGreenTeam");
                    // Only removes the entity from the green team if it is still in it, so a team
                    // joined meanwhile is kept.
                    if (greenTeam != null && scoreboard.getPlayersTeam(entity.getScoreboardName()) == greenTeam) scoreboard.removePlayerFromTeam(entity.getScoreboardName(), greenTeam);
                    entity.removeEffect(MobEffects.GLOWING);
                }
            }
        }
    }

    /**
     * Any incoming damage is cancelled whatever its source while the timer is above zero.
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().getPersistentData().getInt("DruidInvulTimer") > 0) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLivingKnockback(LivingKnockBackEvent event) {
        // Cancel knockback so allies cannot be pushed out
        if (event.getEntity().getPersistentData().getInt("DruidInvulTimer") > 0) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("DruidCirclet_CD");
            if (cd > 0) player.getPersistentData().putInt("DruidCirclet_CD", cd - 1);

            AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DRUID_CIRCLET.get()).ifPresentOrElse(result -> {
                int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int passiveLvl = getPassiveLevel(lvl);
                // ADD_MULTIPLIED_BASE adds a fraction of base speed: level 10 gives +10%, level 30
                // gives +30%.
                double speedBonus = passiveLvl * 0.01;
                // The modifier is only rebuilt when it is missing or its amount differs by more
                // than 0.001, so an unchanged bonus is not re-applied every tick.
                if (speedAttr != null && (!speedAttr.hasModifier(DRUID_SPEED_ID) || Math.abs(speedAttr.getModifier(DRUID_SPEED_ID).amount() - speedBonus) > 0.001)) {
                    speedAttr.removeModifier(DRUID_SPEED_ID);
                    // Transient, so it is not saved with the player and is rebuilt by this handler
                    // after loading.
                    if (passiveLvl > 0) speedAttr.addTransientModifier(new AttributeModifier(DRUID_SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                }
            }, () -> { if (speedAttr != null && speedAttr.hasModifier(DRUID_SPEED_ID)) speedAttr.removeModifier(DRUID_SPEED_ID); });
        }
    }

    /**
     * Client-only tooltip handler; it reuses the outer clamp and cooldown helpers so the shown
     * numbers follow the same level rules as the server.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class DruidTooltip {
        /**
         * Lowest priority lets other handlers add their lines first, so the Slot line removal
         * below also catches theirs.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.DRUID_CIRCLET.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = getEffectiveLevel(lvl);
            int passiveLvl = getPassiveLevel(lvl);

            // Any existing Slot line is removed before inserting this handler's own, so only one
            // appears.
            event.getToolTip().removeIf(line -> line.getString().contains("Slot:"));

            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0f;
            // Unrounded seconds: level 0 gives 600 ticks, shown as 30 seconds.
            float rawCdSec = getRawCooldownTicks(effectiveLvl) / 20.0f;
            float finalCdSec = rawCdSec * (1f - cdr);

            // Drops a trailing ".0": 30 shows as "30", while 30 with 0.25 reduction becomes 22.5
            // and shows as "22.5" with "(-25%)" appended.
            String cdText = String.format(Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            // Percent is truncated toward zero by the int cast.
            String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

            String pad = "§r         ";

            // A single character drawn in the item's custom font, styled white, then prepended to
            // the name line.
            MutableComponent iconComp = Component.literal("\ue001").withStyle(style ->
                    style.withFont(ResourceLocation.parse("lost_saga_item:druid_circlet")).withColor(0xFFFFFF));

            // Replaces the first tooltip line, which holds the item name, showing the raw gear
            // level rather than the clamped one.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eDruid Circlet +" + lvl)));

            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            // The passive level equals the percent speed bonus applied in onPlayerTick.
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Creates a Flower of Life that protects allies at a designated location."));
            event.getToolTip().add(i++, Component.literal(" §7DUR: 10s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 4"));
        }
    }
}
