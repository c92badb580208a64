/*
 * Handles teleport requests between players. /tpa records a pending request keyed by the target's
 * name, schedules a timeout that clears it, and stamps the sender's cooldown. /tpaccept removes
 * the request and counts down once per second before moving the requester to the accepter. /tpdeny
 * removes the request and notifies the requester. Pending requests and cooldowns live in the
 * plugin's static maps, so each target holds at most one request, and a newer /tpa to the same
 * target replaces the old one. Timeout tasks are kept per target so that a replaced request's
 * timer is cancelled.
 */
package me.sellario.eztpa.commands;

import java.util.HashMap;
import java.util.Map;

import me.sellario.eztpa.EzTPA;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class TpaCommand implements CommandExecutor {

    EzTPA plugin = EzTPA.getInstance();
    Map<String,Long> tpaCooldown = EzTPA.getCooldown();
    Map<String,String> tpaRequests = EzTPA.getRequests();
    /**
     * Timeout task for each target's pending request, keyed by the target's name; this map belongs
     * to this executor instance only.
     */
    Map<String,BukkitTask> tpaTimers = new HashMap<>();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equals("tpa")) { // /tpa handler
            if (sender instanceof  Player) {
                Player p = (Player) sender;
                if (!p.hasPermission("eztpa.overridecooldown")) { // user does not have permission to bypass cooldown
                    int cooldown = plugin.getConfig().getInt("tpa-cooldown");
                    if (tpaCooldown.containsKey(p.getName())) { //is the player in cooldown?
                        long diff = (System.currentTimeMillis() - tpaCooldown.get(p.getName())) / 1000; //gets difference from the timestamp to current timestamp in seconds
                        // With tpa-cooldown 30 and a stamp 12.7 s old, diff is 12 after integer
                        // division, so the player is told 18 seconds remain.
                        if (!(diff >= cooldown)) { // user is in cooldown
                            String message = "&4You must wait &c%time% &4more seconds until you can use that command.";
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&', message.replace("%time%", String.valueOf(cooldown - diff))));
                            return false;
                        }
                    }
                }
                // Any other argument count gets past the cooldown check and returns true without
                // sending anything or stamping the cooldown.
                if (args.length == 1) {
                    Player target = plugin.getServer().getPlayer(args[0]);
                    // Configured in seconds and multiplied by 20 below, because runTaskLater takes
                    // server ticks (20 per second). For example, 60 becomes 1200 ticks.
                    long tpaTimeout = plugin.getConfig().getLong("tpa-timeout");
                    if (target == null) {
                        String message = "&4The player &c%name% &4could not be found";
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', message.replace("%name%", args[0])));
                        return false;
                    }
                    sendRequest(p,target);
                    // put returns the previous timer for this target, which is cancelled so it
                    // cannot end the newer request early.
                    BukkitTask oldTimer = tpaTimers.put(target.getName(), new BukkitRunnable(){
                        public void run(){
                            endRequest(target.getName());
                        }
                    }.runTaskLater(plugin, tpaTimeout * 20));
                    if (oldTimer != null) oldTimer.cancel();
                    // The cooldown starts only after a request was actually sent; an unknown
                    // target returns earlier and leaves it unchanged.
                    tpaCooldown.put(p.getName(), System.currentTimeMillis()); //put the timestamp into the hashmap
                }
                return true;
            }
            sender.sendMessage(ChatColor.RED + "The console has no way of teleporting to people, dumbass.");
            return false;
        }
        if (command.getName().equalsIgnoreCase("tpaccept")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "I'm not sure how anyone was able to send a tpa request to the console.");
                return false;
            } else {
                Player p = (Player) sender;
                if (tpaRequests.containsKey(p.getName())) { // does the player have a tpa request?
                    Player requester = plugin.getServer().getPlayer(tpaRequests.get(p.getName()));
                    // Removed before the countdown starts, so a second /tpaccept or the timeout
                    // cannot act on the same request.
                    tpaRequests.remove(p.getName()); // remove tpa request
                    if(requester != null) {
                        int tpaDuration = plugin.getConfig().getInt("tpa-duration");
                        p.sendMessage(ChatColor.DARK_RED + "Teleporting " + requester.getName() + " to you in " + tpaDuration + " seconds.");
                        // One-element array so the anonymous runnable can decrement a counter
                        // captured from this local.
                        final int[] countdown = {tpaDuration};
                        new BukkitRunnable() { //wait until countdown is done before teleporting
                            public void run() {

                                if (countdown[0] > 0) { // if countdown has not reached zero
                                    p.sendMessage(ChatColor.DARK_RED + "Teleporting in " + countdown[0] + "...");
                                    countdown[0]--;
                                } else if (countdown[0] == 0) {
                                    // Moves the requester to wherever the accepter stands when the
                                    // countdown ends.
                                    requester.teleport(p);
                                    String teleportedMessage = ChatColor.DARK_RED + "Teleported.";
                                    requester.sendMessage(teleportedMessage);
                                    p.sendMessage(teleportedMessage);
                                    cancel();
                                }
                            }
                        }.runTaskTimer(plugin, 0L, 20L);
                    }else{
                        p.sendMessage(ChatColor.DARK_RED + "That player is no longer online or does not exist.");
                    }
                }else{
                    p.sendMessage(ChatColor.DARK_RED + "You have no incoming TPA requests.");
                }
            }
        }
        if (command.getName().equals("tpdeny")) {
            if (sender instanceof Player) {
                Player p = (Player) sender;
                if (tpaRequests.containsKey(p.getName())) {
                    //send request fail message to the owner of current request.
                    Player requester = plugin.getServer().getPlayer(tpaRequests.get(p.getName()));
                    // The request is dropped even when the requester is offline; the confirmations
                    // below are sent only if the requester was found.
                    tpaRequests.remove(p.getName());
                    if (requester != null) {
                        requester.sendMessage(ChatColor.DARK_RED + "Your teleportation request was denied.");
                        p.sendMessage(ChatColor.DARK_RED + "Declined teleportation requests.");
                    }
                }else{
                    p.sendMessage(ChatColor.DARK_RED + "It doesn't seem like you have any requests");
                }
            }else{
                sender.sendMessage(ChatColor.RED + "Honestly, fuck you. You're a dumbass.");
            }
        }
        return true;
    }
    /**
     * Notifies both players and records recipient to sender in the shared map, overwriting any
     * earlier request to the same recipient. The accept and deny hints are added only if the
     * recipient holds the matching permission; otherwise the empty strings leave them out.
     */
    public void sendRequest(Player sender, Player recipient) {
        String sendString = "&4Sending a teleport request to &c%username%";
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', sendString.replace("%username%", recipient.getName())));
        String tpaccept = ""; // create blank var
        String tpdeny = "";
        if (recipient.hasPermission("eztpa.tpaccept")) {
            tpaccept = ChatColor.translateAlternateColorCodes('&', " &4To accept the teleport request, type &c/tpaccept&4.");
        }
        if (recipient.hasPermission("eztpa.tpdeny")) {
            tpdeny = ChatColor.translateAlternateColorCodes('&', " &4To deny the teleport request, type &c/tpdeny");
        }

        String resultMessage = ChatColor.RED + sender.getName() + ChatColor.DARK_RED + " has sent teleportation request to you." + tpaccept + tpdeny; // put it all together
        recipient.sendMessage(resultMessage);
        tpaRequests.put(recipient.getName(), sender.getName()); // put the recipient and the sender into the HashMap
    }
    /**
     * Run by the timeout task. It does nothing if the request was already accepted or denied,
     * since both remove the entry first. The entry is removed even when the requester has gone
     * offline.
     */
    public void endRequest(String recipientName) {
        if (tpaRequests.containsKey(recipientName)) {
            Player requester = plugin.getServer().getPlayer(tpaRequests.get(recipientName));
            if (requester != null) {
                requester.sendMessage(ChatColor.DARK_RED + "Your teleport request timed out.");
            }
            tpaRequests.remove(recipientName);
        }
    }
}
