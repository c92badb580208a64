// Minecraft server stand-in (see README): a player with an op flag and a position.
package org.bukkit.craftbukkit.v1_16_R3.entity;

import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class CraftPlayer implements Player {
    private final CraftServer server;
    private final String name;
    public boolean op;
    public double x;
    public double y = 64;
    public double z;

    public CraftPlayer(CraftServer server, String name, double x) {
        this.server = server;
        this.name = name;
        this.x = x;
    }

    public String where() {
        return x + ", " + y + ", " + z;
    }

    public boolean teleport(Entity destination) {
        CraftPlayer to = (CraftPlayer) destination;
        x = to.x;
        y = to.y;
        z = to.z;
        server.say(name + " teleported to " + where());
        return true;
    }

    public void sendMessage(String message) {
        server.say("[" + name + "] " + message);
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String name) {
        // Unlike Bukkit, ops get every permission, even those with default false, and a default of
        // not op grants nothing.
        return op || server.everyoneHas(name);
    }
}
