/*
 * Makes the hook hand item throw a timed bomb and shows its level-scaled stats in its tooltip. On
 * right-click on the server, the handler checks the item cooldown and gauge, starts a cooldown,
 * and spawns an item display tagged "HookHandBomb" whose persistent data holds owner UUID, state
 * and gear level. Each server tick of such a display runs a two-state machine: flying under
 * gravity with block-clip checks until it lands, then a 20-tick fuse, then an explosion effect and
 * a damage pass. isAlly is shared by the explosion filter and the damage loop. A client-only
 * nested class rewrites the tooltip with the same damage and cooldown formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class HookHandHandler {

    // ---------- LEVEL STATS ----------

    private static int getEffectiveLevel(int lvl) {
        // Clamps to 1..30, so a level of 0 (no gear data) scales exactly like level 1.
        return Math.max(1, Math.min(30, lvl));
    }

    private static float scaleStat(float min, float max, int lvl) {
        int effectiveLvl = getEffectiveLevel(lvl);
        // Linear interpolation over 29 steps between level 1 and level 30; for damage at level 15,
        // 10 + 14 * (30 / 29) ≈ 24.48, and at level 30 it reaches 40 exactly. When min is greater
        // than max, as for cooldown, the result falls with level.
        return min + (effectiveLvl - 1) * ((max - min) / 29.0f);
    }

    private static int getGearLevel(ItemStack stack) {
        // Returns 0 when the stack has no custom data or no GearLevel entry; the stat methods then
        // treat 0 as level 1.
        return stack.has(DataComponents.CUSTOM_DATA)
                ? Math.max(0, Math.min(30, stack.get(DataComponents.CUSTOM_DATA)
                .copyTag().getInt("GearLevel")))
                : 0;
    }

    private static float getBombDamage(int lvl) {
        // Base damage ranges from 10 (Level 1) to 40 (Level 30)
        return scaleStat(10.0f, 40.0f, lvl);
    }

    /**
     * Level 1 gives 5.0 * 20 = 100 ticks and level 30 gives 60 ticks; level 15 gives about 4.03 s,
     * rounded to 81 ticks. The floor of 1 keeps the cooldown from ever being zero.
     */
    private static int getBombCooldownTicks(int lvl) {
        // Cooldown ranges from 5.0s (Level 1) to 3.0s (Level 30)
        return Math.max(1, Math.round(scaleStat(5.0f, 3.0f, lvl) * 20));
    }

    private static String clean(float value) {
        // Formats to one decimal and then drops ".0", so 24.48 shows as "24.5" and 40.0 as "40".
        return String.format(java.util.Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    // ---------- OWNERSHIP & ALLEGIANCE ----------

    private static boolean isAlly(Entity e, Player owner) {
        // With no owner nothing counts as an ally; the owner always counts as their own ally.
        if (owner == null) return false;
        if (e == owner) return true;

        // 1. Vanilla team, pets and armor stands
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        // Armor stands always count as allies, so the bomb never damages them.
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;

        // 2. Summon Check
        String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        var nbt = e.getPersistentData();
        
        // For summon-like types that are not bosses, any of three UUID keys matching the owner
        // marks the entity as allied.
        if (entityId.contains("summon") && !entityId.contains("boss")) {
            if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
            if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;
        }

        // 3. General Persistent NBT OwnerUUID Check
        if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;

        return false;
    }

    // ---------- INPUT HANDLING ----------

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickItem event) {
        // Runs only on the logical server and only for server players.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack stack = event.getItemStack();

        if (stack.getItem() != LostSagaItemModItems.HOOK_HAND.get()) return;

        // Cancelling stops the normal item use while the cooldown is running.
        if (player.getCooldowns().isOnCooldown(stack.getItem())) {
            event.setCanceled(true);
            return;
        }

        // The gauge is spent only after the cooldown check passes; when it can't be paid, the
        // event is cancelled and no cooldown starts.
        if (!net.mcreator.lostsagaitem.LostSagaGaugeHandler.tryConsumeGauge(player, 1.0)) {
            event.setCanceled(true);
            return;
        }

        // Cooldown uses the clamped level from getGearLevel, and it starts before the bomb is
        // spawned.
        player.getCooldowns().addCooldown(stack.getItem(), getBombCooldownTicks(getGearLevel(stack)));
        ServerLevel world = (ServerLevel) player.level();

        net.mcreator.lostsagaitem.procedures.LsthrowProcedure.execute(player);

        // Unlike getGearLevel, this value is unclamped and defaults to 1 when there is no custom
        // data. It is stored on the bomb, and getBombDamage clamps it when the bomb explodes.
        int lvl = stack.has(DataComponents.CUSTOM_DATA)
                ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                : 1;

        spawnHookBomb(player, world, lvl);

        // Cancelling with SUCCESS reports the use as handled without running the item's own use
        // behaviour.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    // ---------- FLYING & FUSE LOGIC ----------

    private static void spawnHookBomb(ServerPlayer player, ServerLevel world, int lvl) {
        // If creation returns null, nothing spawns, but the gauge and cooldown have already been
        // spent.
        net.minecraft.world.entity.Display.ItemDisplay bomb = net.minecraft.world.entity.EntityType.ITEM_DISPLAY.create(world);
        if (bomb == null) return;

        bomb.setPos(player.getX(), player.getEyeY() - 0.2, player.getZ());

        // Configure the item display through NBT
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        // The entity's current state, including the position just set, is saved first, so the
        // later load keeps it while adding the display fields.
        bomb.saveWithoutId(tag);

        // Always face the camera
        tag.putString("billboard", "center");

        net.minecraft.nbt.CompoundTag itemTag = new net.minecraft.nbt.CompoundTag();
        itemTag.putString("id", "lost_saga_item:hook_bomb");
        itemTag.putInt("count", 1);
        tag.put("item", itemTag);

        net.minecraft.nbt.CompoundTag transform = new net.minecraft.nbt.CompoundTag();
        net.minecraft.nbt.ListTag scaleList = new net.minecraft.nbt.ListTag();
        // A uniform 0.6 scale with zero translation; both rotations are identity quaternions in x,
        // y, z, w order.
        scaleList.add(net.minecraft.nbt.FloatTag.valueOf(0.6f));
        scaleList.add(net.minecraft.nbt.FloatTag.valueOf(0.6f));
        scaleList.add(net.minecraft.nbt.FloatTag.valueOf(0.6f));
        transform.put("scale", scaleList);

        net.minecraft.nbt.ListTag transList = new net.minecraft.nbt.ListTag();
        transList.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
        transList.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
        transList.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
        transform.put("translation", transList);

        net.minecraft.nbt.ListTag leftRot = new net.minecraft.nbt.ListTag();
        leftRot.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
        leftRot.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
        leftRot.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
        leftRot.add(net.minecraft.nbt.FloatTag.valueOf(1.0f));
        transform.put("left_rotation", leftRot);

        net.minecraft.nbt.ListTag rightRot = new net.minecraft.nbt.ListTag();
        rightRot.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
        rightRot.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
        rightRot.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
        rightRot.add(net.minecraft.nbt.FloatTag.valueOf(1.0f));
        transform.put("right_rotation", rightRot);

        tag.put("transformation", transform);
        // Loading the edited tag applies billboard, item and transformation to the display.
        bomb.load(tag);

        // onBombTick picks bombs out by this tag; the persistent data carries owner, state and
        // level to it.
        bomb.addTag("HookHandBomb");
        bomb.getPersistentData().putUUID("OwnerUUID", player.getUUID());
        bomb.getPersistentData().putInt("BombState", 1); // 1 = Flying
        bomb.getPersistentData().putInt("GearLevel", lvl);

        // Forward throwing velocity (1.2 velocity)
        Vec3 look = player.getLookAngle();
        // Starts at 1.2 blocks per tick along the look direction; onBombTick moves the bomb by
        // hand using this value.
        bomb.setDeltaMovement(look.scale(1.2));

        world.addFreshEntity(bomb);

        // Play throwing sound
        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                net.minecraft.sounds.SoundEvents.SNOWBALL_THROW,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.5f);
    }

    @SubscribeEvent
    public static void onBombTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        // Only tagged item displays on the server side go on.
        if (!(event.getEntity() instanceof net.minecraft.world.entity.Display.ItemDisplay bomb)) return;
        if (!bomb.getTags().contains("HookHandBomb")) return;
        if (bomb.level().isClientSide()) return;

        ServerLevel world = (ServerLevel) bomb.level();
        var data = bomb.getPersistentData();
        int state = data.getInt("BombState");
        // Looked up again each tick; it is null when no player with that UUID is found in this
        // level, and a null owner deals no damage.
        Player owner = data.contains("OwnerUUID")
                ? world.getPlayerByUUID(data.getUUID("OwnerUUID"))
                : null;

        if (state == 1) {
            // --- FLYING STATE ---
            // Calculate trajectory using collision detection
            Vec3 pos = bomb.position();
            Vec3 motion = bomb.getDeltaMovement();
            
            // Apply slight gravity drop to translation velocity
            motion = motion.add(0, -0.05, 0);
            Vec3 nextPos = pos.add(motion);

            // Check block collisions
            net.minecraft.world.phys.BlockHitResult hit = world.clip(new net.minecraft.world.level.ClipContext(
                    pos, nextPos,
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE,
                    bomb
            ));

            // Clips the segment from the current to the next position against block colliders,
            // ignoring fluids, so water does not stop the bomb.
            if (hit.getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
                // Bomb hit a block: stop just above the hit point
                Vec3 landPos = hit.getLocation();
                // Rests 0.3 above the hit point, and zero motion stops further movement.
                bomb.setPos(landPos.x, landPos.y + 0.3, landPos.z);
                bomb.setDeltaMovement(Vec3.ZERO);
                
                data.putInt("BombState", 2); // 2 = Landed / Fusing
                // The fuse is decremented on each of the next 20 ticks, and the bomb explodes on
                // the 21st tick after landing, when it reads 0.
                data.putInt("FuseTimer", 20); // Exactly 1 second fuse
                
                world.playSound(null, bomb.getX(), bomb.getY(), bomb.getZ(),
                        net.minecraft.sounds.SoundEvents.METAL_HIT,
                        net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
            } else {
                // Keep flying
                bomb.setPos(nextPos);
                // Stores the new motion so the gravity keeps adding up across ticks.
                bomb.setDeltaMovement(motion);
            }
        } else if (state == 2) {
            // --- FUSE STATE ---
            int fuse = data.getInt("FuseTimer");
            if (fuse <= 0) {
                // Explode!
                int lvl = data.getInt("GearLevel");
                // The explosion does no block damage (interaction NONE, no fire), and its filter
                // hurts only non-allies of a present owner.
                float radius = 1.5f; // Neat 1.5 block radius
                
                // 1. Play explosion sound and particles
                world.explode(null, null, new net.minecraft.world.level.ExplosionDamageCalculator() {
                    @Override
                    public boolean shouldDamageEntity(net.minecraft.world.level.Explosion explosion, Entity entity) {
                        return owner != null && !isAlly(entity, owner);
                    }
                }, bomb.getX(), bomb.getY(), bomb.getZ(), radius, false, net.minecraft.world.level.Level.ExplosionInteraction.NONE);

                // 2. Scan AOE and damage non-allied entities
                float finalDmg = getBombDamage(lvl) * (1f + (owner != null ? GlobalSkillDamageHelper.getDamageBonus(owner) : 0f));
                // The search area is the bomb's bounding box grown by the radius on every side, a
                // box rather than a sphere. Damage at level 10 is 10 + 9 * 30 / 29 ≈ 19.31, or ≈
                // 23.17 with a 0.2 bonus.
                net.minecraft.world.phys.AABB hitBox = bomb.getBoundingBox().inflate(radius);
                
                List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitBox);
                for (LivingEntity target : targets) {
                    // The owner is also excluded directly, and with no owner this loop hurts
                    // nobody.
                    if (owner != null && target != owner && !isAlly(target, owner)) {
                        // Clearing the invulnerability frames lets this hit land even right after
                        // the explosion's own damage.
                        target.invulnerableTime = 0;
                        target.hurt(world.damageSources().playerAttack(owner), finalDmg);
                        
                        // Small random knockback
                        double rx = (world.random.nextDouble() - 0.5) * 0.6;
                        double rz = (world.random.nextDouble() - 0.5) * 0.6;
                        double ry = 0.3 + world.random.nextDouble() * 0.3;
                        target.setDeltaMovement(rx, ry, rz);
                        // Marks the velocity change so it is sent to the client.
                        target.hurtMarked = true;
                    }
                }
                // Removing the bomb ends its ticking, so it explodes only once.
                bomb.discard();
            } else {
                // Decrement timer and show flame/smoke while fuse burns
                data.putInt("FuseTimer", fuse - 1);
                // Particles appear when the fuse reads 20, 15, 10 and 5.
                if (fuse % 5 == 0) {
                    net.mcreator.lostsagaitem.LostSagaParticleHelper.force(
                            world, net.minecraft.core.particles.ParticleTypes.SMOKE, bomb.getX(), bomb.getY(), bomb.getZ(), 2, 0.1, 0.1, 0.1, 0.02);
                    net.mcreator.lostsagaitem.LostSagaParticleHelper.force(
                            world, net.minecraft.core.particles.ParticleTypes.FLAME, bomb.getX(), bomb.getY(), bomb.getZ(), 1, 0.1, 0.1, 0.1, 0.01);
                }
            }
        }
    }

    // ---------- TOOLTIP ----------

    @EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static class HookHandTooltip {

        /**
         * LOWEST priority runs this after the other tooltip listeners, so the lines they add are
         * filtered and rearranged too.
         */
        @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.HOOK_HAND.get()) return;

            // Drops every line whose text contains "Tool" or "Tier:".
            event.getToolTip().removeIf(c -> {
                String s = c.getString();
                return s.contains("Tool") || s.contains("Tier:");
            });

            int lvl = getGearLevel(stack);
            float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;
            // The percent is truncated, so a bonus of 0.155 shows as "+15%".
            String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";

            float dmg = getBombDamage(lvl) * (1f + bonusDmg);
            // Shows seconds from the rounded tick count, so level 1 shows "5" and level 30 shows
            // "3".
            float cd = getBombCooldownTicks(lvl) / 20f;

            // Replaces the first line, the name, with the gear level.
            event.getToolTip().set(0, Component.literal("§eHook Hand +" + lvl));

            // The new lines go in right after the name, and the remaining lines move down below
            // them.
            int i = 1;
            event.getToolTip().add(i++, Component.literal("§f§lR-Click"));
            event.getToolTip().add(i++, Component.literal("§7§lThrow a bomb"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + clean(dmg) + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + clean(cd) + "s"));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 1"));
        }
    }
}
