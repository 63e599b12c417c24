/*
 * Keeps Doomed, Corrupted and Deferred Damage on an entity by cancelling their removal events.
 * Removal still goes through when a thread-local switch is on or when the call comes from the
 * effect command. The command is recognised by scanning the caller's stack frames. Cancelling is
 * tried through reflection first and by a direct call second.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.init.ModEffects;

import java.lang.reflect.Method;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Doomed / Corrupted / Deferred Damage cannot be removed by ordinary means such as milk.
 * Only {@code /effect clear} bypasses this lock.
 */
@EventBusSubscriber(modid = "spd")
public final class StickyEffectHandlers {

    /** When true, removals of sticky effects are allowed. */
    public static final ThreadLocal<Boolean> ALLOW_REMOVE = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private StickyEffectHandlers() {
    }

    /**
     * Public so that other code can test an effect holder against the same three sticky effects.
     */
    public static boolean isSticky(Holder<MobEffect> holder) {
        return holder.is(ModEffects.CORRUPTED)
                || holder.is(ModEffects.DOOMED)
                || holder.is(ModEffects.DEFERRED_DAMAGE);
    }

    /**
     * Runs at highest priority so that the cancel is set before other listeners handle the event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRemove(MobEffectEvent.Remove event) {
        // The flag is per thread, so it only lets through removals on the thread that set it.
        // Every other thread keeps the default of false.
        if (Boolean.TRUE.equals(ALLOW_REMOVE.get())) {
            return;
        }
        MobEffectInstance inst = event.getEffectInstance();
        // Null instances and non-sticky effects pass through untouched.
        if (inst == null || !isSticky(inst.getEffect())) {
            return;
        }
        // /effect clear may remove sticky effects; everything else is blocked.
        if (isEffectCommandClear()) {
            return;
        }
        tryCancel(event);
    }

    /** Looks at the call stack for the effect command's clear path. */
    private static boolean isEffectCommandClear() {
        try {
            // Only the nearest 24 frames are checked. A frame matches by a substring of its class
            // name, or by one of the clear method names, so a command call deeper than 24 frames
            // is not recognised.
            return StackWalker.getInstance().walk(stream -> stream
                    .limit(24)
                    .anyMatch(f -> {
                        String cn = f.getClassName();
                        String mn = f.getMethodName();
                        if (cn.contains("EffectCommands") || cn.contains("EffectCommand")) {
                            return true;
                        }
                        if (cn.contains("commands.Effect") || cn.endsWith(".Effect")) {
                            return true;
                        }
                        return "clearEffect".equals(mn)
                                || "clearAllEffects".equals(mn)
                                || ("removeAllEffects".equals(mn) && cn.contains("Command"));
                    }));
        } catch (Throwable t) {
            // If the stack walk throws, the removal is treated as not coming from the command and
            // stays blocked.
            return false;
        }
    }

    private static void tryCancel(MobEffectEvent.Remove event) {
        try {
            // isCancelable is checked reflectively first. If it reports false or the lookup fails,
            // the direct setCanceled call below is still tried, and any error from it is
            // swallowed.
            Method mCancelable = event.getClass().getMethod("isCancelable");
            Object can = mCancelable.invoke(event);
            if (can instanceof Boolean b && b) {
                event.getClass().getMethod("setCanceled", boolean.class).invoke(event, true);
                return;
            }
        } catch (ReflectiveOperationException ignored) {
            // Fall through to the direct cancel below.
        }
        try {
            event.setCanceled(true);
        } catch (Throwable ignored) {
            // Cancelling is not possible; leave the event as is.
        }
    }
}
