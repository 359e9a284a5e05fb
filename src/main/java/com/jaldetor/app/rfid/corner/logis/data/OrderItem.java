package com.jaldetor.app.rfid.corner.logis.data;

import com.jaldetor.app.rfid.corner.logis.util.JsonUtil;
import com.jaldetor.lib.util.StrUtil;

import org.json.JSONObject;

/**
 * One goods entry of a server answer: goods number, goods code, tag, image URL and brand name.
 * Strings are never null; a missing JSON field gives 0 or an empty string.
 */
public class OrderItem {
    // JSON keys of a goods entry in the server's answers (DB columns GOODS_NO, GOODS_CD,
    // GOODS_TAG, IMG_S, BRAND_NM)
    public static final String KEY_NO = "goodsno";
    public static final String KEY_CODE = "goodscd";
    public static final String KEY_TAG = "goodstag";
    public static final String KEY_IMAGE_URL = "imgs";
    public static final String KEY_BRAND_NAME = "brandnm";

    protected int no;
    protected String code;
    protected String tag;
    protected String imageUrl;
    protected String brandName;

    public OrderItem() {
        this(0, "", "", "", "");
    }

    public OrderItem(int no, String code, String tag, String imageUrl, String brandName) {
        this.no = no;
        this.code = code;
        this.tag = tag;
        this.imageUrl = imageUrl;
        this.brandName = brandName;
    }

    public OrderItem(JSONObject obj) throws Exception {
        this(JsonUtil.getInt(obj, KEY_NO),
                StrUtil.safe(JsonUtil.getString(obj, KEY_CODE)),
                StrUtil.safe(JsonUtil.getString(obj, KEY_TAG)),
                StrUtil.safe(JsonUtil.getString(obj, KEY_IMAGE_URL)),
                StrUtil.safe(JsonUtil.getString(obj, KEY_BRAND_NAME)));
    }

    public int getNo() {
        return no;
    }

    public String getCode() {
        return code;
    }

    public String getTag() {
        return tag;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBrandName() {
        return brandName;
    }
}
