/*
 * Extends the order item with a decoded image and two flags, matched and excepted, which callers
 * set while checking an order. Three constructors start both flags false and leave the image
 * empty. The tag-only constructor is the one case that starts excepted as true.
 */
package com.jaldetor.app.rfid.corner.logis.data;

import android.graphics.Bitmap;

import java.util.Locale;

import org.json.JSONObject;

public class CheckOrderItem extends OrderItem {
    private Bitmap bmpImage;
    private boolean isMatched;
    private boolean isExcepted;

    public CheckOrderItem() {
        super();
        bmpImage = null;
        isMatched = false;
        isExcepted = false;
    }

    public CheckOrderItem(int no, String code, String tag, String imageUrl, String brandName) {
        super(no, code, tag, imageUrl, brandName);
        bmpImage = null;
        isMatched = false;
        isExcepted = false;
    }

    /**
     * Builds an item from a tag string alone. Every other inherited field keeps the defaults of
     * the no-argument parent constructor, and excepted starts true.
     */
    public CheckOrderItem(String readTag) {
        super();
        this.tag = readTag;
        bmpImage = null;
        isMatched = false;
        isExcepted = true;
    }

    public CheckOrderItem(JSONObject obj) throws Exception {
        super(obj);
        bmpImage = null;
        isMatched = false;
        isExcepted = false;
    }

    public boolean isMatched() {
        return isMatched;
    }

    public void setMatched(boolean matched) {
        isMatched = matched;
    }

    public boolean isExcepted() {
        return isExcepted;
    }

    public void setExcepted(boolean excepted) {
        isExcepted = excepted;
    }

    public Bitmap getBmpImage() {
        return bmpImage;
    }

    public void setBmpImage(Bitmap bmpImage) {
        this.bmpImage = bmpImage;
    }

    @Override
    public String toString() {
        // Prints the inherited fields and the matched flag only; excepted and the image are left
        // out of the text.
        return String.format(Locale.US, "%d, [%s], [%s], [%s], [%s], %s", no, code, tag, imageUrl, brandName, isMatched);
    }
}
