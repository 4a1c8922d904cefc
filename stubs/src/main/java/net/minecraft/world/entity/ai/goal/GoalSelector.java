// Stand-in for the host's GoalSelector: written from this mod's calls, not the real host.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The goals of a mob by priority. Each tick it stops running goals that can't go on, starts the
 * goals that can run and whose flags are free (or held by a goal of lower priority), and ticks
 * the running ones.
 */
public class GoalSelector {
    private final List<WrappedGoal> availableGoals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        int index = availableGoals.size();
        while (index > 0 && availableGoals.get(index - 1).getPriority() > priority) {
            index--;
        }
        availableGoals.add(index, new WrappedGoal(priority, goal));
    }

    public void tick() {
        List<WrappedGoal> goals = new ArrayList<>(availableGoals);
        for (WrappedGoal goal : goals) {
            if (goal.isRunning() && !goal.canContinueToUse()) {
                goal.stop();
            }
        }
        lockedFlags.values().removeIf(goal -> !goal.isRunning());
        for (WrappedGoal goal : goals) {
            if (!goal.isRunning() && canReplaceAll(goal) && goal.canUse()) {
                for (Goal.Flag flag : goal.getFlags()) {
                    WrappedGoal old = lockedFlags.get(flag);
                    if (old != null) {
                        old.stop();
                    }
                    lockedFlags.put(flag, goal);
                }
                goal.start();
            }
        }
        for (WrappedGoal goal : goals) {
            if (goal.isRunning()) {
                goal.tick();
            }
        }
    }

    private boolean canReplaceAll(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.isRunning() && !holder.canBeReplacedBy(goal)) {
                return false;
            }
        }
        return true;
    }
}
