/*
 * Plugin entry point: on enable it saves the config, stores itself as the static instance and
 * binds all three teleport commands to one TpaCommand; static cooldown and request maps are shared
 * through getters.
 */
package me.sellario.eztpa;

import java.util.HashMap;
import java.util.Map;

import me.sellario.eztpa.commands.TpaCommand;

import org.bukkit.plugin.java.JavaPlugin;

public final class EzTPA extends JavaPlugin {
    static EzTPA instance;
    static Map<String, Long> tpaCooldown = new HashMap<>();
    static Map<String,String> currentRequest = new HashMap<>();
    public static Map<String,String> getRequests() {return currentRequest; }

    public static Map<String,Long> getCooldown() { return tpaCooldown; }

    public static EzTPA getInstance() {
        return instance;
    }
    public void registerCommands() {
        TpaCommand tpaCmd = new TpaCommand();
        getCommand("tpa").setExecutor(tpaCmd);
        getCommand("tpaccept").setExecutor(tpaCmd);
        getCommand("tpdeny").setExecutor(tpaCmd);

    }
    @Override
    public void onEnable() {
        saveConfig();
        // Set before registerCommands, because TpaCommand reads getInstance() while it is being
        // constructed.
        instance = this;
        registerCommands();
    }

    @Override
    public void onDisable() {
    }
}
