/*
 * Non-instantiable holder; its private constructor prevents creating instances.
 */
package net.selrador.brewing;

public final class RegenerativeHealingBrewingRecipes {
  private RegenerativeHealingBrewingRecipes() {}
}
