/*
 * Runs a helmet skill that throws a floating orb turret, which then fires bullets at nearby
 * non-allied living entities; it also grants a movement speed bonus that grows with level and
 * rewrites the item tooltip. executeServerSkill spends gauge and sets the cooldown, then spawns an
 * item display tagged "stranger_turret_dummy" whose persistent data holds direction, start point,
 * damage, evolution level and owner UUID. onDummyTick reads that data every tick to move the
 * turret and then fire volleys, and each bullet carries its damage in its own persistent data.
 * onBulletTick expires bullets and onBulletHit applies damage through applyBulletEffect, skipping
 * entities isAlly accepts. onPlayerTick counts down the cooldown that executeServerSkill checks
 * and keeps the speed modifier in step with the active circlet.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class StrangerCircletHandler {

/**
 * Decides whether turret scans and bullet hits spare an entity, returning true on the first
 * matching rule. With a null owner it returns false at once, so an offline owner or a bullet owned
 * by the display itself treats every living entity as a target.
 */
private static boolean isAlly(Entity e, Player owner) {
if (owner == null) return false;
if (e == owner) return true;

// Another player counts as an ally only through team alliance with the owner.
if (e instanceof Player p) return owner.isAlliedTo(p);
if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
if (e instanceof Villager) return true;

if (e instanceof ArmorStand) return true;

// Any entity type whose registry path contains "summon" is spared unless the path also contains
// "boss", whatever its namespace or summoner.
String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
if (entityId.contains("summon") && !entityId.contains("boss")) {
return true;
}

CompoundTag nbt = e.getPersistentData();
if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) {
return true;
}

// Owner UUIDs in persistent data spare an entity only when they match this owner.
if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

return false;
}

/**
 * Works only on the server for a living player who is not already casting and has an active
 * circlet. Cooldown is checked before gauge is consumed, so no gauge is spent while on cooldown.
 */
public static void executeServerSkill(Player playerIn) {
if (!(playerIn instanceof ServerPlayer sPlayer) || !sPlayer.isAlive() || sPlayer.level().isClientSide()) return;
if (net.mcreator.lostsagaitem.GlobalCastHandler.isCasting(sPlayer)) return;

net.mcreator.lostsagaitem.LostSagaCuriosFilter.findActive(sPlayer, LostSagaItemModItems.STRANGER_CIRCLET.get()).ifPresent(result -> {
CompoundTag pData = sPlayer.getPersistentData();
if (pData.getInt("StrangerCirclet_CD") > 0) return;

if (!net.mcreator.lostsagaitem.LostSagaGaugeHandler.tryConsumeGauge(sPlayer, 4.0)) return;

ServerLevel world = (ServerLevel) sPlayer.level();
CompoundTag nbt = new CompoundTag();
if (result.stack().has(DataComponents.CUSTOM_DATA))
nbt = result.stack().get(DataComponents.CUSTOM_DATA).copyTag();

int lvl = nbt.getInt("GearLevel");
int evo = nbt.getInt("EvolutionLevel");
// A missing GearLevel reads as 0 and is treated as level 1.
int effectiveLvl = Math.max(1, lvl);

float bonusDmg = net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getDamageBonus(sPlayer);
float cdr = net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getHelmetCdr(sPlayer);

// Level 1 gives 600 ticks and level 30 gives 600 - 200 = 400; level 15 gives 600 - round(96.55) =
// 503. A cdr of 0.25 then turns 400 into 300.
int rawCd = 600 - Math.round((effectiveLvl - 1) * 200.0f / 29.0f);
int cd = Math.round(rawCd * (1.0f - cdr));
// Damage rises from 2 at level 1 to 10 at level 30; a bonus of 0.5 makes that 15.
float baseDmg = 2.0f + ((effectiveLvl - 1) * 8.0f / 29.0f);
float finalDmg = baseDmg * (1.0f + bonusDmg);

net.mcreator.lostsagaitem.procedures.LsstrangerProcedure.execute(sPlayer);
net.mcreator.lostsagaitem.GlobalCastHandler.lockPlayerCast(sPlayer, 14);
world.playSound(null, sPlayer.getX(), sPlayer.getY(), sPlayer.getZ(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 1f, 1.5f);

// If create returns null no turret appears, yet the cooldown below is still applied.
Display.ItemDisplay d = net.minecraft.world.entity.EntityType.ITEM_DISPLAY.create(world);
if (d != null) {
Vec3 eyePos = sPlayer.getEyePosition();
d.setPos(eyePos.x, eyePos.y, eyePos.z);
// Display fields are set through NBT: the current state is saved, overridden and loaded back. With
// the "center" billboard the orb always faces the camera.
CompoundTag t = new CompoundTag(); d.saveWithoutId(t); t.putString("billboard", "center");
CompoundTag i = new CompoundTag(); i.putString("id", net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.STRANGER_ORB_ITEM.get()).toString()); i.putInt("count", 1); t.put("item", i);
CompoundTag trans = new CompoundTag();
ListTag sc = new ListTag(); sc.add(FloatTag.valueOf(1.8f)); sc.add(FloatTag.valueOf(1.8f)); sc.add(FloatTag.valueOf(1.8f)); trans.put("scale", sc);
// (0,0,0,1) is the identity quaternion, and the same list is used for both rotations.
ListTag rot = new ListTag(); rot.add(FloatTag.valueOf(0.0f)); rot.add(FloatTag.valueOf(0.0f)); rot.add(FloatTag.valueOf(0.0f)); rot.add(FloatTag.valueOf(1.0f));
trans.put("left_rotation", rot); trans.put("right_rotation", rot);
t.put("transformation", trans);

d.load(t);
// onDummyTick recognises turrets only by this tag.
d.addTag("stranger_turret_dummy");

CompoundTag p = d.getPersistentData();
// The look vector has unit length, so onDummyTick's 0.7 step moves the turret 0.7 blocks per tick;
// the start point is kept for its 7-block check.
p.putDouble("DX", sPlayer.getLookAngle().x); p.putDouble("DY", sPlayer.getLookAngle().y); p.putDouble("DZ", sPlayer.getLookAngle().z);
p.putDouble("SX", d.getX()); p.putDouble("SY", d.getY()); p.putDouble("SZ", d.getZ());
p.putInt("Phase", 0); p.putInt("Lvl", lvl);
p.putFloat("FinalBulletDmg", finalDmg);
p.putInt("EvoLevel", evo);

p.putUUID("Owner", sPlayer.getUUID());

world.addFreshEntity(d);
}
// The persistent value gates recasting, while the item cooldown shows the vanilla overlay.
pData.putInt("StrangerCirclet_CD", cd);
sPlayer.getCooldowns().addCooldown(LostSagaItemModItems.STRANGER_CIRCLET.get(), cd);
});
}

/**
 * Runs after every entity tick on the server and ignores anything but tagged item displays.
 */
@SubscribeEvent
public static void onDummyTick(EntityTickEvent.Post event) {
if (!(event.getEntity() instanceof Display.ItemDisplay d) || !d.getTags().contains("stranger_turret_dummy") || d.level().isClientSide()) return;
ServerLevel w = (ServerLevel) d.level();
CompoundTag p = d.getPersistentData();
int evo = p.getInt("EvoLevel");

// Phase 0: the turret flies along the look direction until it is 7 blocks from its start
if (p.getInt("Phase") == 0) {
Vec3 startPos = new Vec3(p.getDouble("SX"), p.getDouble("SY"), p.getDouble("SZ"));
// At 0.7 blocks per tick the 7-block mark is reached after about 10 ticks, and the turret then
// stays put for 200 ticks, or 250 at evolution 3 or higher.
if (d.position().distanceTo(startPos) >= 7.0) {
p.putInt("Phase", 1);
int maxLife = evo >= 3 ? 250 : 200;
p.putInt("Life", maxLife);
w.playSound(null, d.getX(), d.getY(), d.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1f, 2.0f);
} else {
d.setPos(d.getX() + p.getDouble("DX") * 0.7, d.getY() + p.getDouble("DY") * 0.7, d.getZ() + p.getDouble("DZ") * 0.7);
}
// Returning here means flight ticks neither use up Life nor fire.
return;
}

int life = p.getInt("Life");
// Life drops by one each active tick and the turret is discarded when it reaches zero.
if (life <= 0) { d.discard(); return; }
p.putInt("Life", life - 1);

// Every 10 ticks the scale switches, to 1.8 on multiples of 20 and 2.2 otherwise, and a 10-tick
// interpolation makes the orb pulse smoothly.
if (d.tickCount % 10 == 0) {
float s = (d.tickCount % 20 == 0) ? 1.8f : 2.2f;
CompoundTag ut = new CompoundTag();
d.saveWithoutId(ut);
if (ut.contains("transformation")) {
ListTag sl = new ListTag(); sl.add(FloatTag.valueOf(s)); sl.add(FloatTag.valueOf(s)); sl.add(FloatTag.valueOf(s));
ut.getCompound("transformation").put("scale", sl);
ut.putInt("interpolation_duration", 10);
d.load(ut);
}
}

if (d.tickCount % 10 == 0) {
// The owner lookup gives null if that player is not in this level, and then isAlly spares nobody.
Player own = w.getPlayerByUUID(p.getUUID("Owner"));

// The box grows 8 blocks on each side, or 15 from evolution 1.
double scanArea = (evo >= 1) ? 15.0 : 8.0;
java.util.List<LivingEntity> finalTargets = new java.util.ArrayList<>();

// Type 8 selects a list of string tags.
net.minecraft.nbt.ListTag lockedList = p.getList("LockedTargets", 8);
// From evolution 2, every entity seen before keeps being fired at while alive and in this level,
// even outside the scan box and without a new ally check. Entries are never removed.
if (evo >= 2 && !lockedList.isEmpty()) {
for (int i = 0; i < lockedList.size(); i++) {
String uuidStr = lockedList.getString(i);
try {
java.util.UUID u = java.util.UUID.fromString(uuidStr);
Entity lockedEntity = w.getEntity(u);
if (lockedEntity instanceof LivingEntity le && le.isAlive()) {
finalTargets.add(le);
}
} catch (Exception ignored) {}
}
}

AABB box = d.getBoundingBox().inflate(scanArea);
java.util.List<LivingEntity> scannedTargets = w
.getEntitiesOfClass(LivingEntity.class, box, e -> e.isAlive() && !isAlly(e, own));

for(LivingEntity scanned : scannedTargets) {
// This keeps an already locked entity from being targeted twice in one volley and from being
// appended twice to the lock list.
if (!finalTargets.contains(scanned)) {
finalTargets.add(scanned);
if (evo >= 2) {
lockedList.add(net.minecraft.nbt.StringTag.valueOf(scanned.getUUID().toString()));
}
}
}

if (evo >= 2) {
p.put("LockedTargets", lockedList);
}

// Each volley fires one bullet per target and plays the sound at most once.
if(!finalTargets.isEmpty()){
boolean playedSound = false;
for (LivingEntity target : finalTargets) {
Entity b = LostSagaItemModEntities.STRANGER_BULLET.get().create(w);
if (b instanceof Projectile bullet) {
Vec3 spawnPos = new Vec3(d.getX(), d.getY() + 0.15, d.getZ());
// Without an online owner the display becomes the bullet's owner, so onBulletHit sees no player
// owner.
bullet.setPos(spawnPos.x, spawnPos.y, spawnPos.z); bullet.setOwner(own != null ? own : d);
bullet.getPersistentData().putFloat("BulletDmg", p.getFloat("FinalBulletDmg"));
Vec3 tPos = target.position().add(0, target.getBbHeight() / 2, 0);
Vec3 dir = tPos.subtract(spawnPos).normalize();

// When the spawn point already lies within the target's box inflated by 0.3, damage is applied
// directly and the bullet is discarded without ever entering the world.
if (target.getBoundingBox().inflate(0.3).contains(spawnPos)) {
applyBulletEffect(bullet, target, p.getFloat("FinalBulletDmg")); bullet.discard();
} else {
// The bullet flies at speed 1.6 with zero spread, straight at the target's mid-height.
bullet.shoot(dir.x, dir.y, dir.z, 1.6f, 0); w.addFreshEntity(bullet);
}
}
if (!playedSound) {
w.playSound(null, d.getX(), d.getY(), d.getZ(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 0.4f, 1.8f);
playedSound = true;
}
}
}
}
}

/**
 * Resetting invulnerableTime lets each bullet deal damage even when hits land within the victim's
 * invulnerability window. The knockback vector is the negated bullet-to-victim direction, so the
 * victim is pushed away from the bullet.
 */
private static void applyBulletEffect(Projectile bullet, LivingEntity victim, float dmg) {
victim.invulnerableTime = 0;
victim.hurt(victim.level().damageSources().thrown(bullet, bullet.getOwner()), dmg);
Vec3 dir = victim.position().subtract(bullet.position()).normalize();
victim.knockback(0.2f, -dir.x, -dir.z);
if (victim.level() instanceof ServerLevel sl)
LostSagaParticleHelper.force(sl,
new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.2f, 0.8f, 1.0f), 1.0f),
victim.getX(), victim.getY() + 1.0, victim.getZ(), 5, 0.1, 0.1, 0.1, 0.05);
}

@SubscribeEvent
public static void onBulletTick(EntityTickEvent.Post event) {
// Bullets live at most 40 ticks and leave a small dust trail on each tick; exceptions from the
// particle call are ignored.
if (!(event.getEntity() instanceof Projectile bullet) || bullet.level().isClientSide()
|| bullet.getType() != LostSagaItemModEntities.STRANGER_BULLET.get())
return;
if (bullet.tickCount > 40) { bullet.discard(); return; }
ServerLevel world = (ServerLevel) bullet.level();
try {
LostSagaParticleHelper.force(world,
new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.2f, 0.8f, 1.0f), 0.6f),
bullet.getX(), bullet.getY() + 0.15, bullet.getZ(), 2, 0.05, 0.05, 0.05, 0);
} catch (Exception e) {}
}

@SubscribeEvent
public static void onBulletHit(net.neoforged.neoforge.event.entity.ProjectileImpactEvent event) {
// Only hits on living entities are handled here, so block impacts fall through to default
// handling.
if (event.getProjectile().getType() != LostSagaItemModEntities.STRANGER_BULLET.get()
|| !(event.getRayTraceResult() instanceof EntityHitResult ehr) || !(ehr.getEntity() instanceof LivingEntity v))
return;

Player own = event.getProjectile().getOwner() instanceof Player p ? p : null;
if (isAlly(v, own)) {
// Cancelling the impact on an ally lets the bullet carry on instead of being discarded.
event.setCanceled(true);
return;
}

// Damage comes from the value stored on the bullet when it was fired.
float dmg = event.getProjectile().getPersistentData().getFloat("BulletDmg");
applyBulletEffect(event.getProjectile(), v, dmg);
event.getProjectile().discard();
}

/**
 * A fixed id lets the modifier be found, compared and replaced on later ticks.
 */
private static final ResourceLocation STRANGER_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item",
"stranger_speed_bonus");

@SubscribeEvent
public static void onPlayerTick(PlayerTickEvent.Post event) {
if (!(event.getEntity() instanceof ServerPlayer player)) return;
CompoundTag pData = player.getPersistentData();

// The cooldown counts down every tick whether or not the circlet is worn.
int cd = pData.getInt("StrangerCirclet_CD");
if (cd > 0)
pData.putInt("StrangerCirclet_CD", cd - 1);

AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

net.mcreator.lostsagaitem.LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.STRANGER_CIRCLET.get())
.ifPresentOrElse(r -> {
int lvl = r.stack().has(DataComponents.CUSTOM_DATA)
? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
: 0;
int effectiveLvl = Math.max(1, lvl);
// The bonus rises from 0 at level 1 to 0.3 at level 30, that is +30% of base speed; level 15 gives
// 14 × 0.3 / 29 ≈ 0.145.
double bonus = ((effectiveLvl - 1) * 0.3) / 29.0;
// The modifier is rebuilt only when it is missing or differs by more than 0.001. At level 1 it
// stays missing, so this branch runs every tick and adds nothing.
if (speedAttr != null && (!speedAttr.hasModifier(STRANGER_SPEED_ID)
|| Math.abs(speedAttr.getModifier(STRANGER_SPEED_ID).amount() - bonus) > 0.001)) {
speedAttr.removeModifier(STRANGER_SPEED_ID);
if (effectiveLvl > 1) {
speedAttr.addTransientModifier(
new AttributeModifier(STRANGER_SPEED_ID, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
}
}
}, () -> {
// Once no circlet is active, the bonus is removed.
if (speedAttr != null && speedAttr.hasModifier(STRANGER_SPEED_ID))
speedAttr.removeModifier(STRANGER_SPEED_ID);
});
}

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public static class StrangerTooltip {
/**
 * Lowest priority makes this run after other listeners, so its removal and line replacements act
 * on their finished tooltip.
 */
@SubscribeEvent(priority = EventPriority.LOWEST)
public static void onTooltip(ItemTooltipEvent event) {
ItemStack stack = event.getItemStack();
if (stack.getItem() == LostSagaItemModItems.STRANGER_CIRCLET.get()) {
CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
int lvl = tag.getInt("GearLevel");
int evo = tag.getInt("EvolutionLevel");
int effectiveLvl = Math.max(1, lvl);

event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

float bonusDmg = (event.getEntity() instanceof Player p)
? net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;
float cdr = (event.getEntity() instanceof Player p)
? net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0f;

// This mirrors the server cooldown formula in seconds: level 30 with no cdr gives 400 / 20 = 20.0.
float rawCdSec = (600.0f - Math.round((effectiveLvl - 1) * 200.0f / 29.0f)) / 20.0f;
float finalCdSec = rawCdSec * (1.0f - cdr);
float rawDps = (2.0f + ((effectiveLvl - 1) * 8.0f / 29.0f)) * (1.0f + bonusDmg);

// Removing ".0" shows "20.0" as "20"; percentages below are truncated to whole numbers.
String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
String dpsText = String.format(java.util.Locale.ROOT, "%.1f", rawDps).replace(".0", "");

String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";
String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

net.minecraft.network.chat.MutableComponent iconComp = Component
.literal("\uE001")
.withStyle(s -> s
.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:stranger_circlet"))
.withColor(0xFFFFFF));
String nameColor = (evo > 0) ? "§d" : "§e";
// Every evolution above 2 is shown as III.
String evoName = (evo > 0) ? " Evolution " + (evo == 1 ? "I" : (evo == 2 ? "II" : "III")) : "";
event.getToolTip().set(0, Component.literal("").append(iconComp)
.append(Component.literal(" " + nameColor + "Stranger Circlet +" + lvl + evoName)));

// Matches the server bonus × 100, rounded: level 15 gives round(14.48) = 14.
int speedVal = Math.round((effectiveLvl - 1) * 30.0f / 29.0f);

// New lines go in right after the name line at index 0.
int i = 1;
event.getToolTip().add(i++, Component.literal("         §6Slot: §eHelmet"));
event.getToolTip().add(i++, Component.literal("         §9Speed +" + speedVal));
event.getToolTip().add(i++, Component.literal(""));

event.getToolTip().add(i++, Component.literal("§fCast: Throw Energy Turret"));
event.getToolTip().add(i++, Component.literal(" §7DPS: " + dpsText + bonusText));
event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 4"));
event.getToolTip().add(i++, Component.literal(""));

if (net.minecraft.client.gui.screens.Screen.hasShiftDown()) {
event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
event.getToolTip().add(i++, Component.literal("§7Evo I : Increase Area Scan"));
event.getToolTip().add(i++, Component.literal("§7Evo II : Unlimited Target Lock"));
event.getToolTip().add(i++, Component.literal("§7Evo III : Increase Turret Duration"));
} else {
event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
}
}
}
}
}
