/*
 * Stand-in for the BASS audio library (com.un4seen.bass.BASS): the native library is not served.
 * Only the members the app calls. Streams are real: BASS_StreamCreateURL opens the URL over HTTP,
 * a reader thread takes the body and its ICY titles, and the syncs fire from what happens on the
 * connection. The sound device is not rebuilt: the audio data that would be played is dropped.
 */
package com.un4seen.bass;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BASS {
    public static final int BASS_OK = 0, BASS_ERROR_FILEOPEN = 2, BASS_ERROR_HANDLE = 5, BASS_ERROR_INIT = 8,
            BASS_ERROR_ALREADY = 14, BASS_ERROR_DEVICE = 23, BASS_ERROR_NOPLAY = 24, BASS_ERROR_NOTAVAIL = 37;
    public static final int BASS_ACTIVE_STOPPED = 0, BASS_ACTIVE_PLAYING = 1, BASS_ACTIVE_STALLED = 2, BASS_ACTIVE_PAUSED = 3;
    public static final int BASS_CONFIG_NET_BUFFER = 12, BASS_CONFIG_NET_PREBUF = 15, BASS_CONFIG_NET_AGENT = 16,
            BASS_CONFIG_NET_PLAYLIST = 21, BASS_CONFIG_NET_PREBUF_WAIT = 60;
    public static final int BASS_STREAM_AUTOFREE = 0x40000, BASS_STREAM_BLOCK = 0x100000, BASS_STREAM_STATUS = 0x800000;
    /**
     * BASS_SYNC_OGG_CHANGE is never fired here because nothing is decoded; the library fires it
     * when an Ogg stream's logical bitstream changes.
     */
    public static final int BASS_SYNC_END = 2, BASS_SYNC_META = 4, BASS_SYNC_STALL = 6, BASS_SYNC_DOWNLOAD = 7, BASS_SYNC_OGG_CHANGE = 12;
    public static final int BASS_TAG_META = 5;

    /** No data for this long makes a playing stream stall; the stand-in keeps no audio buffer. */
    static final int STALL_MS = 1000;
    /** How long the audio still buffered plays after the download has ended. */
    static final int PLAYOUT_MS = 200;
    /** Output devices of the stand-in; 0 makes BASS_Init fail as it does without a sound device. */
    public static int devices = 1;

    private static boolean initialized;
    private static final Map<Integer, Integer> config = new ConcurrentHashMap<>();
    private static volatile String agent;
    private static final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
    private static final AtomicInteger handles = new AtomicInteger(0x10000);
    private static final ThreadLocal<Integer> error = ThreadLocal.withInitial(() -> BASS_OK);

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    public static class BASS_CHANNELINFO {
        public int flags;
        public String filename;
    }

    private static boolean result(int code) {
        error.set(code);
        return code == BASS_OK;
    }

    public static int BASS_ErrorGetCode() {
        return error.get();
    }

    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        if (initialized) return result(BASS_ERROR_ALREADY);
        if (devices == 0 || device < -1 || device > devices) return result(BASS_ERROR_DEVICE);
        initialized = true;
        return result(BASS_OK);
    }

    public static synchronized boolean BASS_Free() {
        if (!initialized) return result(BASS_ERROR_INIT);
        for (int handle : streams.keySet()) BASS_StreamFree(handle);
        initialized = false;
        return result(BASS_OK);
    }

    public static boolean BASS_SetConfig(int option, int value) {
        config.put(option, value);
        return result(BASS_OK);
    }

    public static int BASS_GetConfig(int option) {
        Integer value = config.get(option);
        result(value == null ? BASS_ERROR_NOTAVAIL : BASS_OK);
        // An option that was never set gives -1 with BASS_ERROR_NOTAVAIL here, while the library
        // returns its default for the options it knows.
        return value == null ? -1 : value;
    }

    public static boolean BASS_SetConfigPtr(int option, Object value) {
        // Only the user agent is kept; other pointer options are accepted and ignored, unlike the
        // library, which applies them.
        if (option == BASS_CONFIG_NET_AGENT) agent = (String) value;
        return result(BASS_OK);
    }

    /** No add-ons are present here, so every plug-in file fails to open. */
    public static int BASS_PluginLoad(String file, int flags) {
        result(BASS_ERROR_FILEOPEN);
        return 0;
    }

    /**
     * offset is ignored and flags are only stored, so BASS_STREAM_STATUS does not hand the HTTP
     * headers to proc as it does in the library.
     */
    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
        if (!initialized) {
            result(BASS_ERROR_INIT);
            return 0;
        }
        try {
            Stream stream = new Stream(url, flags, proc, user);
            streams.put(stream.handle, stream);
            new Thread(stream, "BASS stream " + stream.handle).start();
            result(BASS_OK);
            return stream.handle;
        } catch (IOException | IllegalArgumentException e) {
            result(BASS_ERROR_FILEOPEN);
            return 0;
        }
    }

    public static boolean BASS_StreamFree(int handle) {
        Stream stream = streams.remove(handle);
        if (stream == null) return result(BASS_ERROR_HANDLE);
        stream.freed = true;
        stream.connection.disconnect();
        return result(BASS_OK);
    }

    public static int BASS_ChannelIsActive(int handle) {
        Stream stream = streams.get(handle);
        result(stream == null ? BASS_ERROR_HANDLE : BASS_OK);
        return stream == null ? BASS_ACTIVE_STOPPED : stream.state;
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Stream stream = streams.get(handle);
        if (stream == null) return result(BASS_ERROR_HANDLE);
        if (stream.state != BASS_ACTIVE_STALLED) stream.state = BASS_ACTIVE_PLAYING;
        return result(BASS_OK);
    }

    public static boolean BASS_ChannelPause(int handle) {
        Stream stream = streams.get(handle);
        if (stream == null) return result(BASS_ERROR_HANDLE);
        if (stream.state != BASS_ACTIVE_PLAYING && stream.state != BASS_ACTIVE_STALLED) return result(BASS_ERROR_NOPLAY);
        stream.state = BASS_ACTIVE_PAUSED;
        return result(BASS_OK);
    }

    public static boolean BASS_ChannelStop(int handle) {
        Stream stream = streams.get(handle);
        if (stream == null) return result(BASS_ERROR_HANDLE);
        stream.state = BASS_ACTIVE_STOPPED;
        return (stream.flags & BASS_STREAM_AUTOFREE) != 0 ? BASS_StreamFree(handle) : result(BASS_OK);
    }

    public static boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
        Stream stream = streams.get(handle);
        if (stream == null) return result(BASS_ERROR_HANDLE);
        // Only flags and filename are filled in, while the library also reports the sample rate,
        // channels and type.
        info.flags = stream.flags;
        info.filename = stream.url;
        return result(BASS_OK);
    }

    /** BASS_TAG_META gives the last ICY metadata, such as "StreamTitle='Artist - Title';". */
    public static String BASS_ChannelGetTags(int handle, int tags) {
        Stream stream = streams.get(handle);
        // Only BASS_TAG_META is answered; every other tag type gives null with
        // BASS_ERROR_NOTAVAIL, whereas the library also serves the HTTP and ICY headers.
        String meta = stream == null || tags != BASS_TAG_META ? null : stream.meta;
        result(stream == null ? BASS_ERROR_HANDLE : meta == null ? BASS_ERROR_NOTAVAIL : BASS_OK);
        return meta;
    }

    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Stream stream = streams.get(handle);
        if (stream == null) {
            result(BASS_ERROR_HANDLE);
            return 0;
        }
        // param is ignored, and a type combined with a flag such as BASS_SYNC_MIXTIME never equals
        // the type that fire looks for, while the library honours both.
        Sync sync = new Sync(handles.incrementAndGet(), type, proc, user);
        stream.syncs.add(sync);
        result(BASS_OK);
        return sync.handle;
    }

    private static final class Sync {
        final int handle, type;
        final SYNCPROC proc;
        final Object user;

        Sync(int handle, int type, SYNCPROC proc, Object user) {
            this.handle = handle;
            this.type = type;
            this.proc = proc;
            this.user = user;
        }
    }

    private static final class Stream implements Runnable {
        final int handle = handles.incrementAndGet(), flags;
        final String url;
        final DOWNLOADPROC proc;
        final Object user;
        final HttpURLConnection connection;
        final InputStream in;
        final int metaint;
        final List<Sync> syncs = new CopyOnWriteArrayList<>();
        volatile int state = BASS_ACTIVE_STOPPED;
        volatile boolean freed;
        volatile String meta;

        Stream(String url, int flags, DOWNLOADPROC proc, Object user) throws IOException {
            this.url = url;
            this.flags = flags;
            this.proc = proc;
            this.user = user;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(STALL_MS);
            connection.setRequestProperty("Icy-MetaData", "1");
            if (agent != null) connection.setRequestProperty("User-Agent", agent);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            metaint = connection.getHeaderFieldInt("icy-metaint", 0);
            in = connection.getInputStream();
        }

        private void fire(int type, int data) {
            for (Sync sync : syncs) {
                if (sync.type == type && !freed) sync.proc.SYNCPROC(sync.handle, handle, data, sync.user);
            }
        }

        /** Reads what has come; no data for STALL_MS stalls a playing stream, new data resumes it. */
        private int read(byte[] buffer, int offset, int length) throws IOException {
            while (true) {
                try {
                    int n = in.read(buffer, offset, length);
                    if (n > 0 && state == BASS_ACTIVE_STALLED) {
                        state = BASS_ACTIVE_PLAYING;
                        fire(BASS_SYNC_STALL, 1);
                    }
                    return n;
                } catch (SocketTimeoutException e) {
                    if (state == BASS_ACTIVE_PLAYING) {
                        state = BASS_ACTIVE_STALLED;
                        fire(BASS_SYNC_STALL, 0);
                    }
                }
            }
        }

        /** An ICY block: one length byte (times 16), then the text padded with zeros. */
        private boolean readMeta() throws IOException {
            byte[] length = new byte[1];
            if (read(length, 0, 1) < 1) return false;
            byte[] text = new byte[(length[0] & 0xff) * 16];
            for (int got = 0, n; got < text.length; got += n) {
                if ((n = read(text, got, text.length - got)) < 0) return false;
            }
            String title = new String(text, StandardCharsets.UTF_8).trim();
            if (!title.isEmpty() && !title.equals(meta)) {
                meta = title;
                fire(BASS_SYNC_META, 0);
            }
            return true;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[8192];
            int untilMeta = metaint;
            try {
                while (true) {
                    int n = read(buffer, 0, metaint > 0 ? Math.min(buffer.length, untilMeta) : buffer.length);
                    if (n < 0) break;
                    if (proc != null) proc.DOWNLOADPROC(ByteBuffer.wrap(buffer, 0, n), n, user);
                    if (metaint > 0 && (untilMeta -= n) == 0) {
                        untilMeta = metaint;
                        if (!readMeta()) break;
                    }
                }
            } catch (IOException e) {
                // the connection is gone: the download ends here
            }
            if (freed) return;
            if (proc != null) proc.DOWNLOADPROC(null, 0, user);
            fire(BASS_SYNC_DOWNLOAD, 0);
            try {
                // what is buffered still plays; a paused or not yet started stream does not end
                do Thread.sleep(PLAYOUT_MS); while (!freed && (state == BASS_ACTIVE_PAUSED || state == BASS_ACTIVE_STOPPED));
            } catch (InterruptedException e) {
                return;
            }
            if (freed) return;
            state = BASS_ACTIVE_STOPPED;
            fire(BASS_SYNC_END, 0);
            if ((flags & BASS_STREAM_AUTOFREE) != 0) BASS_StreamFree(handle);
        }
    }
}
