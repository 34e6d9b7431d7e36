// Stand-in for Bukkit's Player, not Bukkit's code: a joined player, known by its UUID.
package org.bukkit.entity;

import java.util.UUID;

public interface Player {

    UUID getUniqueId();
}
