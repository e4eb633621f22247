// Stand-in for the game server API (org.bukkit.inventory): what a recipe slot accepts (some materials or exact items).
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;

/**
 * Recipe slot tests: MaterialChoice matches by material, ExactChoice by similar stack.
 */
public interface RecipeChoice {

	boolean test(ItemStack item);

	/** A representative stack of this choice (its first option). */
	ItemStack getItemStack();

	RecipeChoice clone();

	/** Accepts any stack of one of the materials. */
	class MaterialChoice implements RecipeChoice {

		private final List<Material> choices;

		public MaterialChoice(Material... choices) {
			this(Arrays.asList(choices));
		}

		public MaterialChoice(List<Material> choices) {
			// Only emptiness is checked; Bukkit also rejects null and air choices.
			if (choices.isEmpty()) throw new IllegalArgumentException("Must have at least one choice");
			this.choices = new ArrayList<>(choices);
		}

		@Override
		public boolean test(ItemStack item) {
			return item != null && choices.contains(item.getType());
		}

		@Override
		public ItemStack getItemStack() {
			return new ItemStack(choices.get(0));
		}

		@Override
		public MaterialChoice clone() {
			return new MaterialChoice(choices);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof MaterialChoice && ((MaterialChoice) o).choices.equals(choices);
		}

		@Override
		public int hashCode() {
			return choices.hashCode();
		}

		@Override
		public String toString() {
			return "MaterialChoice{choices=" + choices + "}";
		}
	}

	/** Accepts stacks similar to one of the given stacks. */
	class ExactChoice implements RecipeChoice {

		private final List<ItemStack> choices = new ArrayList<>();

		public ExactChoice(ItemStack... choices) {
			this(Arrays.asList(choices));
		}

		public ExactChoice(List<ItemStack> choices) {
			// Air stacks are not rejected here, unlike Bukkit's ExactChoice.
			if (choices.isEmpty()) throw new IllegalArgumentException("Must have at least one choice");
			for (ItemStack s : choices) this.choices.add(s.clone());
		}

		@Override
		public boolean test(ItemStack item) {
			for (ItemStack s : choices) {
				if (s.isSimilar(item)) return true;
			}
			return false;
		}

		@Override
		public ItemStack getItemStack() {
			return choices.get(0).clone();
		}

		@Override
		public ExactChoice clone() {
			return new ExactChoice(choices);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof ExactChoice && ((ExactChoice) o).choices.equals(choices);
		}

		@Override
		public int hashCode() {
			return choices.hashCode();
		}

		@Override
		public String toString() {
			return "ExactChoice{choices=" + choices + "}";
		}
	}
}
