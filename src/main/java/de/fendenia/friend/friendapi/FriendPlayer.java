/*
 * Represents one player's row in the Users table by its numeric ID and stores friend requests,
 * friendships and blocks as rows keyed by those IDs. getPlayer maps a UUID to an ID, creating the
 * user with default settings on first sight. The action methods check their preconditions through
 * the load methods, each of which queries the database afresh, and return a short message string.
 * Only the ID and the online Player resolved at construction are kept, so every list reflects the
 * tables at call time.
 */
package de.fendenia.friend.friendapi;

import java.io.IOException;
import java.net.URL;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

import de.fendenia.friend.friendapi.FriendAPI.MySQL;

public class FriendPlayer {

    private final int id;
    private final Player player;

    public static FriendPlayer getPlayer(UUID uuid) {
        // A known UUID returns its stored ID; an unknown one is inserted with the next free ID,
        // then looked up again through this same method so the new row is read back.
        try (ResultSet rs = MySQL.getData("SELECT * FROM Users WHERE UUID = \"" + uuid + "\"")) {
            assert rs != null;
            if (rs.next())
                return new FriendPlayer(rs.getInt("ID"));
            else {
                MySQL.insert("INSERT INTO Users (UUID, ID) VALUES (\"" + uuid + "\", " + getNextID() +")");
                FriendPlayer p = getPlayer(uuid);
                // New users start with messages and friend requests both allowed; without these
                // rows the Settings getters would report false.
                p.getSettings().allowMSGs(true);
                p.getSettings().allowRequests(true);
                return p;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int getNextID() {
        try (ResultSet rs = MySQL.getData("SELECT * FROM Users")) {
            int id = 0;
            assert rs != null;
            ArrayList<Integer> ids = new ArrayList<>();
            while (rs.next())
                ids.add(rs.getInt("ID"));

            // Finds the lowest ID not yet taken
            for (int checks : ids) {
                if (ids.contains(id)) {
                    id++;
                }
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            // -1 signals that the Users table could not be read.
            return -1;
        }
    }

    private FriendPlayer(int id) {
        this.id = id;
        // Bukkit.getPlayer resolves only players currently online, so this field is null for
        // offline users.
        this.player = Bukkit.getPlayer(loadPlayer(id));
    }

    public int getID() {
        return this.id;
    }

    public Player getPlayer() {
        return this.player;
    }

    public ArrayList<UUID> getFriends() {
        return loadFriends();
    }

    public ArrayList<UUID> getRequests() {
        return loadRequests();
    }

    public ArrayList<UUID> getBlockedPlayer() {
        return loadBlocks();
    }

    /**
     * Returns a fresh view bound to this player; settings are read from and written to the
     * database on each call.
     */
    public Settings getSettings() {
        return new Settings(this);
    }

    public String addFriend(UUID target) {
        if (this.getPlayer().getUniqueId().equals(target)) return "nich selber du arsch";
        FriendPlayer t = FriendPlayer.getPlayer(target);
        if (t == null) return "t exisitiert nich";
        // These checks stop an already sent request, disabled requests, an existing friendship or
        // a block by the target before any row is written.
        if (t.getRequests().contains(this.player.getUniqueId())) return "general error";
        if (!t.getSettings().allowRequests()) return "general error";
        if (this.getFriends().contains(target)) return "general error";
        if (t.getBlockedPlayer().contains(this.getPlayer().getUniqueId())) return "t hat dich geblockt";
        // If the target already asked this player, that request is accepted instead of adding a
        // second one in the other direction.
        if (this.getRequests().contains(target)) {
            this.acceptPlayer(target);
            return "alles hat geklappt";
        }
        MySQL.insert("INSERT INTO Requests (Sender, Receiver) VALUES (" + this.id + ", " + t.getID() +")");
        return "alles hat geklappt";
    }

    public String removeFriend(UUID target) {
        if (this.getPlayer().getUniqueId().equals(target)) return "nich selber du arsch";
        FriendPlayer t = FriendPlayer.getPlayer(target);
        if (t == null) return "t exisitiert nich";
        if (!this.getFriends().contains(target)) return "ihr seid keine Freunde";
        // A friendship is a single row whose column order depends on who accepted, so both
        // orientations are deleted.
        MySQL.insert("DELETE FROM Friends WHERE Usr1 = " + this.id + " AND Usr2 = " + t.getID());
        MySQL.insert("DELETE FROM Friends WHERE Usr1 = " + t.getID() + " AND Usr2 = " + this.id);
        return "alles hat geklappt";
    }

    public String blockPlayer(UUID target) {
        if (this.getPlayer().getUniqueId().equals(target)) return "nich selber du arsch";
        FriendPlayer t = FriendPlayer.getPlayer(target);
        if (t== null) return "Spieler existiert nich";
        // Blocking only applies to current friends; the friendship is removed before the Blocks
        // row is added.
        if (!this.getFriends().contains(target)) return "Nich befreundet";
        removeFriend(target);
        MySQL.insert("INSERT INTO Blocks (Blocker, Target) VALUES (" + this.id + ", " + t.getID() + ")");
        return "alles hat geklappt";
    }

    public String acceptPlayer(UUID target) {
        if (this.getPlayer().getUniqueId().equals(target)) return "nich selber du arsch";
        FriendPlayer t = FriendPlayer.getPlayer(target);
        if (t == null) return "t exisitiert nich";
        if (!this.getRequests().contains(target)) return "Keine Anfrage erhalten";
        MySQL.insert("DELETE FROM Requests WHERE Sender = " + t.getID() + " AND Receiver = " + this.id);
        // Requests in both directions are cleared so none stays pending once the pair are friends;
        // the new row stores the requester as Usr1.
        MySQL.insert("DELETE FROM Requests WHERE Sender = " + this.id + " AND Receiver = " + t.getID());
        MySQL.insert("INSERT INTO Friends (Usr1, Usr2) VALUES (" + t.getID() + ", " + this.id + ")");
        return "alles hat geklappt";
    }

    public String denyPlayer(UUID target) {
        if (this.getPlayer().getUniqueId().equals(target)) return "nich selber du arsch";
        FriendPlayer t = FriendPlayer.getPlayer(target);
        if (t == null) return "t exisitiert nich";
        if (!this.getRequests().contains(target)) return "Keine Anfrage erhalten";
        MySQL.insert("DELETE FROM Requests WHERE Sender = " + t.getID() + " AND Receiver = " + this.id);
        return "alles hat geklappt";
    }

    public String listFriends() {
        StringBuilder names = new StringBuilder();
        // Each friend costs one profile-service request for the name; the colour code marks
        // whether the friend is online on this server.
        for (UUID friend : getFriends()) {
            Player t = Bukkit.getPlayer(friend);
            String name = getName(friend.toString());
            if (t != null) {
                names.append(name + " - §aONLINE\n");
            }
            else {
                names.append(name + " - §cOFFLINE\n");
            }
        }
        return names.toString();
    }

    private UUID loadPlayer(int id) {
        // Yields null when no user has this ID.
        try (ResultSet rs = MySQL.getData("SELECT * FROM Users WHERE ID = " + id)) {
            assert rs != null;
            if (rs.next()) {
                return UUID.fromString(rs.getString("UUID"));
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private ArrayList<UUID> loadFriends() {
        ArrayList<UUID> friends = new ArrayList<>();
        try (ResultSet rs = MySQL.getData("SELECT * FROM Friends WHERE Usr1 = " + id + " OR Usr2 = " + id)) {
            assert rs != null;
            while (rs.next()) {
                int usr1 = rs.getInt("Usr1");
                int usr2 = rs.getInt("Usr2");
                // Each row holds this player in one column and the friend in the other, so only
                // the column not equal to this ID is added.
                if (usr1 != id)
                    friends.add(loadPlayer(usr1));
                if (usr2 != id)
                    friends.add(loadPlayer(usr2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friends;
    }

    private ArrayList<UUID> loadRequests() {
        ArrayList<UUID> requests = new ArrayList<>();
        try (ResultSet rs = MySQL.getData("SELECT * FROM Requests WHERE Receiver = " + this.id)) {
            assert rs != null;
            while (rs.next()) {
                requests.add(loadPlayer(rs.getInt("Sender")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requests;
    }

    private ArrayList<UUID> loadBlocks() {
        ArrayList<UUID> blocks = new ArrayList<>();
        try (ResultSet rs = MySQL.getData("SELECT * FROM Blocks WHERE Blocker = " + this.id)) {
            assert rs != null;
            while (rs.next())
                blocks.add(loadPlayer(rs.getInt("Target")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blocks;
    }

    private String getName(String uuid) {
        // Hyphens are stripped for the path, so 123e4567-e89b-12d3-a456-426614174000 becomes
        // 123e4567e89b12d3a456426614174000.
        String url = FriendAPI.profileAPI + "/user/profiles/"+uuid.replace("-", "")+"/names";
        try {
            @SuppressWarnings("deprecation")
            String nameJson = IOUtils.toString(new URL(url));
            JSONArray nameValue = (JSONArray) JSONValue.parseWithException(nameJson);
            // The reply is a JSON array of name entries; the last one is taken as the current
            // name, serialised back to text and re-parsed to read its name field.
            String playerSlot = nameValue.get(nameValue.size()-1).toString();
            JSONObject nameObject = (JSONObject) JSONValue.parseWithException(playerSlot);
            return nameObject.get("name").toString();
        } catch (IOException | ParseException e) {
            e.printStackTrace();
            // A failed request or unparsable reply shows up as this placeholder instead of a name.
            return "error";
        }
    }
}
