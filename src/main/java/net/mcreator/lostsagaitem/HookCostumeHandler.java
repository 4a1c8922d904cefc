/*
 * Gives a wearable costume a thrown-bomb skill and a passive defense bonus. castSkill checks the
 * global cast lock, a per-player cooldown counter kept in persistent data, and the gauge. It then
 * works out damage and cooldown from the gear level and spawns an item-display entity tagged as a
 * bomb. onBombTick moves that entity through three states kept in its own persistent data: held
 * over the owner, flying under manual gravity until it hits a block, and burning a fuse before
 * explosion. onPlayerTick keeps three transient attribute modifiers in step with the worn costume
 * and counts the cooldown down, while a client-only nested class rewrites the tooltip with the
 * same level formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsbombProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class HookCostumeHandler {

    /**
     * Fixed modifier IDs let each tick find, replace or remove the same modifier, so bonuses never
     * stack.
     */
    private static final ResourceLocation ARMOR_MOD_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "hook_costume_def_armor");
    private static final ResourceLocation TOUGH_MOD_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "hook_costume_def_tough");
    private static final ResourceLocation KB_MOD_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "hook_costume_def_kb");

    /**
     * Used both to inflate the search box and as the squared-distance limit, so the hit area is a
     * sphere inside that box.
     */
    private static final double EXPLOSION_RADIUS = 5.0;
    /**
     * The tooltip prints the literal 2 rather than reading this constant.
     */
    private static final double GAUGE_COST = 2.0;

    /**
     * Builds a three-float list, the vector shape the display transformation tag expects for scale
     * and translation.
     */
    private static ListTag floatList3(float x, float y, float z) {
        ListTag l = new ListTag();
        l.add(FloatTag.valueOf(x));
        l.add(FloatTag.valueOf(y));
        l.add(FloatTag.valueOf(z));
        return l;
    }

    /**
     * Checks in order: a null owner spares nobody; the owner; players on the owner's team; tamed
     * animals owned by the owner; any villager or armor stand; then mod entities by type name,
     * summon flags or stored owner UUIDs.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);

        // Vanilla ally helpers
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof net.minecraft.world.entity.npc.Villager) return true;
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;

        // Mod summons & tags
        String id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        // A type path such as "x_summon" is spared, but "summon_boss" is not, because of the boss
        // exclusion.
        if (id.contains("summon") && !id.contains("boss")) return true;

        net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        // The contains check comes first, so entities without the key skip the UUID read.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Each gate returns silently. The gauge is taken only after the cooldown check passes, so a
     * player still on cooldown keeps their gauge.
     */
    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player)) return;
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.HOOK_COSTUME.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            if (pData.getInt("HookCostume_CD") > 0) return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) return;

            // Lấy level, tối thiểu 1
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            // Đọc CDR và Bonus Dmg
            float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
            float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);

            // Tính toán Dmg và CD tuyến tính theo level
            int rawCd = 400 - Math.round((effectiveLvl - 1) * (200f / 29f));
            // Cooldown reduction scales the rounded value, so 400 ticks with a cdr of 0.2 becomes
            // 320.
            int finalCd = Math.round(rawCd * (1.0f - cdr));

            float rawDmg = 10.0f + (effectiveLvl - 1) * (20f / 29f);
            float finalDmg = rawDmg * (1.0f + bonusDmg);
            // The NBT counter is what the gate above reads and onPlayerTick decrements. The item
            // cooldown of the same length gives the visible overlay.
            pData.putInt("HookCostume_CD", finalCd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.HOOK_COSTUME.get(), finalCd);

            // Eight ticks is also the starting value of the bomb's HoldTimer.
            GlobalCastHandler.lockPlayerCast(player, 8); // Khóa chỉ 8 ticks
            LsbombProcedure.execute(player);

            spawnHookBomb(player, finalDmg);
        });
    }

    // ── Defense/resistance tick ───────────────────────────────────────────────
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only the server side applies modifiers and ticks the cooldown.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag nbt = player.getPersistentData();
        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.HOOK_COSTUME.get()).ifPresentOrElse(result -> {
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            // Level is clamped to 1–30 here. At level 30 this gives armor 10.02, toughness 5.01
            // and knockback resistance 0.3.
            int effectiveLvl = Math.max(1, Math.min(30, lvl));
            double armorBonus = effectiveLvl * 0.334;
            double toughBonus = effectiveLvl * 0.167;
            double kbBonus = effectiveLvl * 0.01;

            if (armorAttr != null) {
                AttributeModifier mod = armorAttr.getModifier(ARMOR_MOD_ID);
                // The modifier is replaced only when missing or off by more than 0.001, so it is
                // not removed and re-added every tick. Transient modifiers are not saved with the
                // player.
                if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001) {
                    armorAttr.removeModifier(ARMOR_MOD_ID);
                    armorAttr.addTransientModifier(new AttributeModifier(ARMOR_MOD_ID, armorBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
            if (toughAttr != null) {
                AttributeModifier mod = toughAttr.getModifier(TOUGH_MOD_ID);
                if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001) {
                    toughAttr.removeModifier(TOUGH_MOD_ID);
                    toughAttr.addTransientModifier(new AttributeModifier(TOUGH_MOD_ID, toughBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
            if (kbAttr != null) {
                AttributeModifier mod = kbAttr.getModifier(KB_MOD_ID);
                if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001) {
                    kbAttr.removeModifier(KB_MOD_ID);
                    kbAttr.addTransientModifier(new AttributeModifier(KB_MOD_ID, kbBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            // Runs when no active costume is found, so taking it off clears all three bonuses.
            if (armorAttr != null && armorAttr.hasModifier(ARMOR_MOD_ID)) armorAttr.removeModifier(ARMOR_MOD_ID);
            if (toughAttr != null && toughAttr.hasModifier(TOUGH_MOD_ID)) toughAttr.removeModifier(TOUGH_MOD_ID);
            if (kbAttr != null && kbAttr.hasModifier(KB_MOD_ID)) kbAttr.removeModifier(KB_MOD_ID);
        });

        // The cooldown counts down every tick whether or not the costume is worn, and stops at 0.
        int cd = nbt.getInt("HookCostume_CD");
        if (cd > 0) nbt.putInt("HookCostume_CD", cd - 1);
    }

    // ── Bomb bay qua đầu ──────────────────────────────────────────────────────
    private static void spawnHookBomb(ServerPlayer player, float finalDmg) {
        // Display fields are set by a save/edit/load round trip on the entity's own NBT rather
        // than by setters.
        ServerLevel world = (ServerLevel) player.level();
        Display.ItemDisplay bomb = EntityType.ITEM_DISPLAY.create(world);
        if (bomb == null) return;

        bomb.setPos(player.getX(), player.getY() + 2.5, player.getZ());

        CompoundTag t = new CompoundTag();
        // Saving first fills the tag with the entity's current data, so the load below keeps its
        // position and other fields.
        bomb.saveWithoutId(t);
        t.putString("billboard", "center");

        CompoundTag itemTag = new CompoundTag();
        itemTag.putString("id", "lost_saga_item:hook_bomb");
        itemTag.putInt("count", 1);
        t.put("item", itemTag);

        CompoundTag transform = new CompoundTag();
        transform.put("scale", floatList3(2.5f, 2.5f, 2.5f));
        transform.put("translation", floatList3(0, 0, 0));
        t.put("transformation", transform);

        bomb.load(t);
        // onBombTick uses this tag to pick out bombs among all item displays.
        bomb.addTag("hook_bomb_display");

        bomb.getPersistentData().putUUID("OwnerUUID", player.getUUID());
        bomb.getPersistentData().putInt("BombState", 0); // 0=Cầm, 1=Bay, 2=Chờ nổ
        // The bomb stays over the owner's head while HoldTimer counts from 8 down to 0, then it is
        // thrown.
        bomb.getPersistentData().putInt("HoldTimer", 8);
        // Damage is fixed at cast time, so later gauge or bonus changes do not affect a bomb
        // already spawned.
        bomb.getPersistentData().putFloat("HookBomb_DMG", finalDmg);

        world.addFreshEntity(bomb);
        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.TNT_PRIMED, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    @SubscribeEvent
    public static void onBombTick(EntityTickEvent.Post event) {
        // The cheap type and tag checks run before the client-side check and any NBT reads.
        if (!(event.getEntity() instanceof Display.ItemDisplay bomb)) return;
        if (!bomb.getTags().contains("hook_bomb_display")) return;
        if (bomb.level().isClientSide()) return;

        ServerLevel world = (ServerLevel) bomb.level();
        CompoundTag data = bomb.getPersistentData();
        int state = data.getInt("BombState");
        // The owner is looked up only in the bomb's own level, so it is null if the player is
        // offline or elsewhere.
        Player owner = world.getPlayerByUUID(data.getUUID("OwnerUUID"));

        if (state == 0) {
            // A held bomb with no living owner is removed at once instead of being thrown.
            if (owner == null || !owner.isAlive()) { bomb.discard(); return; }
            int holdTimer = data.getInt("HoldTimer");
            bomb.setPos(owner.getX(), owner.getY() + 2.5, owner.getZ());

            // With HoldTimer at 8, the decrements run on eight ticks and the throw happens on the
            // ninth, when the timer reads 0.
            if (holdTimer <= 0) {
                data.putInt("BombState", 1);
                Vec3 look = owner.getLookAngle();
                // Launch speed is the look vector × 1.2 plus 0.3 upward, so even a level throw
                // arcs.
                bomb.setDeltaMovement(look.scale(1.2).add(0, 0.3, 0));
                world.playSound(null, owner.getX(), owner.getY(), owner.getZ(), SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 1.0f, 0.5f);
            } else {
                data.putInt("HoldTimer", holdTimer - 1);
            }
        }
        else if (state == 1) {
            // Motion is handled by hand: 0.05 of gravity is added each tick, then a ray from the
            // current to the next position catches blocks a fast bomb would otherwise pass
            // through.
            Vec3 pos = bomb.position();
            Vec3 motion = bomb.getDeltaMovement();
            motion = motion.add(0, -0.05, 0);
            Vec3 nextPos = pos.add(motion);

            BlockHitResult hit = world.clip(new ClipContext(pos, nextPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, bomb));
            if (hit.getType() != HitResult.Type.MISS) {
                Vec3 landPos = hit.getLocation();
                // The bomb is placed one block above the hit point, so it rests above the surface
                // while the fuse burns.
                bomb.setPos(landPos.x, landPos.y + 1.0, landPos.z);
                bomb.setDeltaMovement(Vec3.ZERO);
                data.putInt("BombState", 2);
                // The fuse lasts 60 ticks from landing.
                data.putInt("FuseTimer", 60);
                world.playSound(null, bomb.getX(), bomb.getY(), bomb.getZ(), SoundEvents.METAL_HIT, SoundSource.PLAYERS, 1.0f, 0.5f);
            } else {
                bomb.setPos(nextPos);
                bomb.setDeltaMovement(motion);
            }
        }
        else if (state == 2) {
            int fuse = data.getInt("FuseTimer");
            // When the fuse reaches 0 the bomb explodes and is removed on the same tick. A null
            // owner still gets the visuals and knockback, just no damage.
            if (fuse <= 0) {
                explodeHookBomb(world, bomb, owner);
                bomb.discard();
            } else {
                data.putInt("FuseTimer", fuse - 1);
                // Smoke and flame appear only on fuse values divisible by 5, twelve times over the
                // 60-tick fuse.
                if (fuse % 5 == 0) {
                    LostSagaParticleHelper.force(world, ParticleTypes.CAMPFIRE_COSY_SMOKE, bomb.getX(), bomb.getY() + 0.5, bomb.getZ(), 2, 0.2, 0.2, 0.2, 0.05);
                    LostSagaParticleHelper.force(world, ParticleTypes.FLAME, bomb.getX(), bomb.getY() + 0.5, bomb.getZ(), 1, 0.1, 0.1, 0.1, 0.02);
                }
            }
        }
    }

    // ── Nổ ───────────────────────────────────────────────────────────────────
    private static void explodeHookBomb(ServerLevel world, Display.ItemDisplay bomb, Player owner) {
        Vec3 pos = bomb.position();
        float finalDmg = bomb.getPersistentData().getFloat("HookBomb_DMG");
        // A missing or non-positive stored damage falls back to the level-1 base of 10.
        if (finalDmg <= 0) finalDmg = 10.0f; // Fallback an toàn

        LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION_EMITTER, pos.x, pos.y, pos.z, 1, 0.4, 0.4, 0.4, 0);
        LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, pos.x, pos.y, pos.z, 3, 1.0, 1.0, 1.0, 0);
        LostSagaParticleHelper.force(world, ParticleTypes.CAMPFIRE_COSY_SMOKE, pos.x, pos.y + 0.5, pos.z, 35, 2.0, 1.2, 2.0, 0.08);
        LostSagaParticleHelper.force(world, ParticleTypes.FLAME, pos.x, pos.y + 0.5, pos.z, 25, 1.8, 1.0, 1.8, 0.08);

        world.playSound(null, pos.x, pos.y, pos.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.2f, 0.9f);
        world.playSound(null, pos.x, pos.y, pos.z, SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.PLAYERS, 0.8f, 0.8f);

        // The box is a cube of half-width 5. The squared-distance check below trims it to a
        // sphere, so a target at a corner, about 8.7 blocks away, is skipped.
        AABB hitBox = new AABB(pos, pos).inflate(EXPLOSION_RADIUS);
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitBox, entity -> {
            if (!entity.isAlive() || isAlly(entity, owner)) return false;
            return true;
        });

        for (LivingEntity target : targets) {
            double dist = target.distanceToSqr(pos.x, pos.y, pos.z);
            if (dist <= EXPLOSION_RADIUS * EXPLOSION_RADIUS) {
                // Clearing invulnerability frames lets the hit land even on a target that was just
                // damaged.
                target.invulnerableTime = 0;
                if (owner != null) {
                    target.hurt(world.damageSources().playerAttack(owner), finalDmg);
                }

                // Ném lên cao (y=0.55)
                Vec3 push = target.position().subtract(pos).normalize();
                // Horizontal push is the unit direction away from the blast, and the vertical
                // speed is always 0.55, whatever the height offset.
                target.setDeltaMovement(push.x * 1.0, 0.55, push.z * 1.0);
                // Marking the target makes the server send its new velocity to the client.
                target.hurtMarked = true;
            }
        }
    }

    /**
     * Registered on the client only, because it edits tooltip lines.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class HookCostumeTooltip {
        /**
         * Lowest priority runs this after other listeners have added their lines, so its rewrite
         * sees them.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.HOOK_COSTUME.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);
            // Any existing "Slot:" line is dropped so the one inserted below is not duplicated.
            event.getToolTip().removeIf(line -> line.getString().contains("Slot:"));

            // The tooltip entity can be absent, for example in some menus, so both bonuses then
            // default to 0.
            float cdr = event.getEntity() instanceof Player player ? GlobalSkillDamageHelper.getArmorCdr(player) : 0f;
            float bonusDmg = event.getEntity() instanceof Player player ? GlobalSkillDamageHelper.getDamageBonus(player) : 0f;

            // Same cooldown formula as castSkill, divided by 20 ticks per second: level 1 shows
            // 20s and level 30 shows 10s, before cdr.
            float rawCdSec = (400f - Math.round((effectiveLvl - 1) * (200f / 29f))) / 20f;
            float finalCdSec = rawCdSec * (1.0f - cdr);
            float rawDmg = 10.0f + (effectiveLvl - 1) * (20f / 29f);
            float finalDmg = rawDmg * (1.0f + bonusDmg);

            // Values are formatted to one decimal, then ".0" is dropped, so 20.0 shows as "20"
            // while 19.7 stays.
            String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            // The percentage is truncated, not rounded: a bonus of 0.155 shows as +15%.
            String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";
            String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

            MutableComponent iconComp = Component.literal("\ue001").withStyle(style -> style.withFont(ResourceLocation.parse("lost_saga_item:hook_costume")).withColor(0xFFFFFF));
            // Replaces the first line, the item name, with a glyph from a custom font followed by
            // the name and raw level.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eHook Costume +" + lvl)));

            String pad = "§r         ";
            // The counter inserts each new line right after the previous one, directly below the
            // title.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
            // Shows the raw GearLevel, not the armor amount that onPlayerTick actually applies.
            event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + lvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Throw big bomb"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
        }
    }
}
