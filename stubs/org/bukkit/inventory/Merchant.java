// Stand-in for the game server API (org.bukkit.inventory): a trader with a list of trades.
package org.bukkit.inventory;

import java.util.List;

public interface Merchant {

	List<MerchantRecipe> getRecipes();

	void setRecipes(List<MerchantRecipe> recipes);

	MerchantRecipe getRecipe(int index);

	int getRecipeCount();
}
