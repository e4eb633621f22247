// Stand-in server runtime: a block display entity.
package standin.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.EntityType;

public class BlockDisplayImpl extends DisplayBase implements BlockDisplay {

    private BlockData block;

    public BlockDisplayImpl(UUID uniqueId, Location location) {
        super(EntityType.BLOCK_DISPLAY, uniqueId, location);
    }

    @Override
    public BlockData getBlock() {
        // Null until set, whereas a game block display starts out showing air.
        return block;
    }

    @Override
    public void setBlock(BlockData block) {
        this.block = block == null ? null : block.clone();
    }

    @Override
    public String describe() {
        return super.describe() + (block == null ? "" : " block=" + block.getMaterial());
    }
}
