/*
 * A handler nested in the protocol class routes messages from the module. Message 1 hands a byte
 * array to packet analysis, message 2 stops the current operation, and message 3 turns the
 * reader's status into an error code that is written to a register. The handler reaches the
 * protocol object only through a weak reference, so messages that arrive after that object is gone
 * are dropped. The current command is read from the shared command field on every message and
 * decides whether a status is reported and how some statuses map.
 */
package com.jaldetor.lib.rfid.protocol;
import android.os.Handler;
import android.os.Message;
import com.jaldetor.lib.rfid.type.MemValues;
import java.lang.ref.WeakReference;

public class Ro900MiProtocol {

    private int mode;

    /**
     * Holds the current command; the handler reads it with getRFCommand2 each time a message is
     * handled.
     */
    private final MemValues command;

    /**
     * {@link Handler} for managing the module response.
     */
    private static class ResponseHandler extends Handler {
        /**
         * A weak reference, so pending messages do not keep the protocol object alive.
         */
        private final WeakReference<Ro900MiProtocol> reader;

        ResponseHandler(Ro900MiProtocol reader) {
            this.reader = new WeakReference<Ro900MiProtocol>(reader);
        }

        @Override
        public void handleMessage(Message msg) {
            Ro900MiProtocol r = reader.get();
            if (null == r) return;
            int command = r.command.getRFCommand2();
            switch (msg.what) {
                case 1:
                    // The message object must be a byte array, or the cast throws
                    // ClassCastException.
                    r.analyzePacket2((byte[])msg.obj);
                    break;

                case 2:
                    r.stopOperation();
                    break;

                case 3:
                    // While command 14 is current, status messages are ignored and nothing is
                    // written.
                    if (command == 14)
                        break;

                    // Map the reported status to an error code; unknown statuses are ignored.
                    int errorCode;
                    int status = r.getStatus();
                    switch (status) {
                        case 1300:
                            errorCode = 51;
                            break;
                        case 1:
                            errorCode = 15;
                            break;
                        case 2:
                            errorCode = 16;
                            break;
                        case 3:
                            errorCode = 17;
                            break;
                        case 4:
                            errorCode = 18;
                            break;
                        case 5:
                            errorCode = 19;
                            break;
                        case 6:
                            errorCode = 31;
                            break;
                        case 7:
                            errorCode = 30;
                            break;
                        case 8:
                            errorCode = 46;
                            break;
                        // Status 20 depends on the command: for example, command 140 gives 48, and
                        // any command other than 19, 140 or 141 returns with no write.
                        case 20:
                            if (command == 19) {
                                errorCode = 59;
                            } else if (command == 140) {
                                errorCode = 48;
                            } else if (command == 141) {
                                errorCode = 49;
                            } else {
                                return;
                            }
                            break;
                        case 21:
                            errorCode = 60;
                            break;
                        case 22:
                            errorCode = 61;
                            break;
                        case 23:
                            errorCode = 62;
                            break;
                        case 24:
                            // Command 25 gives 63; any other command, such as 27, gives 64.
                            errorCode = (command == 25) ? 63 : 64;
                            break;
                        case 25:
                            errorCode = 71;
                            break;
                        case 26:
                            errorCode = 65;
                            break;
                        case 27:
                            errorCode = 66;
                            break;
                        case 28:
                            errorCode = 67;
                            break;
                        case 29:
                            // Mirrors status 24, but here command 27 gives 63 and every other
                            // command gives 64.
                            errorCode = (command == 27) ? 63 : 64;
                            break;
                        case 30:
                            errorCode = 70;
                            break;
                        // The statuses 1100 through 1108 all map to the same code, 47.
                        case 1100:
                        case 1101:
                        case 1102:
                        case 1103:
                        case 1104:
                        case 1105:
                        case 1106:
                        case 1107:
                        case 1108:
                            errorCode = 47;
                            break;
                        default:
                            // An unlisted status returns without writing anything, so the register
                            // keeps its previous value.
                            return;
                    }
                    // Reached only after a case has set errorCode, since every other path returns
                    // first.
                    r.indyWriteMacRegister2(61440, errorCode);
                    break;
            }
        }
    }
}
