/*
 * Runs a timed aim-and-fire skill for the Fresut cape, plus its passive fall-damage modifier and
 * its item tooltip. castSkill either starts an aim window or, while one is open, fires a shot.
 * Starting a window swaps the player's held items for a display stack and saves the originals in
 * the player's persistent data. onPlayerTick counts the window down, keeps the display stack
 * locked in one slot, picks and highlights the aimed entity, and fires on a left-click swing.
 * executeShoot spawns homing orb entities that onEntityTick steers and uses to deal damage.
 * clearFresutAim closes the window, sets the cooldown and writes the saved items back.
 */
package net.mcreator.lostsagaitem;

import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsfresuttwoProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class FresutCapeHandler {
    /**
     * Trail dust colours as RGB components in the 0 to 1 range, with particle scale 1. Each trail
     * point in onEntityTick spawns one of each.
     */
    private static final DustParticleOptions TRAIL_PURPLE = new DustParticleOptions(new Vector3f(0.5f, 0.0f, 0.8f), 1.0f);
    private static final DustParticleOptions TRAIL_MAGENTA = new DustParticleOptions(new Vector3f(0.8f, 0.1f, 1.0f), 1.0f);

    /**
     * Builds a three-element NBT float list, the shape the item display's transformation expects
     * for scale and translation.
     */
    private static ListTag floatList3(float x, float y, float z) {
        ListTag l = new ListTag();
        l.add(FloatTag.valueOf(x));
        l.add(FloatTag.valueOf(y));
        l.add(FloatTag.valueOf(z));
        return l;
    }

    /**
     * Four-element variant for rotation quaternions in x, y, z, w order, so (0, 0, 0, 1) is the
     * identity rotation.
     */
    private static ListTag floatList4(float x, float y, float z, float w) {
        ListTag l = new ListTag();
        l.add(FloatTag.valueOf(x));
        l.add(FloatTag.valueOf(y));
        l.add(FloatTag.valueOf(z));
        l.add(FloatTag.valueOf(w));
        return l;
    }

    /**
     * One entry point with two modes. A positive FresutAimTimer makes the call a fire trigger.
     * Otherwise it tries to open a new aim window.
     */
    public static void castSkill(ServerPlayer player) {
        CompoundTag pData = player.getPersistentData();

        // Firing is throttled by FresutShootDelay: 10 ticks, counted down in onPlayerTick. The
        // left-click path in onPlayerTick shares the same counter, so neither path can fire faster
        // than once every 10 ticks.
        if (pData.getInt("FresutAimTimer") > 0) {
            if (pData.getInt("FresutShootDelay") <= 0) {
                executeShoot(player);
                pData.putInt("FresutShootDelay", 10); 
            }
            return;
        }

        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FRESUT_CAPE.get()).ifPresent(result -> {
            // While Fresut_CD is positive nothing happens, and no gauge is spent.
            if (pData.getInt("Fresut_CD") <= 0) {
                // Gauge is checked only after the cooldown, so a cast refused for lack of gauge
                // leaves every aim key untouched.
                if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0)) return;

                // A missing custom data component or GearLevel key reads as 0. Math.max then lifts
                // it to level 1, the floor used by every damage and cooldown formula here.
                int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(1, lvl);

                // 400 ticks gives a 20-second window with 3 shots. The level is cached so the
                // shots and the later cooldown use the level in force at cast time.
                pData.putInt("FresutAimTimer", 400); 
                pData.putInt("FresutAmmo", 3); 
                pData.putInt("FresutLvlCache", effectiveLvl); 

                int currentSlot = player.getInventory().selected;
                // saveOptional also records an empty stack, so clearFresutAim can write back an
                // empty hand. The locked slot is stored so the restore targets the same hotbar
                // index even if selection changes.
                pData.put("FresutSavedItem", player.getInventory().getItem(currentSlot).saveOptional(player.registryAccess()));
                pData.put("FresutSavedOffhand", player.getOffhandItem().saveOptional(player.registryAccess()));
                pData.putInt("FresutLockedSlot", currentSlot);

                ItemStack sniperStack = FresutDisplayHandler.createDisplayStack();

                // The off hand is cleared only after its contents have been saved on the line
                // above.
                player.setItemInHand(InteractionHand.MAIN_HAND, sniperStack);
                player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            }
        });
    }

    /**
     * A failure in LsstopProcedure is swallowed so that the animation state and timers below are
     * still set. The two 7-tick timers start together.
     */
    private static void playFresutLeftClickShootAnimation(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        try { LsstopProcedure.execute(player); } catch (Exception e) {}
        data.putInt("FresutWeaponAnimState", 1);
        data.putInt("FresutWeaponLAnimTimer", 7);
        data.putInt("FresutWeaponShoot2Lock", 7);
        FresutDisplayHandler.playShootAnimation(player);
    }

    private static void executeShoot(ServerPlayer player) {
        CompoundTag pData = player.getPersistentData();
        int ammo = pData.getInt("FresutAmmo");
        // With no ammo left the call does nothing, including not consuming the shot delay's
        // purpose; castSkill still resets the delay afterwards.
        if (ammo <= 0) return;

        String targetId = pData.getString("FresutTarget");
        String glowState = pData.getString("FresutGlowState");
        ServerLevel world = (ServerLevel) player.level();
        int effectiveLvl = pData.getInt("FresutLvlCache");

        // The no-target case plays a fail sound and spawns nothing, but still falls through to the
        // ammo decrement below.
        if (targetId.isEmpty() || glowState.equals("NONE")) {
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 1.0f, 1.5f);
        } else {
            playFresutLeftClickShootAnimation(player);
            Display.ItemDisplay bullet = EntityType.ITEM_DISPLAY.create(world);
            if (bullet != null) {
                Vec3 look = player.getLookAngle();
                
                // Spawns 1.5 blocks ahead along the look vector and 0.2 below eye height.
                bullet.setPos(player.getX() + look.x * 1.5, player.getEyeY() - 0.2 + look.y * 1.5, player.getZ() + look.z * 1.5);
                
                CompoundTag bt = new CompoundTag();
                // Round-trips through NBT. Saving first captures the position just set, the item
                // and transformation are added to that tag, and load applies everything at once.
                bullet.saveWithoutId(bt);
                
                CompoundTag itemNbt = new CompoundTag();
                itemNbt.putString("id", "lost_saga_item:mecha_orb"); itemNbt.putInt("count", 1);
                bt.put("item", itemNbt);
                
                CompoundTag trans = new CompoundTag();
                // 0.2 scale on all axes with zero translation and identity rotations, so the orb
                // renders at a fifth of normal size, centred on the entity.
                trans.put("scale", floatList3(0.2f, 0.2f, 0.2f));
                trans.put("translation", floatList3(0.0f, 0.0f, 0.0f));
                trans.put("left_rotation", floatList4(0.0f, 0.0f, 0.0f, 1.0f));
                trans.put("right_rotation", floatList4(0.0f, 0.0f, 0.0f, 1.0f));
                bt.put("transformation", trans);
                
                bullet.load(bt);
                // This tag is the only thing onEntityTick uses to recognise these entities as
                // bullets.
                bullet.addTag("fresut_orb_bullet");
                
                CompoundTag bData = bullet.getPersistentData();
                bData.putUUID("OwnerUUID", player.getUUID());
                // FresutTarget holds a string from getStringUUID, so it parses back. Emptiness was
                // already ruled out above.
                bData.putUUID("TargetUUID", UUID.fromString(targetId));
                // A CrazyHitCD of 0 lets the orb home straight in for its first hit.
                bData.putInt("CrazyHitCD", 0); 
                bData.putInt("OrbEffectiveLvl", effectiveLvl);
                
                bData.putBoolean("IsCrazy", true);
                // Lifetime in ticks, counted down in onEntityTick: 100 ticks is 5 seconds before
                // the orb expires with a puff.
                bData.putInt("Life", 100); 
                
                world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 1.0f, 1.5f);
                world.addFreshEntity(bullet);
            }
        }
        
        // With 3 starting ammo, the third call, hit or miss, closes the aim window through
        // clearFresutAim.
        ammo--;
        pData.putInt("FresutAmmo", ammo);
        if (ammo <= 0) clearFresutAim(world, player);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onItemToss(ItemTossEvent event) {
        // Runs at HIGHEST priority so the toss is cancelled before lower-priority listeners see
        // it. Only stacks equal in item and components to a fresh display stack count.
        if (event.getPlayer() instanceof ServerPlayer player) {
            if (player.getPersistentData().getInt("FresutAimTimer") > 0
                    && ItemStack.isSameItemSameComponents(event.getEntity().getItem(), FresutDisplayHandler.createDisplayStack())) {
                // A dropped display item is discarded and the slot refilled so the hand is not
                // left empty.
                event.setCanceled(true);
                event.getEntity().discard();
                ensureFresutDisplayInLockedSlot(player, "FresutLockedSlot");
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Order each tick: skill cooldown, passive modifier, shot delay, then the aim window.
            // The early returns inside the aim block skip only the targeting step.
            if (player.level().isClientSide()) return;
            ServerLevel world = (ServerLevel) player.level();
            CompoundTag pData = player.getPersistentData();

            int cd = pData.getInt("Fresut_CD");
            if (cd > 0) pData.putInt("Fresut_CD", cd - 1);

            // Dexterity bonus is applied as a reduction of the fall damage multiplier
            AttributeInstance dexAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
            // A fixed id lets the modifier be found, compared and replaced instead of stacking a
            // new one every tick.
            ResourceLocation idDex = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "fresut_cape_dex");
            
            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FRESUT_CAPE.get()).ifPresentOrElse(r -> {
                int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(1, lvl);
                // Example: effective level 10 gives an ADD_VALUE of -0.10 on the fall damage
                // multiplier. Level 0 or 1 both give -0.01.
                double dexBonus = effectiveLvl * -0.01;

                if (dexAttr != null) {
                    AttributeModifier mod = dexAttr.getModifier(idDex);
                    // The modifier is re-added only when it is absent or its amount differs by
                    // more than 0.001. This avoids churning the attribute each tick yet still
                    // follows level changes.
                    if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
                        dexAttr.removeModifier(idDex);
                        dexAttr.addTransientModifier(new AttributeModifier(idDex, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                    }
                }
            }, () -> {
                // Once the cape is no longer found as active, the modifier is removed.
                if (dexAttr != null && dexAttr.hasModifier(idDex)) dexAttr.removeModifier(idDex);
            });

            if (pData.getInt("FresutShootDelay") > 0) pData.putInt("FresutShootDelay", pData.getInt("FresutShootDelay") - 1);

            int aimTimer = pData.getInt("FresutAimTimer");
            if (aimTimer > 0) {
                // The check and the modulo below use the value read before this decrement.
                pData.putInt("FresutAimTimer", aimTimer - 1);
                // Selection is forced back to the locked slot every tick so hotbar scrolling
                // cannot move off the display item, and the client is told the slot.
                if (player.getInventory().selected != pData.getInt("FresutLockedSlot")) {
                    player.getInventory().selected = pData.getInt("FresutLockedSlot");
                    player.connection.send(new ClientboundSetCarriedItemPacket(player.getInventory().selected));
                }

                ensureFresutDisplayInLockedSlot(player, "FresutLockedSlot");
                // Runs when the pre-decrement timer is a multiple of 10. Starting from 400, that
                // is 400, 390, and so on down to 10.
                if (aimTimer % 10 == 0) LsfresuttwoProcedure.execute(player);

                // A stored value of 1 ends the window here, and so does 0 after the decrement.
                // clearFresutAim runs exactly once per window through this path.
                if (aimTimer <= 1) { 
                    clearFresutAim(world, player); 
                    return; 
                }

                // swingTime is 1 on the first tick of an arm swing, so a left-click fires.
                // Returning skips this tick's retargeting, leaving the glow state from the
                // previous tick.
                if (player.swingTime == 1 && pData.getInt("FresutShootDelay") <= 0) {
                    executeShoot(player);
                    pData.putInt("FresutShootDelay", 10); 
                    return;
                }

                Vec3 start = player.getEyePosition();
                Vec3 look = player.getLookAngle();
                Vec3 end = start.add(look.scale(40.0));
                // Broad-phase box: the player's box stretched 40 blocks along the look vector plus
                // 1 block of padding. The exact test is the segment clip below.
                AABB scanBox = player.getBoundingBox().expandTowards(look.scale(40.0)).inflate(1.0);

                LivingEntity aimedTarget = null;
                // The start value only needs to exceed any squared distance in range. A target 40
                // blocks away gives 1600, well under 9999.
                double closest = 9999.0;
                
                for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, scanBox)) {
                    if (target != player && !(target instanceof ArmorStand)) {
                        // Each box is inflated by 0.5 so near misses still lock. Among all hits,
                        // the one nearest the player wins, not the first one the ray reaches.
                        if (target.getBoundingBox().inflate(0.5).clip(start, end).isPresent()) {
                            double dist = target.distanceToSqr(player);
                            if (dist < closest) {
                                closest = dist;
                                aimedTarget = target;
                            }
                        }
                    }
                }

                Scoreboard board = world.getServer().getScoreboard();
                PlayerTeam teamPurple = board.getPlayerTeam("fresut_purple");
                // Teams are created on first use and reused after that. The glowing outline takes
                // the colour of the entity's team.
                if (teamPurple == null) { teamPurple = board.addPlayerTeam("fresut_purple"); teamPurple.setColor(ChatFormatting.DARK_PURPLE); }
                PlayerTeam teamBlack = board.getPlayerTeam("fresut_black");
                if (teamBlack == null) { teamBlack = board.addPlayerTeam("fresut_black"); teamBlack.setColor(ChatFormatting.BLACK); }

                String prevTarget = pData.getString("FresutTarget");

                if (aimedTarget != null) {
                    String currentTarget = aimedTarget.getStringUUID();
                    // Switching targets clears the old target's glow and team and resets the lock
                    // counter. Staying on the same target only increments it.
                    if (!currentTarget.equals(prevTarget)) {
                        if (!prevTarget.isEmpty()) clearGlow(world, prevTarget);
                        pData.putString("FresutTarget", currentTarget);
                        pData.putInt("FresutLockTime", 0);
                    }
                    
                    int lockTime = pData.getInt("FresutLockTime");
                    pData.putInt("FresutLockTime", lockTime + 1);

                    // A 10-tick glow with no particles or icon, refreshed every tick, so it lapses
                    // about half a second after aim leaves the entity.
                    aimedTarget.addEffect(new MobEffectInstance(MobEffects.GLOWING, 10, 0, false, false, false));
                    
                    String entry = aimedTarget.getScoreboardName();
                    PlayerTeam currentTeam = board.getPlayersTeam(entry);
                    // Scoreboard entries are keyed by the target's scoreboard name, the UUID string
                    // for a mob. The target leaves fresut_black, then joins fresut_purple only if
                    // it has no other team.
                    if (currentTeam != null && currentTeam.getName().equals("fresut_black")) board.removePlayerFromTeam(entry, teamBlack);
                    if (currentTeam == null || currentTeam.getName().equals("fresut_black")) board.addPlayerToTeam(entry, teamPurple);
                    pData.putString("FresutGlowState", "PURPLE"); 
                    
                } else {
                    // With nothing under the crosshair the stored target is dropped and the state
                    // set to NONE, so executeShoot will fail until a new lock forms.
                    if (!prevTarget.isEmpty()) clearGlow(world, prevTarget);
                    pData.putString("FresutTarget", ""); pData.putInt("FresutLockTime", 0);
                    pData.putString("FresutGlowState", "NONE");
                }
            }
        }
    }

    /**
     * This rewrites the locked slot with a fresh display stack each time it is called, and gives
     * back an item swapped into it. The real item held at the cast is only kept in
     * FresutSavedItem, and clearFresutAim writes it back. A missing key reads as slot 0.
     */
    private static void ensureFresutDisplayInLockedSlot(ServerPlayer player, String lockedSlotKey) {
        if (player == null) return;
        CompoundTag pData = player.getPersistentData();
        int lockedSlot = pData.getInt(lockedSlotKey);
        
        // A key that is out of range for the inventory leaves the slot untouched.
        if (lockedSlot < 0 || lockedSlot >= player.getInventory().getContainerSize()) return;

        player.getInventory().selected = lockedSlot;
        ItemStack displayStack = FresutDisplayHandler.createDisplayStack();
        ItemStack current = player.getInventory().getItem(lockedSlot);
        
        // The previous occupant is captured before the overwrite and handed to returnSwappedItem
        // together with the new stack.
        player.getInventory().setItem(lockedSlot, displayStack);
        FresutDisplayHandler.returnSwappedItem(player, lockedSlot, current, displayStack);
        player.getInventory().selected = lockedSlot;
        player.setItemInHand(InteractionHand.MAIN_HAND, displayStack);
        // Sends the slot changes to the client in the same tick.
        player.containerMenu.broadcastChanges();
    }

    private static void clearFresutAim(ServerLevel world, Player player) {
        CompoundTag pData = player.getPersistentData();
        String prevTarget = pData.getString("FresutTarget");
        // The target and glow state are cleared first, so no outline or team entry outlives the
        // window.
        if (!prevTarget.isEmpty()) clearGlow(world, prevTarget);
        pData.putString("FresutTarget", ""); pData.putInt("FresutLockTime", 0);
        pData.putString("FresutGlowState", "NONE"); 
        pData.putInt("FresutAimTimer", 0);

        int effectiveLvl = pData.getInt("FresutLvlCache");
        // A missing cache reads as 0 and falls back to level 1.
        if (effectiveLvl <= 0) effectiveLvl = 1;
        
        float cdr = GlobalSkillDamageHelper.getAccCdr(player);
        // Example: level 1 gives 500 ticks and level 30 gives 300. At level 15, 14 × 200 / 29 ≈
        // 96.55 rounds to 97, giving 403, and a 0.10 cdr gives round(362.7) = 363 ticks.
        int rawCd = 500 - Math.round((effectiveLvl - 1) * 200.0f / 29.0f);
        int finalCd = Math.round(rawCd * (1.0f - cdr));

        pData.putInt("Fresut_CD", finalCd);
        // The same value goes on the item cooldown tracker, which the client can show as the item
        // cooldown overlay.
        player.getCooldowns().addCooldown(LostSagaItemModItems.FRESUT_CAPE.get(), finalCd);

        LsstopProcedure.execute(player);
        int lockedSlot = pData.getInt("FresutLockedSlot");

        if (pData.contains("FresutSavedItem")) {
            // Writing the saved stack into the locked slot replaces the display stack there.
            player.getInventory().setItem(lockedSlot, ItemStack.parseOptional(player.registryAccess(), pData.getCompound("FresutSavedItem")));
        }
        if (pData.contains("FresutSavedOffhand")) {
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.parseOptional(player.registryAccess(), pData.getCompound("FresutSavedOffhand")));
        }
        // The saved keys are removed only after the restore, so a later clear with no active
        // window cannot restore the items twice.
        pData.remove("FresutSavedItem"); pData.remove("FresutSavedOffhand");
        pData.remove("FresutLvlCache");
    }

    /**
     * Errors such as an unparsable UUID are ignored. If the entity is not loaded, the raw UUID
     * string is used as the scoreboard entry, which for a mob equals its scoreboard name.
     */
    private static void clearGlow(ServerLevel world, String uuid) {
        try {
            Entity e = world.getEntity(UUID.fromString(uuid));
            if (e instanceof LivingEntity le) le.removeEffect(MobEffects.GLOWING);
            Scoreboard board = world.getServer().getScoreboard();
            String entry = e != null ? e.getScoreboardName() : uuid;
            PlayerTeam currentTeam = board.getPlayersTeam(entry);
            // Only this skill's two teams are left. A team the entity had before is kept.
            if (currentTeam != null && (currentTeam.getName().equals("fresut_purple") || currentTeam.getName().equals("fresut_black"))) {
                board.removePlayerFromTeam(entry, currentTeam);
            }
        } catch (Exception ignored) {}
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) return;
        ServerLevel world = (ServerLevel) event.getEntity().level();

        if (event.getEntity() instanceof Display.ItemDisplay bullet && bullet.getTags().contains("fresut_orb_bullet")) {
            CompoundTag data = bullet.getPersistentData();

            int life = data.getInt("Life");
            // Expiry is checked before the decrement, so an orb with Life 100 survives 100 ticks
            // and is removed on the 101st.
            if (life <= 0) {
                LostSagaParticleHelper.force(world, ParticleTypes.POOF, bullet.getX(), bullet.getY(), bullet.getZ(), 5, 0.1, 0.1, 0.1, 0.05);
                bullet.discard();
                return;
            }
            data.putInt("Life", life - 1);

            Entity target = world.getEntity(data.getUUID("TargetUUID"));
            // The orb is removed as soon as its target is gone, dead, not a LivingEntity, or an
            // ArmorStand.
            if (target == null || !target.isAlive() || !(target instanceof LivingEntity livingTarget) || target instanceof ArmorStand) {
                bullet.discard();
                return;
            }

            boolean isCrazy = data.getBoolean("IsCrazy");

            // If the owner is offline or absent, the bonus is 0 and hits use generic damage.
            Player owner = data.contains("OwnerUUID") ? world.getPlayerByUUID(data.getUUID("OwnerUUID")) : null;
            int effectiveLvl = data.getInt("OrbEffectiveLvl");
            float bonusDmg = owner != null ? GlobalSkillDamageHelper.getDamageBonus(owner) : 0.0f;
            // Example: level 1 deals 5, level 30 deals 15, and level 15 deals about 9.83 before
            // the owner's bonus multiplier.
            float baseDmg = 5.0f + ((effectiveLvl - 1) * 10.0f / 29.0f);
            float finalDmg = baseDmg * (1.0f + bonusDmg);

            Vec3 oldPos = bullet.position();
            Vec3 targetCenter = target.getBoundingBox().getCenter();
            Vec3 toTarget = targetCenter.subtract(bullet.position());
            // Turns the vector to the target into yaw and pitch in degrees. The -90 converts
            // atan2's angle from the x axis into the game's yaw, where 0 faces positive z.
            float rotY = (float) (Math.atan2(toTarget.z, toTarget.x) * (180 / Math.PI)) - 90f;
            float rotX = (float) -(Math.atan2(toTarget.y, Math.sqrt(toTarget.x * toTarget.x + toTarget.z * toTarget.z)) * (180 / Math.PI));
            bullet.setYRot(rotY); bullet.setXRot(rotX);

            if (isCrazy) {
                int hitCD = data.getInt("CrazyHitCD");
                Vec3 targetPoint;
                
                // During the hit cooldown the orb chases a point circling the target 4 blocks out
                // horizontally, at 1.5 ± 2 blocks in height. After that it dives at the centre
                // again.
                if (hitCD > 0) {
                    double sweepX = Math.sin(bullet.tickCount * 0.4) * 4.0;
                    double sweepY = Math.cos(bullet.tickCount * 0.3) * 2.0 + 1.5; 
                    double sweepZ = Math.cos(bullet.tickCount * 0.4) * 4.0;
                    targetPoint = target.position().add(sweepX, sweepY, sweepZ);
                    data.putInt("CrazyHitCD", hitCD - 1);
                } else {
                    targetPoint = target.getBoundingBox().getCenter();
                }

                Vec3 dir = targetPoint.subtract(bullet.position()).normalize();
                // Fixed 1.8 blocks per tick toward the chosen point.
                bullet.setPos(bullet.getX() + dir.x * 1.8, bullet.getY() + dir.y * 1.8, bullet.getZ() + dir.z * 1.8);

                // Uses hitCD as read at the start of this tick, so only a dive tick can land a
                // hit. Each hit deals half the computed damage.
                if (hitCD <= 0 && (bullet.distanceTo(target) < 1.8)) {
                    if (owner != null) {
                        livingTarget.hurt(world.damageSources().playerAttack(owner), finalDmg * 0.5f);
                    } else {
                        livingTarget.hurt(world.damageSources().generic(), finalDmg * 0.5f);
                    }
                    
                    Vec3 knock = target.position().subtract(bullet.position()).normalize();
                    // Knockback pushes horizontally away from the orb at 0.8 with a fixed 0.4
                    // upward.
                    livingTarget.setDeltaMovement(knock.x * 0.8, 0.4, knock.z * 0.8);
                    LostSagaParticleHelper.force(world, ParticleTypes.CRIT, target.getX(), target.getY() + 1.0, target.getZ(), 10, 0.3, 0.3, 0.3, 0.1);
                    // After a hit the orb circles for 15 ticks before diving again, repeating
                    // until Life runs out or the target is lost.
                    data.putInt("CrazyHitCD", 15); 
                    livingTarget.hurtMarked = true; // สั่งอัปเดตท่าทาง
                }
            } else {
                // Taken when IsCrazy is false: the orb homes straight in at 1.5 blocks per tick,
                // deals full damage on contact, and discards itself.
                Vec3 updateToTarget = target.getBoundingBox().getCenter().subtract(bullet.position());
                Vec3 dir = updateToTarget.normalize();
                bullet.setPos(bullet.getX() + dir.x * 1.5, bullet.getY() + dir.y * 1.5, bullet.getZ() + dir.z * 1.5);

                if (bullet.getBoundingBox().inflate(0.3).intersects(target.getBoundingBox())) {
                    if (owner != null) {
                        livingTarget.hurt(world.damageSources().playerAttack(owner), finalDmg);
                    } else {
                        livingTarget.hurt(world.damageSources().generic(), finalDmg);
                    }
                    livingTarget.setDeltaMovement(dir.x * 1.0, 0.4, dir.z * 1.0);
                    livingTarget.hurtMarked = true; 
                    
                    LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, bullet.getX(), bullet.getY(), bullet.getZ(), 1, 0, 0, 0, 0);
                    bullet.discard();
                }
            }

            Vec3 newPos = bullet.position();
            double travelDist = oldPos.distanceTo(newPos);
            // About five trail points per block moved, with a minimum of 2 steps. A 1.8-block move
            // gives ceil(9) = 9 steps, so 10 points at t from 0 to 1.
            int steps = (int) Math.max(2, Math.ceil(travelDist * 5.0));

            for (int i = 0; i <= steps; i++) {
                double t = (double) i / steps;
                double px = oldPos.x + (newPos.x - oldPos.x) * t;
                double py = oldPos.y + (newPos.y - oldPos.y) * t;
                double pz = oldPos.z + (newPos.z - oldPos.z) * t;
                LostSagaParticleHelper.force(world, TRAIL_PURPLE, px, py, pz, 1, 0, 0, 0, 0);
                LostSagaParticleHelper.force(world, TRAIL_MAGENTA, px, py, pz, 1, 0, 0, 0, 0);
            }
        }
    }

    /**
     * On death or logout during a window, clearFresutAim restores the saved items and starts the
     * cooldown.
     */
    @SubscribeEvent public static void onPlayerDeath(LivingDeathEvent event) { if (event.getEntity() instanceof ServerPlayer p) if (p.getPersistentData().getInt("FresutAimTimer") > 0) clearFresutAim((ServerLevel)p.level(), p); }
    @SubscribeEvent public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) { if (event.getEntity() instanceof ServerPlayer p) if (p.getPersistentData().getInt("FresutAimTimer") > 0) clearFresutAim((ServerLevel)p.level(), p); }
    /**
     * While aiming, right-clicking items and blocks and left-clicking blocks are cancelled, so the
     * display stack cannot be used on anything.
     */
    @SubscribeEvent public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) { if (event.getEntity() instanceof ServerPlayer sp) if (sp.getPersistentData().getInt("FresutAimTimer") > 0) event.setCanceled(true); }
    @SubscribeEvent public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) { if (event.getEntity() instanceof ServerPlayer sp) if (sp.getPersistentData().getInt("FresutAimTimer") > 0) event.setCanceled(true); }
    @SubscribeEvent public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) { if (event.getEntity() instanceof ServerPlayer sp) if (sp.getPersistentData().getInt("FresutAimTimer") > 0) event.setCanceled(true); }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class FresutCapeTooltip {
        /**
         * LOWEST priority means this runs after other tooltip listeners, so it can drop their
         * "Slot:" lines and insert its own.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.FRESUT_CAPE.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(1, lvl);

                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                // These are the same bonus sources the server formulas use. Without a player, both
                // are 0.
                float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getAccCdr(p) : 0f;
                float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0f;

                // Mirrors the tick formula in clearFresutAim, divided by 20 for seconds. Level 1
                // gives 25 s and level 30 gives 15 s. The cdr here is applied without rounding to
                // whole ticks.
                float rawCdSec = (500.0f - Math.round((effectiveLvl - 1) * 200.0f / 29.0f)) / 20.0f;
                float finalCdSec = rawCdSec * (1.0f - cdr);
                float baseDmg = 5.0f + ((effectiveLvl - 1) * 10.0f / 29.0f);
                float finalDmg = baseDmg * (1.0f + bonusDmg);
                
                float dmgRounded = Math.round(finalDmg * 10.0f) / 10.0f;
                // Rounds to one decimal and drops a trailing ".0": 5.0 shows as "5" and 9.83 shows
                // as "9.8".
                String dmgText = String.valueOf(dmgRounded).endsWith(".0") ? String.valueOf((int)dmgRounded) : String.valueOf(dmgRounded);
                
                float cdRounded = Math.round(finalCdSec * 10.0f) / 10.0f;
                String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int)cdRounded) : String.valueOf(cdRounded);

                // Percentages are truncated, not rounded, and they appear only when positive.
                String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";
                String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

                String pad = "§r         "; 
                MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:fresut_cape")).withColor(16777215));
                // Replaces the first line, the item name, with the font-glyph icon followed by the
                // raw GearLevel. The raw level can read +0 where the formulas use level 1.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eFreishutz Cape +" + lvl)));

                // Lines are inserted right after the name, in order, ahead of any remaining lines.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + lvl));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Purple lock fires rapid pursuing shots, max 3 bullets"));
                event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText + " / Bullet"));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
            }
        }
    }
}
