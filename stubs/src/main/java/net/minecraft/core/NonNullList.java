// Stand-in for the host's NonNullList: written from this mod's calls, not the real host.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A list that holds no nulls; withSize makes a fixed-size one filled with a default. */
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E defaultValue;

    private NonNullList(List<E> list, E defaultValue) {
        this.list = list;
        this.defaultValue = defaultValue;
    }

    public static <E> NonNullList<E> create() {
        return new NonNullList<>(new ArrayList<>(), null);
    }

    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        if (defaultValue == null) {
            throw new NullPointerException("defaultValue");
        }
        Object[] filled = new Object[size];
        Arrays.fill(filled, defaultValue);
        return new NonNullList<>(Arrays.asList((E[]) filled), defaultValue);
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public E set(int index, E value) {
        if (value == null) {
            throw new NullPointerException("value");
        }
        return list.set(index, value);
    }

    @Override
    public void add(int index, E value) {
        if (value == null) {
            throw new NullPointerException("value");
        }
        list.add(index, value);
    }

    @Override
    public E remove(int index) {
        return list.remove(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    /** Puts the default back in every slot (a growable list is emptied). */
    @Override
    public void clear() {
        if (defaultValue == null) {
            list.clear();
        } else {
            for (int i = 0; i < size(); i++) {
                set(i, defaultValue);
            }
        }
    }
}
