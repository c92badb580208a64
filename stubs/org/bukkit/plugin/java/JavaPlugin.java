// Bukkit API stand-in (see README).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private File configFile;
    private FileConfiguration config;

    /** Called by the stand-in server on load. */
    public final void init(Server server, File dataFolder) {
        this.server = server;
        configFile = new File(dataFolder, "config.yml");
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    /** The shipped config.yml, overlaid by the data folder's where it exists. */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration();
            try {
                config.load(getClass().getClassLoader().getResourceAsStream("config.yml"));
                if (configFile.exists()) {
                    config.load(new FileInputStream(configFile));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    public void saveConfig() {
        // Unlike Bukkit, where the shipped config.yml only supplies defaults that saveConfig
        // leaves out, this writes the shipped keys into the file too.
        getConfig().save(configFile);
    }

    public Server getServer() {
        return server;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
