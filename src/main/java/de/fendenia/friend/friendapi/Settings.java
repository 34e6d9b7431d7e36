/*
 * Stores two per-player switches, messages and friend requests, as rows of user ID, name and
 * content in the Settings table. Each setter deletes and rewrites its row and each getter reads it
 * back, with no state kept in the object.
 */
package de.fendenia.friend.friendapi;

import java.sql.ResultSet;

public class Settings {

    public FriendPlayer player;

    public Settings(FriendPlayer player) {
        this.player = player;
    }

    public void allowMSGs(boolean b) {
        FriendAPI.MySQL.insert("DELETE FROM Settings WHERE Usr = " + player.getID() + " AND Name = \"MSG\"");
        // The boolean is written as an unquoted true or false literal, which MySQL stores as 1 or
        // 0 in the text column; the getters therefore compare against "1".
        FriendAPI.MySQL.insert("INSERT INTO Settings (Usr, Name, Content) VALUES (" + player.getID() + ", \"MSG\", " + b + ")");
    }

    public void allowRequests(boolean b) {
        FriendAPI.MySQL.insert("DELETE FROM Settings WHERE Usr = " + player.getID() + " AND Name = \"Requests\"");
        FriendAPI.MySQL.insert("INSERT INTO Settings (Usr, Name, Content) VALUES (" + player.getID() + ", \"Requests\", " + b + ")");
    }

    public boolean allowMSGs() {
        try (ResultSet rs = FriendAPI.MySQL.getData("SELECT * FROM Settings WHERE Usr = " + player.getID() + " AND Name = \"MSG\"")) {
            assert rs != null;
            // A missing row or a failed query counts as not allowed.
            if (!rs.next()) return false;
            else return (rs.getString("Content").equals("1"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean allowRequests() {
        try (ResultSet rs = FriendAPI.MySQL.getData("SELECT * FROM Settings WHERE Usr = " + player.getID() + " AND Name = \"Requests\"")) {
            assert rs != null;
            if (!rs.next()) return false;
            else return (rs.getString("Content").equals("1"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
