// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;

public interface IWailaClientRegistration {
    void registerBlockComponent(IComponentProvider<BlockAccessor> provider, Class<? extends Block> blockClass);
}
