// Example: the server's part (load and enable the plugin, 20 ticks, players join and leave),
// then the friends API called as another plugin would, each result printed.
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import de.fendenia.friend.friendapi.FriendAPI.MySQL;
import de.fendenia.friend.friendapi.FriendPlayer;

public class Example {

    public static void main(String[] args) throws Exception {
        UUID steveId = UUID.fromString("853c80ef-3c37-49fd-aa49-938b674adae6");
        UUID alexId = UUID.fromString("ec561538-f3fd-461d-aff5-086b22154bce");
        // Builds the plugin named as main in plugin.yml; it connects in a task it schedules, so
        // nothing is connected until the ticks below.
        JavaPlugin plugin = Bukkit.loadPlugin();
        plugin.onEnable();
        Bukkit.getScheduler().tick(20);
        // Stays false with a wrong database password, and then only onDisable runs.
        if (MySQL.isConnected()) {
            // Joining makes both players online in the stub server before getPlayer registers or
            // loads them.
            Bukkit.join(steveId);
            Bukkit.join(alexId);
            FriendPlayer steve = FriendPlayer.getPlayer(steveId), alex = FriendPlayer.getPlayer(alexId);
            System.out.println("IDs: Steve " + steve.getID() + ", Alex " + alex.getID());
            System.out.println("Steve asks Alex: " + steve.addFriend(alexId));
            System.out.println("Alex's requests: " + alex.getRequests());
            System.out.println("Alex accepts: " + alex.acceptPlayer(steveId));
            System.out.println("Steve's friends:\n" + steve.listFriends());
            // Once Alex has quit, Steve's list shows Alex as OFFLINE.
            Bukkit.quit(alexId);
            System.out.println("Alex left. Steve's friends:\n" + steve.listFriends());
            System.out.println("Steve removes Alex: " + steve.removeFriend(alexId));
            // They are no longer friends, so this second removal gets a refusal message instead of
            // the success one.
            System.out.println("Steve removes Alex again: " + steve.removeFriend(alexId));
        }
        plugin.onDisable();
    }
}
