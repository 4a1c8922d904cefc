/*
 * Three quest frame kinds, each pointing to a vanilla advancement frame sprite that is chosen by
 * obtained state.
 */
package net.mcreator.lostsagaitem.quest;

import net.minecraft.resources.ResourceLocation;

public enum LostSagaQuestFrame {
    TASK("task"),
    GOAL("goal"),
    CHALLENGE("challenge");

    private final String path;

    LostSagaQuestFrame(String path) {
        this.path = path;
    }

    /**
     * For example, GOAL with obtained=true yields minecraft:advancements/goal_frame_obtained.
     */
    public ResourceLocation sprite(boolean obtained) {
        return ResourceLocation.withDefaultNamespace(
                "advancements/" + path + "_frame_" + (obtained ? "obtained" : "unobtained")
        );
    }
}
