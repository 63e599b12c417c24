// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jetbrains.annotations.Nullable;

public abstract class AgeableMob extends PathfinderMob {
    public static final int BABY_START_AGE = -24000;
    protected int age;
    protected int forcedAge;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    @Nullable
    public abstract AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner);

    public int getAge() { return age; }
    /**
     * Only stores the value. The game also updates the synced baby flag and refreshes size when
     * the age crosses zero, and on clients getAge reads that flag instead of this field.
     */
    public void setAge(int age) { this.age = age; }
    public boolean isBaby() { return this.getAge() < 0; }
    public void setBaby(boolean baby) { this.setAge(baby ? BABY_START_AGE : 0); }

    public static int getSpeedUpSecondsWhenFeeding(int ticksUntilAdult) {
        return (int) (ticksUntilAdult / 20 * 0.1F);
    }

    public void ageUp(int seconds, boolean forced) {
        int old = this.getAge();
        int next = old + seconds * 20;
        if (next > 0) next = 0;
        int delta = next - old;
        this.setAge(next);
        if (forced) this.forcedAge += delta;
        if (this.getAge() == 0) this.setAge(this.forcedAge);
    }

    public void ageUp(int seconds) { this.ageUp(seconds, false); }

    /** Babies count up to 0 and grow up; adults with a breeding cooldown count down to 0. */
    public void aiStep() {
        super.aiStep();
        if (this.isAlive() && !this.level().isClientSide()) {
            int a = this.getAge();
            if (a < 0) this.setAge(a + 1);
            else if (a > 0) this.setAge(a - 1);
        }
    }

    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Age", this.getAge());
        output.putInt("ForcedAge", this.forcedAge);
    }

    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.setAge(input.getIntOr("Age", 0));
        this.forcedAge = input.getIntOr("ForcedAge", 0);
    }
}
