// Stand-in server runtime: a falling block (it does not fall here; the plug-in only sets it up and removes it).
package standin.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;

public class FallingBlockImpl extends BaseEntity implements FallingBlock {

    private BlockData blockData;
    private boolean dropItem = true;
    private int maxDamage = 40;

    public FallingBlockImpl(UUID uniqueId, Location location) {
        super(EntityType.FALLING_BLOCK, uniqueId, location);
    }

    @Override
    public BlockData getBlockData() {
        return blockData;
    }

    public void setBlockData(BlockData data) {
        blockData = data == null ? null : data.clone();
    }

    @Override
    public boolean getDropItem() {
        return dropItem;
    }

    @Override
    public void setDropItem(boolean drop) {
        dropItem = drop;
    }

    @Override
    public int getMaxDamage() {
        return maxDamage;
    }

    @Override
    public void setMaxDamage(int damage) {
        maxDamage = damage;
    }

    @Override
    public String describe() {
        return super.describe() + (blockData == null ? "" : " block=" + blockData.getMaterial());
    }
}
