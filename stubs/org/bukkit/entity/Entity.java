// Bukkit API stand-in (see README).
package org.bukkit.entity;

public interface Entity {
    boolean teleport(Entity destination);
}
