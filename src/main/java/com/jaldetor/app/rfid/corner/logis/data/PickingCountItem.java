/*
 * Holds count figures for one picking location: its location string, floor, area and number, plus
 * a found count and a total count for a top part and a bottom part. It is a plain holder with no
 * rules between the fields. Nothing checks that a found count stays at or below its total or that
 * counts are non-negative.
 */
package com.jaldetor.app.rfid.corner.logis.data;

import java.util.Locale;

public class PickingCountItem {
    private String location;
    private int floor;
    private String area;
    private int num;
    private int topFindCount;
    private int topCount;
    private int bottomFindCount;
    private int bottomCount;

    /**
     * Starts with empty strings and zero counts rather than nulls, so toString never prints "null"
     * for a default item.
     */
    public PickingCountItem() {
        this.location = "";
        this.floor = 0;
        this.area = "";
        this.num = 0;
        this.topFindCount = 0;
        this.topCount = 0;
        this.bottomFindCount = 0;
        this.bottomCount = 0;
    }

    /**
     * Arguments go into the fields in the order listed, so the two pairs must be passed as top
     * found, top total, bottom found, bottom total.
     */
    public PickingCountItem(String location, int floor, String area, int num, int topFindCount, int topCount, int bottomFindCount, int bottomCount) {
        this.location = location;
        this.floor = floor;
        this.area = area;
        this.num = num;
        this.topFindCount = topFindCount;
        this.topCount = topCount;
        this.bottomFindCount = bottomFindCount;
        this.bottomCount = bottomCount;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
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

    public int getTopFindCount() {
        return topFindCount;
    }

    public void setTopFindCount(int topFindCount) {
        this.topFindCount = topFindCount;
    }

    public int getTopCount() {
        return topCount;
    }

    public void setTopCount(int topCount) {
        this.topCount = topCount;
    }

    public int getBottomFindCount() {
        return bottomFindCount;
    }

    public void setBottomFindCount(int bottomFindCount) {
        this.bottomFindCount = bottomFindCount;
    }

    public int getBottomCount() {
        return bottomCount;
    }

    public void setBottomCount(int bottomCount) {
        this.bottomCount = bottomCount;
    }

    @Override
    public String toString() {
        // Prints each found count over its total. Location "A", floor 2, area "B", num 3, top 4 of
        // 5 and bottom 1 of 2 give "[A], [2, B, 3], [4/5], [1/2]".
        return String.format(Locale.US, "[%s], [%d, %s, %d], [%d/%d], [%d/%d]", this.location,
                this.floor, this.area, this.num,
                this.topFindCount, this.topCount,
                this.bottomFindCount, this.bottomCount);
    }
}
