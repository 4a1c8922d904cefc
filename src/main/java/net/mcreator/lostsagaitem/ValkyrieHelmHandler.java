/*
 * Runs a helmet skill for the player wearing the Valkyrie helm. `castSkill` checks the cooldown,
 * the animation timer and the gauge, then stores a cooldown and a 13-tick animation timer in the
 * player's persistent data, along with the evolution level at cast time. The player tick handler
 * counts those values down, keeps a movement-speed modifier in step with gear level, and fires the
 * area buff on the last animation tick. The buff writes timers into each ally's persistent data,
 * and the entity tick handler turns those timers into attribute modifiers until they expire. A
 * client-only nested class rewrites the helm's tooltip using the same cooldown formula.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.Lsbuff2Procedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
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
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class ValkyrieHelmHandler {

    /**
     * These fixed ids let each tick find, replace or remove the same modifier instead of stacking
     * new copies.
     */
    private static final ResourceLocation VALKYRIE_ATTACK_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "valkyrie_evo_attack");
    private static final ResourceLocation VALKYRIE_ATTACK_SKILL_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "valkyrie_evo_attack_skill");
    private static final ResourceLocation VALKYRIE_HEALTH_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "valkyrie_evo_health");

    // ==========================================================
    // 🔥 HÀM KIỂM TRA ALLY (HỖ TRỢ SUMMON MOBS)
    // ==========================================================
    private static boolean isAlly(Entity e, Player owner) {
        // Counts as allies the owner itself, players the owner is allied to, tamables it owns, any
        // armor stand, any entity type whose path contains "summon", and entities whose persistent
        // data stores the owner's UUID under either key; a null owner yields false.
        if (owner == null) return false;
        if (e == owner) return true;

        // 1. Kiểm tra Player đồng minh / Pet
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;

        // Armor stands pass as allies, so they also receive the heal, effects and buff timers.
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;

        // 2. Kiểm tra theo ID chứa "summon" hoặc NBT chủ sở hữu
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();

        // This matches on the type path alone, whoever summoned the entity; a type named
        // "skeleton_summon" would count as an ally of every caster.
        if (entityId.contains("summon")) return true;

        // Each key is checked with contains before it is read, and a match on either key is
        // enough.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    // ==========================================================
    // 1. SỰ KIỆN KÍCH HOẠT SKILL (CAST)
    // ==========================================================
    public static void castSkill(ServerPlayer player) {
        // A cast stops silently if another cast lock is active, no active helm is found, a timer
        // is still running, or the gauge cannot pay 3. The gauge is charged only after both timer
        // checks pass.
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.VALKYRIE_HELM.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            // Checking the animation timer too stops a second cast inside the 13-tick animation,
            // even when cooldown reduction has made the cooldown very short.
            if (pData.getInt("ValkyrieHelm_CD") > 0 || pData.getInt("Valkyrie_AnimTimer") > 0) return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            // With no custom data the tag is empty, so both the level and the evolution level read
            // as 0.
            CompoundTag itemTag = result.stack().has(DataComponents.CUSTOM_DATA)
                    ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();
            int lvl = itemTag.getInt("GearLevel");
            int evo = Math.max(0, Math.min(3, itemTag.getInt("EvolutionLevel")));

            // Level 0 is treated as level 1 for the cooldown and speed formulas.
            int effectiveLvl = Math.max(1, lvl);
            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);

            // Level 1 gives 700 ticks. Level 15 gives 700 - round(14 × 13.793) = 700 - 193 = 507
            // ticks. Level 30 gives 700 - 400 = 300 ticks.
            int rawCd = 700 - Math.round((effectiveLvl - 1) * (400f / 29f));
            // For example, 300 ticks with cdr 0.2 gives round(240.0) = 240 ticks.
            int finalCd = Math.round(rawCd * (1.0f - cdr));

            // The cast gate reads only this NBT counter; the item cooldown below is given the same
            // length.
            pData.putInt("ValkyrieHelm_CD", finalCd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.VALKYRIE_HELM.get(), finalCd);

            // The lock and the animation timer both use 13 ticks, and the buff fires in the tick
            // handler when the timer reaches its last tick. The evolution level is cached now, so
            // the buff uses the value from cast time.
            GlobalCastHandler.lockPlayerCast(player, 13);
            Lsbuff2Procedure.execute(player);
            pData.putInt("Valkyrie_AnimTimer", 13);
            pData.putInt("ValkyrieEvoCache", evo);
        });
    }

    // ==========================================================
    // 2. SỰ KIỆN GAME TICK (SERVER)
    // ==========================================================
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server players are handled, so the cast below can use ServerLevel directly.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();

        // 🔥 1. TỰ ĐỘNG TRỪ THỜI GIAN CHỜ (COOLDOWN)
        int cd = nbt.getInt("ValkyrieHelm_CD");
        // The cooldown decrements every tick whether or not the helm is worn, so it keeps running
        // after the helm is taken off.
        if (cd > 0) nbt.putInt("ValkyrieHelm_CD", cd - 1);

        // 2. TỰ ĐỘNG DUY TRÌ TỐC ĐỘ CHẠY
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // Rebuilding the same id each tick means the check below finds the existing modifier
        // rather than adding a duplicate.
        ResourceLocation idSpeed = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "valkyrie_helm_speed");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.VALKYRIE_HELM.get())
                .ifPresentOrElse(r -> {
                    int lvl = r.stack().has(DataComponents.CUSTOM_DATA)
                            ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                            : 0;
                    int effectiveLvl = Math.max(1, lvl);
                    // Each effective level adds 1% of base speed through ADD_MULTIPLIED_BASE;
                    // level 10 gives 0.10, or +10%.
                    double speedBonus = effectiveLvl * 0.01;

                    if (speedAttr != null) {
                        net.minecraft.world.entity.ai.attributes.AttributeModifier mod = speedAttr.getModifier(idSpeed);
                        // The modifier is rebuilt only when it is missing or its amount differs by
                        // more than 0.001, which avoids a remove-and-add every tick.
                        if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                            speedAttr.removeModifier(idSpeed);
                            speedAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                                    idSpeed, speedBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                        }
                    }
                }, () -> {
                    // Once the helm is no longer active, its speed bonus is dropped.
                    if (speedAttr != null && speedAttr.hasModifier(idSpeed)) {
                        speedAttr.removeModifier(idSpeed);
                    }
                });

        // 3. GIẢI PHÓNG HIỆU ỨNG CHIÊU THỨC (SAU KHI MÚA XONG)
        int animTimer = nbt.getInt("Valkyrie_AnimTimer");
        if (animTimer > 0) {
            nbt.putInt("Valkyrie_AnimTimer", animTimer - 1);
            // A value of 1 means this tick brings the timer to 0, so the buff fires exactly once,
            // 13 player ticks after the cast.
            if (animTimer == 1) {
                LsstopProcedure.execute(player);
                // The cached value is clamped again because it is read back from NBT; a missing
                // cache reads as 0, which is no evolution.
                executeValkyrieBuff(world, player, Math.max(0, Math.min(3, nbt.getInt("ValkyrieEvoCache"))));
                nbt.remove("ValkyrieEvoCache");
            }
        }
    }

    /**
     * Plays the burst effects, then buffs every ally inside the player's bounding box grown by 5
     * blocks on each side. The area is a box, not a sphere, so corner targets can be further than
     * 5 blocks away.
     */
    private static void executeValkyrieBuff(ServerLevel world, ServerPlayer player, int evo) {
        double radius = 5.0;

        LostSagaParticleHelper.force(world,
                ParticleTypes.FLASH,
                player.getX(), player.getEyeY(), player.getZ(),
                1, 0, 0, 0, 0);

        world.playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.2f, 1.5f);
        world.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.5f, 0.8f);

        org.joml.Vector3f colorGold = new org.joml.Vector3f(1.0f, 0.8f, 0.2f);
        org.joml.Vector3f colorWhite = new org.joml.Vector3f(1.0f, 1.0f, 1.0f);

        // Angles 0 to 356 in steps of 4 give 90 steps. Each step places a dust particle on the
        // 5-block ring at foot height + 0.2, and an end rod particle at half that radius at height
        // + 1.
        for (int i = 0; i < 360; i += 4) {
            double rad = Math.toRadians(i);
            double xOff = Math.cos(rad) * radius;
            double zOff = Math.sin(rad) * radius;

            // Each dust particle is gold or white at random.
            org.joml.Vector3f finalColor = Math.random() > 0.5 ? colorGold : colorWhite;

            LostSagaParticleHelper.force(world,
                    new DustParticleOptions(finalColor, 1.5f),
                    player.getX() + xOff, player.getY() + 0.2, player.getZ() + zOff,
                    1, 0, 0, 0, 0);

            LostSagaParticleHelper.force(world,
                    ParticleTypes.END_ROD,
                    player.getX() + xOff * 0.5, player.getY() + 1.0, player.getZ() + zOff * 0.5,
                    1, 0, 0, 0, 0.05);
        }

        AABB area = player.getBoundingBox().inflate(radius);
        // The caster is inside this box and isAlly returns true for the owner, so the caster is
        // buffed too.
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area);

        for (LivingEntity target : targets) {
            // 🔥 GỌI HÀM KIỂM TRA ALLY THỐNG NHẤT
            if (isAlly(target, player)) {
                // Cấp Effect Phe Ta và Hồi máu
                target.heal(10.0f);
                // Amplifier 1 means level II, lasting 200 ticks, with the ambient and
                // visible-particle flags both false.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 1, false, false));
                target.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 200, 1, false, false));

                // Timer buff cơ bản (200 tick)
                target.getPersistentData().putInt("ValkyrieBuffTimer", 200);

                // Evolution: buff chỉ số cho mục tiêu trong tầm (1200 tick)
                if (evo >= 1) target.getPersistentData().putInt("ValkyrieAttackBuffTimer", 1200);
                // The evolution checks are cumulative: evolution 3 sets all three 1200-tick
                // timers, while evolution 1 sets only the attack timer.
                if (evo >= 2) target.getPersistentData().putInt("ValkyrieAttackSkillBuffTimer", 1200);
                if (evo >= 3) {
                    target.getPersistentData().putInt("ValkyrieHealthBuffTimer", 1200);
                    // At evolution 3 the immediate heal totals 20.
                    target.heal(10.0f);
                }

                world.playSound(null, target.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0f, 1.2f);
            }
        }
    }

    // ==========================================================
    // 📡 PHẦN 1: TRẠM QUẢN LÝ BUFF VALKYRIE
    // ==========================================================
    private static void applyOrRefresh(AttributeInstance attr, ResourceLocation id, double amount, AttributeModifier.Operation op) {
        // Entities without the attribute are skipped. Transient modifiers are not saved, so the
        // timers alone decide whether the modifier is applied again each tick.
        if (attr == null) return;
        AttributeModifier old = attr.getModifier(id);
        // The same 0.001 tolerance as the speed modifier avoids rebuilding a modifier whose amount
        // has not changed.
        if (old == null || Math.abs(old.amount() - amount) > 0.001) {
            attr.removeModifier(id);
            attr.addTransientModifier(new AttributeModifier(id, amount, op));
        }
    }

    private static void removeModifier(AttributeInstance attr, ResourceLocation id) {
        if (attr != null && attr.hasModifier(id)) attr.removeModifier(id);
    }

    /**
     * Returns the value from before the decrement and deletes the key once it runs out. For
     * example, 200 stores 199 and returns 200, 1 removes the key and returns 1, so the buff stays
     * active through its final tick, and a missing key returns 0.
     */
    private static int tickTimer(CompoundTag nbt, String key) {
        int value = nbt.getInt(key);

        if (value <= 0) return 0;

        if (value <= 1) {
            nbt.remove(key);
        } else {
            nbt.putInt(key, value - 1);
        }

        return value;
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // This runs for every living entity on the server each tick. Entities with no timers read
        // 0, so their only work is removing any leftover modifiers.
        if (event.getEntity() instanceof LivingEntity target && !target.level().isClientSide()) {
            CompoundTag nbt = target.getPersistentData();

            // ==========================================================
            // ⏱️ PHẦN 1: BỘ NÃO QUẢN LÝ THỜI GIAN BUFF
            // Đếm thời gian của TẤT CẢ các hiệu ứng trước
            // ==========================================================
            int buffTimer = tickTimer(nbt, "ValkyrieBuffTimer");
            int attackTimer = tickTimer(nbt, "ValkyrieAttackBuffTimer");
            int skillTimer = tickTimer(nbt, "ValkyrieAttackSkillBuffTimer");
            int healthTimer = tickTimer(nbt, "ValkyrieHealthBuffTimer");

            // ==========================================================
            // ⚔️ PHẦN 2: BƠM CHỈ SỐ
            // ==========================================================

            // ⚔️ 1. ATTACK (+10) [Gán Cố định từ Helm]
            if (attackTimer > 0) {
                // The attack bonus is a flat +10 via ADD_VALUE, kept on while the evolution-1
                // timer is running.
                applyOrRefresh(target.getAttribute(Attributes.ATTACK_DAMAGE),
                        VALKYRIE_ATTACK_ID, 10.0, AttributeModifier.Operation.ADD_VALUE);
            } else {
                removeModifier(target.getAttribute(Attributes.ATTACK_DAMAGE), VALKYRIE_ATTACK_ID);
            }

            // ⚔️ 2. ATTACK SKILL (+20) [Gán Cố định từ Helm]
            AttributeInstance attackSkillAttr = LostSagaAttributeAccess.instance(
                    target,
                    LostSagaAttributeAccess.attackSkillHolder()
            );

            // The null checks in applyOrRefresh and removeModifier cover an entity that lacks this
            // attribute.
            if (skillTimer > 0) {
                applyOrRefresh(attackSkillAttr,
                        VALKYRIE_ATTACK_SKILL_ID, 20.0, AttributeModifier.Operation.ADD_VALUE);
            } else {
                removeModifier(attackSkillAttr, VALKYRIE_ATTACK_SKILL_ID);
            }

            // ❤️ 3. HEALTH (+10)
            AttributeInstance maxHealthAttr = target.getAttribute(Attributes.MAX_HEALTH);
            if (healthTimer > 0) {
                applyOrRefresh(maxHealthAttr, VALKYRIE_HEALTH_ID, 10.0, AttributeModifier.Operation.ADD_VALUE);
            } else if (maxHealthAttr != null && maxHealthAttr.hasModifier(VALKYRIE_HEALTH_ID)) {
                // When the health bonus ends, current health is clamped to the new maximum. For
                // example, 30 of 30 with the buff becomes 20 of 20.
                maxHealthAttr.removeModifier(VALKYRIE_HEALTH_ID);
                if (target.getHealth() > target.getMaxHealth()) target.setHealth(target.getMaxHealth());
            }

            // ✨ 4. VFX (HÀO QUANG PHÉP THUẬT NHẸ ÂM THẦM)
            if (buffTimer > 0 || attackTimer > 0 || skillTimer > 0 || healthTimer > 0) {
                // This cast holds because the client-side check above limits this code to the
                // server.
                ServerLevel world = (ServerLevel) target.level();
                // Chu kỳ hiệu ứng 3 Tick
                if (target.tickCount % 3 == 0) {
                    // Particles are centred halfway up the target's bounding box, every third
                    // tick.
                    double py = target.getY() + (target.getBbHeight() / 2.0);

                    // Bỏ qua nếu Particle chưa đăng ký
                    SimpleParticleType trialParticle = (SimpleParticleType) BuiltInRegistries.PARTICLE_TYPE.get(
                            ResourceLocation.parse("minecraft:trial_spawner_detection")
                    );

                    // The particle is spawned only when the registry lookup returns a non-null
                    // type.
                    if (trialParticle != null) {
                        LostSagaParticleHelper.force(world,
                                trialParticle,
                                target.getX(), py, target.getZ(),
                                1, 0.3, 0.3, 0.3, 0.02);
                    }
                }
            }
        }
    }

    // ==========================================================
    // 3. TOOLTIP HIỂN THỊ 3 CẤP ĐỘ TIẾN HÓA
    // ==========================================================
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ValkyrieTooltip {
        /**
         * LOWEST priority makes this run after other tooltip listeners, so it can rewrite the
         * lines they added, including any "Slot:" line.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            // Only the Valkyrie helm's tooltip is changed.
            if (stack.getItem() != LostSagaItemModItems.VALKYRIE_HELM.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = Math.max(0, Math.min(3, tag.getInt("EvolutionLevel")));

            int effectiveLvl = Math.max(1, lvl);

            // Any existing "Slot:" line is removed so the one inserted below does not appear
            // twice.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // If there is no player for the event, cooldown reduction is taken as 0.
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0f;

            // This uses the cast formula, converted to seconds. Level 30 gives 300/20 = 15 s; with
            // cdr 0.25 that becomes 11.25, rounded to 11.3. The cast rounds ticks after applying
            // cdr, so the shown value can differ slightly from the real one.
            float rawCdSec = (700f - Math.round((effectiveLvl - 1) * (400f / 29f))) / 20f;
            float finalCdSec = rawCdSec * (1.0f - cdr);
            float cdRounded = Math.round(finalCdSec * 10f) / 10f;
            // A whole number like 15.0 is shown as "15"; other values keep their one decimal
            // place.
            String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int) cdRounded) : String.valueOf(cdRounded);
            // For example, cdr 0.25 appends " §a(-25%)"; with no reduction nothing is appended.
            String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";

            String pad = "§r         ";
            // The icon is a private-use character drawn with the item's custom font.
            MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:valkyrie_helm")).withColor(0xFFFFFF));

            if (evo > 0) {
                String roman = (evo == 1) ? "I" : (evo == 2 ? "II" : "III");
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dValkyrie Helm +" + lvl + " Evolution " + roman)));
            } else {
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eValkyrie Helm +" + lvl)));
            }

            // The index increases with each insert, so the new lines appear in order right after
            // the name, ahead of the tooltip's remaining lines.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            // The speed shown is the effective level, matching the 1%-per-level modifier in the
            // tick handler.
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + effectiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));

            event.getToolTip().add(i++, Component.literal("§fCast: Increases HP, damage, and movement speed for you and your allies"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));

            // Screen is a client class; it can be referenced here because this subscriber is
            // registered only on the client distribution.
            if (net.minecraft.client.gui.screens.Screen.hasShiftDown()) {
                event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
                event.getToolTip().add(i++, Component.literal("§7Evo I : Grants Attack +10 Buff"));
                event.getToolTip().add(i++, Component.literal("§7Evo II : Grants Attack Skill +20%"));
                event.getToolTip().add(i++, Component.literal("§7Evo III : Grants Health +10"));
            } else {
                event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
            }
        }
    }
}
