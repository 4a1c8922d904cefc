/*
 * Two kinds of quest progress, named COUNTER and UNIQUE_SET.
 */
package net.mcreator.lostsagaitem.quest;

public enum LostSagaQuestProgressType {
    COUNTER,
    UNIQUE_SET
}
