// Stand-in for the Paper/Bukkit API's HumanEntity: who clicks in an inventory.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface HumanEntity extends CommandSender {
}
