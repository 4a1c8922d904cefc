/*
 * Gives the equipped ninja mask a level-scaled movement-speed bonus and a cast skill that, after a
 * short wind-up, teleports the player forward and leaves a log pillar and an invisible decoy at
 * the old spot for nearby hostile mobs to target. castSkill checks and spends gauge, then sets the
 * cooldown and the wind-up timer. onPlayerTick keeps the speed modifier in step with the mask,
 * counts the timers down, runs executeKawarimi when the wind-up ends and clears the pillar and
 * decoys three seconds later. Timers and the pillar position live in the player's persistent NBT,
 * onPlayerLogin restores the item cooldown overlay from it, and a nested client-only handler
 * rewrites the mask's tooltip.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsstrangerProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class NinjaMaskHandler {

    /**
     * Fixed id of the speed modifier, so each tick can find, compare and replace the one modifier
     * this handler owns instead of stacking new ones.
     */
    private static final ResourceLocation NINJA_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "ninjamask_speed_bonus");

    /**
     * Decides which mobs the decoy leaves alone; checks run in order and the first match wins. A
     * null owner makes nothing an ally. Besides the owner, team allies and the owner's tamed pets,
     * it counts as allies armor stands, any entity whose type path contains "summon" but not
     * "boss", entities carrying a witch, bug or lich summon flag, and entities whose OwnerUUID or
     * SummonMasterUUID tag equals the owner's UUID.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;

        // --- Summon entities count as allies, bosses do not ---
        String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                .getKey(e.getType()).getPath().toLowerCase();
        // A type path containing both words, such as "summon_boss_x", fails this test and falls
        // through to the NBT checks below.
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();
        // Witch / Bug / Lich summon flags count as allies
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;

        // --- Owner checks via NBT Data ---
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    public static void castSkill(ServerPlayer player) {
        // Nothing happens while another cast is running or when LostSagaCuriosFilter finds no
        // active mask.
        if (GlobalCastHandler.isCasting(player)) return;
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.NINJA_MASK.get()).ifPresent(result -> {
            var pData = player.getPersistentData();
            // The cooldown and an unfinished wind-up both block a recast, and both are checked
            // before the gauge, so a rejected cast costs nothing.
            if (pData.getInt("NinjaMask_CD") > 0) return;
            if (pData.getInt("NinjaMask_AnimTimer") > 0) return;

            // Two gauge units are taken here; if the gauge can't cover them the cast stops before
            // any cooldown is set.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0)) return;

            // GearLevel comes from the stack's custom data; a stack without it reads as 0 and is
            // then raised to 1.
            int lvl = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            // ✅ CDR from helmet level
            lvl = Math.max(1, lvl);
            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
            // Cooldown in ticks falls linearly from 400 at Lv1 to 200 at Lv30: Lv15 gives 400 -
            // round(14 * 200 / 29) = 400 - 97 = 303. Helmet CDR then scales it, so with 20% CDR
            // 303 * 0.8 = 242.4 rounds to 242.
            int rawCd = 400 - Math.round((lvl - 1) * 200.0f / 29.0f);
            int finalCd = Math.round(rawCd * (1.0f - cdr));
            // The NBT value is the counter onPlayerTick decrements and the one checked above; the
            // item cooldown gives the item the same length for its overlay.
            pData.putInt("NinjaMask_CD", finalCd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.NINJA_MASK.get(), finalCd);

            // The cast lock uses the same 8 ticks as the wind-up timer set at the end of this
            // lambda.
            GlobalCastHandler.lockPlayerCast(player, 8);
            LsstrangerProcedure.execute(player);

            // Cleanse: remove fire and all harmful effects
            player.clearFire();
            // Iterates over a copy because removeEffect changes the live effect collection during
            // the loop.
            for (var effect : new java.util.ArrayList<>(player.getActiveEffects())) {
                if (effect.getEffect().value().getCategory() == net.minecraft.world.effect.MobEffectCategory.HARMFUL) {
                    player.removeEffect(effect.getEffect());
                }
            }
             
            // Starts the wind-up: onPlayerTick counts it down and teleports on the tick it reads
            // 1, so the swap happens on the eighth tick handled after the cast.
            pData.putInt("NinjaMask_AnimTimer", 8);
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server players are handled; past the client-side check the level can be cast to
        // ServerLevel.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        ServerLevel world = (ServerLevel) player.level();
        net.minecraft.nbt.CompoundTag nbt = player.getPersistentData();

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // With the mask active the modifier is replaced only when missing or more than 0.001 away
        // from the level bonus; without the mask any leftover modifier is removed.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.NINJA_MASK.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                     // ✅ Ensure minimum Lv1
                     lvl = Math.max(1, lvl);
                    // Speed: +1% per Lv (Lv1=0%, Lv30=29%)
                    double bonus = (lvl - 1) * 0.01;
            // The bonus is (lvl - 1) * 0.01 of base speed, so Lv30 adds 0.29. At Lv1 the bonus is
            // 0 and no modifier is added, so this branch runs each tick but only removes.
            if (speedAttr != null && (!speedAttr.hasModifier(NINJA_SPEED_ID) || Math.abs(speedAttr.getModifier(NINJA_SPEED_ID).amount() - bonus) > 0.001)) {
                speedAttr.removeModifier(NINJA_SPEED_ID);
                // Transient, so the modifier is not saved with the player; this tick handler puts
                // it back after a reload.
                if (lvl > 1) speedAttr.addTransientModifier(new AttributeModifier(NINJA_SPEED_ID, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }, () -> {
            if (speedAttr != null && speedAttr.hasModifier(NINJA_SPEED_ID)) speedAttr.removeModifier(NINJA_SPEED_ID);
        });

        // Counts down one per tick whether or not the mask is worn, so 400 ticks is 20 seconds.
        int cd = nbt.getInt("NinjaMask_CD");
        if (cd > 0) nbt.putInt("NinjaMask_CD", cd - 1);

        int animTimer = nbt.getInt("NinjaMask_AnimTimer");
        if (animTimer > 0) {
            nbt.putInt("NinjaMask_AnimTimer", animTimer - 1);
            // The teleport fires on the tick the timer goes from 1 to 0.
            if (animTimer == 1) executeKawarimi(world, player);
        }

        // Set to 60 by executeKawarimi; when it expires, the pillar and decoys around the stored
        // position are cleaned up.
        int decoyTimer = nbt.getInt("NinjaDecoyTimer");
        if (decoyTimer > 0) {
            nbt.putInt("NinjaDecoyTimer", decoyTimer - 1);
            if (decoyTimer == 1) {
                BlockPos woodPos = new BlockPos(nbt.getInt("NinjaWoodX"), nbt.getInt("NinjaWoodY"), nbt.getInt("NinjaWoodZ"));
                // Only blocks that are still oak logs are cleared; anything that replaced a log, or a
                // block that stood there before the cast, is left in place.
                if (!nbt.getBoolean("NinjaWoodKeep1") && world.getBlockState(woodPos.above(1)).is(Blocks.OAK_LOG)) {
                    world.setBlockAndUpdate(woodPos.above(1), Blocks.AIR.defaultBlockState());
                }
                if (!nbt.getBoolean("NinjaWoodKeep2") && world.getBlockState(woodPos.above(2)).is(Blocks.OAK_LOG)) {
                    world.setBlockAndUpdate(woodPos.above(2), Blocks.AIR.defaultBlockState());
                }
                // Poof is centred between the two pillar blocks, 1.5 above the stored position.
                LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.POOF, woodPos.getX()+0.5, woodPos.getY()+1.5, woodPos.getZ()+0.5, 20, 0.3, 0.5, 0.3, 0.1);
                // Decoys are found by their IsNinjaDecoy tag within 15 blocks of the stored
                // starting position.
                world.getEntitiesOfClass(net.minecraft.world.entity.decoration.ArmorStand.class, new net.minecraft.world.phys.AABB(woodPos).inflate(15.0), e -> e.getPersistentData().getBoolean("IsNinjaDecoy")).forEach(e -> e.discard());
            }
        }
    }

    /**
     * Moves the player up to 7 blocks horizontally along the look direction, then spawns the decoy
     * and log pillar at the block they left, turns nearby non-allied mobs onto the decoy and
     * records the pillar for cleanup in onPlayerTick.
     */
    private static void executeKawarimi(ServerLevel world, ServerPlayer player) {
        BlockPos oldPos = player.blockPosition();
        net.minecraft.nbt.CompoundTag nbt = player.getPersistentData();

        Vec3 look = player.getLookAngle();
        // The target is measured from the feet but the ray starts at the eyes; on any block hit
        // the player is pulled back 0.5 blocks along the look vector from the hit point so they
        // stop short of the block.
        Vec3 targetPos = player.position().add(look.scale(7.0));
        net.minecraft.world.phys.BlockHitResult hit = world.clip(new net.minecraft.world.level.ClipContext(player.getEyePosition(), targetPos, net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, player));
        if (hit.getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
            targetPos = hit.getLocation().subtract(look.scale(0.5));
        }
        // Only X and Z come from the target and Y stays at the current height, so looking up or
        // down shortens the horizontal reach instead of lifting the player.
        player.teleportTo(targetPos.x, player.getY(), targetPos.z);
        // Clears momentum so velocity from before the teleport doesn't carry on.
        player.setDeltaMovement(Vec3.ZERO);

        // สร้าง AI ดึงความสนใจมอนสเตอร์ (ป้อมไม้)
        net.minecraft.world.entity.decoration.ArmorStand decoy = new net.minecraft.world.entity.decoration.ArmorStand(world, oldPos.getX() + 0.5, oldPos.getY(), oldPos.getZ() + 0.5);
        // Invisible, invulnerable and without gravity so it only stands as a target; the
        // IsNinjaDecoy tag is how onPlayerTick finds it again.
        decoy.setInvisible(true);
        decoy.setInvulnerable(true);
        decoy.setNoGravity(true);
        decoy.getPersistentData().putBoolean("IsNinjaDecoy", true);
        world.addFreshEntity(decoy);

        // Log pillar at the old position
        boolean keep1 = !world.getBlockState(oldPos.above(1)).isAir();
        // The keep flags mark blocks that were not air before the cast, so cleanup leaves them
        // even if they are oak logs.
        boolean keep2 = !world.getBlockState(oldPos.above(2)).isAir();
        if (!keep1) world.setBlockAndUpdate(oldPos.above(1), Blocks.OAK_LOG.defaultBlockState());
        // Logs are placed only where the block is air; a block already there is kept.
        if (!keep2) world.setBlockAndUpdate(oldPos.above(2), Blocks.OAK_LOG.defaultBlockState());

        // Non-allied mobs within 10 blocks target the decoy
        world.getEntitiesOfClass(Mob.class, new net.minecraft.world.phys.AABB(oldPos).inflate(10.0), mob -> !isAlly(mob, player)).forEach(mob -> mob.setTarget(decoy));

        // Red smoke FX at the old and new positions
        net.minecraft.core.particles.DustParticleOptions thickRedSmoke = new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(1f, 0f, 0f), 2.5f);
        // Smoke rises 1 block above the old block and 1 block above the new feet position, 60
        // particles each.
        LostSagaParticleHelper.force(world, thickRedSmoke, oldPos.getX() + 0.5, oldPos.getY() + 1, oldPos.getZ() + 0.5, 60, 0.4, 0.8, 0.4, 0.05);
        LostSagaParticleHelper.force(world, thickRedSmoke, targetPos.x, player.getY() + 1.0, targetPos.z, 60, 0.4, 0.8, 0.4, 0.05);
        // Sounds: extinguish at the old position + teleport at the new one
        world.playSound(null, oldPos.getX(), oldPos.getY(), oldPos.getZ(), SoundEvents.GENERIC_EXTINGUISH_FIRE, SoundSource.PLAYERS, 1.0f, 0.5f);
        world.playSound(null, targetPos.x, player.getY(), targetPos.z, SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.5f);

        // Store decoy state; logs and decoy are removed after 3 seconds
        nbt.putInt("NinjaDecoyTimer", 60);
        // The old block position and keep flags are stored because the player has moved away;
        // onPlayerTick rebuilds the pillar position from them when the 60-tick timer ends.
        nbt.putInt("NinjaWoodX", oldPos.getX());
        nbt.putInt("NinjaWoodY", oldPos.getY());
        nbt.putInt("NinjaWoodZ", oldPos.getZ());
        nbt.putBoolean("NinjaWoodKeep1", keep1);
        nbt.putBoolean("NinjaWoodKeep2", keep2);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Re-applies the remaining NBT cooldown to the item on login so the overlay matches
            // the stored counter.
            int cd = player.getPersistentData().getInt("NinjaMask_CD");
            if (cd > 0) {
                player.getCooldowns().addCooldown(LostSagaItemModItems.NINJA_MASK.get(), cd);
            }
        }
    }

    // ─── Client-only Tooltip ──────────────────────────────────────────────────
    @EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static class NinjaMaskTooltip {

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.NINJA_MASK.get()) return;

            var tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag()
                    : new net.minecraft.nbt.CompoundTag();
            // The header shows this raw level, so a mask without GearLevel reads "+0" while the
            // stats below use dLvl of 1.
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            // ✅ Normalise lv0 → treat as Lv1 for display/stats
            int dLvl = Math.max(1, lvl);
            // ✅ Show CDR from Helmet level
            float cdr = (event.getEntity() instanceof net.minecraft.world.entity.player.Player dp)
                    ? GlobalSkillDamageHelper.getHelmetCdr(dp) : 0f;
            // CD: 20s@Lv1 → 10s@Lv30
            float rawCdSec = (400f - Math.round((dLvl - 1) * 200f / 29f)) / 20f;
            // Same tick formula as castSkill in seconds: Lv1 gives 400 / 20 = 20s and Lv30 gives
            // 200 / 20 = 10s; with 20% CDR Lv30 shows 8.0, printed as "8" once ".0" is stripped.
            float finalCdSec = rawCdSec * (1.0f - cdr);
            String cdText   = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            // The CDR percent is truncated, so 0.155 shows -15%; nothing is shown when CDR is 0.
            String cdrText  = cdr > 0f ? " §a(-" + (int)(cdr * 100f) + "%)" : "";

            // Name color: yellow base, light purple evolved
            net.minecraft.network.chat.MutableComponent iconComp =
                    net.minecraft.network.chat.Component.literal("\ue001").withStyle(s ->
                    s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:ninja_mask"))
                     .withColor(0xFFFFFF));
            // Evolution level above 0 switches the name from yellow to light purple.
            String nameColor = evo > 0 ? "§d" : "§e";
            event.getToolTip().set(0,
                net.minecraft.network.chat.Component.literal("").append(iconComp).append(
                net.minecraft.network.chat.Component.literal(" " + nameColor + "Ninja Mask +" + lvl)));

            // Remove vanilla "Slot: ..." line
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // Insert after header (index 0):
            // [1] Slot: Helmet  [2] Speed +(lvl - 1)  [3] (blank)
            // [4] Cast: Teleport Forward  [5] CD line  [6] Gauge Cost: 2
            String pad = "§r         ";
            // The vanilla "Slot:" lines are removed before this, so the custom "Slot: Helmet" line
            // survives; indices rise from 1 so the six lines keep their order under the header.
            int i = 1;
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§6Slot: §eHelmet"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§9Speed +" + (dLvl - 1)));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));  // blank line
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fCast: Teleport Forward"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§e§lGauge Cost: 2"));
        }
    }
}
