/*
 * Runs a cloak accessory skill that lifts its wearer five blocks and holds them in the air while
 * they throw up to five exploding boxes. A cast writes the skill state into the player's
 * persistent data: an active flag, the hover position, a timer, ammo, a throw delay and the
 * cooldown. After that, onPlayerTick pins the player, counts everything down and moves the held
 * box. Throws come from a second cast, an attack or a left click; each one adds a KaitoBoxProj to
 * the static list, and onServerTick moves it and makes it explode. cancelSkill is the single exit:
 * it clears the state and starts the cooldown. A client-side nested class rewrites the item
 * tooltip using the same damage and cooldown formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LskaitoasProcedure;
import net.mcreator.lostsagaitem.procedures.LskaitoasshootProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class KaitoCloakHandler {

    /**
     * Decides who boxes must not hit. With a null owner nothing counts as an ally, so every living
     * entity in range is a target. Other players count only when the team check says so. Armor
     * stands always count, so explosions never move them. Other entities count when their
     * persistent data holds the owner's UUID under OwnerUUID or SummonMasterUUID.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player) return owner.isAlliedTo(e);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;

        String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();

        if (entityId.contains("summon")) {
            if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        }

        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    // Looks for an optional accessory cooldown-reduction getter on GlobalSkillDamageHelper under several names.
    private static float getAccessoryCdr(Player player) {
        String[] methodNames = {"getAccessoryCdr", "getAccessoriesCdr", "getAccCdr", "getCloakCdr"};
        for (String methodName : methodNames) {
            try {
                java.lang.reflect.Method method = GlobalSkillDamageHelper.class.getMethod(methodName, Player.class);
                Object value = method.invoke(null, player);
                if (value instanceof Number number) return number.floatValue();
            } catch (Exception ignored) {}
        }
        return 0;
    }

    /**
     * Builds the three-float list used for the scale entry in an item display's transformation
     * NBT.
     */
    private static ListTag floatList3(float x, float y, float z) {
        ListTag l = new ListTag();
        l.add(FloatTag.valueOf(x));
        l.add(FloatTag.valueOf(y));
        l.add(FloatTag.valueOf(z));
        return l;
    }

    /**
     * One box in flight. pos is its current point and vel is its per-tick step. spawnPos stays
     * fixed so range can be measured from it. dummy is the display entity that shows the box, and
     * age counts the server ticks it has flown.
     */
    static class KaitoBoxProj {
        Vec3 pos, vel, spawnPos;
        Player owner;
        ServerLevel level;
        Display.ItemDisplay dummy;
        int age;
        float damage;

        public KaitoBoxProj(Vec3 pos, Vec3 vel, Player owner, ServerLevel level, Display.ItemDisplay dummy, float damage) {
            this.pos = pos; this.vel = vel; this.spawnPos = pos;
            this.owner = owner; this.level = level; this.dummy = dummy;
            this.age = 0; this.damage = damage;
        }
    }

    /**
     * The tick loop removes entries while it walks this list. The copy-on-write list allows that,
     * because each loop iterates over a snapshot.
     */
    private static final List<KaitoBoxProj> PROJECTILES = new CopyOnWriteArrayList<>();

    /**
     * A cast while the skill is active throws a box instead of starting it again.
     */
    public static void executeCast(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;
        CompoundTag pData = player.getPersistentData();
        boolean isActive = pData.getBoolean("KaitoCloakActive");

        // The check for another skill being cast only blocks a fresh start, so throws still work
        // while the skill runs.
        if (!isActive && GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.KAITO_CLOAK.get()).ifPresent(result -> {
            if (isActive) {
                throwHeldBox(player);
                return;
            }
            // The cooldown is checked before the gauge is spent, so a cast refused for cooldown
            // costs no gauge.
            if (pData.getInt("KaitoCloak_CD") > 0) return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            ServerLevel world = (ServerLevel) player.level();
            ItemStack stack = result.stack();
            CompoundTag itemTag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = itemTag.getInt("GearLevel");
            // Levels are floored at 1 here but not capped. Worked numbers: level 30 gives rawCd =
            // 600 - round(29 * 10.3448) = 300 ticks and boxDmg = 10 + 29 * 0.3448 = 20. With cdr
            // 0.2 the cooldown becomes 240 ticks, and with a 0.5 bonus the damage becomes 30.
            int effectiveLvl = Math.max(1, lvl);

            float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
            float cdr = getAccessoryCdr(player);

            int rawCd = 600 - Math.round((effectiveLvl - 1) * 10.3448275862f);
            int finalCd = Math.round(rawCd * (1.0f - cdr));
            float boxDmg = (10.0f + ((effectiveLvl - 1) * 0.3448275862f)) * (1.0f + bonusDmg);

            // The hover point is saved so that onPlayerTick can snap the player back to it every
            // tick.
            pData.putDouble("KaitoLockX", player.getX());
            pData.putDouble("KaitoLockY", player.getY() + 5.0D);
            pData.putDouble("KaitoLockZ", player.getZ());
            player.teleportTo(player.getX(), player.getY() + 5.0D, player.getZ());
            player.setNoGravity(true);

            pData.putBoolean("KaitoCloakActive", true);
            pData.putInt("KaitoCloakTimer", 300);
            pData.putInt("KaitoCloakAmmo", 5);
            // The stored cooldown does not count down while the skill is active, and cancelSkill
            // resets it from KaitoCloak_FinalCD. The wait therefore really starts when the skill
            // ends.
            pData.putInt("KaitoCloak_CD", finalCd);
            pData.putInt("KaitoCloak_FinalCD", finalCd);
            pData.putFloat("KaitoCloak_BoxDmg", boxDmg);

            int gearSet = pData.getInt("ActiveLostSagaSlot");
            // A slot of 0 is treated as set 1, the same way onPlayerTick reads it. That way
            // switching gear sets is detected as a change and cancels the skill.
            pData.putInt("KaitoLockedGearSet", gearSet == 0 ? 1 : gearSet);

            LskaitoasProcedure.execute(player);

            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.2f);

            // The held box is built by saving the new display's default NBT, overriding its item,
            // scale and billboard, and loading it back. Its UUID is kept so the tick and cancel
            // code can find it again.
            Display.ItemDisplay d = EntityType.ITEM_DISPLAY.create(world);
            if (d != null) {
                d.setPos(player.getX(), player.getY() + 2.8, player.getZ());
                CompoundTag t = new CompoundTag(); d.saveWithoutId(t);
                CompoundTag item = new CompoundTag(); item.putString("id", "lost_saga_item:kaito_box"); item.putInt("count", 1);
                t.put("item", item);
                CompoundTag trans = new CompoundTag(); trans.put("scale", floatList3(1.0f, 1.0f, 1.0f));
                t.put("transformation", trans); t.putString("billboard", "fixed");
                d.load(t);
                world.addFreshEntity(d);
                pData.putUUID("KaitoHeldDummyID", d.getUUID());
            }
        });
    }

    /**
     * Returns false without changing anything when the skill is inactive, a throw is still
     * reloading or no ammo is left. Each throw starts a 15-tick delay before the next one.
     */
    public static boolean throwHeldBox(ServerPlayer player) {
        CompoundTag pData = player.getPersistentData();
        if (!pData.getBoolean("KaitoCloakActive")) return false;
        if (pData.getInt("KaitoShootDelay") > 0) return false;
        if (pData.getInt("KaitoCloakAmmo") <= 0) return false;

        int ammo = pData.getInt("KaitoCloakAmmo") - 1;
        pData.putInt("KaitoCloakAmmo", ammo);
        pData.putInt("KaitoShootDelay", 15);

        LsstopProcedure.execute(player);
        LskaitoasshootProcedure.execute(player);

        shootKaitoBox(player, (ServerLevel) player.level());

        // After the last box the timer drops to 15. The tick handler counts 15 down to 0 and
        // cancels on the following tick, so the skill ends 16 ticks later.
        if (ammo <= 0) pData.putInt("KaitoCloakTimer", 15);
        return true;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag pData = player.getPersistentData();
        ServerLevel world = (ServerLevel) player.level();

        int cd = pData.getInt("KaitoCloak_CD");
        // The cooldown ticks only while the skill is inactive.
        if (cd > 0 && !pData.getBoolean("KaitoCloakActive")) pData.putInt("KaitoCloak_CD", cd - 1);

        var fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        net.minecraft.resources.ResourceLocation idDex = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "kaito_cloak_dex");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.KAITO_CLOAK.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            // The level is clamped to 1..30 for the dexterity effect. Level 30 adds -0.30 to the
            // fall damage multiplier.
            int effectiveLvl = Math.max(1, Math.min(30, lvl));
            double dexBonus = -(effectiveLvl * 0.01);

            if (fallAttr != null) {
                var mod = fallAttr.getModifier(idDex);
                // The modifier is replaced only when it is missing or its amount is off by more
                // than 0.001, so an unchanged level leaves it alone.
                if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
                    fallAttr.removeModifier(idDex);
                    fallAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(idDex, dexBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            // Without the cloak equipped, the dexterity modifier is taken off.
            if (fallAttr != null && fallAttr.hasModifier(idDex)) fallAttr.removeModifier(idDex);
        });

        if (pData.getBoolean("KaitoCloakActive")) {
            int currentSet = pData.getInt("ActiveLostSagaSlot") == 0 ? 1 : pData.getInt("ActiveLostSagaSlot");
            if (currentSet != pData.getInt("KaitoLockedGearSet")) {
                cancelSkill(player); return;
            }

            // Velocity is cleared and the player is teleported back to the hover point every tick,
            // which keeps them fixed in the air.
            player.setDeltaMovement(0, 0, 0);
            player.teleportTo(pData.getDouble("KaitoLockX"), pData.getDouble("KaitoLockY"), pData.getDouble("KaitoLockZ"));

            int delay = pData.getInt("KaitoShootDelay");
            if (delay > 0) {
                pData.putInt("KaitoShootDelay", delay - 1);
                // When the throw delay reaches 0 with ammo left, the aiming animation procedure
                // runs again.
                if (delay - 1 == 0 && pData.getInt("KaitoCloakAmmo") > 0) {
                    LsstopProcedure.execute(player);
                    LskaitoasProcedure.execute(player);
                }
            }

            if (pData.contains("KaitoHeldDummyID")) {
                Entity dummy = world.getEntity(pData.getUUID("KaitoHeldDummyID"));
                if (dummy != null) {
                    // With no ammo left the held box is removed. If the entity is not found
                    // (null), nothing changes and the UUID stays stored.
                    if (pData.getInt("KaitoCloakAmmo") <= 0) {
                        dummy.discard(); pData.remove("KaitoHeldDummyID");
                    } else {
                        // While reloading, the held box is parked far below the world out of sight
                        if (delay > 5) {
                            dummy.teleportTo(player.getX(), -1000, player.getZ());
                        } else if (delay == 5) {
                            LostSagaParticleHelper.force(world, new DustParticleOptions(new org.joml.Vector3f(1f, 1f, 1f), 1.5f), player.getX(), player.getY() + 2.8, player.getZ(), 10, 0.3, 0.3, 0.3, 0.0);
                            LostSagaParticleHelper.force(world, new DustParticleOptions(new org.joml.Vector3f(0f, 0f, 0f), 1.5f), player.getX(), player.getY() + 2.8, player.getZ(), 10, 0.3, 0.3, 0.3, 0.0);
                            world.playSound(null, player.getX(), player.getY() + 2.8, player.getZ(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.8f, 2.0f);
                        }

                        if (delay <= 5) {
                            dummy.teleportTo(player.getX(), player.getY() + 2.8, player.getZ());
                            // The box spins 15 degrees per game tick, taken from the game time
                            // modulo 360.
                            dummy.setYRot((world.getGameTime() * 15) % 360L);
                        }
                    }
                }
            }

            int timer = pData.getInt("KaitoCloakTimer");
            // The timer starts at 300, so the skill lasts 301 ticks unless ammo or another event
            // ends it sooner.
            if (timer <= 0) cancelSkill(player); else pData.putInt("KaitoCloakTimer", timer - 1);
        }
    }

    private static void shootKaitoBox(ServerPlayer player, ServerLevel world) {
        CompoundTag pData = player.getPersistentData();
        Vec3 look = player.getLookAngle().normalize();
        // The box appears 1.2 blocks in front of the eyes and moves 1.5 blocks per tick along the
        // look direction.
        Vec3 spawnPos = player.getEyePosition().add(look.scale(1.2));

        Display.ItemDisplay d = EntityType.ITEM_DISPLAY.create(world);
        if (d != null) {
            d.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
            CompoundTag t = new CompoundTag(); d.saveWithoutId(t);
            CompoundTag item = new CompoundTag(); item.putString("id", "lost_saga_item:kaito_box"); item.putInt("count", 1);
            t.put("item", item);
            CompoundTag trans = new CompoundTag(); trans.put("scale", floatList3(1.0f, 1.0f, 1.0f));
            t.put("transformation", trans); t.putString("billboard", "center");
            d.load(t);
            world.addFreshEntity(d);

            float boxDmg = pData.getFloat("KaitoCloak_BoxDmg");
            // A missing or non-positive stored damage falls back to the base 10.
            if (boxDmg <= 0) boxDmg = 10.0f;

            // A projectile is registered only when the display entity could be created.
            PROJECTILES.add(new KaitoBoxProj(spawnPos, look.scale(1.5), player, world, d, boxDmg));
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WIND_CHARGE_THROW, SoundSource.PLAYERS, 1.0f, 1.5f);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        for (KaitoBoxProj proj : PROJECTILES) {
            proj.age++;
            Vec3 nextPos = proj.pos.add(proj.vel);

            proj.level.sendParticles(ParticleTypes.ENCHANT, proj.pos.x, proj.pos.y, proj.pos.z, 2, 0.1, 0.1, 0.1, 0.05);

            // Blocks are checked first. Entities are swept only if the step hits no block, and the
            // first living non-ally found in the step's box, widened by 0.5, sets the blast point
            // one block above its feet.
            net.minecraft.world.level.ClipContext ctx = new net.minecraft.world.level.ClipContext(proj.pos, nextPos, net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, proj.owner);
            BlockHitResult bHit = proj.level.clip(ctx);
            boolean hit = false;
            Vec3 explodePos = nextPos;

            if (bHit.getType() != HitResult.Type.MISS) { hit = true; explodePos = bHit.getLocation(); }
            else {
                AABB hitBox = new AABB(proj.pos, nextPos).inflate(0.5);
                List<LivingEntity> hits = proj.level.getEntitiesOfClass(LivingEntity.class, hitBox, e -> e.isAlive() && !isAlly(e, proj.owner));
                if (!hits.isEmpty()) { hit = true; explodePos = hits.get(0).position().add(0, 1, 0); }
            }

            // The range check overrides any hit and bursts the box where it is now. At 1.5 blocks
            // per tick, 30 blocks are covered after 20 steps, so this normally ends a flight long
            // before age passes 100.
            if (proj.pos.distanceTo(proj.spawnPos) >= 30.0D) { hit = true; explodePos = proj.pos; }

            if (hit || proj.age > 100) {
                proj.dummy.discard();
                proj.level.sendParticles(new DustParticleOptions(new org.joml.Vector3f(1f, 1f, 1f), 1.5f), explodePos.x, explodePos.y, explodePos.z, 40, 1.0, 1.0, 1.0, 0.2);
                proj.level.sendParticles(new DustParticleOptions(new org.joml.Vector3f(0f, 0f, 0f), 1.5f), explodePos.x, explodePos.y, explodePos.z, 40, 1.0, 1.0, 1.0, 0.2);
                proj.level.sendParticles(ParticleTypes.POOF, explodePos.x, explodePos.y, explodePos.z, 20, 1.0, 1.0, 1.0, 0.1);
                proj.level.playSound(null, explodePos.x, explodePos.y, explodePos.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.8f, 1.5f);

                AABB blastArea = new AABB(explodePos, explodePos).inflate(1.5);
                List<LivingEntity> targets = proj.level.getEntitiesOfClass(LivingEntity.class, blastArea, e -> e.isAlive() && !isAlly(e, proj.owner));
                for (LivingEntity target : targets) {
                    // Resetting the invulnerability window lets several boxes landing close
                    // together each deal damage.
                    target.invulnerableTime = 0;
                    target.hurt(proj.level.damageSources().playerAttack(proj.owner), proj.damage);
                    // Targets are pushed 0.8 horizontally away from the blast point and 1.2
                    // upward. A target exactly at the blast point gets a zero direction and so no
                    // horizontal push. hurtMarked makes the new velocity reach clients.
                    Vec3 kb = target.position().subtract(explodePos).normalize();
                    target.setDeltaMovement(kb.x * 0.8, 1.2, kb.z * 0.8); target.hurtMarked = true;
                }
                PROJECTILES.remove(proj);
            } else {
                proj.pos = nextPos; proj.dummy.setPos(proj.pos.x, proj.pos.y, proj.pos.z);
            }
        }
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // While active, attacking throws a box and the hit is cancelled, even when the throw
        // itself is refused.
        if (event.getEntity() instanceof ServerPlayer player && player.getPersistentData().getBoolean("KaitoCloakActive")) {
            throwHeldBox(player); event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Left-clicking a block does the same, so no block breaking happens while hovering.
        if (event.getEntity() instanceof ServerPlayer player && player.getPersistentData().getBoolean("KaitoCloakActive")) {
            throwHeldBox(player); event.setCanceled(true);
        }
    }

    /**
     * Returns at once if the skill is inactive, so the several callers can all invoke it safely.
     */
    public static void cancelSkill(ServerPlayer player) {
        CompoundTag pData = player.getPersistentData();
        if (!pData.getBoolean("KaitoCloakActive")) return;

        pData.putBoolean("KaitoCloakActive", false);
        player.setNoGravity(false);
        LsstopProcedure.execute(player);

        if (pData.contains("KaitoHeldDummyID")) {
            Entity dummy = ((ServerLevel)player.level()).getEntity(pData.getUUID("KaitoHeldDummyID"));
            if (dummy != null) dummy.discard();
            pData.remove("KaitoHeldDummyID");
        }

        int finalCd = pData.getInt("KaitoCloak_FinalCD");
        // A missing stored cooldown falls back to 600 ticks.
        if (finalCd <= 0) finalCd = 600;

        pData.putInt("KaitoCloak_CD", finalCd);
        // The item cooldown overlay is removed and added again so that it shows the same ticks as
        // the stored counter.
        player.getCooldowns().removeCooldown(LostSagaItemModItems.KAITO_CLOAK.get());
        player.getCooldowns().addCooldown(LostSagaItemModItems.KAITO_CLOAK.get(), finalCd);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // On login, any remaining stored cooldown is shown again as the item cooldown overlay.
            int cd = player.getPersistentData().getInt("KaitoCloak_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.KAITO_CLOAK.get(), cd);
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Death and logout both end an active skill, which gives gravity back and removes the held
        // box.
        if (event.getEntity() instanceof ServerPlayer p && p.getPersistentData().getBoolean("KaitoCloakActive")) cancelSkill(p);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && p.getPersistentData().getBoolean("KaitoCloakActive")) cancelSkill(p);
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class KaitoCloakTooltip {
        /**
         * Runs at the lowest priority, after other tooltip listeners. It takes out any "Slot:"
         * lines and then writes its own lines from index 1.
         */
        @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
        public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.KAITO_CLOAK.get()) return;

            CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);

            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;
            float cdr = event.getEntity() instanceof Player p ? getAccessoryCdr(p) : 0.0f;

            // This is the cast formula shown in seconds. Level 10 gives (600 - 93) / 20 = 25.35,
            // which rounds to 25.4 s, and damage 10 + 9 * 0.3448 = 13.1.
            float rawCdSec = (600.0f - Math.round((effectiveLvl - 1) * 10.3448275862f)) / 20.0f;
            float finalCdSec = rawCdSec * (1.0f - cdr);

            float finalDmg = (10.0f + ((effectiveLvl - 1) * 0.3448275862f)) * (1.0f + bonusDmg);

            float dmgRounded = Math.round(finalDmg * 10f) / 10f;
            // Values that round to a whole number drop the trailing ".0", so 20.0 is shown as 20.
            String dmgText = String.valueOf(dmgRounded).endsWith(".0") ? String.valueOf((int)dmgRounded) : String.valueOf(dmgRounded);

            float cdRounded = Math.round(finalCdSec * 10f) / 10f;
            String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int)cdRounded) : String.valueOf(cdRounded);

            // Bonus and reduction percentages are shown truncated, so 0.257 appears as +25%.
            String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";
            String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

            String pad = "§r         ";
            // The icon is a single glyph drawn with the mod's kaito_cloak font.
            net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\ue001").withStyle((java.util.function.UnaryOperator<net.minecraft.network.chat.Style>) s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:kaito_cloak")).withColor(0xFFFFFF));

            if (evo > 0) {
                String roman = evo == 1 ? "I" : evo == 2 ? "II" : "III";
                // The name line (index 0) is replaced with the icon followed by the raw, unclamped
                // level.
                event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" §dKaito Cloak +" + lvl + " Evolution " + roman)));
            } else {
                event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" §eKaito Cloak +" + lvl)));
            }

            int i = 1;
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§6Slot: §eAccessories"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§9Dexterity +" + lvl));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fCast: Throwing toy bomb 5x"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§e§lGauge Cost: 3"));
        }
    }
}
