/*
 * Holds a storage location parsed from a three-part, dash-separated code and renders it as text.
 * parse chooses one of two layouts by the first character: a leading letter means a shelf code
 * (wall-column-level), and anything else means a numbered code whose first number packs both layer
 * and floor. Instances are plain mutable holders, and getDisplay and toString format the two kinds
 * differently.
 */
package com.jaldetor.app.rfid.corner.logis.types;

import android.nfc.FormatException;

import com.jaldetor.lib.diagnostics.ALog;
import com.jaldetor.lib.util.AConvert;
import com.jaldetor.lib.util.StrUtil;

import java.security.InvalidParameterException;
import java.util.Locale;

public class LocInfo {
    private static final boolean I = true;
    private static final boolean E = true;
    private static final String TAG = LocInfo.class.getSimpleName();

    /**
     * Selects shelf formatting in getDisplay and toString; it is set only by the full constructor
     * and has no setter.
     */
    private boolean isShelf = false;
    private String location;
    /**
     * parse stores no % 2 here, so a non-negative number gives 0 or 1; shelf locations store 0.
     */
    private int layer;
    private int floor;
    private String area;
    private int num;

    /**
     * Empty defaults; isShelf stays false, so this object formats as a floor location.
     */
    public LocInfo() {
        this.location = "";
        this.layer = 0;
        this.floor = 0;
        this.area = "";
        this.num = 0;
    }

    public LocInfo(String location, boolean isShelf, int layer, int floor, String area, int num) {
        this.isShelf = isShelf;
        this.location = location;
        this.layer = layer;
        this.floor = floor;
        this.area = area;
        this.num = num;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Shelf example "A-3-5" displays as "A-3-5"; floor example "3-B-7" has floor 2 and displays as
     * "2층 B-7", with the layer left out.
     */
    public String getDisplay() {

        if (isShelf)
            return String.format(Locale.US, "%s-%d-%d", area, floor, num);

        return String.format(Locale.US, "%d층 %s-%d", floor, area, num);
    }

    public boolean isShelf() {
        return isShelf;
    }

    @Override
    public String toString() {
        if (isShelf)
            return String.format(Locale.US, "[%s], [%s], %d, %d", location, area, floor, num);

        return String.format(Locale.US, "[%s], %d, %d, [%s], %d", location, layer, floor, area, num);
    }

    public static LocInfo parse(String location) throws Exception {

        // Null or empty input is rejected before splitting.
        if (StrUtil.isNullOfEmpty(location)) throw new InvalidParameterException("Invalid location parameter");

        String[] token = location.split("-");

        // Exactly three parts are required, so "A-3", "1-B-2-4" and "A-3-" (split drops trailing
        // empty parts) all throw FormatException.
        if (token.length != 3) throw new FormatException(String.format(Locale.US, "Invalid location format [%s]", location));

        LocInfo info;

        // For a shelf code the column is stored as floor and the level as num, so the getters
        // return them under those names.
        if (Character.isLetter(token[0].charAt(0))) {

            String wall = token[0];
            int column = AConvert.toInteger(token[1]);
            int level = AConvert.toInteger(token[2]);

            info = new LocInfo(location, true, 0, column, wall, level);

        } else {

            int no = AConvert.toInteger(token[0]);
            String area = token[1];
            int num = AConvert.toInteger(token[2]);

            // two layers share one floor: 1,2 -> 1; 3,4 -> 2; ...
            int floor = (no + 1) / 2;
            // Worked example: no=3 gives floor 2 and layer 1, and no=4 gives floor 2 and layer 0,
            // so odd numbers map to layer 1 and even numbers to layer 0.
            int layer = no % 2;

            info = new LocInfo(location, false, layer, floor, area, num);
        }
        ALog.i(TAG, I, "INFO. parse([%s]) - [%s]", location, info.toString());

        return info;
    }
}
