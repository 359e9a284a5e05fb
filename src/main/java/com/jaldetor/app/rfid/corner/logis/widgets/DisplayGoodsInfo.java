/*
 * Shows either a prompt message or a scanned product's code, tag, brand and image, in a custom
 * frame layout. setPickingItem and setGoodsItem switch to the product panel and fill its text.
 * setItem then downloads the image on a new thread and posts the result back through a Handler
 * created at construction. clear and outputMessage switch back to the message panel and advance
 * the request counter, so any download still running is ignored. An optional listener is told
 * about each download that is still current: it gets null on success or the exception on failure.
 */
package com.jaldetor.app.rfid.corner.logis.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.app.rfid.corner.logis.data.GoodsItem;
import com.jaldetor.app.rfid.corner.logis.data.PickingInfoItem;
import com.jaldetor.app.rfid.corner.logis.types.LocInfo;
import com.jaldetor.lib.diagnostics.ALog;
import com.jaldetor.lib.util.StrUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

public class DisplayGoodsInfo extends FrameLayout {

    private static final String TAG = DisplayGoodsInfo.class.getSimpleName();
    private static final boolean INFO = true;
    private static final boolean ERROR = true;

    /**
     * Called on the handler's thread after a current download ends. The argument is null on
     * success.
     */
    public static interface OnDownloadImageListener {
        public void onDownload(final Exception ex);
    }

    /**
     * Chooses what setPickingItem shows in the item data text: the item code, or the item's parsed
     * location.
     */
    public static enum Type {
        ItemCode, Location
    };

    private TextView txtNoItemDetected;
    private ConstraintLayout layoutProductInfo;
    private TextView txtItemData;
    private TextView txtItemTag;
    private TextView txtBrandName;
    private ImageView ivProductImage;
    private ProgressBar pbProductImage;

    private Handler handler;
    private OnDownloadImageListener listener;
    /**
     * Image request number. A finished download applies its result only if its own number still
     * equals this value.
     */
    private int imageRequest;

    public DisplayGoodsInfo(Context context) {
        super(context);
        init(context);
    }

    public DisplayGoodsInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_product_info, this, true);

        txtNoItemDetected = findViewById(R.id.no_detected);
        layoutProductInfo = findViewById(R.id.layout_product);
        txtItemData = findViewById(R.id.item_data);
        txtItemTag = findViewById(R.id.item_tag);
        txtBrandName = findViewById(R.id.brand_name);
        ivProductImage = findViewById(R.id.product_image);
        pbProductImage = findViewById(R.id.load_image);
        // The spinner starts hidden and is shown only while a download is pending.
        pbProductImage.setVisibility(GONE);

        // Bound to the looper of the thread that builds the view, so download results are applied
        // on that thread.
        handler = new Handler();
        listener = null;
    }

    public void setDownloadImageListener(final OnDownloadImageListener listener) {
        this.listener = listener;
    }

    public void setPickingItem(final PickingInfoItem item) {
        // Defaults to showing the item code.
        setPickingItem(item, Type.ItemCode);
    }

    public void setPickingItem(final PickingInfoItem item, Type type) {
        changeNoDetect(false);

        switch (type) {
        case ItemCode:
            txtItemData.setText(item.getCode());
            break;
        case Location:
            try {
                LocInfo info = LocInfo.parse(item.getLocation());
                // Shelf locations show the display text alone. Other locations add the layer in
                // parentheses: layer 0 uses the upper label and any other value uses the lower
                // label.
                if (info.isShelf()) {
                    txtItemData.setText(String.format(Locale.US, "%s", info.getDisplay()));
                } else {
                    txtItemData.setText(String.format(Locale.US, "%s (%s)", info.getDisplay(),
                            (info.getLayer() == 0) ? txtItemData.getContext().getString(R.string.check_layer_upper) :
                                    txtItemData.getContext().getString(R.string.check_layer_lower)));
                }
            } catch (Exception ex) {
                // Any exception while parsing or formatting falls back to the raw location string.
                txtItemData.setText(item.getLocation());
            }
            break;
        default:
            break;
        }

        // Passed to setItem as a GoodsItem, so tag, brand and image are filled the same way for
        // both item kinds.
        setItem(item);

        ALog.i(TAG, INFO, "INFO. setPickingItem([%s])", item);
    }

    public void setGoodsItem(final GoodsItem item) {
        changeNoDetect(false);

        txtItemData.setText(item.getCode());

        setItem(item);

        ALog.i(TAG, INFO, "INFO. setGoodsItem([%s])", item);
    }

    private void setItem(final GoodsItem item) {
        txtItemTag.setText(item.getTag());
        txtBrandName.setText(item.getBrandName());

        // Each call starts its own download thread. Only the latest download sets the image, and
        // clear() or outputMessage() discards any download still running.
        final int request = ++imageRequest;
        // A null or empty URL skips the download and clears the image at once. The request number
        // is still taken, so an earlier download can't overwrite the cleared image.
        if (!StrUtil.isNullOfEmpty(item.getImageUrl())) {
            pbProductImage.setVisibility(VISIBLE);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Bitmap bitmap;
                        // The result of getContent is cast to an InputStream. A response of
                        // another type throws ClassCastException, which the outer catch reports
                        // the same way as a network or IO failure.
                        try (InputStream is = (InputStream) new URL(item.getImageUrl()).getContent()) {
                            // decodeStream returns null for data it cannot decode. That case still
                            // follows the success path and leaves an empty image.
                            bitmap = BitmapFactory.decodeStream(is);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (request != imageRequest) {
                                    return;
                                }
                                ivProductImage.setImageBitmap(bitmap);
                                pbProductImage.setVisibility(GONE);
                                if (listener != null) {
                                    listener.onDownload(null);
                                }
                            }
                        });
                    } catch (final Exception ex) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (request != imageRequest) {
                                    return;
                                }
                                ivProductImage.setImageBitmap(null);
                                pbProductImage.setVisibility(GONE);
                                if (listener != null) {
                                    listener.onDownload(ex);
                                }
                            }
                        });
                    }
                }
            }).start();
        } else {
            ivProductImage.setImageBitmap(null);
            pbProductImage.setVisibility(GONE);
        }

        ALog.i(TAG, INFO, "INFO. setItem([%s])", item);
    }

    public void outputMessage(String message) {
        changeNoDetect(true);
        txtNoItemDetected.setText(message);

        txtItemData.setText("");
        txtItemTag.setText("");
        txtBrandName.setText("");
        ivProductImage.setImageBitmap(null);
        // Invalidates any pending download so it cannot put an image back over the message.
        imageRequest++;
        pbProductImage.setVisibility(GONE);

        ALog.i(TAG, INFO, "INFO. outputMessage([%s])", message);
    }

    public void clear() {
        changeNoDetect(true);
        // Shows the default scan prompt instead of a caller's message.
        txtNoItemDetected.setText(R.string.msg_scan_product);

        txtItemData.setText("");
        txtItemTag.setText("");
        txtBrandName.setText("");
        ivProductImage.setImageBitmap(null);
        imageRequest++;
        pbProductImage.setVisibility(GONE);

        ALog.i(TAG, INFO, "INFO. clear()");
    }

    private void changeNoDetect(final boolean noDetected) {
        // The message panel and the product panel are always shown one at a time.
        txtNoItemDetected.setVisibility(noDetected ? VISIBLE : GONE);
        layoutProductInfo.setVisibility(noDetected ? GONE : VISIBLE);
    }
}
