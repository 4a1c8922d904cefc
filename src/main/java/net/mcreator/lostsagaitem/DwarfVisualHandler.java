/*
 * Declares a class with no fields or methods.
 */
package net.mcreator.lostsagaitem;

public class DwarfVisualHandler {
}
