/*
 * Runs the Arcanist Circlet's warp skill on the server and draws its tooltip on the client. The
 * first cast saves the player's position and dimension as a portal point, spawns a portal entity
 * there and starts a level-scaled timer. A second cast, or the timer running out, teleports the
 * player back to that point and starts a 30 second cooldown. Unequipping the circlet, dying, or
 * logging in without it cancels the portal without teleporting and still starts the cooldown. All
 * skill state lives in the player's persistent data, so these event handlers and
 * executeServerSkill share it across ticks and across logins.
 */
package net.mcreator.lostsagaitem;

import java.util.Locale;
import java.util.UUID;

import net.mcreator.lostsagaitem.entity.ArcanistPortalEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModParticleTypes;
import net.mcreator.lostsagaitem.procedures.LsstrangerProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;

@EventBusSubscriber(modid = "lost_saga_item")
public class ArcanistCircletHandler {
    /**
     * Gauge points taken by each successful first cast. Checked only after the cooldown check, so
     * a cast blocked by cooldown costs nothing.
     */
    private static final int GAUGE_COST = 3;
    /**
     * 600 ticks. Written both to the tick-counted ArcanistCirclet_CD key and to the item cooldown
     * overlay.
     */
    private static final int COOLDOWN_TICKS = 20 * 30;
    /**
     * Fixed modifier id, so the passive speed bonus can be found, compared and replaced each tick
     * instead of stacking.
     */
    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "arcanist_circlet_speed_bonus");

    /**
     * Dust colour as RGB components in 0 to 1 with a particle scale, alternated with the magenta
     * dust in spawnTeleportSphere.
     */
    private static final DustParticleOptions ARCANE_PURPLE_DUST =
            new DustParticleOptions(new org.joml.Vector3f(0.65F, 0.12F, 1.00F), 1.15F);

    private static final DustParticleOptions ARCANE_MAGENTA_DUST =
            new DustParticleOptions(new org.joml.Vector3f(1.00F, 0.05F, 0.75F), 0.95F);

    /**
     * Per-player data key built from the circlet's registry path. updateActiveHud writes the
     * portal's remaining time into it as a percentage.
     */
    private static String energyKey() {
        return BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.ARCANIST_CIRCLET.get()).getPath() + "_energy";
    }

    /**
     * Companion key that always holds 100, so the energy value reads as a fraction of a full bar.
     */
    private static String maxEnergyKey() {
        return BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.ARCANIST_CIRCLET.get()).getPath() + "_max_energy";
    }

    /**
     * Looks through the armor slots first, then every equipped Curios slot. The one-element array
     * lets the lambda report a hit, because a lambda cannot assign a local variable. Unlike
     * LostSagaCuriosFilter.findActive, this ignores which slot is active.
     */
    private static boolean hasArcanistEquippedAnywhere(ServerPlayer player) {
        for (ItemStack armorStack : player.getInventory().armor) {
            if (!armorStack.isEmpty() && armorStack.getItem() == LostSagaItemModItems.ARCANIST_CIRCLET.get()) return true;
        }

        boolean[] found = {false};
        CuriosApi.getCuriosInventory(player).ifPresent(curiosHandler -> {
            for (int i = 0; i < curiosHandler.getEquippedCurios().getSlots(); i++) {
                ItemStack curioStack = curiosHandler.getEquippedCurios().getStackInSlot(i);
                if (!curioStack.isEmpty() && curioStack.getItem() == LostSagaItemModItems.ARCANIST_CIRCLET.get()) {
                    found[0] = true;
                    break;
                }
            }
        });
        return found[0];
    }

    /**
     * Entry point for the skill key, and the only caller that can open a portal. Whether the call
     * opens or returns is decided by ArcanistPortalActive.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();
        boolean isPortalActive = nbt.getBoolean("ArcanistPortalActive");

        // A cast already in progress blocks opening a portal but not returning, so the player can
        // always get back.
        if (!isPortalActive && GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ARCANIST_CIRCLET.get()).ifPresent(result -> {
            ServerLevel world = (ServerLevel) player.level();
            CompoundTag data = player.getPersistentData();

            // Opening branch. Order matters: cooldown, then gauge, then state writes, so a refused
            // cast changes nothing.
            if (!data.getBoolean("ArcanistPortalActive")) {
                if (data.getInt("ArcanistCirclet_CD") > 0) return;

                if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) return;

                ItemStack stack = result.stack();
                // GearLevel is clamped to 1..30 for duration. A missing tag or level 0 therefore
                // still gets the 60 second minimum.
                int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(1, Math.min(30, lvl));
                int durTicks = getDurationTicks(effectiveLvl);

                data.putBoolean("ArcanistPortalActive", true);
                data.putDouble("ArcanistPortalX", player.getX());
                data.putDouble("ArcanistPortalY", player.getY());
                data.putDouble("ArcanistPortalZ", player.getZ());
                data.putString("ArcanistPortalDim", world.dimension().location().toString());
                data.putInt("ArcanistPortalTimer", durTicks);
                data.putInt("ArcanistPortalMaxTimer", durTicks);
                // The absolute expiry game time is the authority, and onPlayerTick derives the
                // remaining ticks from it. Example: at game time 9000 with 1200 ticks, the portal
                // expires at 10200.
                data.putLong("ArcanistPortalExpireGameTime", world.getGameTime() + durTicks);
                data.putInt("ArcanistSavedCD", COOLDOWN_TICKS);
                data.putInt("ArcanistCoordTextTicks", 60);
                // Records the current active slot, so onPlayerTick only counts a later slot switch
                // as a change.
                data.putInt("ArcanistLastActiveSlot", data.getInt("ActiveLostSagaSlot"));

                data.putDouble(energyKey(), 100.0D);
                data.putDouble(maxEnergyKey(), 100.0D);

                // Clears any leftover cooldown so the overlay is free for the rolling HUD cooldown
                // while the portal is open.
                player.getCooldowns().removeCooldown(LostSagaItemModItems.ARCANIST_CIRCLET.get());
                data.remove("ArcanistCirclet_CD");

                // Spawns the portal before sending the coordinate text, because sendCoordText and
                // spawnOrRefreshPortal both require ArcanistPortalActive, which was set just
                // above.
                spawnOrRefreshPortal(player);
                LsstrangerProcedure.execute(player);
                world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 1.0F, 1.0F);
                sendCoordText(player);
            } else {
                // Returning branch. It has no gauge cost and no cooldown check.
                teleportToPortalAndStartCooldown(player);
            }
        });
    }

    // 60s at level 1, rising linearly to 300s at level 30
    private static int getDurationTicks(int effectiveLvl) {
        // Linear interpolation over 29 steps. Level 15 gives 60 + 14 × 8.276 ≈ 175.86 s, which is
        // 3517 ticks after rounding.
        int lvl = Math.max(1, Math.min(30, effectiveLvl));

        float durSec = 60.0F + ((lvl - 1) * (240.0F / 29.0F));
        return Math.round(durSec * 20.0F);
    }

    /**
     * Same formula as getDurationTicks but left in seconds for the tooltip. A change to one needs
     * the same change in the other.
     */
    private static float getDurationSec(int effectiveLvl) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        return 60.0F + ((lvl - 1) * (240.0F / 29.0F));
    }

    /**
     * One decimal, with a trailing ".0" dropped. 60.0 shows as "60" and 175.86 as "175.9".
     */
    private static String clean(float value) {
        return String.format(Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    /**
     * Called every tick while the portal is active, so a portal entity that has disappeared is
     * recreated at the saved point. It spawns in the saved dimension, or in the player's current
     * one if that dimension cannot be resolved.
     */
    private static void spawnOrRefreshPortal(ServerPlayer player) {
        CompoundTag nbt = player.getPersistentData();
        if (!nbt.getBoolean("ArcanistPortalActive")) return;
        if (!(player.level() instanceof ServerLevel currentWorld)) return;

        String dimStr = nbt.getString("ArcanistPortalDim");
        ServerLevel portalWorld = getDimension(player, dimStr);
        if (portalWorld == null) portalWorld = currentWorld;

        if (nbt.contains("ArcanistPortalUUID")) {
            UUID portalId = nbt.getUUID("ArcanistPortalUUID");

            // A stored portal found in any loaded level means there is nothing to do.
            for (ServerLevel level : player.getServer().getAllLevels()) {
                Entity existing = level.getEntity(portalId);
                if (existing instanceof ArcanistPortalEntity) return;
            }

            // While entities at the stored position are not loaded, the saved portal is kept.
            if (!portalWorld.areEntitiesLoaded(ChunkPos.asLong(BlockPos.containing(nbt.getDouble("ArcanistPortalX"), nbt.getDouble("ArcanistPortalY"), nbt.getDouble("ArcanistPortalZ"))))) return;

            // Chunk entities are loaded but the portal is gone, so the stale id is dropped and a
            // new portal is spawned below.
            nbt.remove("ArcanistPortalUUID");
        }

        ArcanistPortalEntity portal = LostSagaItemModEntities.ARCANIST_PORTAL.get().create(portalWorld);
        if (portal != null) {
            portal.moveTo(nbt.getDouble("ArcanistPortalX"), nbt.getDouble("ArcanistPortalY"), nbt.getDouble("ArcanistPortalZ"), 0.0F, 0.0F);
            // The owner's UUID is written onto the portal entity's persistent data.
            portal.getPersistentData().putUUID("PortalOwner", player.getUUID());
            portalWorld.addFreshEntity(portal);
            // The new id is saved so later ticks find this entity rather than spawning duplicates.
            nbt.putUUID("ArcanistPortalUUID", portal.getUUID());

            spawnPointCastParticles(portalWorld, portal.getX(), portal.getY(), portal.getZ());
        }
    }

    /**
     * Returns null for an empty id, an id ResourceLocation.parse rejects, or a dimension the
     * server does not have. Callers treat null as "no usable dimension".
     */
    private static ServerLevel getDimension(ServerPlayer player, String dimStr) {
        if (dimStr == null || dimStr.isEmpty()) return null;

        try {
            ResourceLocation dimLoc = ResourceLocation.parse(dimStr);
            ResourceKey<Level> targetDimension = ResourceKey.create(Registries.DIMENSION, dimLoc);
            return player.getServer().getLevel(targetDimension);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Marks the point when a portal is (re)spawned: one mod particle above it plus a small puff
     * cloud.
     */
    private static void spawnPointCastParticles(ServerLevel world, double x, double y, double z) {
        if (world == null) return;

        LostSagaParticleHelper.force(world, LostSagaItemModParticleTypes.ARCANIST_PARTICLE.get(), x, y + 1.2D, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        LostSagaParticleHelper.force(world, ParticleTypes.POOF, x, y + 1.0D, z, 8, 0.25D, 0.30D, 0.25D, 0.02D);
    }

    /**
     * Draws 48 dust points on three rings. The ring index i % 3 sets the radius (0.45, 0.68, 0.91)
     * and the height (-0.28, 0, +0.28 around centerY). Example: i = 4 is on ring 1 at radius 0.68,
     * level with centerY, 30° round the circle.
     */
    private static void spawnTeleportSphere(ServerLevel world, double x, double y, double z) {
        if (world == null) return;

        double centerY = y + 1.0D;

        for (int i = 0; i < 48; i++) {
            double angle = (Math.PI * 2.0D) * i / 48.0D;
            double ring = i % 3;
            double radius = 0.45D + ring * 0.23D;
            double yOffset = (ring - 1.0D) * 0.28D;

            double px = x + Math.cos(angle) * radius;
            double py = centerY + yOffset;
            double pz = z + Math.sin(angle) * radius;

            LostSagaParticleHelper.force(world, i % 2 == 0 ? ARCANE_PURPLE_DUST : ARCANE_MAGENTA_DUST, px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.015D);
        }

        LostSagaParticleHelper.force(world, ParticleTypes.WITCH, x, centerY, z, 22, 0.55D, 0.70D, 0.55D, 0.07D);
        LostSagaParticleHelper.force(world, ParticleTypes.REVERSE_PORTAL, x, centerY, z, 20, 0.45D, 0.65D, 0.45D, 0.05D);
        LostSagaParticleHelper.force(world, ParticleTypes.POOF, x, centerY, z, 10, 0.35D, 0.45D, 0.35D, 0.03D);
    }

    /**
     * Shared by the second cast, timer expiry in onPlayerTick, and an expired portal found at
     * login.
     */
    private static void teleportToPortalAndStartCooldown(ServerPlayer player) {
        CompoundTag nbt = player.getPersistentData();
        ServerLevel currentWorld = (ServerLevel) player.level();
        double px = nbt.getDouble("ArcanistPortalX");
        double py = nbt.getDouble("ArcanistPortalY");
        double pz = nbt.getDouble("ArcanistPortalZ");
        String dimStr = nbt.getString("ArcanistPortalDim");
        ServerLevel targetWorld = getDimension(player, dimStr);

        // If the saved dimension is unusable the player stays put, but the portal is still cleared
        // and the cooldown still starts.
        if (targetWorld != null) {
            currentWorld.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
            // The departure effect plays in the old world before the teleport, and the arrival
            // effect plays in the target world after it.
            spawnTeleportSphere(currentWorld, player.getX(), player.getY(), player.getZ());

            player.teleportTo(targetWorld, px, py, pz, player.getYRot(), player.getXRot());
            // Zeroes motion and fall distance so the player does not carry momentum or fall damage
            // into the portal point. hurtMarked makes the server send the zeroed velocity to the
            // client.
            player.setDeltaMovement(0.0D, 0.0D, 0.0D);
            player.fallDistance = 0.0F;
            player.hurtMarked = true;

            spawnTeleportSphere(targetWorld, px, py, pz);
            targetWorld.playSound(null, px, py, pz, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
        }

        clearPortal(player);
        startCooldown(player);
    }

    /**
     * Cancel path used on unequip, death and login without the item: the portal is cleared without
     * any teleport.
     */
    private static void cancelPortalAndStartCooldown(ServerPlayer player) {
        clearPortal(player);
        startCooldown(player);
    }

    /**
     * Public clear for outside callers. Unlike the private paths, it starts no cooldown.
     */
    public static void cleanUpPortal(Player player) {
        clearPortal(player);
    }

    /**
     * Discards the portal entity in every loaded level, then removes all portal keys and leaves
     * ArcanistPortalActive false. ArcanistCirclet_CD and ArcanistSavedCD are left for
     * startCooldown to manage.
     */
    private static void clearPortal(Player player) {
        CompoundTag nbt = player.getPersistentData();

        if (nbt.contains("ArcanistPortalUUID") && player.getServer() != null) {
            UUID portalId = nbt.getUUID("ArcanistPortalUUID");

            for (ServerLevel lvl : player.getServer().getAllLevels()) {
                Entity e = lvl.getEntity(portalId);
                // Only ArcanistPortalEntity instances are discarded, so a reused UUID cannot
                // remove another kind of entity.
                if (e instanceof ArcanistPortalEntity) e.discard();
            }
        }

        nbt.remove("ArcanistPortalUUID");
        nbt.remove("ArcanistPortalX");
        nbt.remove("ArcanistPortalY");
        nbt.remove("ArcanistPortalZ");
        nbt.remove("ArcanistPortalDim");
        nbt.remove("ArcanistPortalTimer");
        nbt.remove("ArcanistPortalMaxTimer");
        nbt.remove("ArcanistPortalExpireGameTime");
        nbt.remove("ArcanistCoordTextTicks");
        nbt.remove("ArcanistLastActiveSlot");
        nbt.remove(energyKey());
        nbt.remove(maxEnergyKey());
        nbt.putBoolean("ArcanistPortalActive", false);
    }

    /**
     * Sets both the tick counter and the visible overlay to the full 600 ticks.
     */
    private static void startCooldown(ServerPlayer player) {
        CompoundTag nbt = player.getPersistentData();
        nbt.putInt("ArcanistCirclet_CD", COOLDOWN_TICKS);
        nbt.putInt("ArcanistSavedCD", COOLDOWN_TICKS);

        // Removing first drops the 5-tick rolling cooldown from updateActiveHud before the full
        // cooldown is added.
        player.getCooldowns().removeCooldown(LostSagaItemModItems.ARCANIST_CIRCLET.get());
        player.getCooldowns().addCooldown(LostSagaItemModItems.ARCANIST_CIRCLET.get(), COOLDOWN_TICKS);
    }

    /**
     * Sends to the action bar; the true flag selects the overlay line rather than chat. floor
     * keeps negative coordinates on their block, so -0.5 shows as -1.
     */
    private static void sendCoordText(ServerPlayer player) {
        CompoundTag nbt = player.getPersistentData();
        if (!nbt.getBoolean("ArcanistPortalActive")) return;

        int x = (int) Math.floor(nbt.getDouble("ArcanistPortalX"));
        int y = (int) Math.floor(nbt.getDouble("ArcanistPortalY"));
        int z = (int) Math.floor(nbt.getDouble("ArcanistPortalZ"));

        player.displayClientMessage(Component.literal("§cArcanist Point §4X: " + x + " §cY: " + y + " §4Z: " + z), true);
    }

    /**
     * Converts remaining ticks to a 0..100 energy value. Example: 600 of 1200 ticks gives 50. A
     * max timer of 0 is treated as 1 to avoid dividing by zero.
     */
    private static void updateActiveHud(ServerPlayer player, int remaining) {
        CompoundTag nbt = player.getPersistentData();
        int maxTimer = Math.max(1, nbt.getInt("ArcanistPortalMaxTimer"));
        double energy = Math.max(0.0D, Math.min(100.0D, (remaining * 100.0D) / maxTimer));

        nbt.putDouble(energyKey(), energy);
        nbt.putDouble(maxEnergyKey(), 100.0D);

        // Short rolling cooldown keeps the item overlay shown while the portal is open
        if (player.tickCount % 5 == 0) {
            player.getCooldowns().addCooldown(LostSagaItemModItems.ARCANIST_CIRCLET.get(), 5);
        }
    }

    /**
     * Per-tick server work: cooldown countdown, passive speed, unequip cancel, portal upkeep,
     * expiry and coordinate text.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;
        CompoundTag nbt = player.getPersistentData();

        boolean hasEquippedAnywhere = hasArcanistEquippedAnywhere(player);
        boolean hasActiveSlotItem = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ARCANIST_CIRCLET.get()).isPresent();

        int cd = nbt.getInt("ArcanistCirclet_CD");
        // The cooldown counter is paused while a portal is open, so it only runs after the portal
        // closes.
        if (cd > 0 && !nbt.getBoolean("ArcanistPortalActive")) nbt.putInt("ArcanistCirclet_CD", cd - 1);

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

        // Level comes from the first armor circlet that has custom data. Curios are checked only
        // if that gives nothing or 0.
        if (hasEquippedAnywhere) {
            int lvl = 0;
            int[] levelBox = {0};

            for (ItemStack armorStack : player.getInventory().armor) {
                if (!armorStack.isEmpty() && armorStack.getItem() == LostSagaItemModItems.ARCANIST_CIRCLET.get() && armorStack.has(DataComponents.CUSTOM_DATA)) {
                    levelBox[0] = armorStack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
                    break;
                }
            }

            if (levelBox[0] <= 0) {
                CuriosApi.getCuriosInventory(player).ifPresent(curiosHandler -> {
                    for (int i = 0; i < curiosHandler.getEquippedCurios().getSlots(); i++) {
                        ItemStack curioStack = curiosHandler.getEquippedCurios().getStackInSlot(i);
                        if (!curioStack.isEmpty() && curioStack.getItem() == LostSagaItemModItems.ARCANIST_CIRCLET.get() && curioStack.has(DataComponents.CUSTOM_DATA)) {
                            levelBox[0] = curioStack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
                            break;
                        }
                    }
                });
            }

            lvl = levelBox[0];
            int passiveLvl = Math.max(0, Math.min(30, lvl));
            // One percent per level, capped at 30. Level 12 gives 0.12, which ADD_MULTIPLIED_BASE
            // turns into +12% of base movement speed.
            double speedBonus = passiveLvl * 0.01D;

            if (speedAttr != null) {
                AttributeModifier mod = speedAttr.getModifier(SPEED_ID);
                // The modifier is replaced only when missing or changed by more than 0.001, so an
                // unchanged level costs no attribute update. At level 0 it is removed and not
                // re-added.
                if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001D) {
                    speedAttr.removeModifier(SPEED_ID);
                    if (passiveLvl > 0) {
                        speedAttr.addTransientModifier(new AttributeModifier(SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                    }
                }
            }
        } else {
            // Not wearing the circlet anywhere removes the bonus and closes any open portal
            // without a teleport.
            if (speedAttr != null && speedAttr.hasModifier(SPEED_ID)) speedAttr.removeModifier(SPEED_ID);
            if (nbt.getBoolean("ArcanistPortalActive")) {
                cancelPortalAndStartCooldown(player);
                return;
            }
        }

        if (nbt.getBoolean("ArcanistPortalActive")) {
            spawnOrRefreshPortal(player);

            long expireAt = nbt.getLong("ArcanistPortalExpireGameTime");
            long now = ((ServerLevel) player.level()).getGameTime();
            // Remaining ticks come from the absolute expiry. Example: expiry 10200 at game time
            // 9600 gives 600, and a past expiry is clamped to 0.
            int remaining = Math.max(0, (int) (expireAt - now));

            nbt.putInt("ArcanistPortalTimer", remaining);
            updateActiveHud(player, remaining);

            if (remaining <= 0) {
                // The timer ran out, so the player is pulled back to the portal point
                // automatically.
                teleportToPortalAndStartCooldown(player);
                return;
            }

            int currentSlot = nbt.getInt("ActiveLostSagaSlot");
            // A change of active slot restarts the 60-tick coordinate text, but only when the
            // circlet is the active item.
            if (currentSlot != nbt.getInt("ArcanistLastActiveSlot")) {
                nbt.putInt("ArcanistLastActiveSlot", currentSlot);
                if (hasActiveSlotItem) nbt.putInt("ArcanistCoordTextTicks", 60);
            }

            int textTicks = nbt.getInt("ArcanistCoordTextTicks");
            // While the counter lasts, the coordinate text is resent every tick, about three
            // seconds in total.
            if (textTicks > 0 && hasActiveSlotItem) {
                nbt.putInt("ArcanistCoordTextTicks", textTicks - 1);
                sendCoordText(player);
            }
        }
    }

    /**
     * Death closes the portal without teleporting and starts the cooldown.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag nbt = player.getPersistentData();
        if (nbt.getBoolean("ArcanistPortalActive")) {
            cancelPortalAndStartCooldown(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag nbt = player.getPersistentData();

        // Restores the overlay from the saved tick count, since item cooldowns are not kept in the
        // persistent data.
        int cd = nbt.getInt("ArcanistCirclet_CD");
        if (cd > 0 && !nbt.getBoolean("ArcanistPortalActive")) {
            player.getCooldowns().addCooldown(LostSagaItemModItems.ARCANIST_CIRCLET.get(), cd);
        }

        if (nbt.getBoolean("ArcanistPortalActive")) {
            boolean hasItem = hasArcanistEquippedAnywhere(player);
            if (!hasItem) {
                cancelPortalAndStartCooldown(player);
                return;
            }

            // The portal was open at logout: decide whether it expired while the player was away.
            long expireAt = nbt.getLong("ArcanistPortalExpireGameTime");
            long now = ((ServerLevel) player.level()).getGameTime();

            if (expireAt <= now) {
                teleportToPortalAndStartCooldown(player);
            } else {
                int remaining = Math.max(0, (int) (expireAt - now));
                nbt.putInt("ArcanistPortalTimer", remaining);
                // Fallback for data without a max timer: the remaining time becomes the full bar,
                // so energy starts at 100.
                if (nbt.getInt("ArcanistPortalMaxTimer") <= 0) nbt.putInt("ArcanistPortalMaxTimer", remaining);
                updateActiveHud(player, remaining);
                nbt.putInt("ArcanistCoordTextTicks", 60);
                // Removes any cooldown so the overlay is free for the rolling HUD cooldown, as on
                // a fresh cast.
                player.getCooldowns().removeCooldown(LostSagaItemModItems.ARCANIST_CIRCLET.get());
                spawnOrRefreshPortal(player);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag nbt = player.getPersistentData();
        if (nbt.getBoolean("ArcanistPortalActive")) {
            // Rewrites the expiry from the last stored remaining ticks, which onPlayerTick updates
            // every tick. The expiry saved with the player therefore matches the timer shown just
            // before logout.
            nbt.putLong("ArcanistPortalExpireGameTime", ((ServerLevel) player.level()).getGameTime() + Math.max(0, nbt.getInt("ArcanistPortalTimer")));
        }
    }

    /**
     * Client-side tooltip rewriting for the circlet only.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ArcanistCircletTooltip {
        /**
         * Lowest priority lets this run after other tooltip listeners, so it can remove their
         * "Slot:" lines and insert its own.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.ARCANIST_CIRCLET.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            // Two clamps: duration uses at least level 1, and the speed line uses 0..30. The title
            // shows the raw level unclamped.
            int effectiveLvl = Math.max(1, Math.min(30, lvl));
            int passiveLvl = Math.max(0, Math.min(30, lvl));

            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            float durSec = getDurationSec(effectiveLvl);
            String durText = clean(durSec);
            String pad = "§r         ";

            // Glyph from the item's own font resource, prefixed to the name in white.
            MutableComponent iconComp = Component.literal("\uE001")
                    .withStyle(style -> style.withFont(ResourceLocation.parse("lost_saga_item:arcanist_circlet")).withColor(0xFFFFFF));

            // Replaces the first tooltip line (the item name). Later lines are inserted from index
            // 1, so they sit right under the title and above other listeners' lines.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eArcanist Circlet +" + lvl)));

            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));

            // Shown only when the client-side player's persistent data reports an open portal. The
            // dimension drops a "minecraft:" prefix for display.
            if (event.getEntity() != null && event.getEntity().getPersistentData().getBoolean("ArcanistPortalActive")) {
                int px = (int) Math.floor(event.getEntity().getPersistentData().getDouble("ArcanistPortalX"));
                int py = (int) Math.floor(event.getEntity().getPersistentData().getDouble("ArcanistPortalY"));
                int pz = (int) Math.floor(event.getEntity().getPersistentData().getDouble("ArcanistPortalZ"));
                String dim = event.getEntity().getPersistentData().getString("ArcanistPortalDim").replace("minecraft:", "");
                event.getToolTip().add(i++, Component.literal("§dPortal Active: §f[ X: " + px + " | Y: " + py + " | Z: " + pz + " ] §7(" + dim + ")"));
            }

            event.getToolTip().add(i++, Component.literal("§fCast: Create a warp point, then cast again to return"));
            // Duration text from the same level formula the server uses; the cooldown and gauge
            // lines come from the constants.
            event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: 30s"));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: " + GAUGE_COST));
        }
    }
}
