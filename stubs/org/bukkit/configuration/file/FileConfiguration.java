// Bukkit API stand-in (see README): top-level YAML keys.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public int getInt(String path) {
        return (int) getLong(path);
    }

    /**
     * Unlike Bukkit, a path is one top-level key only; a dotted path into a nested section finds
     * nothing and gives 0.
     */
    public long getLong(String path) {
        Object value = values.get(path);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    /** Reads a YAML stream over the keys held, and closes it. */
    public void load(InputStream in) throws IOException {
        try (InputStream yaml = in) {
            Map<String, Object> read = new Yaml().load(yaml);
            if (read != null) {
                values.putAll(read);
            }
        }
    }

    public void save(File file) {
        file.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            new Yaml().dump(values, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
