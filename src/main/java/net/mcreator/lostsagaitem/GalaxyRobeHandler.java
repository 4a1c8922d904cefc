/*
 * Runs a cast-then-detonate skill for the Galaxy Robe armor, plus its defense passive and its
 * tooltip. executeServerSkill checks the cooldown and the gauge, starts the cooldown, stores the
 * blast damage and a 20-tick vortex timer in the player's persistent data, and locks other casts
 * for that time. onPlayerTick keeps the passive armor modifiers up to date and counts the cooldown
 * down. While the timer runs, it draws the vortex, pulls enemies toward the caster and calls
 * explode on the last vortex tick. Death, logout and login drop an unfinished vortex through
 * cancelVortex, and login also restores the item cooldown from the stored counter.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModParticleTypes;
import net.mcreator.lostsagaitem.procedures.LsmcchargedAniProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Galaxy Robe (Z): the caster opens a galaxy vortex around himself for one second, pulling nearby
 * enemies in, then it collapses in a blast that hurts and throws them away.
 * GalaxyRobe_AnimTimer blocks every key while the vortex turns (SkillRouter.isActionBlocked).
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class GalaxyRobeHandler {

    /**
     * Gauge taken per cast, only after the cooldown checks pass.
     */
    private static final double GAUGE_COST = 3.0;
    /**
     * Vortex length in ticks: the pull runs for 20 ticks, other casts stay locked for as long, and
     * the blast goes off on the 20th tick.
     */
    private static final int VORTEX_TICKS = 20;
    /**
     * Pull reach, measured as full 3D distance from the caster to the victim's position.
     */
    private static final double PULL_RADIUS = 7.0;
    /**
     * Blast reach, measured horizontally; it is also the outer radius of the vortex drawing.
     */
    private static final double BLAST_RADIUS = 4.0;

    /**
     * Ids for the three passive modifiers, so each can be found, compared and removed on its own.
     */
    private static final ResourceLocation DEF_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "galaxy_robe_def");
    private static final ResourceLocation DEF_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "galaxy_robe_tough");
    private static final ResourceLocation DEF_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "galaxy_robe_kb");

    /**
     * The blast and pull spare the owner, allied players, owned tamed animals, armor stands,
     * non-boss "summon" entity types, entities flagged as witch, bugs or lich summons, and
     * entities whose OwnerUUID or SummonMasterUUID is the owner's.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;

        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    /**
     * GearLevel from custom data, 0 when absent. It is not clamped here; the callers raise it to
     * at least 1.
     */
    private static int getLevel(ItemStack stack) {
        return stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
    }

    /**
     * Blast damage: 15 at level 1 up to 40 at level 30, before the skill damage bonus.
     */
    private static float getRawDamage(int effectiveLvl) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        // Level 15 gives 15 + 14 * 25 / 29 ≈ 27.07.
        return 15.0f + (lvl - 1) * 25.0f / 29f;
    }

    /**
     * 600 ticks (30 s) at level 1 down to 400 ticks (20 s) at level 30, before reduction.
     */
    private static int getRawCdTicks(int effectiveLvl) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        // Level 15 gives 600 - round(14 * 200 / 29) = 600 - round(96.55) = 503 ticks.
        return 600 - Math.round((lvl - 1) * 200f / 29f);
    }

    private static String clean(float value) {
        return String.format(java.util.Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    public static void executeServerSkill(ServerPlayer player) {
        if (player == null || !player.isAlive() || player.level().isClientSide()) return;
        // A cast already in progress refuses this one.
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GALAXY_ROBE.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            // A running cooldown or a vortex still turning refuses the cast before any gauge is
            // spent.
            if (pData.getInt("GalaxyRobe_CD") > 0 || pData.getInt("GalaxyRobe_AnimTimer") > 0) return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) return;

            ServerLevel world = (ServerLevel) player.level();
            int effectiveLvl = Math.max(1, getLevel(result.stack()));
            // The armor cooldown reduction applies here: level 1 with 0.25 gives round(600 * 0.75)
            // = 450 ticks.
            float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
            int finalCd = Math.round(getRawCdTicks(effectiveLvl) * (1.0f - cdr));

            // The counter and the item's vanilla cooldown start together at cast, and the counter
            // keeps falling while the vortex turns.
            pData.putInt("GalaxyRobe_CD", finalCd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.GALAXY_ROBE.get(), finalCd);

            // The damage is fixed at cast time, skill damage bonus included.
            pData.putFloat("GalaxyRobe_DMG", getRawDamage(effectiveLvl) * (1.0f + GlobalSkillDamageHelper.getDamageBonus(player)));
            pData.putInt("GalaxyRobe_AnimTimer", VORTEX_TICKS);

            LsmcchargedAniProcedure.execute(player);
            // Blocks other casts for the vortex's 20 ticks.
            GlobalCastHandler.lockPlayerCast(player, VORTEX_TICKS);
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.END_PORTAL_SPAWN, SoundSource.PLAYERS, 1.0f, 1.5f);
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 1.5f, 0.8f);
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        CompoundTag pData = player.getPersistentData();

        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        // The Defense passive: the same per-level armor set as the other armors, none at level 1.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GALAXY_ROBE.get()).ifPresentOrElse(r -> {
            // Level 11 gives 3.34 armor, 1.67 toughness and 0.1 knockback resistance; level 30
            // gives 9.686, 4.843 and 0.29. The level has no upper clamp here.
            int effectiveLvl = Math.max(1, getLevel(r.stack()));
            updateModifier(armorAttr, DEF_ARMOR_ID, (effectiveLvl - 1) * 0.334, effectiveLvl > 1);
            updateModifier(toughAttr, DEF_TOUGH_ID, (effectiveLvl - 1) * 0.167, effectiveLvl > 1);
            updateModifier(kbAttr, DEF_KB_ID, (effectiveLvl - 1) * 0.01, effectiveLvl > 1);
        }, () -> {
            if (armorAttr != null && armorAttr.hasModifier(DEF_ARMOR_ID)) armorAttr.removeModifier(DEF_ARMOR_ID);
            if (toughAttr != null && toughAttr.hasModifier(DEF_TOUGH_ID)) toughAttr.removeModifier(DEF_TOUGH_ID);
            if (kbAttr != null && kbAttr.hasModifier(DEF_KB_ID)) kbAttr.removeModifier(DEF_KB_ID);
        });

        int cd = pData.getInt("GalaxyRobe_CD");
        if (cd > 0) pData.putInt("GalaxyRobe_CD", cd - 1);

        // The timer is read before its decrement, so this tick still works with values from 20
        // down to 1.
        int timer = pData.getInt("GalaxyRobe_AnimTimer");
        if (timer <= 0) return;
        pData.putInt("GalaxyRobe_AnimTimer", timer - 1);

        ServerLevel world = (ServerLevel) player.level();
        // The centre is the caster's position on each tick, so the vortex moves with the caster.
        Vec3 center = player.position();
        drawVortex(world, center, timer);

        // While the vortex turns, enemies inside the pull radius are dragged toward the caster,
        // harder the closer they get.
        AABB pullBox = new AABB(center.x - PULL_RADIUS, center.y - 2.0, center.z - PULL_RADIUS, center.x + PULL_RADIUS, center.y + 3.0, center.z + PULL_RADIUS);
        List<LivingEntity> pulled = world.getEntitiesOfClass(LivingEntity.class, pullBox, e -> e.isAlive() && !isAlly(e, player));
        for (LivingEntity victim : pulled) {
            Vec3 toCenter = center.subtract(victim.position());
            double dist = toCenter.length();
            // Victims past 7 blocks, in the corners of the box, are skipped, and those within 0.8
            // blocks are not pulled.
            if (dist > PULL_RADIUS || dist < 0.8) continue;
            // Pull speed grows from 0.15 at the edge toward 0.25 at the centre: at 3.5 blocks it
            // is 0.15 + 0.1 * 0.5 = 0.2.
            Vec3 pull = toCenter.normalize().scale(0.15 + 0.1 * (1.0 - dist / PULL_RADIUS));
            // Only the horizontal velocity is replaced; the vertical motion is kept.
            victim.setDeltaMovement(pull.x, victim.getDeltaMovement().y, pull.z);
            victim.hurtMarked = true;
        }

        // The blast goes off on the last vortex tick.
        if (timer == 1) explode(world, player, center, pData.getFloat("GalaxyRobe_DMG"));
    }

    /**
     * Sets a flat modifier of the given amount when active; when not active, it only removes the
     * old one.
     */
    private static void updateModifier(AttributeInstance attr, ResourceLocation id, double amount, boolean active) {
        if (attr == null) return;
        // Rebuilt only when missing or changed, so an unchanged level causes no churn.
        if (!attr.hasModifier(id) || Math.abs(attr.getModifier(id).amount() - amount) > 0.001) {
            attr.removeModifier(id);
            if (active) attr.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void drawVortex(ServerLevel world, Vec3 center, int timer) {
        DustParticleOptions darkDust = new DustParticleOptions(new Vector3f(0.1f, 0.1f, 0.2f), 1.5f);
        // Two arms turning inward: the radius shrinks as the timer runs out.
        double radius = BLAST_RADIUS * (0.3 + 0.7 * timer / VORTEX_TICKS);
        for (int arm = 0; arm < 2; arm++) {
            // The two arms sit half a turn apart, and their angle moves 0.6 radians per tick.
            double angle = timer * 0.6 + arm * Math.PI;
            for (int step = 0; step < 6; step++) {
                double a = angle + step * 0.35;
                // Each arm has six points, each 0.35 radians further round and 1/8 of the radius
                // further in, down to 0.375 of the radius.
                double r = radius * (1.0 - step / 8.0);
                double x = center.x + Math.cos(a) * r;
                double z = center.z + Math.sin(a) * r;
                LostSagaParticleHelper.force(world, LostSagaItemModParticleTypes.GALAXY_HAT_PARTICLE.get(), x, center.y + 0.3, z, 1, 0, 0, 0, 0);
                LostSagaParticleHelper.force(world, darkDust, x, center.y + 0.2, z, 1, 0.05, 0.05, 0.05, 0);
            }
        }
        LostSagaParticleHelper.force(world, ParticleTypes.PORTAL, center.x, center.y + 1.0, center.z, 8, radius * 0.5, 0.5, radius * 0.5, -0.5);
    }

    private static void explode(ServerLevel world, ServerPlayer player, Vec3 center, float damage) {
        // Falls back to level 1 damage when the stored value is missing, since getFloat then gives
        // 0.
        if (damage <= 0) damage = getRawDamage(1);
        LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION_EMITTER, center.x, center.y + 1.0, center.z, 1, 0, 0, 0, 0);
        LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, center.x, center.y + 1.0, center.z, 40, 2.0, 1.0, 2.0, 0.1);
        LostSagaParticleHelper.force(world, LostSagaItemModParticleTypes.GALAXY_HAT_PARTICLE.get(), center.x, center.y + 1.0, center.z, 30, 2.0, 1.0, 2.0, 0.05);
        world.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 2.0f, 0.9f);

        // The box spans from 1 block below to 3 above the centre; inside it, the 4-block limit is
        // checked on horizontal distance only.
        AABB blastBox = new AABB(center.x - BLAST_RADIUS, center.y - 1.0, center.z - BLAST_RADIUS, center.x + BLAST_RADIUS, center.y + 3.0, center.z + BLAST_RADIUS);
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, blastBox, e -> e.isAlive() && !isAlly(e, player));
        for (LivingEntity victim : targets) {
            double dx = victim.getX() - center.x;
            double dz = victim.getZ() - center.z;
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist > BLAST_RADIUS) continue;
            // Invulnerability frames are cleared so the blast lands in full.
            victim.invulnerableTime = 0;
            victim.hurt(world.damageSources().playerAttack(player), damage);
            // A victim exactly at the centre is only thrown up.
            if (dist != 0) {
                dx /= dist;
                dz /= dist;
            }
            // The throw is added to the victim's existing velocity: 1 block per tick outward along
            // the unit direction, plus 0.5 up.
            victim.setDeltaMovement(victim.getDeltaMovement().add(dx * 1.0, 0.5, dz * 1.0));
            victim.hurtMarked = true;
        }
    }

    private static void cancelVortex(ServerPlayer player) {
        // Called on death, logout and login; the cooldown counter is left as it is.
        CompoundTag pData = player.getPersistentData();
        // The cooldown is already running, so only the vortex itself is dropped.
        pData.putInt("GalaxyRobe_AnimTimer", 0);
        pData.remove("GalaxyRobe_DMG");
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) cancelVortex(player);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) cancelVortex(player);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancelVortex(player);
            // The vanilla cooldown overlay starts empty after login, so it is rebuilt from the
            // remaining persistent ticks.
            int cd = player.getPersistentData().getInt("GalaxyRobe_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.GALAXY_ROBE.get(), cd);
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class GalaxyRobeTooltip {
        /**
         * Runs last among the tooltip listeners, so the list it rewrites already holds their
         * lines.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.GALAXY_ROBE.get()) return;

            int lvl = getLevel(stack);
            // The title and the Defense line show the raw level, while damage and cooldown treat
            // level 0 as 1.
            int effectiveLvl = Math.max(1, lvl);

            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // Shows the armor cooldown reduction, the same one the cast uses.
            float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getArmorCdr(p) : 0f;
            float bonusDmg = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getDamageBonus(p) : 0f;
            float finalCdSec = getRawCdTicks(effectiveLvl) / 20f * (1.0f - cdr);
            float finalDmg = getRawDamage(effectiveLvl) * (1.0f + bonusDmg);

            String bonusText = bonusDmg > 0 ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";
            String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";

            MutableComponent iconComp = Component.literal("\uE001")
                    .withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:galaxy_robe")).withColor(0xFFFFFF));
            // Replaces the name line with the font icon and the level when the list has one.
            if (!event.getToolTip().isEmpty()) {
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eGalaxy Robe +" + lvl)));
            }

            String pad = "§r         ";
            // New lines go in from index 1, right under the title.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + lvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Galaxy vortex pulls enemies in, then explodes"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + clean(finalDmg) + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + clean(finalCdSec) + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
        }
    }
}
