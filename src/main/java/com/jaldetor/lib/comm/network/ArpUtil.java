package com.jaldetor.lib.comm.network;

import com.jaldetor.lib.util.CommandUtil;
import com.jaldetor.lib.util.LogUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Finds the IP address of the peer on a network interface (the Wi-Fi P2P group interface) from
 * the kernel's neighbour (ARP) table. Both lookups return null while the peer is not known yet.
 */
public class ArpUtil {
    private static final String TAG = "ArpUtil";
    private static final boolean DEBUG = true;

    private static final String ARP_TABLE = "/proc/net/arp";
    // ATF_COM: the entry holds a resolved hardware address
    private static final int FLAG_COMPLETE = 0x2;

    public ArpUtil() {
    }

    /**
     * From Android Q on /proc/net/arp can no longer be read by apps, so the table comes from
     * "ip neigh show dev IFNAME": lines such as "192.168.49.20 lladdr aa:bb:cc:dd:ee:ff REACHABLE".
     */
    public String getPeerAddress(String ifName) {
        if (ifName == null) {
            return null;
        }

        CommandUtil.CommandResult result = new CommandUtil.CommandResult();
        if (!CommandUtil.execute("ip neigh show dev " + ifName, result) || result.output == null) {
            return null;
        }

        for (String line : result.output.split("\n")) {
            String[] fields = line.trim().split("\\s+");
            // An entry without lladdr, or one marked FAILED or INCOMPLETE, has no peer yet.
            if (fields.length < 3 || !"lladdr".equals(fields[1])
                    || line.contains("FAILED") || line.contains("INCOMPLETE")) {
                continue;
            }
            LogUtil.log(3, DEBUG, TAG, "getPeerAddress() " + ifName + " " + fields[0]);
            return fields[0];
        }

        return null;
    }

    /**
     * Reads /proc/net/arp, whose columns are "IP address, HW type, Flags, HW address, Mask,
     * Device", and returns the first complete entry on the interface.
     */
    public String getPeerAddressLegacy(String ifName) {
        if (ifName == null) {
            return null;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(ARP_TABLE));
            // The first line is the column header.
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length < 6 || !ifName.equals(fields[5])) {
                    continue;
                }
                int flags = Integer.decode(fields[2]);
                if ((flags & FLAG_COMPLETE) != 0 && !"00:00:00:00:00:00".equals(fields[3])) {
                    LogUtil.log(3, DEBUG, TAG, "getPeerAddressLegacy() " + ifName + " " + fields[0]);
                    return fields[0];
                }
            }
        } catch (Exception e) {
            LogUtil.log(1, DEBUG, TAG, "getPeerAddressLegacy() failed " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

        return null;
    }
}
