// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade's host: loads the @WailaPlugin classes handed to it (register, then registerClient), keeps the block
 * providers they register, and builds the tooltip for the block at a position as Jade does for the crosshair target.
 */
public final class JadeStandIn implements IWailaClientRegistration, IWailaCommonRegistration, IPluginConfig {
    private final List<IWailaPlugin> plugins = new ArrayList<>();
    private final Map<Class<? extends Block>, List<IComponentProvider<BlockAccessor>>> blockProviders = new LinkedHashMap<>();
    private final Map<Identifier, Boolean> config = new HashMap<>();

    /** Loads every class that carries @WailaPlugin and implements IWailaPlugin; other classes are ignored. */
    public static JadeStandIn load(Class<?>... candidates) {
        JadeStandIn jade = new JadeStandIn();
        for (Class<?> c : candidates) {
            if (!c.isAnnotationPresent(WailaPlugin.class) || !IWailaPlugin.class.isAssignableFrom(c)) continue;
            try {
                IWailaPlugin plugin = (IWailaPlugin) c.getDeclaredConstructor().newInstance();
                jade.plugins.add(plugin);
                plugin.register(jade);
                plugin.registerClient(jade);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to load Jade plugin " + c.getName(), e);
            }
        }
        return jade;
    }

    @Override
    public void registerBlockComponent(IComponentProvider<BlockAccessor> provider, Class<? extends Block> blockClass) {
        blockProviders.computeIfAbsent(blockClass, k -> new ArrayList<>()).add(provider);
    }

    public List<IWailaPlugin> getPlugins() {
        return Collections.unmodifiableList(plugins);
    }

    public Map<Class<? extends Block>, List<IComponentProvider<BlockAccessor>>> getBlockProviders() {
        return Collections.unmodifiableMap(blockProviders);
    }

    /** Turns a provider (by its uid) or option on or off; everything is on by default. */
    public void setConfig(Identifier key, boolean value) {
        config.put(key, value);
    }

    @Override
    public boolean get(Identifier key) {
        return config.getOrDefault(key, true);
    }

    /** The accessor for the block at pos in the level, as seen by the player (may be null). */
    public BlockAccessor blockAccessor(Level level, BlockPos pos, Player player) {
        BlockState state = level.getBlockState(pos);
        BlockEntity be = level.getBlockEntity(pos);
        CompoundTag serverData = new CompoundTag();
        return new BlockAccessor() {
            public Level getLevel() { return level; }
            public Player getPlayer() { return player; }
            public CompoundTag getServerData() { return serverData; }
            public Block getBlock() { return state.getBlock(); }
            public BlockState getBlockState() { return state; }
            public BlockEntity getBlockEntity() { return be; }
            public BlockPos getPosition() { return pos; }
        };
    }

    /** Runs, in registration order, every enabled provider registered for a class the block is an instance of. */
    public Tooltip tooltip(BlockAccessor accessor) {
        Tooltip tooltip = new Tooltip();
        Block block = accessor.getBlock();
        blockProviders.forEach((cls, providers) -> {
            if (!cls.isInstance(block)) return;
            for (IComponentProvider<BlockAccessor> p : providers) {
                if (p.isRequired() || config.getOrDefault(p.getUid(), p.enabledByDefault())) p.appendTooltip(tooltip, accessor, this);
            }
        });
        return tooltip;
    }

    public Tooltip tooltip(Level level, BlockPos pos, Player player) {
        return tooltip(blockAccessor(level, pos, player));
    }

    public static final class Tooltip implements ITooltip {
        private final List<Component> lines = new ArrayList<>();

        @Override
        public void add(Component component) {
            lines.add(component);
        }

        @Override
        public int size() {
            return lines.size();
        }

        public List<Component> lines() {
            return Collections.unmodifiableList(lines);
        }
    }
}
