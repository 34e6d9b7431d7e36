/*
 * Tests the friends plugin end to end through the stub server. enable writes config.yml from the
 * default with at most one string replaced, then loads and enables the plugin, and twenty ticks
 * later it is connected. Players are joined in the stub, then fetched with FriendPlayer.getPlayer,
 * and each test checks the returned messages and the request, friend and block lists. Nothing
 * clears database rows or joined players between tests, so each test uses fresh random UUIDs.
 */
package de.fendenia.friend.friendapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.mojang.api.ProfileService;
import com.mysql.cj.jdbc.JdbcConnection;
import com.sun.net.httpserver.HttpServer;

import de.fendenia.friend.friendapi.FriendAPI.MySQL;

// Runs in target/, on the MariaDB that .ci/run starts with the database and user of config.yml
class FriendAPITest {

    /**
     * Message that add, accept, deny, remove and block return on success.
     */
    private static final String OK = "alles hat geklappt";
    private JavaPlugin plugin;

    // Writes plugins/FriendAPI/config.yml from the default with one value replaced, then loads and enables the plugin
    private void enable(String value, String by) throws Exception {
        // Files.writeString overwrites, so a value replaced by an earlier test never carries over,
        // and the stub's saveDefaultConfig leaves this existing file as it is.
        Path config = Files.createDirectories(Path.of("plugins/FriendAPI")).resolve("config.yml");
        Files.writeString(config, new String(getClass().getResourceAsStream("/config.yml").readAllBytes()).replace(value, by));
        plugin = Bukkit.loadPlugin();
        plugin.onEnable();
    }

    private void connect() throws Exception {
        // Replacing the empty string by the empty string leaves the text unchanged, so this writes
        // the default config as it is.
        enable("", "");
        // Twenty ticks is the least that connects: the first test sees no connection after 19.
        Bukkit.getScheduler().tick(20);
    }

    /**
     * Joining first makes the player online in the stub server before getPlayer registers or loads
     * it.
     */
    private static FriendPlayer join(UUID uuid) {
        Bukkit.join(uuid);
        return FriendPlayer.getPlayer(uuid);
    }

    @AfterEach
    void disable() {
        plugin.onDisable();
    }

    @Test
    void connectsAfterTwentyTicksWithTheTablesAndDisconnects() throws Exception {
        connect();
        // Drops all five tables, so the next enable has to create them again.
        MySQL.insert("DROP TABLE Users, Requests, Friends, Blocks, Settings");
        plugin.onDisable();
        assertFalse(MySQL.isConnected());
        enable("", "");
        Bukkit.getScheduler().tick(19);
        assertFalse(MySQL.isConnected());
        Bukkit.getScheduler().tick(1);
        assertTrue(MySQL.isConnected());
        // Names one column of each table, so the query needs all five recreated with these
        // columns.
        assertNotNull(MySQL.getData("SELECT UUID, ID, Sender, Receiver, Usr1, Usr2, Blocker, Target, Usr, Name, Content"
                + " FROM Users, Requests, Friends, Blocks, Settings"));
    }

    @Test
    void wrongPasswordLeavesItUnconnected() throws Exception {
        // Works only while the default config holds exactly this text; otherwise nothing is
        // replaced.
        enable("password: friendapi", "password: wrong");
        Bukkit.getScheduler().tick(20);
        assertFalse(MySQL.isConnected());
    }

    @Test
    void getPlayerRegistersWithTheLowestFreeIDAndBothSettingsOn() throws Exception {
        connect();
        // Compared at the end: the statements that getPlayer and insert open must all be closed
        // again.
        int open = ((JdbcConnection) MySQL.con).getActiveStatementCount();
        UUID uuid = UUID.randomUUID();
        FriendPlayer player = join(uuid);
        assertEquals(player.getID(), FriendPlayer.getPlayer(uuid).getID());
        assertTrue(player.getSettings().allowMSGs() && player.getSettings().allowRequests());
        join(UUID.randomUUID());
        // Example: if the two players hold IDs 5 and 6, deleting 5 makes the next player get 5
        // rather than 7.
        MySQL.insert("DELETE FROM Users WHERE ID = " + player.getID());
        assertEquals(player.getID(), join(UUID.randomUUID()).getID());
        assertEquals(open, ((JdbcConnection) MySQL.con).getActiveStatementCount());
    }

    @Test
    void addFriendAsksOrMakesFriendsAndRefuses() throws Exception {
        connect();
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();
        FriendPlayer playerA = join(a), playerB = join(b);
        assertEquals("nich selber du arsch", playerA.addFriend(a));
        assertEquals(OK, playerA.addFriend(b));
        assertEquals(List.of(a), playerB.getRequests());
        assertEquals("general error", playerA.addFriend(b));
        // Asking back someone who already asked you makes you friends and removes the pending
        // request, as the empty list below shows.
        assertEquals(OK, playerB.addFriend(a));
        assertEquals(List.of(b), playerA.getFriends());
        assertEquals("general error", playerA.addFriend(b));
        assertEquals(List.of(), playerB.getRequests());
        join(c).getSettings().allowRequests(false);
        // With requests turned off, asking fails and nothing is stored for the receiver.
        assertEquals("general error", playerA.addFriend(c));
        assertEquals(List.of(), join(c).getRequests());
    }

    @Test
    void acceptAndDenyNeedARequest() throws Exception {
        connect();
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();
        FriendPlayer playerA = join(a), playerB = join(b);
        playerA.addFriend(b);
        join(c).addFriend(b);
        // Only the receiver can accept: A sent the request, so A has none from B.
        assertEquals("Keine Anfrage erhalten", playerA.acceptPlayer(b));
        assertEquals(OK, playerB.acceptPlayer(a));
        assertEquals(List.of(b), playerA.getFriends());
        // Denying drops c's request without making them friends.
        assertEquals(OK, playerB.denyPlayer(c));
        assertEquals(List.of(), playerB.getRequests());
        assertEquals(List.of(a), playerB.getFriends());
        assertEquals("Keine Anfrage erhalten", playerB.denyPlayer(c));
    }

    @Test
    void removeAndBlockEndAFriendshipBothWays() throws Exception {
        connect();
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        FriendPlayer playerA = join(a), playerB = join(b);
        playerA.addFriend(b);
        playerB.addFriend(a);
        assertEquals(OK, playerB.removeFriend(a));
        assertEquals(List.of(), playerA.getFriends());
        assertEquals("ihr seid keine Freunde", playerA.removeFriend(b));
        // Blocking someone who is not a friend is refused.
        assertEquals("Nich befreundet", playerA.blockPlayer(b));
        playerA.addFriend(b);
        playerB.addFriend(a);
        assertEquals(OK, playerA.blockPlayer(b));
        assertEquals(List.of(), playerB.getFriends());
        assertEquals(List.of(b), playerA.getBlockedPlayer());
        assertEquals("t hat dich geblockt", playerB.addFriend(a));
    }

    @Test
    void listFriendsShowsCurrentNamesAndWhoIsOnline() throws Exception {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        // b has two names, oldest first; the list shows only the newest, Neu.
        Path names = Files.writeString(Files.createTempFile("names", ".txt"), b + " Alt\n" + b + " Neu\n");
        HttpServer profiles = ProfileService.start(names, 0);
        try {
            // Points the profile lookups at the local stub, so the default config must contain
            // this exact URL.
            enable("https://api.mojang.com", "http://localhost:" + profiles.getAddress().getPort());
            Bukkit.getScheduler().tick(20);
            FriendPlayer playerA = join(a);
            playerA.addFriend(b);
            join(b).addFriend(a);
            // One line per friend: the name, a dash, then §a ONLINE or §c OFFLINE, the colour
            // codes for green and red.
            assertEquals("Neu - §aONLINE\n", playerA.listFriends());
            Bukkit.quit(b);
            assertEquals("Neu - §cOFFLINE\n", playerA.listFriends());
        } finally {
            profiles.stop(0);
        }
    }

    @Test
    void settingsAreStoredOnAndOff() throws Exception {
        connect();
        Settings settings = join(UUID.randomUUID()).getSettings();
        // Each setting is stored on its own: turning one off leaves the other on.
        settings.allowMSGs(false);
        assertFalse(settings.allowMSGs());
        assertTrue(settings.allowRequests());
        settings.allowRequests(false);
        assertFalse(settings.allowRequests());
        settings.allowMSGs(true);
        assertTrue(settings.allowMSGs());
    }
}
