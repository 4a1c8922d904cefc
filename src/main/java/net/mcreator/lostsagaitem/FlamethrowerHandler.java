/*
 * Runs a timed flamethrower skill for an equipped accessory, with all state kept in the player's
 * persistent data. executeCast checks the active flag, cooldown and gauge, then stores the active
 * flag, timer, damage, cooldown and locked hotbar slot. Each server tick, onPlayerTickPost counts
 * the cooldown down, holds the slot, draws particles and, every 10 ticks, damages non-allies in a
 * cone; cancelSkill ends it at timer zero, death or logout. While active, attack and interact
 * events are cancelled. A client-only nested class rebuilds the tooltip from the same level
 * formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Locale;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsflamethrowProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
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
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class FlamethrowerHandler {

    /**
     * Passed to tryConsumeGauge on each cast; the tooltip prints a literal 3, so both must change
     * together.
     */
    private static final double GAUGE_COST = 3.0;
    /**
     * Fixed id for the fall-damage modifier, so later ticks can find, replace or remove the same
     * modifier.
     */
    private static final ResourceLocation DEX_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "flamethrower_dexterity");

    /**
     * Excludes entities from flame damage: self, team-allied players, the owner's tamed pets,
     * armor stands, and entities whose persistent data names the owner's UUID. A player who is not
     * a team ally returns false before the UUID checks, and a null owner makes nothing an ally.
     */
    private static boolean isAlly(Entity entity, Player owner) {
        if (owner == null) return false;
        if (entity == owner) return true;
        if (entity instanceof Player player) {
            if (owner.getTeam() != null && player.getTeam() != null && owner.getTeam().isAlliedTo(player.getTeam())) return true;
            return false;
        }
        if (entity instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (entity instanceof ArmorStand) return true;

        ResourceLocation entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        String eId = entityId.getPath().toLowerCase();
        CompoundTag nbt = entity.getPersistentData();

        // 召唤物严格验证
        if (eId.contains("summon") && !eId.contains("boss")) {
            if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
            if (nbt.contains("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;
        }

        // These checks apply to every non-player entity; getUUID reads the stored key as a UUID
        // tag.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;
        return false;
    }

    /**
     * GearLevel clamped to 1..30; a stack without custom data, or with no GearLevel (getInt gives
     * 0), casts at level 1.
     */
    private static int getEffectiveLevel(ItemStack stack) {
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            return Math.max(1, Math.min(30, tag.getInt("GearLevel")));
        }
        return 1;
    }

    /**
     * Same tag clamped to 0..30, so an unlevelled item gives no passive bonus.
     */
    private static int getPassiveLevel(ItemStack stack) {
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            return Math.max(0, Math.min(30, tag.getInt("GearLevel")));
        }
        return 0;
    }

    /**
     * Linear from 60 ticks (3s) at level 1 to 100 ticks (5s) at level 30; level 15 gives 60 +
     * round(14 × 40/29 = 19.3) = 79 ticks.
     */
    private static int getDurationTicks(int effectiveLvl) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        return 60 + Math.round((lvl - 1) * (40f / 29f));
    }

    /**
     * Base falls from 500 ticks at level 1 to 300 at level 30, then is scaled by 1 − cdr; level 30
     * with cdr 0.2 gives round(300 × 0.8) = 240 ticks.
     */
    private static int getCdTicks(int effectiveLvl, float cdr) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        int rawCd = 500 - Math.round((lvl - 1) * (200f / 29f));
        return Math.round(rawCd * (1.0f - cdr));
    }

    // 获取未受减CD影响的纯粹基础秒数
    private static float getCdSecRaw(int effectiveLvl) {
        // Uses the same rounding as getCdTicks, so the tooltip matches the real cooldown: level 30
        // gives 300 / 20 = 15.0s.
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        return (500 - Math.round((lvl - 1) * (200f / 29f))) / 20f;
    }

    /**
     * 3.0 at level 1 rising to 6.0 at level 30, then multiplied by 1 + bonusDmg; level 30 with a
     * 0.5 bonus gives 9.0.
     */
    private static float getDamage(int effectiveLvl, float bonusDmg) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        float rawDmg = 3.0f + (lvl - 1) * (3.0f / 29f);
        return rawDmg * (1.0f + bonusDmg);
    }

    private static String clean(float value) {
        // Locale.ROOT forces a dot separator; stripping ".0" turns 15.0 into "15" while 3.5 stays
        // "3.5".
        return String.format(Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    public static void executeCast(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;
        CompoundTag pData = player.getPersistentData();
        // Blocks recasting while the flame runs and overlapping any other skill tracked by
        // GlobalCastHandler.
        if (pData.getBoolean("FlamethrowerActive") || GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FLAMETHROWER.get()).ifPresent(result -> {
            // Cooldown is checked before the gauge, so a cast refused on cooldown spends no gauge.
            if (pData.getInt("Flamethrower_CD") > 0) return;

            if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) return;

            ItemStack stack = result.stack();
            int effectiveLvl = getEffectiveLevel(stack);

            float cdr = GlobalSkillDamageHelper.getAccCdr(player);
            float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);

            int durTicks = getDurationTicks(effectiveLvl);
            int finalCd = getCdTicks(effectiveLvl, cdr);
            float finalDmg = getDamage(effectiveLvl, bonusDmg);

            int currentSlot = player.getInventory().selected;
            // Remembered so the tick handler can pin the held slot for the whole duration.
            pData.putInt("FlameLockedSlot", currentSlot);

            // Fires the first burst at once; the tick handler repeats it every 10 ticks.
            LsflamethrowProcedure.execute(player);
            pData.putBoolean("FlamethrowerActive", true);
            pData.putInt("FlamethrowerTimer", durTicks);
            pData.putFloat("Flamethrower_DMG", finalDmg);
            // Cooldown starts counting at cast time and keeps ticking during the flame, so the
            // duration uses up part of it.
            pData.putInt("Flamethrower_CD", finalCd);
            // Long vanilla cooldown shown on the item only while active; cancelSkill swaps it for
            // the remaining real cooldown.
            player.getCooldowns().addCooldown(LostSagaItemModItems.FLAMETHROWER.get(), 999999);
        });
    }

    @SubscribeEvent
    public static void onPlayerTickPost(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag pData = player.getPersistentData();

        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        // The passive runs whether or not the skill is active, and is removed as soon as the item
        // is no longer found.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FLAMETHROWER.get()).ifPresentOrElse(result -> {
            int passiveLvl = getPassiveLevel(result.stack());
            // Each level lowers the fall-damage multiplier by 1% of its base via
            // ADD_MULTIPLIED_BASE; level 10 gives −0.10.
            double dexBonus = -0.01 * passiveLvl;
            if (fallAttr != null) {
                AttributeModifier mod = fallAttr.getModifier(DEX_ID);
                // Rebuilds only when missing or stale by more than 0.001, so a steady level does
                // not replace the modifier every tick.
                if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
                    fallAttr.removeModifier(DEX_ID);
                    if (passiveLvl > 0) fallAttr.addTransientModifier(new AttributeModifier(DEX_ID, dexBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                }
            }
        }, () -> {
            if (fallAttr != null && fallAttr.hasModifier(DEX_ID)) fallAttr.removeModifier(DEX_ID);
        });

        int cd = pData.getInt("Flamethrower_CD");
        // One tick per server tick, independent of the active flag, so cooldown also drains during
        // the flame.
        if (cd > 0) pData.putInt("Flamethrower_CD", cd - 1);

        if (pData.getBoolean("FlamethrowerActive")) {
            int timer = pData.getInt("FlamethrowerTimer");
            ServerLevel level = (ServerLevel) player.level();

            int lockedSlot = pData.getInt("FlameLockedSlot");
            // Forces the stored slot back and tells the client, so switching items mid-cast is
            // undone the same tick.
            if (player.getInventory().selected != lockedSlot) {
                player.getInventory().selected = lockedSlot;
                player.connection.send(new ClientboundSetCarriedItemPacket(lockedSlot));
            }

            // Sound and procedure every 10 ticks: a 60-tick duration fires at 60, 50, …, 10, six
            // times in all.
            if (timer > 0 && timer % 10 == 0) {
                LsflamethrowProcedure.execute(player);
                level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.8f, 1.2f);
                level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.5f, 0.8f);
            }

            Vec3 eyePos = player.getEyePosition();
            Vec3 look = player.getLookAngle().normalize();

            // Thirteen sample points from 1 to 7 blocks; Gaussian jitter grows 0.15 per block
            // (1.05 at 7 blocks), −0.2 drops the stream below eye level, and smoke appears past 3
            // blocks.
            for (double distance = 1.0; distance <= 7.0; distance += 0.5) {
                double spread = distance * 0.15;
                double px = eyePos.x + (look.x * distance) + (level.random.nextGaussian() * spread);
                double py = eyePos.y + (look.y * distance) + (level.random.nextGaussian() * spread) - 0.2;
                double pz = eyePos.z + (look.z * distance) + (level.random.nextGaussian() * spread);

                LostSagaParticleHelper.force(level, ParticleTypes.FLAME, px, py, pz, 2, 0.1, 0.1, 0.1, 0.05);
                if (distance > 3.0) {
                    LostSagaParticleHelper.force(level, ParticleTypes.LARGE_SMOKE, px, py, pz, 1, 0.2, 0.2, 0.2, 0.02);
                }
            }

            if (timer > 0 && timer % 10 == 0) {
                float dmg = pData.getFloat("Flamethrower_DMG");
                // Falls back to the level-1 damage if the stored value is missing or non-positive.
                if (dmg <= 0) dmg = 3.0f;

                Vec3 startPos = player.position();
                // Coarse prefilter: the player's box swept 7 blocks along the look vector and
                // widened by 2 on every side.
                AABB hitBox = player.getBoundingBox().expandTowards(look.scale(7.0)).inflate(2.0);

                List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, hitBox, entity -> entity.isAlive() && !isAlly(entity, player));

                for (LivingEntity victim : targets) {
                    Vec3 dirToTarget = victim.position().subtract(startPos).normalize();
                    // A dot product above 0.5 keeps targets within about 60° of the look
                    // direction, measured from the player's feet; a target at exactly the same
                    // position normalizes to zero and is skipped.
                    if (look.dot(dirToTarget) > 0.5) {
                        // Clears the post-hurt immunity so a hit every 10 ticks is not absorbed by
                        // the previous hit's window.
                        victim.invulnerableTime = 0;
                        victim.hurt(level.damageSources().playerAttack(player), dmg);
                        victim.igniteForSeconds(5.0f);
                        victim.hurtMarked = true;
                        // Hit mobs switch their target to the caster.
                        if (victim instanceof Mob mob) mob.setTarget(player);
                    }
                }
            }

            // The timer is decremented after the damage check, so the run ends on the tick after
            // the timer reaches zero.
            if (timer <= 0) cancelSkill(player);
            else pData.putInt("FlamethrowerTimer", timer - 1);
        }
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // These five handlers cancel melee, block breaking and item, block and entity use while
        // the flag is set, leaving the flame as the only action.
        if (event.getEntity().getPersistentData().getBoolean("FlamethrowerActive")) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity().getPersistentData().getBoolean("FlamethrowerActive")) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity().getPersistentData().getBoolean("FlamethrowerActive")) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity().getPersistentData().getBoolean("FlamethrowerActive")) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity().getPersistentData().getBoolean("FlamethrowerActive")) event.setCanceled(true);
    }

    /**
     * Guarded by the active flag, so a second call from death, logout or the timer does nothing.
     */
    private static void cancelSkill(ServerPlayer player) {
        CompoundTag pData = player.getPersistentData();
        if (!pData.getBoolean("FlamethrowerActive")) return;
        pData.putBoolean("FlamethrowerActive", false);
        pData.putInt("FlamethrowerTimer", 0);
        LsstopProcedure.execute(player);

        int lockedSlot = pData.getInt("FlameLockedSlot");
        // Restores the locked slot server-side; the tick handler already kept the client synced.
        player.getInventory().selected = lockedSlot;

        player.getCooldowns().removeCooldown(LostSagaItemModItems.FLAMETHROWER.get());
        int realCd = pData.getInt("Flamethrower_CD");
        // When no cooldown remains, 500 ticks is used as the displayed vanilla cooldown.
        if (realCd <= 0) realCd = 500;
        player.getCooldowns().addCooldown(LostSagaItemModItems.FLAMETHROWER.get(), realCd);

        // Flamethrower_CD is kept on purpose so the real cooldown keeps counting after the skill
        // ends.
        pData.remove("FlameLockedSlot");
        pData.remove("Flamethrower_DMG");
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) if (player.getPersistentData().getBoolean("FlamethrowerActive")) cancelSkill(player);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Persistent data survives relogging, so any active state is dropped and the vanilla
        // cooldown display is rebuilt from the stored remaining cooldown.
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag data = player.getPersistentData();
            data.putBoolean("FlamethrowerActive", false);
            data.putInt("FlamethrowerTimer", 0);
            data.remove("FlameLockedSlot");
            data.remove("Flamethrower_DMG");
            player.getCooldowns().removeCooldown(LostSagaItemModItems.FLAMETHROWER.get());
            int cd = data.getInt("Flamethrower_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.FLAMETHROWER.get(), cd);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) if (player.getPersistentData().getBoolean("FlamethrowerActive")) cancelSkill(player);
    }

    /**
     * Client-only tooltip; it mirrors the server formulas but reads cdr and bonus from the viewing
     * player.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class FlamethrowerTooltip {
        /**
         * Lowest priority so other handlers have added their lines before this one rewrites the
         * tooltip.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.FLAMETHROWER.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            // Raw level: the title shows it unclamped, while the formulas use the clamped copies.
            int lvl = tag.getInt("GearLevel");

            int effectiveLvl = Math.max(1, Math.min(30, lvl));
            int passiveLvl = Math.max(0, Math.min(30, lvl));

            // Drops any existing slot line before a fresh one is inserted below.
            event.getToolTip().removeIf(component -> component.getString().contains("Slot:"));

            float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getAccCdr(p) : 0.0f;
            float bonusDmg = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;

            float durSec = getDurationTicks(effectiveLvl) / 20f;

            // 分离出原始CD绝对值，并计算受减CD后的最终秒数
            float finalCdSec = getCdSecRaw(effectiveLvl) * (1.0f - cdr);

            float finalDmg = getDamage(effectiveLvl, bonusDmg);

            String durText = clean(durSec);
            String dmgText = clean(finalDmg);
            String cdText = clean(finalCdSec);

            // Percentages are truncated, so a 0.255 bonus shows as +25%.
            String bonusText = (bonusDmg > 0) ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";
            String cdrText = (cdr > 0) ? " §a(-" + (int)(cdr * 100) + "%)" : "";

            // Single glyph drawn in the mod's custom font, used as the item icon in the title
            // line.
            MutableComponent iconComp = Component.literal("\ue001").withStyle(style -> style.withFont(ResourceLocation.parse("lost_saga_item:flamethrower")).withColor(0xFFFFFF));

            if (!event.getToolTip().isEmpty()) {
                // Replaces the first tooltip line with the icon and level.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eFlamethrower +" + lvl)));
            }

            int i = 1;
            // Padding shifts these lines right of the icon glyph; i advances so each line lands
            // directly after the previous one.
            String pad = "§r         ";

            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));

            event.getToolTip().add(i++, Component.literal("§fCast: Shoot a flamethrower"));
            event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));

            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            // Literal copy of GAUGE_COST.
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
        }
    }
}
