// Stand-in for the host's ModLoader: written from this mod's calls, not the real host.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.illusivesoulworks.caelus.common.CaelusApiImpl;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.registries.RegistryManager;
import top.theillusivec4.curios.server.command.CuriosCommand;

// The loader: finds the mods on the classpath (META-INF/neoforge.mods.toml and their @Mod class),
// gives each its own mod bus, constructs it, registers its @EventBusSubscriber classes on the bus
// they name, and posts the loading events in order. The host's own mods with code (Curios,
// Caelus) are loaded first, each with its own bus.
public final class ModLoader {
    /**
     * Loads the mods in one synchronized call, cached for the JVM, by reading each mods.toml with
     * patterns and loading every scanned class through Class.forName. NeoForge instead has FML
     * discover mods at launch, parse the TOML, and find annotations from class bytes without
     * loading the classes.
     */
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    // Packages of the host itself, never scanned for mod classes.
    private static final List<String> HOST_PACKAGES = List.of("net/minecraft/", "net/neoforged/", "com/mojang/", "top/theillusivec4/",
            "com/illusivesoulworks/", "launcher/");
    private static final Map<String, Consumer<IEventBus>> HOST_MOD_CODE = hostModCode();
    private static final Map<EntityType<?>, RegisterSpawnPlacementsEvent.Placement<?>> SPAWN_PLACEMENTS = new HashMap<>();
    private static final List<ModContainer> CONTAINERS = new ArrayList<>();
    private static List<String> report;

    private ModLoader() {
    }

    private static Map<String, Consumer<IEventBus>> hostModCode() {
        Map<String, Consumer<IEventBus>> code = new LinkedHashMap<>();
        code.put("curios", bus -> NeoForge.EVENT_BUS.addListener(CuriosCommand::register));
        code.put("caelus", CaelusApiImpl::new);
        return code;
    }

    // Loads the mods and posts the loading events, once per JVM; returns what it did, line by line.
    public static synchronized List<String> loadMods() {
        if (report != null)
            return report;
        List<String> lines = new ArrayList<>();
        try {
            for (Map.Entry<String, Consumer<IEventBus>> host : HOST_MOD_CODE.entrySet()) {
                ModContainer container = new ModContainer(host.getKey(), newModBus());
                host.getValue().accept(container.getEventBus());
                addContainer(container);
            }
            int[] subscribers = new int[4];
            for (ModFile file : findModFiles()) {
                for (String modId : file.modIds) {
                    Class<?> modClass = file.classes.stream().filter(c -> {
                        Mod mod = c.getAnnotation(Mod.class);
                        return mod != null && mod.value().equals(modId);
                    }).findFirst().orElseThrow(() -> new IllegalStateException("Mod " + modId + " has no @Mod(\"" + modId + "\") class"));
                    ModContainer container = new ModContainer(modId, newModBus());
                    addContainer(container);
                    construct(modClass, container);
                    for (Class<?> c : file.classes)
                        registerSubscriber(c, container, file.modIds.size() == 1, subscribers);
                    lines.add("Loaded mod " + modId + " (" + modClass.getName() + ")");
                }
            }
            lines.add("Subscribers: game bus " + subscribers[0] + " classes, " + subscribers[1] + " listeners; mod bus " + subscribers[2]
                    + " classes, " + subscribers[3] + " listeners");
            postLoadingEvents(lines);
            NeoForge.EVENT_BUS.start();
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read the mods on the classpath", e);
        }
        report = List.copyOf(lines);
        return report;
    }

    private static IEventBus newModBus() {
        return BusBuilder.builder().markerType(IModBusEvent.class).build();
    }

    private static void addContainer(ModContainer container) {
        CONTAINERS.add(container);
        ModList.get().add(container);
    }

    // Posts the event on every mod bus, host mods first.
    public static <T extends Event & IModBusEvent> T postEvent(T event) {
        for (ModContainer container : CONTAINERS)
            container.getEventBus().post(event);
        return event;
    }

    private static void postLoadingEvents(List<String> lines) {
        StringBuilder registered = new StringBuilder("Registered:");
        for (Registry<?> registry : RegistryManager.getRegistries()) {
            RegisterEvent event = postEvent(new RegisterEvent(registry.key(), registry));
            if (event.getRegisteredCount() > 0)
                registered.append(' ').append(registry.key().location().getPath()).append(' ').append(event.getRegisteredCount()).append(',');
        }
        lines.add(registered.substring(0, registered.length() - 1));
        postEvent(new EntityAttributeCreationEvent(CommonHooks.modifiableAttributes()));
        postEvent(new EntityAttributeModificationEvent(CommonHooks.modifiableAttributes())).apply();
        postEvent(new RegisterSpawnPlacementsEvent(SPAWN_PLACEMENTS));
        postEvent(new RegisterCapabilitiesEvent());
        postEvent(new FMLCommonSetupEvent());
        postEvent(new RegisterPayloadHandlersEvent());
        lines.add("Payloads: " + NetworkRegistry.getPayloads().size() + "; entity attribute sets: " + CommonHooks.getAttributesView().size()
                + "; spawn placements: " + SPAWN_PLACEMENTS.size());
        // FMLEnvironment.dist is fixed to CLIENT in this stub, so the client events below are
        // always posted; NeoForge skips them on a dedicated server.
        if (FMLEnvironment.dist.isClient()) {
            postEvent(new RegisterKeyMappingsEvent());
            postEvent(new EntityRenderersEvent.RegisterLayerDefinitions());
            postEvent(new EntityRenderersEvent.RegisterRenderers());
            postEvent(new RegisterParticleProvidersEvent());
            postEvent(new RegisterMenuScreensEvent());
            postEvent(new RegisterItemDecorationsEvent());
            postEvent(new RegisterClientExtensionsEvent());
            postEvent(new FMLClientSetupEvent());
        }
    }

    private static Object construct(Class<?> modClass, ModContainer container) {
        IEventBus bus = container.getEventBus();
        // Only these five parameter lists are tried, in this order, and the first declared match
        // wins; NeoForge also accepts a Dist parameter.
        List<Object[]> argumentChoices = List.of(new Object[] {bus, container}, new Object[] {container, bus}, new Object[] {bus},
                new Object[] {container}, new Object[0]);
        for (Object[] args : argumentChoices) {
            Class<?>[] types = Arrays.stream(args).map(a -> a instanceof IEventBus ? IEventBus.class : ModContainer.class).toArray(Class<?>[]::new);
            Constructor<?> constructor;
            try {
                constructor = modClass.getDeclaredConstructor(types);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                constructor.setAccessible(true);
                return constructor.newInstance(args);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Constructing mod " + container.getModId() + " failed", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + container.getModId(), e);
            }
        }
        throw new IllegalStateException("Mod class " + modClass.getName() + " has no constructor taking (IEventBus, ModContainer), (IEventBus), (ModContainer) or ()");
    }

    // A bare @EventBusSubscriber means the game bus. A listener there for a mod-bus event is an
    // error, as the game bus refuses it.
    private static void registerSubscriber(Class<?> c, ModContainer container, boolean onlyMod, int[] counts) {
        EventBusSubscriber annotation = c.getAnnotation(EventBusSubscriber.class);
        if (annotation == null)
            return;
        String modId = annotation.modid().isEmpty() && onlyMod ? container.getModId() : annotation.modid();
        if (!modId.equals(container.getModId()) || !Arrays.asList(annotation.value()).contains(FMLEnvironment.dist))
            return;
        boolean mod = annotation.bus() == EventBusSubscriber.Bus.MOD;
        IEventBus bus = mod ? container.getEventBus() : NeoForge.EVENT_BUS;
        try {
            bus.register(c);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("@EventBusSubscriber class " + c.getName() + " cannot be registered on the "
                    + (mod ? "mod" : "game") + " bus: " + e.getMessage(), e);
        }
        int listeners = 0;
        for (Method m : c.getDeclaredMethods())
            if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers()))
                listeners++;
        counts[mod ? 2 : 0]++;
        counts[mod ? 3 : 1] += listeners;
    }

    private record ModFile(List<String> modIds, List<Class<?>> classes) {
    }

    private static List<ModFile> findModFiles() throws IOException, URISyntaxException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<ModFile> files = new ArrayList<>();
        Enumeration<URL> tomls = loader.getResources(MODS_TOML);
        while (tomls.hasMoreElements()) {
            URL url = tomls.nextElement();
            String toml;
            try (InputStream in = url.openStream()) {
                toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            List<String> modIds = new ArrayList<>();
            List<String> excluded = new ArrayList<>(HOST_PACKAGES);
            // Takes modId values by pattern, and only from the text before the first
            // [[dependencies table, rather than with a TOML parser as NeoForge does, so a modId
            // written in another TOML form is missed.
            Matcher mods = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(toml.split("\\[\\[dependencies")[0]);
            while (mods.find())
                modIds.add(mods.group(1));
            // Mixin classes are applied to their targets, never loaded as classes of their own.
            Matcher mixins = Pattern.compile("(?m)^\\s*config\\s*=\\s*\"([^\"]+)\"").matcher(toml);
            while (mixins.find()) {
                try (InputStream in = loader.getResourceAsStream(mixins.group(1))) {
                    if (in != null) {
                        JsonObject config = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                        if (config.has("package"))
                            excluded.add(config.get("package").getAsString().replace('.', '/') + "/");
                    }
                }
            }
            List<Class<?>> classes = new ArrayList<>();
            for (String name : classNames(url))
                if (excluded.stream().noneMatch(name::startsWith))
                    loadClass(loader, name, classes);
            files.add(new ModFile(modIds, classes));
        }
        return files;
    }

    private static void loadClass(ClassLoader loader, String path, List<Class<?>> classes) {
        String name = path.substring(0, path.length() - ".class".length()).replace('/', '.');
        try {
            // A class that fails to load or link stops the whole load with an
            // IllegalStateException here, whereas NeoForge's scan reads annotations from the class
            // bytes without loading the class.
            classes.add(Class.forName(name, false, loader));
        } catch (ClassNotFoundException | LinkageError e) {
            throw new IllegalStateException("Cannot load mod class " + name, e);
        }
    }

    // The .class entries (as paths) of the directory or jar that holds the given mods.toml.
    private static List<String> classNames(URL toml) throws IOException, URISyntaxException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            String file = toml.getPath().substring("file:".length(), toml.getPath().indexOf("!/"));
            try (JarFile jar = new JarFile(Paths.get(new java.net.URI("file:" + file)).toFile())) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                    String name = e.nextElement().getName();
                    if (name.endsWith(".class") && !name.endsWith("module-info.class"))
                        names.add(name);
                }
            }
        } else {
            Path root = Paths.get(toml.toURI()).getParent().getParent();
            try (Stream<Path> walk = Files.walk(root)) {
                walk.filter(p -> p.toString().endsWith(".class"))
                        .forEach(p -> names.add(root.relativize(p).toString().replace('\\', '/')));
            }
        }
        return names;
    }
}
