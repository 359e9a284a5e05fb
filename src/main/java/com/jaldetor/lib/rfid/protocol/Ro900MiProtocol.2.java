/*
 * Decodes response packets from an RFID reader module and builds the register writes that
 * configure it. analyzePacket and handleRegisterResponse pick a decoder by the pending status or
 * the packet's leading bytes. They copy address, value and status into the shared MemValues,
 * update the cached Settings, and record a text result through setResultString, which keeps it
 * only while getStatus() is nonzero. writeMacChannelEntries, writeMacRegisterMask and setQValue
 * turn Settings values and caller arguments into sequences of indyWriteMacRegister calls. Two
 * worker threads are managed here: startIndyResponseThread blocks the caller for a bounded wait on
 * a response thread, and stopReadThread ends the read loop and waits for it to finish.
 */
package com.jaldetor.lib.rfid.protocol;

import android.util.Log;
import com.jaldetor.lib.rfid.support.BitField;
import com.jaldetor.lib.rfid.type.ChannelInfo;
import com.jaldetor.lib.rfid.type.MemValues;
import com.jaldetor.lib.rfid.type.SelectionCriterias;
import com.jaldetor.lib.rfid.type.Settings;
import com.jaldetor.lib.rfid.type.StreamBuffer;
import com.jaldetor.lib.util.HexUtil;
import com.jaldetor.lib.util.LogUtil;
import java.util.ArrayList;
import java.util.List;

public class Ro900MiProtocol {
    /**
     * Log tag passed to every LogUtil.log call in this class.
     */
    private static final String TAG = "ProtocolIDRO900MI";

    /**
     * Passed to every LogUtil.log call, so all the debug messages here are emitted.
     */
    private static final boolean DEBUG_ENABLED = true;

    /**
     * Timeout in milliseconds, used when startIndyResponseThread is given 0; it is also the base
     * of the join wait in that method.
     */
    private static final long DEFAULT_RESPONSE_TIMEOUT = 200L;

    /**
     * Status codes matched against getStatus() in analyzePacket; any other status makes
     * analyzePacket return without decoding or calling setState(0).
     */
    private static final int RS_READ_REGISTER = 0x09;
    private static final int RS_READ_OEMDATA = 0x0b;
    private static final int RS_WRITE_OEMDATA = 0x0c;
    private static final int RS_UPDATE_FW_BEGIN = 0x0d;
    private static final int RS_UPDATE_FW = 0x0e;
    private static final int RS_UPDATE_FW_END = 0x0f;

    /**
     * Last decoded result text. analyzePacket and handleRegisterResponse preset it to "-1", so a
     * packet that is rejected or matches no case leaves "-1" behind.
     */
    private String mResultString;
    /**
     * Private copy of the selection criteria; applyCriterias clears and refills this object
     * instead of replacing it with the caller's object.
     */
    private SelectionCriterias mSelectionCriterias;
    private ReadThread mReadThread;
    private IndyResponseThread mIndyResponseThread;
    /**
     * Address, value and status of the most recent decoded response, shared by both decoders and
     * overwritten by each packet.
     */
    private final MemValues mMemValues;
    /**
     * Cached reader settings, updated from responses and read back when building channel entries.
     */
    private final Settings mSettings;

    /**
     * Synchronized so that two callers cannot start and join response threads at the same time.
     * The caller is blocked until the thread ends or the wait expires.
     */
    private synchronized void startIndyResponseThread(long timeout) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "startIndyResponseThread");

        stopResponseThread();

        // Only an exact zero picks the default. For example, 0 becomes 200 ms and the join below
        // waits at most 300 ms.
        if (timeout == 0L) {
            timeout = DEFAULT_RESPONSE_TIMEOUT;
        }
        // A thread is started only while a request is pending (nonzero status); otherwise the
        // method returns at once without waiting.
        if (getStatus() != 0) {
            mIndyResponseThread = new IndyResponseThread(this, timeout);
            mIndyResponseThread.setName("IndyResponseThread");
            mIndyResponseThread.start();
            try {
                // Bounded wait of timeout plus 100 ms, so the thread's own timeout can run out
                // before the caller stops waiting. If the thread is still alive afterwards, the
                // method returns anyway.
                mIndyResponseThread.join(timeout + 100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null or empty argument returns early and leaves the stored criteria as they were; it does
     * not clear them. Any other input replaces every stored entry.
     */
    private void applyCriterias(SelectionCriterias criterias) {
        if (criterias == null || criterias.getCriteria() == null || criterias.getCriteria().size() <= 0) {
            return;
        }
        // The existing object is reused and only its list is emptied, so references to
        // mSelectionCriterias stay valid.
        if (mSelectionCriterias != null) {
            if (mSelectionCriterias.getCriteria() != null && mSelectionCriterias.getCriteria().size() > 0) {
                mSelectionCriterias.getCriteria().clear();
            }
        } else {
            mSelectionCriterias = new SelectionCriterias();
        }
        // Each entry is rebuilt from its fields through makeCriteria, so later changes to the
        // caller's list are not seen here.
        for (SelectionCriterias.Criteria criteria : criterias.getCriteria()) {
            mSelectionCriterias.makeCriteria(criteria.getTarget(), criteria.getBank(), criteria.getMask(),
                    criteria.getOffset(), criteria.getLength(), criteria.getAction());
        }
    }

    /**
     * Writes a mask given as a hex string and a size in bits to consecutive registers starting at
     * address. Each register takes up to four mask bytes. For example, size 40 gives 5 bytes:
     * bytes 0-3 go to address and byte 4 goes to address+1.
     */
    private void writeMacRegisterMask(short address, int size, String mask) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "indyWriteMacRegisterMask() address=" + Integer.toHexString(address));

        byte[] maskBytes = HexUtil.toBytesPadded(mask);
        // Rounds the bit count up to whole bytes. Sizes 20 and 24 both give 3, and size 0 gives 0,
        // so no register is written.
        int remainingSize = (size + 8 - 1) / 8;
        int offset = 0;
        short currentAddress = address;
        while (remainingSize > 0) {
            // Up to four mask bytes are packed into one register value
            int words = Math.min(remainingSize, 4);
            remainingSize -= words;
            int data = 0;
            int byteOffset = 0;
            while (words > 0) {
                // Little-endian packing: the first mask byte lands in bits 0-7 of the register
                // value, the next in bits 8-15, and so on.
                data |= (((int)maskBytes[offset++]) & 0xff) << byteOffset;
                words--;
                byteOffset+=8;
            }
            // Only the last register value is trimmed, and only when the bit count is not a
            // multiple of 8. The AND mask is built from size % 8 and the number of bits packed
            // into that value.
            if (remainingSize <= 0 && (size % 8 > 0)) {
                data &= ~((0xffffffff << (32 - (8 - size % 8))) >> (32 - (byteOffset - size % 8)));
            }
            // The address is a short and rises by one for each register written.
            indyWriteMacRegister(currentAddress++, data);
        }
    }

    /**
     * Synchronized with startIndyResponseThread. The loop is signalled to stop first and then
     * joined with no timeout, so this call can block until the read loop exits.
     */
    private synchronized void stopReadThread() {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "stopReadThread");

        if (mReadThread != null) {
            try {
                mReadThread.stopLoop();
                if (mReadThread.isAlive()) {
                    mReadThread.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Runs even if the join was interrupted, so collections are cleared and the reference
            // dropped in both cases.
            mReadThread.clearCollections();
            mReadThread = null;
        }
    }

    /**
     * Programs the reader's channel table, one entry per index, and on success stores a
     * ChannelInfo array in Settings. Returns 0 on success and -1 on a profile failure, a zero
     * channel argument or any failed register write. Entries written before a failure stay
     * written.
     */
    private int writeMacChannelEntries(int numEnabledChannels, boolean randomized) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "indyWriteMacChannelEntry()+");

        int country = mSettings.getGlobalBand();
        // A band of -1 is treated as unset and replaced with 1 before anything else reads it.
        if (country == -1) {
            mSettings.setGlobalBand(1);
            country = mSettings.getGlobalBand();
        }

        // A profile failure aborts before any channel register is touched.
        if (applyCommandProfile(country) != 0) {
            return -1;
        }

        randomizeChannels();

        // This check comes after applyCommandProfile and randomizeChannels, so a -1 return here
        // still leaves their effects in place.
        if (numEnabledChannels == 0) {
            LogUtil.log(0, DEBUG_ENABLED, TAG, "Invalid channel space value.");
            return -1;
        }

        int entriesNum;
        // numEnabledChannels is used only to choose the entry count: exactly 2 writes 50 entries,
        // and any other nonzero value writes getMaxChannel() entries.
        if (numEnabledChannels == 2) {
            entriesNum = 50;
        } else {
            entriesNum = mSettings.getMaxChannel();
        }

        int channelValue;
        // One value is chosen per call from the band's category and written unchanged to register
        // 3076 for every entry.
        if (toCategory(country) == 1) {
            channelValue = 0x14070300;
        } else {
            channelValue = 0x14070100;
        }

        // Registers: 3073 channel index, 3074 channel enable, 3075 PLL/frequency divider, 3076 channel settings
        List<ChannelInfo> channelInfos = new ArrayList<>();
        int writeResult = 0;
        int channelCount = 0;
        // In hopping mode the frequency comes from each entry's channel array value, and entries
        // are enabled by position. In fixed mode the frequency mostly comes from the index, and
        // only the entry matching getChannelNumber() is enabled.
        if (mSettings.getHoppingState()) {
            for (int i = 0; i < entriesNum; i++) {
                writeResult = indyWriteMacRegister(3073, i);
                if (writeResult <= 0) {
                    break;
                }

                // Every frequency code carries the PLL divide ratio shifted into bits 16 and up,
                // with the channel code in the low bits.
                int freqCode = 0;
                // For band 5, array values below 10 count up from the start frequency, and values
                // of 10 and above count up from 3661. For example, spacing 2 and value 12 give 2 *
                // (12 - 10) + 3661 = 3665.
                if (country == 5) {
                    if (mSettings.getChannelArrayValue(i) < 10) {
                        freqCode = (mSettings.getStartFreq() + (mSettings.getChannelSpacing() * mSettings.getChannelArrayValue(i)));
                        freqCode |= (mSettings.getPllDivideRatio() << 16);
                    } else {
                        freqCode = ((mSettings.getChannelSpacing() * (mSettings.getChannelArrayValue(i) - 10)) + 3661);
                        freqCode |= (mSettings.getPllDivideRatio() << 16);
                    }
                    writeResult = indyWriteMacRegister(3075, freqCode);
                    if (writeResult <= 0) {
                        break;
                    }
                } else {
                    // For bands 8 and 9, values 0, 1 and 2 map to the start frequency, 9180 and
                    // 9192. Values of 3 and above count up from 9204; for example, spacing 4 and
                    // value 5 give 4 * 2 + 9204 = 9212. A negative value matches none of the three
                    // branches, so no 3075 write is made and freqCode stays 0.
                    if (country == 8 || country == 9) {
                        if (mSettings.getChannelArrayValue(i) < 3) {
                            if (mSettings.getChannelArrayValue(i) == 0) {
                                freqCode = mSettings.getStartFreq();
                                freqCode |= (mSettings.getPllDivideRatio() << 16);
                                writeResult = indyWriteMacRegister(3075, freqCode);
                                if (writeResult <= 0) {
                                    break;
                                }
                            } else if (mSettings.getChannelArrayValue(i) == 1) {
                                freqCode = 9180;
                                freqCode |= (mSettings.getPllDivideRatio() << 16);
                                writeResult = indyWriteMacRegister(3075, freqCode);
                                if (writeResult <= 0) {
                                    break;
                                }
                            } else if (mSettings.getChannelArrayValue(i) == 2) {
                                freqCode = 9192;
                                freqCode |= (mSettings.getPllDivideRatio() << 16);
                                writeResult = indyWriteMacRegister(3075, freqCode);
                                if (writeResult <= 0) {
                                    break;
                                }
                            }
                        } else {
                            freqCode = ((mSettings.getChannelSpacing() * (mSettings.getChannelArrayValue(i) - 3)) + 9204);
                            freqCode |= (mSettings.getPllDivideRatio() << 16);
                            writeResult = indyWriteMacRegister(3075, freqCode);
                            if (writeResult <= 0) {
                                break;
                            }
                        }
                    } else {
                        // Other bands use start frequency plus spacing times the array value. For
                        // example, start 100, spacing 2 and value 3 give a low code of 106.
                        freqCode = (mSettings.getStartFreq() + (mSettings.getChannelSpacing() * mSettings.getChannelArrayValue(i)));
                        freqCode |= (mSettings.getPllDivideRatio() << 16);
                        writeResult = indyWriteMacRegister(3075, freqCode);
                        if (writeResult <= 0) {
                            break;
                        }
                    }
                }

                writeResult = indyWriteMacRegister(3076, channelValue);
                if (writeResult <= 0) {
                    break;
                }

                // An entry is enabled only when randomized is true and its index is below
                // getMaxChannel(). When 50 entries are forced and getMaxChannel() is smaller, the
                // extra entries are written disabled.
                channelCount = (!randomized || i >= mSettings.getMaxChannel() ? 0 : 1);
                // Overrides the choice above: with band 0 and retry off, an entry whose array
                // value is 0 is always disabled.
                if (mSettings.getGlobalBand() == 0 && ((mSettings.getChannelArrayValue(i) == 0) && !mSettings.getRetryEnabled())) {
                    channelCount = 0;
                }
                writeResult = indyWriteMacRegister(3074, channelCount);
                if (writeResult <= 0) {
                    break;
                }

                ChannelInfo channelInfo = new ChannelInfo();
                channelInfo.mEntryNumber = i;
                channelInfo.mEnabled = randomized && i < mSettings.getMaxChannel();
                // The reported frequency is freqCode * 6000 divided by the PLL ratio, in int
                // arithmetic, using freqCode after the ratio bits have been ORed in.
                channelInfo.mFrequency = String.valueOf((freqCode * 100 * 60)/(mSettings.getPllDivideRatio()));
                channelInfos.add(channelInfo);
            }
        } else {
            for (int i = 0; i < entriesNum; i++) {
                writeResult = indyWriteMacRegister(3073, i);
                if (writeResult <= 0) {
                    break;
                }

                int freqCode = 0;
                if (country == 5) {
                    // Unlike hopping mode, band 5 uses the entry index here instead of the channel
                    // array value. Index 12 with spacing 2 gives 3665.
                    freqCode = (i < 10 ? (mSettings.getStartFreq() + (mSettings.getChannelSpacing() * i)) : ((mSettings.getChannelSpacing() * (i - 10)) + 3661));
                    freqCode |= (mSettings.getPllDivideRatio() << 16);
                    writeResult = indyWriteMacRegister(3075, freqCode);
                    if (writeResult <= 0) {
                        break;
                    }
                } else {
                    if (country == 8 || country == 9) {
                        if (mSettings.getChannelArrayValue(i) < 3) {
                            if (mSettings.getChannelArrayValue(i) == 0) {
                                freqCode = mSettings.getStartFreq();
                                freqCode |= (mSettings.getPllDivideRatio() << 16);
                                writeResult = indyWriteMacRegister(3075, freqCode);
                                if (writeResult <= 0) {
                                    break;
                                }
                            } else if(mSettings.getChannelArrayValue(i) == 1) {
                                freqCode = 9180;
                                freqCode |= (mSettings.getPllDivideRatio() << 16);
                                writeResult = indyWriteMacRegister(3075, freqCode);
                                if (writeResult <= 0) {
                                    break;
                                }
                            } else if(mSettings.getChannelArrayValue(i) == 2) {
                                freqCode = 9192;
                                freqCode |= (mSettings.getPllDivideRatio() << 16);
                                writeResult = indyWriteMacRegister(3075, freqCode);
                                if (writeResult <= 0) {
                                    break;
                                }
                            }
                        } else {
                            freqCode = ((mSettings.getChannelSpacing() * (mSettings.getChannelArrayValue(i) - 3)) + 9204);
                            freqCode |= (mSettings.getPllDivideRatio() << 16);
                            writeResult = indyWriteMacRegister(3075, freqCode);
                            if (writeResult <= 0) {
                                break;
                            }
                        }
                    } else {
                        // Fixed mode for other bands also uses the index, while bands 8 and 9
                        // still read the channel array value.
                        freqCode = (mSettings.getStartFreq() + (mSettings.getChannelSpacing() * i));
                        freqCode |= (mSettings.getPllDivideRatio() << 16);
                        writeResult = indyWriteMacRegister(3075, freqCode);
                        if (writeResult <= 0) {
                            break;
                        }
                    }
                }

                writeResult = indyWriteMacRegister(3076, channelValue);
                if (writeResult <= 0) {
                    break;
                }

                // Exactly the entries whose array value equals the configured channel number are
                // enabled; all others are written with 0.
                channelCount = (mSettings.getChannelArrayValue(i) == mSettings.getChannelNumber() ? 1 : 0);
                if (mSettings.getGlobalBand() == 0 && ((mSettings.getChannelArrayValue(i) == 0) && !mSettings.getRetryEnabled())) {
                    channelCount = 0;
                }
                writeResult = indyWriteMacRegister(3074, channelCount);
                if (writeResult <= 0) {
                    break;
                }

                ChannelInfo channelInfo = new ChannelInfo();
                channelInfo.mEntryNumber = i;
                channelInfo.mEnabled = mSettings.getChannelArrayValue(i) == mSettings.getChannelNumber();
                channelInfo.mFrequency = String.valueOf((freqCode * 100 * 60)/(mSettings.getPllDivideRatio()));
                channelInfos.add(channelInfo);
            }
        }

        // writeResult holds the last write's result. If the loop never runs (zero entries), it
        // stays 0 and the method still returns -1.
        if (writeResult <= 0) {
            LogUtil.log(0, DEBUG_ENABLED, TAG, "Failed to write MAC channel entry. result="+writeResult);
            return -1;
        }

        // Reached only when every write succeeded, so Settings never holds a partial channel list.
        mSettings.setChannelInfos(channelInfos.toArray(new ChannelInfo[0]));
        return 0;
    }

    /**
     * Decodes an 8-byte register-read reply from the front of the stream. Returns 8 when a packet
     * is decoded and 0 when the buffer is null, holds fewer than 8 bytes, or the packet is
     * rejected.
     */
    private int handleRegisterResponse(StreamBuffer buffer) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "handleRegisterResponsePacket()");

        if (buffer == null) {
            return 0;
        }

        int packetSize = buffer.getCount();
        if (packetSize < 8) {
            return 0;
        }

        byte[] data = new byte[8];
        buffer.peek(data);

        // The result is preset to "-1" before the acceptance check, so a rejected packet leaves
        // "-1" while a request is pending.
        String strResult = "-1";
        setResultString("-1");
        // Returns only when both of the first two bytes are nonzero; a packet with either byte
        // zero is decoded.
        if (data[0] != 0x00 && data[1] != 0x00) {
            return 0;
        }

        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RS_READ_REGISTER");
        // Address and value are read at offsets 3 and 7 through the HexUtil helpers and stored
        // with status 0 before the address switch.
        int address = HexUtil.readUnsignedShort(data, 3);
        int value = HexUtil.readInt(data, 7);
        mMemValues.setAllValues(address, value, 0);
        switch (mMemValues.getAddress()) {
            // Address 0: a value of -1 is reported as "FFFFFFFF". A decimal value is reported only
            // when the first four bytes are all zero; otherwise the preset "-1" is kept.
            case 0: {
                String result = Integer.toString(HexUtil.readInt(data, 7), 10);
                if ("-1".equals(result)) {
                    setResultString("FFFFFFFF");
                } else if (data[0] == 0x00
                        && data[1] == 0x00
                        && data[2] == 0x00
                        && data[3] == 0x00) {
                    setResultString(result);
                } else {
                    setResultString(strResult);
                }
                break;
            }

            // The value is re-read as an unsigned short. 64959 reports "0", 64958 reports "-1",
            // and anything else keeps the earlier result.
            case 64959:
                mMemValues.setValue(HexUtil.readUnsignedShort(data, 7));
                if (mMemValues.getValue() == 64959) {
                    setResultString(Integer.toString(0));
                } else if (mMemValues.getValue() == 64958) {
                    setResultString(Integer.toString(-1));
                }
                break;

            // A value of -1 is treated as no data: the cached dwell time is kept and reported.
            case 1797:
                value = HexUtil.readInt(data, 7);
                if (value != -1) {
                    mSettings.setDwellTime(value);
                }
                setResultString(Integer.toString(mSettings.getDwellTime()));
                break;

            // The power level is stored as received but reported divided by 10. For example, 300
            // is reported as "30".
            case 1798:
                value = HexUtil.readInt(data, 7);
                if (value != -1) {
                    mSettings.setPowerLevel(value);
                }
                setResultString(Integer.toString(mSettings.getPowerLevel()/10));
                break;

            // Unpacks the register that setQValue writes: bits 0-3 are start Q, bits 4-7 max Q and
            // bits 8-11 min Q. For example, 0x0F04 gives start 4, max 0 and min 15. The RF command
            // in mMemValues (35, 36 or 37) chooses which one is reported; any other command
            // reports nothing new.
            case 2307:
                value = HexUtil.readInt(data, 7);
                if (value != -1) {
                    mSettings.setStartQValue(value &0xf);
                    mSettings.setMaxQValue((value >> 4) & 0xf);
                    mSettings.setMinQValue((value >> 8) & 0xf);
                }
                switch (mMemValues.getRFCommand()) {
                    case 35:
                        setResultString(Integer.toString(mSettings.getStartQValue()));
                        break;

                    case 36:
                        setResultString(Integer.toString(mSettings.getMinQValue()));
                        break;

                    case 37:
                        setResultString(Integer.toString(mSettings.getMaxQValue()));
                        break;

                    default:
                        break;
                }
                break;

            case 2309:
                value = HexUtil.readInt(data, 7);
                if (value != -1) {
                    mSettings.setToggle(value);
                }
                setResultString(Integer.toString(mSettings.getToggle()));
                break;

            case 2049:
            case 2050:
            case 2051:
            case 2052:
            case 2919:
            case 2920:
            case 2927:
                value = HexUtil.readInt(data, 7);
                setResultString(Integer.toString(value));
                break;

            // Reports bytes 4-7 as eight uppercase hex digits. For example, bytes 0x12, 0xAB,
            // 0x00, 0x01 give "12AB0001".
            case 2053:
            case 2054:
            case 2055:
            case 2056:
            case 2057:
            case 2058:
            case 2059:
            case 2060: {
                StringBuilder sb = new StringBuilder();
                for(int i =4;i < 8;i++) {
                    sb.append(String.format("%02X", (int)(data[i]&0xFF)));
                }
                setResultString(sb.toString());
                break;
            }

            // Unlisted addresses report the value just stored in mMemValues, in decimal.
            default:
                value = mMemValues.getValue();
                setResultString(Integer.toString(value));
        }

        // Reached only after a decoded packet; the early returns above leave the state unchanged.
        setState(0);

        return 8;
    }

    /**
     * Configures the inventory Q algorithm through six register writes in a fixed order. Every
     * write is attempted, and the sum of their results is returned instead of stopping at a
     * failure. The three Q strings are converted with HexUtil.toInt.
     */
    private int setQValue(String startQValue, String minQValue, String maxQValue) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setQvalue()");
        int results = 0;
        results += indyWriteMacRegister(2305, (
                BitField.inventoryAlgorithm(1) |
                        BitField.inventorySave(0) |
                        BitField.fixedQ(0)));
        results += indyWriteMacRegister(2306, 1);
        // This packed value is read back by the 2307 case in the decoders, which take start Q from
        // bits 0-3, max Q from bits 4-7 and min Q from bits 8-11.
        results += indyWriteMacRegister(2307, (
                BitField.startQ(HexUtil.toInt(startQValue)) |
                        BitField.maxQ(HexUtil.toInt(maxQValue)) |
                        BitField.minQ(HexUtil.toInt(minQValue)) |
                        BitField.maxQDetected(4) |
                        BitField.qChangeCounter(0)));
        results += indyWriteMacRegister(2308, (
                BitField.rfTidLength(0) |
                        BitField.apTidLength(0)));
        results += indyWriteMacRegister(2310, 0);
        results += indyWriteMacRegister(1799, 0);
        return results;
    }

    /**
     * Decodes a full response according to the pending status. Each known status checks a minimum
     * length and stores its result before falling through to setState(0). An unknown status
     * returns without calling setState. The return value is always 0.
     */
    private int analyzePacket(byte[] data) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "analyzePacket()");
        int state = getStatus();

        setResultString("-1");
        switch (state) {
            case RS_READ_REGISTER: {
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RS_READ_REGISTER");
                if (data.length < 8) {
                    break;
                }
                // Control responses begin with 0x40. Only the soft-reset pattern is decoded; it
                // checks bytes 1-5 and 7, and byte 6 is not compared.
                if (data[0] == (byte) 0x40) {
                    LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "Control Response Packet");
                    if (data[1] == (byte) 0x02
                            && data[2] == (byte) 0xBF
                            && data[3] == (byte) 0xFD
                            && data[4] == (byte) 0xBF
                            && data[5] == (byte) 0xFD
                            && data[7] == (byte) 0xFD) {
                        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "Soft Reset Response Packet");
                        mMemValues.setAllValues(HexUtil.readUnsignedShort(data, 3), HexUtil.readInt(data, 7), 0);
                        // Only the reset address updates the result, using the same 64959/64958
                        // rule as the data path below.
                        if (mMemValues.getAddress() == 64959) {
                            mMemValues.setValue(HexUtil.readUnsignedShort(data, 7));
                            if (mMemValues.getValue() == 64959) {
                                setResultString(Integer.toString(0));
                            } else if (mMemValues.getValue() == 64958) {
                                setResultString(Integer.toString(-1));
                            }
                        }
                    } else {
                        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "Other Response Packet");
                    }
                    break;
                }
                // Here both leading bytes must be zero, a stricter test than the one in
                // handleRegisterResponse. Packets failing it keep the "-1" result but still reach
                // setState(0).
                if (data[0] == 0x00 && data[1] == 0x00) {
                    mMemValues.setAllValues(HexUtil.readUnsignedShort(data, 3), HexUtil.readInt(data, 7), 0);
                    int value = 0;
                    switch (mMemValues.getAddress()) {
                        // Bytes 0 and 1 are already known to be zero here, so the four-byte test
                        // depends only on bytes 2 and 3.
                        case 0: {
                            String strResult = Integer.toString(HexUtil.readInt(data, 7), 10);
                            if ("-1".equals(strResult)) {
                                setResultString("FFFFFFFF");
                            } else if (data[0] == 0x00
                                    && data[1] == 0x00
                                    && data[2] == 0x00
                                    && data[3] == 0x00) {
                                setResultString(strResult);
                            } else {
                                setResultString("-1");
                            }
                            break;
                        }

                        case 64959:
                            mMemValues.setValue(HexUtil.readUnsignedShort(data, 7));
                            if (mMemValues.getValue() == 64959) {
                                setResultString(Integer.toString(0));
                            } else if (mMemValues.getValue() == 64958) {
                                setResultString(Integer.toString(-1));
                            }
                            break;

                        case 1797:
                            value = HexUtil.readInt(data, 7);
                            if (value != -1) {
                                mSettings.setDwellTime(value);
                            }
                            setResultString(Integer.toString(mSettings.getDwellTime()));
                            break;

                        case 1798:
                            value = HexUtil.readInt(data, 7);
                            if (value != -1) {
                                mSettings.setPowerLevel(value);
                            }
                            setResultString(Integer.toString(mSettings.getPowerLevel()/10));
                            break;

                        case 2307:
                            value = HexUtil.readInt(data, 7);
                            if (value != -1) {
                                mSettings.setStartQValue(value &0xf);
                                mSettings.setMaxQValue((value >> 4) & 0xf);
                                mSettings.setMinQValue((value >> 8) & 0xf);
                            }
                            if (mMemValues.getRFCommand() == 35) {
                                setResultString(Integer.toString(mSettings.getStartQValue()));
                            } else if (mMemValues.getRFCommand() == 36) {
                                setResultString(Integer.toString(mSettings.getMinQValue()));
                            } else if (mMemValues.getRFCommand() == 37) {
                                setResultString(Integer.toString(mSettings.getMaxQValue()));
                            }
                            break;

                        case 2309:
                            value = HexUtil.readInt(data, 7);
                            if (value != -1) {
                                mSettings.setToggle(value);
                            }
                            setResultString(Integer.toString(mSettings.getToggle()));
                            break;

                        case 2049:
                        case 2050:
                        case 2051:
                        case 2052:
                        case 2919:
                        case 2920:
                        case 2927:
                            value = HexUtil.readInt(data, 7);
                            setResultString(Integer.toString(value));
                            break;

                        case 2053:
                        case 2054:
                        case 2055:
                        case 2056:
                        case 2057:
                        case 2058:
                        case 2059:
                        case 2060: {
                            StringBuilder sb = new StringBuilder();
                            // Hex digits run to the end of the array, so a packet longer than 8
                            // bytes gives a longer string than the same case in
                            // handleRegisterResponse.
                            for(int i =4;i < data.length;i++) {
                                sb.append(String.format("%02X", (int)(data[i]&0xFF)));
                            }
                            setResultString(sb.toString());
                            break;
                        }

                        default:
                            value = mMemValues.getValue();
                            setResultString(Integer.toString(value));
                    }
                }
                break;
            }
            // OEM data replies need at least 48 bytes. Address, value and status are read at
            // offsets 27, 31 and 47.
            case RS_READ_OEMDATA: {
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RS_READ_OEMDATA");
                if (data.length < 48) {
                    break;
                }
                mMemValues.setAllValues(HexUtil.readInt(data, 27), HexUtil.readInt(data, 31), HexUtil.readInt(data, 47));
                int value;
                switch (mMemValues.getAddress()) {
                    case 159:
                        // Duplicates are ignored when bit 8 of the value is clear. For example,
                        // 0x0100 sets ignoreDuplicates to false.
                        mSettings.setIgnoreDuplicates((mMemValues.getValue()>>8&1)==0);
                        value = mMemValues.getValue();
                        break;

                    // The command profile is applied as soon as the band is read; its result is
                    // not checked here.
                    case 172:
                        mSettings.setGlobalBand(mMemValues.getValue());
                        applyCommandProfile(mSettings.getGlobalBand());
                        value = mSettings.getGlobalBand();
                        break;

                    case 164:
                        mSettings.setBaudrate(mMemValues.getValue());
                        value = mSettings.getBaudrate();
                        break;

                    case 140:
                        // The link profile is taken from bits 8 and up. For example, 0x0203 gives
                        // 2.
                        mSettings.setLinkProfile(mMemValues.getValue() >> 8);
                        value = mSettings.getLinkProfile();
                        break;

                    default:
                        value = mMemValues.getValue();
                }

                setResultString(Integer.toString(value));
                break;
            }
            // The reported status is stored, but the result is "0" whatever its value.
            case RS_WRITE_OEMDATA: {
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RS_WRITE_OEMDATA");
                if (data.length < 32) {
                    break;
                }
                mMemValues.setStatus(HexUtil.readInt(data, 31));

                setResultString(Integer.toString(0));
                break;
            }
            // Status byte 60 must equal 0x0e for success; any other value leaves "-1".
            case RS_UPDATE_FW_BEGIN: {
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RS_UPDATE_FW_BEGIN");
                if (data.length < 64) {
                    break;
                }
                mMemValues.setStatus(data[60]);
                if (mMemValues.getStatus() == 0x0e) {
                    setResultString(Integer.toString(0));
                }
                break;
            }
            // Success is status byte 12 equal to 0.
            case RS_UPDATE_FW: {
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RS_UPDATE_FW");
                if (data.length < 16) {
                    break;
                }
                mMemValues.setStatus(data[12]);
                if (mMemValues.getStatus() == 0x00) {
                    setResultString(Integer.toString(0));
                }
                break;
            }
            // Either 0x0a or 0x09 in byte 12 counts as success.
            case RS_UPDATE_FW_END: {
                LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "RS_UPDATE_FW_END");
                if (data.length < 16) {
                    break;
                }
                mMemValues.setStatus(data[12]);
                if (mMemValues.getStatus() == 0x0a || mMemValues.getStatus() == 0x09) {
                    setResultString(Integer.toString(0));
                }
                break;
            }
            // Leaves the state unchanged, though the result was already reset to "-1" above.
            default:
                return 0;
        }
        // Runs for every known status, even when the length check failed and the result is still
        // "-1".
        setState(0);
        return 0;
    }

    /**
     * Returns the stored result without resetting it, so repeated reads give the same text until a
     * new packet is decoded.
     */
    private String getResultString() {
        return mResultString;
    }

    /**
     * Every call is logged, but the value is stored only while getStatus() is nonzero; calls made
     * with a zero status leave the previous result in place.
     */
    private void setResultString(String resultString) {
        LogUtil.log(Log.DEBUG, DEBUG_ENABLED, TAG, "setResultString(): state=" + getStatus() + ", ret=" + resultString);
        if (getStatus() != 0) {
            mResultString = resultString;
        }
    }
}
