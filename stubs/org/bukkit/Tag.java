// Stand-in for the game server API (org.bukkit): named groups of materials (membership derived from the names).
package org.bukkit;

import standin.world.MaterialTag;

/**
 * Membership comes from name patterns, not the game's tag data, so it can differ from Bukkit:
 * SMALL_FLOWERS leaves out ALLIUM and BLUE_ORCHID, and LOGS takes in MUSHROOM_STEM.
 */
public interface Tag<T> {
	Tag<Material> BANNERS = new MaterialTag("banners", n -> n.endsWith("_BANNER"));
	Tag<Material> BEDS = new MaterialTag("beds", n -> n.endsWith("_BED"));
	Tag<Material> CANDLES = new MaterialTag("candles", n -> n.equals("CANDLE") || n.endsWith("_CANDLE"));
	Tag<Material> CONCRETE_POWDER = new MaterialTag("concrete_powder", n -> n.endsWith("_CONCRETE_POWDER"));
	Tag<Material> FENCES = new MaterialTag("fences", n -> n.endsWith("_FENCE"));
	Tag<Material> SMALL_FLOWERS = new MaterialTag("small_flowers", n -> n.equals("DANDELION") || n.equals("POPPY")
			|| n.equals("CORNFLOWER") || n.equals("TORCHFLOWER") || n.endsWith("_TULIP"));
	Tag<Material> FLOWERS = new MaterialTag("flowers", n -> SMALL_FLOWERS.isTagged(Material.valueOf(n)) || n.equals("SUNFLOWER")
			|| n.equals("FLOWERING_AZALEA") || n.equals("FLOWERING_AZALEA_LEAVES"));
	Tag<Material> ITEMS_ARROWS = new MaterialTag("arrows", n -> n.equals("ARROW") || n.endsWith("_ARROW"));
	Tag<Material> ITEMS_HEAD_ARMOR = new MaterialTag("head_armor", n -> n.endsWith("_HELMET"));
	Tag<Material> ITEMS_CHEST_ARMOR = new MaterialTag("chest_armor", n -> n.endsWith("_CHESTPLATE"));
	Tag<Material> ITEMS_LEG_ARMOR = new MaterialTag("leg_armor", n -> n.endsWith("_LEGGINGS"));
	Tag<Material> ITEMS_FOOT_ARMOR = new MaterialTag("foot_armor", n -> n.endsWith("_BOOTS"));
	Tag<Material> LEAVES = new MaterialTag("leaves", n -> n.endsWith("_LEAVES"));
	Tag<Material> LOGS = new MaterialTag("logs", n -> n.endsWith("_LOG") || n.endsWith("_WOOD") || n.endsWith("_STEM") && !n.startsWith("MELON")
			&& !n.startsWith("PUMPKIN") || n.endsWith("_HYPHAE"));
	Tag<Material> TERRACOTTA = new MaterialTag("terracotta", n -> n.equals("TERRACOTTA") || n.endsWith("_TERRACOTTA") && !n.contains("GLAZED"));
	Tag<Material> WALLS = new MaterialTag("walls", n -> n.endsWith("_WALL") && !n.endsWith("WALL_TORCH"));
	Tag<Material> WOOL = new MaterialTag("wool", n -> n.endsWith("_WOOL"));
	Tag<Material> WOOL_CARPETS = new MaterialTag("wool_carpets", n -> n.endsWith("_CARPET"));

	boolean isTagged(T item);
}
