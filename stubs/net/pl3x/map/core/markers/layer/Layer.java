// Stand-in for Pl3xMap's API (net.pl3x.map.core.markers.layer): a named layer of the web map.
package net.pl3x.map.core.markers.layer;

import java.util.function.Supplier;

public abstract class Layer {
	private final String key;
	private boolean defaultHidden;
	private boolean liveUpdate;
	private int priority;

	/**
	 * The label supplier is dropped here, unlike Pl3xMap's Layer, which keeps it for the layer's
	 * label.
	 */
	protected Layer(String key, Supplier<String> labelSupplier) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setDefaultHidden(boolean defaultHidden) {
		this.defaultHidden = defaultHidden;
	}

	public void setLiveUpdate(boolean liveUpdate) {
		this.liveUpdate = liveUpdate;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
