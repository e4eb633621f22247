/*
 * Handles the `/mt` command and holds static helpers that the command and other menus use.
 * `onCommand` first refuses players in disabled worlds. It then tries the operator-only branches,
 * then the player branches, and opens the guide menu when a player gives no arguments. Most
 * branches match keywords with `contains` rather than `equals`. Branches that do not return let
 * execution fall through to later checks with the same arguments. The helpers cover YAML
 * round-tripping of items and locations, bedrock-friendly left-click menus, thin display-entity
 * cubes and cables, and a foliage recalculation spread across server ticks.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterface;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Mover;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ShipCore;
import com.MT.xxxtrigger50xxx.Devices.VanillaDevice;
import com.MT.xxxtrigger50xxx.Guide.GuideMenu;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.Guide.MinetorioTables;
import com.MT.xxxtrigger50xxx.Guide.TablesMenu;
import com.MT.xxxtrigger50xxx.Pollution.BiterNest;
import com.MT.xxxtrigger50xxx.Pollution.PollutionMap;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;
import com.MT.xxxtrigger50xxx.PowerGrid.PowerGrid;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;
import com.MT.xxxtrigger50xxx.Technology.ResearchLab;
import com.MT.xxxtrigger50xxx.Technology.TechTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MenuType;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Bukkit command executor for the `/mt` command. Apart from the `test` field it keeps no instance
 * state, so every branch reads or changes the static registries of devices, recipes, super chunks
 * and player data.
 */
public class MineCommand implements CommandExecutor
{

    /**
     * Stores the item's Bukkit `serialize()` map under the key `item` in a fresh YAML document and
     * returns the document text. This is the format `deserializeItem` reads back.
     */
    public static String serializeItem(ItemStack item)
    {
        // A new configuration per call keeps each string independent, so concurrent or repeated
        // calls share nothing.
        YamlConfiguration cnfItem = new YamlConfiguration();

        // Then store the serialized item in it.
        cnfItem.set("item", item.serialize());

        return cnfItem.saveToString();
    }

    /**
     * Reverses `serializeItem`: it parses the YAML text and rebuilds the stack from the values of
     * its `item` section.
     */
    public static ItemStack deserializeItem(String strItem)
    {
        YamlConfiguration cnfItem = new YamlConfiguration();

        // First of all load the serialized item string to the newly
        // created configuration
        try {
            cnfItem.loadFromString(strItem);
        } catch (InvalidConfigurationException e) {
            TUMaths.dm("Cannot load item "+e.getMessage());

            // Text that does not parse as YAML is reported through `TUMaths.dm` and turned into an
            // AIR stack instead of an exception, so this path never returns null.
            return new ItemStack(Material.AIR);
        }

        // Text that parses but was not written by `serializeItem` has no `item` section, so
        // `getConfigurationSection` returns null here and the chained `getValues` call throws.
        return ItemStack.deserialize(cnfItem.getConfigurationSection("item").getValues(true));
    }


    /**
     * Same wrapping as `serializeItem`, but for a location's `serialize()` map under the key
     * `location`. `stringLocation` reads this format back.
     */
    public static String locationString(Location location){
        YamlConfiguration cnfItem = new YamlConfiguration();

        // Then store the serialized location in it.
        cnfItem.set("location", location.serialize());

        return cnfItem.saveToString();
    }


    /**
     * Rebuilds a location from text written by `locationString`. It returns null instead of
     * throwing when no location can be read.
     */
    public static Location stringLocation(String locString){
        YamlConfiguration cnfItem = new YamlConfiguration();

        try {
            // A parse exception is caught and ignored, so the null check below is the only guard
            // that decides whether a location comes back.
            cnfItem.loadFromString(locString);
        } catch (InvalidConfigurationException e) {
        }


        // When the loaded document has no `location` section, the method returns null, so every
        // caller must handle a null result.
        if (cnfItem.getConfigurationSection("location") != null)
        {
        return Location.deserialize(cnfItem.getConfigurationSection("location").getValues(true));
        }
        return null;
    }

    /**
     * Converts a vanilla shaped recipe into a Minetorio recipe. The recipe type is chosen by
     * substrings of the device name. The checks run in order and a later match overwrites an
     * earlier one. For example, `Basic-Assembler` gives BASIC, `Advanced-Assembler` gives
     * ADVANCED, and `Crafting-Table` matches none and stays NONE.
     */
    private void copyRecipe(ShapedRecipe sr, String device, Player player)
    {
        MTRecipe.RecipeType type = MTRecipe.RecipeType.NONE;
        if (device.contains("Basic"))
        {
            type = MTRecipe.RecipeType.BASIC;
        }
        if (device.contains("Advanced"))
        {
            type = MTRecipe.RecipeType.ADVANCED;
        }
        if (device.contains("Crude"))
        {
            type = MTRecipe.RecipeType.CRUDE;
        }
        // The new `MTRecipe` is not kept in a variable, so the constructor call is the whole
        // effect here. The result stack and the shaped ingredient list come straight from the
        // vanilla recipe, and the name comes from `RecipeUtils.getNextCustomRecipeName` for that
        // result.
        new MTRecipe(sr.getResult(), RecipeUtils.getShapedIngredients(sr), type, false, RecipeUtils.getNextCustomRecipeName(sr.getResult()));


        MineUtil.sendMessage(player, "Recipe has been copied over to Minetorio");
    }

    BlockDisplay test;
    /**
     * Dispatches on the argument count and on keywords. Operator branches run first, and any of
     * them that does not return lets the same arguments reach the player branches below. Returning
     * true means handled. Returning false makes Bukkit show the command's usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {

        // Only players are checked against `MineMain.disabledWorlds`. Console senders have no
        // world and skip this guard.
        if (sender instanceof Player && MineMain.disabledWorlds.contains(((Player)sender).getWorld().getName()))
        {
            MineUtil.sendWarning(((Player)sender), "Minetorio is disabled in this world!");
            return true;
        }

        // Operator-only commands. Some of them, such as give, cast the sender to Player and so
        // assume an in-game operator.
        if (sender.isOp()){
            if (args.length == 1) {
                // With exactly one argument, any word containing `saveall` triggers the regular
                // save routine early. The two-argument `saveall instant` form below calls
                // `Device.saveAll` instead.
                if (args[0].contains("saveall")){
                   Device.saveAllDevices();
                   MineUtil.sendMessage(sender, "Automated saving triggered early.");
                   return true;
                }
                else if (args[0].equals("cruderecipe"))
                {
                   RecipeUtils.addCrudeRecipe();
                   return true;
                }
                else if (args[0].contains("updateheadrecipes"))
                {
                   // Rebuilds each recipe's result from its Minetorio item key so that changed
                   // item definitions (for example new head textures) reach stored recipes.
                   // Recipes with no result, or with a result that has no Minetorio key, are
                   // skipped.
                   for (MTRecipe recipe : MTRecipe.allRecipes.values())
                   {
                       if (recipe.getResult() == null)
                       {
                           continue;
                       }
                       String key = MineItems.getMTItemKey(recipe.getResult());
                       if (key == null)
                       {
                           continue;
                       }
                       // A fresh stack is built from the persistent-data key and then given the
                       // old result's amount. A recipe that produced 4 keeps producing 4 of the
                       // updated item.
                       ItemStack updateStack = MineItems.getIndustrialItemByPDC(key);
                       updateStack.setAmount(recipe.getResult().getAmount());
                       recipe.setCraft(updateStack);
                   }
                    return true;
                }
            }
            // This runs only when the one-argument branches above did not return, so `saveall
            // instant` is reached only with two or more arguments.
            if (args.length >= 2) {
                if (args[0].contains("saveall") && args[1].contains("instant")){
                   Device.saveAll();
                   MineUtil.sendMessage(sender, "Devices are saving now!");
                   return true;
                }
            }
            //string contains: /mt goto ship {input}
            if (args.length >= 3) {
                // The ship name is every argument from index 2 on, joined with single spaces. For
                // example, `/mt goto ship Star Runner` searches for `Star Runner`. The comparison
                // uses `equals`, so case and spacing must match the name exactly.
                if (args[0].contains("goto") && args[1].contains("ship")){
                   String shipTarget = args[2];
                   for (int i = 3; i < args.length; i++)
                   {
                       shipTarget=shipTarget+" "+args[i];
                   }
                   // The first ShipCore whose name matches wins, and the sender is teleported to
                   // the core's location.
                   for (Device device : Device.getDevicesREADONLY())
                   {
                       if (device instanceof ShipCore)
                       {
                           ShipCore core = ((ShipCore) device);
                           if (core.getShipName().equals(shipTarget))
                           {
                               ((Player)sender).teleport(core.getLocation());
                               return true;
                           }
                       }
                   }
                   MineUtil.sendWarning(sender, "No ship could be found with that name.");
                   // Returning false here also makes Bukkit print the command's usage after the
                   // warning.
                   return false;
                }
            }
            //string contains: /mt give {player} {input} {amount}
            if (args.length >= 3) {
                // Trace of `/mt give Steve Iron Plate 32`. The args are [give, Steve, Iron, Plate,
                // 32]. The loop builds `Iron Plate 32` and leaves `targetAmount` as `32`. The
                // numeric suffix is then cut to give `Iron Plate`, and `givenAmount` becomes 32.
                if (args[0].contains("give")) {
                    String target = args[1];
                    Player targetPlayer = Bukkit.getPlayer(target);
                    // The target must be online. An unknown name falls to the warning at the end
                    // of this branch.
                    if (targetPlayer != null && targetPlayer.isOnline()) {
                        String targetItem = args[2];
                        // `targetAmount` ends up as the last argument after the item name, or null
                        // when the item is a single word with no amount. For example, `/mt give
                        // Steve Wrench` gives one item.
                        String targetAmount = null;
                        for (int i = 3; i < args.length; i++) {
                            targetItem = targetItem + " " + args[i];
                            targetAmount = args[i];
                        }
                        int givenAmount = 1;
                        if (targetAmount != null && TUMaths.containsOnlyNumber(targetAmount))
                        {
                            // Removes the space and the number from the joined name so the amount
                            // is not part of the lookup name.
                            targetItem = targetItem.replace(" "+targetAmount, "");
                        }
                        String lastArg = args[args.length-1];
                        if (lastArg != null && TUMaths.containsOnlyNumber(lastArg))
                        {
                            // The amount comes only from the final argument. Any other final word
                            // leaves the default of 1.
                            givenAmount = Integer.valueOf(lastArg);
                        }
                        // Tech cards are looked up by tech name rather than item name. For
                        // example, `/mt give Steve techcard A B` strips the `techcard ` prefix and
                        // looks up `A B` with `TechTree.getTechDesc`.
                        if (args[2].contains("techcard")) {
                            targetItem = targetItem.replace("techcard ", "");

                            if (TechTree.getTechDesc(targetItem) != null)
                            {
                                ItemStack techCard = MineItems.getTechCard(targetItem);
                                techCard.setAmount(givenAmount);
                                targetPlayer.getInventory().addItem(techCard);
                                MineUtil.sendMessage(sender, "Tech card given");
                                return true;
                            }
                            else
                            {
                                MineUtil.sendWarning(sender, "No tech card found by the name of " + targetItem + ".");
                                return true;
                            }
                        }
                        // Ordinary items match when the display name with colour codes removed
                        // equals the typed name exactly, case included. Items with no meta or no
                        // display name can never match.
                        for (ItemStack possible : ItemMenu.getAllItems()) {
                            if (possible.getItemMeta() == null || !possible.getItemMeta().hasDisplayName()) {
                                continue;
                            }
                            if (targetItem.equals(ChatColor.stripColor(possible.getItemMeta().getDisplayName())))
                            {
                                possible.setAmount(givenAmount);
                                // `addItem` returns the stacks that did not fit. These are dropped
                                // at the player's feet so nothing is lost when the inventory is
                                // full.
                                Map<Integer, ItemStack> leftover = targetPlayer.getInventory().addItem(possible);

                                if (!leftover.isEmpty())
                                {
                                    leftover.values().forEach(item -> {
                                        targetPlayer.getWorld().dropItemNaturally(targetPlayer.getLocation(), item);
                                    });
                                }
                                MineUtil.sendMessage(sender, "Item given");
                                return true;
                            }
                        }
                        // This warning and the one for a missing player do not return, so
                        // execution continues into the player section below with the same
                        // arguments.
                        MineUtil.sendWarning(sender, "Could not find any minetorio item by the name of "+targetItem+".");
                    } else {
                        MineUtil.sendWarning(sender, "Player could not be found.");
                    }
                }
            }
        }

        //Player Arguments
        if (sender instanceof Player) {
            // Player-only commands. The no-argument case falls to the `else` at the end, which
            // opens the guide.
            Player player = (Player) sender;

            if (args.length > 0) {
                // The bedrock menu is operator-only, takes exactly one argument, and matches by
                // substring.
                if (player.isOp() && args.length == 1) {
                    if (args[0].contains("bedrock")) {
                        openBedrockMenu(player);
                        return true;
                    }
                }
                  if (args.length >= 2) {
                      // `/mt public true` or `/mt public false` switches access to the device
                      // under the crosshair. Any other second word does nothing, but the branch
                      // still returns true so no usage text appears.
                      if (args[0].contains("public")) {
                          if (args[1].equals("true") || args[1].equals("false")) {
                              // `getTargetBlockExact(5)` only finds a block within five blocks of
                              // the player's eyes. When nothing is that close, the player is told
                              // to move closer.
                              Block block = player.getTargetBlockExact(5);
                              if (block != null) {
                                  Device d = Device.getDevice(block);
                                  if (d != null) {
                                      // Only the UUID stored as the placer may change the setting.
                                      // A device with no recorded placer refuses everyone.
                                      if (d.getPlacerUUID() != null && d.getPlacerUUID().equals(player.getUniqueId())) {
                                          boolean value = Boolean.valueOf(args[1]);
                                          String now = "Private";
                                          if (value) {
                                              now = "Public";
                                          }
                                          MineUtil.sendMessage(sender, "The device is now " + now + "!");
                                          d.setPublic(value);
                                      }
                                      else
                                      {
                                          MineUtil.sendWarning(player, "Only the placer of this device can change this setting.");
                                      }
                                  } else {
                                      MineUtil.sendWarning(player, "You must be looking at a device when using this command.");
                                  }
                              } else {
                                  MineUtil.sendWarning(player, "You will need to be closer to the block your trying to change.");
                              }
                          }
                          return true;
                      }
                      if (args[0].contains("occlusion")) {
                         // `Boolean.valueOf` treats every word except a case-insensitive `true` as
                         // false. So `/mt occlusion yes` turns occlusion off.
                         boolean value = Boolean.valueOf(args[1]);
                         PlayerData pd = PlayerData.getPlayerData(player.getUniqueId().toString());
                         pd.setUsingOcclusion(value);
                         if (value) {
                             MineUtil.sendMessage(sender, "Device occlusion turned on!");
                         } else {
                             MineUtil.sendMessage(sender, "Device occlusion turned off!");
                         }
                         return true;
                      }
                      // `/mt copy recipe hand <device>` copies the vanilla shaped recipe of the
                      // held item into Minetorio. The device word must be one of three exact,
                      // case-sensitive names.
                      if (player.isOp() && args.length == 4 && args[0].equals("copy") && args[1].equals("recipe") && args[2].equals("hand"))
                      {
                          String device = args[3];
                          if (!device.equals("Crafting-Table") && !device.equals("Basic-Assembler") && !device.equals("Advanced-Assembler"))
                          {
                              MineUtil.sendWarning(player, "The target recipe type must be a crafting-table, basic-assembler or advanced-assembler.");
                              return true;
                          }
                          // The held stack is cloned before its amount is set to 1, so the
                          // player's real stack is left unchanged.
                          ItemStack hand = player.getInventory().getItemInMainHand().clone();
                          hand.setAmount(1);
                          ArrayList<ShapedRecipe> allRecipes = new ArrayList<>();
                          for (Recipe recipe : new ArrayList<>(Bukkit.getRecipesFor(hand)))
                          {
                              if (recipe instanceof ShapedRecipe)
                              {
                                  ShapedRecipe sr = (ShapedRecipe) recipe;
                                  // Only recipes whose result is similar to the held item (same
                                  // type and meta, amount ignored) are kept. Recipes for a plain
                                  // item of the same material are dropped when the held item has
                                  // custom meta.
                                  if (!hand.isSimilar(recipe.getResult()))
                                  {
                                      continue;
                                  }
                                  allRecipes.add(sr);
                              }
                          }
                          // With one candidate the recipe is copied at once. With several, the
                          // player picks one in chat. With none, the player is warned and false is
                          // returned.
                          if (allRecipes.size() == 1)
                          {
                              copyRecipe(allRecipes.get(0), device, player);
                              return true;
                          }
                          else if (allRecipes.size() > 1)
                          {
                              // The run of blank lines pushes earlier chat out of view so the
                              // numbered list stands alone.
                              player.sendMessage(" ");
                              player.sendMessage(" ");
                              player.sendMessage(" ");
                              player.sendMessage(" ");
                              player.sendMessage(" ");
                              player.sendMessage(" ");
                              player.sendMessage(" ");
                              player.sendMessage(" ");
                              player.sendMessage(" ");
                              player.sendMessage(" ");
                              player.sendMessage(MineItems.yellowBold()+"Multiple Recipes Found");
                              player.sendMessage(" ");
                              // Choices are numbered from 0 in list order. The same numbers are
                              // keys in `choices`, so the number the player types maps straight
                              // back to a recipe.
                              int num = 0;
                              HashMap<Integer, ShapedRecipe> choices = new HashMap<>();
                              for (ShapedRecipe recipe : allRecipes)
                              {
                                  player.sendMessage(MineItems.goldBold()+""+ChatColor.UNDERLINE+""+num);
                                  for (char car : recipe.getChoiceMap().keySet())
                                  {
                                      // Each ingredient key letter is printed with its
                                      // RecipeChoice `toString` text. The `ExactChoice{choices=`
                                      // and `MaterialChoice{choices=` prefixes are cut off for
                                      // readability.
                                      player.sendMessage(ChatColor.WHITE+"  "+car+": "+String.valueOf(recipe.getChoiceMap().get(car)).replace("ExactChoice{choices=", "").replace("MaterialChoice{choices=", ""));

                                  }
                                  choices.put(num, recipe);
                                  num++;
                              }
                              player.sendMessage(" ");
                             // A local ChatInput subclass lets the chat callback reach the
                             // effectively final `choices`, `device` and `player` of this call.
                             class chatInput extends ChatInput
                              {
                                  public chatInput(String startMessage, boolean numbersonly) {
                                      super(startMessage, numbersonly);
                                  }

                                  @Override
                                  public void inputAction(String message)
                                  {
                                      // The input was started with the numbers-only flag. A number
                                      // missing from `choices`, such as 7 when only 0 and 1 were
                                      // listed, aborts with a warning instead of copying.
                                      int value = Integer.valueOf(message);
                                      if (choices.containsKey(value))
                                      {
                                          copyRecipe(choices.get(value), device, player);
                                      }
                                      else
                                      {
                                          MineUtil.sendWarning(player, "You did not enter a number from the list, process aborted.");
                                      }
                                  }
                              }
                              chatInput input = new chatInput(ChatColor.GREEN+"Enter the number in chat to copy that recipe.", true);
                              player.playSound(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
                              // Starting the input hands the player's next chat message to
                              // `inputAction` instead of copying anything now, so this branch
                              // returns before any recipe is created.
                              input.start(player);
                              return true;
                          }
                          MineUtil.sendWarning(player, "No recipe was found for the item your holding.");
                          return false;
                      }

                      if (args.length == 3) {
                          if (player.isOp()) {
                              // `/mt set <anything> <n>` sets the dissipation of the super chunk
                              // the player stands in. The second argument is not read, and a
                              // non-numeric third argument makes `Integer.valueOf` throw.
                              if (args[0].contains("set")) {
                                 SuperChunk sc = SuperChunk.getSuperChunk(player.getLocation());
                                 sc.setDissapation(Integer.valueOf(args[2]));
                                 player.sendMessage("Updated dissapation of super chunk..");
                                  return true;
                              }
                          }
                      }
                 }
                // Single-argument player commands. Checks are substring-based and several do not
                // return, so a word can trigger more than one branch.
                if (args.length == 1) {
                    if (args[0].contains("craft")) {
                       // The portable crafter opens only while at least one Portable Crafter item
                       // is in the inventory. The item is checked for, not used up.
                       if (TUMaths.hasStackAmount(player.getInventory(), MineItems.getIndustrialItem("Portable Crafter"), 1)) {
                           openPortableCrafter(player);
                       }
                       else {
                           MineUtil.sendWarning(player, "You need to have a portable crafter in your inventory to use this command!");
                       }
                        return true;
                    }
                    if (args[0].contains("needs")) {
                      // Clears the needed-items display kept in this player's PlayerData.
                      PlayerData pd = PlayerData.getPlayerData(player.getUniqueId().toString());
                      pd.clearGroceryDisplay(player);
                        MineUtil.sendMessage(sender, "Cleared item list.");
                      return true;
                    }
                   if (args[0].contains("enterdebug")) {
                       PlayerData pd = PlayerData.getPlayerData(player.getUniqueId().toString());
                    // Flips the per-player debug flag, so each use toggles it.
                    pd.debugMode = !pd.debugMode;
                    if (pd.debugMode) {
                        MineUtil.sendMessage(sender, "Entered debug mode.");
                    }
                    else {
                        MineUtil.sendMessage(sender, "Left debug mode.");
                    }
                    return true;
                  }

                  // Operator single-argument tools. Most of them follow and do not return.
                  if (player.isOp()) {
                       if (args[0].contains("tables")) {
                           TablesMenu.openTablesMenu(player);
                           return true;
                       }
                      if (args[0].contains("oilbarrel")) {
                          ItemStack barrel = MineItems.getIndustrialItem("Liquid Barrel");
                          // Gives a Liquid Barrel whose lore marks it as storing PETROL. No return
                          // follows, so later keyword checks still run.
                          TUItems.addLore(barrel, MineUtil.colon("Stored", "PETROL"));
                          player.getInventory().addItem(barrel);
                      }
                      if (args[0].contains("removepoll")) {
                        // Zeroes both the current and the lifespan pollution of the player's super
                        // chunk and of each neighbour returned by `getNeibors(true)`.
                        SuperChunk sc = SuperChunk.getSuperChunk(player.getLocation());
                        sc.setLifeSpanPollution(0);
                        sc.setPollution(0);
                        for (SuperChunk nearby : sc.getNeibors(true)) {
                            nearby.setLifeSpanPollution(0);
                            nearby.setPollution(0);
                        }
                        player.sendMessage("Reset pollution to zero in super chunk and nearby ones.");
                        return true;
                      }
                      if (args[0].contains("removeallpoll")) {
                          // Same reset as `removepoll`, applied to every known super chunk in
                          // every world.
                          for (SuperChunk nearby : SuperChunk.getAllSuperChunks()) {
                              nearby.setLifeSpanPollution(0);
                              nearby.setPollution(0);
                          }
                          player.sendMessage("Reset pollution to zero in ALL super chunks.");
                          return true;
                     }
                    if (args[0].contains("killnests")) {
                        // Sets the block of every device named `Biter Nest` to AIR. This branch
                        // runs before the `nest` check, so `killnests` returns before it would
                        // also match `nest`.
                        for (Device d : Device.getDevices("Biter Nest")) {
                            d.getLocation().getBlock().setType(Material.AIR);
                        }
                        return true;
                    }
                    if (args[0].contains("next")) {
                        // Teleports to the first Biter Nest in registry order and does not return.
                        // The later checks still run.
                        for (Device d : Device.getDevicesREADONLY()) {
                            if (d.getName().equals("Biter Nest")) {
                                player.teleport(d.getLocation());
                                break;
                            }
                        }
                    }
                    if (args[0].contains("nest")) {
                        // Creates a BiterNest at the player's block and runs its `compute` step.
                        Block b = player.getLocation().getBlock();
                        BiterNest nest = new BiterNest(b.getLocation(), true);
                        nest.compute();
                    }
                    if (args[0].contains("space")) {
                        Location original = player.getLocation();
                        // Only X and Z are scaled by 8 into the world `MT_world_space`, while Y,
                        // yaw and pitch stay the same. Standing at x 100, z -40 lands at x 800, z
                        // -320.
                        double x = original.getX() * 8;
                        double y = original.getY();
                        double z = original.getZ() * 8;
                        float yaw = original.getYaw();
                        float pitch = original.getPitch();
                        World world = Bukkit.getWorld("MT_world_space");
                        Location tp = new Location(world, x, y, z, yaw, pitch);
                        player.teleport(tp);
                        return true;
                    }
                    if (args[0].equals("resample")){
                        // Clears the stored biome samples of every super chunk so each one samples
                        // its biomes again.
                        for (SuperChunk sc : SuperChunk.getAllSuperChunks())
                        {
                            sc.clearSampleBiomes();
                        }
                        player.sendMessage("All super chunks will now resample their biomes and their current ones have been reset.");
                    }
                    // Scales recipes by four. Recipes whose result is a base component have their
                    // output multiplied, so 2 Iron Plates becomes 8. All other recipes have each
                    // Minetorio ingredient multiplied, so 3 of an industrial part becomes 12,
                    // while vanilla ingredients stay the same. Running it twice scales by sixteen.
                    if (args[0].equals("debug2")) {
                        for (MTRecipe recipe : MTRecipe.allRecipes.values()) {
                            boolean baseComp = isBaseComp(recipe.getResult());
                            if (baseComp)
                            {
                                ItemStack newCraft = recipe.getResult().clone();
                                newCraft.setAmount(newCraft.getAmount()*4);
                                recipe.setCraft(newCraft);
                            }
                            else {

                                // The amounts are changed on the stacks in this list, and the list
                                // is written back with `setIngredients`.
                                ArrayList<ItemStack> ingredients = new ArrayList<>(recipe.getIngredients());
                                for (ItemStack stack : ingredients)
                                {
                                    if (MineItems.isIndustrialItem(stack))
                                    {
                                        stack.setAmount(stack.getAmount()*4);
                                    }
                                }
                                recipe.setIngredients(ingredients);
                            }
                        }
                    }
                    if (args[0].equals("debug3"))
                    {
                        ItemStack stack = player.getInventory().getItemInMainHand();
                        // Tags the held item with custom model data 9403 and an item model key
                        // built from the same text. It then adds the item and a left-scroll stack
                        // to the inventory.
                        stack = TUItems.setModelData(stack,9403);
                        ItemMeta im = stack.getItemMeta();
                        im.setItemModel(NamespacedKey.fromString("9403"));
                        stack.setItemMeta(im);
                        player.getInventory().addItem(stack);
                        player.getInventory().addItem(MineUtil.getLeftScollingStack());
                        return true;
                    }

                    if (args[0].equals("debug4"))
                    {
                        // Re-applies each nearby block display's transformation with a 10-tick
                        // interpolation starting at once, using a 5-block box around the player.
                        for (Entity e : player.getNearbyEntities(5,5,5))
                        {
                            if (e instanceof BlockDisplay)
                            {
                                BlockDisplay bd = ((BlockDisplay) e);
                                bd.setInterpolationDuration(10);
                                bd.setInterpolationDelay(0);
                                bd.setTransformation(bd.getTransformation());
                                TUMaths.dm("found");
                            }
                        }
                    }

                    if (args[0].equals("debug"))
                    {
                        Chunk chunk = player.getLocation().getChunk();
                        World world = chunk.getWorld();

                        // Shifting a chunk coordinate left by 4 multiplies it by 16 to give the
                        // chunk's first block coordinate. Chunk 3 starts at block 48, and chunk -2
                        // starts at -32.
                        int chunkX = chunk.getX() << 4;
                        int chunkZ = chunk.getZ() << 4;

                        for (int x = 0; x < 16; x++) {
                            for (int z = 0; z < 16; z++) {
                                int worldX = chunkX + x;
                                int worldZ = chunkZ + z;

                                // Get the highest non-air block at this X, Z
                                int baseY = world.getHighestBlockYAt(worldX, worldZ);
                                // The loop walks all 256 columns of the chunk and looks at the
                                // highest block and the block above it.
                                Block baseBlock = world.getBlockAt(worldX, baseY, worldZ);
                                Block aboveBlock = world.getBlockAt(worldX, baseY + 1, worldZ);

                                // Choose the block above if it's not air
                                Block highest = aboveBlock.getType() != Material.AIR ? aboveBlock : baseBlock;

                                Material type = highest.getType();

                                // Only log the correct type for this column (optional: first match only)
                                if (Tag.LEAVES.isTagged(type)) {
                                   TUMaths.dm( "LEAVES: " + type);
                                } else if (Tag.SMALL_FLOWERS.isTagged(type)
                                        || Tag.FLOWERS.isTagged(type)
                                        || type == Material.TORCHFLOWER
                                        || type == Material.GRASS_BLOCK
                                ||  type == Material.FERN
                                || type == Material.SHORT_GRASS
                                || type == Material.TALL_GRASS) {
                                }
                            }
                        }
                    }

                    // Recomputes foliage for every super chunk in the player's world, spread
                    // across 20×60×60 = 72000 ticks. That is one hour at 20 ticks per second.
                    if (args[0].equals("foliageallupdate"))
                    {
                        ArrayList<SuperChunk> activeChunks = new ArrayList<>();
                        for (SuperChunk sc : SuperChunk.getAllSuperChunks())
                        {
                            // `sc.world` holds a world name, so it is compared with the player's
                            // world name.
                            if (!sc.world.equals(player.getWorld().getName()))
                            {
                                continue;
                            }
                            activeChunks.add(sc);
                        }
                       TUMaths.dm("Starting updates on all super chunkss " + activeChunks.size());

                        updateFoliageUpdateOverTime(activeChunks, 20 * 60 * 60);
                    }

                    // Recomputes foliage only around online players, spread over one minute.
                    if (args[0].equals("foliagenearupdate"))
                    {
                        ArrayList<SuperChunk> activeChunks = new ArrayList<>();

                        for (Player players : Bukkit.getOnlinePlayers())
                        {
                            Location loc = players.getLocation();
                            int playerChunkX = loc.getChunk().getX();
                            int playerChunkZ = loc.getChunk().getZ();

                            // Get the corresponding SuperChunk coordinates
                            int playerSuperX = Math.floorDiv(playerChunkX, 3);
                            // `floorDiv` by 3 converts a chunk coordinate into a super chunk
                            // coordinate, rounding toward negative infinity. Chunk 5 gives 1, and
                            // chunk -1 gives -1, where plain division would give 0.
                            int playerSuperZ = Math.floorDiv(playerChunkZ, 3);

                            // A radius of 3 covers a 7×7 block of 49 super chunks around each
                            // player.
                            int superRange = 3; // Search radius in SuperChunk units
                            for (int sx = playerSuperX - superRange; sx <= playerSuperX + superRange; sx++)
                            {
                                for (int sz = playerSuperZ - superRange; sz <= playerSuperZ + superRange; sz++)
                                {
                                    SuperChunk sc = SuperChunk.getSuperChunk(sx, sz, loc.getWorld().getName());

                                    // `getSuperChunk` can return null for coordinates that have no
                                    // super chunk. The `contains` check skips super chunks already
                                    // added for another nearby player.
                                    if (sc != null && !activeChunks.contains(sc))
                                    {
                                        activeChunks.add(sc);
                                    }
                                }
                            }
                        }

                       TUMaths.dm("Starting updates on tagged super chunks " + activeChunks.size());

                        // Spread out the foliage update over 60 seconds (1200 ticks)
                        updateFoliageUpdateOverTime(activeChunks, 20 * 60);
                    }

                  }

                  // These menu keywords are checked independently, with no returns. They also run
                  // for non-operators.
                  if (args[0].contains("map")) {
                      PollutionMap.openPollutionMap(player);
                }

                if (args[0].contains("menu")) {
                   MainMenu.openGuideMenu(player, MainMenu.MAIN);
                }
                if (args[0].contains("items")) {
                  ItemMenu.openItemMenu(player);
                }
                if (args[0].contains("research")) {
                   ResearchLab.openResearchSelect(player, null);
                }
                if (args[0].contains("guide")) {
                    GuideMenu.openGuideMenu(player, true);
                }
                if (args[0].contains("sharing")) {
                    PlayerData.openFactorySharing(player);
                }
                if (args[0].contains("recipes")) {
                    RecipeUtils.openRecipeViewer(player, MTRecipe.RecipeType.NONE, "Main Menu", null, false);
                }
                if (args[0].contains("config")) {
                    // The config editor opens only for operators. For other players the keyword
                    // does nothing.
                    if (player.isOp())
                    {
                        ConfigEditor.openConfigEditor(player);
                    }
                }
                  // Prints the help list. Operators see an admin section first.
                  if (args[0].contains("commands")) {
                      player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
                      player.closeInventory();
                      player.sendMessage("");
                      player.sendMessage("");
                      player.sendMessage(ChatColor.GOLD+""+ChatColor.BOLD+"---Command Options---");
                      player.sendMessage("");
                      // The admin section lists only part of the operator tools, and its lines
                      // come from the static `sendMessage` helper below.
                      if (player.isOp())
                      {
                          player.sendMessage(MineItems.whiteBold()+" --ADMIN ONLY-- ");
                          sendMessage(player, "config", "Opens the in game config editor.");
                          sendMessage(player, "items", "Opens a menu containing all MT items.");
                          sendMessage(player, "default recipes", "Populates all of the default recipes that are missing.");
                          sendMessage(player, "default tables", "Populates all of the default tables that are missing.");
                          sendMessage(player, "device count", "Gives you a count of all of the devices on the server.");
                          sendMessage(player, "wipe recipes", "Wipes all of the recipes");
                          sendMessage(player, "reset recipes", "Wipes all of the recipes and populates them to defaults.");
                          sendMessage(player, "create rz type amount", "Create a resource zone where your standing with a desired amount. Example type, RAW_IRON");
                          sendMessage(player, "remove rz", "Removes the first rz that your standing in.");

                          player.sendMessage(MineItems.whiteBold()+" --PLAYERS-- ");
                      }
                      // An empty command string renders as `/mt ` with no keyword.
                      sendMessage(player, "", "Shows a list of commands.");
                      sendMessage(player, "menu", "Opens the main menu.");
                      sendMessage(player, "items", "Opens the item menu.");
                      sendMessage(player, "research", "Opens the research menu.");
                      sendMessage(player, "guide", "Opens the guide menu.");
                      sendMessage(player, "recipes", "Opens a menu for viewing recipes.");
                      sendMessage(player, "needs", "Clears the needed items list.");
                      sendMessage(player, "todo", "Opens your todo book!");
                      sendMessage(player, "order itemName amount", "Puts in a logistic robot order to the closest roboport.");
                  }
            }
                if (args.length == 2)
                {
                    // `/mt device count` tallies registered devices by name. Movers and vanilla
                    // devices come from their own registries and are reported as separate totals.
                    if (args[0].contains("device") && args[1].contains("count"))
                    {
                        HashMap<String, Integer> devs = new HashMap<>();
                        for (Device device : Device.getDevices())
                        {
                            // Each name starts at 1 the first time it is seen and is then
                            // increased by one. Two furnaces and one drill give `Furnace: 2` and
                            // `Drill: 1`.
                            if (devs.containsKey(device.getName()))
                            {
                                devs.put(device.getName(), devs.get(device.getName())+1);
                            }
                            else
                            {
                                devs.put(device.getName(), 1);
                            }
                        }
                        player.sendMessage("DEVICE : COUNT");
                        // The keys are copied to a list before printing, so the tally map is not
                        // iterated directly. The order follows HashMap iteration and is not
                        // sorted.
                        for (String dev : new ArrayList<>(devs.keySet()))
                        {
                            player.sendMessage(dev+": "+String.valueOf(devs.get(dev)));
                        }
                        player.sendMessage("Movers: "+Mover.getMovers().size());
                        player.sendMessage("VanillaDevice: "+ VanillaDevice.getAllVanillaDevices().size());
                    }
                }

                if (args.length == 1 && args[0].equalsIgnoreCase("take")){
                    // Adds the player's UUID to `MinetorioListener.logisticRemovalCommand`. The
                    // message tells the player the next inventory clicks choose the items for
                    // roboports to take.
                    MinetorioListener.logisticRemovalCommand.add(player.getUniqueId());
                    MineUtil.sendMessage(player, "Open your inventory and click the items you want the nearest roboports to take.");
                    return true;
                }

                // `/mt order <item words> [amount]` orders items from roboports. Only the first
                // nearby shared grid that has a Roboport is used, and that grid either succeeds or
                // fails the whole order.
                if (args.length >= 2 && args[0].equalsIgnoreCase("order"))
                {
                    // Looks for power grids shared with this player within 100 blocks of the
                    // player.
                    ArrayList<PowerGrid> grids = Device.getNearbySharedGrids(player.getUniqueId(), player.getLocation(), 100);
                    for (PowerGrid grid : grids)
                    {
                        if (!grid.hasDevice("Roboport"))
                        {
                            continue;
                        }
                        String target = args[1];
                        // Joins the words between the first item word and the last argument. The
                        // last argument is treated as the amount. For `/mt order Iron Plate 150`
                        // the target becomes `Iron Plate`.
                        for (int i = 2; i < args.length-1; i++)
                        {
                            target = target+" "+args[i];
                        }
                        // With exactly three arguments and a non-numeric last word, the loop above
                        // would drop that word. So the name is rebuilt from both words: `/mt order
                        // Iron Plate` targets `Iron Plate` with an amount of 1.
                        if (args.length == 3 && !TUMaths.containsOnlyNumber(args[args.length-1]))
                        {
                            //This is a check for meta data that has names separated by spaces without numbers. IDK a 100% automatic check so, this is the workaround
                            target = args[1]+" "+args[2];
                        }
                        ItemStack stack = null;
                        // The name is first tried as a vanilla Material, then as a Minetorio item.
                        // A Minetorio match replaces a vanilla one.
                        Material wantedType = Material.matchMaterial(target);
                        if (wantedType != null)
                        {
                            stack = new ItemStack(wantedType);
                        }
                        ItemStack mtItem = MineItems.getIndustrialItem(target);
                        if (mtItem != null)
                        {//Always take priority over the regular item
                            stack = mtItem;
                        }
                        if (stack != null)
                        {
                            stack.setAmount(1);
                            // The amount is set to 1 first, and changed only when the last
                            // argument is purely numeric. `/mt order stone` therefore orders one.
                            if (TUMaths.containsOnlyNumber(args[args.length-1]))
                            {
                                stack.setAmount(Integer.valueOf(args[args.length-1]));
                            }
                            // Orders larger than one stack are split into full-stack requests plus
                            // a remainder. For 150 items with a stack size of 64: orders = 2,
                            // leftOver = 150 − 128 = 22. This sends two requests of 64 and one of
                            // 22.
                            if (stack.getAmount() > stack.getMaxStackSize())
                            {
                                int startingAmount = stack.getAmount();
                                int stackSize = stack.getMaxStackSize();
                                int orders = stack.getAmount()/stack.getMaxStackSize();
                                int leftOver = startingAmount - (orders*stackSize);
                                stack.setAmount(stack.getMaxStackSize());
                                for (int i = 0; i < orders; i++)
                                {
                                    // Each full-stack request gets its own clone, because the same
                                    // stack object is later cut down to the remainder.
                                    grid.getPlayerLogistics().addLogisticRequest(player, stack.clone());
                                }
                                stack.setAmount(leftOver);
                            }
                            // The remainder is sent only when it is above zero. An exact multiple,
                            // such as 128, sends just the two full requests.
                            if (stack.getAmount() > 0)
                            {
                                grid.getPlayerLogistics().addLogisticRequest(player, stack);
                            }
                            MineUtil.sendMessage(player, "Order placed at nearest roboport!");
                            return true;
                        }
                        // The warning names only `args[1]`, the first word of the requested item.
                        MineUtil.sendWarning(player, "No item could be found by the name of "+args[1]);
                        return false;
                    }
                    // Reached when no nearby shared grid has a Roboport, including when there are
                    // no grids at all.
                    MineUtil.sendWarning(player, "No Roboport nearby for order.");
                    return false;
                }


                  // Operator administration commands that take two, four or five arguments.
                  if (player.isOp()){
                    if (args.length == 2) {
                        if (args[0].contains("reload") && args[1].contains("config"))
                        {
                           // Reloads the plugin config through `MineMain.initConfig`.
                           MineMain.initConfig();
                           MineUtil.sendMessage(player, "Config has been reloaded from the config file.");
                        }
                        if (args[0].contains("unlock"))
                        {
                            PlayerData pd = PlayerData.getPlayerData(player.getUniqueId().toString());
                            // Tech names are typed with dashes in place of spaces. `/mt unlock
                            // A-B` unlocks `A B` for the calling player only.
                            pd.unlockTech(args[1].replace("-", " "));
                        }
                        if (args[0].contains("default") && args[1].contains("recipes")) {
                            RecipeUtils.addDefaultDeviceRecipes();
                            player.sendMessage(ChatColor.GREEN + "Default recipes have been populated.");
                        }
                        if (args[0].contains("default") && args[1].contains("tables")) {
                            // The populated markers and every category's table list are cleared
                            // before `populateDefaults`, so every default is added again. The
                            // tables are then saved and loaded back from storage.
                            MinetorioTables.table.alreadyPopulated.clear();
                            for (TablesMenu.Category cat : TablesMenu.tables.keySet())
                            {
                                TablesMenu.tables.get(cat).clear();
                            }
                            MinetorioTables.populateDefaults();
                            MinetorioTables.table.saveTables();
                            MinetorioTables.table.loadTables();
                            player.sendMessage(ChatColor.GREEN + "Default tables have been populated.");
                            return true;
                        }
                        if (args[0].contains("reset") && args[1].contains("recipes"))
                        {
                            // Reset is a wipe followed by the default device recipes. `wipe
                            // recipes` below does only the first step.
                            RecipeUtils.wipeRecipeData();
                            RecipeUtils.addDefaultDeviceRecipes();
                            player.sendMessage(ChatColor.GREEN + "All MT recipes have been wiped and repopulated with defaults.");
                        }
                        if (args[0].contains("wipe") && args[1].contains("recipes"))
                        {
                            RecipeUtils.wipeRecipeData();
                            player.sendMessage(ChatColor.GREEN + "All MT recipes have been wiped.");
                        }
                        if (args[0].equals("remove") && args[1].equals("rz"))
                        {
                            // Removes the resource zone that `getNearResourceZone` returns for the
                            // player's position.
                            ResourceZone rz = ResourceZone.getNearResourceZone(player.getLocation());
                            rz.removeResourceZone();
                            MineUtil.sendMessage(player, "Resource zone has been removed");
                        }
                    }
                    else if (args.length == 5 && args[0].contains("create") && args[1].contains("rz"))
                    {
                        // `/mt create rz <type> <amount> <radius>`. For example, `/mt create rz
                        // RAW_IRON 5000 10` makes a raw-iron zone holding 5000 with radius 10. A
                        // non-numeric amount or radius makes `Integer.valueOf` throw.
                        String type = args[2];
                        int amount = Integer.valueOf(args[3]);
                        int radius = Integer.valueOf(args[4]);
                        ItemStack stack = null;
                        boolean isOil = false;
                        // The type word `hand` uses the held stack itself. A type containing `OIL`
                        // makes an oil zone represented by a bucket. Any other word is resolved as
                        // a Material name.
                        if (type.contains("hand"))
                        {
                            stack = player.getInventory().getItemInMainHand();
                        }
                        else if (!type.contains("OIL"))
                        {
                            Material mat = Material.matchMaterial(type);
                            if (mat != null)
                            {
                                stack = new ItemStack(mat);
                            }
                            // `URANIUM` is mapped to the Minetorio Uranium Ore item. This replaces
                            // any vanilla material match.
                            if (type.equals("URANIUM"))
                            {
                                stack = MineItems.getIndustrialItem("Uranium Ore");
                            }
                        }
                        else
                        {
                            isOil = true;
                            stack = new ItemStack(Material.BUCKET);
                        }
                        // An unknown type creates nothing and returns true without a message.
                        if (stack == null)
                        {
                            return true;
                        }
                        ResourceZone rz = new ResourceZone(player.getLocation(), stack);
                        if (isOil)
                        {
                            // Oil zones have their stored liquid set to OIL in addition to the
                            // bucket stack.
                            rz.setStoredLiquid(Device.LiquidType.OIL);
                        }
                        rz.setStoredResource(amount);
                        rz.changeZoneSize(radius);
                        player.sendMessage(ChatColor.GREEN+"New resource zone created");
                    }
                    else if (args.length == 4 && args[0].contains("create") && args[1].contains("rz"))
                    {
                        // The four-argument form `/mt create rz <amount> <radius>` always uses the
                        // held item. `TUItems.isValid` rejects an empty hand.
                        if (TUItems.isValid(player.getInventory().getItemInMainHand())) {
                            int amount = Integer.valueOf(args[2]);
                            int radius = Integer.valueOf(args[3]);
                            ResourceZone rz = new ResourceZone(player.getLocation(), player.getInventory().getItemInMainHand());
                            rz.setStoredResource(amount);
                            rz.changeZoneSize(radius);
                            player.sendMessage(ChatColor.GREEN+"New resource zone created");
                        }
                        else
                        {
                            player.sendMessage(ChatColor.GREEN+"You cannot create a resource zone for air. The item held in your hand is the type of resource zone that will be created.");
                        }
                    }
                    // `/mt create craftl <liquid> <amount>` gives a water bucket named
                    // `LIQUID:<liquid>:<amount>`. This name is the marker the recipe maker reads
                    // for liquid ingredients. The amount must be purely numeric.
                    if (args.length == 4 && args[0].contains("create") && args[1].contains("craftl") && TUMaths.containsOnlyNumber(args[3]))
                    {
                        String liquid = args[2];
                        int amount = Integer.valueOf(args[3]);
                        ItemStack stack = TUItems.createItem(Material.WATER_BUCKET, "LIQUID:" + liquid + ":" + amount);
                        player.getInventory().addItem(stack);
                        MineUtil.sendWarning(player, "Liquid bucket given, use this in the recipe maker for a recipe to use the target liquid. Keep in liquid recipes can only be used in the advanced assembler.");
                    }
                }

                      } else {
            // `/mt` with no arguments reopens the guide menu at its `Last` page.
            MainMenu.openGuideMenu(player, "Last");
        }
        }
        // Reached by every path that did not return earlier, including handled commands that have
        // no return. Bukkit then shows the usage text.
        return false;
    }

    /**
     * Builds a hollow cube from six thin ItemDisplay panels around `center` and returns them in
     * the order east, west, south, north, top, bottom. Each panel is 2×halfSize wide and high and
     * 0.01 thick, placed halfSize from the centre along its axis. For halfSize 0.5 that gives 1×1
     * panels at ±0.5.
     */
    public static List<ItemDisplay> spawnSixSidedDisplayCube(Location center, ItemStack glassItem, double halfSize) {
        List<ItemDisplay> displays = new ArrayList<>();
        World world = center.getWorld();
        // The panel's size is set through the scale, so the item model is stretched to the face
        // size instead of being placed at its own size.
        float faceSize = (float)(halfSize * 2); // Width and height of each face

        // Tiny thickness for super thin panels
        float thickness = 0.01f;

        // East Face (+X)
        displays.add(spawnFace(world, center.clone().add(halfSize, 0, 0), glassItem,
                new Vector3f(thickness, faceSize, faceSize),
                new Quaternionf().rotateY((float) Math.toRadians(90)),0,90 ));

        // West Face (-X)
        displays.add(spawnFace(world, center.clone().add(-halfSize, 0, 0), glassItem,
                new Vector3f(thickness, faceSize, faceSize),
                new Quaternionf().rotateY((float) Math.toRadians(-90)),0,90));

        // South Face (+Z)
        displays.add(spawnFace(world, center.clone().add(0, 0, halfSize), glassItem,
                new Vector3f(faceSize, faceSize, thickness),
                new Quaternionf(),0,0)); // No rotation needed

        // North Face (-Z)
        displays.add(spawnFace(world, center.clone().add(0, 0, -halfSize), glassItem,
                new Vector3f(faceSize, faceSize, thickness),
                new Quaternionf().rotateY((float) Math.toRadians(180)),0,0));

        // Top Face (+Y)
        displays.add(spawnFace(world, center.clone().add(0, halfSize, 0), glassItem,
                new Vector3f(faceSize, thickness, faceSize),
                new Quaternionf().rotateX((float) Math.toRadians(-90)),90,0)); // Lie it flat

        // Bottom Face (-Y)
        displays.add(spawnFace(world, center.clone().add(0, -halfSize, 0), glassItem,
                new Vector3f(faceSize, thickness, faceSize),
                new Quaternionf().rotateX((float) Math.toRadians(90)),90,0)); // Lie it flat

        return displays;
    }

    /**
     * Spawns one panel. The yaw and pitch are written onto the given location before spawning,
     * which changes the caller's location object. The cube method passes clones, so its `center`
     * is not affected.
     */
    private static ItemDisplay spawnFace(World world, Location location, ItemStack item, Vector3f scale, Quaternionf rotation, int pitch, int yaw) {
        location.setPitch(pitch);
        location.setYaw(yaw);
        ItemDisplay display = (ItemDisplay) world.spawnEntity(location, org.bukkit.entity.EntityType.ITEM_DISPLAY);
        display.setItemStack(item.clone());
        // FIXED billboard keeps the panel at its own orientation instead of turning to face each
        // viewer.
        display.setBillboard(org.bukkit.entity.Display.Billboard.FIXED);

        // The panel's rotation is applied as the left rotation, with a zero translation and an
        // identity right rotation.
        display.setTransformation(new Transformation(
                new Vector3f(0, 0, 0),      // Translation (centered at Y=0)
                rotation,                   // Rotation
                scale,                      // Scale: W (X), H (Y), L (Z)
                new Quaternionf()           // Right Rotation
        ));

        return display;
    }

    /**
     * Formats one help line as `/mt <command> || <desc>`, with a gold command, a black separator
     * and italic white text.
     */
    public static void sendMessage(Player player, String command, String desc)
    {
        player.sendMessage(ChatColor.GOLD+"/mt "+command+ ChatColor.BLACK+" || "+ChatColor.WHITE+ChatColor.ITALIC+desc);
    }

    /**
     * Opens a 6-row, left-click-only item browser. Slots 0–44 scroll through
     * `ItemMenu.getAllItems()`. The bottom row holds gold panes, a left scroll at 47, a return
     * button at 49 and a right scroll at 51.
     */
    public static void openBedrockItems(Player player)
    {
        ItemStack pane = MainMenu.createGoldPane();
        ArrayList<ItemStack> allItems = ItemMenu.getAllItems();
        // The local subclass reads `allItems` directly, so the list is fixed when the menu opens.
        class leaderScroller extends TUInterfaceScrolling
        {
            public leaderScroller(String name, int rows) {
                super(name, rows);
            }

            @Override
            public ItemStack defineScrolling(int i) {
                // `defineScrolling` receives an index into the item list. Past the end it returns
                // null, leaving that slot empty on the last page.
                if (allItems.size() > i)
                {
                    return allItems.get(i);
                }
                return null;
            }

            @Override
            public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
                player.playSound(player, Sound.BLOCK_LAVA_POP, 0.5f, 1f);
                // Clicking puts a clone of the clicked slot's item on the cursor. The player gets
                // a copy and the menu keeps its item.
                event.setCursor(event.getCurrentItem().clone());
            }
        }
        leaderScroller face = new leaderScroller(ChatColor.GOLD+""+ChatColor.BOLD+"Bedrock Item Menu", 6);

        // Fills 45–53 with panes, except 47, 49 and 51, which are kept for the controls added
        // below.
        for (int i = 45; i <= 53; i++)
        {
            if (i == 47 || i == 51 || i == 49)
            {
                continue;
            }
            face.addComponent(new TUIComponent(i, pane));
        }

        ArrayList<Integer> scrollingSlots = new ArrayList<>();
        // The first 45 slots (five rows of nine) are the scrolling area.
        for (int j = 0; j <= 44; j++)
        {
            scrollingSlots.add(j);
        }
        face.setScrollingSlots(scrollingSlots);

        class returnButton extends TUIComponent
        {
            public returnButton(int slot, ItemStack linkStack) {
                super(slot, linkStack);
            }

            @Override
            public void onLeftClick(Player player) {
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1,1);
                MineCommand.openBedrockMenu(player);
            }
        }
        // The return button goes back to the bedrock hub menu.
        returnButton returnButt = new returnButton(49, MainMenu.createReturnArrow());
        TUIComponent leftScroller = MineUtil.createLeftScroll(47);
        TUIComponent rightScroller = MineUtil.createRightScroll(51);
        face.addComponent(returnButt);
        face.addComponent(leftScroller);
        face.addComponent(rightScroller);
        // The scroll components are added as ordinary components and also registered as the scroll
        // controls. `updateScrolling` then fills the first page before the interface opens.
        face.setLeftComp(leftScroller);
        face.setRightComp(rightScroller);
        face.updateScrolling();
        face.openInterface(player);
    }

    /**
     * Same browser as `openBedrockItems`, but it lists `MineItems.getAllTechCards()` and has its
     * own title.
     */
    public static void openBedrockTechItems(Player player)
    {
        ItemStack pane = MainMenu.createGoldPane();
        ArrayList<ItemStack> allItems = MineItems.getAllTechCards();
        class leaderScroller extends TUInterfaceScrolling
        {
            public leaderScroller(String name, int rows) {
                super(name, rows);
            }

            @Override
            public ItemStack defineScrolling(int i) {
                if (allItems.size() > i)
                {
                    return allItems.get(i);
                }
                return null;
            }

            @Override
            public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
                player.playSound(player, Sound.BLOCK_LAVA_POP, 0.5f, 1f);
                event.setCursor(event.getCurrentItem().clone());
            }
        }
        leaderScroller face = new leaderScroller(ChatColor.GOLD+""+ChatColor.BOLD+"Bedrock Techcard Menu", 6);

        for (int i = 45; i <= 53; i++)
        {
            // Slot 53 is skipped here as well as the control slots, so the bottom-right corner
            // stays empty instead of showing a pane.
            if (i == 47 || i == 51 || i == 49 || i == 53)
            {
                continue;
            }
            face.addComponent(new TUIComponent(i, pane));
        }

        ArrayList<Integer> scrollingSlots = new ArrayList<>();
        for (int j = 0; j <= 44; j++)
        {
            scrollingSlots.add(j);
        }
        face.setScrollingSlots(scrollingSlots);

        class returnButton extends TUIComponent
        {
            public returnButton(int slot, ItemStack linkStack) {
                super(slot, linkStack);
            }

            @Override
            public void onLeftClick(Player player) {
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1,1);
                MineCommand.openBedrockMenu(player);
            }
        }
        returnButton returnButt = new returnButton(49, MainMenu.createReturnArrow());
        TUIComponent leftScroller = MineUtil.createLeftScroll(47);
        TUIComponent rightScroller = MineUtil.createRightScroll(51);
        face.addComponent(returnButt);
        face.addComponent(leftScroller);
        face.addComponent(rightScroller);
        face.setLeftComp(leftScroller);
        face.setRightComp(rightScroller);
        face.updateScrolling();
        face.openInterface(player);
    }


    /**
     * Opens the 3-row bedrock hub. A Paper button at slot 12 opens the item browser, and a Brewing
     * Stand button at 14 opens the tech card browser. Both respond to left click.
     */
    public static void openBedrockMenu( Player player)
    {
        TUInterface guideInterface = new TUInterface(MineItems.goldBold()+"Minetorio Bedrock", 3);

        // The arguments 0 and 18 are the first slots of the top and bottom rows. Slots 9 and 17
        // are given panes separately to frame the middle row.
        MainMenu.fillRowWithGoldPanes(guideInterface, 0);
        MainMenu.fillRowWithGoldPanes(guideInterface, 18);
        class itemsButton extends TUIComponent
        {
            public itemsButton(int slot, ItemStack linkStack) {
                super(slot, linkStack);
            }

            @Override
            public void onLeftClick(Player player) {
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1,1);
                openBedrockItems(player);
            }
        }
        itemsButton items = new itemsButton(12,
        TUItems.createItem(Material.PAPER, MineItems.goldBold()+"Minetorio Items"));
        guideInterface.addComponent(items);

        class techCardButton extends TUIComponent
        {
            public techCardButton(int slot, ItemStack linkStack) {
                super(slot, linkStack);
            }

            @Override
            public void onLeftClick(Player player) {
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1,1);
                openBedrockTechItems(player);
            }
        }
        techCardButton techButt = new techCardButton(14,
        TUItems.createItem(Material.BREWING_STAND, MineItems.goldBold()+"Minetorio Techcards"));
        guideInterface.addComponent(techButt);
        guideInterface.addComponent(new TUIComponent(9, MainMenu.createGoldPane()));
        guideInterface.addComponent(new TUIComponent(17, MainMenu.createGoldPane()));

        // The info component at 22 sits in the bottom row, which was already filled with gold
        // panes.
        guideInterface.addComponent(MineUtil.createInfoComponent(22, "This is a menu thats useful for bedrock players! It will only use left click! Though it is be more basic then other menus."));
        guideInterface.openInterface(player);
    }

    /**
     * Opens a vanilla crafting grid titled `Portable Crafter` without a crafting table block, and
     * plays an open sound.
     */
    public static void openPortableCrafter(Player player)
    {
        player.openInventory(MenuType.CRAFTING.create(player, "Portable Crafter"));
        player.playSound(player, Sound.BLOCK_EYEBLOSSOM_OPEN, 1f, 1f);
    }


    /**
     * Draws a sagging line from `start` to `end` as `segments` stretched stone block displays.
     * Each point is a linear blend of the two ends and is then lowered by slack × sin(π·t). The
     * sag is zero at both ends and largest in the middle. With 4 segments and a slack of 1, the
     * sags at t = 0, 0.25, 0.5, 0.75 and 1 are 0, 0.707, 1, 0.707 and 0.
     */
    public void createWoolCable(Location start, Location end, int segments, double slack) {
        World world = start.getWorld();
        // Without a world nothing can be spawned, so the method returns before any work.
        if (world == null) return;

        Vector startVec = start.toVector();
        Vector endVec = end.toVector();

        for (int i = 0; i < segments; i++) {
            // `t1` and `t2` are the start and end fractions of segment i. Casting to double avoids
            // integer division, which would make every fraction 0.
            double t1 = i / (double) segments;
            double t2 = (i + 1) / (double) segments;

            // Lerp: start × (1 − t) + end × t. The vectors are cloned so the base vectors stay
            // unchanged across iterations.
            Vector point1 = startVec.clone().multiply(1 - t1).add(endVec.clone().multiply(t1));
            Vector point2 = startVec.clone().multiply(1 - t2).add(endVec.clone().multiply(t2));

// Apply a single downward sag
            point1.setY(point1.getY() - slack * Math.sin(Math.PI * t1));
            // Both endpoints of a segment get their own sag, so neighbouring segments share a
            // point and the curve stays continuous.
            point2.setY(point2.getY() - slack * Math.sin(Math.PI * t2));


            Vector direction = point2.clone().subtract(point1);
            // The segment length becomes the Z scale, so each block is stretched to span exactly
            // the distance between its two points.
            float length = (float) direction.length();

            // The display is spawned at the midpoint of the two sagged points.
            Vector mid = point1.clone().midpoint(point2);
            Location spawnLoc = mid.toLocation(world);

            // Spawn the BlockDisplay
            BlockDisplay display = (BlockDisplay) world.spawnEntity(spawnLoc, EntityType.BLOCK_DISPLAY);

            // Pick a block for the cable
            display.setBlock(Bukkit.createBlockData(Material.STONE));

            // Set transformation: no translation, stretched along Z to the segment length
            Vector3f translation = new Vector3f(0, 0, 0);
            // The rotation aims the display's local +Z axis along the segment direction. This
            // matches the Z-only stretch in the scale.
            Quaternionf leftRotation = getQuaternionFromVector(direction);
            org.joml.Vector3f scale = new org.joml.Vector3f(1.0f, 1.0f, length);
            Quaternionf rightRotation = new Quaternionf();

            Transformation transformation = new Transformation(translation, leftRotation, scale, rightRotation);

            display.setTransformation(transformation);
        }
    }

    /**
     * Turns a direction into a rotation that maps +Z onto it, using Bukkit's yaw and pitch. A
     * direction of (1, 0, 0) gives a yaw of 270°. `rotateY(-270°)`, which equals +90°, turns +Z
     * into +X, and a pitch of 0 adds nothing.
     */
    public Quaternionf getQuaternionFromVector(Vector dir) {
        // Get yaw and pitch from the direction vector
        Location temp = new Location(null, 0, 0, 0);
        temp.setDirection(dir); // Sets yaw/pitch to match direction

        // In radians
        float yaw = (float) Math.toRadians(temp.getYaw());
        // A positive Bukkit pitch means looking down. `rotateX` with that angle tilts +Z toward
        // −Y, so a pitch of 90° points the result straight down.
        float pitch = (float) Math.toRadians(temp.getPitch());

        // Quaternion: first yaw (around Y), then pitch (around X)
        Quaternionf q = new Quaternionf()
                .rotateY(-yaw)  // Bukkit's yaw is clockwise, so negate
                .rotateX(pitch);
        return q;
    }

    /**
     * Runs `determineFoliageValue` on every super chunk in the list, spread evenly over
     * `durationTicks`. It runs through a timer that fires every tick from the next tick onward.
     * The list is read by index while the task runs, so it must not change until the task
     * finishes.
     */
    public static void updateFoliageUpdateOverTime(List<SuperChunk> superChunks, long durationTicks)
    {
        // An empty list or a non-positive duration starts no task. This also avoids dividing by
        // zero below.
        if (superChunks.isEmpty() || durationTicks <= 0)
        {
            return;
        }

        // `total` is read once, so the amount of work is fixed when the task is scheduled.
        final int total = superChunks.size();

        // `tick` and `processed` are fields of the anonymous runnable, so they persist between
        // runs and belong to this one update only.
        new BukkitRunnable() {
            long tick = 0;
            int processed = 0;

            @Override
            public void run()
            {
                tick++;
                // The target grows in proportion to elapsed time. With 300 chunks over 1200 ticks,
                // tick 4 targets 1, tick 600 targets 150 and tick 1200 targets 300, so every chunk
                // is done by the last tick.
                int targetProcessed = (int) ((tick / (double) durationTicks) * total);

                // Progress is logged whenever the processed count is a multiple of 200.
                if (TUMaths.isMultipleOf(processed, 200))
                {
                    TUMaths.dm(processed+"/"+total);
                }

                // Only process the number of superchunks required for this tick
                while (processed < targetProcessed && processed < total)
                {
                    // The loop catches up to the target, so a tick may process zero chunks, one
                    // chunk, or several when chunks outnumber ticks.
                    SuperChunk sc = superChunks.get(processed);
                    sc.determineFoliageValue();
                    processed++;
                }

                // The task cancels itself once the full duration has passed. By then
                // `targetProcessed` has reached `total`.
                if (tick >= durationTicks)
                {
                   TUMaths.dm("Foliage update complete");
                    cancel();
                }
            }
        }.runTaskTimer(MineMain.getPlugin(), 0, 1);
    }

    /**
     * True only for Iron Plate, Copper Plate, Copper Cable and Steel Plate, the base components
     * whose recipe outputs the `debug2` command scales.
     */
    public static boolean isBaseComp(ItemStack stack)
    {
        if (MineItems.isIndustrialItem(stack, "Iron Plate") ||  MineItems.isIndustrialItem(stack, "Copper Plate") ||  MineItems.isIndustrialItem(stack, "Copper Cable") ||  MineItems.isIndustrialItem(stack, "Steel Plate"))
        {
            return true;
        }
        return false;
    }


}
