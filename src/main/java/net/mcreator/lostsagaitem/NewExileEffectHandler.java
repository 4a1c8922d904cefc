/*
 * Puts living entities into an exiled state in which they neither deal nor take damage, cannot
 * target or be targeted, and cannot use items, interact or mount. The state is the NEW_EXILE
 * effect plus a persistent flag. startOrMaintainExile sets the flag, tells every client to switch
 * the entity's texture and strips mob aggression, and clearNewExile undoes this once the effect is
 * gone. Effect events and a per-tick check both call these two methods, and the clearing flag
 * stops them re-entering each other.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.network.ExileTexturePayload;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class NewExileEffectHandler {

  private static final String TAG_EXILED = "NewExileActive";

  /**
   * Set only while clearNewExile runs. Each entry point returns early when it is set, so events
   * fired during clearing can't start a second clear or re-apply the state.
   */
  private static final String TAG_CLEARING = "NewExileClearing";

  private static final ResourceLocation NEW_EXILE_FOLLOW_RANGE_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item",
      "new_exile_follow_range");

  /**
   * Either the effect or the flag counts, so an entity whose effect has just ended stays protected
   * until clearNewExile removes the flag.
   */
  public static boolean isNewExiled(LivingEntity entity) {
    return entity != null
        && (entity.hasEffect(LostSagaItemModMobEffects.NEW_EXILE) || entity.getPersistentData().getBoolean(TAG_EXILED));
  }

  public static void applyNewExile(LivingEntity target, int durationTicks) {
    if (target == null || !target.isAlive() || target.level().isClientSide()) {
      return;
    }
    // A zero or negative duration adds nothing, rather than a one-tick effect.
    if (durationTicks <= 0) {
      return;
    }
    target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_EXILE, durationTicks, 0, false, true, true));
    startOrMaintainExile(target);
  }

  public static void startOrMaintainExile(LivingEntity entity) {
    if (entity == null || entity.level().isClientSide()) {
      return;
    }
    CompoundTag data = entity.getPersistentData();
    if (data.getBoolean(TAG_CLEARING)) {
      return;
    }
    // When called without the effect, this acts as cleanup: a leftover flag is cleared, and
    // otherwise nothing happens.
    if (!entity.hasEffect(LostSagaItemModMobEffects.NEW_EXILE)) {
      if (data.getBoolean(TAG_EXILED)) {
        clearNewExile(entity);
      }
      return;
    }
    // The packet goes out only when the flag turns on, so calls repeated every tick send it once
    // per exile.
    if (!data.getBoolean(TAG_EXILED)) {
      data.putBoolean(TAG_EXILED, true);
      PacketDistributor.sendToAllPlayers(new ExileTexturePayload(entity.getUUID(), true));
    }
    // Mob state is reapplied on every call, so a target picked up between ticks is dropped again.
    if (entity instanceof Mob mob) {
      applyMobExileState(mob);
    }
  }

  private static void clearNewExile(LivingEntity entity) {
    if (entity == null || entity.level().isClientSide()) {
      return;
    }
    CompoundTag data = entity.getPersistentData();
    if (data.getBoolean(TAG_CLEARING)) {
      return;
    }
    data.putBoolean(TAG_CLEARING, true);
    if (entity instanceof Mob mob) {
      removeMobExileState(mob);
    }
    data.remove(TAG_EXILED);
    // Clients are told to restore the texture only after the mob state and the flag are gone, and
    // the clearing flag is removed last.
    PacketDistributor.sendToAllPlayers(new ExileTexturePayload(entity.getUUID(), false));
    data.remove(TAG_CLEARING);
  }

  /**
   * Any IllegalStateException from the brain is swallowed, so the reset that calls this still
   * finishes.
   */
  private static void safeEraseAttackTargetMemory(Mob mob) {
    try {
      mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
    } catch (IllegalStateException ignored) {
    }
  }

  private static void applyMobExileState(Mob mob) {
    mob.setTarget(null);
    mob.setAggressive(false);
    mob.getNavigation().stop();
    safeEraseAttackTargetMemory(mob);
    AttributeInstance followRange = mob.getAttribute(Attributes.FOLLOW_RANGE);
    if (followRange != null && !followRange.hasModifier(NEW_EXILE_FOLLOW_RANGE_ID)) {
      // A transient modifier lowers follow range by 2048 so that target searches reach nothing.
      // The id check keeps it from being added twice, and because it is transient it is not saved
      // with the mob.
      followRange.addTransientModifier(new AttributeModifier(NEW_EXILE_FOLLOW_RANGE_ID, -2048.0, AttributeModifier.Operation.ADD_VALUE));
    }
  }

  /**
   * Removes the modifier first, then clears targeting once more so the mob starts with no target.
   */
  private static void removeMobExileState(Mob mob) {
    AttributeInstance followRange = mob.getAttribute(Attributes.FOLLOW_RANGE);
    if (followRange != null && followRange.hasModifier(NEW_EXILE_FOLLOW_RANGE_ID)) {
      followRange.removeModifier(NEW_EXILE_FOLLOW_RANGE_ID);
    }
    mob.setTarget(null);
    mob.setAggressive(false);
    mob.getNavigation().stop();
    safeEraseAttackTargetMemory(mob);
  }

  /**
   * Called for every mob on every tick, so a mob chasing an entity that has just become exiled
   * drops it on the next tick.
   */
  private static void clearMobTargetIfExiled(Mob mob) {
    LivingEntity target = mob.getTarget();
    if (target != null && isNewExiled(target)) {
      mob.setTarget(null);
      mob.setAggressive(false);
      mob.getNavigation().stop();
      safeEraseAttackTargetMemory(mob);
    }
  }

  @SubscribeEvent
  public static void onEntityTickPost(EntityTickEvent.Post event) {
    if (!(event.getEntity() instanceof LivingEntity living)) {
      return;
    }
    if (living.level().isClientSide()) {
      return;
    }
    CompoundTag data = living.getPersistentData();
    if (data.getBoolean(TAG_CLEARING)) {
      return;
    }
    // Catches a flag left after the effect is gone, whatever removed the effect, and returns so
    // the maintain step is skipped.
    if (data.getBoolean(TAG_EXILED) && !living.hasEffect(LostSagaItemModMobEffects.NEW_EXILE)) {
      clearNewExile(living);
      return;
    }
    if (living.hasEffect(LostSagaItemModMobEffects.NEW_EXILE)) {
      startOrMaintainExile(living);
    }
    if (living instanceof Mob mob) {
      clearMobTargetIfExiled(mob);
    }
  }

  @SubscribeEvent
  public static void onEffectAdded(MobEffectEvent.Added event) {
    if (event.getEntity() == null || event.getEntity().level().isClientSide()) {
      return;
    }
    if (event.getEffectInstance() == null) {
      return;
    }
    // Adding the effect by any route, not only through applyNewExile, starts the exile state.
    if (event.getEffectInstance().getEffect().equals(LostSagaItemModMobEffects.NEW_EXILE)) {
      startOrMaintainExile(event.getEntity());
    }
  }

  @SubscribeEvent
  public static void onEffectExpired(MobEffectEvent.Expired event) {
    if (event.getEntity() == null || event.getEntity().level().isClientSide()) {
      return;
    }
    if (event.getEffectInstance() == null) {
      return;
    }
    // Natural expiry and explicit removal both clear the state; the clearing check stops a removal
    // caused inside clearNewExile from recursing.
    if (event.getEffectInstance().getEffect().equals(LostSagaItemModMobEffects.NEW_EXILE)
        && !event.getEntity().getPersistentData().getBoolean(TAG_CLEARING)) {
      clearNewExile(event.getEntity());
    }
  }

  @SubscribeEvent
  public static void onEffectRemoved(MobEffectEvent.Remove event) {
    if (event.getEntity() == null || event.getEntity().level().isClientSide()) {
      return;
    }
    if (event.getEffect().equals(LostSagaItemModMobEffects.NEW_EXILE)
        && !event.getEntity().getPersistentData().getBoolean(TAG_CLEARING)) {
      clearNewExile(event.getEntity());
    }
  }

  /**
   * Every change to a new target on an exiled entity is cancelled, but a change to no target is
   * allowed. No entity may choose an exiled one as its new target.
   */
  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void onExiledChangeTarget(LivingChangeTargetEvent event) {
    LivingEntity entity = event.getEntity();
    LivingEntity newTarget = event.getNewAboutToBeSetTarget();
    if (newTarget != null && isNewExiled(entity)) {
      event.setCanceled(true);
      return;
    }
    if (newTarget != null && isNewExiled(newTarget)) {
      event.setCanceled(true);
    }
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void onExiledUseItemStart(LivingEntityUseItemEvent.Start event) {
    if (isNewExiled(event.getEntity())) {
      // Setting the duration to 0 as well as cancelling ends a use already in progress, such as
      // eating or drawing a bow.
      event.setDuration(0);
      event.setCanceled(true);
    }
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void onExiledUseItemTick(LivingEntityUseItemEvent.Tick event) {
    if (isNewExiled(event.getEntity())) {
      event.setDuration(0);
      event.setCanceled(true);
    }
  }

  /**
   * Damage is cancelled when the victim is exiled, when the responsible entity is, or when the
   * direct entity is: the same as the attacker for melee, the projectile for ranged hits.
   */
  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void onExiledIncomingDamage(LivingIncomingDamageEvent event) {
    LivingEntity target = event.getEntity();
    if (isNewExiled(target)) {
      event.setAmount(0f);
      event.setCanceled(true);
      return;
    }
    Entity sourceEntity = event.getSource().getEntity();
    Entity directEntity = event.getSource().getDirectEntity();
    if (sourceEntity instanceof LivingEntity attacker && isNewExiled(attacker)) {
      event.setAmount(0f);
      event.setCanceled(true);
      return;
    }
    if (directEntity instanceof LivingEntity direct && isNewExiled(direct)) {
      event.setAmount(0f);
      event.setCanceled(true);
    }
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void onExiledDamagePre(LivingDamageEvent.Pre event) {
    LivingEntity target = event.getEntity();
    if (isNewExiled(target)) {
      event.setNewDamage(0f);
      return;
    }
    Entity sourceEntity = event.getSource().getEntity();
    Entity directEntity = event.getSource().getDirectEntity();
    if (sourceEntity instanceof LivingEntity attacker && isNewExiled(attacker)) {
      event.setNewDamage(0f);
      return;
    }
    if (directEntity instanceof LivingEntity direct && isNewExiled(direct)) {
      event.setNewDamage(0f);
    }
  }

  /**
   * This handler and the click and interaction handlers below cancel actions taken by an exiled
   * player.
   */
  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void onExiledAttack(AttackEntityEvent event) {
    if (isNewExiled(event.getEntity())) {
      event.setCanceled(true);
    }
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void onExiledRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
    if (isNewExiled(event.getEntity())) {
      event.setCanceled(true);
    }
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void onExiledRightClickItem(PlayerInteractEvent.RightClickItem event) {
    if (isNewExiled(event.getEntity())) {
      event.setCanceled(true);
    }
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void onExiledEntityInteract(PlayerInteractEvent.EntityInteract event) {
    if (isNewExiled(event.getEntity())) {
      event.setCanceled(true);
    }
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void onExiledEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
    if (isNewExiled(event.getEntity())) {
      event.setCanceled(true);
    }
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void onExiledLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
    if (isNewExiled(event.getEntity())) {
      event.setCanceled(true);
    }
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void onExiledMount(EntityMountEvent event) {
    Entity mounting = event.getEntityMounting();
    // Only mounting is blocked; dismounting passes, so an exiled rider can still get off.
    if (event.isMounting() && mounting instanceof LivingEntity living && isNewExiled(living)) {
      event.setCanceled(true);
    }
  }
}
