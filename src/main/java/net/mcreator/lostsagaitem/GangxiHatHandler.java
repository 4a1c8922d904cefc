/*
 * Runs the Gangxi hat skill and its passive bonus, passing state between event handlers through
 * entity persistent NBT. castSkill checks the cast lock, the active hat, cooldown and gauge, sets
 * the cooldown, and caches level, evolution and a six-tick shot delay on the player. The player
 * tick handler counts these down and, when the delay ends, marks either one enemy along the look
 * ray or up to ten in a ring. A marked mob that dies while the effect lasts becomes a summon owned
 * by the marker, and evolution 1+ marks also bleed through the entity tick handler. A client-only
 * nested class rewrites the hat's tooltip.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.entity.GangxiHatSummonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class GangxiHatHandler {

    /**
     * Checks run in order and the first match wins, so another player counts only when allied by
     * team, never through the later checks. A null owner makes everything hostile.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player) return owner.isAlliedTo(e);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof Villager) return true;
        if (e instanceof ArmorStand) return true;

        // Any entity type whose registry path contains "summon" but not "boss" is spared; a path
        // like "x_summon" passes and "x_summon_boss" does not.
        String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        CompoundTag nbt = e.getPersistentData();
        // Entities tagged in persistent data as witch, bugs or lich summons are also treated as
        // friendly.
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;

        return false;
    }

    /**
     * Intended to run on the server. Gauge is consumed only after the cast lock, active-hat and
     * cooldown checks pass, so a cast blocked by cooldown costs nothing.
     */
    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player)) return;
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GANGXI_HAT.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            if (pData.getInt("Gangxi_CD") > 0) return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            CompoundTag tag = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            // Evolution is clamped to 0..3 so later branches see only those values; the level is
            // raised to at least 1 for the formulas.
            int evo = Math.max(0, Math.min(3, tag.getInt("EvolutionLevel")));
            int effectiveLvl = Math.max(1, lvl);

            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
            // Cooldown shrinks linearly from 1000 ticks at level 1 to 600 at level 30. For
            // example, level 15 gives 1000 - round(14*400/29) = 1000 - 193 = 807 ticks.
            int rawCd = 1000 - Math.round(((effectiveLvl - 1) * 400f / 29f));
            // Helmet reduction scales the result, so 600 ticks with 0.2 reduction becomes 480.
            int finalCd = Math.round(rawCd * (1.0f - cdr));
            // The NBT counter is the real gate checked above; the vanilla item cooldown set next
            // uses the same length so the hotbar display matches.
            pData.putInt("Gangxi_CD", finalCd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.GANGXI_HAT.get(), finalCd);

            GlobalCastHandler.lockPlayerCast(player, 10);
            net.mcreator.lostsagaitem.procedures.LsrightrotateProcedure.execute(player);
            // onPlayerTick fires the mark when it reads 1, so the raycast happens on the sixth
            // post-tick after the cast.
            pData.putInt("GangxiShootDelay", 6);
            // Level and evolution are cached because the delayed mark and the later death summon
            // read these values instead of the item stack. A newer cast overwrites them, which
            // changes the lifespan of summons from older marks.
            pData.putInt("GangxiLvlCache", effectiveLvl);
            pData.putInt("GangxiEvoCache", evo);
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
            CompoundTag nbt = player.getPersistentData();

            // 1. Cooldown Timer
            int cd = nbt.getInt("Gangxi_CD");
            // Counts down once per server tick and stops at zero, which re-enables castSkill.
            if (cd > 0) nbt.putInt("Gangxi_CD", cd - 1);

            // 2. Ray Trace Delay
            int shootDelay = nbt.getInt("GangxiShootDelay");
            if (shootDelay > 0) {
                // Decrementing before the check means a delay of 6 reaches the raycast exactly
                // once and then rests at 0.
                nbt.putInt("GangxiShootDelay", shootDelay - 1);
                if (shootDelay == 1) {
                    performMarkingRaycast(player);
                }
            }

            // 3. Passive Speed Bonus
            net.minecraft.world.entity.ai.attributes.AttributeInstance speedAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
            // A fixed modifier id lets the bonus be replaced rather than stacked on every tick.
            net.minecraft.resources.ResourceLocation id = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "gangxi_speed_bonus");

            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GANGXI_HAT.get()).ifPresentOrElse(r -> {
                int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(1, lvl);
                double bonus = effectiveLvl * 0.01D;
                // The modifier is rebuilt only when it is missing or its amount differs from the
                // level bonus. Level 5 gives 0.05 with ADD_MULTIPLIED_BASE, which is +5% of base
                // speed.
                if (speedAttr != null && (!speedAttr.hasModifier(id) || Math.abs(speedAttr.getModifier(id).amount() - bonus) > 0.001D)) {
                    speedAttr.removeModifier(id);
                    if (effectiveLvl > 0) {
                        speedAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(id, bonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                    }
                }
            }, () -> {
                // Removing the bonus when the hat is not active stops it from lingering after
                // unequipping.
                if (speedAttr != null && speedAttr.hasModifier(id)) speedAttr.removeModifier(id);
            });
        }
    }

    // =================================================================
    //  MARK ENEMY WITH GANGXI KILL ON DEATH
    // =================================================================
    private static void performMarkingRaycast(ServerPlayer player) {
        ServerLevel world = (ServerLevel) player.level();
        // Evolution comes from the cached value set at cast time, clamped again.
        int evo = Math.max(0, Math.min(3, player.getPersistentData().getInt("GangxiEvoCache")));

        // Evolution 2 and 3 replace the single-target ray with an area mark of radius 6 or 10
        // around the player.
        if (evo >= 2) {
            double radius = evo >= 3 ? 10.0 : 6.0;
            renderGangxiAreaCloud(world, player.position(), radius);
            int applied = 0;
            // The box reaches 3 blocks up and down, and the distance test below trims its corners
            // to a horizontal circle.
            net.minecraft.world.phys.AABB area = player.getBoundingBox().inflate(radius, 3.0, radius);
            for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, area, e -> e != player && e.isAlive() && !isAlly(e, player))) {
                double dx = target.getX() - player.getX(); double dz = target.getZ() - player.getZ();
                if (dx * dx + dz * dz <= radius * radius) {
                    // At most ten targets are marked, taken in the order the level query returns
                    // them.
                    if (applied >= 10) break;
                    applyGangxiMark(world, player, target, evo);
                    applied++;
                }
            }
            if (applied > 0) world.playSound(null, player.blockPosition(), SoundEvents.ZOMBIE_VILLAGER_CONVERTED, SoundSource.PLAYERS, 0.8F, 2.0F);
            return;
        }

        // Evolution 0 and 1 use a 10-block look ray that marks only the first valid hit.
        Vec3 start = player.getEyePosition(); Vec3 look = player.getLookAngle(); Vec3 end = start.add(look.scale(10.0));
        // Draws two dust puffs at each whole block from the eye, at distances 0 through 9.
        for (int i = 0; i < 10; i++) {
            Vec3 pPos = start.add(look.scale(i));
            LostSagaParticleHelper.force(world, new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.8f, 0.0f, 0.0f), 1.5f), pPos.x, pPos.y, pPos.z, 5, 0.1, 0.1, 0.1, 0.05);
            LostSagaParticleHelper.force(world, new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.4f, 0.0f, 0.0f), 1.2f), pPos.x, pPos.y, pPos.z, 3, 0.1, 0.1, 0.1, 0.02);
        }
        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.0F, 1.5F);
        // The search box is swept along the look vector and grown by one block, so entities near
        // the ray are candidates.
        net.minecraft.world.phys.AABB aabb = player.getBoundingBox().expandTowards(look.scale(10.0)).inflate(1.0);
        // The nearest non-allied living entity whose box meets the ray segment is picked.
        net.minecraft.world.phys.EntityHitResult hit = ProjectileUtil.getEntityHitResult(world, player, start, end, aabb, e -> e instanceof LivingEntity && e != player && !isAlly(e, player));
        if (hit != null && hit.getEntity() instanceof LivingEntity target) {
            applyGangxiMark(world, player, target, evo);
            world.playSound(null, target.blockPosition(), SoundEvents.ZOMBIE_VILLAGER_CONVERTED, SoundSource.PLAYERS, 0.8F, 2.0F);
        }
    }

    /**
     * Draws eight concentric rings, from offsets -0.9 to 0.85 around the radius, each with 90
     * points. Every point whose angle is a multiple of 20 degrees adds a dark red particle,
     * followed by 80 randomly scattered particles. The cast sound for the area mode is played
     * here.
     */
    private static void renderGangxiAreaCloud(ServerLevel world, Vec3 center, double radius) {
        org.joml.Vector3f redVec = new org.joml.Vector3f(0.95f, 0.0f, 0.0f);
        org.joml.Vector3f darkRedVec = new org.joml.Vector3f(0.45f, 0.0f, 0.0f);
        net.minecraft.core.particles.DustParticleOptions red = new net.minecraft.core.particles.DustParticleOptions(redVec, 1.9f);
        net.minecraft.core.particles.DustParticleOptions darkRed = new net.minecraft.core.particles.DustParticleOptions(darkRedVec, 1.5f);
        double baseY = center.y + 1.55;

        for (double ringOffset = -0.9; ringOffset <= 0.9; ringOffset += 0.25) {
            // The ring radius is kept at 0.5 or more so the ring cannot collapse or invert.
            double ringRadius = Math.max(0.5, radius + ringOffset);
            for (int deg = 0; deg < 360; deg += 4) {
                double rad = Math.toRadians(deg);
                double wobble = (world.random.nextDouble() - 0.5) * 0.18;
                double x = center.x + Math.cos(rad) * (ringRadius + wobble);
                double z = center.z + Math.sin(rad) * (ringRadius + wobble);
                double y = baseY + (world.random.nextDouble() - 0.5) * 0.75;
                LostSagaParticleHelper.force(world, red, x, y, z, 1, 0.06, 0.14, 0.06, 0.012);
                if (deg % 10 == 0) {
                    LostSagaParticleHelper.force(world, darkRed, x, y + 0.2, z, 1, 0.06, 0.14, 0.06, 0.01);
                }
            }
        }

        for (int i = 0; i < 80; i++) {
            double angle = world.random.nextDouble() * Math.PI * 2.0;
            double ringRadius = radius + (world.random.nextDouble() - 0.5) * 1.25;
            double x = center.x + Math.cos(angle) * ringRadius;
            double z = center.z + Math.sin(angle) * ringRadius;
            double y = baseY + world.random.nextDouble() * 1.1;
            LostSagaParticleHelper.force(world, red, x, y, z, 1, 0.12, 0.18, 0.12, 0.018);
        }
        world.playSound(null, center.x, center.y, center.z, SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.0F, 1.5F);
    }

    private static void applyGangxiMark(ServerLevel world, ServerPlayer player, LivingEntity target, int evo) {
        // Mark lasts 600 ticks (30 seconds), matching the tooltip.
        target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_GANGXI, 600, 0, false, true, true));
        // onMobDeath reads this UUID to find the player who gets the summon.
        target.getPersistentData().putUUID("GangxiMarkMaster", player.getUUID());
        // From evolution 1 the target also bleeds for 200 ticks with hits every 20 ticks.
        // Re-marking overwrites these values and so restarts the bleed.
        if (evo >= 1) {
            target.getPersistentData().putInt("GangxiBleedTicks", 200);
            target.getPersistentData().putInt("GangxiBleedInterval", 20);
            target.getPersistentData().putUUID("GangxiBleedOwner", player.getUUID());
        }
        LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, target.getX(), target.getY() + 1.0, target.getZ(), 10, 0.25, 0.35, 0.25, 0.05);
    }

    // =================================================================
    //  ON MARKED MOB DEATH -> SUMMON GANGXI
    // =================================================================
    @SubscribeEvent
    public static void onMobDeath(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
        LivingEntity deadMob = event.getEntity();
        // Only the server spawns the summon.
        if (deadMob.level().isClientSide()) return;

        CompoundTag nbt = deadMob.getPersistentData();
        // Both the effect and the marker UUID are required, so a mark that expired before death
        // spawns nothing.
        if (deadMob.hasEffect(LostSagaItemModMobEffects.NEW_GANGXI) && nbt.hasUUID("GangxiMarkMaster")) {
            ServerLevel world = (ServerLevel) deadMob.level();
            java.util.UUID masterUUID = nbt.getUUID("GangxiMarkMaster");
            // The marker must be in this same level; otherwise the death passes silently.
            Player master = world.getPlayerByUUID(masterUUID);

            if (master != null) {
                int effectiveLvl = master.getPersistentData().getInt("GangxiLvlCache");
                // Lifespan grows from 600 ticks at level 1 to 2000 at level 30, which is the 30s
                // to 100s shown in the tooltip. Level 15 gives 600 + round(14*1400/29) = 600 + 676
                // = 1276 ticks.
                int lifeTicks = 600 + Math.round(((effectiveLvl - 1) * 1400f / 29f));

                GangxiHatSummonEntity summon = new GangxiHatSummonEntity(LostSagaItemModEntities.GANGXI_HAT_SUMMON.get(), world);

                // Clone stats
                summon.moveTo(deadMob.getX(), deadMob.getY(), deadMob.getZ(), deadMob.getYRot(), 0.0F);
                // Copying stops at the first attribute that the summon or the dead mob lacks, so
                // later stats keep the summon's defaults. For example, a mob without attack damage
                // still passes on its max health but not its armor.
                try {
                    summon.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(deadMob.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH));
                    summon.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE).setBaseValue(deadMob.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE));
                    summon.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR).setBaseValue(deadMob.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR));
                } catch (Exception ignored) {
                }

                // Health is set after max health is copied so the summon spawns full at the dead
                // mob's maximum.
                summon.setHealth(summon.getMaxHealth());
                // The master and lifespan are stored in the summon's persistent data for the
                // summon entity's own code to read.
                summon.getPersistentData().putUUID("SummonMasterUUID", masterUUID);
                summon.getPersistentData().putInt("GangxiLifespan", lifeTicks);

                world.addFreshEntity(summon);

                for (int i = 0; i < 30; i++) {
                    double speedY = 0.2 + world.random.nextDouble() * 0.3;
                    LostSagaParticleHelper.force(world, new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.6f, 0.0f, 0.0f), 1.2f), deadMob.getX(), deadMob.getY() + 0.5, deadMob.getZ(), 1, 0.3, 0.5, 0.3, speedY);
                    LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, deadMob.getX(), deadMob.getY() + 0.5, deadMob.getZ(), 1, 0.2, 0.4, 0.2, speedY * 0.5);
                }
                world.playSound(null, deadMob.blockPosition(), SoundEvents.ZOMBIE_INFECT, SoundSource.PLAYERS, 1.0F, 0.8F);
            }
        }
    }

    @SubscribeEvent
    public static void onGangxiBleedTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        // Runs only on the server for living entities, and does nothing unless bleed ticks remain.
        if (!(event.getEntity() instanceof LivingEntity target) || target.level().isClientSide()) return;
        CompoundTag data = target.getPersistentData();
        int ticks = data.getInt("GangxiBleedTicks");
        if (ticks <= 0) return;
        ServerLevel world = (ServerLevel) target.level();
        int interval = data.getInt("GangxiBleedInterval");
        // The interval counts down each tick and deals damage when it reaches 1, then resets to
        // 20. Starting from 20, the first hit lands on the 20th tick, giving ten hits over 200
        // ticks.
        if (interval <= 1) {
            Player owner = data.hasUUID("GangxiBleedOwner") ? world.getPlayerByUUID(data.getUUID("GangxiBleedOwner")) : null;
            // Each hit deals 3% of max health with a floor of 1; 20 max health gives 1, and 200
            // gives 6.
            float damage = Math.max(1.0F, target.getMaxHealth() * 0.03F);
            // Clearing invulnerability lets the bleed land even right after other damage.
            target.invulnerableTime = 0;
            // When the owner is online the damage is credited to them; otherwise it is
            // unattributed magic.
            target.hurt(owner != null ? world.damageSources().indirectMagic(owner, owner) : world.damageSources().magic(), damage);
            LostSagaParticleHelper.force(world, new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.8f, 0.0f, 0.0f), 1.1f), target.getX(), target.getY() + 1.0, target.getZ(), 8, 0.25, 0.35, 0.25, 0.05);
            data.putInt("GangxiBleedInterval", 20);
        } else data.putInt("GangxiBleedInterval", interval - 1);
        if (ticks <= 1) {
            // When the duration ends, all three keys are removed so the handler returns early on
            // later ticks.
            data.remove("GangxiBleedTicks"); data.remove("GangxiBleedInterval"); data.remove("GangxiBleedOwner");
        } else data.putInt("GangxiBleedTicks", ticks - 1);
    }

    // =================================================================
    //  TOOLTIP
    // =================================================================
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class GangxiTooltip {
        /**
         * Lowest priority lets this run after other tooltip handlers, so its removal of "Slot:"
         * lines also clears lines added by them.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.GANGXI_HAT.get()) return;

            CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            // Evolution is not clamped here, so any value of 3 or more is shown as III.
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // Without a player the tooltip shows the cooldown with no helmet reduction.
            float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0f;
            // Uses the same curve as the summon lifespan in seconds: 30 at level 1 and 100 at
            // level 30.
            float durSec = 30.0f + ((effectiveLvl - 1) * 70f / 29f);
            // Matches castSkill's tick formula divided by 20. castSkill rounds the reduced value
            // to whole ticks and this does not, so the shown time can differ by a fraction of a
            // tick.
            float rawCdSec = (1000f - Math.round((effectiveLvl - 1) * 400f / 29f)) / 20f;
            float finalCdSec = rawCdSec * (1.0f - cdr);

            String pad = "§r         ";
            // The icon is a glyph drawn from the hat's own font resource.
            MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:gangxi_hat")).withColor(0xFFFFFF));

            if (evo > 0) {
                String roman = evo == 1 ? "I" : evo == 2 ? "II" : "III";
                // Replaces the name line; the raw level is shown, so an unleveled hat reads +0
                // while its stats use level 1.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dGangxi Hat +" + lvl + " Evolution " + roman)));
            } else {
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eGangxi Hat +" + lvl)));
            }

            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            // Speed is shown as the effective level because the passive adds 1% per level.
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + effectiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Mark enemy to become Gangxi on death"));
            event.getToolTip().add(i++, Component.literal(" §7Mark Duration: 30s"));
            // Formatting to one decimal and stripping ".0" turns 30.0 into "30" and keeps 47.6 as
            // is.
            event.getToolTip().add(i++, Component.literal(" §7DUR Summon: " + String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "") + "s"));
            // The reduction percentage is truncated, so 0.255 shows as 25%.
            event.getToolTip().add(i++, Component.literal(" §7CD: " + String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "") + "s" + (cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "")));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));

            // Evolution details are listed only while Shift is held.
            if (Screen.hasShiftDown()) {
                event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
                event.getToolTip().add(i++, Component.literal("§7Evo I : Inflict Bleeding 10s"));
                event.getToolTip().add(i++, Component.literal("§7Evo II : Area Bleed Cloud, Max 10 Target"));
                event.getToolTip().add(i++, Component.literal("§7Evo III : Bigger Bleed Cloud, Max 10 Target"));
            } else {
                event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
            }
        }
    }
}
