/*
 * Runs a helmet skill that summons short-lived snakes after a cast delay, and the snakes chase and
 * bite entities that are not allies. executeServerSkill checks the cooldown, the pending delay and
 * the gauge, then stores damage, snake count and evolution level in the player's persistent data.
 * onPlayerTick counts the cooldown and the delay down, and calls summonSnakes when the delay runs
 * out; summonSnakes reads those cached values and then clears them. Each snake is then driven by
 * onSnakeTick through its own persistent-data counters for lifetime, bite cooldown and remaining
 * bites. The player tick also keeps a level-based speed modifier in place, and a client-only
 * nested class rewrites the item tooltip with the same formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.entity.PharaohSnakeEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LspharaohProcedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class PharaohHelmHandler {
/**
 * Ticks between cast and summon; onPlayerTick summons when this counter steps from 1 to 0, on the
 * 18th tick after the cast.
 */
private static final int PHARAOH_CAST_DELAY = 18;
/**
 * Snake lifetime in ticks: 300, which is 15 seconds at 20 ticks per second.
 */
private static final int PHARAOH_SNAKE_LIFE = 6 * 50;
/**
 * Duration in ticks of the poison and slowness applied by the final bite.
 */
private static final int PHARAOH_POISON_TIME = 100;
/**
 * Ticks a snake waits between bites; it is also the first wait after spawning.
 */
private static final int PHARAOH_HIT_INTERVAL = 20;
/**
 * A fixed id lets the speed modifier be found, compared and replaced each tick instead of
 * stacking.
 */
private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "pharaoh_helm_speed");
// Sekutu: pemilik, tim/teman, hewan jinak, armor stand, dan summon milik pemilik
private static boolean isAlly(Entity e, Player owner) {
// With no owner nothing counts as an ally, so every entity becomes a valid target.
if (owner == null)
return false;
if (e == owner)
return true;
if (e instanceof Player p) {
// Another player is an ally through vanilla team alliance or when the friendly-fire handler would
// block damage between the two.
return owner.isAlliedTo(p) || LostSagaFriendlyFireHandler.shouldBlockPlayerDamage(owner, p);
}
if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner))
return true;
if (e instanceof ArmorStand)
return true;
// Summons are recognised by persistent-data UUIDs; summonSnakes writes all three keys, so snakes
// of the same owner never target each other.
CompoundTag nbt = e.getPersistentData();
if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
return true;
if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
return true;
if (nbt.contains("Master") && nbt.getUUID("Master").equals(owner.getUUID()))
return true;
return false;
}
/**
 * Snake count by level: 4 below 8, then 5, 6 and 7 from levels 8, 15 and 22, and 8 at level 30,
 * the cap of the effective level.
 */
private static int getMaxSummon(int effectiveLvl) {
if (effectiveLvl >= 30)
return 8;
if (effectiveLvl >= 22)
return 7;
if (effectiveLvl >= 15)
return 6;
if (effectiveLvl >= 8)
return 5;
return 4;
}
public static void executeServerSkill(Player playerIn) {
if (!(playerIn instanceof ServerPlayer player))
return;
if (!player.isAlive() || player.level().isClientSide()) return;
// Both timers are checked before the gauge, so a cast blocked by a timer never reaches
// tryConsumeGauge.
LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PHARAOH_HELM.get()).ifPresent(result -> {
CompoundTag pData = player.getPersistentData();
if (pData.getInt("PharaohHelm_CD") > 0)
return;
if (pData.getInt("PharaohHelm_Delay") > 0)
return;
if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0D))
return;
ItemStack stack = result.stack();
CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
int lvl = tag.getInt("GearLevel");
// The level is clamped to 1..30, so a stack with no GearLevel (read as 0) behaves as level 1.
int effectiveLvl = Math.max(1, Math.min(30, lvl));
int evo = Math.max(0, Math.min(3, tag.getInt("EvolutionLevel")));
float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
// Cooldown falls linearly from 600 ticks at level 1 to 400 at level 30; level 15 gives 600 -
// round(14 * 200/29) = 600 - 97 = 503 ticks.
int rawCd = 600 - Math.round((effectiveLvl - 1) * (200.0F / 29.0F));
// Helmet CDR then scales it, e.g. 503 with cdr 0.2 gives round(402.4) = 402 ticks.
int finalCd = Math.round(rawCd * (1.0F - cdr));
// Damage rises linearly from 2.0 at level 1 to 5.0 at level 30; level 15 gives about 3.45.
float baseDmg = 2.0F + (effectiveLvl - 1) * (3.0F / 29.0F);
float finalDmg = baseDmg * (1.0F + bonusDmg);
int maxSummon = getMaxSummon(effectiveLvl);
// The custom counter is what gates the skill; the vanilla item cooldown only shows it on the item
// and is restored at login.
pData.putInt("PharaohHelm_CD", finalCd);
player.getCooldowns().addCooldown(LostSagaItemModItems.PHARAOH_HELM.get(), finalCd);
// Ular dipanggil setelah delay habis (lihat onPlayerTick)
pData.putInt("PharaohHelm_Delay", PHARAOH_CAST_DELAY);
// These caches are read when the delay expires, so the snakes use the stats as they stood at cast
// time.
pData.putFloat("PharaohHelm_DmgCache", finalDmg);
pData.putInt("PharaohHelm_CountCache", maxSummon);
pData.putInt("PharaohHelm_EvoCache", evo);
LspharaohProcedure.execute(player);
ServerLevel world = (ServerLevel) player.level();
world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 1.5F, 0.8F);
});
}
/**
 * Falls back to 2 damage and 4 snakes when the caches are missing, then clamps the count to 4..8.
 */
private static void summonSnakes(ServerPlayer player) {
ServerLevel world = (ServerLevel) player.level();
CompoundTag pData = player.getPersistentData();
float dmg = pData.getFloat("PharaohHelm_DmgCache");
int count = pData.getInt("PharaohHelm_CountCache");
int evo = Math.max(0, Math.min(3, pData.getInt("PharaohHelm_EvoCache")));
if (dmg <= 0.0F) {
dmg = 2.0F;
}
if (count <= 0) {
count = 4;
}
count = Math.max(4, Math.min(8, count));
// The snakes are placed on a 2.2-block ring around a point one block above the player's feet.
Vec3 center = player.position().add(0.0D, 1.0D, 0.0D);
double radius = 2.2D;
// Ular disebar melingkar di sekitar pemain
for (int i = 0; i < count; i++) {
double angleDeg;
// For 4 snakes the fixed offsets match the even spacing of 90 degrees; other counts use 360/count,
// e.g. 6 snakes every 60 degrees, starting from the player's yaw.
if (count == 4) {
int[] cardinal = { 0, 90, 180, 270 };
angleDeg = (player.getYRot() + cardinal[i]);
} else {
angleDeg = player.getYRot() + i * (360.0D / count);
}
double angle = Math.toRadians(angleDeg);
double x = center.x - Math.sin(angle) * radius;
double z = center.z + Math.cos(angle) * radius;
double y = center.y;
Entity entity = LostSagaItemModEntities.PHARAOH_SNAKE.get().create(world);
if (entity instanceof PharaohSnakeEntity snake) {
snake.moveTo(x, y, z, (float) angleDeg, 0.0F);
AttributeInstance hp = snake.getAttribute(Attributes.MAX_HEALTH);
if (hp != null)
hp.setBaseValue(10.0D);
// Attack damage is zeroed; bites are dealt in onSnakeTick with the cached damage instead.
AttributeInstance atk = snake.getAttribute(Attributes.ATTACK_DAMAGE);
if (atk != null)
atk.setBaseValue(0.0D);
AttributeInstance speed = snake.getAttribute(Attributes.MOVEMENT_SPEED);
if (speed != null)
speed.setBaseValue(0.26D);
AttributeInstance follow = snake.getAttribute(Attributes.FOLLOW_RANGE);
if (follow != null)
follow.setBaseValue(18.0D);
// Health is set after max health so each snake starts full at 10.
snake.setHealth(10.0F);
CompoundTag data = snake.getPersistentData();
// The owner is written under three keys, each of which isAlly recognises.
data.putUUID("OwnerUUID", player.getUUID());
data.putUUID("SummonMasterUUID", player.getUUID());
data.putUUID("Master", player.getUUID());
// Per-snake state for onSnakeTick: the hit cooldown starts full, so the first bite comes at least
// 20 ticks after spawning, and a snake dies after 3 bites.
data.putInt("PharaohSnakeLife", PHARAOH_SNAKE_LIFE);
data.putFloat("PharaohSnakeDmg", dmg);
data.putInt("PharaohSnakeEvoLevel", evo);
data.putInt("PharaohSnakeHitCD", PHARAOH_HIT_INTERVAL);
data.putInt("PharaohSnakeHitLeft", 3);
world.addFreshEntity(snake);
}
}
world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SPIDER_AMBIENT, SoundSource.PLAYERS, 1.2F, 0.8F);
// The caches are cleared after use; only a new cast rewrites them and sets the delay again.
pData.remove("PharaohHelm_DmgCache");
pData.remove("PharaohHelm_CountCache");
pData.remove("PharaohHelm_EvoCache");
}
@SubscribeEvent
public static void onSnakeTick(EntityTickEvent.Post event) {
// Entities without the lifetime tag are skipped, so only snakes spawned by summonSnakes are driven
// here.
if (!(event.getEntity() instanceof PharaohSnakeEntity snake))
return;
if (snake.level().isClientSide())
return;
if (!snake.isAlive())
return;
ServerLevel world = (ServerLevel) snake.level();
CompoundTag data = snake.getPersistentData();
if (!data.contains("PharaohSnakeLife"))
return;
int life = data.getInt("PharaohSnakeLife");
// Lifetime drops by one each tick; at 0 the snake is removed with its death effect on the
// following tick.
if (life <= 0) {
killSnakeWithDeathAnim(world, snake);
return;
}
data.putInt("PharaohSnakeLife", life - 1);
Player owner = null;
if (data.contains("OwnerUUID")) {
owner = world.getPlayerByUUID(data.getUUID("OwnerUUID"));
}
// The snake is removed when its owner is not a player in this level, such as after logging out or
// changing dimension.
if (owner == null) {
killSnakeWithDeathAnim(world, snake);
return;
}
int hitCd = data.getInt("PharaohSnakeHitCD");
if (hitCd > 0) {
data.putInt("PharaohSnakeHitCD", hitCd - 1);
}
LivingEntity target = null;
if (data.contains("PharaohSnakeTarget")) {
Entity locked = world.getEntity(data.getUUID("PharaohSnakeTarget"));
// A locked target is kept only while it is alive, not an ally and within 16 blocks (256 squared).
if (locked instanceof LivingEntity le && le.isAlive() && !isAlly(le, owner) && le.distanceToSqr(snake) <= 256.0D) {
target = le;
} else {
data.remove("PharaohSnakeTarget");
snake.setTarget(null);
}
}
// Cari target terdekat tiap 10 tick atau saat belum punya target
if (target == null || snake.tickCount % 10 == 0) {
// A new nearest entity replaces the locked one, but a search that finds nothing keeps the current
// target.
LivingEntity best = findNearestTarget(world, snake, owner, 16.0D);
if (best != null) {
target = best;
data.putUUID("PharaohSnakeTarget", best.getUUID());
snake.setTarget(best);
}
}
if (target != null && target.isAlive()) {
snake.getLookControl().setLookAt(target, 30.0F, 30.0F);
snake.setTarget(target);
// The path is reissued only every 5 ticks and only when the target is farther than 1.5 blocks.
if (snake.tickCount % 5 == 0 && snake.distanceToSqr(target) > 2.25D) {
snake.getNavigation().moveTo(target, 1.15D);
}
// A bite lands within 2 blocks (4 squared) once the hit cooldown reaches 0.
if (snake.distanceToSqr(target) <= 4.0D && data.getInt("PharaohSnakeHitCD") <= 0) {
float dmg = data.getFloat("PharaohSnakeDmg");
if (dmg <= 0.0F)
dmg = 2.0F;
// Clearing invulnerableTime lets the bite land even if the target was just hurt by something else.
target.invulnerableTime = 0;
target.hurt(world.damageSources().mobAttack(snake), dmg);
// A bitten mob turns on the snake.
if (target instanceof Mob mobTarget && snake.isAlive()) {
mobTarget.setLastHurtByMob(snake);
mobTarget.setTarget(snake);
}
// A missing or zero count is treated as 1, so that bite becomes the final one; from 3, the bites
// leave 2, then 1, and the third is final.
int hitLeft = data.getInt("PharaohSnakeHitLeft");
if (hitLeft <= 0)
hitLeft = 1;
boolean finalHit = --hitLeft <= 0;
// Effects are applied before the snake is discarded, and a final bite returns before the counters
// are stored.
if (finalHit) {
applyFinalSnakeEffects(world, target, data);
}
world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.SPIDER_HURT, SoundSource.HOSTILE, 0.45F, 1.4F);
if (finalHit) {
killSnakeWithDeathAnim(world, snake);
return;
}
data.putInt("PharaohSnakeHitLeft", hitLeft);
data.putInt("PharaohSnakeHitCD", PHARAOH_HIT_INTERVAL);
}
}
}
private static void applyFinalSnakeEffects(ServerLevel world, LivingEntity target, CompoundTag data) {
// Effects stack with evolution: 1 adds poison, 2 adds slowness, 3 adds the mummy effect; amplifier
// 1 is level II, with particles hidden.
int evo = Math.max(0, Math.min(3, data.getInt("PharaohSnakeEvoLevel")));
if (evo >= 1) {
target.addEffect(new MobEffectInstance(MobEffects.POISON, PHARAOH_POISON_TIME, 1, false, false));
}
if (evo >= 2) {
target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, PHARAOH_POISON_TIME, 1, false, false));
}
if (evo >= 3) {
// nextInt(21) yields 0..20, so the mummy effect lasts 40 to 60 ticks.
int mummyDuration = 40 + world.random.nextInt(21);
NewPharaohEffectHandler.applyNewPharaoh(target, mummyDuration);
}
}
private static void killSnakeWithDeathAnim(ServerLevel world, PharaohSnakeEntity snake) {
// The guard makes repeated calls harmless; discard removes the snake without a death event or
// drops.
if (snake.isRemoved() || !snake.isAlive())
return;
LostSagaParticleHelper.force(world, ParticleTypes.POOF, snake.getX(), snake.getY() + 0.35D, snake.getZ(), 14, 0.25D, 0.18D, 0.25D, 0.02D);
world.playSound(null, snake.getX(), snake.getY(), snake.getZ(), SoundEvents.SPIDER_DEATH, SoundSource.HOSTILE, 0.6F, 1.35F);
snake.discard();
}
private static LivingEntity findNearestTarget(ServerLevel world, PharaohSnakeEntity snake, Player owner, double range) {
// Inflating the box gives a cube, not a sphere; the smallest squared distance wins, the first
// entity found wins ties, and null is returned when none qualify.
AABB box = snake.getBoundingBox().inflate(range);
List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, box, e -> e.isAlive() && e != snake && !isAlly(e, owner));
LivingEntity best = null;
double bestDist = Double.MAX_VALUE;
for (LivingEntity e : targets) {
double dist = e.distanceToSqr(snake);
if (dist < bestDist) {
bestDist = dist;
best = e;
}
}
return best;
}
@SubscribeEvent
public static void onPlayerTick(PlayerTickEvent.Post event) {
if (!(event.getEntity() instanceof ServerPlayer player))
return;
if (player.level().isClientSide())
return;
CompoundTag data = player.getPersistentData();
int cd = data.getInt("PharaohHelm_CD");
// Both counters live in the player's persistent data and drop by one per player tick.
if (cd > 0) {
data.putInt("PharaohHelm_CD", cd - 1);
}
int delay = data.getInt("PharaohHelm_Delay");
if (delay > 0) {
data.putInt("PharaohHelm_Delay", delay - 1);
// A delay of 1 reaches 0 on this tick, so each cast summons exactly once.
if (delay == 1) {
summonSnakes(player);
}
}
// Bonus kecepatan pasif sesuai level gear, dilepas saat helm tidak aktif
AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PHARAOH_HELM.get()).ifPresentOrElse(r -> {
// Here a missing level stays 0, so no bonus is given; each level adds 1% of base speed, e.g. level
// 30 adds 30%.
int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
int passiveLvl = Math.max(0, Math.min(30, lvl));
double speedBonus = passiveLvl * 0.01D;
if (speedAttr != null) {
AttributeModifier mod = speedAttr.getModifier(SPEED_ID);
// The modifier is replaced only when it is missing or its amount changed, so an unchanged level is
// not re-added every tick.
if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001D) {
speedAttr.removeModifier(SPEED_ID);
if (passiveLvl > 0) {
// A transient modifier is not saved with the player; the next tick adds it back.
speedAttr.addTransientModifier(
new AttributeModifier(SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
}
}
}
}, () -> {
// The bonus is removed as soon as no active helm is found.
if (speedAttr != null && speedAttr.hasModifier(SPEED_ID)) {
speedAttr.removeModifier(SPEED_ID);
}
});
}
@SubscribeEvent
public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
if (!(event.getEntity() instanceof ServerPlayer player))
return;
// Vanilla item cooldowns are not saved, so the remaining custom cooldown is pushed back onto the
// item at login.
int cd = player.getPersistentData().getInt("PharaohHelm_CD");
if (cd > 0) {
player.getCooldowns().addCooldown(LostSagaItemModItems.PHARAOH_HELM.get(), cd);
}
}
@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public static class PharaohTooltip {
/**
 * LOWEST priority runs after other listeners, so this rewrite shapes the final tooltip.
 */
@SubscribeEvent(priority = EventPriority.LOWEST)
public static void onTooltip(ItemTooltipEvent event) {
ItemStack stack = event.getItemStack();
if (stack.getItem() != LostSagaItemModItems.PHARAOH_HELM.get())
return;
CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
int lvl = tag.getInt("GearLevel");
int effectiveLvl = Math.max(1, Math.min(30, lvl));
int passiveLvl = Math.max(0, Math.min(30, lvl));
int evo = Math.max(0, Math.min(3, tag.getInt("EvolutionLevel")));
// Existing slot lines are removed so that the single one added below is the only one shown.
event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
// With no player, CDR and damage bonus are 0 and the base values are shown.
float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0F;
float bonusDmg = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0F;
// Same cooldown formula as the cast, in seconds, but CDR is applied without rounding to whole
// ticks.
float rawCdSec = (600.0F - Math.round((effectiveLvl - 1) * (200.0F / 29.0F))) / 20.0F;
float finalCdSec = rawCdSec * (1.0F - cdr);
float rawDmg = 2.0F + (effectiveLvl - 1) * (3.0F / 29.0F);
float finalDmg = rawDmg * (1.0F + bonusDmg);
int maxSummon = getMaxSummon(effectiveLvl);
// One decimal, with a trailing ".0" dropped: 3.0 shows as "3" and 3.4 as "3.4".
String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
// Percentages are truncated to whole numbers.
String cdrText = cdr > 0.0F ? " §a(-" + (int) (cdr * 100.0F) + "%)" : "";
String bonusText = bonusDmg > 0.0F ? " §a(+" + (int) (bonusDmg * 100.0F) + "%)" : "";
String pad = "§r         ";
MutableComponent iconComp = Component.literal("\uE001")
.withStyle(s -> s
.withFont(ResourceLocation.parse("lost_saga_item:pharaoh_helm"))
.withColor(16777215));
// The name line is replaced with an icon glyph, the level and an evolution numeral, in a different
// colour once evolved.
event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" " + (evo > 0 ? "§d" : "§e") + "Pharaoh Helm +" + lvl + (evo > 0 ? " Evolution " + (evo == 1 ? "I" : evo == 2 ? "II" : "III") : ""))));
// Lines are inserted in order directly after the name, ahead of lines added by other listeners.
int i = 1;
event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + passiveLvl));
event.getToolTip().add(i++, Component.literal(pad));
event.getToolTip().add(i++, Component.literal("§fCast: Summon snake"));
event.getToolTip().add(i++, Component.literal(" §7Max Summon: " + maxSummon));
event.getToolTip().add(i++, Component.literal(" §7DMG Summon: " + dmgText + bonusText));
event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
event.getToolTip().add(i++, Component.literal(""));
// Evolution details appear only while Shift is held.
if (Screen.hasShiftDown()) {
event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
event.getToolTip().add(i++, Component.literal("§7Evo I : Inflict Poison II"));
event.getToolTip().add(i++, Component.literal("§7Evo II : Inflict Slowness II"));
event.getToolTip().add(i++, Component.literal("§7Evo III : Inflict Mummified"));
} else {
event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
}
}
}
}
