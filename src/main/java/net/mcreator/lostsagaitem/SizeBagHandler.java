/*
 * Runs a throwable skill for an accessory bag: the throw launches an orb that gives each living
 * entity near its impact point a size effect at a random strength. castSkill checks the cast lock,
 * the cooldown and the gauge, then stores a cooldown, a 6-tick shoot delay and the gear level in
 * the player's persistent data. onPlayerTick counts these down, keeps a level-scaled fall damage
 * modifier in sync with the equipped bag, and spawns the orb when the delay runs out. onOrbTick
 * moves the orb, checks it for hits and triggers the burst, while the client-side tooltip class
 * shows the same level formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Optional;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsthrowProcedure;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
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
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class SizeBagHandler {
    /**
     * Returns empty if the effect id is not registered, and in that case the burst plays its sound
     * and particles but applies no effect.
     */
    private static Optional<Holder.Reference<MobEffect>> getNewSizeEffectHolder() {
        return BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "new_size"));
    }

    /**
     * Checks run in this order so the gauge is only spent once the cooldown is clear, and a failed
     * gauge check sets no cooldown.
     */
    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SIZE_BAG.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            
            if (pData.getInt("SizeBag_CD") > 0) return;

            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0)) return;

            // A missing GearLevel reads as 0, which is then raised to 1 so every formula starts at
            // level 1.
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            
            float cdr = GlobalSkillDamageHelper.getAccCdr(player);
            // Cooldown falls from 400 ticks at level 1 to 300 at level 30; at level 15, 14*100/29
            // is 48.28, rounded to 48, giving 352 ticks, and a 0.2 reduction then gives
            // round(281.6) = 282.
            int rawCd = 400 - Math.round(((effectiveLvl - 1) * 100f / 29f)); 
            int finalCd = Math.round(rawCd * (1.0f - cdr));

            // This persistent counter is the one that blocks recasts, and onPlayerTick lowers it
            // by one each tick; the item cooldown beside it is set to the same length.
            pData.putInt("SizeBag_CD", finalCd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.SIZE_BAG.get(), finalCd);
            GlobalCastHandler.lockPlayerCast(player, 10);

            LsthrowProcedure.execute(player);

            // The orb is spawned by the tick handler once this delay runs out
            pData.putInt("SizeShootDelay", 6);
            // The level is cached at cast time, so the orb uses it even if the bag is unequipped
            // before the delay ends.
            pData.putInt("SizeGearCache", effectiveLvl);
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();

        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        ResourceLocation idDex = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "size_bag_dex");

        // The modifier is added while an active bag is found and removed as soon as none is.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SIZE_BAG.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) 
                ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            // Level 1 gives -0.01 and level 30 gives -0.30, added to the fall damage multiplier.
            double dexBonus = -0.01 * effectiveLvl;
            
            if (fallAttr != null) {
                AttributeModifier mod = fallAttr.getModifier(idDex);
                // The modifier is only replaced when it is missing or its amount has changed, so
                // it is not rebuilt every tick.
                if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
                    fallAttr.removeModifier(idDex);
                    fallAttr.addTransientModifier(new AttributeModifier(idDex, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            if (fallAttr != null && fallAttr.hasModifier(idDex)) fallAttr.removeModifier(idDex);
        });

        int cd = nbt.getInt("SizeBag_CD");
        if (cd > 0) nbt.putInt("SizeBag_CD", cd - 1);

        int shootDelay = nbt.getInt("SizeShootDelay");
        // The orb spawns on the tick that reads 1, the sixth decrement after the cast set the
        // delay to 6.
        if (shootDelay > 0) {
            nbt.putInt("SizeShootDelay", shootDelay - 1);
            if (shootDelay == 1) {
                int effectiveLvl = nbt.getInt("SizeGearCache");
                // Duration runs from 100 ticks at level 1 to 200 at level 30; level 15 gives 100 +
                // 48 = 148 ticks.
                int durTicks = 100 + Math.round(((effectiveLvl - 1) * 100f / 29f));
                spawnSizeOrb(world, player, durTicks);
            }
        }
    }

    private static void spawnSizeOrb(ServerLevel world, ServerPlayer player, int durTicks) {
        playSound(world, player.getX(), player.getY(), player.getZ(), 
                SoundEvents.SNOWBALL_THROW, 
                SoundSource.PLAYERS, 1.0f, 0.4f);

        // create can return null, and then no orb is thrown even though the gauge and cooldown
        // were already spent.
        Display.ItemDisplay orb = EntityType.ITEM_DISPLAY.create(world);
        if (orb != null) {
            orb.setPos(player.getX(), player.getEyeY() - 0.2, player.getZ());
            // The entity is saved to a tag, edited, and loaded back so the billboard and displayed
            // item are set through the same fields load reads.
            CompoundTag t = new CompoundTag();
            orb.saveWithoutId(t);
            t.putString("billboard", "center");
            CompoundTag itemTag = new CompoundTag();
            itemTag.putString("id", "lost_saga_item:size_orb");
            itemTag.putInt("count", 1);
            t.put("item", itemTag);
            orb.load(t);

            Vec3 look = player.getLookAngle();
            // The launch speed is 1.2 along the look direction plus 0.2 upward.
            orb.setDeltaMovement(look.scale(1.2).add(0, 0.2, 0));
            orb.addTag("size_bag_orb");
            orb.getPersistentData().putUUID("OwnerUUID", player.getUUID());
            // OrbLife caps the flight at 100 ticks, after which onOrbTick discards the orb without
            // a burst.
            orb.getPersistentData().putInt("OrbLife", 100);
            orb.getPersistentData().putInt("OrbDurTicks", durTicks); 
            world.addFreshEntity(orb);
        }
    }

    @SubscribeEvent
    public static void onOrbTick(EntityTickEvent.Post event) {
        // Only item displays carrying the tag added in spawnSizeOrb are handled here.
        if (!(event.getEntity() instanceof Display.ItemDisplay orb) || !orb.getTags().contains("size_bag_orb")) return;
        if (orb.level().isClientSide()) return;
        ServerLevel world = (ServerLevel) orb.level();
        CompoundTag data = orb.getPersistentData();
        int life = data.getInt("OrbLife");
        if (life <= 0) {
            orb.discard();
            return;
        }

        data.putInt("OrbLife", life - 1);

        // Gravity of 0.05 per tick is added by hand, and the position is set by hand below, so the
        // flight depends only on this handler.
        Vec3 oldMotion = orb.getDeltaMovement();
        Vec3 newMotion = oldMotion.add(0, -0.05, 0); 
        orb.setDeltaMovement(newMotion);

        Vec3 currPos = orb.position();
        Vec3 nextPos = currPos.add(newMotion);
        AABB orbBox = orb.getBoundingBox().move(newMotion);
        // A block hit counts when the orb's box, shifted by this tick's motion, overlaps any block
        // collision.
        boolean hitBlock = world.getBlockCollisions(orb, orbBox).iterator().hasNext();

        // Candidates come from the swept box grown by 0.5, and each is then confirmed by clipping
        // this tick's path against its box grown by 0.3.
        AABB rayBox = orb.getBoundingBox().expandTowards(newMotion).inflate(0.5);
        boolean hitEntity = false;

        for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, rayBox)) {
            // The thrower cannot be hit during the orb's first few ticks
            if (!e.getUUID().equals(data.getUUID("OwnerUUID")) || life <= 95) {
                // life holds the value from before this tick's decrement, so the owner is skipped
                // while it is 100 down to 96, the first five ticks.
                if (e.getBoundingBox().inflate(0.3).clip(currPos, nextPos).isPresent()) {
                    hitEntity = true;
                    break;
                }
            }
        }

        if (hitBlock || hitEntity) {
            int durTicks = data.getInt("OrbDurTicks");
            // The burst is centred on the current position, not on nextPos where the hit was
            // found.
            executeSizeExplosion(world, orb.position(), durTicks);
            orb.discard();
        }
        else {
            orb.setPos(nextPos.x, nextPos.y, nextPos.z);
        }
    }

    private static void executeSizeExplosion(ServerLevel world, Vec3 pos, int durTicks) {
        playSound(world, pos.x, pos.y, pos.z, 
                SoundEvents.TOTEM_USE, 
                SoundSource.PLAYERS, 1.0f, 1.5f);

        double radius = 2.5;
        // The square root of the random value spreads 150 particles evenly over a disk of radius
        // 2.5 instead of crowding them at the centre.
        for(int i=0; i<150; i++) {
            double angle = Math.random() * Math.PI * 2;
            double r = radius * Math.sqrt(Math.random()); 
            double dX = Math.cos(angle) * r;
            double dZ = Math.sin(angle) * r;
            LostSagaParticleHelper.force(world, ParticleTypes.TOTEM_OF_UNDYING, pos.x + dX, pos.y + 0.1, pos.z + dZ, 1, 0, 0.1, 0, 0.05);
        }

        // These 50 particles burst from the centre with horizontal speed 0.2 to 0.5 and upward
        // speed 0.2 to 0.7.
        for(int i=0; i<50; i++) {
            double angle = Math.random() * Math.PI * 2;
            double speed = 0.2 + Math.random() * 0.3;
            double dX = Math.cos(angle) * speed;
            double dZ = Math.sin(angle) * speed;
            double dY = 0.2 + Math.random() * 0.5;
            LostSagaParticleHelper.force(world, ParticleTypes.TOTEM_OF_UNDYING, pos.x, pos.y+0.5, pos.z, 0, dX, dY, dZ, 0.5);
        }

        // The area is a cube 5 blocks wide rather than a sphere, so its corners reach about 4.3
        // blocks from the centre, and the thrower is included if inside.
        AABB area = new AABB(pos.x - radius, pos.y - radius, pos.z - radius, pos.x + radius, pos.y + radius, pos.z + radius);
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area);

        getNewSizeEffectHolder().ifPresent(newSizeHolder -> {
            for (LivingEntity target : targets) {
                // Each target gets its own amplifier from 0 to 5; removing the old effect first
                // makes the new roll replace it rather than merge with the running instance.
                int roll = world.random.nextInt(6);
                target.removeEffect(newSizeHolder);
                target.addEffect(new MobEffectInstance(newSizeHolder, durTicks, roll, false, true, true));
            }
        });
    }

    /**
     * Takes either a SoundEvent or a Holder wrapping one; any other value plays nothing, and the
     * null player means every nearby player hears it.
     */
    private static void playSound(ServerLevel world, double x, double y, double z, Object sound, SoundSource source, float volume, float pitch) {
        SoundEvent event = null;
        if (sound instanceof SoundEvent s) event = s;
        else if (sound instanceof Holder<?> holder && holder.value() instanceof SoundEvent s) event = s;
        if (event != null) world.playSound(null, x, y, z, event, source, volume, pitch);
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class SizeBagTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.SIZE_BAG.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);

            // Existing lines containing "Slot:" are removed before this handler inserts its own
            // slot line.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // Without a player entity no reduction is shown.
            float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getAccCdr(p) : 0.0f;
            // Seconds match the server duration: 5 at level 1, 10 at level 30, and level 15 gives
            // 7.41, shown as 7.4, which equals 148 ticks.
            float durSec = 5f + (effectiveLvl - 1) * 5f / 29f;
            // Uses the same rounding as castSkill, so level 1 shows 20 seconds and level 30 shows
            // 15.
            float rawCdSec = (400 - Math.round(((effectiveLvl - 1) * 100f / 29f))) / 20f;
            float finalCdSec = rawCdSec * (1.0f - cdr);

            // With one decimal place, replace only strips a trailing ".0", turning "20.0" into
            // "20".
            String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            // The reduction is truncated to a whole percent, so 0.257 shows as -25%.
            String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

            String pad = "§r         "; 
            
            MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:size_bag")).withColor(0xFFFFFF));
            // The name line at index 0 is replaced and shows the raw level, which can be 0, while
            // the formulas use the level raised to at least 1.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eSize Bag +" + lvl)));

            // The lines are inserted right after the name, in order, ahead of any lines already in
            // the tooltip.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + lvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Throw size particle to mutate entities"));
            event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
        }
    }
}
