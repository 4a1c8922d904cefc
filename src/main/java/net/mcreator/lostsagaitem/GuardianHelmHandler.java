/*
 * Runs a guardian helm's cast skill, its level-based movement speed bonus and its tooltip.
 * executeServerSkill checks the cooldown and hunger cost, tries to spawn an item-display entity
 * over the caster and over each nearby non-ally living entity, and queues a GuardianCast in the
 * shared ACTIVE_CASTS list. onServerTick counts each cast down. While time remains it holds
 * victims one block above their starting height; when it runs out it damages them, launches them
 * upward, discards the displays and drops the cast. onPlayerTick counts down the cooldown kept in
 * persistent data and keeps a speed modifier in step with the worn helm, and all three paths read
 * "GearLevel" clamped to 0..30.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsguardianhelmProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class GuardianHelmHandler {

    /**
     * A fixed id lets onPlayerTick find, replace or remove the same modifier each tick instead of
     * stacking new ones.
     */
    private static final ResourceLocation GUARDIAN_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "guardian_helm_speed");

    /**
     * Target filter: the owner, every player while LostSagaCommand.isFriendlyFire is false, tamed
     * animals owned by the owner, and any entity whose lowercased registry path contains "summon"
     * count as allies. A null owner makes nothing an ally.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;

        // With friendly fire on, other players skip this line and fall through to the tamed and
        // "summon" checks, so they become targets.
        if (!LostSagaCommand.isFriendlyFire && e instanceof Player) return true;
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;

        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        return entityId.contains("summon");
    }

    /**
     * Builds an NBT float list in argument order, used for the display's scale and translation
     * vectors.
     */
    private static ListTag floatList3(float x, float y, float z) {
        ListTag l = new ListTag();
        l.add(FloatTag.valueOf(x));
        l.add(FloatTag.valueOf(y));
        l.add(FloatTag.valueOf(z));
        return l;
    }

    /**
     * Four-float variant for the rotation quaternions; callers pass (0,0,0,1), the identity
     * rotation.
     */
    private static ListTag floatList4(float x, float y, float z, float w) {
        ListTag l = new ListTag();
        l.add(FloatTag.valueOf(x));
        l.add(FloatTag.valueOf(y));
        l.add(FloatTag.valueOf(z));
        l.add(FloatTag.valueOf(w));
        return l;
    }

    /**
     * Per-target state. mobDummy is null when display creation failed, and startY is the Y at cast
     * time, which stays the anchor for the hold height on every tick.
     */
    static class VictimData {
        LivingEntity mob;
        Display.ItemDisplay mobDummy;
        double startY;

        public VictimData(LivingEntity mob, Display.ItemDisplay mobDummy, double startY) {
            this.mob = mob;
            this.mobDummy = mobDummy;
            this.startY = startY;
        }
    }

    /**
     * One running cast: timer is the server ticks left, and damage is fixed from the helm level
     * when the cast starts.
     */
    static class GuardianCast {
        ServerPlayer caster;
        int timer;
        Display.ItemDisplay playerDummy;
        List<VictimData> victims;
        float damage;

        public GuardianCast(ServerPlayer caster, int timer, Display.ItemDisplay playerDummy, List<VictimData> victims, float damage) {
            this.caster = caster;
            this.timer = timer;
            this.playerDummy = playerDummy;
            this.victims = victims;
            this.damage = damage;
        }
    }

    /**
     * Shared by all players. A copy-on-write list lets onServerTick remove a finished cast while
     * looping, because the loop walks a snapshot.
     */
    private static final List<GuardianCast> ACTIVE_CASTS = new CopyOnWriteArrayList<>();

    /**
     * Returns without effect for non-server players, dead or client-side players, or anyone
     * GlobalCastHandler reports as already casting.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer sPlayer)) return;
        if (!sPlayer.isAlive() || sPlayer.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(sPlayer)) return;

        LostSagaCuriosFilter.findActive(sPlayer, LostSagaItemModItems.GUARDIAN_HELM.get()).ifPresent(result -> {
            CompoundTag pData = sPlayer.getPersistentData();

            int lvl = 0;
            if (result.stack().has(DataComponents.CUSTOM_DATA))
                lvl = result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");

            // Clamps the level so that, for example, 45 acts as 30 and -2 acts as 0.
            int effectiveLvl = Math.max(0, Math.min(30, lvl));

            // Worked example: level 12 gives 10 + 12 = 22 damage and 25 - 2 = 23 s, which is 460
            // ticks. Level 30 gives 40 damage and 20 s.
            float dmg = 10.0f + (1.0f * effectiveLvl);
            float cdSec = 25.0f - (0.16666667f * effectiveLvl);
            int cdTicks = (int) (cdSec * 20.0f);

            // The cooldown is tested first, so hunger is only consumed when the skill is ready. A
            // failed hunger payment cancels the whole cast.
            if (pData.getInt("GuardianHelm_CD") <= 0 && GlobalHungerCostHandler.tryConsumeHunger(sPlayer, 3)) {
                ServerLevel world = (ServerLevel) sPlayer.level();

                // The 40-tick lock matches the 40-tick timer given to the GuardianCast below.
                GlobalCastHandler.lockPlayerCast(sPlayer, 40);

                LsguardianhelmProcedure.execute(sPlayer);

                world.playSound(null, sPlayer.getX(), sPlayer.getY(), sPlayer.getZ(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 1.0F, 0.8F);

                // Thirty-six directions at 10° steps, each scaled to 0.5, form an outward ring of
                // cloud and smoke at the caster's feet.
                for (int i = 0; i < 360; i += 10) {
                    double angle = i * (Math.PI / 180.0D);
                    double xDir = Math.cos(angle) * 0.5;
                    double zDir = Math.sin(angle) * 0.5;
                    LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, sPlayer.getX(), sPlayer.getY() + 0.2, sPlayer.getZ(), 0, xDir, 0, zDir, 1.0D);
                    LostSagaParticleHelper.force(world, ParticleTypes.LARGE_SMOKE, sPlayer.getX(), sPlayer.getY() + 0.2, sPlayer.getZ(), 0, xDir * 0.8, 0, zDir * 0.8, 1.0D);
                }

                // The display is saved to NBT, its item, billboard and transformation fields are
                // overwritten, and the tag is loaded back. Saving first keeps the position just
                // set in the tag, so load does not reset it. If create returns null, the cast goes
                // on without a caster display.
                Display.ItemDisplay playerDummy = EntityType.ITEM_DISPLAY.create(world);
                if (playerDummy != null) {
                    playerDummy.setPos(sPlayer.getX(), sPlayer.getY() + 1.0, sPlayer.getZ());
                    CompoundTag t = new CompoundTag();
                    playerDummy.saveWithoutId(t);
                    t.putString("billboard", "none");
                    CompoundTag item = new CompoundTag();
                    item.putString("id", "lost_saga_item:shield_guardian_helm");
                    item.putInt("count", 1);
                    t.put("item", item);
                    CompoundTag trans = new CompoundTag();
                    trans.put("scale", floatList3(1.0f, 1.0f, 1.0f));
                    trans.put("translation", floatList3(0f, 0f, 0f));
                    trans.put("left_rotation", floatList4(0f, 0f, 0f, 1f));
                    trans.put("right_rotation", floatList4(0f, 0f, 0f, 1f));
                    t.put("transformation", trans);
                    t.putInt("interpolation_duration", 0);
                    playerDummy.load(t);
                    world.addFreshEntity(playerDummy);
                }

                // Targets are living, non-ally entities in the caster's box grown by 3.5 blocks on
                // each side. isAlly keeps the caster out.
                AABB area = sPlayer.getBoundingBox().inflate(3.5);
                List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e -> e.isAlive() && !isAlly(e, sPlayer));
                List<VictimData> victims = new ArrayList<>();

                for (LivingEntity mob : targets) {
                    Display.ItemDisplay mobDummy = EntityType.ITEM_DISPLAY.create(world);
                    if (mobDummy != null) {
                        mobDummy.setPos(mob.getX(), mob.getY() + 1.0, mob.getZ());
                        CompoundTag t = new CompoundTag();
                        mobDummy.saveWithoutId(t);
                        t.putString("billboard", "none");
                        CompoundTag item = new CompoundTag();
                        item.putString("id", "lost_saga_item:shield_guardian_helm");
                        item.putInt("count", 1);
                        t.put("item", item);
                        CompoundTag trans = new CompoundTag();
                        trans.put("scale", floatList3(1.0f, 1.0f, 1.0f));
                        trans.put("translation", floatList3(0f, 0f, 0f));
                        trans.put("left_rotation", floatList4(0f, 0f, 0f, 1f));
                        trans.put("right_rotation", floatList4(0f, 0f, 0f, 1f));
                        t.put("transformation", trans);
                        t.putInt("interpolation_duration", 0);
                        mobDummy.load(t);
                        world.addFreshEntity(mobDummy);
                    }
                    // The victim is recorded even when its display is null; the tick code checks
                    // both fields for null.
                    victims.add(new VictimData(mob, mobDummy, mob.getY()));
                }

                // Starting at 40, the timer holds victims for 39 ticks; the release runs on the
                // 40th tick, when the decrement reaches 0.
                ACTIVE_CASTS.add(new GuardianCast(sPlayer, 40, playerDummy, victims, dmg));

                pData.putInt("GuardianHelm_CD", cdTicks);
                sPlayer.getCooldowns().addCooldown(LostSagaItemModItems.GUARDIAN_HELM.get(), cdTicks);
            }
        });
    }

    /**
     * Advances every active cast once per server tick.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        for (GuardianCast cast : ACTIVE_CASTS) {
            cast.timer--;

            // The caster's display follows the caster's position and yaw, including on the release
            // tick just before it is discarded.
            if (cast.playerDummy != null && cast.caster.isAlive()) {
                cast.playerDummy.setPos(cast.caster.getX(), cast.caster.getY() + 1.0, cast.caster.getZ());
                cast.playerDummy.setYRot(cast.caster.getYRot());
            }

            ServerLevel w = (ServerLevel) cast.caster.level();

            if (cast.timer > 0) {

                for (VictimData v : cast.victims) {
                    if (v.mob != null && v.mob.isAlive()) {

                        // Each tick the victim is snapped back to startY + 1 with zero velocity,
                        // so gravity and knockback cannot move it. The flags make the server send
                        // this motion to clients.
                        v.mob.setPos(v.mob.getX(), v.startY + 1.0, v.mob.getZ());
                        v.mob.setDeltaMovement(0, 0, 0);
                        v.mob.hasImpulse = true;
                        v.mob.hurtMarked = true;

                        LostSagaParticleHelper.force(w, ParticleTypes.ENCHANT, v.mob.getX(), v.mob.getY() + 0.5, v.mob.getZ(), 5, 0.5, 0.5, 0.5, 0.1);

                        if (v.mobDummy != null) {
                            // The victim's display is pinned to the same anchored height and
                            // copies the mob's yaw.
                            v.mobDummy.setPos(v.mob.getX(), v.startY + 1.0, v.mob.getZ());
                            v.mobDummy.setYRot(v.mob.getYRot());
                        }
                    }
                }
            } else {

                // Release branch, reached on the tick where the timer drops to 0.
                LsstopProcedure.execute(cast.caster);

                if (cast.playerDummy != null) cast.playerDummy.discard();

                for (VictimData v : cast.victims) {
                    if (v.mob != null && v.mob.isAlive()) {
                        // Clearing invulnerableTime stops a recent hit from cancelling this
                        // damage.
                        v.mob.invulnerableTime = 0;
                        // The damage is credited to the caster as a player attack, using the
                        // amount fixed at cast time.
                        v.mob.hurt(cast.caster != null ? w.damageSources().playerAttack(cast.caster) : w.damageSources().generic(), cast.damage);
                        // Strong upward velocity; the flags below push it to clients as on the
                        // hold ticks.
                        v.mob.setDeltaMovement(0, 2.5, 0);
                        v.mob.hasImpulse = true;
                        v.mob.hurtMarked = true;

                        LostSagaParticleHelper.force(w, ParticleTypes.EXPLOSION, v.mob.getX(), v.mob.getY(), v.mob.getZ(), 2, 0.5, 0.5, 0.5, 0.0);
                    }
                    // Displays are discarded even for victims that died during the hold, so none
                    // are left in the world.
                    if (v.mobDummy != null) v.mobDummy.discard();
                }

                ACTIVE_CASTS.remove(cast);
                w.playSound(null, cast.caster.getX(), cast.caster.getY(), cast.caster.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0F, 1.2F);
            }
        }
    }

    /**
     * Runs on the server for each player after the player's tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer p) {

            int cd = p.getPersistentData().getInt("GuardianHelm_CD");
            // One decrement per player tick that stops at 0, so 460 ticks is 23 seconds at 20
            // ticks per second.
            if (cd > 0) p.getPersistentData().putInt("GuardianHelm_CD", cd - 1);

            AttributeInstance speedAttr = p.getAttribute(Attributes.MOVEMENT_SPEED);

            LostSagaCuriosFilter.findActive(p, LostSagaItemModItems.GUARDIAN_HELM.get()).ifPresentOrElse(result -> {
                int lvl = 0;
                if (result.stack().has(DataComponents.CUSTOM_DATA))
                    lvl = result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");

                int effectiveLvl = Math.max(0, Math.min(30, lvl));
                // One percent per level: level 30 gives 0.30, and ADD_MULTIPLIED_BASE adds 30% of
                // the base movement speed.
                double speedBonus = effectiveLvl * 0.010;

                if (speedAttr != null) {
                    AttributeModifier mod = speedAttr.getModifier(GUARDIAN_SPEED_ID);
                    // The modifier is rebuilt only when it is missing or its amount differs by
                    // more than 0.001, so a level change is picked up. A zero bonus leaves it
                    // removed.
                    if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                        speedAttr.removeModifier(GUARDIAN_SPEED_ID);
                        if (speedBonus > 0) {
                            speedAttr.addTransientModifier(new AttributeModifier(GUARDIAN_SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                        }
                    }
                }
            }, () -> {

                // With no active helm, any leftover modifier is removed so the bonus ends when the
                // helm comes off.
                if (speedAttr != null && speedAttr.hasModifier(GUARDIAN_SPEED_ID)) {
                    speedAttr.removeModifier(GUARDIAN_SPEED_ID);
                }
            });
        }
    }

    /**
     * Registered for the client side only, since tooltips are built there.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class GuardianHelmTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.GUARDIAN_HELM.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");

                int effectiveLvl = Math.max(0, Math.min(30, lvl));

                float dmg = 10.0f + (1.0f * effectiveLvl);
                float cdSec = 25.0f - (0.16666667f * effectiveLvl);
                // Formats to one decimal and then removes ".0", so 22.0 shows as "22" while 23.5
                // stays "23.5".
                String dmgStr = String.format(java.util.Locale.ROOT, "%.1f", dmg).replace(".0", "");
                String cdStr = String.format(java.util.Locale.ROOT, "%.1f", cdSec).replace(".0", "");

                // Existing "Slot:" lines are dropped so the slot line added below appears only
                // once.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
                String pad = "§r         ";
                MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:guardian_helm")).withColor(0xFFFFFF));

                // The name line becomes a glyph from the item's font followed by the name and the
                // raw level, which is shown unclamped.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eGuardian Helm +" + lvl)));

                // Lines are inserted from index 1 in order, directly under the name.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
                // The speed figure equals the clamped level because the bonus is one percent per
                // level.
                event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + (effectiveLvl)));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Launches nearby enemies into the air and then blows them away"));
                event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgStr));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdStr + "s"));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            }
        }
    }
}
