// Stand-in server runtime (standin.world): where block changes are reported (the console prints them).
package standin.world;

import java.util.function.Consumer;

import org.bukkit.block.Block;

public final class BlockChanges {
	/** Called with the block after its type or data changed; null for nobody. */
	public static volatile Consumer<Block> listener;

	private BlockChanges() {
	}

	public static void changed(Block block) {
		Consumer<Block> l = listener;
		if (l != null) l.accept(block);
	}
}
