// Bukkit API stand-in (see README).
package org.bukkit;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;

public interface Server {
    Player getPlayer(String name);

    PluginCommand getPluginCommand(String name);
}
