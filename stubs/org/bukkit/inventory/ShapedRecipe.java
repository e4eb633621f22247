// Stand-in for the game server API (org.bukkit.inventory): a crafting recipe laid out in rows of ingredient letters.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {

	private final NamespacedKey key;
	private final ItemStack result;
	private String[] rows = new String[0];
	private final LinkedHashMap<Character, RecipeChoice> ingredients = new LinkedHashMap<>();

	public ShapedRecipe(NamespacedKey key, ItemStack result) {
		this.key = key;
		this.result = result.clone();
	}

	public NamespacedKey getKey() {
		return key;
	}

	@Override
	public ItemStack getResult() {
		return result.clone();
	}

	/** One to three rows of one to three letters; a space is an empty cell. */
	public ShapedRecipe shape(String... shape) {
		if (shape.length < 1 || shape.length > 3) throw new IllegalArgumentException("A shape has 1 to 3 rows");
		LinkedHashMap<Character, RecipeChoice> kept = new LinkedHashMap<>();
		for (String row : shape) {
			// Rows of different lengths pass here, while Bukkit rejects a shape that is not
			// rectangular.
			if (row.length() < 1 || row.length() > 3) throw new IllegalArgumentException("A row has 1 to 3 letters");
			for (char c : row.toCharArray()) {
				if (c != ' ' && !kept.containsKey(c)) kept.put(c, ingredients.get(c));
			}
		}
		rows = shape.clone();
		ingredients.clear();
		ingredients.putAll(kept);
		return this;
	}

	public String[] getShape() {
		return rows.clone();
	}

	public ShapedRecipe setIngredient(char letter, Material material) {
		return setIngredient(letter, new RecipeChoice.MaterialChoice(material));
	}

	public ShapedRecipe setIngredient(char letter, RecipeChoice choice) {
		if (!ingredients.containsKey(letter)) throw new IllegalArgumentException("Letter '" + letter + "' is not in the shape");
		ingredients.put(letter, choice);
		return this;
	}

	/** Letter -> choice (null for a letter with none set), in shape order. */
	public Map<Character, RecipeChoice> getChoiceMap() {
		Map<Character, RecipeChoice> out = new LinkedHashMap<>();
		for (Map.Entry<Character, RecipeChoice> e : ingredients.entrySet()) {
			out.put(e.getKey(), e.getValue() == null ? null : e.getValue().clone());
		}
		return out;
	}

	/** Letter -> a representative stack (null for a letter with none set). */
	public Map<Character, ItemStack> getIngredientMap() {
		Map<Character, ItemStack> out = new LinkedHashMap<>();
		for (Map.Entry<Character, RecipeChoice> e : ingredients.entrySet()) {
			out.put(e.getKey(), e.getValue() == null ? null : e.getValue().getItemStack());
		}
		return out;
	}
}
