// Stand-in for Minecraft (not the real library): resources read from the classpath under data/ or assets/.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;

/**
 * Reads JSON straight from the classpath roots named data or assets, in place of Minecraft's pack
 * stack. listJson walks every root and namespace folder and keeps the files in id order. It logs
 * and skips any file that fails to parse, and a later classpath root replaces an earlier file with
 * the same id. Jar roots are opened as zip file systems, and one that is already open is reused.
 */
public class ResourceManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final String root;

    /** root is "data" for server data, "assets" for client resources. */
    public ResourceManager(String root) {
        this.root = root;
    }

    /** Every {@code <root>/<namespace>/<folder>/**.json} on the classpath, keyed namespace:path without ".json". */
    public Map<ResourceLocation, JsonElement> listJson(String folder) {
        Map<ResourceLocation, JsonElement> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            Enumeration<URL> urls = ResourceManager.class.getClassLoader().getResources(root);
            while (urls.hasMoreElements()) {
                Path base = path(urls.nextElement().toURI());
                List<Path> namespaces;
                try (Stream<Path> s = Files.list(base)) {
                    namespaces = s.filter(Files::isDirectory).toList();
                }
                for (Path ns : namespaces) {
                    Path dir = ns.resolve(folder);
                    if (!Files.isDirectory(dir)) continue;
                    List<Path> files;
                    try (Stream<Path> s = Files.walk(dir)) {
                        files = s.filter(p -> p.toString().endsWith(".json")).toList();
                    }
                    for (Path f : files) {
                        String rel = dir.relativize(f).toString().replace('\\', '/');
                        String name = ns.getFileName().toString().replace("/", "");
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(name, rel.substring(0, rel.length() - 5));
                        try (Reader r = Files.newBufferedReader(f)) {
                            out.put(id, JsonParser.parseReader(r));
                        } catch (JsonParseException e) {
                            LOGGER.error("Couldn't parse data file {} from {}: {}", id, f, e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not list " + root + "/*/" + folder, e);
        }
        return out;
    }

    private static Path path(URI uri) throws IOException {
        if (!uri.getScheme().equals("jar")) return Path.of(uri);
        String s = uri.toString();
        int bang = s.indexOf("!/");
        FileSystem fs;
        try {
            fs = FileSystems.newFileSystem(URI.create(s.substring(0, bang)), Map.of());
        } catch (FileSystemAlreadyExistsException e) {
            fs = FileSystems.getFileSystem(URI.create(s.substring(0, bang)));
        }
        return fs.getPath(s.substring(bang + 1));
    }

    public BufferedReader openAsReader(ResourceLocation id) throws IOException {
        InputStream in = ResourceManager.class.getClassLoader()
                .getResourceAsStream(root + "/" + id.getNamespace() + "/" + id.getPath());
        if (in == null) throw new IOException("No resource " + id);
        return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
}
