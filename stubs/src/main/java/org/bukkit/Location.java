// Stand-in for the Paper/Bukkit API's Location: where a player stands (the stand-in server has one world spot).
package org.bukkit;

public class Location {
}
