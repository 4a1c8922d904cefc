/*
 * Runs an accessory cloak skill that, for a gauge cost, teleports the wearer 50 blocks in a random
 * horizontal direction and strips fire and all effects. It then grants short invisibility plus
 * effects that grow with the stack's evolution level. The cooldown and invisibility counters live
 * in the player's persistent data and are stepped down by the server tick handler, which also
 * keeps a level-scaled fall-damage reduction on the wearer. Invisibility is tagged with an owner
 * value, so this class turns off only invisibility it started. The login handler clears leftover
 * invisibility and rebuilds the item cooldown, and a client tooltip repeats the cooldown formula.
 */
package net.mcreator.lostsagaitem;

import java.util.Locale;
import java.util.Random;

import net.mcreator.lostsagaitem.item.ExileCloakItem;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class ExileCloakHandler {
    /**
     * The key holds the name of whatever started the invisibility; any other value makes keepInvis
     * and endInvis do nothing.
     */
    private static final String INVIS_OWNER_KEY = "LostSagaInvisOwner";
    private static final String INVIS_OWNER = "ExileCloak";

    /**
     * Ownership is recorded together with the flag so that later ticks and logins recognise this
     * invisibility as the cloak's.
     */
    private static void beginInvis(ServerPlayer player) {
        player.getPersistentData().putString(INVIS_OWNER_KEY, INVIS_OWNER);
        player.setInvisible(true);
    }

    private static void keepInvis(ServerPlayer player) {
        // The flag is re-set every tick while the counter runs, but only while the cloak still
        // owns it.
        if (INVIS_OWNER.equals(player.getPersistentData().getString(INVIS_OWNER_KEY))) {
            player.setInvisible(true);
        }
    }

    private static void endInvis(ServerPlayer player) {
        // The owner key and the flag are cleared together; if another owner is stored, the
        // player's invisibility is left alone.
        if (INVIS_OWNER.equals(player.getPersistentData().getString(INVIS_OWNER_KEY))) {
            player.getPersistentData().remove(INVIS_OWNER_KEY);
            player.setInvisible(false);
        }
    }

    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player)) return;
        // Dead players and client-side calls do nothing.
        if (!player.isAlive() || player.level().isClientSide()) return;

        // The predicate matches any ExileCloakItem instance rather than one registered item.
        LostSagaCuriosFilter.findActive(player, stack -> stack.getItem() instanceof ExileCloakItem).ifPresent(result -> {

            CompoundTag nbt = player.getPersistentData();
            // The cooldown is checked before the gauge, so a cast on cooldown costs nothing.
            if (nbt.getInt("ExileCloak_CD") > 0) return;

            if (!net.mcreator.lostsagaitem.LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            ServerLevel world = (ServerLevel) player.level();
            ItemStack stack = result.stack();

            int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            // EvolutionLevel reads as 0 when the stack has no custom data, which grants no
            // evolution effects.
            int evo = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            float cdr = GlobalSkillDamageHelper.getAccCdr(player);
            // Level 1 gives 2400 ticks (120 s). At level 30, 29 × 41.37931 rounds to 1200, giving
            // 1200 ticks (60 s), or 1080 with a cdr of 0.1.
            int rawCd = 2400 - Math.round((effectiveLvl - 1) * 41.37931f);
            int cdTicks = Math.round(rawCd * (1.0f - cdr));

            // The NBT counter is the one the check above reads and the one the tick and login
            // handlers use to rebuild the tracker cooldown.
            nbt.putInt("ExileCloak_CD", cdTicks);

            player.getCooldowns().addCooldown(stack.getItem(), cdTicks);

            Random random = new Random();
            double distance = 50.0;
            double angle = random.nextDouble() * 2 * Math.PI;
            double oldX = player.getX(), oldY = player.getY(), oldZ = player.getZ();
            double tpX = oldX + Math.cos(angle) * distance;
            double tpZ = oldZ + Math.sin(angle) * distance;
            // Height comes from the MOTION_BLOCKING heightmap at the target column plus 2, so the
            // player lands above the surface. Flooring before the int cast keeps negative
            // coordinates in the correct block.
            double tpY = world.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(tpX), (int) Math.floor(tpZ)) + 2.0;

            // In the Nether the heightmap reaches the roof, so any result above 120 is replaced by
            // the highest open two-block space with a solid floor below 120, or 121.5 if none.
            if (world.dimension() == Level.NETHER) {
                if (tpY > 120.0) {
                    tpY = 121.5;
                    for (int y = 120; y > world.getMinBuildHeight(); y--) {
                        BlockPos pos = BlockPos.containing(tpX, y, tpZ);
                        if (world.isEmptyBlock(pos) && world.isEmptyBlock(pos.above()) && world.getBlockState(pos.below()).isSolid()) {
                            // The chosen y is the empty block directly above the solid floor, so
                            // the player's feet rest in it.
                            tpY = y;
                            break;
                        }
                    }
                }
            }

            // The departure sound uses the saved coordinates because the player's position changes
            // at teleportTo.
            world.playSound(null, oldX, oldY, oldZ, net.minecraft.sounds.SoundEvents.ENDERMAN_TELEPORT, net.minecraft.sounds.SoundSource.PLAYERS, 5.0f, 1.0f);
            player.teleportTo(tpX, tpY, tpZ);
            net.mcreator.lostsagaitem.procedures.LsmcjinrahProcedure.execute(player);

            world.playSound(null, tpX, tpY, tpZ, net.minecraft.sounds.SoundEvents.ENDERMAN_TELEPORT, net.minecraft.sounds.SoundSource.PLAYERS, 5.0f, 1.2f);
            // Six bursts fire at the new position, with the heartbeat pitch rising from 0.7 to 1.2
            // in steps of 0.1.
            for (int i = 0; i < 6; i++) {
                net.mcreator.lostsagaitem.LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.SONIC_BOOM, player.getX(), player.getY() + 1, player.getZ(), 5, 0.4, 0.4, 0.4, 0.0);
                world.playSound(null, player.getX(), player.getY(), player.getZ(), net.minecraft.sounds.SoundEvents.WARDEN_HEARTBEAT, net.minecraft.sounds.SoundSource.PLAYERS, 5.0f, 0.7f + (i * 0.1f));
            }

            player.clearFire();
            // Every effect is cleared, whatever its source, including evolution effects from an
            // earlier cast. The effects below are added afterwards, so they survive.
            player.removeAllEffects();

            // onPlayerTick consumes this counter, which makes the invisibility last 40 ticks.
            nbt.putInt("ExileCloak_InvisTicks", 40);
            beginInvis(player);

            // Night vision (icon hidden) and slow falling at amplifier 1 each last 100 ticks.
            player.addEffect(new MobEffectInstance(net.minecraft.world.effect.MobEffects.NIGHT_VISION, 100, 0, false, false, false));
            player.addEffect(new MobEffectInstance(net.minecraft.world.effect.MobEffects.SLOW_FALLING, 100, 1, false, false, true));

            // The thresholds add up: evolution 3 gets absorption and regeneration at amplifier 2
            // for 200 ticks each, plus a full heal.
            if (evo >= 1) player.addEffect(new MobEffectInstance(net.minecraft.world.effect.MobEffects.ABSORPTION, 200, 2, false, false, true));
            if (evo >= 2) player.addEffect(new MobEffectInstance(net.minecraft.world.effect.MobEffects.REGENERATION, 200, 2, false, false, true));
            if (evo >= 3) player.setHealth(player.getMaxHealth());
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        // A fixed id lets the fall modifier be found and replaced on every tick.
        ResourceLocation idDex = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "exile_cloak_dex");

        LostSagaCuriosFilter.findActive(player, stack -> stack.getItem() instanceof ExileCloakItem).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            // Level 30 adds -0.3; with the attribute's base of 1.0, fall damage is scaled to 0.7.
            double dexBonus = -0.01 * effectiveLvl;

            if (fallAttr != null) {
                AttributeModifier mod = fallAttr.getModifier(idDex);
                // The modifier is re-added only when it is missing or its value has moved by more
                // than 0.001, the same rule the armor handler uses.
                if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
                    if (mod != null) fallAttr.removeModifier(idDex);
                    fallAttr.addTransientModifier(new AttributeModifier(idDex, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            if (fallAttr != null && fallAttr.hasModifier(idDex)) fallAttr.removeModifier(idDex);
        });

        CompoundTag nbt = player.getPersistentData();
        int invisTicks = nbt.getInt("ExileCloak_InvisTicks");
        // A counter of 40 calls keepInvis on 40 ticks; when it reads 1, the key is removed and the
        // cloak's invisibility ends.
        if (invisTicks > 0) {
            keepInvis(player);
            if (invisTicks <= 1) {
                nbt.remove("ExileCloak_InvisTicks");
                endInvis(player);
            } else {
                nbt.putInt("ExileCloak_InvisTicks", invisTicks - 1);
            }
        }

        int cd = nbt.getInt("ExileCloak_CD");
        if (cd > 0) {
            nbt.putInt("ExileCloak_CD", cd - 1);
            LostSagaCuriosFilter.findActive(player, stack -> stack.getItem() instanceof ExileCloakItem).ifPresent(result -> {
                // If the tracker shows no cooldown while the stored counter still runs, the
                // remaining time is re-applied. This uses the value from before this tick's
                // decrement.
                if (!player.getCooldowns().isOnCooldown(result.stack().getItem())) {
                    player.getCooldowns().addCooldown(result.stack().getItem(), cd);
                }
            });
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Clearing on login means invisibility interrupted by a logout does not persist, and
            // only the cloak's own invisibility is turned off.
            player.getPersistentData().remove("ExileCloak_InvisTicks");
            endInvis(player); // Strictly clear only the owned invisibility state.

            // The item cooldown tracker is rebuilt from the stored counter so the overlay matches
            // the remaining time after a relog.
            int cd = player.getPersistentData().getInt("ExileCloak_CD");
            if (cd > 0) {
                LostSagaCuriosFilter.findActive(player, stack -> stack.getItem() instanceof ExileCloakItem).ifPresent(result -> {
                    player.getCooldowns().addCooldown(result.stack().getItem(), cd);
                });
            }
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ExileCloakTooltip {
        /**
         * LOWEST priority runs this after other listeners, so the lines it removes and inserts are
         * based on their output.
         */
        @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() instanceof ExileCloakItem) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int evo = tag.getInt("EvolutionLevel");
                int effectiveLvl = Math.max(1, lvl);

                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                float cdr = event.getEntity() instanceof Player p ? net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getAccCdr(p) : 0.0f;
                // This repeats the executeServerSkill cooldown formula in seconds: level 30 gives
                // 60 s.
                float rawCdSec = (2400 - Math.round((effectiveLvl - 1) * 41.37931f)) / 20.0f;
                float finalCdSec = rawCdSec * (1.0f - cdr);

                // Formats to one decimal and strips ".0": 60.0 shows "60", and with a cdr of 0.1,
                // 54.0 shows "54".
                String cdText = String.format(Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
                String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";
                String pad = "§r         ";

                var iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:exile_cloak")).withColor(0xFFFFFF));

                if (evo > 0) {
                    // Evolution 1 shows I, 2 shows II, and any higher value shows III.
                    String roman = evo == 1 ? "I" : (evo == 2 ? "II" : "III");
                    // The title shows the raw level, so an unleveled item reads "+0" even though
                    // the formulas use level 1.
                    event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dExile Cloak +" + lvl + " Evolution " + roman)));
                } else {
                    event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eExile Cloak +" + lvl)));
                }

                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + lvl));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Teleport to random location"));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));

                // Evolution stats, expanded while Shift is held
                event.getToolTip().add(i++, Component.literal(""));
                // The Shift state is read when the tooltip is built, choosing between the expanded
                // evolution list and a hint line.
                if (Screen.hasShiftDown()) {
                    event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
                    event.getToolTip().add(i++, Component.literal("§7Evo I : Grant Absorbtion"));
                    event.getToolTip().add(i++, Component.literal("§7Evo II : Grant Regeneration"));
                    event.getToolTip().add(i++, Component.literal("§7Evo III : Grant Fully HP"));
                } else {
                    event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
                }
            }
        }
    }
}
