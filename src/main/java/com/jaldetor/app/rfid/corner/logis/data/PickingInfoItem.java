/*
 * Holds one picking line: the goods data inherited from GoodsItem, a storage location split into
 * shelf flag, layer, floor, area and number, the quantity to pick, and screen state (an image and
 * a selection mark). Items are built from explicit values or from a JSONObject, where the single
 * "location" string is broken down by LocInfo.parse. No constructor sets bitmap or selected from
 * input, so callers attach the image and selection afterwards with the setters.
 */
package com.jaldetor.app.rfid.corner.logis.data;

import android.graphics.Bitmap;

import com.jaldetor.app.rfid.corner.logis.types.LocInfo;
import com.jaldetor.app.rfid.corner.logis.util.JsonUtil;
import com.jaldetor.lib.util.DateUtil;
import com.jaldetor.lib.util.StrUtil;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class PickingInfoItem extends GoodsItem {
    /**
     * Read from the JSON key "sno"; left at 0 by the default and 11-argument constructors.
     */
    protected int pickingNo;
    protected String location;
    /**
     * Display form of the location, filled only by the JSON constructor; the other constructors
     * leave it null.
     */
    protected String locationParse;
    protected boolean isShelf;
    protected int layer;
    protected int floor;
    protected String area;
    protected int num;
    protected int count;
    protected Bitmap bitmap = null;
    protected boolean selected = false;

    /**
     * locationParse stays null and isShelf stays false here, unlike the string fields set to "".
     */
    public PickingInfoItem() {
        location = "";
        layer = 0;
        floor = 0;
        area = "";
        num = 0;
        count = 0;
    }

    /**
     * Does not set pickingNo, isShelf or locationParse, so they keep 0, false and null.
     */
    public PickingInfoItem(int orderNo, String orderCnt, String orderCd, String imgS, String brandNm, String location, int layer, int floor, String area, int num, int cnt) {
        super(orderNo, orderCnt, orderCd, imgS, brandNm);

        this.location = location;
        this.layer = layer;
        this.floor = floor;
        this.area = area;
        this.num = num;
        this.count = cnt;
    }

    public PickingInfoItem(int pickingNo, int orderNo, String orderCnt, String orderCd, String imgS, String brandNm, String location, int layer, int floor, String area, int num, int cnt, boolean flag, boolean isShelf, Date createTime, Date pickingTime) {
        super(orderNo, orderCnt, orderCd, imgS, brandNm, flag, createTime, pickingTime);

        this.location = location;
        this.isShelf = isShelf;
        this.layer = layer;
        this.floor = floor;
        this.area = area;
        this.num = num;
        this.count = cnt;
        this.pickingNo = pickingNo;
    }

    /**
     * Field order matters only in that super(json) runs first; the location fields then all come
     * from one LocInfo, so they stay consistent with each other.
     */
    public PickingInfoItem(JSONObject json) throws Exception {
        super(json);

        String locationData = JsonUtil.getString(json, "location");
        LocInfo locInfo = LocInfo.parse(locationData);

        locationParse = locInfo.getDisplay();
        location = locInfo.getLocation();
        isShelf = locInfo.isShelf();
        layer = locInfo.getLayer();
        floor = locInfo.getFloor();
        area = locInfo.getArea();
        num = locInfo.getNum();
        
        // The quantity is stored under the key "cnt", not "count".
        count = JsonUtil.getInt(json, "cnt");

        bitmap = null;
        selected = false;
        pickingNo = JsonUtil.getInt(json, "sno");
        // Objects.equals makes a missing or null "flag" read as false; only the exact string "1"
        // gives true, so "true" or "01" also give false.
        flag = Objects.equals(JsonUtil.getString(json, "flag"), "1");
    }

    public int getPickingNo() { return pickingNo; }

    public void setPickingNo(int pickingNo) { this.pickingNo = pickingNo; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getLocationParse() { return locationParse; }
    public void setLocationParse(String locationParse) { this.locationParse = locationParse; }
    public boolean isShelf() { return isShelf; }
    public void setShelf(boolean shelf) { isShelf = shelf; }
    public int getLayer() { return layer; }
    public void setLayer(int layer) { this.layer = layer; }
    public int getFloor() { return floor; }
    public String getArea() { return area; }
    public int getNum() { return num; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public Bitmap getBitmap() { return bitmap; }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    @Override
    public String toString() {
        // Locale.US keeps the %d numbers free of locale digit grouping or other digit forms.
        return String.format(
                Locale.US,
                "%d, %d, %s, [%s], [%s], [%s], [%s], [[%s], %d, %d, [%s], %d], %d, [%s, [%s], [%s]]",
                pickingNo,
                no,
                isShelf ? "true" : "false",
                code,
                tag,
                imageUrl,
                brandName,
                StrUtil.safe(location),
                layer,
                floor,
                area,
                num,
                count,
                flag,
                DateUtil.toString(createTime),
                DateUtil.toString(pickingTime)
        );
    }
}
