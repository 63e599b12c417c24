// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

public class Tags {
    public static class DamageTypes {
        public static final TagKey<DamageType> IS_MAGIC = tag("is_magic");
        public static final TagKey<DamageType> IS_PHYSICAL = tag("is_physical");
        public static final TagKey<DamageType> IS_POISON = tag("is_poison");
        public static final TagKey<DamageType> IS_WITHER = tag("is_wither");
        public static final TagKey<DamageType> IS_ENVIRONMENT = tag("is_environment");
        public static final TagKey<DamageType> IS_TECHNICAL = tag("is_technical");

        private static TagKey<DamageType> tag(String name) {
            return TagKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("c", name));
        }
    }
}
