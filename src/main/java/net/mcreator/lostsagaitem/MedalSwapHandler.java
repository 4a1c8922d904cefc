/*
 * Triggers medal effects when a player switches between Lost Saga slots, tracked through the
 * persistent "ActiveLostSagaSlot" value. On each server tick a change from a non-zero previous
 * value fires the swap effect of every medal MedalUtil.hasId reports. Each effect is gated by its
 * own 600-tick cooldown, stored as an absolute game-time deadline in persistent data and shown on
 * the item's cooldown bar. Assassin invisibility runs on a persistent countdown that the tick
 * handler decrements. Attacking, taking damage or right-clicking an item ends it early, and the
 * "LostSagaInvisOwner" tag ensures only invisibility set by this medal is switched off.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.entity.AlterEgoSummonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MedalSwapHandler {

    /**
     * 600 ticks is 30 seconds.
     */
    private static final int SWAP_MEDAL_CD_TICKS = 600;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();
        // getInt returns 0 for a missing key, so a player who has never had either value starts at
        // 0 for both.
        int currentSlot = nbt.getInt("ActiveLostSagaSlot");
        int prevSlot = nbt.getInt("PrevLostSagaSlot_Medal");

        // A change of the active slot counts as a swap and triggers the equipped medals
        if (currentSlot != prevSlot) {
            // A previous value of 0 means no slot has been recorded yet. Going from 0 to 2 only
            // records the slot, while going from 2 to 3 counts as a swap.
            if (prevSlot != 0) {
                triggerSwap(player);
            }
            // The new slot is recorded even when no swap fired, so the same change is not detected
            // again on the next tick.
            nbt.putInt("PrevLostSagaSlot_Medal", currentSlot);
        }

        // The counter drops by one each tick, and invisibility is reasserted while it is positive
        // and this medal still owns it.
        // 200 ticks lasts 10 seconds.
        if (nbt.getInt("MedalAssassinInvis") > 0) {
            if (nbt.getString("LostSagaInvisOwner").equals("MedalAssassin")) {
                player.setInvisible(true);
            }
            nbt.putInt("MedalAssassinInvis", nbt.getInt("MedalAssassinInvis") - 1);
            // Visibility is turned off only on the tick the counter reaches zero and only if this
            // medal still owns the tag, so invisibility from another source is left alone.
            if (nbt.getInt("MedalAssassinInvis") <= 0 && nbt.getString("LostSagaInvisOwner").equals("MedalAssassin")) {
                player.setInvisible(false);
                nbt.remove("LostSagaInvisOwner");
            }
        }
    }

    private static void triggerSwap(ServerPlayer player) {
        // All medals get the same game time and each checks its own cooldown, so a single swap can
        // fire several effects at once.
        long now = player.level().getGameTime();
        if (MedalUtil.hasId(player, "medal_hook")) hook(player, now);
        if (MedalUtil.hasId(player, "medal_assassin")) assassin(player, now);
        if (MedalUtil.hasId(player, "medal_gumiho")) gumiho(player, now);
        if (MedalUtil.hasId(player, "medal_strider")) strider(player, now);
        if (MedalUtil.hasId(player, "medal_mephis")) mephis(player, now);
        if (MedalUtil.hasId(player, "medal_valkyrie")) valkyrie(player, now);
        if (MedalUtil.hasId(player, "medal_hercules")) hercules(player, now);
        if (MedalUtil.hasId(player, "medal_gardener")) gardener(player, now);
    }

    // Returns false while on cooldown; otherwise starts the cooldown and shows it on the item
    private static boolean cd(ServerPlayer player, String key, long now, int ticks, Item item) {
        // A missing key reads as 0, so the first use is always allowed. Used at game time 1000,
        // the medal is ready again at 1600.
        if (now < player.getPersistentData().getLong(key)) return false;
        player.getPersistentData().putLong(key, now + ticks);
        // The item cooldown is only a display; the persistent deadline above is what actually
        // gates the effect.
        player.getCooldowns().addCooldown(item, ticks);
        return true;
    }

    private static void hook(ServerPlayer player, long now) {
        if (!cd(player, "MedalHookCD", now, SWAP_MEDAL_CD_TICKS, LostSagaItemModItems.MEDAL_HOOK.get())) return;
        ServerLevel world = player.serverLevel();
        // The look vector's vertical part is zeroed and the horizontal parts are doubled, so the
        // blast centre lies in front of the player at foot height.
        Vec3 pos = player.position().add(player.getLookAngle().multiply(2.0, 0.0, 2.0));
        // ExplosionInteraction.NONE lets the explosion damage entities without breaking blocks.
        world.explode(player, pos.x, pos.y, pos.z, 3.0F, Level.ExplosionInteraction.NONE);
    }

    private static void clearMedalAssassinInvis(ServerPlayer player) {
        CompoundTag nbt = player.getPersistentData();
        if (nbt.getString("LostSagaInvisOwner").equals("MedalAssassin")) {
            player.setInvisible(false);
            nbt.remove("LostSagaInvisOwner");
        }
        // The counter is reset even when another source owns the invisibility, which stops the
        // tick countdown either way.
        nbt.putInt("MedalAssassinInvis", 0);
    }

    private static void assassin(ServerPlayer player, long now) {
        if (!cd(player, "MedalAssassinCD", now, SWAP_MEDAL_CD_TICKS, LostSagaItemModItems.MEDAL_ASSASSIN.get())) return;
        player.setInvisible(true);
        player.getPersistentData().putString("LostSagaInvisOwner", "MedalAssassin");
        // 200 ticks of invisibility, counted down by onPlayerTick.
        player.getPersistentData().putInt("MedalAssassinInvis", 200);
    }

    private static void gumiho(ServerPlayer player, long now) {
        if (!cd(player, "MedalGumihoCD", now, SWAP_MEDAL_CD_TICKS, LostSagaItemModItems.MEDAL_GUMIHO.get())) return;
        // Every effect is removed, beneficial ones included, and any fire on the player is put
        // out.
        player.removeAllEffects();
        player.clearFire();
        player.serverLevel().sendParticles(ParticleTypes.WAX_OFF, player.getX(), player.getY() + 1.0, player.getZ(), 35, 0.5, 0.7, 0.5, 0.05);
    }

    private static void strider(ServerPlayer player, long now) {
        if (!cd(player, "MedalStriderCD", now, SWAP_MEDAL_CD_TICKS, LostSagaItemModItems.MEDAL_STRIDER.get())) return;
        player.getPersistentData().putInt("MedalStriderAttackBuff", 200);
    }

    private static void mephis(ServerPlayer player, long now) {
        if (!cd(player, "MedalMephisCD", now, SWAP_MEDAL_CD_TICKS, LostSagaItemModItems.MEDAL_MEPHIS.get())) return;
        ServerLevel world = player.serverLevel();
        AlterEgoSummonEntity clone = new AlterEgoSummonEntity((EntityType) LostSagaItemModEntities.ALTER_EGO_SUMMON.get(), world);
        clone.setPos(player.getX(), player.getY(), player.getZ());
        clone.setCloneOwner(player.getUUID(), player.getName().getString());
        clone.addTag("MedalMephisClone");
        // Storing the owner under MedalOwner, the first key MedalSummonHandler checks, makes the
        // clone count as this player's summon for lich bonuses.
        clone.getPersistentData().putUUID("MedalOwner", player.getUUID());
        clone.getPersistentData().putInt("MedalCloneLife", 200);
        world.addFreshEntity(clone);
        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    private static void valkyrie(ServerPlayer player, long now) {
        if (!cd(player, "MedalValkyrieCD", now, SWAP_MEDAL_CD_TICKS, LostSagaItemModItems.MEDAL_VALKYRIE.get())) return;
        // Heals 20 health points, 10 hearts, which the game caps at the player's maximum health.
        player.heal(20.0F);
        player.serverLevel().sendParticles(ParticleTypes.HEART, player.getX(), player.getY() + 1.0, player.getZ(), 20, 0.5, 0.7, 0.5, 0.0);
    }

    private static void hercules(ServerPlayer player, long now) {
        if (!cd(player, "MedalHerculesCD", now, SWAP_MEDAL_CD_TICKS, LostSagaItemModItems.MEDAL_HERCULES.get())) return;
        // Amplifier 2 means level III; the two false flags make the effect non-ambient and hide
        // its particles.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 2, false, false));
    }

    private static void gardener(ServerPlayer player, long now) {
        if (!cd(player, "MedalGardenerCD", now, SWAP_MEDAL_CD_TICKS, LostSagaItemModItems.MEDAL_GARDENER.get())) return;
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 2, false, false));
    }

    @SubscribeEvent
    public static void onAssassinAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Attacking any entity ends assassin invisibility at once.
        if (player.getPersistentData().getInt("MedalAssassinInvis") > 0) clearMedalAssassinInvis(player);
    }

    @SubscribeEvent
    public static void onAssassinIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Taking incoming damage also ends assassin invisibility.
        if (player.getPersistentData().getInt("MedalAssassinInvis") > 0) clearMedalAssassinInvis(player);
    }

    @SubscribeEvent
    public static void onAssassinInteract(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Right-clicking with an item ends it as well.
        if (player.getPersistentData().getInt("MedalAssassinInvis") > 0) clearMedalAssassinInvis(player);
    }
}
