package net.mcreator.lostsagaitem.item;

/**
 * The ender relic detector. It works as MetalDetectorItem; RelicDetectorData tells the detectors
 * apart by their registered item.
 */
public class MetalEnderItem extends MetalDetectorItem {
}
