// Stand-in for Bukkit's Command: the server hands one to onCommand; MineSweeper reads none of it.
package org.bukkit.command;

public class Command
{
}
