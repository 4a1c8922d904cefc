/*
 * Runs the cast ability of an equipped Druid Cloak and the timed sanctuary it leaves behind.
 * castSkill checks the cast lock, the cloak, a per-player cooldown counter and the gauge. It then
 * spawns a block display anchor that records a radius-12 disc of blocks under the player, turns
 * the disc to moss and scatters flower displays on it. onAnchorTick counts the anchor's LifeTicks
 * down and buffs allies on the platform; at zero it restores the disc and removes the flowers and
 * the anchor. Overlapping anchors share their original block records through claimedBlocks, so
 * positions still covered by a live anchor are left for that anchor to restore. onDruidInvisTick
 * and onPlayerTick count down the invisibility and cooldown counters kept in entity persistent
 * data, and the nested client class shows the same level-based numbers in the tooltip.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsbuffprayProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Clearable;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class DruidCloakHandler {
    private static final Random random = new Random();
    /**
     * Pool of eight flower states; each flower display picks one uniformly at random.
     */
    private static final List<BlockState> FLOWERS = List.of(Blocks.DANDELION.defaultBlockState(), Blocks.POPPY.defaultBlockState(), Blocks.BLUE_ORCHID.defaultBlockState(), Blocks.ALLIUM.defaultBlockState(), Blocks.AZURE_BLUET.defaultBlockState(), Blocks.RED_TULIP.defaultBlockState(), Blocks.OXEYE_DAISY.defaultBlockState(), Blocks.CORNFLOWER.defaultBlockState());
    /**
     * Id of the fall-damage modifier, so onPlayerTick can find, compare and remove its own
     * modifier without touching others.
     */
    private static final ResourceLocation DEX_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "druid_dex");

    /**
     * Decides who gets the sanctuary buffs. With a null owner (the owner is not found in the
     * level) nothing is an ally. Otherwise allies are the owner, players the owner is allied to,
     * animals tamed by the owner, armor stands, entity types whose registry path contains "summon"
     * but not "boss", and entities with one of three summon flags or an OwnerUUID or
     * SummonMasterUUID equal to the owner's.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;
        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        return nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID());
    }

    /**
     * Maps each packed block position to the terraform record held by another live anchor within
     * 25 blocks of the centre. That range covers every anchor whose radius-12 disc could share a
     * column with this one.
     */
    private static Map<Long, CompoundTag> claimedBlocks(ServerLevel world, BlockPos center, Entity except) {
        Map<Long, CompoundTag> claimed = new HashMap<>();
        // except leaves out an expiring anchor so its own memory does not block its own restore;
        // the spawn path passes null because the new anchor is not in the world yet.
        for (Display.BlockDisplay other : world.getEntitiesOfClass(Display.BlockDisplay.class, new AABB(center).inflate(25.0), e -> e != except && e.isAlive() && e.getTags().contains("DruidCloakAnchor"))) {
            ListTag mem = other.getPersistentData().getList("TerraformMemory", 10);
            for (int i = 0; i < mem.size(); i++) {
                CompoundTag b = mem.getCompound(i);
                // When two anchors hold the same position, the record read later replaces the
                // earlier one in the map.
                claimed.put(BlockPos.asLong(b.getInt("X"), b.getInt("Y"), b.getInt("Z")), b);
            }
        }
        return claimed;
    }

    /**
     * Keeps a block's full state and any block entity data in its terraform record, beside the
     * block id under "State", and empties the block entity so its contents are not dropped.
     */
    static void recordBlock(ServerLevel world, BlockPos pos, BlockState state, CompoundTag record) {
        record.put("BlockState", NbtUtils.writeBlockState(state));
        BlockEntity be = world.getBlockEntity(pos);
        if (be != null) {
            record.put("BlockEntity", be.saveWithoutMetadata(world.registryAccess()));
            Clearable.tryClear(be);
        }
    }

    /** Puts a recorded block back; a record holding only the block id gives its default state. */
    static void restoreBlock(ServerLevel world, BlockPos pos, CompoundTag record) {
        // The block is placed first because its block entity only exists once the block is set,
        // and the data can then be loaded into it.
        world.setBlockAndUpdate(pos, record.contains("BlockState") ? NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), record.getCompound("BlockState"))
                : BuiltInRegistries.BLOCK.get(ResourceLocation.parse(record.getString("State"))).defaultBlockState());
        // Block entity data is loaded only when the record has some and the restored block
        // actually has a block entity.
        BlockEntity be = record.contains("BlockEntity") ? world.getBlockEntity(pos) : null;
        if (be != null) {
            be.loadWithComponents(record.getCompound("BlockEntity"), world.registryAccess());
            be.setChanged();
        }
    }

    /**
     * Cast entry point. Each check returns silently, so a blocked cast changes no state.
     */
    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DRUID_CLOAK.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            // The cooldown is checked before the gauge, so a cast refused for cooldown costs no
            // gauge.
            if (pData.getInt("DruidCloak_CD") > 0) return;

            // Gauge Check
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            ServerLevel world = (ServerLevel) player.level();
            // The disc is taken from the layer under the player's feet, which becomes the moss
            // floor.
            BlockPos centerPos = player.blockPosition().below();

            // Missing custom data or a missing GearLevel reads as 0, and the next line raises it
            // to at least 1.
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl); 
            float cdr = GlobalSkillDamageHelper.getAccCdr(player);
            // Cooldown falls linearly from 2000 ticks at level 1 to 1200 at level 30. For example,
            // level 15 gives 2000 - round(14*800/29) = 2000 - 386 = 1614.
            int rawCd = 2000 - Math.round(((effectiveLvl - 1) * 800f) / 29f);
            // Accessory cooldown reduction is a fraction; with 0.2 at level 15 this is
            // round(1614*0.8) = 1291 ticks.
            int finalCd = Math.round(rawCd * (1.0f - cdr));
            
            // The persistent counter is the value actually checked and is decremented in
            // onPlayerTick; the item cooldown mirrors it for display.
            pData.putInt("DruidCloak_CD", finalCd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.DRUID_CLOAK.get(), finalCd);

            GlobalCastHandler.lockPlayerCast(player, 14);
            LsbuffprayProcedure.execute(player);
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 2.0F, 1.2F);

            // Duration grows from 200 ticks at level 1 to 300 at level 30; level 15 gives 200 +
            // round(1400/29) = 248 ticks.
            int durTicks = 200 + Math.round(((effectiveLvl - 1) * 100f) / 29f);
            spawnSanctuaryAnchor(world, centerPos, player.getUUID(), durTicks);
        });
    }

    private static void spawnSanctuaryAnchor(ServerLevel world, BlockPos center, UUID owner, int durTicks) {
        // If the display cannot be created, the method returns before any block is changed.
        Display.BlockDisplay anchor = EntityType.BLOCK_DISPLAY.create(world);
        if (anchor == null) return;
        anchor.setPos(center.getX() + 0.5, center.getY() + 1.0, center.getZ() + 0.5);
        anchor.addTag("DruidCloakAnchor");
        CompoundTag nbt = new CompoundTag();
        // The transform tag is applied by saving the entity, editing the saved tag and loading it
        // back.
        anchor.saveWithoutId(nbt);
        CompoundTag t = new CompoundTag();
        t.putFloat("scale", 0.0f);
        nbt.put("transform", t);
        anchor.load(nbt);

        CompoundTag ad = anchor.getPersistentData();
        ListTag blockMemory = new ListTag();
        // The disc holds the columns with x*x + z*z <= 144: (12,0) is inside, while (9,8) gives
        // 145 and is outside.
        int radius = 12;
        int radiusSqr = radius * radius;
        Map<Long, CompoundTag> claimed = claimedBlocks(world, center, null);
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x * x + z * z <= radiusSqr) {
                    BlockPos tp = center.offset(x, 0, z);
                    BlockState s = world.getBlockState(tp);
                    CompoundTag bd = new CompoundTag();
                    bd.putInt("X", tp.getX());
                    bd.putInt("Y", tp.getY());
                    bd.putInt("Z", tp.getZ());
                    // The block id is stored with the full state and any block entity data.
                    bd.putString("State", BuiltInRegistries.BLOCK.getKey(s.getBlock()).toString());
                    recordBlock(world, tp, s, bd);
                    CompoundTag prior = claimed.get(tp.asLong());
                    // If another live anchor already claims this position, its record of the
                    // earlier block is copied instead of the moss now there. That way each
                    // overlapping anchor remembers the block as it was before any sanctuary.
                    blockMemory.add(prior != null ? prior.copy() : bd);
                    // Every disc position becomes moss, including air and liquids.
                    world.setBlockAndUpdate(tp, Blocks.MOSS_BLOCK.defaultBlockState());
                }
            }
        }
        ad.put("TerraformMemory", blockMemory);
        ad.putUUID("DruidOwner", owner);
        ad.putInt("LifeTicks", durTicks);
        // The Y of the moss layer; the buff, particle and lift logic measures heights from it.
        ad.putDouble("PlatformY", center.getY());
        world.addFreshEntity(anchor);

        List<Vec3> flowerPos = new ArrayList<>();
        // Up to 80 random tries; the loop stops early once 25 flowers are placed, so 25 is the
        // maximum and fewer are possible.
        for (int i = 0; i < 80; i++) {
            // The square root spreads points evenly over the disc's area, and 11.5 keeps them
            // inside the radius-12 disc.
            double r = 11.5 * Math.sqrt(random.nextDouble());
            double th = random.nextDouble() * 2.0 * Math.PI;
            double fx = center.getX() + 0.5 + r * Math.cos(th);
            double fz = center.getZ() + 0.5 + r * Math.sin(th);
            boolean tooClose = false;
            // A flower is rejected if it lies within sqrt(6), about 2.45 blocks, of any flower
            // already accepted; only the horizontal position counts.
            for (Vec3 p : flowerPos) if (p.distanceToSqr(fx, 0, fz) < 6.0) { tooClose = true; break; }
            if (!tooClose) {
                flowerPos.add(new Vec3(fx, 0, fz));
                Display.BlockDisplay flower = EntityType.BLOCK_DISPLAY.create(world);
                if (flower != null) {
                    // The floor block's top face is at center Y + 1; the extra 0.01 sets the
                    // flower just above it.
                    flower.setPos(fx, center.getY() + 1.01, fz);
                    flower.addTag("DruidMendelepFlower");
                    CompoundTag fnbt = new CompoundTag();
                    flower.saveWithoutId(fnbt);
                    CompoundTag bst = new CompoundTag();
                    bst.putString("Name", BuiltInRegistries.BLOCK.getKey(FLOWERS.get(random.nextInt(FLOWERS.size())).getBlock()).toString());
                    fnbt.put("block_state", bst);
                    flower.load(fnbt);
                    // Links the flower to its anchor so expiry removes only this anchor's flowers.
                    flower.getPersistentData().putUUID("DruidAnchor", anchor.getUUID());
                    world.addFreshEntity(flower);
                }
                if (flowerPos.size() >= 25) break;
            }
        }
    }

    /**
     * Runs for each anchor every server tick. LifeTicks is decremented before the effects run, so
     * a 200-tick duration gives 200 ticks of effects, and the next tick, which reads 0, restores
     * and removes everything.
     */
    @SubscribeEvent
    public static void onAnchorTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Display.BlockDisplay anchor) || !anchor.getTags().contains("DruidCloakAnchor")) return;
        if (anchor.level().isClientSide()) return;
        ServerLevel world = (ServerLevel) anchor.level();
        CompoundTag ad = anchor.getPersistentData();
        int life = ad.getInt("LifeTicks");

        if (life <= 0) {
            world.playSound(null, anchor.getX(), anchor.getY(), anchor.getZ(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.5F, 1.5F);
            if (ad.contains("TerraformMemory")) {
                ListTag memory = ad.getList("TerraformMemory", 10);
                // The expiring anchor is excluded here; positions still held by other live anchors
                // are skipped below, and those anchors restore them when they expire.
                Map<Long, CompoundTag> claimed = claimedBlocks(world, anchor.blockPosition(), anchor);
                for (int i = 0; i < memory.size(); i++) {
                    CompoundTag b = memory.getCompound(i);
                    BlockPos p = new BlockPos(b.getInt("X"), b.getInt("Y"), b.getInt("Z"));
                    if (claimed.containsKey(p.asLong())) continue;
                    restoreBlock(world, p, b);
                }
            }
            // The 15-block inflate reaches flowers placed up to 11.5 blocks from the centre. Tagged
            // flowers in that box belonging to this anchor, or to no recorded anchor, are removed.
            world.getEntitiesOfClass(Display.BlockDisplay.class, anchor.getBoundingBox().inflate(15.0), e -> e.getTags().contains("DruidMendelepFlower") && (!e.getPersistentData().hasUUID("DruidAnchor") || e.getPersistentData().getUUID("DruidAnchor").equals(anchor.getUUID()))).forEach(Entity::discard);
            anchor.discard();
            return;
        }
        ad.putInt("LifeTicks", life - 1);

        double cx = anchor.getX();
        double cy = ad.getDouble("PlatformY");
        double cz = anchor.getZ();
        double radius = 12.0;

        // acos of a uniform value keeps cos(phi) between 0 and 1. This spreads the 25 dust points
        // evenly over the upper half of a radius-12 sphere centred one block above the floor.
        for (int p = 0; p < 25; p++) {
            double phi = Math.acos(random.nextDouble()), theta = random.nextDouble() * 2.0 * Math.PI;
            double dx = radius * Math.sin(phi) * Math.cos(theta), dz = radius * Math.sin(phi) * Math.sin(theta), dy = radius * Math.cos(phi);
            int colorPick = random.nextInt(4);
            Vector3f color = (colorPick == 0) ? new Vector3f(0.2f, 0.9f, 0.2f) : (colorPick == 1) ? new Vector3f(0.5f, 1f, 0.5f) : (colorPick == 2) ? new Vector3f(0.1f, 0.5f, 0.1f) : new Vector3f(0.1f, 0.8f, 0.5f);
            LostSagaParticleHelper.force(world, new DustParticleOptions(color, 1f + random.nextFloat() * 0.5f), cx + dx, cy + 1.0 + dy, cz + dz, 1, 0, 0, 0, 0);
        }

        // Both spore particle types must resolve from the registry or the spore effect is skipped
        // for the tick.
        SimpleParticleType fallingSpore = (SimpleParticleType) BuiltInRegistries.PARTICLE_TYPE.get(ResourceLocation.parse("minecraft:falling_spore_blossom"));
        SimpleParticleType airSpore = (SimpleParticleType) BuiltInRegistries.PARTICLE_TYPE.get(ResourceLocation.parse("minecraft:spore_blossom_air"));
        if (fallingSpore != null && airSpore != null) {
            for (int i = 0; i < 20; i++) {
                double u = random.nextDouble(), phi = Math.acos(random.nextDouble()), theta = random.nextDouble() * 2.0 * Math.PI;
                // The cube root spreads the 20 spore points evenly through the hemisphere's volume
                // rather than bunching them at the centre; air spores are added at every even
                // index, 10 per tick.
                double r = radius * Math.cbrt(u);
                double dx = r * Math.sin(phi) * Math.cos(theta), dz = r * Math.sin(phi) * Math.sin(theta), dy = r * Math.cos(phi);
                LostSagaParticleHelper.force(world, fallingSpore, cx + dx, cy + 1.0 + dy, cz + dz, 1, 0, -0.05, 0, 0.01);
                if (i % 2 == 0) LostSagaParticleHelper.force(world, airSpore, cx + dx, cy + 1.0 + dy, cz + dz, 1, 0, -0.05, 0, 0.01);
            }
        }

        // The owner is null when offline or in another level; isAlly then returns false, so no
        // buffs are given, but lifting still applies.
        Player owner = world.getPlayerByUUID(ad.getUUID("DruidOwner"));
        // Candidate box: 12 blocks out horizontally, from 2 below to 5 above the floor layer.
        AABB area = new AABB(cx - 12.0, cy - 2.0, cz - 12.0, cx + 12.0, cy + 5.0, cz + 12.0);
        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, area)) {
            // The distance uses the target's own Y, so the area is a vertical cylinder of radius
            // 12.
            if (Math.sqrt(target.distanceToSqr(cx, target.getY(), cz)) <= 12.0) {
                // Allies standing on the moss have Y = PlatformY + 1, which passes the check.
                if (isAlly(target, owner) && target.getY() >= cy) {
                    // Effects are added only when absent, so they are not refreshed every tick;
                    // regeneration lasts 200 ticks and resistance 100, both at amplifier 1.
                    if (!target.hasEffect(MobEffects.REGENERATION)) target.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1, false, false, true));
                    if (!target.hasEffect(MobEffects.DAMAGE_RESISTANCE)) target.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 1, false, false, true));
                    target.setInvisible(true);
                    target.getPersistentData().putString("LostSagaInvisOwner", "DruidCloak");
                    // The counter is reset to 200 on every tick inside the area, so invisibility
                    // lasts 200 ticks after the ally leaves or the sanctuary ends.
                    target.getPersistentData().putInt("DruidCloakInvisTicks", 200);
                }

                // Lift entities rising through the platform level on top of it
                if (target.getY() < cy && target.getY() + target.getBbHeight() > cy) {
                    // Only upward-moving entities are lifted. For example, with PlatformY 64, an
                    // entity at Y 63.5 and height 1.8 rising through the floor is moved to Y 65,
                    // the moss's top face, and its vertical speed is set to zero.
                    if (target.getDeltaMovement().y > 0) {
                        target.teleportTo(target.getX(), cy + 1.0, target.getZ());
                        target.setDeltaMovement(target.getDeltaMovement().x, 0, target.getDeltaMovement().z);
                    }
                }
            }
        }
    }

    /**
     * Counts down the invisibility set by the sanctuary, independently of whether any anchor still
     * exists.
     */
    @SubscribeEvent
    public static void onDruidInvisTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity target) || target.level().isClientSide()) return;
        CompoundTag data = target.getPersistentData();
        if (!data.contains("DruidCloakInvisTicks")) return;

        int ticks = data.getInt("DruidCloakInvisTicks");
        if (ticks > 0) {
            // Invisibility is set again each tick so it holds while the counter runs.
            target.setInvisible(true);
            data.putInt("DruidCloakInvisTicks", ticks - 1);
        } else {
            data.remove("DruidCloakInvisTicks");
            // Invisibility is cleared only if the shared marker still names this source, leaving
            // it on when another source has claimed the marker.
            if (data.getString("LostSagaInvisOwner").equals("DruidCloak")) {
                target.setInvisible(false);
                data.remove("LostSagaInvisOwner");
            }
        }
    }

    /**
     * Runs every player tick on the server and steps the cast cooldown down by one.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        int cd = p.getPersistentData().getInt("DruidCloak_CD");
        if (cd > 0) p.getPersistentData().putInt("DruidCloak_CD", cd - 1);
        
        AttributeInstance fallAttr = p.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        
        LostSagaCuriosFilter.findActive(p, LostSagaItemModItems.DRUID_CLOAK.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            // The bonus is 0 at level 1 and falls linearly to -0.3 at level 30; level 15 gives
            // -(14*0.3/29), about -0.145.
            double dexBonus = -((effectiveLvl - 1) * 0.3 / 29.0);

            // The modifier is replaced only when it is missing or its amount differs by more than
            // 0.001, which avoids removing and re-adding it every tick.
            if (fallAttr != null && (!fallAttr.hasModifier(DEX_ID) || Math.abs(fallAttr.getModifier(DEX_ID).amount() - dexBonus) > 0.001)) {
                fallAttr.removeModifier(DEX_ID);
                // At level 1 the bonus is zero, so no modifier is added.
                if (effectiveLvl > 1) {
                    fallAttr.addTransientModifier(new AttributeModifier(DEX_ID, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            // When no active cloak is found, the cloak's modifier is removed.
            if (fallAttr != null && fallAttr.hasModifier(DEX_ID)) fallAttr.removeModifier(DEX_ID);
        });
    }

    /**
     * Client-only tooltip rewrite for the cloak.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class DruidCloakTooltip {
        /**
         * Lowest priority lets this run after other handlers have added their lines, so its
         * removal and insertion act on the final list.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.DRUID_CLOAK.get()) return;
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");

            int effectiveLvl = Math.max(1, lvl);
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getAccCdr(p) : 0f;
            
            // Uses the same tick formulas as castSkill, converted to seconds. Level 15 gives
            // 248/20 = 12.4 s and 1614/20 = 80.7 s. The reduction here is applied to seconds
            // without rounding to whole ticks.
            float durSec = (200 + Math.round(((effectiveLvl - 1) * 100f) / 29f)) / 20f;
            float rawCdSec = (2000 - Math.round(((effectiveLvl - 1) * 800f) / 29f)) / 20f;
            float finalCdSec = rawCdSec * (1.0f - cdr);

            // A trailing ".0" is stripped, so 10.0 seconds shows as "10".
            String durText = String.format(Locale.ROOT, "%.1f", durSec).replace(".0", "");
            String cdText = String.format(Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            // The percent is truncated to an integer; 0.25 shows as "(-25%)".
            String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

            MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:druid_cloak")).withColor(0xFFFFFF));
            String nameColor = (evo > 0) ? "§d" : "§e";

            // Replaces the first line (the item name) with the font glyph and a coloured name that
            // changes when EvolutionLevel is above 0.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" " + nameColor + "Druid Cloak +" + lvl)));
            // Existing lines containing "Slot:" are removed first so the slot line below appears
            // once.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
            
            // The stat lines are inserted in order from index 1, right under the name.
            int i = 1;
            event.getToolTip().add(i++, Component.literal("         §6Slot: §eAccessories"));
            event.getToolTip().add(i++, Component.literal("         §9Dexterity +" + lvl));
            event.getToolTip().add(i++, Component.literal(""));
            event.getToolTip().add(i++, Component.literal("§fCast: Summon healing area"));
            event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
        }
    }
}
