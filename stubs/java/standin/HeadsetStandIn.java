// Stands in for a Bluetooth hands-free headset: plays the headset's side of the hands-free
// exchange over the two streams of an RFCOMM link.
package standin;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class HeadsetStandIn {
    /** The features in AT+BRSF: three-way calling, remote volume control and HF indicators. */
    private static final String[] HANDSHAKE = {"AT+BRSF=274", "AT+CIND=?", "AT+CIND?", "AT+CMER=3,0,0,1", "AT+CHLD=?", "AT+BIND=2"};

    private final int level;
    private final boolean silent;

    /**
     * A headset that does the handshake and then reports level (0 to 100) with AT+BIEV.
     */
    public HeadsetStandIn(int level) {
        this(level, false);
    }

    private HeadsetStandIn(int level, boolean silent) {
        this.level = level;
        this.silent = silent;
    }

    /** A headset that does the handshake and closes the link before it reports a level. */
    public static HeadsetStandIn hangingUp() {
        return new HeadsetStandIn(-1, false);
    }

    /** A headset that connects but never sends anything. */
    public static HeadsetStandIn silent() {
        return new HeadsetStandIn(-1, true);
    }

    /**
     * Plays one connection on a thread of its own: reads the gateway's lines from fromGateway and
     * writes the headset's commands to toGateway.
     */
    public void play(InputStream fromGateway, OutputStream toGateway) {
        if (silent) {
            return;
        }
        Thread headset = new Thread(() -> {
            BufferedReader gateway = new BufferedReader(new InputStreamReader(fromGateway, StandardCharsets.US_ASCII));
            try {
                for (String command : HANDSHAKE) {
                    send(toGateway, command);
                    awaitOk(gateway);
                }
                if (level < 0) {
                    toGateway.close();
                    return;
                }
                send(toGateway, "AT+BIEV=2," + level);
                awaitOk(gateway);
                // keeps the link open until the gateway ends it
                while (gateway.readLine() != null) {
                }
            } catch (IOException e) {
                // the gateway ended the link
            }
        });
        headset.setDaemon(true);
        headset.start();
    }

    private static void send(OutputStream out, String command) throws IOException {
        out.write((command + "\r").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /**
     * Every gateway line other than OK is read and dropped, including the +CIND answers, and ERROR
     * does not end the wait. A real hands-free unit acts on the gateway's replies.
     */
    private static void awaitOk(BufferedReader gateway) throws IOException {
        String line;
        while (!"OK".equals(line = gateway.readLine())) {
            if (line == null) {
                throw new EOFException();
            }
        }
    }
}
