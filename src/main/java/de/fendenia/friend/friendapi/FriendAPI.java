/*
 * Reads connection and profile-service settings from the plugin config into static fields on
 * enable, opens one shared MySQL connection after a short delay and closes it on disable. The
 * nested MySQL class owns that static connection, creates the five tables on connect and wraps
 * statement execution. All other database access goes through its helpers, which need connect to
 * have succeeded first.
 */
package de.fendenia.friend.friendapi;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class FriendAPI extends JavaPlugin {

    /**
     * Filled in onEnable and read later by MySQL.connect and the profile-name lookup, so they are
     * null until the plugin has enabled.
     */
    public static String server, database, username, password;
    public static int port;
    public static String profileAPI;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        server = getConfig().getString("server");
        port = getConfig().getInt("port");
        database = getConfig().getString("database");
        username = getConfig().getString("username");
        password = getConfig().getString("password");
        profileAPI = getConfig().getString("profile-api");
        // The delay is 20 ticks, one second at the normal 20 ticks per second; the fields above
        // are already set when it runs.
        Bukkit.getScheduler().scheduleSyncDelayedTask(this, () -> {
            MySQL.connect();
        }, 20);
    }

    @Override
    public void onDisable() {
        MySQL.disconnect();
    }

    public static class MySQL {
        protected static Connection con;
        public static void connect() {
            String conString = "jdbc:mysql://" + server + ":" + port + "/" + database;
            try {
                Class.forName("com.mysql.jdbc.Driver");
                con = DriverManager.getConnection(conString, username, password);
                System.out.println("[Friends] MySQL connected");
                // Each entry is a table name with its column list; IF NOT EXISTS lets this run on
                // every connect without touching existing data.
                for (String table : new String[] {"Users (UUID VARCHAR(36), ID INT)", "Requests (Sender INT, Receiver INT)",
                        "Friends (Usr1 INT, Usr2 INT)", "Blocks (Blocker INT, Target INT)", "Settings (Usr INT, Name VARCHAR(16), Content VARCHAR(16))"})
                    insert("CREATE TABLE IF NOT EXISTS " + table);
            }
            catch (Exception e) {
                // If getConnection throws, con is not assigned, so isConnected keeps reporting its
                // earlier state.
                System.out.println("[Friends] MySQL connection failed");
            }
        }

        public static void disconnect() {
            if (con == null) return;
            try {
                con.close();
                con = null;
                System.out.println("[Friends] MySQL disconnected");
            }
            catch (SQLException e) {
                System.out.println("[Friends] MySQL disconnecting failed");
            }
        }

        public static boolean isConnected() {
            return (con == null) ? false : true;
        }

        public static void insert(String qry) {
            try (PreparedStatement statement = con.prepareStatement(qry)) {
                statement.executeUpdate();
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }

        public static ResultSet getData(String qry) {
            try {
                PreparedStatement statement = con.prepareStatement(qry);
                // Closing the returned ResultSet then also closes the statement, which is why
                // callers only put the ResultSet in try-with-resources.
                statement.closeOnCompletion();
                return statement.executeQuery();
            }
            catch (SQLException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
