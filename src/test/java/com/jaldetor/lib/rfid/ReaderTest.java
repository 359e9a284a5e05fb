package com.jaldetor.lib.rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.jaldetor.lib.event.ReaderEventListener;
import com.jaldetor.lib.rfid.protocol.Ro900MiProtocol;
import com.jaldetor.lib.util.ConfigUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import stubs.host.Driver;
import stubs.host.RfidModule;
import stubs.host.Terminal;

/**
 * The RFID path as the app drives it: Reader, Ro900MiReader and Ro900MiProtocol over the RFID
 * module stand-in on the terminal's UHF port. Commands that wait for the module run on a looper
 * thread of their own, as the app's reader thread, while the main looper (the reader's events,
 * SystemClock) moves on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    // 96 bits (PC 3000, no pad) and 80 bits (PC 2800, two pad bytes after the CRC).
    private static final String EPC96 = "E2000017220A0123456789AB";
    private static final String EPC80 = "E2000017220A01230001";

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final HandlerThread caller = new HandlerThread("caller");
    private RfidModule module;
    private Reader reader;

    @Before
    public void presentTerminal() throws Exception {
        module = Terminal.present(List.of(EPC96, EPC80));
        caller.start();
    }

    @After
    public void release() throws Exception {
        if (reader != null) {
            call(() -> {
                reader.destroy();
                return null;
            });
        }
        caller.quit();
        Terminal.remove();
    }

    @Test
    public void inventoryReportsEachTagUntilStoppedAndOtherCommandsWaitMeanwhile() throws Exception {
        assertTrue(start());
        // The version register (2.6.3) as its decimal value.
        assertEquals(Integer.toString(0x00020603), call(reader::getRFIDVersion));

        assertEquals(0, (int) call(reader::startInventory));
        assertTrue(Driver.waitUntil(() -> seen("1:3000" + EPC96 + ";rssi:-\\d\\d\\.\\d")
                && seen("1:2800" + EPC80 + ";rssi:-\\d\\d\\.\\d"), 10000));
        assertTrue(reader.isOperationRunning());
        assertEquals(-4, reader.setDwellTime(100));

        assertEquals(0, (int) call(reader::stopOperation));
        assertTrue(Driver.waitUntil(() -> seen("2:.*"), 5000));
        assertFalse(reader.isOperationRunning());
        Driver.idle(200);
        int reported = events.size();
        Driver.idle(300);
        assertEquals(reported, events.size());
        assertEquals(0, (int) call(() -> reader.setDwellTime(100)));
    }

    @Test
    public void settersCheckTheirRangesAndWriteTheModulesRegisters() throws Exception {
        assertTrue(start());

        assertEquals(-3, reader.setDwellTime(401));
        assertEquals(-3, reader.setDwellTime(-1));
        assertEquals(0, (int) call(() -> reader.setDwellTime(400)));
        assertRegister(0x0705, 400);

        // Power in dBm from 5 to 30 (FCC), written in tenths.
        assertEquals(-3, reader.setRadioPower(31));
        assertEquals(-3, reader.setRadioPower(4));
        assertEquals(0, (int) call(() -> reader.setRadioPower(30)));
        assertRegister(0x0706, 300);

        // Tx on and off times; the dwell time becomes their sum (off time 100 at power-on).
        assertEquals(0, (int) call(() -> reader.setTxOnTime(250)));
        assertRegister(0x0306, 250);
        assertEquals(350, (int) call(reader::getDwellTime));
        assertEquals(0, (int) call(() -> reader.setTxOffTime(50)));
        assertRegister(0x0307, 50);
        assertRegister(0x0705, 300);
    }

    @Test
    public void theFirmwareVersionReadDecidesTheConnection() throws Exception {
        // A version register of FFFFFFFF is invalid firmware: connected, and the app is told.
        module.setRegister(0x0000, 0xFFFFFFFF);
        assertTrue(start());
        assertTrue(Driver.waitUntil(() -> seen(Reader.READER_CALLBACK_EVENT_INVALID_FW + ":null"), 2000));
        assertTrue(reader.isConnected());
        call(() -> {
            reader.destroy();
            return null;
        });

        // No answer at any baud rate: not connected, and commands say so.
        module.setSilent(true);
        assertFalse(start());
        assertFalse(reader.isConnected());
        assertEquals(-7, reader.startInventory());
    }

    @Test
    public void commandsEndingEarlyLeaveTheProtocolIdle() throws Exception {
        Ro900MiProtocol protocol = new Ro900MiProtocol(new Handler(Looper.getMainLooper()));
        assertTrue(call(() -> protocol.openPort(ConfigUtil.getRfidSerialPort(), false, 115200)));
        try {
            // An antenna index past 15, an OEM bank with no address.
            assertEquals(-7, (int) call(() -> protocol.getRegSetting(58, 16)));
            assertEquals(0, protocol.getStatus());
            assertEquals(-1, (int) call(() -> protocol.getOemSetting(99)));
            assertEquals(0, protocol.getStatus());
            // The region (FCC band 2) from the module's OEM reply.
            assertEquals(2, (int) call(() -> protocol.getOemSetting(71)));
        } finally {
            call(() -> {
                protocol.stop();
                return null;
            });
        }
    }

    /** Gets the reader as the app does, listens to it and starts it. */
    private boolean start() throws Exception {
        reader = Reader.getReader(RuntimeEnvironment.getApplication());
        reader.setEventListener(new ReaderEventListener() {
            @Override
            public void onReaderEvent(int event, int extra1, String extra2) {
                events.add(event + ":" + extra2);
            }
        });
        return call(reader::start);
    }

    /** The module takes writes unanswered: waits until it has this value. */
    private void assertRegister(int address, int value) {
        assertTrue("register " + Integer.toHexString(address) + " is " + module.register(address),
                Driver.waitUntil(() -> module.register(address) == value, 2000));
    }

    private boolean seen(String event) {
        synchronized (events) {
            return events.stream().anyMatch(e -> e.matches(event));
        }
    }

    /** Runs the task on the caller thread while time moves, and returns its result. */
    private <T> T call(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        new Handler(caller.getLooper()).post(future);
        assertTrue("the call did not end", Driver.waitUntil(future::isDone, 20000));
        return future.get();
    }
}
