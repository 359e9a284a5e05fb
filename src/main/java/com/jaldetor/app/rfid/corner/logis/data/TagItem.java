/*
 * Extends OrderItem with a Bitmap slot for a decoded product image; all order data comes from
 * OrderItem's constructors, and the image stays null until setBmpImage is called.
 */
package com.jaldetor.app.rfid.corner.logis.data;

import android.graphics.Bitmap;

import org.json.JSONObject;

public class TagItem extends OrderItem {
    private Bitmap bmpImage = null;
    public TagItem() { }

    public TagItem(int no, String cd, String tag, String image, String brand) {
        super(no, cd, tag, image, brand);
    }

    public TagItem(JSONObject json) throws Exception {
        super(json); }

    public Bitmap getBmpImage() { return bmpImage; }
    public void setBmpImage(Bitmap bmpImage) { this.bmpImage = bmpImage; }
}
