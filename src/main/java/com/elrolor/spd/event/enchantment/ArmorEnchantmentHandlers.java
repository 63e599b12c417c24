/*
 * Gathers the armor enchantment keys declared by each handler class in one place, so callers can
 * reach all of them through a single class.
 */
package com.elrolor.spd.event.enchantment;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

public final class ArmorEnchantmentHandlers {
    /**
     * Reading each handler's KEY here initializes that handler class, because these keys are built
     * at runtime and are not compile-time constants.
     */
    public static final ResourceKey<Enchantment> OBFUSCATION = ObfuscationEnchantmentHandler.KEY;
    public static final ResourceKey<Enchantment> SWIFTNESS = SwiftnessEnchantmentHandler.KEY;
    public static final ResourceKey<Enchantment> VISCOSITY = ViscosityEnchantmentHandler.KEY;
    public static final ResourceKey<Enchantment> POTENTIAL = PotentialEnchantmentHandler.KEY;
    public static final ResourceKey<Enchantment> BRIMSTONE = BrimstoneEnchantmentHandler.KEY;
    public static final ResourceKey<Enchantment> ENTANGLEMENT = EntanglementEnchantmentHandler.KEY;
    public static final ResourceKey<Enchantment> REPULSION = RepulsionEnchantmentHandler.KEY;
    public static final ResourceKey<Enchantment> CAMOUFLAGE = CamouflageEnchantmentHandler.KEY;
    public static final ResourceKey<Enchantment> FLOW = FlowEnchantmentHandler.KEY;
    public static final ResourceKey<Enchantment> AFFECTION = AffectionEnchantmentHandler.KEY;
    public static final ResourceKey<Enchantment> ANTI_MAGIC = AntiMagicEnchantmentHandler.KEY;
    public static final ResourceKey<Enchantment> BLOODY_THORNS = BloodyThornsEnchantmentHandler.KEY;

    /**
     * The class holds constants only; the private constructor prevents instances.
     */
    private ArmorEnchantmentHandlers() {
    }
}
