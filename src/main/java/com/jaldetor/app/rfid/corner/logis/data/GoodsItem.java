/*
 * Extends the order item with a boolean flag and two timestamps, one for creation and one for
 * picking. Only the full constructor sets them. The others, including the JSON one, leave the flag
 * false and both dates null, so callers fill them in through the setters.
 */
package com.jaldetor.app.rfid.corner.logis.data;

import com.jaldetor.lib.util.DateUtil;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class GoodsItem extends OrderItem {
    protected boolean flag;
    protected Date createTime;
    protected Date pickingTime;

    public GoodsItem() {
        super();
        flag = false;
        createTime = null;
        pickingTime = null;
    }

    public GoodsItem(int no, String code, String tag, String imageUrl, String brandName) {
        super(no, code, tag, imageUrl, brandName);
        flag = false;
        createTime = null;
        pickingTime = null;
    }

    public GoodsItem(int no, String code, String tag, String imageUrl, String brandName, boolean flag, Date createTime, Date pickingTime) {
        super(no, code, tag, imageUrl, brandName);
        this.flag = flag;
        this.createTime = createTime;
        this.pickingTime = pickingTime;
    }

    /**
     * The JSON is read only by the parent constructor; the flag and both dates are never taken
     * from it.
     */
    public GoodsItem(JSONObject obj) throws Exception {
        super(obj);
        flag = false;
        createTime = null;
        pickingTime = null;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean isPicked) {
        this.flag = isPicked;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getPickingTime() {
        return pickingTime;
    }

    public void setPickingTime(Date pickingTime) {
        this.pickingTime = pickingTime;
    }

    @Override
    public String toString() {
        // Prints the inherited fields, then the flag and both dates, each date formatted by
        // DateUtil.toString, inside one nested bracket group.
        return String.format(Locale.US, "%d, [%s], [%s], [%s], [%s], [%s, [%s], [%s]]", no, code, tag, imageUrl, brandName, flag, DateUtil.toString(createTime), DateUtil.toString(pickingTime));
    }
}
