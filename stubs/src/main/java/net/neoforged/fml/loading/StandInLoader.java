// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Does the host's part of starting the mod, and no more: builds the mod bus, constructs the @Mod class,
 * registers its @EventBusSubscriber classes, posts the registry events in the game's order, loads the data
 * pack files and the configs, posts the setup events and gives a ServerLevel.
 * Tests call {@link #start(boolean)}; {@code main} does the same and prints what was registered.
 */
public final class StandInLoader {
    /** The scanned package of the mod. */
    private static final String MOD_PACKAGE = "com/elrolor/spd";

    /** Registries whose RegisterEvent is posted, in the game's order. */
    private static final List<Map.Entry<ResourceKey<? extends Registry<?>>, Registry<?>>> REGISTRY_ORDER = List.of(
            Map.entry(Registries.MOB_EFFECT, BuiltInRegistries.MOB_EFFECT),
            Map.entry(Registries.BLOCK, BuiltInRegistries.BLOCK),
            Map.entry(Registries.ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE),
            Map.entry(Registries.ITEM, BuiltInRegistries.ITEM),
            Map.entry(Registries.POTION, BuiltInRegistries.POTION),
            Map.entry(Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE),
            Map.entry(Registries.ATTRIBUTE, BuiltInRegistries.ATTRIBUTE),
            Map.entry(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB));

    /** What a start produced: the buses, the mod, its container and the server level. */
    public static final class Started {
        public final IEventBus modBus;
        public final ModContainer container;
        public final Object mod;
        public final MinecraftServer server;
        public final ServerLevel level;
        private final List<Class<?>> subscriberClasses;
        private boolean client;
        private final List<String> report = new ArrayList<>();

        private final RegistryAccess registryAccess;

        private Started(IEventBus modBus, ModContainer container, Object mod, RegistryAccess registryAccess, MinecraftServer server,
                ServerLevel level, List<Class<?>> subscriberClasses) {
            this.registryAccess = registryAccess;
            this.modBus = modBus;
            this.container = container;
            this.mod = mod;
            this.server = server;
            this.level = level;
            this.subscriberClasses = subscriberClasses;
        }

        public ServerLevel level() { return level; }
        public MinecraftServer server() { return server; }
        public IEventBus modBus() { return modBus; }
        public IEventBus gameBus() { return NeoForge.EVENT_BUS; }
        public ModContainer container() { return container; }
        public boolean isClient() { return client; }
        public RegistryAccess registryAccess() { return registryAccess; }
        /** A fresh server with one fresh ServerLevel over the same loaded registries (for tests that want an empty world). */
        public ServerLevel newLevel() { return new ServerLevel(new MinecraftServer(registryAccess)); }
        /** The lines main prints: what was registered. */
        public List<String> report() { return Collections.unmodifiableList(report); }
    }

    private static Started started;

    private StandInLoader() {}

    public static void main(String[] args) throws Exception {
        boolean client = Arrays.asList(args).contains("client");
        for (Object line : (List<?>) launch(client, null)) System.out.println(line);
    }

    // ---- the game's start: inside the transforming class loader, with the mods' mixins ----

    private static TransformingClassLoader gameLoader;

    /**
     * Starts the mod as the game does: inside the transforming class loader, with the mixins of the mods applied (once per
     * JVM, like start). Then runs entryClass there, if given: a Callable's result comes back (a Runnable's: null);
     * without one, the start's report.
     */
    public static Object launch(boolean client, String entryClass) throws Exception {
        ClassLoader own = StandInLoader.class.getClassLoader();
        if (!(own instanceof TransformingClassLoader)) {
            Thread thread = Thread.currentThread();
            ClassLoader previous = thread.getContextClassLoader();
            ClassLoader game = gameLoader();
            thread.setContextClassLoader(game);
            try {
                return game.loadClass(StandInLoader.class.getName()).getMethod("launch", boolean.class, String.class)
                        .invoke(null, client, entryClass);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof Exception ex) throw ex;
                if (e.getCause() instanceof Error err) throw err;
                throw e;
            } finally {
                thread.setContextClassLoader(previous);
            }
        }
        Started s = start(client);
        if (entryClass == null) return s.report();
        Constructor<?> ctor = Class.forName(entryClass, true, own).getDeclaredConstructor();
        ctor.setAccessible(true);
        Object entry = ctor.newInstance();
        if (entry instanceof Callable<?> callable) return callable.call();
        ((Runnable) entry).run();
        return null;
    }

    /** Bootstraps Mixin, adds the mixin configs the mods name, then makes the game's class loader (Mixin's DEFAULT phase). */
    private static synchronized ClassLoader gameLoader() throws IOException {
        if (gameLoader == null) {
            MixinBootstrap.init();
            for (String config : mixinConfigs()) Mixins.addConfiguration(config);
            gameLoader = new TransformingClassLoader(StandInLoader.class.getClassLoader());
        }
        return gameLoader;
    }

    /** The configs of the [[mixins]] entries of each META-INF/neoforge.mods.toml on the classpath. */
    private static List<String> mixinConfigs() throws IOException {
        List<String> configs = new ArrayList<>();
        Enumeration<URL> files = StandInLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (files.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                List<Config> mixins = TomlFormat.instance().createParser().parse(reader).getOrElse("mixins", List.of());
                for (Config mixin : mixins) configs.add(mixin.get("config"));
            }
        }
        return configs;
    }

    /** The started mod (a server start if nothing was started yet). */
    public static ServerLevel level() {
        return started != null ? started.level : start(false).level;
    }

    /**
     * Starts the mod once per JVM (the game's registries are static): a second call returns the same start;
     * a client call after a server start adds the client part (Dist.CLIENT subscribers, client registration events).
     */
    public static synchronized Started start(boolean client) {
        if (started == null) started = startFresh(client);
        else if (client && !started.client) startClientPart(started, true);
        return started;
    }

    private static Started startFresh(boolean client) {
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        List<Class<?>> classes = scanModClasses();
        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class under " + MOD_PACKAGE));
        String modId = modClass.getAnnotation(Mod.class).value();
        ModContainer container = new ModContainer(modId, modBus);
        List<String> lines = new ArrayList<>();

        // NeoForge's own registers come first, as NeoForge is the first mod constructed.
        NeoForgeMod.ATTRIBUTES.register(modBus);
        Object mod = construct(modClass, modBus, container);
        lines.add("Constructed @Mod(\"" + modId + "\") " + modClass.getName());

        List<Class<?>> subscribers = classes.stream().filter(c -> c.isAnnotationPresent(EventBusSubscriber.class))
                .filter(c -> {
                    String id = c.getAnnotation(EventBusSubscriber.class).modid();
                    return id.isEmpty() || id.equals(modId);
                }).toList();
        registerSubscribers(subscribers, client ? Dist.CLIENT : Dist.DEDICATED_SERVER, false, modBus, lines);

        for (Map.Entry<ResourceKey<? extends Registry<?>>, Registry<?>> e : REGISTRY_ORDER) {
            modBus.post(new RegisterEvent(e.getKey(), e.getValue()));
            List<String> ids = new ArrayList<>();
            for (Identifier id : new TreeSet<>(e.getValue().keySet()))
                if (!id.getNamespace().equals("minecraft")) ids.add(id.toString());
            lines.add("Registered " + e.getKey().identifier() + " (" + ids.size() + "): " + String.join(", ", ids));
        }

        RegistryAccess registryAccess = loadData(lines);

        for (ModConfig config : container.getConfigs()) {
            loadConfig(config);
            modBus.post(new ModConfigEvent.Loading(config));
            lines.add("Loaded config " + FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
        }

        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new EntityAttributeCreationEvent());
        lines.add("Default attributes for " + DefaultAttributes.all().size() + " entity types: " + DefaultAttributes.all().keySet());
        modBus.post(new RegisterSpawnPlacementsEvent());
        lines.add("Spawn placements: " + RegisterSpawnPlacementsEvent.placements().keySet());

        MinecraftServer server = new MinecraftServer(registryAccess);
        ServerLevel level = new ServerLevel(server);
        lines.add("ServerLevel ready: " + level);

        Started s = new Started(modBus, container, mod, registryAccess, server, level, subscribers);
        s.report.addAll(lines);
        if (client) startClientPart(s, false);
        return s;
    }

    /** The client's part: Dist.CLIENT subscribers (unless already registered) and the client registration events. */
    private static void startClientPart(Started s, boolean registerClientSubscribers) {
        s.client = true;
        if (registerClientSubscribers) registerSubscribers(s.subscriberClasses, Dist.CLIENT, true, s.modBus, s.report);
        postClientRegistrationEvents(s.modBus, s.report);
    }

    // ---- the parts other stand-in classes provide ----

    /** Loads data/<namespace>/ (enchantment, damage_type, tags) from the classpath into the registries the level serves. */
    private static RegistryAccess loadData(List<String> lines) {
        RegistryDataLoader.Result result = RegistryDataLoader.load(StandInLoader.class.getClassLoader());
        lines.add("Data loaded: " + result.registryAccess());
        for (String problem : result.problems()) lines.add("Data problem: " + problem);
        return result.registryAccess();
    }

    private static void postClientRegistrationEvents(IEventBus modBus, List<String> lines) {
        RegisterClientExtensionsEvent extensions = modBus.post(new RegisterClientExtensionsEvent());
        EntityRenderersEvent.RegisterLayerDefinitions layers = modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        EntityRenderersEvent.RegisterRenderers renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        lines.add("Client: " + extensions.getMobEffects().size() + " mob effect extensions, "
                + layers.getLayerDefinitions().size() + " layer definitions, " + renderers.getRenderers().size() + " entity renderers");
    }

    // ---- construction and subscribers ----

    private static Object construct(Class<?> modClass, IEventBus modBus, ModContainer container) {
        Object[][] argSets = { { modBus, container }, { container, modBus }, { modBus }, { container }, {} };
        for (Constructor<?> ctor : modClass.getDeclaredConstructors()) {
            for (Object[] args : argSets) {
                Class<?>[] types = ctor.getParameterTypes();
                if (types.length != args.length) continue;
                boolean ok = true;
                for (int i = 0; i < types.length; i++) ok &= types[i].isInstance(args[i]);
                if (!ok) continue;
                try {
                    ctor.setAccessible(true);
                    return ctor.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Failed to construct mod " + modClass.getName(), e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        throw new IllegalStateException("No usable constructor on " + modClass.getName());
    }

    /**
     * Registers the static @SubscribeEvent methods of the subscriber classes meant for this side (the classes whose
     * value contains dist; onlyExactDist: only classes that do not also run on the other side): mod-bus events on the
     * mod bus, the others on NeoForge.EVENT_BUS.
     */
    private static void registerSubscribers(List<Class<?>> classes, Dist dist, boolean onlyExactDist, IEventBus modBus, List<String> lines) {
        int mod = 0, game = 0;
        List<String> names = new ArrayList<>();
        for (Class<?> cls : classes) {
            List<Dist> dists = Arrays.asList(cls.getAnnotation(EventBusSubscriber.class).value());
            if (!dists.contains(dist)) continue;
            if (onlyExactDist && dists.contains(Dist.DEDICATED_SERVER)) continue;
            List<Method> methods = new ArrayList<>();
            for (Method m : cls.getDeclaredMethods())
                if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 1)
                    methods.add(m);
            names.add(cls.getSimpleName());
            // The host sends a class with no @SubscribeEvent method to the game bus, which refuses it.
            if (methods.isEmpty()) {
                NeoForge.EVENT_BUS.register(cls);
                continue;
            }
            long modCount = methods.stream().filter(m -> IModBusEvent.class.isAssignableFrom(m.getParameterTypes()[0])).count();
            if (modCount == methods.size()) {
                modBus.register(cls);
                mod++;
            } else if (modCount == 0) {
                NeoForge.EVENT_BUS.register(cls);
                game++;
            } else {
                for (Method m : methods) addListener(IModBusEvent.class.isAssignableFrom(m.getParameterTypes()[0]) ? modBus : NeoForge.EVENT_BUS, m);
                mod++;
                game++;
            }
        }
        lines.add("Registered @EventBusSubscriber classes (" + dist + "): " + mod + " on the mod bus, " + game + " on the game bus: "
                + String.join(", ", names));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void addListener(IEventBus bus, Method m) {
        SubscribeEvent ann = m.getAnnotation(SubscribeEvent.class);
        MethodHandle handle;
        try {
            m.setAccessible(true);
            handle = MethodHandles.lookup().unreflect(m);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot access " + m, e);
        }
        Class eventType = m.getParameterTypes()[0];
        Consumer<Event> listener = event -> {
            try {
                handle.invoke(event);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        };
        bus.addListener(ann.priority(), ann.receiveCanceled(), eventType, (Consumer) listener);
    }

    // ---- configs ----

    /** Reads CONFIGDIR/<fileName> (written with the defaults when absent, missing values corrected) into the spec. */
    private static void loadConfig(ModConfig config) {
        Path file = FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create config folder for " + file, e);
        }
        boolean existed = Files.exists(file);
        CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        if (existed) data.load();
        int fixed = config.getSpec().correct(data);
        if (!existed || fixed > 0) data.save();
        config.getSpec().acceptConfig(data);
    }

    /** Reads every registered config file again and posts ModConfigEvent.Reloading, as the game does when a file changes. */
    public static synchronized void reloadConfigs() {
        if (started == null) throw new IllegalStateException("Not started");
        for (ModConfig config : started.container.getConfigs()) {
            loadConfig(config);
            started.modBus.post(new ModConfigEvent.Reloading(config));
        }
    }

    // ---- classpath scan ----

    /** Loads (without initialising) every class under the mod package, from directories and jars on the classpath. */
    private static List<Class<?>> scanModClasses() {
        ClassLoader cl = StandInLoader.class.getClassLoader();
        Map<String, Class<?>> found = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = cl.getResources(MOD_PACKAGE);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                List<String> names = new ArrayList<>();
                if (url.getProtocol().equals("jar")) {
                    JarURLConnection conn = (JarURLConnection) url.openConnection();
                    conn.setUseCaches(false);
                    try (JarFile jar = conn.getJarFile()) {
                        for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements();) {
                            String n = en.nextElement().getName();
                            if (n.startsWith(MOD_PACKAGE + "/") && n.endsWith(".class")) names.add(n);
                        }
                    }
                } else {
                    Path dir = Paths.get(url.toURI());
                    Path base = dir;
                    for (int i = 0; i < MOD_PACKAGE.split("/").length; i++) base = base.getParent();
                    Path root = base;
                    try (Stream<Path> walk = Files.walk(dir)) {
                        walk.filter(p -> p.toString().endsWith(".class"))
                                .forEach(p -> names.add(root.relativize(p).toString().replace('\\', '/')));
                    }
                }
                for (String n : names) {
                    String className = n.substring(0, n.length() - ".class".length()).replace('/', '.');
                    if (found.containsKey(className)) continue;
                    try {
                        found.put(className, Class.forName(className, false, cl));
                    } catch (ClassNotFoundException | LinkageError e) {
                        // a class that cannot load is not a subscriber the game would find usable either
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return new ArrayList<>(found.values());
    }
}
