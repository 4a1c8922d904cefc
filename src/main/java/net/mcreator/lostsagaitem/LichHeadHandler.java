/*
 * Runs the helmet's summon skill and its passive speed bonus. When the skill is cast, the code
 * checks the cooldown and picks a target point: the nearest non-ally along a 40-block look ray, or
 * else the block the ray hits. It then spends 3 gauge and stores the target, damage and timers in
 * the player's persistent NBT. Each server tick reads those keys back to count down the cooldown,
 * draw a 6-block particle circle and spawn skeleton summons in random batches. The passive speed
 * modifier is refreshed on the same tick. The client tooltip repeats the same formulas to show
 * cooldown, damage and summon count.
 */
package net.mcreator.lostsagaitem;

import java.util.Random;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsmcsumdoneAniProcedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class LichHeadHandler {

    /**
     * One generator shared by the particle scatter, summon placement, batch sizes and spawn
     * delays.
     */
    private static final Random random = new Random();

    /**
     * RGB colour and particle scale: dark green marks the circle each tick, and light green bursts
     * where a summon appears.
     */
    private static final DustParticleOptions DARK_GREEN_DUST = new DustParticleOptions(new Vector3f(0.0f, 0.4f, 0.0f), 1.5f);
    private static final DustParticleOptions LIGHT_GREEN_DUST = new DustParticleOptions(new Vector3f(0.4f, 1.0f, 0.4f), 1.0f);

    // --- Helper ---
    private static boolean isAlly(Entity e, Player owner) {
        // A null owner makes nothing an ally. Villagers and armor stands count as allies for
        // anyone. Other entities count as allies when their persistent data holds OwnerUUID or
        // SummonMasterUUID equal to the owner, which includes the skeletons spawned below.
        if (owner == null) return false;
        if (e == owner) return true;
        // Players are judged only by vanilla team alliance, so an unteamed player is a valid
        // target.
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof Villager) return true;
        if (e instanceof ArmorStand) return true;

        net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    // --- Formatter ---
    private static String formatWhole(float value) {
        // Math.round on a float rounds half up to an int, e.g. 49.5 gives "50" and 39.4 gives
        // "39".
        return String.valueOf(Math.round(value));
    }

    // --- SERVER SKILL ---
    public static void executeServerSkill(Player playerIn) {
        // Casting is server-only and is refused while a global cast lock is active, such as the
        // 14-tick lock set at the end of a successful cast.
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(player)) return;

        // Nothing happens unless the helmet is found active. The return statements inside the
        // lambda only leave the lambda.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.LICH_HEAD.get()).ifPresent(result -> {
            CompoundTag nbt = player.getPersistentData();
            if (nbt.getInt("LichHead_CD") > 0) return;

            ServerLevel world = (ServerLevel) player.level();
            int lvl = 0; int evo = 0;
            // Without custom data, lvl and evo stay 0.
            if (result.stack().has(DataComponents.CUSTOM_DATA)) {
                CompoundTag tag = result.stack().get(DataComponents.CUSTOM_DATA).copyTag();
                lvl = tag.getInt("GearLevel");
                evo = tag.getInt("EvolutionLevel");
            }

            // Level 0 is treated as level 1 so the skill formulas start at their base values.
            int effectiveLvl = Math.max(1, lvl);

            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
            float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);

            // Each level takes 20 ticks off the cooldown. For example, level 1 gives 1000 ticks
            // (50 s), level 11 gives 800, and 800 with 0.2 cdr gives 640.
            int rawCd = 1000 - ((effectiveLvl - 1) * 20);
            int cdTicks = Math.round(rawCd * (1.0f - cdr));
            float rawDmg = 5.0f + ((effectiveLvl - 1) * 0.5f);
            // The skeleton bomb deals double the raw value scaled by the bonus. Level 1 gives 10,
            // and level 11 with a 0.5 bonus gives 10 × 2 × 1.5 = 30.
            float bombDmg = (rawDmg * 2.0f) * (1.0f + bonusDmg); // Untuk Skeleton Bomb

            // Evolution 3 or higher adds five summons to the pool.
            int maxSummon = (evo >= 3) ? 15 : 10;

            double maxRange = 40.0;
            Vec3 start = player.getEyePosition();
            Vec3 end = start.add(player.getLookAngle().scale(maxRange));

            LivingEntity lockedTarget = null;
            double closestDist = Double.MAX_VALUE;

            // Each living non-ally within the 40-block box is tested with its hitbox grown by 0.5
            // against the eye ray segment. Among the hits, the one with the smallest squared
            // distance to the player becomes the target.
            for (Entity e : world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(maxRange))) {
                if (e.isAlive() && !isAlly(e, player)) {
                    if (e.getBoundingBox().inflate(0.5).clip(start, end).isPresent()) {
                        double dist = player.distanceToSqr(e);
                        if (dist < closestDist) {
                            closestDist = dist;
                            lockedTarget = (LivingEntity) e;
                        }
                    }
                }
            }

            Vec3 finalPos = null;
            if (lockedTarget != null) {
                // A locked target anchors the circle at the mob's feet.
                finalPos = lockedTarget.position();
            } else {
                // The block ray stops at collision shapes and ignores fluids. A miss within 40
                // blocks aborts with an action-bar message before any gauge is spent.
                BlockHitResult hit = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                if (hit.getType() == HitResult.Type.MISS) {
                    player.displayClientMessage(Component.literal("§c[!] Invalid target! Aim at ground or mob."), true);
                    return;
                }
                finalPos = hit.getLocation();
            }

            // Gauge is taken only after a valid point is found. If it can't be paid, no state,
            // cooldown or lock is written.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            // These keys are the hand-off to onPlayerTick: the circle lasts 200 ticks, and a spawn
            // delay of 0 makes the first batch appear on the next tick.
            nbt.putInt("Lich_EvoLevel", evo);
            nbt.putDouble("Lich_TargetX", finalPos.x);
            nbt.putDouble("Lich_TargetY", finalPos.y);
            nbt.putDouble("Lich_TargetZ", finalPos.z);
            nbt.putFloat("Lich_BombDmg", bombDmg);
            nbt.putInt("Lich_CircleTimer", 200);
            nbt.putInt("Lich_SummonsLeft", maxSummon);
            nbt.putInt("Lich_SpawnDelay", 0);

            // The NBT counter is what gates recasts. The vanilla item cooldown of the same length
            // only drives the hotbar overlay.
            nbt.putInt("LichHead_CD", cdTicks);
            nbt.putUUID("Lich_OwnerUUID", player.getUUID());
            player.getCooldowns().addCooldown(LostSagaItemModItems.LICH_HEAD.get(), cdTicks);
            LsmcsumdoneAniProcedure.execute(player);

            GlobalCastHandler.lockPlayerCast(player, 14); // 0.7s Lock
            // The summoning sound plays at the target point rather than at the caster.
            world.playSound(null, finalPos.x, finalPos.y, finalPos.z, SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 2.0f, 0.5f);
        });
    }

    /**
     * Intentionally has no effect for this item.
     */
    public static void triggerFaded(Player player) {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs after every player tick, on the server only, and drives all state written by
        // executeServerSkill.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();

        // Cooldown countdown
        int cd = nbt.getInt("LichHead_CD");
        // Decremented once per tick, so cdTicks is measured in game ticks.
        if (cd > 0) nbt.putInt("LichHead_CD", cd - 1);

        // Passive Speed (Based on Level, ignoring Evolution)
        AttributeInstance attr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // A fixed id lets the modifier be found and replaced, so it never stacks.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "lich_head_speed_bonus");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.LICH_HEAD.get()).ifPresentOrElse(found -> {
            int lvl = found.stack().has(DataComponents.CUSTOM_DATA) ? found.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int passiveLvl = Math.max(1, lvl);
            // The passive uses the raw level clamped to 0–30 at 1% base speed per level. Level 12
            // gives +12%, level 45 is capped at +30%, and level 0 gives nothing.
            passiveLvl = Math.max(0, Math.min(30, lvl));
            double speedBonus = passiveLvl * 0.01;

            if (attr != null) {
                AttributeModifier mod = attr.getModifier(id);
                // The modifier is rebuilt only when it is missing or differs by more than 0.001,
                // not on every tick. A passive level of 0 removes it without re-adding it.
                if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                    attr.removeModifier(id);
                    if (passiveLvl > 0) {
                        attr.addTransientModifier(new AttributeModifier(id, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                    }
                }
            }
        }, () -> {
            // Unequipping or deactivating the helmet drops the speed bonus.
            if (attr != null && attr.hasModifier(id)) attr.removeModifier(id);
        });

        // Skill Render & Spawning
        int circleTimer = nbt.getInt("Lich_CircleTimer");
        // The circle keeps running for its 200 ticks (10 s) around the stored cast point even if
        // the helmet is removed.
        if (circleTimer > 0) {
            nbt.putInt("Lich_CircleTimer", circleTimer - 1);
            Vec3 center = new Vec3(nbt.getDouble("Lich_TargetX"), nbt.getDouble("Lich_TargetY"), nbt.getDouble("Lich_TargetZ"));
            double radius = 6.0;

            for (int i = 0; i < 20; i++) {
                // Taking the square root of a uniform value spreads the 20 points evenly over the
                // disc area instead of bunching them at the centre. Heights vary from 0.1 to 0.6
                // above the target.
                double r = radius * Math.sqrt(random.nextDouble());
                double theta = random.nextDouble() * 2 * Math.PI;
                double x = center.x + r * Math.cos(theta);
                double z = center.z + r * Math.sin(theta);
                LostSagaParticleHelper.force(world, DARK_GREEN_DUST, x, center.y + 0.1 + random.nextDouble() * 0.5, z, 1, 0,0,0, 0.0);
            }

            int left = nbt.getInt("Lich_SummonsLeft");
            int spawnDelay = nbt.getInt("Lich_SpawnDelay");

            // Summons spawn only while the circle timer runs. Batches 20–39 ticks apart can
            // outlast 200 ticks, and any summons still left when the timer ends are not spawned.
            if (left > 0) {
                if (spawnDelay <= 0) {
                    int evo = nbt.getInt("Lich_EvoLevel");
                    float bombDmg = nbt.getFloat("Lich_BombDmg");
                    UUID ownerId = nbt.getUUID("Lich_OwnerUUID");

                    // At evolution 3 or higher a batch holds 1–3 summons, otherwise 1–2, capped by
                    // the count left. For example, 1 left with a roll of 3 spawns 1.
                    int toSpawn = (evo >= 3) ? (1 + random.nextInt(3)) : (1 + random.nextInt(2));
                    toSpawn = Math.min(toSpawn, left);

                    for (int i = 0; i < toSpawn; i++) {
                        double r = radius * Math.sqrt(random.nextDouble());
                        double theta = random.nextDouble() * 2 * Math.PI;
                        Vec3 spawnPos = new Vec3(center.x + r * Math.cos(theta), center.y + 0.2, center.z + r * Math.sin(theta));

                        // A null create still counts toward the batch, because the count left is
                        // reduced by toSpawn.
                        Entity spawn = LostSagaItemModEntities.LICH_SKELETON_SUMMON.get().create(world);
                        if (spawn != null) {
                            spawn.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, random.nextFloat() * 360, 0);

                            // Inject stats to mob
                            spawn.getPersistentData().putUUID("SummonMasterUUID", ownerId);
                            // The SummonMasterUUID tag makes isAlly treat the summon as the
                            // caster's ally. The bomb damage and evolution values are copied from
                            // the cast.
                            spawn.getPersistentData().putFloat("LichBombDmg", bombDmg);
                            spawn.getPersistentData().putInt("LichEvo", evo);

                            // Tags are written before the entity is added, so it enters the world
                            // already carrying them.
                            world.addFreshEntity(spawn);
                            LostSagaParticleHelper.force(world, LIGHT_GREEN_DUST, spawnPos.x, spawnPos.y + 1.0, spawnPos.z, 20, 0.5,0.5,0.5, 0.1);
                        }
                    }
                    world.playSound(null, center.x, center.y, center.z, SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.5f, 1.5f);

                    nbt.putInt("Lich_SummonsLeft", left - toSpawn);
                    // A new delay of 20–39 ticks is set after each batch.
                    nbt.putInt("Lich_SpawnDelay", 20 + random.nextInt(20)); // 1-2 second delay between spawns
                } else {
                    // Counts down between batches while summons remain.
                    nbt.putInt("Lich_SpawnDelay", spawnDelay - 1);
                }
            }
        }
    }

    // --- TOOLTIP ---
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class LichTooltip {
        /**
         * Client-only. LOWEST priority runs after other listeners, so this code can strip their
         * "Slot:" line and rebuild the layout itself.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.LICH_HEAD.get()) {
                // A missing tag reads as level 0 and evolution 0.
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int evo = tag.getInt("EvolutionLevel");

                int effectiveLvl = Math.max(1, lvl);
                int passiveLvl = Math.max(0, Math.min(30, lvl));

                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                // The stats come from the viewing player. With no player entity, cdr and bonus are
                // 0.
                float cdr = event.getEntity() instanceof Player player ? GlobalSkillDamageHelper.getHelmetCdr(player) : 0f;
                float bonusDmg = event.getEntity() instanceof Player player ? GlobalSkillDamageHelper.getDamageBonus(player) : 0f;

                // This is the server formula in seconds: level 1 gives 50 s, and with 0.2 cdr it
                // gives 40 s. The server rounds ticks while this rounds seconds, so the shown
                // value can differ slightly.
                float rawCdSec = (1000f - ((effectiveLvl - 1) * 20)) / 20f;
                float finalCdSec = rawCdSec * (1.0f - cdr);

                // Matches bombDmg on the server: (5 + 0.5 per level above 1) × 2 × (1 + bonus).
                float rawDmg = (5.0f + ((effectiveLvl - 1) * 0.5f)) * 2.0f * (1.0f + bonusDmg);

                int maxSummon = (evo >= 3) ? 15 : 10;

                String cdText = formatWhole(finalCdSec);
                String dmgText = formatWhole(rawDmg);
                String speedText = String.valueOf(passiveLvl);

                // Percentages are truncated, not rounded, so 0.155 shows as 15%.
                String cdrText = cdr > 0 ? " §7(-" + (int)(cdr * 100) + "%)" : "";
                String bonusText = bonusDmg > 0 ? " §7(+" + (int)(bonusDmg * 100) + "%)" : "";
                String pad = "§r         ";

                // A single private-use character drawn with the item's custom font serves as the
                // icon.
                var iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:lich_head")).withColor(0xFFFFFF));

                if (evo > 0) {
                    // Any evolution above 2 is labelled III.
                    String roman = (evo == 1) ? "I" : (evo == 2) ? "II" : "III";
                    // Replaces the first line (the item name) with the icon and level header.
                    event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dLich Head +" + lvl + " Evolution " + roman)));
                } else {
                    event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eLich Head +" + lvl)));
                }

                // i keeps the insertion index, so these lines appear right after the name, in
                // order, ahead of any existing lines.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + speedText));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Summon explosive skeletons on crosshair area"));
                event.getToolTip().add(i++, Component.literal(" §7Max Summon: " + maxSummon));
                event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));

                event.getToolTip().add(i++, Component.literal(""));

                // Shift is read on the client each time the tooltip is built.
                if (Screen.hasShiftDown()) {
                    event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
                    event.getToolTip().add(i++, Component.literal("§7Evo I   : Explosion inflicts Slowness II"));
                    event.getToolTip().add(i++, Component.literal("§7Evo II  : Explosion inflicts Poison III"));
                    event.getToolTip().add(i++, Component.literal("§7Evo III : +5 Max Summons"));
                } else {
                    event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
                }
            }
        }
    }
}
