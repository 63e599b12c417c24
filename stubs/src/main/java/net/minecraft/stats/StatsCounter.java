// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

/** Counts per statistic. */
public class StatsCounter {
    private final Map<Stat<?>, Integer> values = new HashMap<>();

    public void increment(Stat<?> stat, int amount) { values.merge(stat, amount, Integer::sum); }

    public void setValue(Stat<?> stat, int value) { values.put(stat, value); }

    public int getValue(Stat<?> stat) { return values.getOrDefault(stat, 0); }
}
