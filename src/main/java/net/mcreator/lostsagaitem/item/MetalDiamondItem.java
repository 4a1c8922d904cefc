package net.mcreator.lostsagaitem.item;

/**
 * The diamond relic detector. It works as MetalDetectorItem; RelicDetectorData tells the detectors
 * apart by their registered item.
 */
public class MetalDiamondItem extends MetalDetectorItem {
}
