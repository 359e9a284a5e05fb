package stubs.host;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the terminal's UHF RFID module (IDRO900MI) on its serial line: a small program
 * that listens on a Unix-domain socket, which the serial port stand-in connects to, and answers
 * the module's host protocol from its own state. It keeps a MAC register map (the antenna port and
 * channel descriptors banked by their select registers 0x0701 and 0x0C01) and an OEM map, answers
 * register reads, OEM reads and writes (commands 2 and 3 through 0xF000), runs inventory (command
 * 0x0F) by sending a packet for each tag in its field every round, and stops on an abort, reset or
 * reset to bootloader control frame. The tags in its field are the EPCs (hex) the user gives: on
 * the command line, in a file with one per line, or through setTags.
 *
 * <pre>java stubs.host.RfidModule SOCKET (EPC... | FILE)</pre>
 */
public final class RfidModule {
    private static final int ROUND_MS = 50;

    private final ServerSocketChannel server;
    private final Path socket;
    private final Map<Integer, Integer> registers = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> oem = new ConcurrentHashMap<>();
    private final Set<SocketChannel> links = ConcurrentHashMap.newKeySet();
    private final long born = System.nanoTime();
    private volatile List<byte[]> tags = new ArrayList<>();
    private volatile Thread inventory;
    private volatile boolean silent;

    private RfidModule(Path socket, List<String> epcs) throws IOException {
        this.socket = socket;
        setTags(epcs);
        reset();
        Files.deleteIfExists(socket);
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(socket));
        Thread accept = new Thread(this::accept, "RfidModule");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts the module listening at socket with the given EPCs in its field. */
    public static RfidModule start(Path socket, List<String> epcs) throws IOException {
        return new RfidModule(socket, epcs);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: RfidModule SOCKET (EPC... | FILE)");
            System.exit(2);
        }
        start(Paths.get(args[0]), given(String.join(" ", Arrays.copyOfRange(args, 1, args.length))));
        System.out.println("RFID module listening on " + args[0]);
        Thread.sleep(Long.MAX_VALUE);
    }

    /**
     * The EPCs in the file so named, one per line, or else in the text itself, split at spaces,
     * commas or semicolons; '#' starts a comment.
     */
    public static List<String> given(String text) throws IOException {
        Path file = text.isBlank() ? null : Paths.get(text.trim());
        String all = file != null && Files.isRegularFile(file) ? Files.readString(file) : text;
        List<String> epcs = new ArrayList<>();
        for (String epc : all.replaceAll("#.*", "").split("[\\s,;]+")) {
            if (!epc.isEmpty()) {
                epcs.add(epc);
            }
        }
        return epcs;
    }

    /** Puts these tags (EPCs in hex) in the field, in place of those there before. */
    public void setTags(List<String> epcs) {
        List<byte[]> list = new ArrayList<>();
        for (String epc : epcs) {
            byte[] bytes = new byte[(epc.length() + 3) / 4 * 2];
            for (int i = 0; i < epc.length() / 2; i++) {
                bytes[i] = (byte) Integer.parseInt(epc.substring(2 * i, 2 * i + 2), 16);
            }
            list.add(bytes);
        }
        tags = list;
    }

    /** The value of the register, in the bank its select register now chooses. */
    public int register(int address) {
        return registers.getOrDefault(key(address), 0);
    }

    /**
     * Sets the register, in the bank its select register now chooses (e.g. 0x0000, the firmware
     * version).
     */
    public void setRegister(int address, int value) {
        registers.put(key(address), value);
    }

    /** A silent module takes the host's frames and answers none, as one that hangs. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void stop() {
        stopInventory();
        try {
            server.close();
            for (SocketChannel link : links) {
                link.close();
            }
            Files.deleteIfExists(socket);
        } catch (IOException e) {
            // the socket is gone already
        }
    }

    /**
     * Power-on state: firmware 2.6.3, one antenna cycle, antenna port 0 on at 30 dBm, FCC band and
     * its 50-channel table (PLL ratio 24, from 902.75 MHz in 500 kHz steps), link profile 1.
     */
    private void reset() {
        registers.clear();
        oem.clear();
        registers.put(0x0000, 0x00020603);
        registers.put(0x0306, 400);
        registers.put(0x0307, 100);
        registers.put(0x0700, 1);
        registers.put(0x0702, 1);
        registers.put(0x0705, 500);
        registers.put(0x0706, 300);
        registers.put(0x0903, 0x00F4);
        for (int i = 0; i < 50; i++) {
            registers.put(i << 16 | 0x0C02, 1);
            registers.put(i << 16 | 0x0C03, 24 << 16 | (3611 + 2 * i));
        }
        oem.put(0x8C, 0x0100);
        oem.put(0xAC, 2);
    }

    private int key(int address) {
        if (address > 0x0701 && address <= 0x070F) {
            return registers.getOrDefault(0x0701, 0) << 16 | address;
        }
        if (address > 0x0C01 && address <= 0x0C0F) {
            return registers.getOrDefault(0x0C01, 0) << 16 | address;
        }
        return address;
    }

    private void accept() {
        while (server.isOpen()) {
            try {
                SocketChannel link = server.accept();
                links.add(link);
                Thread serve = new Thread(() -> serve(link), "RfidModule link");
                serve.setDaemon(true);
                serve.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads 8-byte host frames and answers each until the host hangs up. */
    private void serve(SocketChannel link) {
        ByteBuffer frame = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        try (link) {
            while (server.isOpen()) {
                frame.clear();
                while (frame.hasRemaining()) {
                    if (link.read(frame) < 0) {
                        return;
                    }
                }
                int address = frame.getShort(2) & 0xFFFF;
                int value = frame.getInt(4);
                if (silent) {
                    continue;
                }
                if (frame.get(0) == 0x40) {
                    control(link, frame.get(1));
                } else if (frame.get(0) == 0x01) {
                    registers.put(key(address), value);
                    if (address == 0xF000) {
                        command(link, value);
                    }
                } else if (frame.get(0) == 0x00) {
                    send(link, frame.putInt(4, register(address)));
                }
            }
        } catch (IOException e) {
            // the host hung up
        } finally {
            links.remove(link);
            stopInventory();
        }
    }

    private void control(SocketChannel link, int code) throws IOException {
        if (code != 2 && code != 3 && code != 7) {
            return;
        }
        stopInventory();
        if (code == 2) {
            reset();
        }
        // Abort FCBF, reset FDBF, bootloader F8BF, three times over.
        int mark = code == 3 ? 0xFC : code == 2 ? 0xFD : 0xF8;
        send(link, ByteBuffer.wrap(new byte[] { 0x40, (byte) code, (byte) 0xBF, (byte) mark,
                (byte) 0xBF, (byte) mark, (byte) 0xBF, (byte) mark }));
    }

    private void command(SocketChannel link, int command) throws IOException {
        int address = register(0x0500);
        if (command == 2) {
            oem.put(address, register(0x0501));
            send(link, packet(0, 0, command, ms()), packet(1, 0, ms(), 0));
        } else if (command == 3) {
            send(link, packet(0, 0, command, ms()), packet(0x3007, 0, address, oem.getOrDefault(address, 0)),
                    packet(1, 0, ms(), 0));
        } else if (command == 0x0F) {
            stopInventory();
            send(link, packet(0, 0, command, ms()));
            int cycles = register(0x0700);
            Thread thread = new Thread(() -> inventory(link, cycles), "RfidModule inventory");
            thread.setDaemon(true);
            inventory = thread;
            thread.start();
        }
    }

    /** Rounds over the tags in the field until the antenna cycles (0xFFFF: no end) are done or a stop. */
    private void inventory(SocketChannel link, int cycles) {
        try {
            for (int round = 0; cycles == 0xFFFF || round < cycles; round++) {
                for (byte[] epc : tags) {
                    if (inventory != Thread.currentThread()) {
                        return;
                    }
                    send(link, tagPacket(epc, round % 50));
                }
                Thread.sleep(ROUND_MS);
            }
            if (inventory == Thread.currentThread()) {
                send(link, packet(1, 0, ms(), 0));
            }
        } catch (IOException | InterruptedException e) {
            // stopped, or the host hung up
        }
    }

    private void stopInventory() {
        Thread thread = inventory;
        inventory = null;
        // No interrupt: it would close the channel the rounds write to; a round ends within ROUND_MS.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Type 5: ms, 4 unused bytes, RSSI (dBm x 10), phase, channel, then PC, EPC, CRC and pad. */
    private ByteBuffer tagPacket(byte[] epc, int channel) {
        int pad = (4 - (epc.length + 4) % 4) % 4;
        int rssi = -450 - Math.floorMod(Arrays.hashCode(epc), 300);
        ByteBuffer b = header(5, pad << 6, 3 + (epc.length + 4 + pad) / 4);
        b.putInt(ms()).putInt(0).putShort((short) rssi).put((byte) 0).put((byte) channel);
        b.order(ByteOrder.BIG_ENDIAN).putShort((short) (epc.length / 2 << 11)).put(epc).putShort((short) 0);
        return b.position(0);
    }

    private static ByteBuffer packet(int type, int flags, int... words) {
        ByteBuffer b = header(type, flags, words.length);
        for (int word : words) {
            b.putInt(word);
        }
        return b.position(0);
    }

    /** Version 1, flags, type, payload length in 32-bit words, reserved. */
    private static ByteBuffer header(int type, int flags, int words) {
        return ByteBuffer.allocate(8 + 4 * words).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 1).put((byte) flags).putShort((short) type).putShort((short) words).putShort((short) 0);
    }

    private int ms() {
        return (int) ((System.nanoTime() - born) / 1_000_000L);
    }

    /** Sends the parts as one write, so the host reads whole replies. */
    private static void send(SocketChannel link, ByteBuffer... parts) throws IOException {
        int length = 0;
        for (ByteBuffer part : parts) {
            length += part.position(0).remaining();
        }
        ByteBuffer all = ByteBuffer.allocate(length);
        for (ByteBuffer part : parts) {
            all.put(part);
        }
        all.flip();
        synchronized (link) {
            while (all.hasRemaining()) {
                link.write(all);
            }
        }
    }
}
