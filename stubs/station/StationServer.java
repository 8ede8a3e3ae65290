/*
 * Stand-in for the radio station's server, run by the start example and the tests on this
 * machine: /live/... is an endless live stream that carries ICY titles when the client asks for
 * them, /podcast/... a finite file, anything else 404. The audio bytes are silence.
 */
package station;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class StationServer implements Closeable {
    public static final int METAINT = 8192;
    private static final int CHUNK = 2048, PODCAST_BYTES = 64 * 1024;
    private final ServerSocket server = new ServerSocket();
    private final List<Socket> live = new CopyOnWriteArrayList<>();
    public final AtomicInteger liveConnections = new AtomicInteger();
    private volatile String title;
    private volatile boolean paused;

    public StationServer(int port, String title) throws IOException {
        this.title = title;
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        daemon(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    daemon(() -> serve(socket));
                }
            } catch (IOException e) {
                // closed
            }
        });
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "station");
        thread.setDaemon(true);
        thread.start();
    }

    /** The ICY title ("Artist - Title") sent from the next metadata point on. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** While paused, live streams stay open but send nothing. */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** Ends every live stream that is open, as a station going off the air. */
    public void endLive() throws IOException {
        for (Socket socket : live) socket.close();
        live.clear();
    }

    @Override
    public void close() throws IOException {
        server.close();
        endLive();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String path = in.readLine().split(" ")[1];
            boolean icy = false;
            for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                icy |= line.equalsIgnoreCase("Icy-MetaData: 1");
            }
            OutputStream out = s.getOutputStream();
            if (path.startsWith("/podcast/")) {
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: " + PODCAST_BYTES + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(new byte[PODCAST_BYTES]);
            } else if (path.startsWith("/live/")) {
                live.add(s);
                liveConnections.incrementAndGet();
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n" + (icy ? "icy-metaint: " + METAINT + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                streamLive(out, icy);
            } else {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
        } catch (IOException | RuntimeException | InterruptedException e) {
            // the client has gone
        }
    }

    private void streamLive(OutputStream out, boolean icy) throws IOException, InterruptedException {
        String sent = null;
        for (int untilMeta = METAINT; ; ) {
            Thread.sleep(50);
            if (paused) continue;
            out.write(new byte[CHUNK]);
            untilMeta -= CHUNK;
            if (icy && untilMeta == 0) {
                untilMeta = METAINT;
                String now = title;
                byte[] text = now.equals(sent) ? new byte[0] : ("StreamTitle='" + now + "';").getBytes(StandardCharsets.UTF_8);
                sent = now;
                byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
                block[0] = (byte) ((text.length + 15) / 16);
                System.arraycopy(text, 0, block, 1, text.length);
                out.write(block);
            }
        }
    }
}
