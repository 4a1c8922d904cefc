/*
 * Runs the Furious Armor active skill and the armor's passive stats. startFuriousTeleport checks
 * the player's state, charges gauge, and writes the skill state into the player's persistent data.
 * onPlayerTick then reads that state each server tick to run a series of short forward blinks,
 * with damage on the first and last blink. The same tick handler keeps armor, toughness and
 * knockback modifiers in sync with the equipped armor's level. The login hook restores the item
 * cooldown from the stored tick count, and the nested client class rebuilds the item's tooltip
 * using the same level formulas as the skill.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item") 
public class FuriousArmorHandler {
    
    /**
     * Dust colour as RGB floats in 0..1 plus particle scale; the smaller purple dust is used on
     * the first and middle blinks, the larger magenta dust only on the final blink.
     */
    private static final DustParticleOptions PURPLE_DUST = new DustParticleOptions(new Vector3f(0.6f, 0.0f, 0.8f), 1.2f);
    private static final DustParticleOptions MAGENTA_DUST = new DustParticleOptions(new Vector3f(0.9f, 0.1f, 0.9f), 2.5f);

    /**
     * Decides which entities the blink damage skips. The checks run from cheap type tests to
     * persistent-data lookups, and the first match wins. With a null owner nothing counts as an
     * ally.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        // Other players are spared only when the owner's team relation says so; otherwise they
        // fall through to the later checks.
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        // Villagers and armor stands are always spared, whoever owns them.
        if (e instanceof Villager) return true;
        if (e instanceof ArmorStand) return true;
        // Any ownable entity whose owner is some player is treated as an ally, not just one owned
        // by this owner.
        if (e instanceof OwnableEntity ownable && ownable.getOwner() instanceof Player) return true;
        // Mod-spawned minions are recognised by an owner UUID that their spawner stored in
        // persistent data under one of two keys, compared with this owner's UUID.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();
        if (entityId.contains("summon")) {
            if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        }
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    /**
     * Entry point for casting the skill. A recast while blinks remain cancels the sequence instead
     * of starting a new one, and only server-side living players can cast.
     */
    public static void startFuriousTeleport(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive()) return;
        CompoundTag pData = player.getPersistentData();
        if (pData.getInt("Furious_Steps") > 0) { cancelFurious(player); return; }
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FURIOUS_ARMOR.get()).ifPresent(result -> {
            // Re-checked inside the lambda so a stored cooldown or a running sequence blocks the
            // cast even though the early return only looked at Furious_Steps.
            if (pData.getInt("Furious_CD") > 0 || pData.getInt("Furious_Steps") > 0) return;

            ItemStack stack = result.stack();
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            // A missing or zero GearLevel is treated as level 1, so every formula below starts
            // from its base value.
            int effectiveLvl = Math.max(1, lvl); 

            float cdr = net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getArmorCdr(player);
            float bonusDmg = net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getDamageBonus(player);

            // Worked example at level 30: teleports = 5 + round(29 * 15/87) = 10, base damage = 15
            // + 29 * 35/29 = 50, raw cooldown = 600 - round(29 * 200/29) = 400 ticks (20 s). A cdr
            // of 0.25 then gives 300 ticks.
            int maxTeleport = 5 + Math.round((effectiveLvl - 1) * (15f / 87f));
            float baseDmg = 15.0F + ((effectiveLvl - 1) * (35f / 29f));
            float finalDmg = baseDmg * (1.0F + bonusDmg);
            int rawCd = 600 - (Math.round((effectiveLvl - 1) * (200f / 29f))); 
            int finalCd = Math.round(rawCd * (1.0F - cdr));

            // Gauge is spent only after all values are computed and before any state is written.
            // If the gauge is short, the cast leaves no trace.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0)) return;

            // The cooldown is kept in two places: the persistent tick counter that onPlayerTick
            // counts down and the login hook reads back, and the item cooldown the client
            // displays.
            pData.putInt("Furious_CD", finalCd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.FURIOUS_ARMOR.get(), finalCd);

            pData.putInt("Furious_Steps", maxTeleport); 
            pData.putInt("Furious_MaxSteps", maxTeleport);
            // Timer 1 makes the first blink fire on the second tick after the cast, not the same
            // tick.
            pData.putInt("Furious_Timer", 1);
            pData.putInt("Furious_LvlCache", effectiveLvl);
            pData.putFloat("Furious_DMG", finalDmg);
            
            // Root the player while the teleport sequence runs
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 255, false, false));
            // A null player argument plays the sound to every nearby client, including the caster.
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.8F);
        });
    }
    
    /**
     * Zeroing Steps stops onPlayerTick from blinking again. Furious_CD is left untouched, so
     * cancelling does not refund the cooldown.
     */
    private static void cancelFurious(ServerPlayer player) {
        CompoundTag pData = player.getPersistentData();
        pData.putInt("Furious_Steps", 0);
        pData.putInt("Furious_Timer", 0);
        pData.putInt("Furious_MaxSteps", 0);
        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        // The cast is guarded to ServerPlayer, so the level here is a ServerLevel.
        ServerLevel world = (ServerLevel) player.level();
        
        // Cancel particles
        LostSagaParticleHelper.force(world, ParticleTypes.POOF, player.getX(), player.getY() + 1.0, player.getZ(), 20, 0.5, 0.5, 0.5, 0.05);
        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 0.8F, 1.6F);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Re-applies the item cooldown from the stored tick count so the client-visible cooldown
        // matches Furious_CD after a login.
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("Furious_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.FURIOUS_ARMOR.get(), cd);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Modifier ids are fixed so each modifier can be looked up, compared and removed by id on
        // later ticks.
        if (player.level().isClientSide()) return;

        CompoundTag pData = player.getPersistentData();
        ServerLevel world = (ServerLevel) player.level();

        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        ResourceLocation idArmor = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "furious_armor_def");
        ResourceLocation idTough = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "furious_armor_tough");
        ResourceLocation idKb = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "furious_armor_kb");

        // Passive stats: while the armor is active the three modifiers track its level; otherwise
        // they are removed.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FURIOUS_ARMOR.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            // Level 30 gives +10.02 armor, +5.01 toughness and +0.3 knockback resistance.
            double armorBonus = effectiveLvl * 0.334;
            double toughBonus = effectiveLvl * 0.167;
            double kbBonus = effectiveLvl * 0.01;

            if (armorAttr != null) {
                AttributeModifier mod = armorAttr.getModifier(idArmor);
                // Replacing only when the amount drifts by more than 0.001 avoids removing and
                // re-adding the modifier every tick. The old one must be removed first because a
                // modifier id can only be present once.
                if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001) {
                    if (mod != null) armorAttr.removeModifier(idArmor);
                    armorAttr.addTransientModifier(new AttributeModifier(idArmor, armorBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
            if (toughAttr != null) {
                AttributeModifier mod = toughAttr.getModifier(idTough);
                if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001) {
                    if (mod != null) toughAttr.removeModifier(idTough);
                    toughAttr.addTransientModifier(new AttributeModifier(idTough, toughBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
            if (kbAttr != null) {
                AttributeModifier mod = kbAttr.getModifier(idKb);
                if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001) {
                    if (mod != null) kbAttr.removeModifier(idKb);
                    kbAttr.addTransientModifier(new AttributeModifier(idKb, kbBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            // Runs when the armor is not active, so unequipping drops all three bonuses on the
            // next tick.
            if (armorAttr != null && armorAttr.hasModifier(idArmor)) armorAttr.removeModifier(idArmor);
            if (toughAttr != null && toughAttr.hasModifier(idTough)) toughAttr.removeModifier(idTough);
            if (kbAttr != null && kbAttr.hasModifier(idKb)) kbAttr.removeModifier(idKb);
        });

        // The cooldown counts down one per tick regardless of whether the armor is still worn.
        int cd = pData.getInt("Furious_CD");
        if (cd > 0) pData.putInt("Furious_CD", cd - 1);

        int steps = pData.getInt("Furious_Steps");
        if (steps > 0) {
            int timer = pData.getInt("Furious_Timer");
            // Between blinks the handler only counts the timer down. After a blink the timer is
            // set to 10, so blinks land 11 ticks apart (for example ticks 2, 13, 24, 35, 46 for
            // five steps).
            if (timer > 0) {
                pData.putInt("Furious_Timer", timer - 1);
                return;
            }

            Vec3 look = player.getLookAngle().normalize();
            Vec3 currentPos = player.position();
            double blinkDist = 3.5;
            // Each blink moves 3.5 blocks along the current look direction, so the player can
            // steer between blinks.
            Vec3 targetPos = currentPos.add(look.scale(blinkDist));

            // The ray is cast one block above the feet so low steps do not stop the blink but
            // body-height walls do.
            BlockHitResult wallCheck = world.clip(new ClipContext(currentPos.add(0, 1, 0), targetPos.add(0, 1, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (wallCheck.getType() != HitResult.Type.MISS) {
                // A wall is passed through when the spot 1.5 blocks beyond the hit point has two
                // empty blocks for the player. Otherwise the player stops 0.3 blocks short and
                // Steps is forced to 1, which makes this blink the final one.
                Vec3 bypass = wallCheck.getLocation().add(look.scale(1.5));
                BlockPos bypassPos = BlockPos.containing(bypass);
                BlockPos bypassPosUp = bypassPos.above();
                if (world.getBlockState(bypassPos).getCollisionShape(world, bypassPos).isEmpty() &&
                    world.getBlockState(bypassPosUp).getCollisionShape(world, bypassPosUp).isEmpty()) {
                    targetPos = bypass;
                } else {
                    targetPos = wallCheck.getLocation().subtract(look.scale(0.3));
                    pData.putInt("Furious_Steps", 1);
                    steps = 1; 
                }
            }

            // If the landing point is inside a solid block, the player is lifted onto its top so
            // they do not end up inside the ground.
            BlockPos finalFloor = BlockPos.containing(targetPos);
            if (!world.getBlockState(finalFloor).getCollisionShape(world, finalFloor).isEmpty()) {
                targetPos = new Vec3(targetPos.x, finalFloor.getY() + 1.0, targetPos.z);
            }

            player.teleportTo(targetPos.x, targetPos.y, targetPos.z);
            // Velocity and fall distance are cleared so the blink carries no momentum and no fall
            // damage builds up. hurtMarked makes the server send the new motion to the client.
            player.setDeltaMovement(0, 0, 0);
            player.fallDistance = 0;
            player.hurtMarked = true;

            int nextSteps = steps - 1;
            int maxSteps = pData.getInt("Furious_MaxSteps");
            // Fallbacks equal the level-1 values in case the stored state is missing.
            if (maxSteps <= 0) maxSteps = 5;
            float finalDmg = pData.getFloat("Furious_DMG");
            if (finalDmg <= 0) finalDmg = 15.0F;

            // Steps equals MaxSteps only before the first blink. A wall stop on that first blink
            // has already set Steps to 1, so it skips this branch and runs the final one instead.
            if (steps == maxSteps) {
                // First blink
                LostSagaParticleHelper.force(world, PURPLE_DUST, targetPos.x, targetPos.y + 1.0, targetPos.z, 50, 1.0, 1.0, 1.0, 0.1);
                LostSagaParticleHelper.force(world, ParticleTypes.FLASH, targetPos.x, targetPos.y + 1.0, targetPos.z, 1, 0.0, 0.0, 0.0, 0.0);
                world.playSound(null, targetPos.x, targetPos.y, targetPos.z, SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 1.0F, 1.2F);
                // The hit box is 5 x 4 x 5 blocks, centred horizontally on the landing point and
                // reaching from one block below the feet to three above.
                AABB hitBox = new AABB(targetPos.x - 2.5, targetPos.y - 1.0, targetPos.z - 2.5, targetPos.x + 2.5, targetPos.y + 3.0, targetPos.z + 2.5);
                List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitBox, e -> e != player && e.isAlive() && !isAlly(e, player));
                for (LivingEntity target : targets) {
                    // Clearing the damage cooldown lets the first and final blinks both land even
                    // when a target was hit moments earlier.
                    target.invulnerableTime = 0;
                    target.hurt(world.damageSources().playerAttack(player), finalDmg);
                    target.hurtMarked = true;
                }
            } else if (nextSteps > 0) {
                // Middle blinks
                LostSagaParticleHelper.force(world, PURPLE_DUST, targetPos.x, targetPos.y + 1.0, targetPos.z, 20, 0.5, 0.5, 0.5, 0.1);
                LostSagaParticleHelper.force(world, ParticleTypes.WITCH, targetPos.x, targetPos.y + 1.0, targetPos.z, 15, 0.5, 0.5, 0.5, 0.1);
                LostSagaParticleHelper.force(world, ParticleTypes.POOF, targetPos.x, targetPos.y + 1.0, targetPos.z, 3, 0.2, 0.2, 0.2, 0.05);
                world.playSound(null, targetPos.x, targetPos.y, targetPos.z, SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 0.5F, 2.0F);
            } else {
                // Final blink: damage, launch and root the targets
                LostSagaParticleHelper.force(world, MAGENTA_DUST, targetPos.x, targetPos.y + 1.0, targetPos.z, 100, 2.0, 1.0, 2.0, 0.2);
                LostSagaParticleHelper.force(world, ParticleTypes.DRAGON_BREATH, targetPos.x, targetPos.y + 1.0, targetPos.z, 60, 1.5, 1.0, 1.5, 0.1);
                LostSagaParticleHelper.force(world, ParticleTypes.WITCH, targetPos.x, targetPos.y + 1.0, targetPos.z, 50, 1.5, 1.5, 1.5, 0.2);
                LostSagaParticleHelper.force(world, ParticleTypes.FLASH, targetPos.x, targetPos.y + 1.0, targetPos.z, 1, 0.0, 0.0, 0.0, 0.0);
                world.playSound(null, targetPos.x, targetPos.y, targetPos.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.8F, 1.5F);
                world.playSound(null, targetPos.x, targetPos.y, targetPos.z, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.2F, 0.8F); 
                world.playSound(null, targetPos.x, targetPos.y, targetPos.z, SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 1.0F, 1.2F); 
                AABB hitBox = new AABB(targetPos.x - 2.5, targetPos.y - 1.0, targetPos.z - 2.5, targetPos.x + 2.5, targetPos.y + 3.0, targetPos.z + 2.5);
                List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitBox, e -> e != player && e.isAlive() && !isAlly(e, player));
                for (LivingEntity target : targets) {
                    target.invulnerableTime = 0; 
                    target.hurt(world.damageSources().playerAttack(player), finalDmg); 
                    // Sets vertical speed to 1.2 while keeping horizontal motion, then roots the
                    // target for 40 ticks.
                    target.setDeltaMovement(target.getDeltaMovement().x, 1.2, target.getDeltaMovement().z);
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 255, false, false));
                    target.hurtMarked = true;
                }
                // Lifts the caster's own root from the cast once the sequence ends.
                player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            }

            // On the final blink this writes 0, which ends the sequence. The timer still resets
            // but is not read again until the next cast.
            pData.putInt("Furious_Steps", nextSteps);
            pData.putInt("Furious_Timer", 10); 
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class FuriousArmorTooltip {
        /**
         * Lowest priority lets this run after other tooltip handlers, so it can strip their
         * "Slot:" line and insert its own lines from index 1.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.FURIOUS_ARMOR.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(1, lvl);
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                // Without a player (a null entity fails instanceof) both bonuses fall back to 0,
                // showing the raw level values.
                float bonusDmg = (event.getEntity() instanceof Player p) ? net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getDamageBonus(p) : 0.0F;
                float cdr = (event.getEntity() instanceof Player p) ? net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getArmorCdr(p) : 0.0F;

                int maxTeleport = 5 + Math.round((effectiveLvl - 1) * (15f / 87f));
                float baseDmg = 15.0F + ((effectiveLvl - 1) * (35f / 29f));
                float finalDmg = baseDmg * (1.0F + bonusDmg);
                // Same cooldown formula as the cast, converted to seconds at 20 ticks per second.
                // Level 1 gives 30 s, and level 2 gives (600 - 7) / 20 = 29.65, shown as 29.7.
                float rawCdSec = (600.0F - (Math.round((effectiveLvl - 1) * (200f / 29f)))) / 20.0F;
                float finalCdSec = rawCdSec * (1.0F - cdr);

                // Rounds to one decimal and drops a trailing ".0", so 15.0 shows as "15" and
                // 16.2069 as "16.2".
                float dmgRounded = Math.round(finalDmg * 10f) / 10f;
                String dmgText = String.valueOf(dmgRounded).endsWith(".0") ? String.valueOf((int)dmgRounded) : String.valueOf(dmgRounded);
                float cdRounded = Math.round(finalCdSec * 10f) / 10f;
                String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int)cdRounded) : String.valueOf(cdRounded);

                // The section-sign code resets formatting, and the spaces indent these lines past
                // the icon glyph.
                String pad = "\u00a7r         "; 
                // The glyph is drawn with the armor's own font resource in white, giving the icon
                // at the start of the name line.
                MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:furious_armor")).withColor(0xFFFFFF));

                // The first tooltip line, normally the item name, is replaced with the icon and
                // the raw GearLevel, not the clamped level.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" \u00a7eFurious Armor +" + lvl)));

                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "\u00a76Slot: \u00a7eArmor"));
                event.getToolTip().add(i++, Component.literal(pad + "\u00a79Defense +" + lvl));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("\u00a7fCast: Teleport after surrounding attack ( Recast: Cancel )"));
                event.getToolTip().add(i++, Component.literal(" \u00a77Max Teleport: " + maxTeleport));
                event.getToolTip().add(i++, Component.literal(" \u00a77DMG: " + dmgText));
                event.getToolTip().add(i++, Component.literal(" \u00a77CD: " + cdText + "s"));
                event.getToolTip().add(i++, Component.literal("\u00a7e\u00a7lGauge Cost: 2"));
            }
        }
    }
}
