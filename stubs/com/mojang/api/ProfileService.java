// Stand-in for the Mojang profile API, not Mojang's code: GET /user/profiles/<uuid without dashes>/names answers
// that profile's names as a JSON array, oldest first, each {"name": "..."}; an unknown profile gets 204, no names.
// The profiles come from a data file, one line a name: the uuid, a space, the name, older names first.
// Start: java stubs/com/mojang/api/ProfileService.java <names file> <port>
package com.mojang.api;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class ProfileService {

    public static void main(String[] args) throws IOException {
        start(Path.of(args[0]), Integer.parseInt(args[1]));
    }

    public static HttpServer start(Path names, int port) throws IOException {
        Map<String, String> profiles = new HashMap<>();
        for (String line : Files.readAllLines(names)) {
            String[] parts = line.split(" ", 2);
            if (parts.length == 2)
                profiles.merge("/user/profiles/" + parts[0].replace("-", "") + "/names", "{\"name\": \"" + parts[1] + "\"}",
                        (older, newer) -> older + ", " + newer);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/user/profiles/", exchange -> {
            String known = profiles.get(exchange.getRequestURI().getPath());
            if (known == null) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                byte[] body = ("[" + known + "]").getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
