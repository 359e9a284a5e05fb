/*
 * Shows tag items in a list view, reusing row views through a holder kept in each view's tag.
 * getView creates or recovers the holder and calls display, which fills the text fields at once.
 * display then picks the image from a cached bitmap, from a download on a new thread, or from the
 * ic_no_image placeholder when the item has no image URL. Download results are posted back through
 * the adapter's Handler and applied only if the holder still shows the item the download was
 * started for.
 */
package com.jaldetor.app.rfid.corner.logis.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldetor.app.rfid.corner.logis.R;
import com.jaldetor.app.rfid.corner.logis.data.TagItem;
import com.jaldetor.lib.util.StrUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * {@link BaseAdapter}
 * 태그 목록을 보여주기 위해 사용
 */
public class TagListAdapter extends BaseAdapter {
    /**
     * 태그 목록을 담아두기 위해 사용
     */
    private List<TagItem> tags = new ArrayList<TagItem>();

    /**
     * UI 관련 작업들을 위해 사용
     */
    private Handler handler = new Handler();

    /**
     * 태그 목록에 {@link com.jaldetor.app.rfid.corner.logis.data.TagItem} 을 추가 (중복 검사 없음)
     * @param item 저장할 {@link com.jaldetor.app.rfid.corner.logis.data.TagItem} 객채
     */
    public void add(TagItem item) {
        // Like addAll and clear, this does not call notifyDataSetChanged, so the caller must do it
        // before the view reflects the change.
        tags.add(item);
    }

    /**
     * 기존 태그 목록에 추가로 추가 데이터를 저장하기 위해 사용
     * @param item 데이터가 담길 {@link java.util.Collection} 형식의 그릇
     */
    public void addAll(Collection<TagItem> item) {
        // Appends to the existing entries and keeps duplicates.
        tags.addAll(item);
    }

    /**
     * 태그 목록 데이터를 모두 삭제할 때 사용
     */
    public void clear() {
        tags.clear();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public TagItem getItem(int index) {
        return tags.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so ids shift whenever entries before it are added or
        // removed.
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        // A null view means there is no row to recycle, so one is inflated and a new holder is
        // attached to it through setTag; otherwise the holder stored earlier is read back.
        if(view == null) {
            Context context = viewGroup.getContext();
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_tag_list, viewGroup, false);

            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        holder.display(tags.get(index));
        return view;
    }

    /**
     * 태그 정보를 읽어와 뷰에 보여주기 위해서 사용
     */
    private class ViewHolder {
        /**
         * UI, 제품 이미지
         */
        private ImageView imgProduct;

        /**
         * UI, progress bar shown while the product image downloads.
         */
        private ProgressBar pbLoad;

        /**
         * UI, 태그
         */
        private TextView txtTag;

        /**
         * UI, 제품 품번
         */
        private TextView txtCode;

        /**
         * UI, 브랜드 정보
         */
        private TextView txtBrandName;

        /**
         * 현재 이 뷰에 표시 중인 태그 정보
         */
        private TagItem current;

        public ViewHolder(View view) {
            imgProduct = view.findViewById(R.id.product_image);
            pbLoad = view.findViewById(R.id.load_image);
            txtTag = view.findViewById(R.id.tag_no);
            txtCode = view.findViewById(R.id.goods_code);
            txtBrandName = view.findViewById(R.id.brand_name);
            view.setTag(this);
        }

        /**
         * 태그 정보로 UI 세팅
         * @param item 태그 정보를 담고있는 변수
         */
        public void display(TagItem item) {
            // Recorded first so that download callbacks started for an earlier item on this
            // recycled row can tell they no longer apply.
            current = item;
            txtTag.setText(item.getTag());
            txtCode.setText(item.getCode());
            txtBrandName.setText(item.getBrandName());

            if(item.getBmpImage() == null) {
                if(!StrUtil.isNullOfEmpty(item.getImageUrl())) {
                    // Clears the previous row's image so a recycled view does not briefly show
                    // another product.
                    imgProduct.setImageBitmap(null);
                    imgProduct.setVisibility(View.GONE);
                    pbLoad.setVisibility(View.VISIBLE);

                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap image;
                                // try-with-resources closes the stream even when decoding throws.
                                try (InputStream in = (InputStream)new URL(item.getImageUrl()).getContent()) {
                                    image = BitmapFactory.decodeStream(in);
                                }
                                // Cached so binding the item again skips the download; a null
                                // result from decodeStream is stored as is, so the next display
                                // fetches again.
                                item.setBmpImage(image);

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The row was rebound to another item during the download;
                                        // drawing now would put this image on the wrong row.
                                        if(current != item) {
                                            return;
                                        }
                                        imgProduct.setImageBitmap(item.getBmpImage());
                                        imgProduct.setVisibility(View.VISIBLE);
                                        pbLoad.setVisibility(View.GONE);
                                    }
                                });
                            } catch(Exception e) {
                                // Any failure, including a malformed URL, shows the placeholder
                                // and leaves the bitmap unset, so the item is fetched again the
                                // next time it is displayed.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(current != item) {
                                            return;
                                        }
                                        imgProduct.setImageResource(R.drawable.ic_no_image);
                                        imgProduct.setVisibility(View.VISIBLE);
                                        pbLoad.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    });
                    // Every display of an uncached item with a URL starts its own thread, even
                    // while an earlier fetch for the same item is still running.
                    thread.start();
                } else {
                    imgProduct.setImageResource(R.drawable.ic_no_image);
                    imgProduct.setVisibility(View.VISIBLE);
                    pbLoad.setVisibility(View.GONE);
                }
            } else {
                imgProduct.setImageBitmap(item.getBmpImage());
                imgProduct.setVisibility(View.VISIBLE);
                pbLoad.setVisibility(View.GONE);
            }
        }
    }
}
