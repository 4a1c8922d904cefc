/*
 * Implements a helmet skill that locks onto the nearest non-allied living entity in the player's
 * line of sight. It spends gauge, sets a level-scaled cooldown and, after a short delay, strips
 * one equipped item from the target and slows it. State lives in the caster's persistent data:
 * castSkill writes HookHat_CD, Hook_AnimTimer and HookTargetUUID, and the per-tick handler counts
 * both timers down and fires the disarm when the animation timer runs out. The tick handler also
 * keeps a movement-speed modifier in step with the worn hat's GearLevel. A client-side nested
 * class rewrites the hat's tooltip using the same cooldown formula.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LshookProcedure;
import net.minecraft.core.component.DataComponents;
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
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import java.util.Locale;

@EventBusSubscriber(modid = "lost_saga_item")
public class HookHatHandler {

    /**
     * Does nothing while another cast is locked, when no active hook hat is found, or while either
     * the cooldown or a pending animation timer is above zero, so a second cast cannot overwrite
     * the stored target before the disarm fires.
     */
    public static void castSkill(ServerPlayer player) {

        if (GlobalCastHandler.isCasting(player)) {
            return;
        }

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.HOOK_HAT.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            if (pData.getInt("HookHat_CD") > 0 || pData.getInt("Hook_AnimTimer") > 0)
                return;

            ServerLevel world = (ServerLevel) player.level();
            // The lock-on ray is a segment from the eyes, 20 blocks along the look direction.
            double lockRange = 20.0;
            Vec3 start = player.getEyePosition();
            Vec3 end = start.add(player.getLookAngle().scale(lockRange));

            LivingEntity target = null;
            double close = Double.MAX_VALUE;

            // Candidates come from the player's box grown 20 blocks on each side. One is kept only
            // if its box, padded by 0.5, is crossed by the ray segment, and among those the
            // smallest squared distance to the player wins, which gives the same order as true
            // distance.
            for (Entity e : world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(lockRange))) {
                if (e == player || !e.isAlive() || isAlly(e, player))
                    continue;
                if (e.getBoundingBox().inflate(0.5).clip(start, end).isPresent()) {
                    double d = player.distanceToSqr(e);
                    if (d < close) {
                        close = d;
                        target = (LivingEntity) e;
                    }
                }
            }

            // Failing to find a target returns before any gauge is spent or cooldown set.
            if (target == null) {
                player.displayClientMessage(Component.literal("§c[!] No target in sight!"), true);
                return;
            }

            // Gauge is taken only once a target is confirmed; if it cannot be paid, nothing else
            // changes.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0)) {
                return;
            }

            // A missing GearLevel reads as 0 and is raised to 1 below, so an unlevelled hat
            // behaves as level 1.
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA)
                    ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                    : 0;
            int effectiveLvl = Math.max(1, lvl);

            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
            // Level 1 gives 1200 ticks; level 15 gives 1200 - round(14*600/29) = 1200 - 290 = 910;
            // level 30 gives 600. A helmet reduction of 0.2 turns 1200 into 960.
            int rawCd = 1200 - Math.round((effectiveLvl - 1) * 600.0f / 29.0f);
            int finalCd = Math.round(rawCd * (1.0f - cdr));

            // The NBT value gates castSkill and is counted down in onPlayerTick, while the same
            // length is also placed on the hat's item cooldown.
            pData.putInt("HookHat_CD", finalCd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.HOOK_HAT.get(), finalCd);
            GlobalCastHandler.lockPlayerCast(player, 10);

            LshookProcedure.execute(player);
            // The disarm itself fires when the animation timer runs out in onPlayerTick
            pData.putUUID("HookTargetUUID", target.getUUID());
            // Decremented once per player tick, so the disarm fires on the seventh tick after the
            // cast.
            pData.putInt("Hook_AnimTimer", 7);
        });
    }

    /**
     * Runs for server players after each tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // A fixed id lets the same modifier be found, replaced or removed on every tick.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "hook_speed_bonus");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.HOOK_HAT.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA)
                    ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                    : 0;
            int effectiveLvl = Math.max(1, lvl);
            // Level 11 gives 0.10, which ADD_MULTIPLIED_BASE adds as 10% of base movement speed.
            double bonus = (effectiveLvl - 1) * 0.01;

            if (speedAttr != null) {
                // The modifier is rebuilt only when it is missing or its amount drifts by more
                // than 0.001. At level 1 the bonus is 0, so any old modifier is removed and none
                // is added.
                if (!speedAttr.hasModifier(id)
                        || Math.abs(speedAttr.getModifier(id).amount() - bonus) > 0.001) {
                    speedAttr.removeModifier(id);
                    if (effectiveLvl > 1) {
                        speedAttr.addTransientModifier(new AttributeModifier(id, bonus,
                                AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                    }
                }
            }
        }, () -> {
            // The bonus is dropped as soon as no active hook hat is found.
            if (speedAttr != null && speedAttr.hasModifier(id)) {
                speedAttr.removeModifier(id);
            }
        });

        // The cooldown keeps counting down even when the hat is not worn.
        int cd = nbt.getInt("HookHat_CD");
        if (cd > 0)
            nbt.putInt("HookHat_CD", cd - 1);

        int animTimer = nbt.getInt("Hook_AnimTimer");
        if (animTimer > 0) {
            nbt.putInt("Hook_AnimTimer", animTimer - 1);
            // The check uses the value read before the decrement, so it matches the tick that
            // takes the timer from 1 to 0.
            if (animTimer == 1 && nbt.contains("HookTargetUUID")) {
                // A target that has died or cannot be found in this level is skipped, but the
                // stored UUID is still removed so it does not carry into the next cast.
                Entity eTarget = world.getEntity(nbt.getUUID("HookTargetUUID"));
                if (eTarget instanceof LivingEntity target && target.isAlive()) {
                    executeDisarm(world, target);
                }
                nbt.remove("HookTargetUUID");
            }
        }
    }

    /**
     * Anything this returns true for is never picked as a hook target.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null)
            return false;
        if (e == owner)
            return true;
        if (e instanceof Player p)
            return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner))
            return true;

        if (e instanceof ArmorStand)
            return true;

        // Entity types whose path contains "summon" count as allies unless the path also contains
        // "boss".
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss"))
            return true;

        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon"))
            return true;

        // Entities tagged with this player's UUID as owner or summon master are also spared.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
            return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
            return true;

        return false;
    }

    private static void executeDisarm(ServerLevel world, LivingEntity target) {
        // A player with Tyr anti-disarm keeps every item but still gets the slow, sounds and
        // particles, and then the method returns.
        if (target instanceof Player targetPlayer && TyrArmorHandler.hasAntiDisarm(targetPlayer)) {
            // Thirty ticks at amplifier 255 match the 1.5 s CC shown in the tooltip.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 255, false, false));
            world.playSound(null, target.blockPosition(), SoundEvents.WITHER_HURT, SoundSource.NEUTRAL, 1.2f, 0.8f);
            world.playSound(null, target.blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.NEUTRAL, 1.2f,
                    1.0f);
            for (int i = 0; i < 20; i++) {
                LostSagaParticleHelper.force(world, ParticleTypes.SOUL, target.getX() + (Math.random() - 0.5),
                        target.getY() + 1.0, target.getZ() + (Math.random() - 0.5), 1, 0, 0.1, 0, 0.05);
            }
            if (targetPlayer instanceof ServerPlayer sp)
                sp.displayClientMessage(Component.literal("§b[Tyr Armor]: Resisted Disarm!"), true);
            return;
        }

        // Only the first non-empty slot in this order is dropped
        EquipmentSlot[] prioritySlots = { EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND,
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET };
        boolean disarmed = false;

        // The loop breaks after the first non-empty slot whether or not the drop spawned, so a
        // refused spawn leaves the target fully equipped.
        for (EquipmentSlot slot : prioritySlots) {
            ItemStack stack = target.getItemBySlot(slot);
            if (stack.isEmpty())
                continue;

            // A copy is dropped, and the slot is cleared only after the world accepts the entity,
            // so the item cannot be lost when the spawn fails.
            ItemEntity droppedItem = new ItemEntity(world, target.getX(), target.getY() + 0.5, target.getZ(),
                    stack.copy());

            // Forty ticks pass before anyone can pick the item up, and it pops straight upward.
            droppedItem.setPickUpDelay(40);
            droppedItem.setDeltaMovement(0, 0.4, 0);

            if (world.addFreshEntity(droppedItem)) {
                target.setItemSlot(slot, ItemStack.EMPTY);
                // Player inventories are pushed to the client so the emptied slot shows at once.
                if (target instanceof ServerPlayer sp)
                    sp.containerMenu.broadcastChanges();
                // Mobs have loot pickup turned off so they do not grab the dropped item back.
                if (target instanceof Mob mob)
                    mob.setCanPickUpLoot(false);
                disarmed = true;
            }
            break;
        }
        // The slow lands even when nothing was dropped; only the break and anvil sounds depend on
        // a successful disarm.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 255, false, false));
        if (disarmed) {
            world.playSound(null, target.blockPosition(), SoundEvents.SHIELD_BREAK, SoundSource.NEUTRAL, 1.0f, 0.8f);
            world.playSound(null, target.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.NEUTRAL, 0.6f, 1.5f);
        }
        world.playSound(null, target.blockPosition(), SoundEvents.WITHER_HURT, SoundSource.NEUTRAL, 1.2f, 0.8f);
        world.playSound(null, target.blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.NEUTRAL, 1.2f, 1.0f);
        for (int i = 0; i < 20; i++) {
            LostSagaParticleHelper.force(world, ParticleTypes.SOUL, target.getX() + (Math.random() - 0.5),
                    target.getY() + 1.0, target.getZ() + (Math.random() - 0.5), 1, 0, 0.1, 0, 0.05);
        }
    }

    /**
     * Only registered on the client, where tooltips are built.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class HookTooltip {
        /**
         * Lowest priority lets this run after other listeners so it can overwrite their lines.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.HOOK_HAT.get())
                return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);

            // Stays 0 when the tooltip has no player, so the base cooldown is shown.
            float cdr = 0f;
            if (event.getEntity() instanceof Player p) {
                cdr = GlobalSkillDamageHelper.getHelmetCdr(p);
            }

            // The same formula as castSkill, in seconds: level 1 gives 60, and a reduction of 0.25
            // brings it to 45.
            float rawCdSec = (1200f - Math.round((effectiveLvl - 1) * 600.0f / 29.0f)) / 20.0f;
            float finalCdSec = rawCdSec * (1.0f - cdr);
            // One decimal is formatted and ".0" is stripped, so 60.0 shows as "60" and 45.5 stays
            // as "45.5".
            String cdText = String.format(Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";

            // A single glyph drawn in the hat's own font, in white, as the icon.
            MutableComponent iconComp = Component.literal("\uE001")
                    .withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:hook_hat"))
                            .withColor(0xFFFFFF));

            String nameColor = evo > 0 ? "§d" : "§e";
            event.getToolTip().set(0, Component.literal("")
                    .append(iconComp)
                    .append(Component.literal(" " + nameColor + "Hook Hat +" + lvl)));

            // Any existing slot line is removed first so the one added below is not duplicated.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            String pad = "§r         ";
            // Lines are inserted from index 1 upward in order, pushing the remaining tooltip lines
            // below them.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            // Shows the same level - 1 figure that the tick handler applies as a percentage speed
            // bonus.
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + (effectiveLvl - 1)));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Disarm weapon target & Stun"));
            event.getToolTip().add(i++, Component.literal(" §7CC: 1.5s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
        }
    }
}
