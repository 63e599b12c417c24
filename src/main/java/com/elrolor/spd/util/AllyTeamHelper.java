/*
 * Scoreboard-team glue for allies (corrupted mobs, mirror and prismatic images, sirens' song
 * thralls). An ally joins its leader's team; a leader without a team gets its own "spd_ally_"
 * team first. sameTeam compares the exact team; isFriendlyForPets also counts allied teams and
 * the actor's owner.
 */
package com.elrolor.spd.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public final class AllyTeamHelper {
    private static final String TEAM_PREFIX = "spd_ally_";

    private AllyTeamHelper() {}

    /** Puts {@code ally} on {@code leader}'s team, creating a team for the leader if it has none. */
    public static void assignAllyToLeaderTeam(ServerLevel level, LivingEntity leader, LivingEntity ally) {
        if (level == null || leader == null || ally == null || leader == ally) return;
        Scoreboard board = level.getScoreboard();
        PlayerTeam team = board.getPlayersTeam(leader.getScoreboardName());
        if (team == null) {
            // One team per leader, named from its UUID so it is found again after a reload.
            String name = TEAM_PREFIX + leader.getUUID().toString().replace("-", "").substring(0, 16);
            team = board.getPlayerTeam(name);
            if (team == null) team = board.addPlayerTeam(name);
            board.addPlayerToTeam(leader.getScoreboardName(), team);
        }
        board.addPlayerToTeam(ally.getScoreboardName(), team);
    }

    /** True when both are on the very same scoreboard team. */
    public static boolean sameTeam(LivingEntity a, LivingEntity b) {
        if (a == null || b == null) return false;
        PlayerTeam ta = a.getTeam();
        return ta != null && ta == b.getTeam();
    }

    /** True when {@code actor} must not fight {@code convert}: itself, same or allied team, or its owner is. */
    public static boolean isFriendlyForPets(LivingEntity actor, LivingEntity convert) {
        if (actor == null || convert == null) return false;
        if (actor == convert || sameTeam(actor, convert) || actor.isAlliedTo(convert)) return true;
        if (actor instanceof OwnableEntity ownable) {
            LivingEntity owner = ownable.getOwner();
            return owner != null && (owner == convert || sameTeam(owner, convert) || owner.isAlliedTo(convert));
        }
        return false;
    }
}
