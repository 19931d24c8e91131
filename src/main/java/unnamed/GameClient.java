package unnamed;

import de.telbelix.neutron.client.Operation;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The game's server client: posts score and sync messages, and hands each answer to the sync
 * screen.
 */
public final class GameClient {
    public HorseRacing_M2 owner;
    /** host[:port] of the game's server: the Server-Host app property, else this machine. */
    public String host;

    GameClient(HorseRacing_M2 owner) {
        this.owner = owner;
        host = owner.getAppProperty("Server-Host");
        if (host == null) {
            host = "localhost:18080";
        }
    }

    public String address(String host) {
        return "http://" + host + "/";
    }

    /**
     * POSTs params, form-encoded, to url in a thread of its own. The answer (null when the
     * exchange fails) goes to syncScreen.response, and the sync screen acts on it.
     */
    public void post(final Hashtable params, final String url) {
        new Thread() {
            public void run() {
                String answer = null;
                HttpConnection c = null;
                try {
                    StringBuffer body = new StringBuffer();
                    for (Enumeration keys = params.keys(); keys.hasMoreElements();) {
                        String key = (String) keys.nextElement();
                        body.append(body.length() > 0 ? "&" : "").append(key).append('=');
                        encode(body, params.get(key).toString());
                    }
                    c = (HttpConnection) Connector.open(url);
                    c.setRequestMethod(HttpConnection.POST);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream os = c.openOutputStream();
                    os.write(body.toString().getBytes("UTF-8"));
                    os.close();
                    if (c.getResponseCode() == HttpConnection.HTTP_OK) {
                        answer = new String(Operation.readAll(c.openInputStream()), "UTF-8");
                    }
                } catch (IOException e) {
                } finally {
                    try {
                        if (c != null) {
                            c.close();
                        }
                    } catch (IOException e) {
                    }
                }
                owner.syncScreen.response = answer;
                owner.display.callSerially(owner.syncScreen);
            }
        }.start();
    }

    /** Percent-encodes s's UTF-8 bytes, all but letters and digits. */
    private static void encode(StringBuffer out, String s) throws IOException {
        byte[] data = s.getBytes("UTF-8");
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')) {
                out.append((char) b);
            } else {
                out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
    }
}
