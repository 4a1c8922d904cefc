/*
 * Runs a cast-on-demand robe skill. While it lasts, the wearer is frozen in place, takes no
 * damage, glows gold, has both hands emptied, and strikes back at attackers that are not allies.
 * All skill state lives in the player's persistent data: castSkill writes it, onPlayerTick counts
 * it down and calls cancelSkill when the timer runs out, and cancelSkill puts hands, team, cast
 * lock and pose back and starts the cooldown. Each tick also keeps armor, toughness and
 * knockback-resistance modifiers in step with the robe's GearLevel while the robe is found active.
 * A client-only nested class rewrites the robe's tooltip using the same duration and cooldown
 * formulas, expressed in seconds.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.network.MonkTexturePayload;
import net.mcreator.lostsagaitem.procedures.LsdarkmonkProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "lost_saga_item")
public class MonkRobeHandler {

    /**
     * Passed as the slot argument to GlobalCastHandler.lockPlayerCast, both when the skill starts
     * and whenever onPlayerTick refreshes the lock.
     */
    private static final int MONK_ROBE_LOCK_SLOT = 99;
    /**
     * Scoreboard team that is created on first use. Its yellow colour is what tints the glowing
     * outline gold.
     */
    private static final String MONK_ROBE_TEAM = "MonkRobeGoldTeam";

    /**
     * Decides whether a counter-attack is skipped. A null owner is never allied. Otherwise true
     * for the owner, players allied through the scoreboard, tamables the owner owns, every
     * villager and armor stand, any entity type whose registry path contains "summon", and
     * entities whose persistent OwnerUUID or SummonMasterUUID equals the owner's UUID.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;

        if (e instanceof Villager) return true;
        if (e instanceof ArmorStand) return true;

        // Only the path part of the registry key is checked, so the namespace is ignored; a type
        // with path "fire_summoner" matches the "summon" test below.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();

        if (entityId.contains("summon")) return true;
        // contains is checked before getUUID so that entities without the key fall through to the
        // next test.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Returns the existing team if one is already registered, so the colour and the no-collision
     * rule are set only when the team is first created.
     */
    private static PlayerTeam getOrCreateGoldTeam(net.minecraft.world.scores.Scoreboard scoreboard) {
        PlayerTeam team = scoreboard.getPlayerTeam(MONK_ROBE_TEAM);
        if (team == null) {
            team = scoreboard.addPlayerTeam(MONK_ROBE_TEAM);
            team.setColor(net.minecraft.ChatFormatting.YELLOW);
            team.setCollisionRule(net.minecraft.world.scores.Team.CollisionRule.NEVER);
        }
        return team;
    }

    private static void applyGoldGlow(ServerPlayer player) {
        ServerLevel world = (ServerLevel) player.level();
        net.minecraft.world.scores.Scoreboard scoreboard = world.getScoreboard();

        PlayerTeam goldTeam = getOrCreateGoldTeam(scoreboard);

        // The player is added only when they are on no team at all, so a player already on another
        // team keeps it and glows in that team's colour.
        if (scoreboard.getPlayersTeam(player.getScoreboardName()) == null) scoreboard.addPlayerToTeam(player.getScoreboardName(), goldTeam);
        // A 25-tick glow with no particles or icon. onPlayerTick calls this every active tick, so
        // the glow lasts through the skill and fades within 25 ticks after it ends.
        player.addEffect(new MobEffectInstance(MobEffects.GLOWING, 25, 0, false, false, false));
    }

    private static void clearGoldGlow(ServerPlayer player) {
        ServerLevel world = (ServerLevel) player.level();
        net.minecraft.world.scores.Scoreboard scoreboard = world.getScoreboard();

        PlayerTeam goldTeam = scoreboard.getPlayerTeam(MONK_ROBE_TEAM);

        if (goldTeam != null) {
            net.minecraft.world.scores.Team playerTeam = scoreboard.getPlayersTeam(player.getScoreboardName());
            // Removes the player only if they are still on the gold team, leaving any team set
            // elsewhere untouched.
            if (playerTeam == goldTeam) {
                scoreboard.removePlayerFromTeam(player.getScoreboardName(), goldTeam);
            }
        }
    }

    /**
     * Strips only this fixed list of harmful effects plus fire; positive effects stay. It is
     * called every active tick, so a debuff applied mid-skill lasts at most one tick.
     */
    private static void removeBadEffectsOnly(ServerPlayer player) {
        player.clearFire();
        player.removeEffect(MobEffects.POISON);
        player.removeEffect(MobEffects.WITHER);
        player.removeEffect(MobEffects.BLINDNESS);
        player.removeEffect(MobEffects.CONFUSION);
        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        player.removeEffect(MobEffects.DIG_SLOWDOWN);
        player.removeEffect(MobEffects.WEAKNESS);
        player.removeEffect(MobEffects.HUNGER);
        player.removeEffect(MobEffects.LEVITATION);
        player.removeEffect(MobEffects.DARKNESS);
        player.removeEffect(MobEffects.UNLUCK);
    }

    private static void hideHands(ServerPlayer player) {
        CompoundTag playerData = player.getPersistentData();

        // The flag makes a second call a no-op, so the first saved hands are never overwritten by
        // the already-emptied ones.
        if (playerData.getBoolean("MonkRobeHandsHidden")) {
            return;
        }

        int selectedSlot = player.getInventory().selected;

        playerData.putBoolean("MonkRobeHandsHidden", true);
        playerData.putInt("MonkRobeSavedSlot", selectedSlot);
        // saveOptional also encodes an empty stack, so restoreHands can parse both keys back even
        // when a hand was empty.
        playerData.put("MonkRobeSavedMainHand", player.getInventory().getItem(selectedSlot).saveOptional(player.registryAccess()));
        playerData.put("MonkRobeSavedOffHand", player.getOffhandItem().saveOptional(player.registryAccess()));

        player.getInventory().setItem(selectedSlot, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);

        player.getInventory().setChanged();
        // Pushes the emptied slots to the client right away instead of waiting for the next menu
        // sync.
        player.containerMenu.broadcastChanges();
    }

    private static void restoreHands(ServerPlayer player) {
        CompoundTag playerData = player.getPersistentData();

        if (!playerData.getBoolean("MonkRobeHandsHidden")) {
            return;
        }

        // Hotbar indices are 0 to 8. A missing key reads as 0, and an out-of-range value falls
        // back to the currently selected slot.
        int selectedSlot = playerData.getInt("MonkRobeSavedSlot");

        if (selectedSlot < 0 || selectedSlot > 8) {
            selectedSlot = player.getInventory().selected;
        }

        ItemStack mainStack = ItemStack.EMPTY;
        ItemStack offStack = ItemStack.EMPTY;

        if (playerData.contains("MonkRobeSavedMainHand")) {
            mainStack = ItemStack.parseOptional(player.registryAccess(), playerData.getCompound("MonkRobeSavedMainHand"));
        }

        if (playerData.contains("MonkRobeSavedOffHand")) {
            offStack = ItemStack.parseOptional(player.registryAccess(), playerData.getCompound("MonkRobeSavedOffHand"));
        }

        // Whatever ended up in the slot or offhand during the skill is captured before it is
        // overwritten. It is then added to the inventory, or dropped if it doesn't fit.
        ItemStack displacedMain = player.getInventory().getItem(selectedSlot);
        ItemStack displacedOff = player.getOffhandItem();

        player.getInventory().setItem(selectedSlot, mainStack);
        player.setItemInHand(InteractionHand.OFF_HAND, offStack);

        if (!displacedMain.isEmpty() && !player.getInventory().add(displacedMain)) player.drop(displacedMain, false);
        if (!displacedOff.isEmpty() && !player.getInventory().add(displacedOff)) player.drop(displacedOff, false);

        // Reselects the saved slot so the restored main-hand item is held again.
        player.getInventory().selected = selectedSlot;

        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();

        // Clearing every key means later calls, and cancelSkill's handsHidden check, see the hands
        // as restored.
        playerData.remove("MonkRobeHandsHidden");
        playerData.remove("MonkRobeSavedSlot");
        playerData.remove("MonkRobeSavedMainHand");
        playerData.remove("MonkRobeSavedOffHand");
    }

    /**
     * Acts as a toggle. If the skill is already running it ends early, and that check comes before
     * the isCasting test.
     */
    public static void castSkill(ServerPlayer player) {
        CompoundTag playerData = player.getPersistentData();

        if (playerData.getBoolean("MonkRobeActive")) {
            cancelSkill(player);
            return;
        }

        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MONK_ROBE.get()).ifPresent(result -> {
            // Inside the robe lookup, the skill needs the internal cooldown at zero and then a
            // gauge cost of 3. If the gauge cannot be paid, nothing has been changed yet.
            if (playerData.getInt("MonkRobe_CD") <= 0) {

                if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3)) {
                    return;
                }

                // A missing GearLevel reads as 0 and is raised to 1 on the next line.
                int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ?
                        result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(1, lvl);

                float cdr = GlobalSkillDamageHelper.getArmorCdr(player);

                // Duration grows by about 100 ticks over levels 1 to 30, and the base cooldown
                // shrinks by 200. Level 1 gives 100 and 500 ticks. Level 15 gives
                // 100+round(48.28)=148 and 500-round(96.55)=403. With 20% cdr, the final cooldown
                // is round(403*0.8)=322.
                int durTicks = 100 + Math.round(((effectiveLvl - 1) * 100f / 29f));
                int rawCd = 500 - Math.round(((effectiveLvl - 1) * 200f / 29f));
                int finalCd = Math.round(rawCd * (1.0f - cdr));

                playerData.putBoolean("MonkRobeActive", true);
                playerData.putInt("MonkRobeTimer", durTicks);
                // The cooldown is only stored here. cancelSkill starts it, so it counts from the
                // end of the skill rather than from the cast.
                playerData.putInt("MonkRobe_SavedCD", finalCd);

                GlobalCastHandler.lockPlayerCast(player, MONK_ROBE_LOCK_SLOT, durTicks);
                hideHands(player);
                applyGoldGlow(player);

                LsdarkmonkProcedure.execute(player);
                // Tells every client to switch this player's texture on. cancelSkill sends the
                // matching false.
                PacketDistributor.sendToAllPlayers(new MonkTexturePayload(player.getUUID(), true));

                ServerLevel world = (ServerLevel) player.level();
                world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.5f, 1f);
                LostSagaParticleHelper.force(world, ParticleTypes.FLASH, player.getX(), player.getY() + 1.0, player.getZ(), 3, 0.25, 0.4, 0.25, 0.0);
            }
        });
    }

    /**
     * Returns early when neither the active flag nor saved hands exist, so the timer, death and
     * logout paths can all call it repeatedly.
     */
    public static void cancelSkill(ServerPlayer player) {
        CompoundTag playerData = player.getPersistentData();

        boolean wasActive = playerData.getBoolean("MonkRobeActive");
        boolean handsHidden = playerData.getBoolean("MonkRobeHandsHidden");

        if (!wasActive && !handsHidden) return;

        playerData.putBoolean("MonkRobeActive", false);
        playerData.putInt("MonkRobeTimer", 0);

        restoreHands(player);
        clearGoldGlow(player);
        GlobalCastHandler.unlock(player);

        // Undoes the pose and motion forced every tick by onPlayerTick.
        player.setShiftKeyDown(false);
        player.setForcedPose(null);

        player.setDeltaMovement(0, 0, 0);
        // hurtMarked makes the server send the zeroed velocity to the client.
        player.hurtMarked = true;

        if (wasActive) {
            int finalCd = playerData.getInt("MonkRobe_SavedCD");
            // A stored cooldown of zero or less, or a missing key, becomes 100 ticks.
            if (finalCd <= 0) finalCd = 100;

            playerData.putInt("MonkRobe_CD", finalCd);
            // Sets both the internal counter checked by castSkill and the vanilla item cooldown on
            // the robe item.
            player.getCooldowns().addCooldown(LostSagaItemModItems.MONK_ROBE.get(), finalCd);
        }

        LsstopProcedure.execute(player);
        PacketDistributor.sendToAllPlayers(new MonkTexturePayload(player.getUUID(), false));

        ServerLevel world = (ServerLevel) player.level();
        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.5f, 1f);
        LostSagaParticleHelper.force(world, ParticleTypes.POOF, player.getX(), player.getY() + 1.0, player.getZ(), 12, 0.25, 0.4, 0.25, 0.03);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag playerData = player.getPersistentData();

        int cd = playerData.getInt("MonkRobe_CD");
        // Counts down one per tick. For example, 322 ticks means the skill can be cast again about
        // 16.1 seconds later.
        if (cd > 0) playerData.putInt("MonkRobe_CD", cd - 1);

        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        var idArmor = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "monk_robe_def");
        var idTough = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "monk_robe_tough");
        var idKb = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "monk_robe_kb");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MONK_ROBE.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ?
                    r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            // Level 3 gives +1.002 armor, +0.501 toughness and +0.03 knockback resistance, all
            // added flat.
            double armorBonus = effectiveLvl * 0.334;
            double toughBonus = effectiveLvl * 0.167;
            double kbBonus = effectiveLvl * 0.01;

            if (armorAttr != null) {
                AttributeModifier mod = armorAttr.getModifier(idArmor);
                // The modifier is replaced only when it is missing or off by more than 0.001, so
                // it is not removed and re-added every tick. Transient modifiers are not saved
                // with the player.
                if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001) {
                    armorAttr.removeModifier(idArmor);
                    armorAttr.addTransientModifier(new AttributeModifier(idArmor, armorBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
            if (toughAttr != null) {
                AttributeModifier mod = toughAttr.getModifier(idTough);
                if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001) {
                    toughAttr.removeModifier(idTough);
                    toughAttr.addTransientModifier(new AttributeModifier(idTough, toughBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
            if (kbAttr != null) {
                AttributeModifier mod = kbAttr.getModifier(idKb);
                if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001) {
                    kbAttr.removeModifier(idKb);
                    kbAttr.addTransientModifier(new AttributeModifier(idKb, kbBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            // Runs when the robe is not found active and removes any bonus left from an earlier
            // tick.
            if (armorAttr != null && armorAttr.hasModifier(idArmor)) armorAttr.removeModifier(idArmor);
            if (toughAttr != null && toughAttr.hasModifier(idTough)) toughAttr.removeModifier(idTough);
            if (kbAttr != null && kbAttr.hasModifier(idKb)) kbAttr.removeModifier(idKb);
        });

        if (playerData.getBoolean("MonkRobeActive")) {
            int timer = playerData.getInt("MonkRobeTimer");

            if (timer > 0) {
                playerData.putInt("MonkRobeTimer", timer - 1);

                if (playerData.getBoolean("MonkRobeHandsHidden")) {
                    // Keeps the hotbar pinned to the emptied slot, so scrolling cannot bring
                    // another item into the hand.
                    player.getInventory().selected = playerData.getInt("MonkRobeSavedSlot");
                }

                // Re-applies the cast lock for the remaining timer when the LsCastLockTimer value
                // in persistent data is 1 or less.
                if (playerData.getInt("LsCastLockTimer") <= 1) {
                    GlobalCastHandler.lockPlayerCast(player, MONK_ROBE_LOCK_SLOT, timer);
                }

                applyGoldGlow(player);

                // Zeroed velocity is synced through hurtMarked, and resetting fallDistance stops a
                // fall from building up while the player is held.
                player.setDeltaMovement(0, 0, 0);
                player.hasImpulse = true;
                player.hurtMarked = true;
                player.fallDistance = 0;
                player.setShiftKeyDown(false);
                player.setForcedPose(Pose.STANDING);

                removeBadEffectsOnly(player);

                // Every tenth tick of the countdown, e.g. at timers 100, 90, 80.
                if (timer % 10 == 0) {
                    ServerLevel world = (ServerLevel) player.level();
                    LostSagaParticleHelper.force(world, ParticleTypes.ENCHANTED_HIT, player.getX(), player.getY() + 1.0, player.getZ(), 4, 0.25, 0.35, 0.25, 0.02);
                }
            } else {
                // Reached once the timer is 0. A 100-tick cast counts down from 100 to 1 and is
                // cancelled on the following tick.
                cancelSkill(player);
            }
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // While active, every incoming damage event is cancelled, whatever its source. The
        // counter-attack below is extra and only targets living attackers.
        if (player.getPersistentData().getBoolean("MonkRobeActive")) {
            event.setCanceled(true);

            Entity source = event.getSource().getEntity();
            if (source instanceof LivingEntity attacker && !isAlly(attacker, player)) {
                ServerLevel world = (ServerLevel) player.level();
                // Deals 10 damage counted as an attack by the robe wearer.
                attacker.hurt(world.damageSources().playerAttack(player), 10.0f);

                Vec3 dir = attacker.position().subtract(player.position());
                // If the attacker stands on the player's position, the direction is zero length
                // and would not normalize, so it is replaced with +Z.
                if (dir.lengthSqr() < 0.0001) dir = new Vec3(0, 0, 1);
                dir = dir.normalize();
                // Pushes the attacker 1.5 horizontally away from the player and 0.5 upward.
                attacker.setDeltaMovement(dir.x * 1.5, 0.5, dir.z * 1.5);
                attacker.hurtMarked = true;

                // Starts a 15-tick countdown that onEntityTick turns into a stun.
                attacker.getPersistentData().putInt("MonkRobeDelayedStun", 15);

                world.playSound(null, attacker.getX(), attacker.getY(), attacker.getZ(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 1f, 1.5f);
                LostSagaParticleHelper.force(world, ParticleTypes.FLASH, attacker.getX(), attacker.getY() + 1.0, attacker.getZ(), 3, 0.2, 0.2, 0.2, 0.0);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Runs for every living entity on the server, but only does anything when the delayed-stun
        // key is above zero.
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        if (entity.level().isClientSide()) return;

        CompoundTag data = entity.getPersistentData();
        int delayedStun = data.getInt("MonkRobeDelayedStun");

        if (delayedStun > 0) {
            data.putInt("MonkRobeDelayedStun", delayedStun - 1);

            // The stun fires on the tick the stored value is 1, so a value of 15 stuns on the
            // fifteenth tick. The key is then removed rather than left at 0.
            if (delayedStun == 1) {
                data.remove("MonkRobeDelayedStun");
                // Applies a stun lasting 40 ticks.
                GlobalStunHandler.applyStun(entity, 40, 0);

                ServerLevel world = (ServerLevel) entity.level();
                LostSagaParticleHelper.force(world, ParticleTypes.CRIT, entity.getX(), entity.getY() + 1.0, entity.getZ(), 8, 0.25, 0.25, 0.25, 0.08);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Ends the skill on death, so hands, team and cooldown are settled before the player
        // respawns.
        if (event.getEntity() instanceof ServerPlayer p) cancelSkill(p);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Ends the skill on logout, so hands are restored and the texture flag is cleared for
        // other clients.
        if (event.getEntity() instanceof ServerPlayer p) cancelSkill(p);
    }

    /**
     * Client-only, because tooltips are built only on the client.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class MonkRobeTooltip {
        /**
         * Lowest priority makes this handler run after the others, so it edits the tooltip list in
         * its final form.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.MONK_ROBE.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ?
                        stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(1, lvl);

                // Removes any existing line containing "Slot:" so that only the slot line added
                // below remains.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0.0f;

                // These are the same formulas as castSkill, in seconds instead of ticks. Level 15
                // with 20% cdr gives 7.41 rounded to 7.4 seconds and 20.17*0.8 rounded to 16.1
                // seconds, matching 148 and 322 ticks.
                float durSec = 5.0f + ((effectiveLvl - 1) * 5.0f / 29.0f);
                float rawCdSec = 25.0f - ((effectiveLvl - 1) * 10.0f / 29.0f);
                float finalCdSec = rawCdSec * (1.0f - cdr);

                float durRounded = Math.round(durSec * 10.0f) / 10.0f;
                // Whole values print without ".0", so 5.0 shows as "5".
                String durText = String.valueOf(durRounded).endsWith(".0") ? String.valueOf((int) durRounded) : String.valueOf(durRounded);
                float cdRounded = Math.round(finalCdSec * 10.0f) / 10.0f;
                String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int) cdRounded) : String.valueOf(cdRounded);
                // The cdr percentage is truncated, e.g. 0.25 shows as "-25%". It is shown only
                // when cdr is above zero.
                String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";
                // Spaces after the reset code indent these lines to line up after the icon on the
                // title line.
                String pad = "§r         ";

                // A single glyph rendered from the lost_saga_item:monk_robe font in white.
                MutableComponent iconComp = Component.literal("\ue001")
                        .withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:monk_robe"))
                                .withColor(0xFFFFFF));

                // Replaces the first tooltip line with the icon followed by the name and the raw
                // GearLevel.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eMonk Robe +" + lvl)));

                // i counts up from 1, so each added line goes directly after the previous one,
                // ahead of the remaining original lines.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + lvl));
                event.getToolTip().add(i++, Component.literal(pad));

                event.getToolTip().add(i++, Component.literal("§fCast: Makes your body as hard as a diamond, counter-attacking and knocking out enemies upon being hit"));
                event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            }
        }
    }
}
