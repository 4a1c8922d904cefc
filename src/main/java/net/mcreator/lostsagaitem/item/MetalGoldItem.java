package net.mcreator.lostsagaitem.item;

/**
 * The gold relic detector. It works as MetalDetectorItem; RelicDetectorData tells the detectors
 * apart by their registered item.
 */
public class MetalGoldItem extends MetalDetectorItem {
}
