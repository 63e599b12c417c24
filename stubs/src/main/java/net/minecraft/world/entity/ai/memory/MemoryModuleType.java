// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.memory;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<LivingEntity> ATTACK_TARGET = new MemoryModuleType<>("attack_target");
    public static final MemoryModuleType<UUID> ANGRY_AT = new MemoryModuleType<>("angry_at");
    public static final MemoryModuleType<Boolean> UNIVERSAL_ANGER = new MemoryModuleType<>("universal_anger");
    public static final MemoryModuleType<LivingEntity> AVOID_TARGET = new MemoryModuleType<>("avoid_target");
    /**
     * The stub types WALK_TARGET as Object, where the game uses WalkTarget.
     */
    public static final MemoryModuleType<Object> WALK_TARGET = new MemoryModuleType<>("walk_target");
    public static final MemoryModuleType<Long> CANT_REACH_WALK_TARGET_SINCE = new MemoryModuleType<>("cant_reach_walk_target_since");
    public static final MemoryModuleType<LivingEntity> NEAREST_ATTACKABLE = new MemoryModuleType<>("nearest_attackable");
    public static final MemoryModuleType<Mob> NEAREST_VISIBLE_ZOMBIFIED = new MemoryModuleType<>("nearest_visible_zombified");
    public static final MemoryModuleType<Mob> NEAREST_VISIBLE_NEMESIS = new MemoryModuleType<>("nearest_visible_nemesis");
    public static final MemoryModuleType<Boolean> HUNTED_RECENTLY = new MemoryModuleType<>("hunted_recently");
    public static final MemoryModuleType<Boolean> PACIFIED = new MemoryModuleType<>("pacified");
    public static final MemoryModuleType<AgeableMob> BREED_TARGET = new MemoryModuleType<>("breed_target");
    public static final MemoryModuleType<Unit> BREEZE_SHOOT = new MemoryModuleType<>("breeze_shoot");
    public static final MemoryModuleType<Unit> BREEZE_SHOOT_CHARGING = new MemoryModuleType<>("breeze_shoot_charging");
    public static final MemoryModuleType<Unit> BREEZE_SHOOT_RECOVERING = new MemoryModuleType<>("breeze_shoot_recover");
    public static final MemoryModuleType<Unit> BREEZE_SHOOT_COOLDOWN = new MemoryModuleType<>("breeze_shoot_cooldown");
    public static final MemoryModuleType<BlockPos> BREEZE_JUMP_TARGET = new MemoryModuleType<>("breeze_jump_target");

    /**
     * The stub keeps only a name; the game's memory types are registry entries that may carry a
     * codec for saving, and this stub has neither.
     */
    private final String name;

    private MemoryModuleType(String name) { this.name = name; }

    public String toString() { return "minecraft:" + name; }
}
