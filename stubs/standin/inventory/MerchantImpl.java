// Stand-in for the game server's runtime: a merchant made by Bukkit.createMerchant(title).
package standin.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;

public class MerchantImpl implements Merchant {

	private final String title;
	private final List<MerchantRecipe> recipes = new ArrayList<>();

	public MerchantImpl(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public List<MerchantRecipe> getRecipes() {
		return new ArrayList<>(recipes);
	}

	@Override
	public void setRecipes(List<MerchantRecipe> list) {
		recipes.clear();
		recipes.addAll(list);
	}

	@Override
	public MerchantRecipe getRecipe(int index) {
		return recipes.get(index);
	}

	@Override
	public int getRecipeCount() {
		return recipes.size();
	}
}
