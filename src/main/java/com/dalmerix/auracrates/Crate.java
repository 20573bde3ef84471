/*
 * Loads one crate from its YAML file into an object holding its id, display name, type, key item,
 * rotation range, hologram data and prize list. The constructor does all the reading, and the
 * inner Rotations, HoloData and Prize classes only carry the values it parsed. The key item takes
 * its material and glow from the plugin's main config and its name and lore from the crate file.
 * isKey checks a held item against that key. giveKey hands keys out either as items or as
 * per-player counters in the plugin database.
 */
package com.dalmerix.auracrates;

import com.dalmerix.auraapi.AuraAPI;
import com.dalmerix.auraapi.builders.ItemStackBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class Crate
{
	private AuraCratesPlugin plugin;
	private FileConfiguration config;
	private String id;
	private String name;
	private Type type;
	private ItemStack key;
	private Rotations rotations;
	private HoloData holoData;
	
	/**
	 * Chooses how giveKey delivers keys: PHYSICAL as an item stack, VIRTUAL as a counter in the
	 * plugin database.
	 */
	public enum Key
	{
		PHYSICAL,
		VIRTUAL;
	}
	
	public enum Type
	{
		ROULETTE;
		
		/**
		 * Matching ignores case, and anything that fails, including a null string whose
		 * toUpperCase throws, falls back to ROULETTE.
		 */
		public static Type getType(String type)
		{
			try
			{
				return Type.valueOf(type.toUpperCase());
			}
			catch(Exception e)
			{
				return ROULETTE;
			}
		}
	}
	
	public class Rotations
	{
		private int min;
		private int max;
		private int delay;
		
		public Rotations(int min, int max, int delay)
		{
			this.min = min;
			this.max = max;
			this.delay = delay;
		}
		
		public int getMin()
		{
			return min;
		}
		
		public int getMax()
		{
			return max;
		}
		
		public int getDelay()
		{
			return delay;
		}
		
		/**
		 * Scales a random fraction by the range, rounds it and adds min, giving a value from min
		 * to max inclusive; e.g. min 10, max 20, random 0.47 gives round(4.7) = 5, so 15.
		 */
		public int getRandom()
		{
			return (int) Math.round(Math.random() * (this.max - this.min)) + this.min;
		}
	}
	
	/**
	 * Offsets are relative to the crate block and are passed to the hologram calls in CrateManager
	 * together with the coloured lines.
	 */
	public class HoloData
	{
		private double x;
		private double y;
		private double z;
		private List<String> lines;
		
		public HoloData(double x, double y, double z, List<String> lines)
		{
			this.x = x;
			this.y = y;
			this.z = z;
			this.lines = lines;
		}
		
		public double getOffsetX()
		{
			return x;
		}
		
		public double getOffsetY()
		{
			return y;
		}
		
		public double getOffsetZ()
		{
			return z;
		}
		
		public List<String> getLines()
		{
			return lines;
		}
	}
	
	public class Prize
	{
		private ItemStack icon;
		/**
		 * Kept as the raw number from the crate file; nothing here scales or normalises it against
		 * other prizes.
		 */
		private double chance;
		private List<String> commands;
		
		public Prize(ItemStack icon, double chance, List<String> commands)
		{
			this.icon = icon;
			this.chance = chance;
			this.commands = commands;
		}
		
		public ItemStack getIcon()
		{
			return icon;
		}
		
		public double getChance()
		{
			return chance;
		}
		
		public List<String> getCommands()
		{
			return commands;
		}
	}
	
	private List<Prize> prizes = new ArrayList<Prize>();
	
	public Crate(AuraCratesPlugin plugin, File file)
	{
		FileConfiguration crate = YamlConfiguration.loadConfiguration(file);
		this.plugin = plugin;
		this.config = crate;
		// The id is the file name with ".yml" removed, so "vote.yml" becomes "vote"; this id keys
		// the crate map, the database paths and the key tag.
		this.id = file.getName().replace(".yml", "");
		// The name must be read before the key is built, because the key name, lore and hologram
		// lines substitute {name} with it.
		this.name = crate.getString("general.name");
		this.type = Type.getType(crate.getString("general.type"));
		ItemStackBuilder builder = new ItemStackBuilder(plugin.getConfig().getString("general.keys.physical.material").toUpperCase())
				.setName(crate.getString("general.key.name").replace("{name}", this.name))
				.setLore(AuraAPI.colorList(AuraAPI.colorList(crate.getStringList("general.key.lore"), "{name}", this.name), "{key-name}", crate.getString("general.key.name").replace("{name}", this.name)))
				.setGlowing(plugin.getConfig().getBoolean("general.keys.physical.glowing"));
		
		// At restriction level 2 or higher the crate id is stamped into the key's tag, so isKey
		// can refuse a look-alike key that belongs to another crate.
		if(plugin.getConfig().getInt("general.keys.physical.restriction-level") >= 2)
		{
			builder.setTag(builder.getTag().setString("auracrates.crate", this.id));
		}
		
		this.key = builder.getItem();
		this.rotations = new Rotations(crate.getInt("general.rotation-count.min"), crate.getInt("general.rotation-count.max"), crate.getInt("general.rotation-count.delay"));
		this.holoData = new HoloData(crate.getDouble("general.hologram.offset.x"), crate.getDouble("general.hologram.offset.y"), crate.getDouble("general.hologram.offset.z"), AuraAPI.colorList(crate.getStringList("general.hologram.lines"), "{name}", this.name));
		
		// Walks only the direct children of general.prizes, one Prize per child, in the order the
		// section returns them.
		for(String key : crate.getConfigurationSection("general.prizes").getKeys(false))
		{
			ConfigurationSection prize = crate.getConfigurationSection("general.prizes." + key);
			int amount = prize.getInt("item.amount");
			if(amount < 1) amount = 1;
			// {chance} is filled from the chance as written in the file, e.g. "12.5", while the
			// Prize stores it parsed as a double.
			List<String> lore = AuraAPI.colorList(prize.getStringList("lore"), "{chance}", prize.getString("chance"));
			// The icon is built from the prize section itself, then its lore is replaced by the
			// coloured list.
			this.prizes.add(new Prize(new ItemStackBuilder(prize).setLore(lore).getItem(), prize.getDouble("chance"), prize.getStringList("commands")));
		}
	}
	
	public FileConfiguration getConfig()
	{
		return config;
	}
	
	public String getID()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public Type getType()
	{
		return type;
	}
	
	public boolean isKey(ItemStack key)
	{
		// isSimilar compares type and meta while ignoring stack size, so a stack of five keys
		// still matches the single-item template.
		if(!this.key.isSimilar(key)) return false;
		// At restriction level 2 or higher, the item's tag must also carry this crate's id under
		// "auracrates.crate".
		if(plugin.getConfig().getInt("general.keys.physical.restriction-level") >= 2
				&& !new ItemStackBuilder(key).getTag().getString("auracrates.crate").equals(this.id)) return false;
		
		return true;
	}
	
	public ItemStack getKey()
	{
		return key;
	}
	
	/**
	 * A physical key goes into the inventory when a slot is empty, otherwise it drops at the
	 * player's feet, as do the keys that the inventory has no room for. An offline player gets the
	 * amount as virtual keys instead.
	 */
	public void giveKey(OfflinePlayer p, int amount, Key key)
	{
		if(key == Key.PHYSICAL)
		{
			// Works on a clone so the stored key template keeps its own amount.
			ItemStack item = this.key.clone();
			item.setAmount(amount);
			// firstEmpty returns -1 when every slot is filled, and then the whole stack is dropped
			// instead.
			if(p.isOnline() && p.getPlayer().getInventory().firstEmpty() != -1)
			{
				// addItem returns the stacks it could not fit, and each of these is dropped at the
				// player's location.
				for(ItemStack left : p.getPlayer().getInventory().addItem(item).values())
					p.getPlayer().getLocation().getWorld().dropItem(p.getPlayer().getLocation(), left);
			}
			else if(p.isOnline())
			{
				p.getPlayer().getLocation().getWorld().dropItem(p.getPlayer().getLocation(), item);
			}
			else
			{
				giveKey(p, amount, Key.VIRTUAL);
			}
		}
		else if(key == Key.VIRTUAL)
		{
			if(plugin.isOnlineMode())
			{
				// Adds to the stored count under "virtual-keys.<id>.<uuid>"; a missing entry reads
				// as 0, so 3 stored plus 2 given stores 5.
				plugin.getDatabase().set("virtual-keys." + this.id + "." + p.getUniqueId(), plugin.getDatabase().getInt("virtual-keys." + this.id + "." + p.getUniqueId()) + amount);
			}
			else
			{
				plugin.getDatabase().set("virtual-keys." + this.id + "." + p.getName(), plugin.getDatabase().getInt("virtual-keys." + this.id + "." + p.getName()) + amount);
			}
			// The database is saved after every grant, not in batches.
			plugin.saveDatabase();
		}
	}
	
	public List<Prize> getPrizes()
	{
		return prizes;
	}
	
	public Rotations getRotations()
	{
		return rotations;
	}
	
	public HoloData getHoloData()
	{
		return holoData;
	}
}
