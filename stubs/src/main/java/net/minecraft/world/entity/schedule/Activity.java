// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.schedule;

public class Activity {
    public static final Activity CORE = new Activity("core");
    public static final Activity IDLE = new Activity("idle");
    public static final Activity WORK = new Activity("work");
    public static final Activity PLAY = new Activity("play");
    public static final Activity REST = new Activity("rest");
    public static final Activity MEET = new Activity("meet");
    public static final Activity PANIC = new Activity("panic");
    public static final Activity AVOID = new Activity("avoid");
    public static final Activity FIGHT = new Activity("fight");
    public static final Activity CELEBRATE = new Activity("celebrate");
    public static final Activity ADMIRE_ITEM = new Activity("admire_item");

    private final String name;

    private Activity(String name) { this.name = name; }

    public String getName() { return name; }

    public String toString() { return name; }
}
