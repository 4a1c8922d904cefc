/*
 * Declares no members; the private constructor prevents any instance from being created.
 */
package net.mcreator.lostsagaitem;

public final class RodMoonFishingLineClientRenderer {
	private RodMoonFishingLineClientRenderer() {
	}
}
