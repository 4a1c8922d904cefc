// Stand-in for the host's MultiPackResourceManager: written from this mod's calls, not the real host.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/** Resources of one pack type ("data" or "assets") read from every classpath root: "<root>/<namespace>/<path>". */
public class MultiPackResourceManager implements ResourceManager {
    private final String root;
    private final ClassLoader loader;

    public MultiPackResourceManager(String root) {
        this.root = root;
        this.loader = MultiPackResourceManager.class.getClassLoader();
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        String name = root + "/" + location.getNamespace() + "/" + location.getPath();
        URL url = loader.getResource(name);
        // The first classpath root that holds the file wins; the game's manager returns the copy
        // from the pack applied last.
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>(java.util.Comparator.comparing(ResourceLocation::toString));
        try {
            Enumeration<URL> roots = loader.getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    scanDirectory(Paths.get(url.toURI()), path, filter, found);
                } else if ("jar".equals(url.getProtocol())) {
                    scanJar(((JarURLConnection) url.openConnection()).getJarFile(), path, filter, found);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list " + root + " resources", e);
        }
        return found;
    }

    private void scanDirectory(Path base, String path, Predicate<ResourceLocation> filter, Map<ResourceLocation, Resource> found) throws IOException {
        try (Stream<Path> namespaces = Files.list(base)) {
            for (Path namespace : namespaces.toList()) {
                Path dir = namespace.resolve(path);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : files.filter(Files::isRegularFile).toList()) {
                        String relative = namespace.relativize(file).toString().replace('\\', '/');
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(), relative);
                        // On a duplicate id, the entry from the first root scanned stays; the
                        // game's manager keeps the last pack's copy.
                        if (filter.test(id)) found.putIfAbsent(id, new Resource(() -> Files.newInputStream(file)));
                    }
                }
            }
        }
    }

    private void scanJar(JarFile jar, String path, Predicate<ResourceLocation> filter, Map<ResourceLocation, Resource> found) {
        String prefix = root + "/";
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            String name = entry.getName();
            if (entry.isDirectory() || !name.startsWith(prefix)) continue;
            String rest = name.substring(prefix.length());
            int slash = rest.indexOf('/');
            if (slash < 0) continue;
            String namespace = rest.substring(0, slash);
            String relative = rest.substring(slash + 1);
            if (!relative.startsWith(path + "/")) continue;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, relative);
            if (filter.test(id)) found.putIfAbsent(id, new Resource(() -> jar.getInputStream(entry)));
        }
    }
}
