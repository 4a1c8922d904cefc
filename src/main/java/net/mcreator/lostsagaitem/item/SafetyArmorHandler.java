/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package net.mcreator.lostsagaitem.item;

public class SafetyArmorHandler {
}
