/*
 * Runs a held-item skill on the server. Right-clicking the saber spends 3 gauge and stores the
 * active flag, the timers and the cached cooldown and damage in the player's persistent data. Each
 * player tick then pins nearby non-allied living entities at fixed offsets around the caster and
 * damages them once per second. The skill ends when its timer runs out, when the saber is
 * right-clicked again, or when the player leaves the ground after the action lock. releaseDarkSeas
 * then clears that state, applies the cooldown and throws or launches caught targets. Entity ticks
 * free targets whose caster is gone, and a client-only nested class rewrites the tooltip.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Locale;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class DarkSeasSaberHandler {
    
    /**
     * The ring is drawn at this radius, but targets come from the bounding box inflated by this
     * much on every side. The catch area is therefore a box whose corners reach past the drawn
     * circle.
     */
    private static final double DARK_SEAS_RANGE = 8.0;
    /**
     * For 30 ticks (1.5 s) after casting, right-click release is refused and jump readiness is
     * held false.
     */
    private static final int DARK_SEAS_ACTION_LOCK_TICKS = 30; 

    /**
     * Reads GearLevel from custom data on every call and clamps it to 0..30. A stack without
     * custom data counts as level 0.
     */
    private static int getGearLevel(ItemStack stack) {
        return stack.has(DataComponents.CUSTOM_DATA) ? Math.max(0, Math.min(30, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel"))) : 0;
    }
    /**
     * Level 0 is scaled as level 1, so an unlevelled saber gets the base stats.
     */
    private static int getEffectiveLevel(int lvl) { return Math.max(1, Math.min(30, lvl)); }
    /**
     * Linear interpolation over the 29 steps from level 1 to 30. For example, damage at level 15
     * is 4 + 14 * (6 / 29) ≈ 6.9. When max is below min, as with cooldown, the value falls as the
     * level rises.
     */
    private static float scaleStat(float min, float max, int lvl) {
        int effectiveLvl = getEffectiveLevel(lvl);
        return min + (effectiveLvl - 1) * ((max - min) / 29f);
    }
    private static float getDamagePerSecond(int lvl) { return scaleStat(4f, 10f, lvl); }
    /**
     * Converts seconds to ticks. Level 1 gives 3.5 * 20 = 70 ticks and level 30 gives 120.
     */
    private static int getDurationTicks(int lvl) { return Math.max(1, Math.round(scaleStat(3.5f, 6f, lvl) * 20f)); }
    /**
     * Level 1 gives 200 ticks (10 s) and level 30 gives 140 ticks (7 s).
     */
    private static int getCooldownTicks(int lvl) { return Math.max(1, Math.round(scaleStat(10f, 7f, lvl) * 20f)); }
    
    /**
     * Formats one decimal place, then drops a trailing ".0", so 6.0 shows as "6" and 3.5 stays
     * "3.5".
     */
    private static String clean(float value) { return String.format(Locale.ROOT, "%.1f", value).replace(".0", ""); }

    /**
     * Draws three concentric red dust rings at radii 7.84, 8 and 8.16, each with 180 points, just
     * above the caster's feet. That is 540 particles per call.
     */
    private static void spawnDarkSeasCircle(ServerLevel world, Player player) {
        for (int i = 0; i < 180; i++) {
            double theta = i * Math.PI * 2 / 180;
            for (int r = -1; r <= 1; r++) {
                double radius = DARK_SEAS_RANGE + (r * 0.16);
                LostSagaParticleHelper.force(world, new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(1.0f, 0.0f, 0.0f), 2.0f), 
                    player.getX() + Math.cos(theta) * radius, player.getY() + 0.08, player.getZ() + Math.sin(theta) * radius, 1, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Players count as allies only through team alliance, so a non-allied player returns false
     * before the persistent-data checks. Tamed animals owned by the caster and all armor stands
     * are always spared. Any other entity is an ally when its OwnerUUID, SummonMasterUUID or
     * Master tag equals the caster's UUID.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true; 

        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();

        if (entityId.contains("summon") && !entityId.contains("boss")) {
            if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
            if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;
        }

        if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * A missing tag reads as false, so a player who never cast counts as inactive.
     */
    private static boolean isDarkSeasActive(Player player) { return player.getPersistentData().getBoolean("DarkSeasActive"); }

    private static void playLssith(Player player) { runProcedure(player, "LssithProcedure"); }
    private static void playLsstop(Player player) { runProcedure(player, "LsstopProcedure"); }

    // Invokes a generated procedure's static "execute" method by reflection, matching its parameter shape
    private static void runProcedure(Player player, String procedureClassName) {
        // Methods are tried in getMethods order, and the first execute whose parameters fit one of
        // the four shapes is invoked. Any exception, including a missing class, is swallowed, so
        // an absent procedure does nothing.
        try {
            Class<?> clazz = Class.forName("net.mcreator.lostsagaitem.procedures." + procedureClassName);
            for (java.lang.reflect.Method method : clazz.getMethods()) {
                if (method.getName().equals("execute")) {
                    Class<?>[] params = method.getParameterTypes();
                    if (params.length == 1 && params[0].isAssignableFrom(player.getClass())) {
                        method.invoke(null, player); return;
                    } else if (params.length == 1 && Entity.class.isAssignableFrom(params[0])) {
                        method.invoke(null, (Entity) player); return;
                    } else if (params.length == 5 && Entity.class.isAssignableFrom(params[4])) {
                        method.invoke(null, player.level(), player.getX(), player.getY(), player.getZ(), (Entity) player); return;
                    } else if (params.length == 0) {
                        method.invoke(null); return;
                    }
                }
            }
        } catch (Exception e) {}
    }

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickItem event) {
        // All skill state lives on the server, so client-side clicks are ignored.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack stack = event.getItemStack();
        CompoundTag nbt = player.getPersistentData();
        
        // While the skill is active, every right-click is cancelled whatever the held item. Only
        // the saber, after the action lock, releases the skill as a throw (isJump false).
        if (nbt.getBoolean("DarkSeasActive")) {
            event.setCanceled(true);
            if (nbt.getInt("DarkSeasActionLock") > 0) { event.setCancellationResult(InteractionResult.FAIL); return; }
            if (stack.getItem() == LostSagaItemModItems.DARK_SEAS_SABER.get()) {
                releaseDarkSeas(player, false);
                event.setCancellationResult(InteractionResult.SUCCESS);
            } else { event.setCancellationResult(InteractionResult.FAIL); }
            return;
        }
        
        if (stack.getItem() == LostSagaItemModItems.DARK_SEAS_SABER.get()) {
            // Cooldown is checked first so that gauge is not spent on a blocked cast.
            if (player.getCooldowns().isOnCooldown(stack.getItem())) {
                event.setCanceled(true); event.setCancellationResult(InteractionResult.FAIL); return;
            }
            // If the gauge cannot be paid, the click fails and no skill state is written.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) {
                event.setCanceled(true); event.setCancellationResult(InteractionResult.FAIL); return;
            }
            
            // Duration, cooldown and damage are fixed at cast time. Later changes to gear level or
            // skill bonus do not alter a cast in progress.
            int lvl = getGearLevel(stack);
            nbt.putBoolean("DarkSeasActive", true);
            nbt.putInt("DarkSeasTicks", getDurationTicks(lvl));
            nbt.putInt("DarkSeasCDCache", getCooldownTicks(lvl));
            nbt.putFloat("DarkSeasDamageCache", getDamagePerSecond(lvl) * (1f + GlobalSkillDamageHelper.getDamageBonus(player)));
            nbt.putInt("DarkSeasActionLock", DARK_SEAS_ACTION_LOCK_TICKS); 
            nbt.putBoolean("DarkSeasJumpReady", false);
            
            playLssith(player);
            ServerLevel world = player.serverLevel();
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EVOKER_PREPARE_WOLOLO, SoundSource.PLAYERS, 1.5F, 0.5F);
            spawnDarkSeasCircle(world, player);
            
            event.setCanceled(true); event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Runs only while DarkSeasActive is set, and counts DarkSeasTicks down once per tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        CompoundTag nbt = player.getPersistentData();
        if (!nbt.getBoolean("DarkSeasActive")) return;

        ServerPlayer serverPlayer = (ServerPlayer) player;
        ServerLevel world = (ServerLevel) player.level();
        int ticks = nbt.getInt("DarkSeasTicks");
        int actionLock = nbt.getInt("DarkSeasActionLock");

        // While the lock runs, jump readiness is forced false, so a jump started during the lock
        // does not release. After the lock, the player must touch ground once. The next tick spent
        // off the ground then releases with a knockup, and walking off a ledge counts the same
        // way.
        if (actionLock > 0) {
            nbt.putInt("DarkSeasActionLock", actionLock - 1);
            nbt.putBoolean("DarkSeasJumpReady", false); 
        } else {
            if (player.onGround()) { 
                nbt.putBoolean("DarkSeasJumpReady", true); 
            } else if (nbt.getBoolean("DarkSeasJumpReady")) { 
                releaseDarkSeas(serverPlayer, true); 
                return; 
            }
        }

        // The check reads the count before decrementing it. A stored 70 therefore gives 70 active
        // ticks (70 down to 1), and release happens on the next tick.
        if (ticks <= 0) { releaseDarkSeas(serverPlayer, false); return; }
        
        nbt.putInt("DarkSeasTicks", ticks - 1);
        // The modulo uses the remaining count: a sound every 10 ticks and a fresh ring every 24.
        if (ticks % 10 == 0) playLssith(player);
        if (ticks % 24 == 0) spawnDarkSeasCircle(world, player);

        AABB area = player.getBoundingBox().inflate(DARK_SEAS_RANGE);
        // Targets are gathered again every tick, so anything that walks into the box is caught on
        // that tick.
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e -> e != player && !isAlly(e, player));

        for (LivingEntity target : targets) {
            CompoundTag tNbt = target.getPersistentData();

            // On first capture, the target's offset from the caster is saved with 3 to 4 blocks of
            // lift added. For mobs, AI is switched off and the previous NoAi value is kept so it
            // can be restored.
            if (!tNbt.getBoolean("DsCaught")) {
                tNbt.putBoolean("DsCaught", true);
                tNbt.putUUID("DsOwner", player.getUUID());
                tNbt.putDouble("DsOffX", target.getX() - player.getX());
                tNbt.putDouble("DsOffY", target.getY() - player.getY() + 3.0 + world.random.nextDouble()); 
                tNbt.putDouble("DsOffZ", target.getZ() - player.getZ());
                if (target instanceof Mob mob) { tNbt.putBoolean("DsPrevNoAi", mob.isNoAi()); mob.setNoAi(true); }
            }

            // A target already owned by another caster stays with that caster and is neither moved
            // nor hurt here.
            if (tNbt.hasUUID("DsOwner") && tNbt.getUUID("DsOwner").equals(player.getUUID())) {
                double targetX = player.getX() + tNbt.getDouble("DsOffX");
                double targetY = player.getY() + tNbt.getDouble("DsOffY");
                double targetZ = player.getZ() + tNbt.getDouble("DsOffZ");

                // The target is re-placed every tick relative to the caster's current position, so
                // it travels with the caster. Clearing fall distance avoids fall damage, and
                // hurtMarked pushes the movement to clients.
                target.setDeltaMovement(0, 0, 0); 
                target.setPos(targetX, targetY, targetZ);
                target.fallDistance = 0.0F; 
                target.hurtMarked = true; 

                // Each caught target takes a hit whenever the remaining count is a multiple of 20.
                // A 70-tick cast hits at 60, 40 and 20, which is three hits.
                if (ticks % 20 == 0) { 
                    float damage = nbt.getFloat("DarkSeasDamageCache");
                    // If the cache is missing or zero, the hit falls back to the level-1 damage of
                    // 4.
                    if (damage <= 0.0f) damage = 4f;
                    target.hurt(world.damageSources().playerAttack(player), damage);
                    world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.HOSTILE, 0.8F, 0.7F);
                }
            }
        }
    }

    /**
     * Each of these four handlers cancels a player action on the server while the skill is active.
     * Together they block using blocks, breaking blocks, interacting with entities and attacking.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!event.getEntity().level().isClientSide() && isDarkSeasActive(event.getEntity())) { event.setCanceled(true); event.setCancellationResult(InteractionResult.FAIL); }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!event.getEntity().level().isClientSide() && isDarkSeasActive(event.getEntity())) { event.setCanceled(true); }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!event.getEntity().level().isClientSide() && isDarkSeasActive(event.getEntity())) { event.setCanceled(true); event.setCancellationResult(InteractionResult.FAIL); }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!event.getEntity().level().isClientSide() && isDarkSeasActive(event.getEntity())) { event.setCanceled(true); }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Frees targets whose caster is gone from this level, dead, or no longer casting.
        if (!(event.getEntity() instanceof LivingEntity target) || target.level().isClientSide()) return;
        CompoundTag tNbt = target.getPersistentData();
        if (!tNbt.getBoolean("DsCaught")) return;
        // getPlayerByUUID searches only the target's own level, so a caster in another dimension
        // counts as gone.
        Player owner = tNbt.hasUUID("DsOwner") ? target.level().getPlayerByUUID(tNbt.getUUID("DsOwner")) : null;
        if (owner != null && owner.isAlive() && isDarkSeasActive(owner)) return;
        tNbt.remove("DsCaught"); tNbt.remove("DsOwner"); tNbt.remove("DsOffX"); tNbt.remove("DsOffY"); tNbt.remove("DsOffZ");
        // A missing DsPrevNoAi tag reads false, which turns the mob's AI back on.
        if (target instanceof Mob mob) mob.setNoAi(tNbt.getBoolean("DsPrevNoAi"));
        tNbt.remove("DsPrevNoAi");
    }

    /**
     * The guard on DarkSeasActive makes a second call harmless once the skill has ended.
     */
    private static void releaseDarkSeas(ServerPlayer player, boolean isJump) {
        CompoundTag pNbt = player.getPersistentData();
        if (!pNbt.getBoolean("DarkSeasActive")) return;
        
        int cd = pNbt.getInt("DarkSeasCDCache");
        // If the cache is missing, the cooldown falls back to 200 ticks, the same as the level-1
        // cooldown.
        if (cd <= 0) cd = 200;
        
        // Player state is cleared before targets are handled.
        pNbt.putBoolean("DarkSeasActive", false); pNbt.putInt("DarkSeasTicks", 0); pNbt.putInt("DarkSeasActionLock", 0); pNbt.remove("DarkSeasJumpReady");
        pNbt.remove("DarkSeasCDCache"); pNbt.remove("DarkSeasDamageCache"); 
       
        playLsstop(player);
        player.getCooldowns().addCooldown(LostSagaItemModItems.DARK_SEAS_SABER.get(), cd);
        ServerLevel world = (ServerLevel) player.level(); 
        
        // Caught targets are searched within 24 blocks, wider than the catch range. A caught
        // target farther out gets no knockback; onEntityTick frees it on its next tick because the
        // caster is no longer active.
        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(24.0))) {
            CompoundTag tNbt = target.getPersistentData();
            if (tNbt.getBoolean("DsCaught") && tNbt.hasUUID("DsOwner") && player.getUUID().equals(tNbt.getUUID("DsOwner"))) {
                tNbt.remove("DsCaught"); tNbt.remove("DsOwner"); tNbt.remove("DsOffX"); tNbt.remove("DsOffY"); tNbt.remove("DsOffZ");
                if (target instanceof Mob mob) mob.setNoAi(tNbt.getBoolean("DsPrevNoAi"));
                tNbt.remove("DsPrevNoAi");

                if (isJump) {
                    // The knockup is a straight vertical launch of 1.8 with fall distance reset.
                    target.setDeltaMovement(0, 1.8, 0); target.hurtMarked = true; target.fallDistance = 0;
                    LostSagaParticleHelper.force(world, new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.9f, 0, 0), 2.0f), target.getX(), target.getY() + 0.5, target.getZ(), 30, 0.6, 0.8, 0.6, 0.05);
                    world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.IRON_GOLEM_ATTACK, SoundSource.HOSTILE, 1.5F, 1.5F);
                } else {
                    // The direction includes height, and held targets sit 3 to 4 blocks up, which
                    // shrinks the horizontal push. For example, at offset (3, 3.5, 0) the length
                    // is about 4.61, so x speed is 0.65 * 2 ≈ 1.3, with 0.5 upward.
                    Vec3 dir = target.position().subtract(player.position());
                    // A target at the caster's exact position uses the look direction instead,
                    // which avoids normalizing a zero vector.
                    if (dir.lengthSqr() <= 0.0001) dir = player.getLookAngle();
                    dir = dir.normalize();
                    target.setDeltaMovement(dir.x * 2.0, 0.5, dir.z * 2.0);
                    target.hurtMarked = true;
                    world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.WIND_CHARGE_BURST, SoundSource.HOSTILE, 1.5F, 1.0F);
                }
            }
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class DarkSeasTooltip {
        /**
         * LOWEST priority runs this after other tooltip handlers, so their lines are already in
         * place when it removes lines containing "Tool" or "Tier:".
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.DARK_SEAS_SABER.get()) return;
            event.getToolTip().removeIf(c -> { String s = c.getString(); return s.contains("Tool") || s.contains("Tier:"); });
            int lvl = getGearLevel(stack);
            
            // Without a player, the bonus is 0. The bonus text shows it as a truncated whole
            // percent, such as 0.257 becoming "+25%".
            float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0f;
            String bonusText = bonusDmg > 0 ? " \u00A7a(+" + (int)(bonusDmg * 100) + "%)" : "";

            // Replaces the item name line and inserts the stat lines directly after it, from index
            // 1.
            event.getToolTip().set(0, Component.literal("\u00A7eDark Seas Saber +" + lvl));
            int i = 1;
            event.getToolTip().add(i++, Component.literal("\u00A7f\u00A7lR-Click"));
            event.getToolTip().add(i++, Component.literal("\u00A77\u00A7lHold and telekenesis target  [R-Click] Throw it forward / [JUMP] Knockup Target"));
            // An unlevelled saber with no bonus shows DMG 4, DUR 3.5s and CD 10s, the same level-1
            // values the server uses.
            event.getToolTip().add(i++, Component.literal(" \u00A77DMG: " + clean(getDamagePerSecond(lvl) * (1f + bonusDmg)) + bonusText + " / Hit"));
            event.getToolTip().add(i++, Component.literal(" \u00A77DUR: " + clean(getDurationTicks(lvl) / 20.0f) + "s"));
            event.getToolTip().add(i++, Component.literal(" \u00A77CD: " + clean(getCooldownTicks(lvl) / 20.0f) + "s"));
            event.getToolTip().add(i++, Component.literal("\u00A7e\u00A7lGauge Cost: 3"));
        }
    }
}
