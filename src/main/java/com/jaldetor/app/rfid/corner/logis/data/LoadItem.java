/*
 * Records one loaded goods entry: an id, a goods code, a tag and a creation time. The JSON
 * constructor reads the code and tag from the fields "goodscd" and "goodstag". GroupItem.addAll
 * reads the tag back through getTag when indexing a group.
 */
package com.jaldetor.app.rfid.corner.logis.data;

import com.jaldetor.app.rfid.corner.logis.util.JsonUtil;
import com.jaldetor.lib.util.DateUtil;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class LoadItem {
    private int id;
    private String code;	// "goodscd"
    private String tag;		// "goodstag"
    private Date createTime;

    /**
     * Empty strings rather than nulls, so toString prints "[]" for code and tag on a default item.
     */
    public LoadItem() {
        this.id = 0;
        this.code = "";
        this.tag = "";
        this.createTime = null;
    }

    public LoadItem(int id, String code, String tag, Date createDate) {
        this.id = id;
        this.code = code;
        this.tag = tag;
        this.createTime = createDate;
    }

    /**
     * Only the code and tag come from the JSON. The id starts at 0, and createTime is the moment
     * of parsing, not a value from the server.
     */
    public LoadItem(JSONObject obj) throws Exception {
        this.id = 0;
        this.code = JsonUtil.getString(obj, "goodscd");
        this.tag = JsonUtil.getString(obj, "goodstag");
        this.createTime = DateUtil.getCurrent();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        // A null createTime prints as an empty bracket, "[]".
        return String.format(Locale.US, "%d, [%s], [%s], [%s]", this.id, this.code, this.tag, (this.createTime != null) ? DateUtil.toString(this.createTime) : "");
    }
}
