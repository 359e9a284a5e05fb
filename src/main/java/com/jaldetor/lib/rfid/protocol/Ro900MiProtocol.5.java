/*
 * Drives tag-memory, lock, key, file and reader-configuration operations on an RFID reader by
 * writing values into numbered MAC registers. Each tag operation follows the same order: check the
 * connection and arguments, set a state code with setState2, reset the CommandSequencer, reset the
 * MemValues command and set its RF command, write the parameter registers, and end with a write to
 * register 61440. The register writes are chained so that a result of zero or less stops the
 * chain, and any positive result becomes 0 at the end. Configuration methods bracket their writes
 * with setState2(10) and setState2(0) and map success to 0 and failure to -1.
 */
package com.jaldetor.lib.rfid.protocol;

import com.jaldetor.lib.rfid.type.LbtConfiguration;
import com.jaldetor.lib.rfid.type.SelectionCriterias;
import com.jaldetor.lib.rfid.vendor.chip.impinj.EpcMatch;
import com.jaldetor.lib.util.ByteUtil;
import com.jaldetor.lib.util.DeviceInfo;
import com.jaldetor.lib.util.HexUtil;
import com.jaldetor.lib.util.LogUtil;
import java.util.Locale;

/**
 * Methods that check their arguments return an error code before any register write when a check
 * fails: -7 when not connected, -3 for bad parameters, and a positive 4 for a malformed access
 * password.
 */
public class Ro900MiProtocol {
    /**
     * Matches the data.length() % 4 checks below: one 16-bit word is four hex characters, so
     * "12AB" is one word.
     */
    public static final int HEX_CHARS_PER_WORD = 4;
    /**
     * Equals the mode value in setFilePrivilege that selects RF command 28 and final value 69.
     */
    public static final int FILE_PRIVILEGE_MODIFY = 1;
    /**
     * Matches lock == 0 in blockPermaLock, which picks RF command 9.
     */
    public static final int BLOCK_PERMALOCK_READ = 0;
    /**
     * Matches lock == 1 in blockPermaLock, which picks RF command 10 and turns on the bit-length
     * check against the offset.
     */
    public static final int BLOCK_PERMALOCK_WRITE = 1;

    private String lastMessage;

    /**
     * Reset with setDefault2 and given a fresh RF command code at the start of every tag
     * operation, so a previous command's code never carries over.
     */
    private final com.jaldetor.lib.rfid.type.MemValues command;
    /**
     * Reset before each tag operation, after setState2 and before the command is rebuilt.
     */
    private final CommandSequencer channel;
    /**
     * Supplies the default access password when a caller passes null, and stores Q values, toggle,
     * hopping, channel, dwell time, power level and the EPC match set through setRegSetting and
     * setEpcMatch.
     */
    private final com.jaldetor.lib.rfid.type.Settings channelTable;

    public int setUntraceable(int uiOption, int epcLength, int epc, int tid, int user, int range, String accessPassword) {
        // The access password is logged only as asterisks or null, never in clear text.
        LogUtil.log(3, true, "ProtocolIDRO900MI", "indyUntraceable() u=" + uiOption + " epcLength=" + epcLength + "(" + String.format(Locale.US, "0x%03x", new Object[]{epcLength}) + ") epc=" + epc + " tid=" + tid + " user=" + user + " range=" + range + " accessPassword=" + (accessPassword != null ? "********" : null));
        if (!isConnected()) {
            return -7;
        } else {
            int result = 0;
            // ConfigPacker folds the six options into one register value; a negative result means
            // an option was out of range and is reported as -3.
            int value = com.jaldetor.lib.rfid.codec.ParamCodec.ConfigPacker.packConfig(uiOption, epcLength, epc, tid, user, range);
            if (value < 0) {
                return -3;
            } else if (accessPassword != null && !com.jaldetor.lib.rfid.support.RfidUtil.checkPassword2(accessPassword)) {
                return 4;
            } else {
                setState2(26);
                channel.reset();
                command.setDefault2();
                command.setRFCommand2(22);
                if (accessPassword != null) {
                    int passwordValue = com.jaldetor.lib.rfid.support.RfidUtil.makePasswordValue2(accessPassword);
                    // result starts at 0, so when no password is given the next check (result >=
                    // 0) still passes; a password write that returns a negative value stops the
                    // sequence.
                    result = indyWriteMacRegister2(2566, passwordValue);
                }

                if (result >= 0) {
                    result = indyWriteMacRegister2(3665, value);
                    // From here on a result of zero or less is treated as failure and stops the
                    // chain.
                    if (result > 0) {
                        result = indyWriteMacRegister2(61440, 65);
                    }
                }

                // A positive register result means success and is reported as 0; zero or a
                // negative value is passed back to the caller unchanged.
                return result <= 0 ? result : 0;
            }
        }
    }

    public int setFilePrivilege(int target, int mode, int fileId, int accessMask, String accessPassword) {
        LogUtil.log(3, true, "ProtocolIDRO900MI", "indyFilePrivilege() target=" + target + " action=" + mode + " keyId=" + fileId + " privilege=" + accessMask + "(" + String.format(Locale.US, "0x%01x", new Object[]{accessMask}) + ") accessPassword=" + (accessPassword != null ? "********" : null));
        if (!isConnected()) {
            return -7;
        } else if (mode != 0 && mode != 1) {
            return -3;
        } else {
            int result = 0;
            // target, accessMask and fileId go into the middle positions of the quint, with both
            // outer positions fixed at 0; a negative packed value means a field did not fit.
            int value = com.jaldetor.lib.rfid.codec.ParamCodec.QuintPacker.packQuint(0, target, accessMask, fileId, 0);
            if (value < 0) {
                return -3;
            } else if (accessPassword != null && !com.jaldetor.lib.rfid.support.RfidUtil.checkPassword2(accessPassword)) {
                return 4;
            } else {
                setState2(29);
                channel.reset();
                command.setDefault2();
                command.setRFCommand2(mode == 0 ? 27 : 28);
                if (accessPassword != null) {
                    int passwordValue = com.jaldetor.lib.rfid.support.RfidUtil.makePasswordValue2(accessPassword);
                    result = indyWriteMacRegister2(2566, passwordValue);
                }

                if (result >= 0) {
                    result = indyWriteMacRegister2(3666, value);
                    if (result > 0) {
                        result = indyWriteMacRegister2(61440, mode == 0 ? 68 : 69);
                    }
                }

                return result <= 0 ? result : 0;
            }
        }
    }

    public int blockPermaLock(int mask, int action, int offset, int lock, String data, String accessPassword) {
        LogUtil.log(3, true, "ProtocolIDRO900MI", "indyBlockPermaLock");
        if (!isConnected()) {
            return -7;
        } else if (lock != 0 && lock != 1) {
            return -3;
        } else if (data.length() % 4 != 0) {
            return -3;
        } else {
            int dwLength = data.length() / 4;
            // Four bits per hex character, so "FFFF" gives 16 bits.
            int bitLength = data.length() * 4;
            if (lock == 1) {
                // When locking, the data must cover at least offset * 16 bits. With "FFFF" (16
                // bits), offset 1 needs 16 bits and passes, while offset 2 needs 32 bits and
                // returns -3.
                int numBits = offset * 16;
                if (bitLength < numBits) {
                    return -3;
                }
            }

            setState2(8);
            channel.reset();
            command.setDefault2();
            int modeValue = lock == 0 ? 9 : 10;
            command.setRFCommand2(modeValue);
            char[] dataChars = data.toCharArray();
            int[] dataValues = new int[16];
            // Hex characters are packed into 16-bit word values; each register below takes two
            // consecutive words, the even-indexed one in the upper half.
            com.jaldetor.lib.util.HexUtil.packHexChars(dataValues, dataChars);
            if (accessPassword == null) {
                // A null password falls back to the access password kept in channelTable.
                accessPassword = channelTable.getAccessPassword3();
            }

            int passwordValue = com.jaldetor.lib.rfid.support.RfidUtil.makePasswordValue2(accessPassword);
            // On supported hardware models an extra register 2586 write selects 48 or 49 by lock
            // mode, and the final value becomes 46 instead of 57 or 58.
            if (DeviceInfo.isHwModelSupported()) {
                indyWriteMacRegister2(2586, lock == 0 ? 48 : 49);
            }

            int result = indyWriteMacRegister2(2562, mask);
            if (result > 0) {
                result = indyWriteMacRegister2(2563, action);
                if (result > 0) {
                    result = indyWriteMacRegister2(2564, offset);
                    if (result > 0) {
                        for(int i = 0; i < dwLength; ++i) {
                            // Registers 2569 onward each take two words: for words 0x1111 and
                            // 0x2222 the value is 0x11112222.
                            result = indyWriteMacRegister2(2569 + i, dataValues[i * 2] << 16 | dataValues[i * 2 + 1]);
                            if (result <= 0) {
                                break;
                            }
                        }

                        if (result > 0) {
                            result = indyWriteMacRegister2(2566, passwordValue);
                            if (result > 0) {
                                // The result of this final write is not assigned, so the return
                                // value reflects the password write before it.
                                indyWriteMacRegister2(61440, DeviceInfo.isHwModelSupported() ? 46 : (lock == 0 ? 57 : 58));
                            }
                        }
                    }
                }
            }

            return result <= 0 ? result : 0;
        }
    }

    public int blockErase(int mask, int action, int count, String accessPassword) {
        LogUtil.log(3, true, "ProtocolIDRO900MI", "indyBlockErase");
        if (!isConnected()) {
            return -7;
        } else {
            // mask, action and count are passed to registers 2562 to 2564 without range checks;
            // only the connection is checked.
            setState2(7);
            channel.reset();
            command.setDefault2();
            command.setRFCommand2(8);
            if (accessPassword == null) {
                accessPassword = channelTable.getAccessPassword3();
            }

            int passwordValue = com.jaldetor.lib.rfid.support.RfidUtil.makePasswordValue2(accessPassword);
            int result = indyWriteMacRegister2(2562, mask);
            if (result > 0) {
                result = indyWriteMacRegister2(2563, action);
                if (result > 0) {
                    result = indyWriteMacRegister2(2564, count);
                    if (result > 0) {
                        result = indyWriteMacRegister2(2566, passwordValue);
                        if (result > 0) {
                            indyWriteMacRegister2(61440, 30);
                        }
                    }
                }
            }

            // Same result mapping as the other tag operations: a positive result gives 0, anything
            // else is returned as is.
            return result <= 0 ? result : 0;
        }
    }

    public int setupFile(int fileType, int fileAccessLevel, String accessPassword) {
        LogUtil.log(3, true, "ProtocolIDRO900MI", "indyFileSetup() type=" + fileType + " size=" + fileAccessLevel + " accessPassword=" + (accessPassword != null ? "********" : null));
        final int SETUP_FILE = 70;
        if (!isConnected()) {
            return -7;
        } else {
            int result = 0;

            int value;
            // PairPacker combines the file type and access level into one value; a negative result
            // is reported as -3.
            value = com.jaldetor.lib.rfid.codec.ParamCodec.PairPacker.packPair(fileType, fileAccessLevel);
            if (value < 0) {
                return -3;
            } else if (accessPassword != null && !com.jaldetor.lib.rfid.support.RfidUtil.checkPassword2(accessPassword)) {
                return 4;
            } else {
                setState2(30);
                channel.reset();
                command.setDefault2();
                command.setRFCommand2(29);
                if (accessPassword != null) {
                    int passwordValue = com.jaldetor.lib.rfid.support.RfidUtil.makePasswordValue2(accessPassword);
                    result = indyWriteMacRegister2(2566, passwordValue);
                }

                if (result >= 0) {
                    // Written only when there was no password write (result still 0) or when that
                    // write did not fail.
                    result = indyWriteMacRegister2(3667, value);
                    if (result > 0) {
                        result = indyWriteMacRegister2(61440, SETUP_FILE);
                    }
                }

                return result <= 0 ? result : 0;
            }
        }
    }

    public int blockWrite(int writeMask, int writeAddr, String data, String accessPassword) {
        LogUtil.log(3, true, "ProtocolIDRO900MI", "indyBlockWrite");
        if (!isConnected()) {
            return -7;
        } else if (data.length() % 4 != 0) {
            return -3;
        } else {
            int length = data.length() / 4;
            // At most 256 words (1024 hex characters) are accepted, which fills the 256-entry
            // dataValues array.
            if (length > 256) {
                return -3;
            } else {
                setState2(6);
                channel.reset();
                command.setDefault2();
                command.setRFCommand2(7);
                // two 16-bit words are packed into each register
                int dwLength = (length + 1) / 2;
                char[] dataChars = data.toCharArray();
                int[] dataValues = new int[256];
                com.jaldetor.lib.util.HexUtil.packHexChars(dataValues, dataChars);
                if (accessPassword == null) {
                    accessPassword = channelTable.getAccessPassword3();
                }

                int passwordValue = com.jaldetor.lib.rfid.support.RfidUtil.makePasswordValue2(accessPassword);
                int result = indyWriteMacRegister2(2562, writeMask);
                if (result > 0) {
                    result = indyWriteMacRegister2(2563, writeAddr);
                    if (result > 0) {
                        result = indyWriteMacRegister2(2566, passwordValue);
                        if (result > 0) {
                            result = indyWriteMacRegister2(2564, length);
                            if (result > 0) {
                                for(int i = 0; i < dwLength; ++i) {
                                    // Before registers 0, 16, 32 and so on, register 2568 receives
                                    // the block number i / 16; for example, i = 20 falls in block
                                    // 1, set when i was 16.
                                    if (i % 16 == 0) {
                                        result = indyWriteMacRegister2(2568, i / 16);
                                        if (result <= 0) {
                                            break;
                                        }
                                    }

                                    // Two words per register, as in blockPermaLock: the
                                    // even-indexed word goes in the upper 16 bits.
                                    result = indyWriteMacRegister2(2569 + i, dataValues[i * 2] << 16 | dataValues[i * 2 + 1]);
                                    if (result <= 0) {
                                        break;
                                    }
                                }

                                if (result > 0) {
                                    result = indyWriteMacRegister2(61440, 31);
                                }
                            }
                        }
                    }
                }

                return result <= 0 ? result : 0;
            }
        }
    }

    public int write(int writeMask, int writeAddr, String data, String accessPassword, int writeCommand) {
        LogUtil.log(3, true, "ProtocolIDRO900MI", "indyWrite");
        if (!isConnected()) {
            return -7;
        } else if (data.length() == 0) {
            // Empty data is rejected here; otherwise the word count would be 0 and nothing would
            // be written.
            return -3;
        } else if (data.length() % 4 != 0) {
            return -3;
        } else {
            int length = data.length() / 4;
            // At most 32 words, matching the size of dataValues.
            if (length > 32) {
                return -3;
            } else {
                if (accessPassword != null && !com.jaldetor.lib.rfid.support.RfidUtil.checkPassword2(accessPassword)) {
                    return 4;
                } else {
                    setState2(3);
                    channel.reset();
                    command.setDefault2();
                    // The RF command is chosen by the caller, while the final register value is
                    // always 17.
                    command.setRFCommand2(writeCommand);
                    char[] dataChars = data.toCharArray();
                    int[] dataValues = new int[32];
                    com.jaldetor.lib.util.HexUtil.packHexChars(dataValues, dataChars);
                    if (accessPassword == null) {
                        accessPassword = channelTable.getAccessPassword3();
                    }

                    int passwordValue = com.jaldetor.lib.rfid.support.RfidUtil.makePasswordValue2(accessPassword);
                    int result = indyWriteMacRegister2(2562, writeMask);
                    if (result > 0) {
                        result = indyWriteMacRegister2(2563, writeAddr);
                        if (result > 0) {
                            result = indyWriteMacRegister2(2566, passwordValue);
                            if (result > 0) {
                                result = indyWriteMacRegister2(2564, length);
                                if (result > 0) {
                                    // Unlike blockWrite, each register carries a single word, so
                                    // there is one register per word.
                                    for(int i = 0; i < length; ++i) {
                                        if (i % 16 == 0) {
                                            // Register 2568 receives the block number every 16
                                            // words, so words 16 to 31 are preceded by the value
                                            // 1.
                                            result = indyWriteMacRegister2(2568, i / 16);
                                            if (result <= 0) {
                                                break;
                                            }
                                        }

                                        // word index in the upper half, word value in the lower half
                                        result = indyWriteMacRegister2((short)(2569 + i), dataValues[i] | i << 16);
                                        if (result <= 0) {
                                            break;
                                        }
                                    }

                                    if (result > 0) {
                                        result = indyWriteMacRegister2(61440, 17);
                                    }
                                }
                            }
                        }
                    }

                    return result <= 0 ? result : 0;
                }
            }
        }

    }

    /**
     * Dispatches a register setting by commandCode. param2 usually holds the hex value, param1 the
     * starting entry index, and param3 the entry count for codes 55 to 60. The method returns 0
     * only when the last relevant write succeeded.
     */
    public int setRegSetting(int commandCode, int param1, String param2, String param3, String param4, String param5) {
        LogUtil.log(3, true, "ProtocolIDRO900MI", "indySetRegSetting()");
        if (!isConnected()) {
            return -7;
        } else {
            setState2(0);
            command.setDefault2();
            command.setRFCommand2(commandCode);

            // A param2 that cannot be parsed becomes 0 rather than an error.
            int value = com.jaldetor.lib.util.HexUtil.parseIntOr(param2, 0);
            setState2(10);
            // stays 0 for unknown codes and for channel entries out of range
            int result = 0;
            switch(commandCode) {
                case 35:
                    channelTable.setStartQValue2(value);
                    // The three Q values are stored in channelTable before setQValue writes them,
                    // so the stored values change even when the write fails.
                    channelTable.setMinQValue2(com.jaldetor.lib.util.HexUtil.parseIntOr(param3, 0));
                    channelTable.setMaxQValue2(com.jaldetor.lib.util.HexUtil.parseIntOr(param4, 0));
                    result = setQValue(param2, param3, param4);
                    break;
                case 40:
                    // Target and mask are parsed with parseInt, which has no default here, unlike
                    // the other parameters.
                    int target = com.jaldetor.lib.util.HexUtil.parseInt(param4);
                    int mask = com.jaldetor.lib.util.HexUtil.parseInt(param5);
                    makeSelectCondition2(value, param3, target, mask);
                    result = removeSelectionMask2();
                    break;
                case 42:
                    channelTable.setToggle3(value);
                    result = buildOptionalConfig();
                    break;
                case 43:
                    // A param2 other than "1" or "0" leaves the hopping state unchanged, but the
                    // channel entries are still written.
                    if (param2.equals("1")) {
                        channelTable.setHoppingState2(true);
                    } else if (param2.equals("0")) {
                        channelTable.setHoppingState2(false);
                    }

                    result = writeMacChannelEntries(2, true);
                    // A zero from writeMacChannelEntries is bumped to 1 so that it maps to success
                    // below instead of -1.
                    if (result == 0) {
                        ++result;
                    }
                    break;
                case 44:
                    channelTable.setChannelNumber2(value);
                    result = writeMacChannelEntries(2, true);
                    if (result == 0) {
                        ++result;
                    }
                    break;
                case 55:
                    // param1 is the first of 16 entries (0 to 15); an out-of-range index leaves
                    // result at 0, and the method returns -1.
                    if (param1 < 0 || param1 >= 16) {
                        break;
                    }

                    int count = com.jaldetor.lib.util.HexUtil.parseIntOr(param3, 1);
                    // The count defaults to 1, and the range must stay within 16 entries: param1 =
                    // 14 with count 3 reaches 17 and is rejected.
                    if (count <= 0 || param1 + count > 16) {
                        break;
                    }

                    for(int i = 0; i < count; ++i) {
                        // Each entry is selected by writing its index to register 1793 and then
                        // written through the field register; only the last write's result is
                        // kept, and the result of the index write is not checked.
                        indyWriteMacRegister2(1793, param1 + i);
                        result = indyWriteMacRegister2(1794, value);
                    }
                    break;
                case 56:
                    if (param1 < 0 || param1 >= 16) {
                        break;
                    }

                    int count1 = com.jaldetor.lib.util.HexUtil.parseIntOr(param3, 1);
                    if (count1 <= 0 || param1 + count1 > 16) {
                        break;
                    }

                    for(int i = 0; i < count1; ++i) {
                        indyWriteMacRegister2(1793, param1 + i);
                        result = indyWriteMacRegister2(1795, value);
                    }
                    break;
                case 57:
                    if (param1 < 0 || param1 >= 16) {
                        break;
                    }

                    int count2 = com.jaldetor.lib.util.HexUtil.parseIntOr(param3, 1);
                    if (count2 <= 0 || param1 + count2 > 16) {
                        break;
                    }

                    for (int i = 0; i < count2; ++i) {
                        indyWriteMacRegister2(1793, param1 + i);
                        result = indyWriteMacRegister2(1796, value);
                    }
                    break;
                case 58:
                    if (param1 < 0 || param1 >= 16) {
                        break;
                    }

                    int count3 = com.jaldetor.lib.util.HexUtil.parseIntOr(param3, 1);
                    if (count3 <= 0 || param1 + count3 > 16) {
                        break;
                    }

                    // Only the dwell-time and power-level cases (58 and 59) also store the value
                    // in channelTable, before the register writes.
                    channelTable.setDwellTime3(value);

                    for (int i = 0; i < count3; ++i) {
                        indyWriteMacRegister2(1793, param1 + i);
                        result = indyWriteMacRegister2(1797, value);
                    }
                    break;
                case 59:
                    if (param1 < 0 || param1 >= 16) {
                        break;
                    }

                    int count4 = com.jaldetor.lib.util.HexUtil.parseIntOr(param3, 1);
                    if (count4 <= 0 || param1 + count4 > 16) {
                        break;
                    }

                    channelTable.setPowerLevel2(value);

                    for (int i = 0; i < count4; ++i) {
                        indyWriteMacRegister2(1793, param1 + i);
                        result = indyWriteMacRegister2(1798, value);
                    }
                    break;
                case 60:
                    if (param1 < 0 || param1 >= 16) {
                        break;
                    }

                    int count5 = com.jaldetor.lib.util.HexUtil.parseIntOr(param3, 1);
                    if (count5 <= 0 || param1 + count5 > 16) {
                        break;
                    }

                    for (int i = 0; i < count5; ++i) {
                        indyWriteMacRegister2(1793, param1 + i);
                        result = indyWriteMacRegister2(1799, value);
                    }
                    break;
                default:
                    break;
            }

            setState2(0);
            // Unknown codes leave result at 0 and are reported as -1.
            return result > 0 ? 0 : -1;
        }
    }

    public int setRegSelSetting(int commandCode, SelectionCriterias criterias) {
        LogUtil.log(3, true, "ProtocolIDRO900MI", "indySetRegSelSetting()");
        if (!isConnected()) {
            return -7;
        } else {
            int result;
            setState2(0);
            command.setDefault2();
            command.setRFCommand2(commandCode);
            setState2(10);
            final int COMMAND_SELECT_CRITERIA = 39;
            // Only code 39 applies the criteria and writes the selection mask; any other code
            // returns -1 without writing.
            if (commandCode == COMMAND_SELECT_CRITERIA) {
                applyCriterias(criterias);
                result = setSelectionMask2();
            } else {
                result = 0;
            }

            setState2(0);
            return result > 0 ? 0 : -1;
        }
    }

    public int fujitsuAreaWriteLock(int groupToken, String length) {
        LogUtil.log(3, true, "ProtocolIDRO900MI", "indyFujitsuAreaWriteLockWithoutPassword");
        // Group tokens 0 to 15 are accepted; the connection is not checked in this method.
        if (groupToken >= 0 && groupToken <= 15) {
            if (length != null && length.length() == 4) {
                int value;
                try {
                    // Exactly four hex characters, so the value is between 0 and 0xFFFF; a non-hex
                    // character gives -3.
                    value = Integer.valueOf(length, 16);
                } catch (Exception e) {
                    return -3;
                }

                setState2(1108);
                channel.reset();
                command.setDefault2();
                command.setRFCommand2(118);
                final int WRITE_AREA_WRITE_LOCK = 57353;
                indyWriteMacRegister2(2586, WRITE_AREA_WRITE_LOCK);
                indyWriteMacRegister2(2563, groupToken);
                indyWriteMacRegister2(2569, value);
                indyWriteMacRegister2(61440, 47);
                // 0 is returned once validation passes; the results of the four register writes
                // are not checked.
                return 0;
            } else {
                return -3;
            }
        } else {
            return -3;
        }
    }

    public int updateKey(int mask, String data, int length) {
        LogUtil.log(3, true, "ProtocolIDRO900MI", "indyKeyUpdate() keyId=" + mask + " message=" + (data != null ? "********" : null) + " length=" + length);
        if (!isConnected()) {
            return -7;
        } else if (!com.jaldetor.lib.rfid.codec.ParamCodec.isByteValue(mask)) {
            return -3;
        } else if (data != null && data.length() != 0) {
            int dataLen = data.length();
            // length is compared with four bits per hex character and an absolute cap of 256. For
            // 20 hex characters, up to 80 is allowed.
            if (length <= dataLen * 4 && length <= 256) {
                // eight hex characters per register
                int remainder = dataLen % 8;
                // Rounds up, so 20 characters give 2 full registers plus 1 for the 4 left over,
                // which is 3.
                int numRegisters = dataLen / 8;
                if (remainder != 0) {
                    ++numRegisters;
                }

                // More than 8 registers (over 64 hex characters) is rejected.
                if (numRegisters > 8) {
                    return -3;
                } else {
                    setState2(23);
                    channel.reset();
                    command.setDefault2();
                    command.setRFCommand2(24);
                    char[] dataChars = data.toCharArray();
                    int[] dataValues = new int[100];
                    // packHexNibbles packs the characters into 32-bit register values, one per
                    // eight characters, unlike the 16-bit words of the write methods.
                    com.jaldetor.lib.util.HexUtil.packHexNibbles(dataValues, dataChars);
                    int result = indyWriteMacRegister2(3668, mask);
                    if (result > 0) {
                        result = indyWriteMacRegister2(3607, length);
                        if (result > 0) {
                            for(int i = 0; i < numRegisters; ++i) {
                                result = indyWriteMacRegister2((short)(3609 + i), dataValues[i]);
                                // This loop stops only on a negative result, while the check after
                                // it requires a positive one before the final write.
                                if (result < 0) {
                                    break;
                                }
                            }

                            if (result > 0) {
                                result = indyWriteMacRegister2(61440, 62);
                            }
                        }
                    }

                    return result <= 0 ? result : 0;
                }
            } else {
                return -3;
            }
        } else {
            return -3;
        }
    }

    public int fujitsuChangeAreaGroupPassword(int token, String password1, String password2) {
        LogUtil.log(3, true, "ProtocolIDRO900MI", "indyFujitsuChangeAreaGroupPassword");
        if (token >= 0 && token <= 15) {
            // Both passwords must pass checkPassword2 before any register is touched.
            if (!com.jaldetor.lib.rfid.support.RfidUtil.checkPassword2(password1)) {
                return -3;
            } else if (!com.jaldetor.lib.rfid.support.RfidUtil.checkPassword2(password2)) {
                return -3;
            } else {
                setState2(1103);
                channel.reset();
                command.setDefault2();
                command.setRFCommand2(113);
                int pw1 = com.jaldetor.lib.rfid.support.RfidUtil.makePasswordValue2(password1);
                int pw2 = com.jaldetor.lib.rfid.support.RfidUtil.makePasswordValue2(password2);
                indyWriteMacRegister2(2586, 57348);
                indyWriteMacRegister2(2563, token);
                // The first password goes to register 2569 and the second to 2570, in the order
                // they are passed.
                indyWriteMacRegister2(2569, pw1);
                indyWriteMacRegister2(2570, pw2);
                indyWriteMacRegister2(61440, 47);
                return 0;
            }
        } else {
            return -3;
        }
    }

    public int fujitsuAreaReadLock(int token, String upperAddrStr, String lowerAddrStr, String password) {
        LogUtil.log(3, true, "ProtocolIDRO900MI", "indyFujitsuAreaReadLock");
        if( token >= 0 && token <= 15) {
            if (upperAddrStr != null && upperAddrStr.length() == 4) {
                if (lowerAddrStr != null && lowerAddrStr.length() == 4) {
                    if (!com.jaldetor.lib.rfid.support.RfidUtil.checkPassword2(password)) {
                        return -3;
                    } else {
                        long combinedAddr;
                        try {
                            // The two four-character halves are joined into eight hex characters,
                            // so "1234" and "ABCD" give 0x1234ABCD.
                            combinedAddr = Long.parseLong(upperAddrStr + lowerAddrStr, 16);
                        } catch (Exception e) {
                            return -3;
                        }

                        setState2(1106);
                        channel.reset();
                        command.setDefault2();
                        command.setRFCommand2(116);
                        int pw = com.jaldetor.lib.rfid.support.RfidUtil.makePasswordValue2(password);
                        final int READ_AREA_READ_LOCK = 57351;
                        indyWriteMacRegister2(2586, READ_AREA_READ_LOCK);
                        indyWriteMacRegister2(2563, token);
                        // Narrowing to int keeps all 32 bits; addresses from 0x80000000 upward
                        // become negative ints with the same bit pattern.
                        indyWriteMacRegister2(2569, (int)combinedAddr);
                        indyWriteMacRegister2(2570, pw);
                        indyWriteMacRegister2(61440, 47);
                        return 0;
                    }
                } else {
                    return -3;
                }
            } else {
                return -3;
            }
        } else {
            return -3;
        }
    }

    public int setLbtInfo(LbtConfiguration config) {
        LogUtil.log(3, true, "ProtocolIDRO900MI", "indySetLbtInfo()");
        if (config == null) {
            return -3;
        }
        // Mode and channels each accept 0 to 2 and gain accepts 0 or 1; the RSSI threshold is not
        // range-checked.
        if (config.mMode < 0 || config.mMode > 2) {
            return -3;
        }
        if (config.mChanns < 0 || config.mChanns > 2) {
            return -3;
        }
        if (config.mGain < 0 || config.mGain > 1) {
            return -3;
        }

        setState2(10);
        // bit 6: gain off, bits 4-5: channels, bits 0-1: mode
        int regValue = (config.mChanns << 4) | ((config.mGain > 0 ? 0 : 1) << 6);
        if (config.mMode == 1) {
            regValue |= 0x1;
        } else if (config.mMode == 2) {
            regValue |= 0x3;
        }

        int result = indyWriteMacRegister2(769, regValue);
        if (result > 0) {
            // The RSSI threshold is written only after the configuration register write succeeds.
            result = indyWriteMacRegister2(782, config.mRssiThreshold);
        }

        setState2(0);
        return result > 0 ? 0 : -1;
    }

    /**
     * epcMatch is used without a null check, so null fails at the log call.
     */
    public int setEpcMatch(EpcMatch epcMatch) {
        LogUtil.log(3, true, "ProtocolIDRO900MI", "indySetEpcMatch(): epcData=" + epcMatch.toInfoString());

        int result;
        setState2(10);
        final int REG_EPC_MATCH_CONFIGURATION = 2321;
        result = indyWriteMacRegister2(REG_EPC_MATCH_CONFIGURATION, epcMatch.getConfiguration());
        if (result > 0) {
            // The bit length is rounded up to bytes and then to 32-bit registers: 96 bits give 12
            // bytes and 3 registers.
            int byteLength = (epcMatch.getLength() + 7) / 8;
            int dwLength = (byteLength + 3) / 4;
            int[] epcData = epcMatch.getEpcDataIntArray();
            final int REG_EPC_MATCH_DATA_START = 2322;
            LogUtil.log(3, true, "ProtocolIDRO900MI", "byteLength=" + byteLength + ", dwLength=" + dwLength
                    + ", epcData=" + HexUtil.dumpInts(epcData)
                    + "[" + ByteUtil.toHexString(epcMatch.getEpcDataByteArray()) + "]");
            for (int i = 0; i < dwLength; i++) {
                result = indyWriteMacRegister2(REG_EPC_MATCH_DATA_START + i, epcData[i]);
                if (result <= 0) {
                    break;
                }
            }

            // clear the remaining match data registers
            for (int i = dwLength; i < 16; i++) {
                result = indyWriteMacRegister2(REG_EPC_MATCH_DATA_START + i, 0);
                if (result <= 0) {
                    break;
                }
            }
        }
        setState2(0);
        if (result > 0) {
            // The match is stored in channelTable only when the final write succeeded.
            channelTable.setEpcMatch2(epcMatch);
        }

        return result > 0 ? 0 : -1;
    }
}
