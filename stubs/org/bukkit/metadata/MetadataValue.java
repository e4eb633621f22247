// Stand-in for the game server API (org.bukkit): a metadata value attached by a plug-in.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {

    Object value();

    Plugin getOwningPlugin();
}
