/*
 * Empty holder class with no members; the private constructor prevents instances.
 */
package net.mcreator.lostsagaitem;

public final class GearTicketHandler {
    private GearTicketHandler() {}
}
