/*
 * Runs the Knight Cape's group buff skill and the cape's passive fall-damage bonus for a
 * server-side player. A cast checks cooldown and gauge, then records the cooldown, a 14-tick delay
 * and the buff duration in persistent data. The per-tick handler counts these down and releases
 * the buff when the delay ends, so the effect lands a short wind-up after the cast. The same tick
 * handler keeps a fall-damage modifier in step with the cape's level. The login handler copies the
 * stored cooldown into the item cooldown tracker, and a client-only tooltip shows duration and
 * cooldown computed from the same formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.procedures.LsbuffprayProcedure;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class KnightCapeHandler {

    // 判定是否为玩家的同盟（包括玩家本人、同队玩家、宠物、玩家建造的铁傀儡、有主实体以及召唤物）
    private static boolean isAlly(Entity e, Player owner) {
        // The checks run in order and the first match wins. Another player only counts when the
        // owner is allied to them, for example on the same team.
        if (e == owner) return true;
        if (e instanceof Player) return owner.isAlliedTo(e);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof IronGolem golem && golem.isPlayerCreated()) return true;
        if (e instanceof OwnableEntity ownable && ownable.getOwner() == owner) return true;

        // An entity whose registry path contains "summon" anywhere, in any letter case, is counted
        // as an ally whoever owns it.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon")) return true;

        return false;
    }

    /**
     * Entry point for a cast; it does nothing if the player is dead, not on the server or already
     * casting.
     */
    public static void executeServerSkill(Player playerIn) {
        // 仅对服务端玩家执行
        if (!(playerIn instanceof ServerPlayer player)) return;
        if (!player.isAlive() || player.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.KNIGHT_CAPE.get())
                .ifPresent(result -> {
                    CompoundTag nbt = player.getPersistentData();
                    // The cooldown is checked before the gauge, so no gauge is spent while the
                    // skill is still cooling down.
                    if (nbt.getInt("KnightCape_CD") > 0) return;
                    if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0D)) return;

                    int lvl = 0;
                    if (result.stack().has(DataComponents.CUSTOM_DATA)) {
                        lvl = result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
                    }
                    // Levels below 1, including a missing level, are treated as 1 for the cooldown
                    // and duration formulas.
                    int effectiveLvl = Math.max(1, lvl);

                    float cdr = GlobalSkillDamageHelper.getAccCdr(player);
                    // The cooldown falls from 600 ticks at level 1 to 300 at level 30. For
                    // example, level 10 gives round(9 * 300 / 29) = 93, so the cooldown is 507.
                    int rawCd = 600 - Math.round((effectiveLvl - 1) * 300f / 29f);
                    // Cooldown reduction scales the raw value. With 0.2 reduction, 507 becomes
                    // round(405.6) = 406 ticks.
                    int cdTicks = Math.round(rawCd * (1.0F - cdr));
                    // The buff duration rises by the same step: 200 ticks at level 1, 293 at level
                    // 10 and 500 at level 30.
                    int buffDurationTicks = 200 + Math.round((effectiveLvl - 1) * 300f / 29f);

                    // The stored count drives the tick-handler countdown and the login restore,
                    // while the item cooldown shows it to the player.
                    nbt.putInt("KnightCape_CD", cdTicks);
                    player.getCooldowns().addCooldown(LostSagaItemModItems.KNIGHT_CAPE.get(), cdTicks);

                    LsbuffprayProcedure.execute(player);

                    // The cast lock and the release delay are both 14 ticks. The pending duration
                    // is saved for the tick handler, which applies the buff when the delay runs
                    // out.
                    GlobalCastHandler.lockPlayerCast(player, 14);
                    nbt.putInt("KnightCape_Delay", 14);
                    nbt.putInt("KnightCape_PendingDuration", buffDurationTicks);

                    // 释放瞬间先播放一次前摇音效
                    ServerLevel world = (ServerLevel) player.level();
                    world.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 1.0F, 1.2F);
                });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();
        int cd = nbt.getInt("KnightCape_CD");
        // The cooldown counts down once per tick whether or not the cape is equipped.
        if (cd > 0) nbt.putInt("KnightCape_CD", cd - 1);

        int delay = nbt.getInt("KnightCape_Delay");
        if (delay > 0) {
            nbt.putInt("KnightCape_Delay", delay - 1);
            // The release fires on the tick the delay goes from 1 to 0, exactly once per cast.
            if (delay - 1 <= 0) {
                // A missing pending duration reads as 0 and is raised to 1, so the release never
                // gets a zero-length effect.
                int buffDurationTicks = Math.max(1, nbt.getInt("KnightCape_PendingDuration"));
                nbt.remove("KnightCape_PendingDuration");
                releaseKnightCapeSkill(player, buffDurationTicks);
            }
        }

        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        ResourceLocation idDex = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "knight_cape_dex");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.KNIGHT_CAPE.get()).ifPresentOrElse(r -> {
            ItemStack stack = r.stack();
            int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            // The fall-damage multiplier drops by 0.01 per level, for example by 0.1 at level 10.
            // Because the level is at least 1, a modifier is always present while the cape is
            // active.
            double dexBonus = -0.01 * effectiveLvl;

            if (fallAttr != null) {
                AttributeModifier mod = fallAttr.getModifier(idDex);
                // The modifier is only replaced when it is missing or differs by more than 0.001,
                // so a level change is picked up within a tick.
                if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
                    fallAttr.removeModifier(idDex);
                    fallAttr.addTransientModifier(new AttributeModifier(idDex, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            // Without an active cape, the fall modifier is removed; the cooldown and delay
            // countdowns above still run.
            if (fallAttr != null && fallAttr.hasModifier(idDex)) fallAttr.removeModifier(idDex);
        });
    }

    /**
     * The delayed half of the cast runs here. It checks again that the player is alive, since 14
     * ticks have passed since the cast.
     */
    private static void releaseKnightCapeSkill(ServerPlayer player, int buffDurationTicks) {
        if (!player.isAlive() || player.level().isClientSide()) return;

        ServerLevel world = (ServerLevel) player.level();

        // The caster gets the mod's knight buff for the same duration as the allies' effects.
        player.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_KNIGHT_BUFF, buffDurationTicks, 0, false, true, true));

        LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, player.getX(), player.getY() + 1.0, player.getZ(), 2, 0.5, 0.5, 0.5, 0.0);
        LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, player.getX(), player.getY() + 1.0, player.getZ(), 30, 1.0, 1.0, 1.0, 0.1);
        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.5F, 1.2F);

        double radius = 2.5;
        // The box is the player's bounding box grown by 2.5 blocks on every side. The caster is
        // inside it and passes isAlly, so the caster also gets the four effects.
        AABB buffBox = player.getBoundingBox().inflate(radius);

        List<LivingEntity> nearbyEntities = world.getEntitiesOfClass(LivingEntity.class, buffBox);
        for (LivingEntity target : nearbyEntities) {
            if (isAlly(target, player)) {
                // Amplifier 1 gives level II of each effect. Enemies and non-allied players in the
                // box get nothing.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, buffDurationTicks, 1, false, false));
                target.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, buffDurationTicks, 1, false, false));
                target.addEffect(new MobEffectInstance(MobEffects.JUMP, buffDurationTicks, 1, false, false));
                target.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, buffDurationTicks, 1, false, false));

                DustParticleOptions buffAura = new DustParticleOptions(new Vector3f(1.0F, 0.8F, 0.2F), 1.0F);
                // Twenty steps of PI/10 make one full circle of gold dust, 0.8 blocks wide, at
                // each buffed entity's feet.
                for (int i = 0; i < 20; i++) {
                    double angle = i * (Math.PI / 10);
                    double xOffset = Math.cos(angle) * 0.8;
                    double zOffset = Math.sin(angle) * 0.8;
                    LostSagaParticleHelper.force(world, buffAura, target.getX() + xOffset, target.getY() + 0.1, target.getZ() + zOffset, 1, 0, 0, 0, 0);
                }
            }
        }

        // Forty steps of PI/20 draw a full white circle at the 2.5-block radius around the caster.
        for (int i = 0; i < 40; i++) {
            double angle = i * (Math.PI / 20);
            double xOffset = Math.cos(angle) * radius;
            double zOffset = Math.sin(angle) * radius;
            LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 1.5F), player.getX() + xOffset, player.getY() + 0.1, player.getZ() + zOffset, 1, 0, 0, 0, 0);
        }
    }

    /**
     * The item cooldown is rebuilt at login from the tick count kept in persistent data, so the
     * visible cooldown matches the stored one.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("KnightCape_CD");
            if (cd > 0) {
                player.getCooldowns().addCooldown(LostSagaItemModItems.KNIGHT_CAPE.get(), cd);
            }
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class KnightCapeTooltip {
        /**
         * Runs on the client after the other tooltip listeners so that its line edits come last.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.KNIGHT_CAPE.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(1, lvl);

                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                // The cooldown reduction comes from the player viewing the tooltip, and is 0 when
                // there is none.
                float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getAccCdr(p) : 0.0f;
                // At level 1 the duration is 200 / 20 = 10 s and the raw cooldown is 30 s,
                // matching the tick formulas in the skill.
                float durSec = (200 + Math.round((effectiveLvl - 1) * 300f / 29f)) / 20f;
                float rawCdSec = (600 - Math.round((effectiveLvl - 1) * 300f / 29f)) / 20f;
                float finalCdSec = rawCdSec * (1.0F - cdr);

                // The value is formatted to one decimal with root locale, so the separator is
                // always a dot. Then ".0" is stripped, turning "30.0" into "30".
                String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
                String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
                // The reduction is shown as a truncated percent, so 0.155 prints as "-15%"; it is
                // hidden at 0.
                String cdrText = (cdr > 0) ? " §a(-" + (int)(cdr * 100) + "%)" : "";

                String pad = "§r         ";

                MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:knight_cape")).withColor(0xFFFFFF));
                // The name line is replaced with the cape's font icon and the raw, unclamped
                // level.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eKnight Cape +" + lvl)));

                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
                // The dexterity line shows the raw level, while the fall modifier above uses the
                // level clamped to at least 1.
                event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + lvl));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Increases Buff of nearby allys"));
                event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            }
        }
    }
}
