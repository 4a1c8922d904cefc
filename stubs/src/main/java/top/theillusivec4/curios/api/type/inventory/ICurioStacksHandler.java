// Stand-in for the host's ICurioStacksHandler: written from this mod's calls, not the real host.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    int getSlots();

    // Adds slots of this type (the "curios add" command).
    void grow(int amount);

    // Removes slots of this type, down to none (the "curios remove" command).
    void shrink(int amount);
}
