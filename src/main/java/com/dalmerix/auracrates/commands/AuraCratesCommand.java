/*
 * Handles the plugin's admin command and its tab completion. onCommand picks a subcommand from the
 * first argument (reload, keys, convert, set, unset, give, giveall) and falls back to help text
 * for anything else. Crate names are checked by appending ".yml" and asking plugin.getCrate, where
 * a null result means the crate is unknown. Virtual key balances live in the plugin database under
 * "virtual-keys.<crate>.<player>", with the player part being the UUID in online mode and the name
 * otherwise. Every balance or placement change is followed by saveDatabase, updateFile and
 * reloadDatabase, in that order. onTabComplete offers only subcommands that pass the same
 * permission and config checks that onCommand applies.
 */
package com.dalmerix.auracrates.commands;

import com.Zrips.CMI.CMI;
import com.Zrips.CMI.Modules.Holograms.CMIHologram;
import com.dalmerix.auracrates.AuraCratesPlugin;
import com.dalmerix.auracrates.guis.KeyConversion;
import com.dalmerix.auraseries.utils.NBTEditor;
import com.dalmerix.auraseries.utils.Utils;
import com.gmail.filoghost.holographicdisplays.api.Hologram;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Registered as both executor and tab completer, so one instance serves command runs and
 * completions and reads all state through the shared plugin reference.
 */
public class AuraCratesCommand implements CommandExecutor, TabCompleter {
	
	/**
	 * Set once in the constructor; every config, language, crate file, database and hologram
	 * lookup in this class goes through it.
	 */
	private AuraCratesPlugin plugin;
	
	public AuraCratesCommand(AuraCratesPlugin plugin) {
		this.plugin = plugin;
	}
	
	@Override
	public boolean onCommand (CommandSender sender, Command command, String label, String[] args) {
		// This outer gate is checked before any argument is read, so a sender without
		// "auracrates.admin" is refused even the help text; each subcommand then checks its own,
		// narrower permission.
		if(!sender.hasPermission("auracrates.admin")) {
			sender.sendMessage(Utils.chat(plugin.getLang().getString("general.permission-msg")));
			return true;
		}
		// Every branch tests args.length >= 1 before reading args[0]; with no arguments all tests
		// fail and control reaches the help branch at the end.
		if((args.length >= 1) && (args[0].equalsIgnoreCase("reload"))) {
			if(!sender.hasPermission("auracrates.admin.reload")) {
				sender.sendMessage(Utils.chat(plugin.getLang().getString("general.permission-msg")));
				return true;
			}
			// The reload runs the plugin's own lifecycle methods, disable first and then enable,
			// so whatever onDisable tears down is rebuilt from the files by onEnable.
			plugin.onDisable();
			plugin.onEnable();
			sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + "&aSuccessfully reloaded config files!"));
		} else if((args.length >= 1) && (args[0].equalsIgnoreCase("keys")) && (plugin.getConfig().getBoolean("general.keys.virtual.enabled"))) {
			// This branch is only reached while virtual keys are enabled in config; with them
			// disabled, "keys" matches no branch and the sender gets help text instead.
			if(!sender.hasPermission("auracrates.keys")) {
				sender.sendMessage(Utils.chat(plugin.getLang().getString("general.permission-msg")));
				return true;
			}
			if(sender instanceof Player) {
				// A missing crate argument and an unknown crate name both end in the same
				// invalid-crate reply.
				if((args.length >= 2) && (plugin.getCrate(args[1] + ".yml") != null)) {
					int keys = 0;
					// The balance path is built the same way give writes it, by UUID in online
					// mode and by name otherwise; a player with no entry reads 0 from getInt.
					if(plugin.isOnlineMode()) {
						keys = plugin.getDatabase().getInt("virtual-keys." + args[1] + "." + ((Player) sender).getUniqueId());
					} else {
						keys = plugin.getDatabase().getInt("virtual-keys." + args[1] + "." + ((Player) sender).getName());
					}
					// {key-name} is filled with the crate's key name after that name's own {name}
					// has been filled, e.g. key name "{name} Key" with crate name "Vote" shows
					// "Vote Key".
					sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.keys-reply").replace("{keys}", String.valueOf(keys)).replace("{name}", plugin.getCrate(args[1] + ".yml").getString("general.name")).replace("{key-name}", plugin.getCrate(args[1] + ".yml").getString("general.key.name").replace("{name}", plugin.getCrate(args[1] + ".yml").getString("general.name")))));
				} else {
					sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.invalid-crate")));
				}
			} else {
				sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + "&cOnly a player can run this command!"));
			}
		} else if((args.length >= 1) && (args[0].equalsIgnoreCase("convert")) && (plugin.getConfig().getBoolean("general.keys.physical.enabled")) && (plugin.getConfig().getBoolean("general.keys.virtual.enabled")) && (plugin.getConfig().getBoolean("general.keys.conversion-enabled"))) {
			// Convert is only reachable when physical keys, virtual keys and conversion are all
			// enabled; if any of the three is false, the word falls through to help.
			if(!sender.hasPermission("auracrates.convert")) {
				sender.sendMessage(Utils.chat(plugin.getLang().getString("general.permission-msg")));
				return true;
			}
			if(sender instanceof Player) {
				if((args.length >= 2) && (plugin.getCrate(args[1] + ".yml") != null)) {
					sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.gui-open.convertion").replace("{name}", plugin.getCrate(args[1] + ".yml").getString("general.name")).replace("{key-name}", plugin.getCrate(args[1] + ".yml").getString("general.key.name").replace("{name}", plugin.getCrate(args[1] + ".yml").getString("general.name")))));
					// A new KeyConversion GUI is built on each run and given the crate name
					// without the ".yml" suffix and the sending player before it is opened for
					// that player.
					KeyConversion convertGUI = new KeyConversion(plugin);
					convertGUI.setCrate(args[1]);
					convertGUI.setPlayer(((Player) sender));
					convertGUI.openInventory((Player)sender);
				} else {
					sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.invalid-crate")));
				}
			} else {
				sender.sendMessage(Utils.chat("&cOnly a player can run this command!"));
			}
		} else if((args.length >= 1) && (args[0].equalsIgnoreCase("set"))){
			if(!sender.hasPermission("auracrates.admin.set")) {
				sender.sendMessage(Utils.chat(plugin.getLang().getString("general.permission-msg")));
				return true;
			}
			if(sender instanceof Player) {
				if((args.length >= 2) && (plugin.getCrate(args[1] + ".yml") != null)) {
					// With a null transparent set, Bukkit treats only air as see-through, so this
					// returns the first solid block within 6 blocks of the player's view.
					Block block = ((Player)sender).getTargetBlock(null, 6);
					if((block.getType().name() != null) && (block.getType().name() != "AIR")) {
						// The location is rebuilt from the block's integer coordinates, which is
						// the same form unset builds when it looks the hologram up again.
						plugin.createHolo(args[1], new Location(block.getWorld(), block.getX(), block.getY(), block.getZ()));
						sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.set-success").replace("{name}", plugin.getCrate(args[1] + ".yml").getString("general.name")).replace("{key-name}", plugin.getCrate(args[1] + ".yml").getString("general.key.name").replace("{name}", plugin.getCrate(args[1] + ".yml").getString("general.name"))).replace("{x}", String.valueOf(block.getX())).replace("{y}", String.valueOf(block.getY())).replace("{z}", String.valueOf(block.getZ())).replace("{world}", block.getWorld().getName())));
					} else {
						sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.invalid-block")));
					}
				} else {
					sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.invalid-crate")));
				}
			} else {
				sender.sendMessage(Utils.chat("&cOnly a player can run this command!"));
			}
		} else if((args.length >= 1) && (args[0].equalsIgnoreCase("unset"))){
			if(!sender.hasPermission("auracrates.admin.unset")) {
				sender.sendMessage(Utils.chat(plugin.getLang().getString("general.permission-msg")));
				return true;
			}
			if(sender instanceof Player) {
				if((args.length >= 2) && (plugin.getCrate(args[1] + ".yml") != null)) {
					Block block = ((Player)sender).getTargetBlock(null, 6);
					// Placements are kept in the database list "crates" as
					// "<crate>;<world>,<x>,<y>,<z>", e.g. "vote;world,10,64,-5", so the sender
					// must be looking at that exact block and must name the crate that was set
					// there.
					if(plugin.getDatabase().getStringList("crates").contains(args[1] + ";" + block.getWorld().getName() + "," + block.getX() + "," + block.getY() + "," + block.getZ())) {
						// Hologram removal depends on the configured provider; with no provider or
						// an unknown one, no hologram is touched, but the database entry below is
						// still removed.
						if((plugin.getProvider() != null) && (plugin.getProvider().equalsIgnoreCase("HolographicDisplays"))) {
							Hologram holo = (Hologram) plugin.getHologram(new Location(block.getWorld(), block.getX(), block.getY(), block.getZ()));
							holo.delete();
							// The plugin's hologram map is keyed by Location, and the key is
							// rebuilt here from block coordinates so that it matches the one the
							// hologram was stored under.
							plugin.getHolograms().remove(new Location(block.getWorld(), block.getX(), block.getY(), block.getZ()));
						} else if((plugin.getProvider() != null) && (plugin.getProvider().equalsIgnoreCase("CMI"))) {
							CMIHologram holo = (CMIHologram) plugin.getHologram(new Location(block.getWorld(), block.getX(), block.getY(), block.getZ()));
							CMI.getInstance().getHologramManager().removeHolo(holo);
							plugin.getHolograms().remove(new Location(block.getWorld(), block.getX(), block.getY(), block.getZ()));
						}
						// The list is read fresh, the single matching entry is removed, and the
						// whole list is written back under "crates".
						List<String> crates = plugin.getDatabase().getStringList("crates");
						crates.remove((args[1] + ";" + block.getWorld().getName() + "," + block.getX() + "," + block.getY() + "," + block.getZ()));
						plugin.getDatabase().set("crates", crates);
						// Save, then updateFile, then reload: the same three-step sequence follows
						// every database write in this class.
						plugin.saveDatabase();
						plugin.updateFile(null, "database.yml", "database.yml", "virtual-keys");
						plugin.reloadDatabase();
						sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.unset-success").replace("{name}", plugin.getCrate(args[1] + ".yml").getString("general.name")).replace("{key-name}", plugin.getCrate(args[1] + ".yml").getString("general.key.name").replace("{name}", plugin.getCrate(args[1] + ".yml").getString("general.name"))).replace("{x}", String.valueOf(block.getX())).replace("{y}", String.valueOf(block.getY())).replace("{z}", String.valueOf(block.getZ())).replace("{world}", block.getWorld().getName())));
					} else {
						sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.invalid-crate-block")));
					}
				} else {
					sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.invalid-crate")));
				}
			} else {
				sender.sendMessage(Utils.chat("&cOnly a player can run this command!"));
			}
		} else if((args.length >= 1) && (args[0].equalsIgnoreCase("give"))) {
			if(!sender.hasPermission("auracrates.admin.give")) {
				sender.sendMessage(Utils.chat(plugin.getLang().getString("general.permission-msg")));
				return true;
			}
			if((args.length >= 2) && (plugin.getServer().getOfflinePlayer(args[1]) != null)) {
				// The type is refused here when it is missing, or when both key types are enabled
				// and it is neither "physical" nor "virtual"; a type that matches neither enabled
				// branch below gives no key and no reply.
				if((args.length < 3) || (!args[2].equalsIgnoreCase("physical") && plugin.getConfig().getBoolean("general.keys.physical.enabled") && !args[2].equalsIgnoreCase("virtual") && plugin.getConfig().getBoolean("general.keys.virtual.enabled"))) {
					sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.invalid-keyType")));
					return true;
				}
				// Argument layout is give <player> <physical|virtual> <crate> [amount], so the
				// crate name is the fourth argument.
				if((args.length >= 4) && (plugin.getCrate(args[3] + ".yml") != null)) {
					int amount = 1;
					// An amount below 1, or not a number, is ignored, and 1 key is given.
					if((args.length >= 5) && (args[4].matches("\\d+")) && (Integer.valueOf(args[4]) >= 1)) {
						amount = Integer.valueOf(args[4]);
					}
					if((args.length >= 3) && (args[2].equalsIgnoreCase("physical")) && (plugin.getConfig().getBoolean("general.keys.physical.enabled"))) {
						// The material name comes from config and is upper-cased before lookup;
						// the whole amount goes into one stack, e.g. amount 5 gives a single stack
						// of five keys.
						ItemStack item = new ItemStack(Material.getMaterial(plugin.getConfig().getString("general.keys.physical.material").toUpperCase()), amount);
						ItemMeta itemMeta = item.getItemMeta();
						itemMeta.setDisplayName(Utils.chat(plugin.getCrate(args[3] + ".yml").getString("general.key.name").replace("{name}", plugin.getCrate(args[3] + ".yml").getString("general.name"))));
						List<String> lore = new ArrayList<String>();
						for(String l : plugin.getCrate(args[3] + ".yml").getStringList("general.key.lore")) {
							lore.add(Utils.chat(l.replace("{name}", plugin.getCrate(args[3] + ".yml").getString("general.name")).replace("{key-name}", plugin.getCrate(args[3] + ".yml").getString("general.key.name").replace("{name}", plugin.getCrate(args[3] + ".yml").getString("general.name")))));
						}
						itemMeta.setLore(lore);
						// For glowing keys, a level-1 enchantment is added with level restrictions
						// ignored, and HIDE_ENCHANTS keeps it out of the tooltip so that only the
						// glint shows.
						if(plugin.getConfig().getBoolean("general.keys.physical.glowing")) {
							itemMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
							if(item.getType().name() != "BOW") {
								itemMeta.addEnchant(Enchantment.ARROW_INFINITE, 1, true);
							} else {
								itemMeta.addEnchant(Enchantment.PROTECTION_ENVIRONMENTAL, 1, true);
							}
						}
						item.setItemMeta(itemMeta);
						// At restriction level 2 or higher, the item is passed to NBTEditor.set
						// with the crate name and its file name, and the returned stack replaces
						// the one built above.
						if(plugin.getConfig().getInt("general.keys.physical.restriction-level") >= 2) {
							item = NBTEditor.set(item, args[3], args[3] + ".yml", "item", "crate");
						}
						// Only a fully empty slot counts here. Physical keys are always enabled
						// inside this branch, so with no empty slot, or with the player offline, the
						// amount is credited to the player's virtual balance instead. Keys that the
						// inventory has no room for drop at the player's feet.
						if(plugin.getServer().getOfflinePlayer(args[1]).isOnline() && plugin.getServer().getOfflinePlayer(args[1]).getPlayer().getInventory().firstEmpty() != -1) {
							// addItem returns the stacks that did not fit, and each of them is
							// dropped at the player's location.
							for(ItemStack left : plugin.getServer().getOfflinePlayer(args[1]).getPlayer().getInventory().addItem(item).values()) {
								plugin.getServer().getOfflinePlayer(args[1]).getPlayer().getWorld().dropItem(plugin.getServer().getOfflinePlayer(args[1]).getPlayer().getLocation(), left);
							}
						} else {
							if(!plugin.getConfig().getBoolean("general.keys.physical.enabled")) {
								if(plugin.getServer().getPlayer(args[1]) != null) {
									plugin.getServer().getPlayer(args[1]).getWorld().dropItem(plugin.getServer().getPlayer(args[1]).getLocation(), item);
								}
								return true;
							} else {
								if(plugin.isOnlineMode()) {
									// The current balance (0 if absent) is read and the amount
									// added, e.g. 3 stored plus 5 given writes 8.
									plugin.getDatabase().set("virtual-keys." + args[3] + "." + plugin.getServer().getOfflinePlayer(args[1]).getUniqueId(), plugin.getDatabase().getInt("virtual-keys." + args[3] + "." + plugin.getServer().getOfflinePlayer(args[1]).getUniqueId()) + amount);
								} else {
									plugin.getDatabase().set("virtual-keys." + args[3] + "." + plugin.getServer().getOfflinePlayer(args[1]).getName(), plugin.getDatabase().getInt("virtual-keys." + args[3] + "." + plugin.getServer().getOfflinePlayer(args[1]).getName()) + amount);
								}
								plugin.saveDatabase();
								plugin.updateFile(null, "database.yml", "database.yml", "virtual-keys");
								plugin.reloadDatabase();
							}
						}
						// The sender's confirmation names the target and is sent whether the keys
						// went into the inventory or onto the virtual balance.
						sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.gave-key").replace("{name}", plugin.getCrate(args[3] + ".yml").getString("general.name")).replace("{key-name}", plugin.getCrate(args[3] + ".yml").getString("general.key.name").replace("{name}", plugin.getCrate(args[3] + ".yml").getString("general.name"))).replace("{amount}", String.valueOf(amount)).replace("{player}", plugin.getServer().getOfflinePlayer(args[1]).getName())));
						// Only an online target is told of the gift; offline targets receive the
						// keys silently.
						if(plugin.getServer().getOfflinePlayer(args[1]).isOnline()) plugin.getServer().getOfflinePlayer(args[1]).getPlayer().sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.received-key").replace("{name}", plugin.getCrate(args[3] + ".yml").getString("general.name")).replace("{key-name}", plugin.getCrate(args[3] + ".yml").getString("general.key.name").replace("{name}", plugin.getCrate(args[3] + ".yml").getString("general.name"))).replace("{amount}", String.valueOf(amount)).replace("{player}", sender.getName())));
						return true;
					} else if((args.length >= 3) && (args[2].equalsIgnoreCase("virtual")) && (plugin.getConfig().getBoolean("general.keys.virtual.enabled"))) {
						// The virtual branch writes only to the database, so it works the same for
						// offline targets.
						if(plugin.isOnlineMode()) {
							plugin.getDatabase().set("virtual-keys." + args[3] + "." + plugin.getServer().getOfflinePlayer(args[1]).getUniqueId(), plugin.getDatabase().getInt("virtual-keys." + args[3] + "." + plugin.getServer().getOfflinePlayer(args[1]).getUniqueId()) + amount);
						} else {
							plugin.getDatabase().set("virtual-keys." + args[3] + "." + plugin.getServer().getOfflinePlayer(args[1]).getName(), plugin.getDatabase().getInt("virtual-keys." + args[3] + "." + plugin.getServer().getOfflinePlayer(args[1]).getName()) + amount);
						}
						plugin.saveDatabase();
						plugin.updateFile(null, "database.yml", "database.yml", "virtual-keys");
						plugin.reloadDatabase();
						sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.gave-key").replace("{name}", plugin.getCrate(args[3] + ".yml").getString("general.name")).replace("{key-name}", plugin.getCrate(args[3] + ".yml").getString("general.key.name").replace("{name}", plugin.getCrate(args[3] + ".yml").getString("general.name"))).replace("{amount}", String.valueOf(amount)).replace("{player}", plugin.getServer().getOfflinePlayer(args[1]).getName())));
						// Unlike the other replies, this received-key message to the target is
						// sent without the language prefix.
						if(plugin.getServer().getOfflinePlayer(args[1]).isOnline()) plugin.getServer().getOfflinePlayer(args[1]).getPlayer().sendMessage(Utils.chat(plugin.getLang().getString("general.received-key").replace("{name}", plugin.getCrate(args[3] + ".yml").getString("general.name")).replace("{key-name}", plugin.getCrate(args[3] + ".yml").getString("general.key.name").replace("{name}", plugin.getCrate(args[3] + ".yml").getString("general.name"))).replace("{amount}", String.valueOf(amount)).replace("{player}", sender.getName())));
					}
				} else {
					sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.invalid-crate")));
				}
			} else {
				sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.invalid-player")));
			}
		} else if((args.length >= 1) && (args[0].equalsIgnoreCase("giveall"))){
			if(!sender.hasPermission("auracrates.admin.giveall")) {
				sender.sendMessage(Utils.chat(plugin.getLang().getString("general.permission-msg")));
				return true;
			}
			// addresses already handled, used to skip alt accounts
			Map<InetAddress, InetAddress> ips = new ConcurrentHashMap<>();
			// Argument layout is giveall <physical|virtual> <crate> [amount] [alts]; the type
			// check follows the same rule as in give.
			if((args.length < 2) || (!args[1].equalsIgnoreCase("physical") && plugin.getConfig().getBoolean("general.keys.physical.enabled") && !args[1].equalsIgnoreCase("virtual") && plugin.getConfig().getBoolean("general.keys.virtual.enabled"))) {
				sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.invalid-keyType")));
				return true;
			}
			if((args.length >= 3) && (plugin.getCrate(args[2] + ".yml") != null)) {
				int amount = 1;
				// The same amount rule as in give: anything other than a positive digit string
				// leaves the amount at 1.
				if((args.length >= 4) && (args[3].matches("\\d+") && Integer.valueOf(args[3])>= 1)) {
					amount = Integer.valueOf(args[3]);
				}
				if((args.length >= 2) && (args[1].equalsIgnoreCase("physical")) && (plugin.getConfig().getBoolean("general.keys.physical.enabled"))) {
					ItemStack item = new ItemStack(Material.getMaterial(plugin.getConfig().getString("general.keys.physical.material").toUpperCase()), amount);
					ItemMeta itemMeta = item.getItemMeta();
					// Unlike give, the display name here also has {key-name} replaced after
					// {name}.
					itemMeta.setDisplayName(Utils.chat(plugin.getCrate(args[2] + ".yml").getString("general.key.name").replace("{name}", plugin.getCrate(args[2] + ".yml").getString("general.name")).replace("{key-name}", plugin.getCrate(args[2] + ".yml").getString("general.key.name").replace("{name}", plugin.getCrate(args[2] + ".yml").getString("general.name")))));
					List<String> lore = new ArrayList<String>();
					for(String l : plugin.getCrate(args[2] + ".yml").getStringList("general.key.lore")) {
						lore.add(Utils.chat(l.replace("{name}", plugin.getCrate(args[2] + ".yml").getString("general.name")).replace("{key-name}", plugin.getCrate(args[2] + ".yml").getString("general.key.name").replace("{name}", plugin.getCrate(args[2] + ".yml").getString("general.name")))));
					}
					itemMeta.setLore(lore);
					if(plugin.getConfig().getBoolean("general.keys.physical.glowing")) {
						itemMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
						if(item.getType().name() != "BOW") {
							itemMeta.addEnchant(Enchantment.ARROW_INFINITE, 1, true);
						} else {
							itemMeta.addEnchant(Enchantment.PROTECTION_ENVIRONMENTAL, 1, true);
						}
					}
					item.setItemMeta(itemMeta);
					if(plugin.getConfig().getInt("general.keys.physical.restriction-level") >= 2) {
						item = NBTEditor.set(item, args[2], args[2] + ".yml", "item", "crate");
					}
					// The one item built above is handed to every online player in turn.
					for(Player p : plugin.getServer().getOnlinePlayers()) {
						// Address checking applies only when the sender has the alts permission
						// and the fifth argument is absent or not "true" (Boolean.valueOf ignores
						// case); then only the first player seen from each address gets keys and
						// later ones are skipped.
						if((sender.hasPermission("auracrates.admin.giveall.alts")) && ((args.length >= 5) && !Boolean.valueOf(args[4]) || (args.length < 5))) {
							if(ips.get(p.getAddress().getAddress()) != null) {
								continue;
							}
							ips.put(p.getAddress().getAddress(), p.getAddress().getAddress());
						}
						// Players with at least one empty slot get the item, with any overflow
						// dropped at their feet; players with a full inventory get the amount
						// credited to their virtual balance.
						if(p.getInventory().firstEmpty() != -1) {
							for(ItemStack left : p.getInventory().addItem(item).values()) {
								p.getWorld().dropItem(p.getLocation(), left);
							}
						} else {
							if(!plugin.getConfig().getBoolean("general.keys.physical.enabled")) {
								if(plugin.getServer().getPlayer(args[1]) != null) {
									plugin.getServer().getPlayer(args[1]).getWorld().dropItem(plugin.getServer().getPlayer(args[1]).getLocation(), item);
								}
								return true;
							} else {
								// The balance is updated per player and saved right away, so one
								// run can save the database many times.
								if(plugin.isOnlineMode()) {
									plugin.getDatabase().set("virtual-keys." + args[2] + "." + p.getUniqueId(), plugin.getDatabase().getInt("virtual-keys." + args[2] + "." + p.getUniqueId()) + amount);
								} else {
									plugin.getDatabase().set("virtual-keys." + args[2] + "." + p.getName(), plugin.getDatabase().getInt("virtual-keys." + args[2] + "." + p.getName()) + amount);
								}
								plugin.saveDatabase();
								plugin.updateFile(null, "database.yml", "database.yml", "virtual-keys");
								plugin.reloadDatabase();
							}
						}
						// Every player who was not skipped is told of the gift; skipped players
						// get no message.
						p.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.received-all-key").replace("{name}", plugin.getCrate(args[2] + ".yml").getString("general.name")).replace("{key-name}", plugin.getCrate(args[2] + ".yml").getString("general.key.name").replace("{name}", plugin.getCrate(args[2] + ".yml").getString("general.name"))).replace("{amount}", String.valueOf(amount)).replace("{player}", sender.getName())));
					}
					// The sender gets one summary after the loop, with no count of players
					// reached.
					sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.gave-all-key").replace("{name}", plugin.getCrate(args[2] + ".yml").getString("general.name")).replace("{key-name}", plugin.getCrate(args[2] + ".yml").getString("general.key.name").replace("{name}", plugin.getCrate(args[2] + ".yml").getString("general.name"))).replace("{amount}", String.valueOf(amount))));
					return true;
				} else if((args.length >= 2) && (args[1].equalsIgnoreCase("virtual")) && (plugin.getConfig().getBoolean("general.keys.virtual.enabled"))) {
					for(Player p : plugin.getServer().getOnlinePlayers()) {
						// Here the address check has no permission condition: it applies to any
						// sender unless the fifth argument is "true".
						if(((args.length >= 5) && !Boolean.valueOf(args[4]) || (args.length < 5))) {
							if(ips.get(p.getAddress().getAddress()) != null) {
								continue;
							}
							ips.put(p.getAddress().getAddress(), p.getAddress().getAddress());
						}
						if(plugin.isOnlineMode()) {
							plugin.getDatabase().set("virtual-keys." + args[2] + "." + p.getUniqueId(), plugin.getDatabase().getInt("virtual-keys." + args[2] + "." + p.getUniqueId()) + amount);
						} else {
							plugin.getDatabase().set("virtual-keys." + args[2] + "." + p.getName(), plugin.getDatabase().getInt("virtual-keys." + args[2] + "." + p.getName()) + amount);
						}
						// The save sequence runs inside the loop, once per credited player, e.g.
						// 20 online players mean 20 saves and reloads.
						plugin.saveDatabase();
						plugin.updateFile(null, "database.yml", "database.yml", "virtual-keys");
						plugin.reloadDatabase();
						p.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.received-all-key").replace("{name}", plugin.getCrate(args[2] + ".yml").getString("general.name")).replace("{key-name}", plugin.getCrate(args[2] + ".yml").getString("general.key.name").replace("{name}", plugin.getCrate(args[2] + ".yml").getString("general.name"))).replace("{amount}", String.valueOf(amount)).replace("{player}", sender.getName())));
					}
					sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.gave-all-key").replace("{name}", plugin.getCrate(args[2] + ".yml").getString("general.name")).replace("{key-name}", plugin.getCrate(args[2] + ".yml").getString("general.key.name").replace("{name}", plugin.getCrate(args[2] + ".yml").getString("general.name"))).replace("{amount}", String.valueOf(amount))));
					return true;
				}
			} else {
				sender.sendMessage(Utils.chat(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.invalid-crate")));
			}
		} else {
			// Admin help takes precedence over player help; {cmd} becomes the label actually
			// typed, so aliases show correctly, and a sender with neither permission gets no
			// reply.
			if(sender.hasPermission("auracrates.admin.help")) {
				for(String s : plugin.getLang().getStringList("general.admin-help")) {
					sender.sendMessage(Utils.chat(s.replace("{cmd}", label)));
				}
			} else if(sender.hasPermission("auracrates.help")) {
				for(String s : plugin.getLang().getStringList("general.help")) {
					sender.sendMessage(Utils.chat(s.replace("{cmd}", label)));
				}
			}
		}
		// Always returning true keeps Bukkit from printing the command's usage string.
		return true;
	}
	
	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
		// Returning null for other commands, or for senders without the admin permission, leaves
		// Bukkit to offer its default completion of online player names.
		if(command.getName().equalsIgnoreCase("auracrates")) {
			if(!sender.hasPermission("auracrates.admin")) {
				return null;
			}
			ArrayList<String> subCommands = new ArrayList<>();
			// First-argument suggestions apply the same permission and config checks that
			// onCommand uses for each subcommand.
			if(args.length == 1) {
				if(sender.hasPermission("auracrates.admin.reload")) {
					subCommands.add("reload");
				}
				if(sender.hasPermission("auracrates.keys") && plugin.getConfig().getBoolean("general.keys.virtual.enabled")) {
					subCommands.add("keys");
				}
				if(sender.hasPermission("auracrates.convert") && plugin.getConfig().getBoolean("general.keys.physical.enabled") && plugin.getConfig().getBoolean("general.keys.virtual.enabled") && plugin.getConfig().getBoolean("general.keys.conversion-enabled")) {
					subCommands.add("convert");
				}
				if(sender.hasPermission("auracrates.admin.set")) {
					subCommands.add("set");
				}
				if(sender.hasPermission("auracrates.admin.unset")) {
					subCommands.add("unset");
				}
				if(sender.hasPermission("auracrates.admin.give")) {
					subCommands.add("give");
				}
				if(sender.hasPermission("auracrates.admin.giveall")) {
					subCommands.add("giveall");
				}
			} else if((args.length == 2) && (args[0].equalsIgnoreCase("keys")) && (plugin.getConfig().getBoolean("general.keys.virtual.enabled"))) {
				if(sender.hasPermission("auracrates.keys")) {
					// Crate suggestions are the file names in the crates folder with every ".yml"
					// removed, matching the names getCrate expects.
					for(File f : new File(plugin.getDataFolder() + "/crates").listFiles()) {
						subCommands.add(f.getName().replace(".yml", ""));
					}
				}
			} else if((args.length == 2) && (args[0].equalsIgnoreCase("convert")) && (plugin.getConfig().getBoolean("general.keys.physical.enabled")) && (plugin.getConfig().getBoolean("general.keys.virtual.enabled")) && (plugin.getConfig().getBoolean("general.keys.conversion-enabled"))) {
				if(sender.hasPermission("auracrates.convert")) {
					for(File f : new File(plugin.getDataFolder() + "/crates").listFiles()) {
						subCommands.add(f.getName().replace(".yml", ""));
					}
				}
			} else if((args.length == 2) && (args[0].equalsIgnoreCase("set"))) {
				if(sender.hasPermission("auracrates.admin.set")) {
					for(File f : new File(plugin.getDataFolder() + "/crates").listFiles()) {
						subCommands.add(f.getName().replace(".yml", ""));
					}
				}
			} else if((args.length == 2) && (args[0].equalsIgnoreCase("unset"))) {
				if(sender.hasPermission("auracrates.admin.unset")) {
					for(File f : new File(plugin.getDataFolder() + "/crates").listFiles()) {
						subCommands.add(f.getName().replace(".yml", ""));
					}
				}
			} else if((args.length >= 2) && (args[0].equalsIgnoreCase("give"))) {
				if(sender.hasPermission("auracrates.admin.give")) {
					// Position in the command picks the suggestion: player name, then key type,
					// then crate, then amount.
					if(args.length == 2) {
						for(Player p : plugin.getServer().getOnlinePlayers()) {
							subCommands.add(p.getName());
						}
					} else if (args.length == 3) {
						// Key types are suggested only when enabled, unlike the giveall completion
						// below, which always offers both.
						if(plugin.getConfig().getBoolean("general.keys.physical.enabled")) {
							subCommands.add("physical");
						}
						if(plugin.getConfig().getBoolean("general.keys.virtual.enabled")) {
							subCommands.add("virtual");
						}
					} else if (args.length == 4) {
						for(File f : new File(plugin.getDataFolder() + "/crates").listFiles()) {
							subCommands.add(f.getName().replace(".yml", ""));
						}
					} else if (args.length == 5) {
						// Suggests amounts 1 through 63, because the loop stops before 64.
						for(int i = 1;i < 64;i++) {
							subCommands.add(String.valueOf(i));
						}
					}	
				}
			} else if((args.length >= 2) && (args[0].equalsIgnoreCase("giveall"))) {
				if(sender.hasPermission("auracrates.admin.giveall")) {
					if(args.length == 2) {
						subCommands.add("virtual");
						subCommands.add("physical");
					} else if (args.length == 3) {
						for(File f : new File(plugin.getDataFolder() + "/crates").listFiles()) {
							subCommands.add(f.getName().replace(".yml", ""));
						}
					} else if (args.length == 4) {
						for(int i = 1;i < 64;i++) {
							subCommands.add(String.valueOf(i));
						}
					} else if (args.length == 5) {
						// The alts flag is suggested only to senders whose alts permission makes
						// the address check apply in the physical branch.
						if(sender.hasPermission("auracrates.admin.giveall.alts")) {
							subCommands.add("true");
							subCommands.add("false");
						}
					}
				}
			}
			// Sorting compares strings, so amounts come out as "1", "10", "11", … "19", "2" and so
			// on.
			Collections.sort(subCommands);
			return subCommands;
		}
		return null;
	}

}
