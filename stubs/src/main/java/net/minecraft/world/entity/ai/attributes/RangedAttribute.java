// Stand-in for the host's RangedAttribute: written from this mod's calls, not the real host.
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    private final double minValue;
    private final double maxValue;

    public RangedAttribute(String descriptionId, double defaultValue, double min, double max) {
        super(descriptionId, defaultValue);
        this.minValue = min;
        this.maxValue = max;
        if (min > max) {
            throw new IllegalArgumentException("Minimum value cannot be bigger than maximum value!");
        }
        // One message covers both out-of-range cases here; the game reports a low and a high
        // default separately.
        if (defaultValue < min || defaultValue > max) {
            throw new IllegalArgumentException("Default value cannot be outside the range");
        }
    }

    @Override
    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(maxValue, value));
    }
}
