// Stand-in for the host's ItemStack: written from this mod's calls, not the real host.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.enchanting.GetEnchantmentLevelEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Stacks here keep damage, count and a plain component map, and send use, combat and tooltip calls
 * on to the item. Saving and loading cover only a few components, and several paths do less than
 * the game's ItemStack.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);
    private static final java.util.function.Function<net.minecraft.resources.ResourceKey<Enchantment>, java.util.Optional<Holder.Reference<Enchantment>>> ENCHANTMENT_LOOKUP =
            key -> net.minecraft.server.Bootstrap.<Enchantment>registry(Registries.ENCHANTMENT).getHolder(key);

    private final Item item;
    private int count;
    /**
     * Damage is kept in this field rather than as a data component, so get(DataComponents.DAMAGE)
     * returns null here even on a damaged stack, unlike the game. Max damage likewise comes from
     * the item, not from a component.
     */
    private int damage;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    private ItemStack(Void unused) {
        this.item = null;
        this.count = 0;
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) setCount(max);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack out = new ItemStack(item, count);
        out.damage = damage;
        out.components.putAll(components);
        return out;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack out = copy();
        out.setCount(count);
        return out;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack out = copy();
        setCount(0);
        return out;
    }

    public boolean isCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public Stream<TagKey<Item>> getTags() {
        return getItem().getTags().stream();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        if (value == null) return (T) components.remove(type);
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public int getMaxStackSize() {
        return isEmpty() ? 64 : item.getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    public int getMaxDamage() {
        return isEmpty() ? 0 : item.getMaxDamage();
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public boolean isDamaged() {
        return isDamageableItem() && damage > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = Math.max(0, Math.min(damage, getMaxDamage()));
    }

    /**
     * Wear here ignores Unbreaking, runs on client and server alike, and breaks silently. The game
     * skips wear client side, lets Unbreaking cancel points, and on breaking plays the break
     * effects and fires the break callback.
     */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || amount <= 0) return;
        if (entity instanceof Player player && player.getAbilities().instabuild) return;
        damage += amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    public Rarity getRarity() {
        Rarity base = isEmpty() ? Rarity.COMMON : item.getRarity();
        if (!isEnchanted()) return base;
        return switch (base) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE -> Rarity.EPIC;
            default -> base;
        };
    }

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public boolean isEnchanted() {
        return !getEnchantments().isEmpty();
    }

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(getEnchantments());
        NeoForge.EVENT_BUS.post(new GetEnchantmentLevelEvent(this, mutable, enchantment, ENCHANTMENT_LOOKUP));
        return mutable.getLevel(enchantment);
    }

    public boolean hasFoil() {
        Boolean override = get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        return override != null ? override : !isEmpty() && item.isFoil(this);
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    /**
     * The tooltip here holds only the name, the item's hover text, enchantments, lore and, in
     * advanced mode, the item id. The game also adds attribute lines, durability and other
     * component lines.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        MutableComponent name = Component.empty().append(getHoverName()).withStyle(getRarity().color());
        lines.add(name);
        if (!isEmpty()) item.appendHoverText(this, context, lines, flag);
        ItemEnchantments enchantments = get(DataComponents.ENCHANTMENTS);
        if (enchantments != null && enchantments.showInTooltip()) {
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
                lines.add(Enchantment.getFullname(entry.getKey(), entry.getIntValue()).copy().withStyle(net.minecraft.ChatFormatting.GRAY));
            }
        }
        ItemLore lore = get(DataComponents.LORE);
        if (lore != null) lines.addAll(lore.lines());
        if (flag.isAdvanced()) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(getItem());
            if (id != null) lines.add(Component.literal(id.toString()));
        }
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        return getItem().useOn(context);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public void onUseTick(Level level, LivingEntity entity, int remainingUseDuration) {
        getItem().onUseTick(level, entity, this, remainingUseDuration);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public UseAnim getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) item.inventoryTick(this, level, entity, slot, selected);
    }

    public boolean hurtEnemy(LivingEntity target, Player attacker) {
        return getItem().hurtEnemy(this, target, attacker);
    }

    public void postHurtEnemy(LivingEntity target, Player attacker) {
        getItem().postHurtEnemy(this, target, attacker);
    }

    /**
     * Only damage, custom data, custom name, glint override, repair cost and enchantments are
     * written, unlike the game's codec, which saves every component. The custom name is flattened
     * to plain text, and enchantments are dropped unless registries is a RegistryAccess.
     */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        tag.putString("id", id == null ? "minecraft:air" : id.toString());
        tag.putInt("count", count);
        CompoundTag parts = new CompoundTag();
        if (damage > 0) parts.putInt("minecraft:damage", damage);
        CustomData custom = get(DataComponents.CUSTOM_DATA);
        if (custom != null) parts.put("minecraft:custom_data", custom.copyTag());
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name != null) parts.putString("minecraft:custom_name", name.getString());
        Boolean glint = get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        if (glint != null) parts.putBoolean("minecraft:enchantment_glint_override", glint);
        Integer repairCost = get(DataComponents.REPAIR_COST);
        if (repairCost != null) parts.putInt("minecraft:repair_cost", repairCost);
        ItemEnchantments enchantments = get(DataComponents.ENCHANTMENTS);
        if (enchantments != null && registries instanceof RegistryAccess access) {
            CompoundTag levels = new CompoundTag();
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
                ResourceLocation key = access.<Enchantment>registryOrThrow(Registries.ENCHANTMENT).getKey(entry.getKey().value());
                if (key != null) levels.putInt(key.toString(), entry.getIntValue());
            }
            parts.put("minecraft:enchantments", levels);
        }
        if (!parts.isEmpty()) tag.put("components", parts);
        return tag;
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    /**
     * Reading mirrors save, so only those six components come back. A saved name returns as
     * unstyled literal text, and enchantments are skipped when registries is not a RegistryAccess.
     */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag == null || tag.isEmpty() || !tag.contains("id")) return EMPTY;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        if (item == null || item == Items.AIR) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag parts = tag.getCompound("components");
        if (parts.contains("minecraft:damage")) stack.setDamageValue(parts.getInt("minecraft:damage"));
        if (parts.contains("minecraft:custom_data")) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(parts.getCompound("minecraft:custom_data")));
        if (parts.contains("minecraft:custom_name")) stack.set(DataComponents.CUSTOM_NAME, Component.literal(parts.getString("minecraft:custom_name")));
        if (parts.contains("minecraft:enchantment_glint_override")) stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, parts.getBoolean("minecraft:enchantment_glint_override"));
        if (parts.contains("minecraft:repair_cost")) stack.set(DataComponents.REPAIR_COST, parts.getInt("minecraft:repair_cost"));
        if (parts.contains("minecraft:enchantments") && registries instanceof RegistryAccess access) {
            CompoundTag levels = parts.getCompound("minecraft:enchantments");
            ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
            for (String key : levels.getAllKeys()) {
                access.<Enchantment>registryOrThrow(Registries.ENCHANTMENT).getHolder(ResourceLocation.parse(key))
                        .ifPresent(holder -> mutable.set(holder, levels.getInt(key)));
            }
            stack.set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
        }
        return stack;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.getItem() != b.getItem()) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.damage == b.damage && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
