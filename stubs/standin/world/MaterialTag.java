// Stand-in server runtime (standin.world): a Tag over materials whose membership is a test on the material's name.
package standin.world;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Predicate;

import org.bukkit.Material;
import org.bukkit.Tag;

public class MaterialTag implements Tag<Material> {
	private final String name;
	private final Predicate<String> test;
	private Set<Material> values;

	public MaterialTag(String name, Predicate<String> test) {
		this.name = name;
		this.test = test;
	}

	@Override
	public boolean isTagged(Material item) {
		return getValues().contains(item);
	}

	private synchronized Set<Material> getValues() {
		if (values == null) {
			Set<Material> set = EnumSet.noneOf(Material.class);
			for (Material m : Material.values())
				if (test.test(m.name())) set.add(m);
			values = Collections.unmodifiableSet(set);
		}
		return values;
	}

	@Override
	public String toString() {
		return "Tag{minecraft:" + name + "}";
	}
}
