// Stand-in for the host's Item: written from this mod's calls, not the real host.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * Items here keep their own tag set, their durability, their food values and their attribute
 * modifiers as plain fields. Using, eating, tooltips and combat hooks mostly do nothing or the
 * least the game does. Callers should not read game behaviour from these bodies.
 */
public class Item implements ItemLike {
    protected static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    protected static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");
    final Set<TagKey<Item>> tags = new HashSet<>();
    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final int nutrition;
    private final float saturationModifier;
    private final boolean canAlwaysEat;
    private final ItemAttributeModifiers attributeModifiers;
    private String descriptionId;

    /**
     * The constructor never reads properties.fireResistant, so fire-resistant items here are
     * treated like any other, unlike the game, where their dropped item entities survive fire and
     * lava.
     */
    public Item(Properties properties) {
        this.maxDamage = properties.maxDamage;
        this.maxStackSize = properties.maxDamage > 0 ? 1 : properties.maxStackSize;
        this.rarity = properties.rarity;
        this.nutrition = properties.nutrition;
        this.saturationModifier = properties.saturationModifier;
        this.canAlwaysEat = properties.canAlwaysEat;
        this.attributeModifiers = properties.attributeModifiers;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public Rarity getRarity() {
        return rarity;
    }

    /** The attribute modifiers the item gives its holder (a weapon's attack damage and speed in the main hand). */
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        return attributeModifiers;
    }

    public boolean is(TagKey<Item> tag) {
        for (TagKey<Item> own : tags) {
            if (own.location().equals(tag.location())) return true;
        }
        return false;
    }

    public Set<TagKey<Item>> getTags() {
        return tags;
    }

    public void addTag(TagKey<Item> tag) {
        tags.add(tag);
    }

    protected String getOrCreateDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
            descriptionId = id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public String getDescriptionId() {
        return getOrCreateDescriptionId();
    }

    public String getDescriptionId(ItemStack stack) {
        return getDescriptionId();
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId(stack));
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public boolean isEdible() {
        return nutrition > 0;
    }

    /** A food starts being eaten when the player can eat it; other items do nothing here. */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!isEdible()) return InteractionResultHolder.pass(stack);
        if (!player.canEat(canAlwaysEat)) return InteractionResultHolder.fail(stack);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /**
     * Eating here only adds nutrition and saturation and shrinks the stack outside creative. It
     * applies no food effects, plays no sound and fires no advancement triggers, unlike the game's
     * eating path.
     */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (isEdible() && entity instanceof Player player) {
            player.getFoodData().eat(nutrition, saturationModifier);
            if (!player.getAbilities().instabuild) stack.shrink(1);
        }
        return stack;
    }

    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return isEdible() ? 32 : 0;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return isEdible() ? UseAnim.EAT : UseAnim.NONE;
    }

    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
    }

    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
    }

    public boolean isFoil(ItemStack stack) {
        return stack.isEnchanted();
    }

    public int getEnchantmentValue() {
        return 0;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    public interface TooltipContext {
        /**
         * The context given here has no methods. The game's context supplies registries, the tick
         * rate and map data, so hover text that needs them gets nothing in this stub.
         */
        static TooltipContext of(Level level) {
            return new TooltipContext() {
            };
        }
    }

    // Whether the item harvests the block; only tools do.
    public boolean isCorrectToolForDrops(ItemStack stack, net.minecraft.world.level.block.state.BlockState state) {
        return false;
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;
        int nutrition;
        float saturationModifier;
        boolean canAlwaysEat;
        ItemAttributeModifiers attributeModifiers = ItemAttributeModifiers.EMPTY;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties attributes(ItemAttributeModifiers attributeModifiers) {
            this.attributeModifiers = attributeModifiers;
            return this;
        }

        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }

        /** A vanilla food: nutrition and saturation modifier as FoodData.eat takes them; alwaysEdible foods are eaten when full. */
        public Properties food(int nutrition, float saturationModifier, boolean alwaysEdible) {
            this.nutrition = nutrition;
            this.saturationModifier = saturationModifier;
            this.canAlwaysEat = alwaysEdible;
            return this;
        }
    }
}
