package net.mcreator.lostsagaitem.item;

/**
 * The red relic detector. It works as MetalDetectorItem; RelicDetectorData tells the detectors
 * apart by their registered item.
 */
public class MetalRedItem extends MetalDetectorItem {
}
