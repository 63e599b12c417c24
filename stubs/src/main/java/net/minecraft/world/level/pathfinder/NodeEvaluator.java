// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.Mob;
import org.jetbrains.annotations.Nullable;

public abstract class NodeEvaluator {
    @Nullable protected PathfindingContext currentContext;
    @Nullable protected Mob mob;

    /** Binds the evaluator to a mob for one search; done() unbinds it. */
    public void prepare(PathfindingContext context, Mob mob) {
        this.currentContext = context;
        this.mob = mob;
    }

    public void done() {
        this.currentContext = null;
        this.mob = null;
    }

    public abstract PathType getPathType(PathfindingContext context, int x, int y, int z);
}
