/*
 * STAND-IN for the game's servers, which are not part of this project: one small HTTP program on
 * the loopback address. It is not the real service; it does what the game's client needs, computed
 * from what is posted:
 *  - POST /        form posts from unnamed.GameClient:
 *                  with "Data": the sync endpoint, which holds a post until the other player of the
 *                  same "Game" posts, then answers each with the other's "Data";
 *                  else the score endpoint: "Name" (and "Score" to submit) -> the table in the
 *                  format RaceCanvas.parseScores reads.
 *  - POST /neutron the Neutron endpoint for de.telbelix.neutron.client.Operation: login (2) gives a
 *                  session id and a token, entering a game (65) pairs players two by two (the first
 *                  is the host, role 0), a ping (0) answers the events queued for that player.
 * Usage: java -cp target/classes:target/test-classes standin.StandInServer [port]   (default 18080)
 */
package standin;

import com.sun.net.httpserver.HttpServer;
import de.telbelix.neutron.client.ClientCore;
import de.telbelix.neutron.client.Operation;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** Best score by player name. */
    final Map<String, Integer> scores = new HashMap<>();
    /** Known login tokens, and the events queued by session. */
    final List<String> tokens = new ArrayList<>();
    final Map<String, Vector<Hashtable<Object, Object>>> events = new HashMap<>();
    /** The game waiting for its second player: its name and its host's session. */
    String openGame;
    String openHost;
    int games;
    /** Sync posts waiting for the other player, by game. */
    final Map<String, String[]> held = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stand-in listening on " + server.getAddress());
    }

    public static HttpServer start(int port) throws IOException {
        StandInServer state = new StandInServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                byte[] body = Operation.readAll(exchange.getRequestBody());
                byte[] answer = exchange.getRequestURI().getPath().equals("/neutron")
                        ? state.neutron(body) : state.form(parse(new String(body, "UTF-8"))).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    static Map<String, String> parse(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    String form(Map<String, String> params) throws InterruptedException {
        if (params.containsKey("Data")) {
            return sync(params.get("Game"), params.get("Player"), params.get("Data"));
        }
        return scores(params.get("Name"), params.get("Score"));
    }

    synchronized String sync(String game, String player, String data) throws InterruptedException {
        String[] other = held.get(game);
        if (other != null && !other[0].equals(player)) {
            held.remove(game);
            other[2] = data;
            notifyAll();
            return other[1];
        }
        String[] mine = {player, data, null};
        held.put(game, mine);
        while (mine[2] == null) {
            wait();
        }
        return mine[2];
    }

    synchronized String scores(String name, String score) {
        if (score != null && Integer.parseInt(score) > scores.getOrDefault(name, -1)) {
            scores.put(name, Integer.parseInt(score));
        }
        List<Map.Entry<String, Integer>> table = new ArrayList<>(scores.entrySet());
        table.sort((a, b) -> b.getValue() - a.getValue());
        String separators = "@/*~^()!#%";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            boolean filled = i < table.size();
            out.append(filled ? table.get(i).getKey() : "-").append(separators.charAt(2 * i));
            out.append(filled ? table.get(i).getValue() : 0).append(separators.charAt(2 * i + 1));
        }
        return out.append(name).append('&').append(scores.getOrDefault(name, 0)).append('$').append(name).toString();
    }

    synchronized byte[] neutron(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        int code = in.readShort();
        short sequence = in.readShort();
        Hashtable<?, ?> request = (Hashtable<?, ?>) Operation.readValue(in);
        Hashtable<Object, Object> answer = new Hashtable<>();
        int returnCode = 0;
        byte[] id = (byte[]) request.get(ClientCore.CODE_3);
        String session = id == null ? null : new String(id, "UTF-8");
        if (code == 2) {
            String token = (String) request.get(ClientCore.CODE_2);
            if (!tokens.contains(token)) {
                token = "token" + (tokens.size() + 1);
                tokens.add(token);
            }
            session = "session" + (events.size() + 1);
            events.put(session, new Vector<>());
            answer.put(ClientCore.CODE_3, session.getBytes("UTF-8"));
            answer.put(ClientCore.CODE_2, token);
        } else if (!events.containsKey(session)) {
            returnCode = 503;
        } else if (code == 65) {
            byte role = (byte) (openGame == null ? 0 : 1);
            if (role == 0) {
                openGame = "game" + (++games);
                openHost = session;
            } else {
                Hashtable<Object, Object> joined = new Hashtable<>();
                joined.put("Code", new Byte((byte) 70));
                joined.put(ClientCore.CODE_56, new Byte(role));
                events.get(openHost).addElement(joined);
            }
            answer.put(ClientCore.CODE_53, new Short((short) (role + 1)));
            answer.put(ClientCore.CODE_56, new Byte(role));
            answer.put(ClientCore.CODE_63, openGame);
            if (role == 1) {
                openGame = null;
            }
        } else if (code == 0) {
            answer.put(ClientCore.CODE_30, events.put(session, new Vector<>()));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(code);
        out.writeShort(sequence);
        out.writeByte(0);
        out.writeShort(returnCode);
        Operation.writeValue(out, answer);
        return bytes.toByteArray();
    }
}
