/*
 * Empty class with no members; it does nothing.
 */
package net.mcreator.lostsagaitem;

public class MephistoWingAttachHandler {
}
