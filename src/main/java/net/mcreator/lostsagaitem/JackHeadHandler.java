/*
 * Arms the wearer of the Jack head curio with a pumpkin minion summoner. When such a player
 * damages a living entity, a random zombie, skeleton or wither skeleton with a pumpkin head, dyed
 * and trimmed leather armor and random hand items spawns beside the victim and targets it, and the
 * item then goes on cooldown. Minions carry the JackMinion tag, which keeps them from targeting
 * players, lets their own hits chain further summons, and spares them from bomb blasts. Each
 * server tick, the tick handler retargets idle minions, runs the bomb fuse of JackBomb minions and
 * counts down JackLife in persistent data until it discards the minion.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Optional;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.item.armortrim.TrimMaterial;
import net.minecraft.world.item.armortrim.TrimMaterials;
import net.minecraft.world.item.armortrim.TrimPattern;
import net.minecraft.world.item.armortrim.TrimPatterns;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class JackHeadHandler {

    @SubscribeEvent
    public static void onMinionTarget(LivingChangeTargetEvent event) {
        // Clearing the pending target leaves the minion with no target, so the tick handler can
        // pick a non-player one instead.
        if (event.getEntity().getTags().contains("JackMinion") && event.getNewAboutToBeSetTarget() instanceof Player) {
            event.setNewAboutToBeSetTarget(null);
        }
    }

    @SubscribeEvent
    public static void onEntityHit(LivingDamageEvent.Post event) {
        // Summoning casts the level to ServerLevel, so client-side events must stop here.
        if (event.getEntity().level().isClientSide()) return;

        if (event.getSource().getEntity() instanceof ServerPlayer player) {
            boolean hasGear = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.JACK_HEAD.get()).isPresent();
            // The cooldown sits on the item in the player's cooldown tracker: 300 ticks, about 15
            // seconds at 20 ticks per second. Only the first hit in that window summons, and the
            // cooldown is added even if entity creation returned null.
            if (hasGear && !player.getCooldowns().isOnCooldown(LostSagaItemModItems.JACK_HEAD.get())) {
                summonPumpkinMinion((ServerLevel) player.level(), event.getEntity());
                player.getCooldowns().addCooldown(LostSagaItemModItems.JACK_HEAD.get(), 300);
            }
        }

        // Minion hits have no cooldown, and the new minions are tagged too, so every landed hit
        // has a 30% chance to add another minion.
        if (event.getSource().getEntity() instanceof Mob attacker && attacker.getTags().contains("JackMinion")) {
            if (attacker.level().random.nextFloat() < 0.3f) {
                summonPumpkinMinion((ServerLevel) attacker.level(), event.getEntity());
            }
        }
    }

    public static void summonPumpkinMinion(ServerLevel world, LivingEntity target) {
        // nextInt(3) yields 0, 1 or 2, so each mob type has a one-in-three chance, with 2 falling
        // to the default branch.
        int type = world.random.nextInt(3);
        Mob minion = switch (type) {
            case 0 -> EntityType.ZOMBIE.create(world);
            case 1 -> EntityType.SKELETON.create(world);
            default -> EntityType.WITHER_SKELETON.create(world);
        };

        if (minion == null) return;

        // nextDouble() minus 0.5 gives an offset in [-0.5, 0.5) on X and Z, while Y matches the
        // target.
        minion.setPos(target.getX() + world.random.nextDouble() - 0.5, target.getY(),
                target.getZ() + world.random.nextDouble() - 0.5);

        // 30% de chance d'avoir une BOMBE
        boolean isExplosive = world.random.nextFloat() < 0.3f;
        // The lit jack-o-lantern head marks bombs, so they can be told apart from carved-pumpkin
        // minions.
        minion.setItemSlot(EquipmentSlot.HEAD,
                new ItemStack(isExplosive ? Blocks.JACK_O_LANTERN : Blocks.CARVED_PUMPKIN));

        if (isExplosive) {
            minion.addTag("JackBomb");
            // The fuse only counts down on ticks when the minion has a target.
            minion.getPersistentData().putInt("BombTimer", 60);
        }

        applyFashion(minion, world);
        applyTools(minion, world);

        // Amplifier 2 is Speed III, lasting 200 ticks to match the JackLife countdown.
        minion.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 2));
        minion.getPersistentData().putInt("JackLife", 200);
        minion.addTag("JackMinion");
        // The target is set before the entity joins the world, so it attacks from its first tick.
        minion.setTarget(target);
        world.addFreshEntity(minion);

        LostSagaParticleHelper.force(world, ParticleTypes.FLAME, minion.getX(), minion.getY() + 1, minion.getZ(), 10, 0.2,
                0.2, 0.2, 0.05);
        world.playSound(null, minion.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0f, 1.2f);
    }

    @SubscribeEvent
    public static void onMinionTick(EntityTickEvent.Post event) {
        // Runs for every entity each tick. The pattern variable minion stays in scope below
        // because the method returns whenever the match fails.
        if (event.getEntity().level().isClientSide()
                || !(event.getEntity() instanceof Mob minion && minion.getTags().contains("JackMinion")))
            return;

        ServerLevel world = (ServerLevel) minion.level();
        CompoundTag nbt = minion.getPersistentData();

        // getInt returns 0 for a missing key, so a tagged mob without JackLife is discarded at the
        // end of its first tick.
        int life = nbt.getInt("JackLife");

        if (minion.getTarget() == null || !minion.getTarget().isAlive()) {
            LivingEntity closest = world.getNearestEntity(LivingEntity.class, TargetingConditions.DEFAULT, minion,
                    minion.getX(), minion.getY(), minion.getZ(), minion.getBoundingBox().inflate(12.0));
            // Only the single nearest entity within 12 blocks is checked. If it is a player or a
            // minion, nothing is retargeted this tick, even when a valid mob stands further away.
            if (closest != null && !(closest instanceof Player) && !closest.getTags().contains("JackMinion")) {
                minion.setTarget(closest);
            }
        }
        if (minion.getTags().contains("JackBomb") && minion.getTarget() != null) {
            int bombTimer = nbt.getInt("BombTimer");
            // Starting from 60, the ticks with a target decrement the fuse 60 to 0, and the 61st
            // tick explodes.
            if (bombTimer <= 0) {
                LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION_EMITTER, minion.getX(), minion.getY() + 1,
                        minion.getZ(), 1, 0, 0, 0, 0);
                // ExplosionInteraction.NONE breaks no blocks and false sets no fire. The
                // calculator keeps players and minions out of the blast damage.
                world.explode(minion, null, new ExplosionDamageCalculator() {
                    @Override
                    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
                        return !(entity instanceof Player) && !entity.getTags().contains("JackMinion");
                    }
                }, minion.getX(), minion.getY(), minion.getZ(), 3.0f, false,
                        Level.ExplosionInteraction.NONE);

                // Dégâts aux mobs proches (ni joueurs ni sbires)
                AABB area = minion.getBoundingBox().inflate(2.5);
                // Every non-player, non-minion living entity within 2.5 blocks of the bounding box
                // takes a further 25 explosion damage.
                for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, area)) {
                    if (!e.getTags().contains("JackMinion") && !(e instanceof Player)) {
                        e.hurt(world.damageSources().explosion(minion, minion), 25f);
                    }
                }

                // Returning right after the discard skips the JackLife countdown for this removed
                // entity.
                minion.discard();
                return;
            }

            bombTimer--;
            nbt.putInt("BombTimer", bombTimer);

            LostSagaParticleHelper.force(world, ParticleTypes.SMALL_FLAME, minion.getX(), minion.getY(), minion.getZ(), 2,
                    0.1, 0, 0.1, 0.02);
            // The primed sound plays when the fuse reaches a multiple of 5, that is on 55, 50 and
            // so on down to 0.
            if (bombTimer % 5 == 0)
                world.playSound(null, minion.blockPosition(), SoundEvents.TNT_PRIMED, SoundSource.HOSTILE, 0.5f, 1.5f);
        }

        // Starting from 200, the minion ticks about 201 times before the discard, unless a bomb
        // goes off first.
        if (life > 0) {
            nbt.putInt("JackLife", life - 1);
        } else {
            minion.discard();
        }
    }

    /**
     * Fills only the chest, legs and feet slots, leaving the pumpkin head already set in the head
     * slot.
     */
    private static void applyFashion(Mob mob, ServerLevel world) {
        EquipmentSlot[] slots = {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        ItemStack[] armor = {new ItemStack(Items.LEATHER_CHESTPLATE), new ItemStack(Items.LEATHER_LEGGINGS),
                new ItemStack(Items.LEATHER_BOOTS)};
        List<ResourceKey<TrimMaterial>> materials = List.of(TrimMaterials.IRON, TrimMaterials.GOLD, TrimMaterials.REDSTONE,
                TrimMaterials.DIAMOND, TrimMaterials.EMERALD);
        List<ResourceKey<TrimPattern>> patterns = List.of(TrimPatterns.SENTRY, TrimPatterns.VEX, TrimPatterns.WILD,
                TrimPatterns.COAST, TrimPatterns.EYE);
        for (int i = 0; i < slots.length; i++) {
            ItemStack stack = armor[i];
            // The bound is exclusive, so the dye can be any RGB value except 0xFFFFFF.
            stack.set(DataComponents.DYED_COLOR, new DyedItemColor(world.random.nextInt(16777215), true));
            Optional<Holder.Reference<TrimMaterial>> material = world.registryAccess()
                    .registryOrThrow(Registries.TRIM_MATERIAL)
                    .getHolder(materials.get(world.random.nextInt(materials.size())));
            Optional<Holder.Reference<TrimPattern>> pattern = world.registryAccess()
                    .registryOrThrow(Registries.TRIM_PATTERN)
                    .getHolder(patterns.get(world.random.nextInt(patterns.size())));
            // A key missing from the registry gives an empty holder, so the piece stays dyed but
            // untrimmed.
            if (material.isPresent() && pattern.isPresent()) {
                stack.set(DataComponents.TRIM, new ArmorTrim(material.get(), pattern.get()));
            }
            mob.setItemSlot(slots[i], stack);
        }
    }

    private static void applyTools(Mob mob, ServerLevel world) {
        // rnd lies in [0, 100). Each else-if band takes the gap from the previous threshold: totem
        // 3, trident 5, bucket 10, shield 10, cake 20, TNT 20, misc 30, and the last 2 stay empty.
        float rnd = world.random.nextFloat() * 100;
        ItemStack main = new ItemStack(
                List.of(Items.IRON_SWORD, Items.IRON_AXE, Items.GOLDEN_SWORD).get(world.random.nextInt(3)));
        mob.setItemSlot(EquipmentSlot.MAINHAND, main);

        ItemStack off = ItemStack.EMPTY;

        if (rnd < 3) {
            off = new ItemStack(Items.TOTEM_OF_UNDYING);
        } else if (rnd < 8) {
            off = new ItemStack(Items.TRIDENT);
        } else if (rnd < 18) {
            off = new ItemStack(
                    List.of(Items.LAVA_BUCKET, Items.MILK_BUCKET, Items.WATER_BUCKET).get(world.random.nextInt(3)));
        } else if (rnd < 28) {
            off = new ItemStack(Items.SHIELD);
        } else if (rnd < 48) {
            off = new ItemStack(Items.CAKE);
        } else if (rnd < 68) {
            off = new ItemStack(Items.TNT);
        } else if (rnd < 98) {
            off = new ItemStack(List
                    .of(Items.BREAD, Items.POPPY, Items.SPYGLASS, Items.PUMPKIN_PIE, Items.REDSTONE_TORCH, Items.GOLDEN_APPLE)
                    .get(world.random.nextInt(6)));
        }

        // These two overrides run after the table. Mirroring the main hand happens 40% of the
        // time, but clearing happens 70% of the time afterwards, so a matching offhand ends up in
        // 0.3 × 0.4 = 12% of minions.
        if (world.random.nextFloat() < 0.4f)
            off = main.copy();
        if (world.random.nextFloat() < 0.7f)
            off = ItemStack.EMPTY;

        mob.setItemSlot(EquipmentSlot.OFFHAND, off);
    }
}
