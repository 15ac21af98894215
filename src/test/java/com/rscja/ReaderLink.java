package com.rscja;

import com.rscja.stubs.reader.FrameReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Test helper: the far end of a Bluetooth LE or USB link, on the caller's thread. Bytes written
 * to the link go to a reader stand-in (over 127.0.0.1); once they complete a frame, the reader's
 * answer is read back at once, so the host can hand it to the app before the write returns.
 */
public final class ReaderLink implements AutoCloseable {

    private final FrameReader reader;
    private final Socket socket;
    private final InputStream in;
    private byte[] pending = new byte[0];

    public ReaderLink(FrameReader reader) throws IOException {
        this.reader = reader;
        socket = new Socket(InetAddress.getLoopbackAddress(), reader.listenTcp(0));
        in = socket.getInputStream();
    }

    /** Writes bytes to the reader; returns its answer (empty while no frame is complete). */
    public synchronized byte[] write(byte[] bytes) throws IOException {
        socket.getOutputStream().write(bytes);
        pending = concat(pending, bytes);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        while (takeFrame()) {
            answer.write(read());
        }
        return answer.toByteArray();
    }

    /** Drops what precedes a frame head; true (and drops the frame) when one is whole. */
    private boolean takeFrame() {
        int i = 0;
        while (i + 1 < pending.length && !((pending[i] & 0xFF) == 0xA5 && (pending[i + 1] & 0xFF) == 0x5A)) {
            i++;
        }
        pending = Arrays.copyOfRange(pending, i, pending.length);
        if (pending.length < 4) {
            return false;
        }
        int len = ((pending[2] & 0xFF) << 8) | (pending[3] & 0xFF);
        if (pending.length < len) {
            return false;
        }
        pending = Arrays.copyOfRange(pending, Math.max(len, 2), pending.length);
        return true;
    }

    /** Reads whole answer frames until the reader is quiet (150 ms when it does not answer). */
    private byte[] read() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        socket.setSoTimeout(150);
        while (true) {
            try {
                int n = in.read(buffer);
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                socket.setSoTimeout(whole(out.toByteArray()) ? 10 : 150);
            } catch (SocketTimeoutException e) {
                break;
            }
        }
        return out.toByteArray();
    }

    private static boolean whole(byte[] b) {
        int i = 0;
        while (i + 4 <= b.length) {
            int len = ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
            if (len < 8) {
                return false;
            }
            i += len;
        }
        return i == b.length;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    @Override
    public void close() throws IOException {
        socket.close();
        reader.close();
    }
}
