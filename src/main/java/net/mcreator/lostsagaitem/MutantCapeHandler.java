/*
 * Runs the cape's cast skill: a server player with an active cape and no cooldown pays 2 gauge, is
 * launched upward, and six ticks later a slam at the ground point below damages, slows and webs
 * non-allied living entities. castSkill writes the cooldown, animation timer, cached level and
 * ground coordinates into the player's persistent data. onPlayerTick counts these down, draws the
 * particle column, fires executeWebSlam on the last animation tick and clears expired webs from
 * the shared map. The tick also keeps a level-scaled fall-damage modifier while the cape is
 * active, login restores the item cooldown, and a client-side class rebuilds the tooltip with the
 * same formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LssummfrontProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MutantCapeHandler {

    /**
     * Expiry times in wall-clock milliseconds for cobwebs placed by the web slam, keyed by
     * dimension and block position. The map is static and shared by every player, and it is
     * swept on each server player tick.
     */
    private static final Map<GlobalPos, Long> webTimer = new HashMap<>();
    /**
     * Fixed id of the fall-damage modifier, so onPlayerTick can find, compare and replace its own
     * modifier and no other.
     */
    private static final ResourceLocation DEX_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "mutant_dex");

    /**
     * Decides who the slam spares; a null owner makes nothing an ally. Checks run in order and the
     * first match wins: the owner, team-allied players, the owner's tamed animals, every villager
     * and armor stand, ownable entities whose owner is any player, then type-name and
     * persistent-data rules.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null)
            return false;
        if (e == owner)
            return true;
        if (e instanceof Player p)
            return owner.isAlliedTo(p);
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner))
            return true;
        if (e instanceof net.minecraft.world.entity.npc.Villager)
            return true;
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand)
            return true;
        if (e instanceof net.minecraft.world.entity.OwnableEntity ownable && ownable.getOwner() instanceof Player)
            return true;
        // Matches on the registry path only, so a type path such as "frost_summon" counts as an
        // ally while "summon_boss" does not.
        String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath()
                .toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss"))
            return true;
        net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon"))
            return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
            return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
            return true;
        return false;
    }

    /**
     * Server entry point for the skill; it returns without effect if a cast is already running, no
     * cape is active, the cooldown or animation is still counting, or the gauge cannot pay 2.
     */
    public static void castSkill(net.minecraft.server.level.ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player))
            return;
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MUTANT_CAPE.get()).ifPresent(result -> {
            CompoundTag pNbt = player.getPersistentData();
            if (pNbt.getInt("MutantCD") > 0 || pNbt.getInt("MutantAnimTimer") > 0)
                return;
            
            // Gauge is taken only after the cooldown and animation checks pass, so a blocked cast
            // costs nothing.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0)) return;
            
            // GearLevel comes from the stack's custom data, defaulting to 0, and is then raised to
            // at least 1.
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA)
                    ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                    : 0;
            int effectiveLvl = Math.max(1, lvl);
            float cdr = GlobalSkillDamageHelper.getAccCdr(player);
            // Cooldown in ticks falls from 500 at level 1 to 300 at level 30; at level 15 it is
            // 500 - round(96.55) = 403, and with 20% reduction round(403 * 0.8) = 322.
            int rawCd = 500 - Math.round((effectiveLvl - 1) * 200.0f / 29.0f);
            int finalCd = Math.round(rawCd * (1.0f - cdr));
            // The persistent-data value is the countdown the tick handler decrements; the item
            // cooldown is set to the same tick count.
            pNbt.putInt("MutantCD", finalCd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.MUTANT_CAPE.get(), finalCd);
            LssummfrontProcedure.execute(player);
            // Sets only the vertical speed to 1.2 and keeps horizontal motion; hurtMarked makes
            // the server send the new velocity to the client.
            player.setDeltaMovement(player.getDeltaMovement().x, 1.2, player.getDeltaMovement().z);
            player.hurtMarked = true;
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    net.minecraft.sounds.SoundEvents.SPIDER_AMBIENT,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.5f);
            // Six ticks of rise before the slam; the level is cached so the slam uses the level at
            // cast time even if the cape is removed mid-air.
            pNbt.putInt("MutantAnimTimer", 6);
            pNbt.putInt("MutantLvlCache", effectiveLvl);
            // Walks down from the block under the feet through empty blocks; it stops at the first
            // solid block or at the minimum build height, and the stored Y is one above that
            // block.
            BlockPos groundPos = player.blockPosition().below();
            while (player.level().isEmptyBlock(groundPos) && groundPos.getY() > player.level().getMinBuildHeight()) {
                groundPos = groundPos.below();
            }
            pNbt.putInt("MutantGroundX", groundPos.getX());
            pNbt.putInt("MutantGroundY", groundPos.getY() + 1);
            pNbt.putInt("MutantGroundZ", groundPos.getZ());
        });
    }

    /**
     * Item cooldowns are not saved with the player, so the stored tick countdown is re-applied
     * when a server player joins.
     */
    @SubscribeEvent
    public static void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
            int cd = player.getPersistentData().getInt("MutantCD");
            if (cd > 0)
                player.getCooldowns().addCooldown(LostSagaItemModItems.MUTANT_CAPE.get(), cd);
        }
    }

    /**
     * Runs every server tick for each player, whether or not the cape is worn.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        if (player.level().isClientSide())
            return;
        CompoundTag pNbt = player.getPersistentData();
        ServerLevel world = (ServerLevel) player.level();

        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MUTANT_CAPE.get()).ifPresentOrElse(result -> {
            // Handle level from the found item result
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA)
                    ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                    : 0;
            int effectiveLvl = Math.max(1, lvl);
            // Fall-damage multiplier offset: 0 at level 1, -0.30 at level 30, and -14 * 0.30 / 29
            // ≈ -0.145 at level 15.
            double dexBonus = -((effectiveLvl - 1) * 0.30 / 29.0);
            if (fallAttr != null) {
                // The modifier is rebuilt only when it is missing or off by more than 0.001, so an
                // unchanged level does not re-add it each tick; at level 1 nothing is added.
                if (!fallAttr.hasModifier(DEX_ID) || Math.abs(fallAttr.getModifier(DEX_ID).amount() - dexBonus) > 0.001) {
                    fallAttr.removeModifier(DEX_ID);
                    if (effectiveLvl > 1) {
                        fallAttr.addTransientModifier(
                                new AttributeModifier(DEX_ID, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                    }
                }
            }
        }, () -> {
            // With no active cape the modifier is stripped, so the fall-damage offset never
            // outlives the equipped item.
            if (fallAttr != null && fallAttr.hasModifier(DEX_ID)) {
                fallAttr.removeModifier(DEX_ID);
            }
        });

        // Both countdowns tick even without the cape, so a cooldown still runs out after the cape
        // is taken off.
        int cd = pNbt.getInt("MutantCD");
        if (cd > 0)
            pNbt.putInt("MutantCD", cd - 1);
        int animTimer = pNbt.getInt("MutantAnimTimer");
        if (animTimer > 0) {
            pNbt.putInt("MutantAnimTimer", animTimer - 1);
            // Draws a white dust column at the centre of the ground block from the player's
            // current Y down to the ground Y in 0.5 steps; 5 blocks up gives 11 particles.
            org.joml.Vector3f webParticle = new org.joml.Vector3f(1.0f, 1.0f, 1.0f);
            DustParticleOptions dustOption = new DustParticleOptions(webParticle, 2.0f);
            double gX = pNbt.getInt("MutantGroundX") + 0.5;
            double gZ = pNbt.getInt("MutantGroundZ") + 0.5;
            for (double d = player.getY(); d >= pNbt.getInt("MutantGroundY"); d -= 0.5) {
                LostSagaParticleHelper.force(world, dustOption, gX, d, gZ, 1, 0, 0, 0, 0);
            }
            // The timer is tested before its decrement takes effect, so the slam fires on the tick
            // where the stored value goes from 1 to 0, the sixth tick after the cast.
            if (animTimer == 1)
                executeWebSlam(player, world, pNbt);
        }

        // Expiry uses wall-clock milliseconds, not ticks, and the shared map is swept on every
        // player's tick.
        long currentTime = System.currentTimeMillis();
        webTimer.entrySet().removeIf(entry -> {
            if (currentTime > entry.getValue()) {
                // The web's own dimension is looked up, so webs in other dimensions than the
                // ticking player's still expire; a block is removed only if it is still a cobweb,
                // but the entry is dropped either way.
                ServerLevel webWorld = world.getServer().getLevel(entry.getKey().dimension());
                if (webWorld != null && webWorld.getBlockState(entry.getKey().pos()).is(Blocks.COBWEB)) {
                    webWorld.removeBlock(entry.getKey().pos(), false);
                }
                return true;
            }
            return false;
        });
    }

    /**
     * Takes level and ground point from persistent data written by castSkill, not from the
     * player's current position.
     */
    private static void executeWebSlam(ServerPlayer player, ServerLevel world, CompoundTag pNbt) {
        int effectiveLvl = pNbt.getInt("MutantLvlCache");
        double gX = pNbt.getInt("MutantGroundX") + 0.5;
        double gY = pNbt.getInt("MutantGroundY");
        double gZ = pNbt.getInt("MutantGroundZ") + 0.5;
        org.joml.Vector3f webParticle = new org.joml.Vector3f(1.0f, 1.0f, 1.0f);
        DustParticleOptions dustOption = new DustParticleOptions(webParticle, 1.5f);
        // Particle disk: an 11 by 11 grid with 0.5 spacing from -2.5 to 2.5, keeping only points
        // within radius 2.5 of the ground centre.
        double radiusVisual = 2.5;
        for (double i = -radiusVisual; i <= radiusVisual; i += 0.5) {
            for (double j = -radiusVisual; j <= radiusVisual; j += 0.5) {
                if ((i * i + j * j) <= (radiusVisual * radiusVisual)) {
                    LostSagaParticleHelper.force(world, dustOption, gX + i, gY + 0.2, gZ + j, 1, 0, 0, 0, 0);
                }
            }
        }
        LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.CLOUD, gX, gY + 0.5, gZ, 50, 2.5, 0.5, 2.5, 0.1);
        world.playSound(null, gX, gY, gZ, net.minecraft.sounds.SoundEvents.SLIME_SQUISH_SMALL,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.5f);
        // Base damage rises from 15 at level 1 to 40 at level 30; level 15 gives 15 + 14 * 25 / 29
        // ≈ 27.07, and a 0.5 bonus makes it about 40.6.
        float baseDmg = 15.0f + (effectiveLvl - 1) * 25.0f / 29.0f;
        float totalBonus = GlobalSkillDamageHelper.getDamageBonus(player);
        float finalDmg = baseDmg * (1.0f + totalBonus);
        double hitRadius = 3.0;
        // Hit box is 6 by 6 blocks around the ground centre, from 1 below to 4 above the ground Y.
        AABB hitBox = new AABB(gX - hitRadius, gY - 1, gZ - hitRadius, gX + hitRadius, gY + 4, gZ + hitRadius);
        
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitBox,
                e -> e != player && e.isAlive() && !isAlly(e, player));
        
        for (LivingEntity target : targets) {
            // A player-attack source credits the caster with the hit; the slow effect lasts 60
            // ticks at amplifier 255 with particles and icon flags off.
            target.hurt(world.damageSources().playerAttack(player), finalDmg);
            target.addEffect(
                    new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 255, false, false));
            
            // Trap the target in a temporary web at its feet
            BlockPos footPos = target.blockPosition();
            // A web is placed only into an empty or replaceable block, and its expiry is set 4000
            // ms ahead using an immutable copy of the position as the map key.
            if (world.isEmptyBlock(footPos) || world.getBlockState(footPos).canBeReplaced()) {
                world.setBlockAndUpdate(footPos, Blocks.COBWEB.defaultBlockState());
                webTimer.put(GlobalPos.of(world.dimension(), footPos.immutable()), System.currentTimeMillis() + 4000);
            }
        }
    }

    /**
     * Client-only listener that rewrites the cape's tooltip from its custom data and the viewing
     * player's bonuses.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class MutantCapeTooltip {
        /**
         * Lowest priority lets it run after other listeners, so its line edits apply to the list
         * they have built.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
            net.minecraft.world.item.ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.MUTANT_CAPE.get()) {
                net.minecraft.nbt.CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                        ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                        : new net.minecraft.nbt.CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int evo = tag.getInt("EvolutionLevel");
                int effectiveLvl = Math.max(1, lvl);

                // Any existing line containing "Slot:" is dropped before the handler inserts its
                // own slot line, so only one remains.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
                float cdr = (event.getEntity() instanceof Player p)
                        ? GlobalSkillDamageHelper.getAccCdr(p)
                        : 0.0f;
                // Same cooldown formula as castSkill, shown in seconds: level 1 gives 25 s and
                // level 30 gives 15 s; here the reduction is applied without rounding to whole
                // ticks.
                float rawCdSec = (500.0f - Math.round((effectiveLvl - 1) * 200.0f / 29.0f)) / 20.0f;
                float finalCdSec = rawCdSec * (1.0f - cdr);

                float bonusDmg = (event.getEntity() instanceof Player pd)
                        ? GlobalSkillDamageHelper.getDamageBonus(pd)
                        : 0.0f;
                float rawDmg = 15.0f + (effectiveLvl - 1) * 25.0f / 29.0f;
                float finalDmg = rawDmg * (1.0f + bonusDmg);
                // One-decimal formatting with ".0" removed turns 15.0 into 15 while 20.2 stays
                // 20.2.
                String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
                String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
                // Percentages are truncated, so a bonus of 0.255 shows as +25%.
                String bonusText = bonusDmg > 0 ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";
                String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";

                // Single glyph drawn in the mod's cape font, shown in white before the name.
                net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\ue001")
                        .withStyle(s -> s
                                .withFont(net.minecraft.resources.ResourceLocation
                                        .parse("lost_saga_item:mutant_cape"))
                                .withColor(0xFFFFFF));

                // An evolution level above 0 only switches the name's colour code.
                String nameColor = evo > 0 ? "§d" : "§e";
                // Replaces the first line with icon and name using the raw level, so an item
                // without GearLevel shows +0 though it acts as level 1.
                event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp)
                        .append(net.minecraft.network.chat.Component
                                .literal(" " + nameColor + "Mutant Cape +" + lvl)));

                // Inserting at a rising index starting from 1 keeps the new lines right under the
                // name, in this order.
                int i = 1;
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("         §6Slot: §eAccessories"));
                event.getToolTip().add(i++,
                        net.minecraft.network.chat.Component.literal("         §9Dexterity +" + lvl));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(""));
                event.getToolTip().add(i++,
                        net.minecraft.network.chat.Component
                                .literal("§fCast: Creates a web on the ground, tethering the target"));
                event.getToolTip().add(i++,
                        net.minecraft.network.chat.Component.literal(" §7DMG: " + dmgText + bonusText));
                event.getToolTip().add(i++,
                        net.minecraft.network.chat.Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++,
                        net.minecraft.network.chat.Component.literal("§e§lGauge Cost: 2"));
            }
        }
    }
}
