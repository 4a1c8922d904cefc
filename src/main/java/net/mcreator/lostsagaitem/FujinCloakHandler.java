/*
 * Runs a cloak accessory's active skill and its passive. castSkill checks the cast lock, the
 * cooldowns and the gauge, then stores a cooldown and an 8-tick animation timer in the player's
 * persistent data. The player tick counts both down and, as the timer ends, spawns four invisible
 * item-display anchors that home back toward their owner. Each tick, every anchor damages,
 * launches and sets spinning the non-allied entities it touches, and a separate entity tick
 * applies that spin. Login restores the item cooldown overlay, and a client-only nested class
 * rewrites the tooltip.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LssummProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class FujinCloakHandler {

    /**
     * Fixed id of the fall-damage modifier, so the player tick can find, compare and replace this
     * one modifier instead of stacking new ones.
     */
    private static final ResourceLocation DEX_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "fujin_dex");

    /** Allied entity check for tornado hitbox. */
    private static boolean isAlly(Entity e, Player owner) {
        // Checks run in order and the first match wins; with no owner nothing counts as an ally,
        // so every entity in the hitbox can be hit.
        if (owner == null) {
            return false;
        }
        if (e == owner) {
            return true;
        }
        // Other players are spared only when the owner is allied to them through teams; every
        // other player is a valid target.
        if (e instanceof Player) {
            return owner.isAlliedTo(e);
        }
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner)) {
            return true;
        }
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) {
            return true;
        }
        // Matches on the registry path, so a type whose path contains "summon" counts as an ally
        // unless the path also contains "boss".
        String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) {
            return true;
        }
        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) {
            return true;
        }
        // contains() is checked before getUUID so entities without the key are skipped rather than
        // read.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) {
            return true;
        }
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) {
            return true;
        }
        return false;
    }

    // ── SKILL CAST ───────────────────────────────────────────────

    public static void castSkill(ServerPlayer player) {
        // A cast lock still running, such as the 8-tick lock set below, rejects the cast before
        // any gauge is spent.
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FUJIN_CLOAK.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();

            // A pending animation timer also blocks recasting, so a second cast cannot restart the
            // timer before the first set of tornadoes has spawned.
            if (pData.getInt("Fujin_CD") > 0 || pData.getInt("Fujin_AnimTimer") > 0) return;
            // The gauge is taken only after the cooldown checks pass, so a rejected cast costs
            // nothing.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 4.0)) return;

            // A stack without custom data or GearLevel reads as level 0, which the next line lifts
            // to 1.
            int lvl = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            float cdr = net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getAccCdr(player);

            // 30s at lv1 -> 15s at lv30  
            int rawCd = 600 - Math.round((effectiveLvl - 1) * (300f / 29f));
            // Example: level 10 gives round(9 * 300 / 29) = 93, so rawCd is 507 ticks; with a cdr
            // of 0.2 that becomes round(405.6) = 406 ticks.
            int finalCd = Math.round(rawCd * (1.0f - cdr));
            // Kept in persistent data so onPlayerTick can count it down and onPlayerLogin can
            // rebuild the item cooldown from the remaining ticks.
            pData.putInt("Fujin_CD", finalCd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.FUJIN_CLOAK.get(), finalCd);

            // 8-tick cast delay lock
            GlobalCastHandler.lockPlayerCast(player, 8);

            LssummProcedure.execute(player);

            // Tornados spawn once the anim timer runs out
            pData.putInt("Fujin_AnimTimer", 8);

            // The cast is sound because castSkill only takes a ServerPlayer.
            ServerLevel world = (ServerLevel) player.level();
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WIND_CHARGE_THROW, SoundSource.PLAYERS, 2.0f, 0.5f);
        });
    }

    // ── PASSIVE & ANIM TICK ───────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.level().isClientSide()) {
            return;
        }

        ServerLevel world = (ServerLevel) player.level();

        CompoundTag nbt = player.getPersistentData();
        // Counts down one per server tick and stops at 0; castSkill is blocked while the value is
        // above 0.
        int cd = nbt.getInt("Fujin_CD");
        if (cd > 0) {
            nbt.putInt("Fujin_CD", cd - 1);
        }

        int animTimer = nbt.getInt("Fujin_AnimTimer");
        if (animTimer > 0) {
            nbt.putInt("Fujin_AnimTimer", animTimer - 1);
            // A stored value of 1 drops to 0 on this tick, so the tornadoes spawn exactly once, 8
            // ticks after the cast.
            if (animTimer == 1) {
                spawnHomingTornados(world, player);
            }
        }

        var fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        net.mcreator.lostsagaitem.LostSagaCuriosFilter.findActive(player, net.mcreator.lostsagaitem.init.LostSagaItemModItems.FUJIN_CLOAK.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            // A linear fall-damage reduction: 0 at level 1 and -0.30 at level 30; level 11 gives
            // -(10 * 0.30 / 29), about -0.103, added to the multiplier.
            double dexBonus = -((effectiveLvl - 1) * 0.30D / 29.0);
            // Rebuilds only when the modifier is missing or its amount drifts by more than 0.001,
            // so a steady level leaves the modifier alone between ticks.
            if (fallAttr != null && (!fallAttr.hasModifier(DEX_ID) || Math.abs(fallAttr.getModifier(DEX_ID).amount() - dexBonus) > 0.001)) {
                fallAttr.removeModifier(DEX_ID);
                // At level 1 the bonus is 0, so no modifier is added.
                if (effectiveLvl > 1) {
                    fallAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(DEX_ID, dexBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            // Takes the modifier off once the cloak is no longer active.
            if (fallAttr != null && fallAttr.hasModifier(DEX_ID)) {
                fallAttr.removeModifier(DEX_ID);
            }
        });
    }

    private static void spawnHomingTornados(ServerLevel world, ServerPlayer player) {
        // Adding 90 degrees turns Minecraft yaw into a cos/sin angle, so tornado 0 lands in front
        // of the player and the other three sit at 90-degree steps.
        float playerYawRad = (float) Math.toRadians(player.getYRot() + 90.0F);

        for (int i = 0; i < 4; i++) {
            Display.ItemDisplay tornado = net.minecraft.world.entity.EntityType.ITEM_DISPLAY.create(world);
            if (tornado != null) {
                double angle = playerYawRad + (i * (Math.PI / 2));
                double tX = player.getX() + Math.cos(angle) * 25.0;
                double tZ = player.getZ() + Math.sin(angle) * 25.0;
                tornado.setPos(tX, player.getY(), tZ);

                // Make invisible so renderer operates solely on particles.
                CompoundTag t = new CompoundTag();
                // Saving first fills the tag with the entity's current fields, so loading it back
                // changes only the transform scale.
                tornado.saveWithoutId(t);
                CompoundTag transform = new CompoundTag();
                transform.putFloat("scale", 0.0F);
                t.put("transform", transform);
                tornado.load(t);

                // onTornadoTick picks out anchors by this tag; the owner UUID and the life counter
                // are set on the next lines.
                tornado.addTag("fujin_tornado_anchor");
                tornado.getPersistentData().putUUID("OwnerUUID", player.getUUID());
                tornado.getPersistentData().putInt("TornadoLife", 300); // 15s max

                world.addFreshEntity(tornado);
            }
        }
    }

    @SubscribeEvent
    public static void onTornadoTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        // This handler sees every entity tick, so the cheap type and tag checks come before any
        // other work.
        if (!(event.getEntity() instanceof Display.ItemDisplay tornado)) {
            return;
        }
        if (!tornado.getTags().contains("fujin_tornado_anchor")) {
            return;
        }
        if (tornado.level().isClientSide()) {
            return;
        }

        ServerLevel world = (ServerLevel) tornado.level();
        CompoundTag data = tornado.getPersistentData();

        // Lifecycle
        int life = data.getInt("TornadoLife");
        // Life drops by one each tick; at 0 the anchor bursts and is removed.
        if (life <= 0) {
            net.mcreator.lostsagaitem.LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.CLOUD,
                    tornado.getX(), tornado.getY() + 2.0, tornado.getZ(),
                    30, 2.0, 2.0, 2.0, 0.1);
            tornado.discard();
            return;
        }
        data.putInt("TornadoLife", life - 1);

        // Tracking
        Player owner = world.getPlayerByUUID(data.getUUID("OwnerUUID"));
        // The lookup searches only this level, so the anchor is removed if the owner has died or
        // is not in this level.
        if (owner == null || !owner.isAlive()) {
            tornado.discard();
            return;
        }

        Vec3 targetPos = owner.position();
        Vec3 currentPos = tornado.position();

        // Despawn
        double distToPlayer = currentPos.distanceTo(targetPos);
        // Reaching within 1.5 blocks of the owner ends the tornado. At 0.4 blocks per tick a
        // stationary owner is reached from 25 blocks in about 59 ticks, well within the 300-tick
        // life.
        if (distToPlayer <= 1.5) {
            net.mcreator.lostsagaitem.LostSagaParticleHelper.force(world,net.minecraft.core.particles.ParticleTypes.POOF,
                    tornado.getX(), tornado.getY() + 1.0, tornado.getZ(),
                    20, 1.0, 1.0, 1.0, 0.1);
            world.playSound(null, tornado.getX(), tornado.getY(), tornado.getZ(),
                    SoundEvents.WIND_CHARGE_BURST, SoundSource.PLAYERS, 1.0F, 1.5F);
            tornado.discard();
            return;
        }

        // Move towards it.
        Vec3 dir = targetPos.subtract(currentPos).normalize();
        tornado.setDeltaMovement(dir.scale(0.40));
        // The position is set directly, with no collision step, so the anchor moves through
        // terrain and follows the owner's height too.
        tornado.setPos(currentPos.add(tornado.getDeltaMovement()));

        // SPAWN PARTICLES!
        double tX = tornado.getX();
        double tY = tornado.getY();
        double tZ = tornado.getZ();

        // Seven layers one block apart, widening from radius 0.5 to 2.3. Each layer has three
        // points 120 degrees apart that turn 0.5 rad per game tick, with gust particles added on
        // layers 0, 2, 4 and 6.
        for (int y = 0; y < 7; y++) {
            double radius = 0.5 + (y * 0.3);
            for (int p = 0; p < 3; p++) {
                double theta = (world.getGameTime() * 0.5) + p * (Math.PI * 2 / 3);
                double pX = tX + Math.cos(theta) * radius;
                double pZ = tZ + Math.sin(theta) * radius;

                net.mcreator.lostsagaitem.LostSagaParticleHelper.force(world,net.minecraft.core.particles.ParticleTypes.CLOUD,
                        pX, tY + y, pZ, 1, 0, 0, 0, 0);
                if (y % 2 == 0) {
                    net.mcreator.lostsagaitem.LostSagaParticleHelper.force(world,net.minecraft.core.particles.ParticleTypes.GUST,
                            pX, tY + y, pZ, 1, 0, 0, 0, 0);
                }
            }
        }

        // Plays the wind loop every 10 ticks of remaining life.
        if (life % 10 == 0) {
            world.playSound(null, tornado.getX(), tornado.getY(), tornado.getZ(),
                    SoundEvents.WIND_CHARGE_THROW, SoundSource.PLAYERS, 0.8F, 1.5F);
        }

        // Damage non-allied entities inside the tornado
        float finalDmg = 10.0f * (1.0f + net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getDamageBonus(owner));
        // The damage is 10 scaled by the owner's bonus; a bonus of 0.25 gives 12.5. The hitbox
        // spans 4 by 7 by 4 blocks, from 1 below the anchor to 6 above it.
        AABB hitBox = new AABB(tX - 2.0, tY - 1.0, tZ - 2.0, tX + 2.0, tY + 6.0, tZ + 2.0);

        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitBox);

        for (LivingEntity target : targets) {
            if (isAlly(target, owner)) {
                continue;
            }

            // Per mob cooldowns
            long lastHit = target.getPersistentData().getLong("FujinTornadoHit");
            // The next allowed hit time is stored on the target, so all four tornadoes share one
            // 40-tick window per target; an unset value reads 0, so the first hit always lands.
            if (world.getGameTime() >= lastHit) {
                // Clearing the invulnerability window lets this hit land even if the target was
                // hurt moments ago.
                target.invulnerableTime = 0; // Force bypass
                // owner was checked non-null above, so the player-attack source is always the one
                // used.
                target.hurt(owner != null ? world.damageSources().playerAttack(owner) : world.damageSources().generic(),
                        finalDmg);
                target.setDeltaMovement(0, 2.6, 0); // Up AND up!!
                // Marks the velocity change so the launch reaches the client.
                target.hurtMarked = true;

                // Spin animation
                target.getPersistentData().putInt("FujinSpinTimer", 60); // spin for 3 sec
                target.getPersistentData().putLong("FujinTornadoHit", world.getGameTime() + 40); // 2s hit cooldown

                world.playSound(null, target.getX(), target.getY(), target.getZ(),
                        SoundEvents.WIND_CHARGE_BURST, SoundSource.PLAYERS, 1.5F, 1.0F);
            }
        }
    }

    // Entity Spin
    @SubscribeEvent
    public static void onEntitySpinTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        // Applies spin to any living entity carrying FujinSpinTimer, whatever set it.
        if (!(event.getEntity() instanceof net.minecraft.world.entity.LivingEntity entity)) {
            return;
        }
        if (entity.level().isClientSide()) {
            return;
        }

        int spin = entity.getPersistentData().getInt("FujinSpinTimer");
        if (spin > 0) {
            entity.getPersistentData().putInt("FujinSpinTimer", spin - 1);
            // At 45 degrees per tick, the 60-tick timer set on a hit gives 7.5 full turns.
            entity.setYRot(entity.getYRot() + 45.0f); // SPIN!
            entity.yBodyRot = entity.getYRot();
            entity.yHeadRot = entity.getYRot();
            // Flags the entity so the rotation change gets sent to clients.
            entity.hurtMarked = true;
        }
    }

    // Restores the item cooldown on login
    @SubscribeEvent
    public static void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        // Re-adds the item cooldown from the stored tick count, so the overlay matches the
        // cooldown that castSkill checks.
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("Fujin_CD");
            if (cd > 0) {
                player.getCooldowns().addCooldown(LostSagaItemModItems.FUJIN_CLOAK.get(), cd);
            }
        }
    }

    // ── CLIENT TOOLTIP ───────────────────────────────────────────────────────────

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class FujinTooltip {

        /**
         * Lowest priority makes this handler run after the others, so its edits to the list come
         * last.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.FUJIN_CLOAK.get()) {
                return;
            }
            CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");

            int effectiveLvl = Math.max(1, lvl);
            float cdr = event.getEntity() instanceof Player p ? net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getAccCdr(p) : 0f;

            // Uses the same level formula as castSkill, but cdr is applied without rounding to
            // ticks, so the value shown can differ from the real cooldown by a fraction of a tick;
            // level 1 shows 30.
            float rawCdSec = (600f - Math.round((effectiveLvl - 1) * (300f / 29f))) / 20f;
            float finalCdSec = rawCdSec * (1.0f - cdr);
            // Drops a trailing ".0", so 30.0 shows as "30" while 25.4 stays as it is.
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");

            // The percent is truncated, so a cdr of 0.155 shows as 15%.
            String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";

            // Icon glyph drawn with the item's custom font
            net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\uE001").withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:fujin_cloak")).withColor(0xFFFFFF));
            String nameColor = evo > 0 ? "§d" : "§e";
            // Replaces the first line, the item name, with the icon glyph and a name colored by
            // evolution level.
            event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" " + nameColor + "Fujin Cloak +" + lvl)));

            // Removes any existing "Slot:" lines first, so the slot line added below is not
            // duplicated.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            String pad = "§r         ";
            // Each insert uses i++, so the added lines stack in order directly below the name
            // line.
            int i = 1;

            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§6Slot: §eAccessories"));

            // Stat bonus line
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§9Dexterity +" + lvl));

            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));

            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fCast: Summons 4 homing tornados"));

            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§e§lGauge Cost: 4"));
        }
    }
}
