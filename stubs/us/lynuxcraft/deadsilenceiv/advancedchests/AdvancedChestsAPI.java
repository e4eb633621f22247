// Stand-in for AdvancedChests' API (us.lynuxcraft.deadsilenceiv.advancedchests): chests with several pages of
// storage. Made fresh each time AdvancedChests enables (see standin.plugins.Starters).
package us.lynuxcraft.deadsilenceiv.advancedchests;

public class AdvancedChestsAPI {
	private static ChestManager chestManager = new ChestManager();

	public static ChestManager getChestManager() {
		return chestManager;
	}

	/** Called when AdvancedChests enables. */
	public static void enable() {
		chestManager = new ChestManager();
	}
}
