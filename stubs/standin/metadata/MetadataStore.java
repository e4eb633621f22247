// Stand-in server runtime: the metadata map behind entities and blocks (org.bukkit.metadata.Metadatable).
package standin.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.metadata.MetadataValue;
import org.bukkit.metadata.Metadatable;
import org.bukkit.plugin.Plugin;

public class MetadataStore implements Metadatable {

    // key -> one value per owning plug-in, in the order they were set
    private final Map<String, List<MetadataValue>> values = new LinkedHashMap<>();

    @Override
    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> list = values.computeIfAbsent(key, k -> new ArrayList<>());
        // No null check is made on the value or its owner here, while Bukkit's metadata store
        // rejects a null value or owning plugin with an IllegalArgumentException.
        list.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        list.add(value);
    }

    @Override
    public List<MetadataValue> getMetadata(String key) {
        List<MetadataValue> list = values.get(key);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    @Override
    public boolean hasMetadata(String key) {
        List<MetadataValue> list = values.get(key);
        return list != null && !list.isEmpty();
    }

    @Override
    public void removeMetadata(String key, Plugin owningPlugin) {
        List<MetadataValue> list = values.get(key);
        if (list == null) return;
        list.removeIf(v -> v.getOwningPlugin() == owningPlugin);
        if (list.isEmpty()) values.remove(key);
    }

    public void clear() {
        values.clear();
    }
}
