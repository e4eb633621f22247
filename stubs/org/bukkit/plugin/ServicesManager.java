// Stand-in for the game server API (org.bukkit.plugin): services plug-ins offer each other (e.g. Vault's Economy).
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

public class ServicesManager {
	private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

	public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
		providers.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
	}

	/** The highest priority provider of the service, or null. */
	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		RegisteredServiceProvider<T> best = null;
		for (RegisteredServiceProvider<?> p : providers) {
			if (p.getService() == service && (best == null || p.getPriority().compareTo(best.getPriority()) > 0)) {
				best = (RegisteredServiceProvider<T>) p;
			}
		}
		return best;
	}

	public <T> T load(Class<T> service) {
		RegisteredServiceProvider<T> r = getRegistration(service);
		return r == null ? null : r.getProvider();
	}

	public void unregisterAll(Plugin plugin) {
		providers.removeIf(p -> p.getPlugin() == plugin);
	}
}
