/*
 * Stand-in of the reader at the far end of a link (fixed A4/A8 readers, URx/Rx readers): the
 * transport and frame layer only. It listens on TCP 127.0.0.1 (network readers) and on a Unix
 * domain socket (serial readers: the stand-in of the serial port's native library and the
 * DeviceAPI stand-in connect to it when the app's "device" path names the socket). Frames are
 * the ones the project's protocol code builds (UhfProtocolParserQcom.makeSendData): A5 5A,
 * two-byte big-endian length of the whole frame, command, data, XOR of length, command and data,
 * then 0D 0A. Subclasses answer the commands; a reply goes back on the link the command came on.
 */
package com.rscja.stubs.reader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FrameReader implements AutoCloseable {

    /** One connection to the reader. */
    public final class Link {
        private final SocketChannel channel;

        Link(SocketChannel channel) {
            this.channel = channel;
        }

        /** Sends one frame with this command and data. */
        public void reply(int cmd, byte[] data) {
            send(frame(cmd, data));
        }

        public synchronized void send(byte[] bytes) {
            try {
                ByteBuffer buffer = ByteBuffer.wrap(bytes);
                while (buffer.hasRemaining()) {
                    channel.write(buffer);
                }
            } catch (IOException e) {
                links.remove(this);
            }
        }
    }

    private final List<ServerSocketChannel> servers = new CopyOnWriteArrayList<>();
    private final List<Thread> acceptThreads = new CopyOnWriteArrayList<>();
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private volatile boolean closed;

    /** Builds a frame the way the project does. */
    public static byte[] frame(int cmd, byte[] data) {
        if (data == null) {
            data = new byte[0];
        }
        byte[] out = new byte[data.length + 8];
        out[0] = (byte) 0xA5;
        out[1] = (byte) 0x5A;
        out[2] = (byte) (out.length >> 8);
        out[3] = (byte) out.length;
        out[4] = (byte) cmd;
        System.arraycopy(data, 0, out, 5, data.length);
        int xor = 0;
        for (int i = 2; i < 5 + data.length; i++) {
            xor ^= out[i];
        }
        out[5 + data.length] = (byte) xor;
        out[6 + data.length] = 0x0D;
        out[7 + data.length] = 0x0A;
        return out;
    }

    /** Answers one command frame received on a link. */
    protected abstract void onFrame(Link link, int cmd, byte[] data);

    /** Takes bytes that come while the reader expects raw data, not frames; true when taken. */
    protected boolean onRaw(Link link, byte[] bytes) {
        return false;
    }

    /** Listens on 127.0.0.1; port 0 picks a free one. Returns the port. */
    public int listenTcp(int port) throws IOException {
        ServerSocketChannel server = ServerSocketChannel.open();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        start(server);
        return ((InetSocketAddress) server.getLocalAddress()).getPort();
    }

    /** Listens on a Unix domain socket at this path (replacing a stale one). */
    public String listenUnix(Path path) throws IOException {
        Files.deleteIfExists(path);
        ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(path));
        start(server);
        return path.toString();
    }

    /** Sends a frame to every connected link (reports the reader makes on its own). */
    public void push(int cmd, byte[] data) {
        for (Link link : links) {
            link.reply(cmd, data);
        }
    }

    public int linkCount() {
        return links.size();
    }

    @Override
    public void close() {
        closed = true;
        for (ServerSocketChannel server : servers) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
        }
        // the listening socket is only gone once its accept thread has left accept() (closing
        // the channel only signals that thread); the bound is far above what it takes on a
        // loaded machine
        for (Thread accept : acceptThreads) {
            try {
                accept.join(10_000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        for (Link link : links) {
            try {
                link.channel.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void start(ServerSocketChannel server) {
        servers.add(server);
        Thread accept = new Thread(() -> {
            while (!closed) {
                try {
                    SocketChannel channel = server.accept();
                    Link link = new Link(channel);
                    links.add(link);
                    Thread read = new Thread(() -> serve(link), "reader-link");
                    read.setDaemon(true);
                    read.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "reader-accept");
        accept.setDaemon(true);
        acceptThreads.add(accept);
        accept.start();
    }

    private void serve(Link link) {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        ByteBuffer buffer = ByteBuffer.allocate(4096);
        try {
            while (!closed && link.channel.read(buffer) >= 0) {
                if (onRaw(link, Arrays.copyOf(buffer.array(), buffer.position()))) {
                    buffer.clear();
                    continue;
                }
                pending.write(buffer.array(), 0, buffer.position());
                buffer.clear();
                byte[] rest = parse(link, pending.toByteArray());
                pending.reset();
                pending.write(rest, 0, rest.length);
            }
        } catch (IOException ignored) {
        } finally {
            links.remove(link);
        }
    }

    /** Hands each whole frame in the bytes to onFrame; returns what is left of a partial one. */
    private byte[] parse(Link link, byte[] in) {
        int i = 0;
        while (i + 8 <= in.length) {
            if ((in[i] & 0xFF) != 0xA5 || (in[i + 1] & 0xFF) != 0x5A) {
                i++;
                continue;
            }
            int len = ((in[i + 2] & 0xFF) << 8) | (in[i + 3] & 0xFF);
            if (len < 8) {
                i++;
                continue;
            }
            if (i + len > in.length) {
                break;
            }
            int xor = 0;
            for (int j = i + 2; j < i + len - 3; j++) {
                xor ^= in[j];
            }
            if ((byte) xor != in[i + len - 3] || in[i + len - 2] != 0x0D || in[i + len - 1] != 0x0A) {
                i++;
                continue;
            }
            onFrame(link, in[i + 4] & 0xFF, Arrays.copyOfRange(in, i + 5, i + len - 3));
            i += len;
        }
        return Arrays.copyOfRange(in, i, in.length);
    }
}
