/*
 * Declares an empty client-side class with no fields, methods or behaviour.
 */
package net.mcreator.lostsagaitem.client;

public class GearChestLevelItemDecoratorClient {
}
