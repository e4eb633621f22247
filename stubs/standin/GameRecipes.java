// Stand-in server runtime: the game's own recipes. At the server's start they are read from stubs/standin/recipes.txt
// (its top says the format) and registered with the server, so Bukkit.recipeIterator and getRecipesFor find them.
// Keys are minecraft:RESULT for crafting and minecraft:RESULT_from_KIND_INPUT for the others; a furnace cooks in
// 200 ticks, a blast furnace and a smoker in 100.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.SmokingRecipe;
import org.bukkit.inventory.StonecuttingRecipe;

final class GameRecipes {
	static final File FILE = new File("stubs/standin/recipes.txt");

	private GameRecipes() {
	}

	/** Registers every recipe of the file with the server. */
	static void registerAll(Server server) {
		List<String> lines;
		try {
			lines = Files.readAllLines(FILE.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException("the game's recipes: " + FILE.getAbsolutePath(), e);
		}
		Map<String, List<Material>> tags = new HashMap<>();
		for (String line : lines) {
			String[] w = line.trim().split(" ");
			if (w[0].isEmpty() || w[0].startsWith("#")) continue;
			if (w[0].equals("tag")) {
				tags.put(w[1], materials(w[2], tags));
				continue;
			}
			String[] result = w[1].split("\\*");
			ItemStack stack = new ItemStack(material(result[0]), result.length > 1 ? Integer.parseInt(result[1]) : 1);
			String name = result[0].toLowerCase(Locale.ROOT);
			if (w[0].equals("shaped")) {
				ShapedRecipe shaped = new ShapedRecipe(NamespacedKey.minecraft(name), stack);
				shaped.shape(w[2].replace('_', ' ').split("/"));
				for (int i = 3; i < w.length; i++) shaped.setIngredient(w[i].charAt(0), new RecipeChoice.MaterialChoice(materials(w[i].substring(2), tags)));
				server.addRecipe(shaped);
				continue;
			}
			RecipeChoice input = new RecipeChoice.MaterialChoice(materials(w[2], tags));
			float experience = w.length > 3 ? Float.parseFloat(w[3]) : 0;
			for (String kind : w[0].split("\\+")) {
				// For furnaces this gives RESULT_from_furnace_INPUT; the game's own keys say
				// smelting there (iron_ingot_from_smelting_raw_iron), and its stonecutting keys
				// end in _stonecutting.
				NamespacedKey key = NamespacedKey.minecraft(name + "_from_" + kind + "_" + w[2].split(",")[0].replace("#", ""));
				switch (kind) {
				case "furnace" -> server.addRecipe(new FurnaceRecipe(key, stack, input, experience, 200));
				case "blasting" -> server.addRecipe(new BlastingRecipe(key, stack, input, experience, 100));
				case "smoking" -> server.addRecipe(new SmokingRecipe(key, stack, input, experience, 100));
				case "stonecutting" -> server.addRecipe(new StonecuttingRecipe(key, stack, input));
				default -> throw new IllegalArgumentException("unknown recipe kind " + kind + " in " + FILE);
				}
			}
		}
	}

	/** "A,B,C" or "#tag". */
	private static List<Material> materials(String names, Map<String, List<Material>> tags) {
		if (names.startsWith("#")) return tags.get(names.substring(1));
		List<Material> out = new ArrayList<>();
		for (String n : names.split(",")) out.add(material(n));
		return out;
	}

	private static Material material(String name) {
		Material m = Material.matchMaterial(name);
		if (m == null) throw new IllegalArgumentException("unknown material " + name + " in " + FILE);
		return m;
	}
}
