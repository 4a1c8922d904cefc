// Stand-in for the host's EntityType: written from this mod's calls, not the real host.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/** A kind of entity: its factory, size and category, and its tracking settings. */
public class EntityType<T extends Entity> {
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = register("area_effect_cloud",
            Builder.<AreaEffectCloud>of(AreaEffectCloud::new, MobCategory.MISC).fireImmune().sized(6.0F, 0.5F).clientTrackingRange(10).updateInterval(Integer.MAX_VALUE));
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand",
            Builder.<ArmorStand>of(ArmorStand::new, MobCategory.MISC).sized(0.5F, 1.975F).clientTrackingRange(10));
    public static final EntityType<Arrow> ARROW = register("arrow",
            Builder.<Arrow>of(Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F).clientTrackingRange(4).updateInterval(20));
    public static final EntityType<Animal> AXOLOTL = register("axolotl", Builder.<Animal>of(EntityType::plainAnimal, MobCategory.WATER_AMBIENT).sized(0.75F, 0.42F));
    public static final EntityType<Animal> BEE = register("bee", Builder.<Animal>of(EntityType::plainAnimal, MobCategory.CREATURE).sized(0.7F, 0.6F));
    public static final EntityType<Monster> BLAZE = register("blaze", Builder.<Monster>of(EntityType::plainMonster, MobCategory.MONSTER).fireImmune().sized(0.6F, 1.8F));
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = register("block_display",
            Builder.<Display.BlockDisplay>of(Display.BlockDisplay::new, MobCategory.MISC).sized(0.0F, 0.0F).clientTrackingRange(10).updateInterval(1));
    public static final EntityType<Monster> CAVE_SPIDER = register("cave_spider", Builder.<Monster>of(EntityType::plainMonster, MobCategory.MONSTER).sized(0.7F, 0.5F)
            .drops(Items.STRING, 0, 2));
    public static final EntityType<Chicken> CHICKEN = register("chicken", Builder.<Chicken>of(Chicken::new, MobCategory.CREATURE).sized(0.4F, 0.7F)
            .drops(Items.FEATHER, 0, 2).drops(Items.CHICKEN, 1, 1));
    public static final EntityType<PathfinderMob> COD = register("cod", Builder.<PathfinderMob>of(EntityType::plainWaterMob, MobCategory.WATER_AMBIENT).sized(0.5F, 0.3F)
            .drops(Items.COD, 1, 1));
    public static final EntityType<Cow> COW = register("cow", Builder.<Cow>of(Cow::new, MobCategory.CREATURE).sized(0.9F, 1.4F)
            .drops(Items.LEATHER, 0, 2).drops(Items.BEEF, 1, 3));
    public static final EntityType<Creeper> CREEPER = register("creeper", Builder.<Creeper>of(Creeper::new, MobCategory.MONSTER).sized(0.6F, 1.7F)
            .drops(Items.GUNPOWDER, 0, 2));
    public static final EntityType<PathfinderMob> DOLPHIN = register("dolphin", Builder.<PathfinderMob>of(EntityType::plainWaterMob, MobCategory.WATER_CREATURE).sized(0.9F, 0.6F)
            .drops(Items.COD, 0, 1));
    public static final EntityType<Zombie> DROWNED = register("drowned", Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F)
            .drops(Items.ROTTEN_FLESH, 0, 2));
    public static final EntityType<Monster> ELDER_GUARDIAN = register("elder_guardian", Builder.<Monster>of(EntityType::plainMonster, MobCategory.MONSTER).sized(1.9975F, 1.9975F)
            .drops(Items.PRISMARINE_SHARD, 0, 2));
    public static final EntityType<EnderMan> ENDERMAN = register("enderman", Builder.<EnderMan>of(EnderMan::new, MobCategory.MONSTER).sized(0.6F, 2.9F)
            .drops(Items.ENDER_PEARL, 0, 1));
    public static final EntityType<Monster> EVOKER = register("evoker", Builder.<Monster>of(EntityType::plainMonster, MobCategory.MONSTER).sized(0.6F, 1.95F)
            .drops(Items.TOTEM_OF_UNDYING, 1, 1));
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block",
            Builder.<FallingBlockEntity>of(FallingBlockEntity::new, MobCategory.MISC).sized(0.98F, 0.98F).clientTrackingRange(10).updateInterval(20));
    public static final EntityType<LargeFireball> FIREBALL = register("fireball",
            Builder.<LargeFireball>of(LargeFireball::new, MobCategory.MISC).sized(1.0F, 1.0F).clientTrackingRange(4).updateInterval(10));
    public static final EntityType<FishingHook> FISHING_BOBBER = register("fishing_bobber",
            Builder.<FishingHook>of(FishingHook::new, MobCategory.MISC).noSave().noSummon().sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(5));
    public static final EntityType<Monster> GHAST = register("ghast", Builder.<Monster>of(EntityType::plainMonster, MobCategory.MONSTER).fireImmune().sized(4.0F, 4.0F)
            .drops(Items.GHAST_TEAR, 0, 1).drops(Items.GUNPOWDER, 0, 2));
    public static final EntityType<PathfinderMob> GLOW_SQUID = register("glow_squid", Builder.<PathfinderMob>of(EntityType::plainWaterMob, MobCategory.WATER_CREATURE).sized(0.8F, 0.8F));
    public static final EntityType<Animal> GOAT = register("goat", Builder.<Animal>of(EntityType::plainAnimal, MobCategory.CREATURE).sized(0.9F, 1.3F));
    public static final EntityType<Monster> GUARDIAN = register("guardian", Builder.<Monster>of(EntityType::plainMonster, MobCategory.MONSTER).sized(0.85F, 0.85F)
            .drops(Items.PRISMARINE_SHARD, 0, 2));
    public static final EntityType<Zombie> HUSK = register("husk", Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F)
            .drops(Items.ROTTEN_FLESH, 0, 2));
    public static final EntityType<Monster> ILLUSIONER = register("illusioner", Builder.<Monster>of(EntityType::plainMonster, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", Builder.<IronGolem>of(IronGolem::new, MobCategory.MISC).sized(1.4F, 2.7F)
            .drops(Items.IRON_INGOT, 3, 5).drops(Items.POPPY, 0, 2));
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).clientTrackingRange(6).updateInterval(20));
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = register("item_display",
            Builder.<Display.ItemDisplay>of(Display.ItemDisplay::new, MobCategory.MISC).sized(0.0F, 0.0F).clientTrackingRange(10).updateInterval(1));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt",
            Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).noSave().sized(0.0F, 0.0F).clientTrackingRange(16).updateInterval(Integer.MAX_VALUE));
    public static final EntityType<MagmaCube> MAGMA_CUBE = register("magma_cube", Builder.<MagmaCube>of(MagmaCube::new, MobCategory.MONSTER).fireImmune().sized(0.52F, 0.52F));
    public static final EntityType<Parrot> PARROT = register("parrot", Builder.<Parrot>of(Parrot::new, MobCategory.CREATURE).sized(0.5F, 0.9F)
            .drops(Items.FEATHER, 1, 2));
    public static final EntityType<Monster> PHANTOM = register("phantom", Builder.<Monster>of(EntityType::plainMonster, MobCategory.MONSTER).sized(0.9F, 0.5F));
    public static final EntityType<Pig> PIG = register("pig", Builder.<Pig>of(Pig::new, MobCategory.CREATURE).sized(0.9F, 0.9F).drops(Items.PORKCHOP, 1, 3));
    public static final EntityType<Piglin> PIGLIN = register("piglin", Builder.<Piglin>of(Piglin::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Monster> PILLAGER = register("pillager", Builder.<Monster>of(EntityType::plainMonster, MobCategory.MONSTER).sized(0.6F, 1.95F));
    /**
     * No eye height is set here, so the player's eye sits at 0.85 of 1.8, which is 1.53, where the
     * host's builder sets it to 1.62.
     */
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>createNothing(MobCategory.MISC).noSave().noSummon().sized(0.6F, 1.8F).clientTrackingRange(32).updateInterval(2));
    public static final EntityType<PathfinderMob> PUFFERFISH = register("pufferfish", Builder.<PathfinderMob>of(EntityType::plainWaterMob, MobCategory.WATER_AMBIENT).sized(0.7F, 0.7F)
            .drops(Items.PUFFERFISH, 1, 1));
    public static final EntityType<Monster> RAVAGER = register("ravager", Builder.<Monster>of(EntityType::plainMonster, MobCategory.MONSTER).sized(1.95F, 2.2F)
            .drops(Items.SADDLE, 1, 1));
    public static final EntityType<PathfinderMob> SALMON = register("salmon", Builder.<PathfinderMob>of(EntityType::plainWaterMob, MobCategory.WATER_AMBIENT).sized(0.7F, 0.4F)
            .drops(Items.SALMON, 1, 1));
    public static final EntityType<Sheep> SHEEP = register("sheep", Builder.<Sheep>of(Sheep::new, MobCategory.CREATURE).sized(0.9F, 1.3F)
            .drops(Items.WHITE_WOOL, 1, 1).drops(Items.MUTTON, 1, 2));
    public static final EntityType<Monster> SHULKER = register("shulker", Builder.<Monster>of(EntityType::plainMonster, MobCategory.MONSTER).fireImmune().sized(1.0F, 1.0F));
    public static final EntityType<Monster> SILVERFISH = register("silverfish", Builder.<Monster>of(EntityType::plainMonster, MobCategory.MONSTER).sized(0.4F, 0.3F));
    public static final EntityType<Skeleton> SKELETON = register("skeleton", Builder.<Skeleton>of(Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F)
            .drops(Items.ARROW, 0, 2).drops(Items.BONE, 0, 2));
    public static final EntityType<Animal> SKELETON_HORSE = register("skeleton_horse", Builder.<Animal>of(EntityType::plainAnimal, MobCategory.CREATURE).sized(1.4F, 1.6F)
            .drops(Items.BONE, 0, 2));
    public static final EntityType<Slime> SLIME = register("slime", Builder.<Slime>of(Slime::new, MobCategory.MONSTER).sized(0.52F, 0.52F));
    public static final EntityType<SmallFireball> SMALL_FIREBALL = register("small_fireball",
            Builder.<SmallFireball>of(SmallFireball::new, MobCategory.MISC).sized(0.3125F, 0.3125F).clientTrackingRange(4).updateInterval(10));
    public static final EntityType<Snowball> SNOWBALL = register("snowball",
            Builder.<Snowball>of(Snowball::new, MobCategory.MISC).sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(10));
    public static final EntityType<AbstractGolem> SNOW_GOLEM = register("snow_golem", Builder.<AbstractGolem>of(EntityType::plainGolem, MobCategory.MISC).sized(0.7F, 1.9F)
            .drops(Items.SNOWBALL, 0, 15));
    public static final EntityType<Monster> SPIDER = register("spider", Builder.<Monster>of(EntityType::plainMonster, MobCategory.MONSTER).sized(1.4F, 0.9F)
            .drops(Items.STRING, 0, 2));
    public static final EntityType<PathfinderMob> SQUID = register("squid", Builder.<PathfinderMob>of(EntityType::plainWaterMob, MobCategory.WATER_CREATURE).sized(0.8F, 0.8F)
            .drops(Items.INK_SAC, 1, 3));
    public static final EntityType<AbstractSkeleton> STRAY = register("stray", Builder.<AbstractSkeleton>of(EntityType::plainSkeleton, MobCategory.MONSTER).sized(0.6F, 1.99F)
            .drops(Items.ARROW, 0, 2).drops(Items.BONE, 0, 2));
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = register("text_display",
            Builder.<Display.TextDisplay>of(Display.TextDisplay::new, MobCategory.MISC).sized(0.0F, 0.0F).clientTrackingRange(10).updateInterval(1));
    public static final EntityType<ThrownTrident> TRIDENT = register("trident",
            Builder.<ThrownTrident>of(ThrownTrident::new, MobCategory.MISC).sized(0.5F, 0.5F).clientTrackingRange(4).updateInterval(20));
    public static final EntityType<PathfinderMob> TROPICAL_FISH = register("tropical_fish", Builder.<PathfinderMob>of(EntityType::plainWaterMob, MobCategory.WATER_AMBIENT).sized(0.5F, 0.4F)
            .drops(Items.TROPICAL_FISH, 1, 1));
    public static final EntityType<Animal> TURTLE = register("turtle", Builder.<Animal>of(EntityType::plainAnimal, MobCategory.CREATURE).sized(1.2F, 0.4F));
    public static final EntityType<Monster> VEX = register("vex", Builder.<Monster>of(EntityType::plainMonster, MobCategory.MONSTER).fireImmune().sized(0.4F, 0.8F));
    public static final EntityType<Villager> VILLAGER = register("villager", Builder.<Villager>of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F));
    public static final EntityType<Monster> WARDEN = register("warden", Builder.<Monster>of(EntityType::plainMonster, MobCategory.MONSTER).fireImmune().sized(0.9F, 2.9F));
    public static final EntityType<Monster> WITCH = register("witch", Builder.<Monster>of(EntityType::plainMonster, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<AbstractSkeleton> WITHER_SKELETON = register("wither_skeleton",
            Builder.<AbstractSkeleton>of(EntityType::plainSkeleton, MobCategory.MONSTER).fireImmune().sized(0.7F, 2.4F).drops(Items.COAL, -1, 1).drops(Items.BONE, 0, 2));
    public static final EntityType<WitherSkull> WITHER_SKULL = register("wither_skull",
            Builder.<WitherSkull>of(WitherSkull::new, MobCategory.MISC).sized(0.3125F, 0.3125F).clientTrackingRange(4).updateInterval(10));
    public static final EntityType<TamableAnimal> WOLF = register("wolf", Builder.<TamableAnimal>of(EntityType::plainTamable, MobCategory.CREATURE).sized(0.6F, 0.85F));
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F)
            .drops(Items.ROTTEN_FLESH, 0, 2));

    @Nullable
    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final boolean serialize;
    private final boolean fireImmune;
    private List<Drop> drops = List.of();
    @Nullable
    private String descriptionId;

    /**
     * Only the factory, save flag, fire immunity and dimensions are kept here. The category,
     * summon flag, tracking range, update interval and delta flag are dropped, unlike the host's
     * EntityType, which keeps them and hands them out through getCategory, canSummon,
     * clientTrackingRange, updateInterval and trackDeltas.
     */
    public EntityType(@Nullable EntityFactory<T> factory, MobCategory category, boolean serialize, boolean summon, boolean fireImmune,
            EntityDimensions dimensions, int clientTrackingRange, int updateInterval, boolean trackDeltas) {
        this.factory = factory;
        this.serialize = serialize;
        this.fireImmune = fireImmune;
        this.dimensions = dimensions;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), builder.build(name));
    }

    // Vanilla kinds the stand-in has no class for are made as plain members of their family.
    private static Monster plainMonster(EntityType<Monster> type, Level level) {
        return new Monster(type, level) {
        };
    }

    private static Animal plainAnimal(EntityType<Animal> type, Level level) {
        return new Animal(type, level) {
        };
    }

    private static PathfinderMob plainWaterMob(EntityType<PathfinderMob> type, Level level) {
        return new PathfinderMob(type, level) {
        };
    }

    private static AbstractGolem plainGolem(EntityType<AbstractGolem> type, Level level) {
        return new AbstractGolem(type, level) {
        };
    }

    private static AbstractSkeleton plainSkeleton(EntityType<AbstractSkeleton> type, Level level) {
        return new AbstractSkeleton(type, level) {
        };
    }

    private static TamableAnimal plainTamable(EntityType<TamableAnimal> type, Level level) {
        return new TamableAnimal(type, level) {
        };
    }

    @Nullable
    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    /** Makes a new entity of this type through its factory (null for types that cannot be made). */
    @Nullable
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    @Nullable
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType spawnType) {
        T entity = create(level);
        if (entity == null) {
            return null;
        }
        // The yaw here runs from 0 up to 360, while the host wraps the same roll into -180 to 180
        // before placing the entity.
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.yHeadRot = mob.getYRot();
            mob.yBodyRot = mob.getYRot();
            // The host also plays the mob's ambient sound right after finalizing the spawn, and
            // this stub does not.
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), spawnType, null);
        }
        // The host adds the entity together with its passengers, while this stub adds only the
        // entity itself.
        level.addFreshEntity(entity);
        return entity;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public boolean canSerialize() {
        return serialize;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    /** The type's ordinary death drops, which the host rolls from its loot table entities/<type>. */
    public List<Drop> getDrops() {
        return drops;
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation key = getKey(this);
            // An unregistered type gives entity.unregistered here, unlike the host, whose id
            // helper gives entity.unregistered_sadface.
            descriptionId = key == null ? "entity.unregistered" : "entity." + key.getNamespace() + "." + key.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    /** An item dropped at death, min to max of it (a min below 0 makes none likelier). */
    public record Drop(ItemLike item, int min, int max) {
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        @Nullable
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private boolean serialize = true;
        private boolean summon = true;
        private boolean fireImmune;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private int clientTrackingRange = 5;
        private int updateInterval = 3;
        private boolean velocityUpdates = true;
        private final List<Drop> drops = new ArrayList<>();

        private Builder(@Nullable EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null, category);
        }

        /**
         * This builder has no eye height setter, so every type here gets 0.85 of its height as its
         * eye height, while the host's builder lets a type set its own.
         */
        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> noSummon() {
            this.summon = false;
            return this;
        }

        public Builder<T> noSave() {
            this.serialize = false;
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        /**
         * The host's builder has no drops method, and its EntityType keeps no drop list, so these
         * item ranges exist only in this stub.
         */
        public Builder<T> drops(ItemLike item, int min, int max) {
            drops.add(new Drop(item, min, max));
            return this;
        }

        public EntityType<T> build(String name) {
            EntityType<T> type = new EntityType<>(factory, category, serialize, summon, fireImmune, dimensions, clientTrackingRange, updateInterval, velocityUpdates);
            type.drops = List.copyOf(drops);
            return type;
        }
    }
}
