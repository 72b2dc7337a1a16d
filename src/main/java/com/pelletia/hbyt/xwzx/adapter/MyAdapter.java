/*
 * Binds a caller-owned list of string-keyed maps to grid item views, one view per map, reading the
 * keys "imageItem", "textItem", "textItem1" and "textItem2". Image paths are appended to
 * ConstantUtils.IMGEBASEPATH and loaded asynchronously by the shared Universal Image Loader
 * instance, which caches them in memory and on disk and rounds their corners. The list is read
 * again on every getView call, so rows reflect its contents at the time each view is built.
 */
package com.pelletia.hbyt.xwzx.adapter;

import com.pelletia.hbyt.util.ConstantUtils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.huabeiyt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Map;

/**
 * Description: 通用视图适配器
 */
public class MyAdapter extends BaseAdapter {
    /**
     * Public and held by reference, so callers can change the list directly; the adapter keeps no
     * copy.
     */
    public List<Map<String, Object>> gnzyItems = null;
    private Context con = null;
    private DisplayImageOptions options;
    /**
     * Overwritten on each getView call; it holds only the address built for the most recent row.
     */
    private String url;
    // 获取图片加载实例
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public MyAdapter(Context context, List<Map<String, Object>> gnzyItems) {
        super();
        this.gnzyItems = gnzyItems;
        this.con = context;

        // Built once per adapter: an empty address shows ytzx_default, EXACTLY scales the decoded
        // bitmap to the target view's size, and the displayer rounds corners with a radius of 20
        // px.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ytzx_default)
                .cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(20)).build();
    }

    public int getCount() {
        // A null list gives 0. Otherwise the result equals size(), because a size is never
        // negative.
        return gnzyItems == null ? 0 : (gnzyItems.size() > 0 ? gnzyItems.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    // 根据Position来获取当前项的ID
    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView item = null;
        View v = null;
        ViewHolder holder = null;

        if (null != null && convertView.findViewById(R.id.imageView_item) != null) {
            v = convertView;
            item = (TextView) v;
        }
        else {
            LayoutInflater li = LayoutInflater.from(con);
            // 将xml布局文件添加至View对象
            v = li.inflate(R.layout.item_ytzx_xwzx_gridview, null);
        }

        // The holder is filled anew on every call and is not stored as a tag, so the four children
        // are looked up by id each time.
        holder = new ViewHolder();
        holder.imageView_item = (ImageView) v.findViewById(R.id.imageView_item);
        holder.textItem = (TextView) v.findViewById(R.id.textView_item);
        holder.textItem1 = (TextView) v.findViewById(R.id.textView1_item);
        holder.textItem2 = (TextView) v.findViewById(R.id.textView2_item);

        // A row without "imageItem" skips loading and leaves the image view as it is.
        if (gnzyItems.get(position).get("imageItem") != null) {
            // String concatenation calls toString on the value, so a base path followed by
            // "a/b.jpg" yields the two joined with no separator added.
            url = ConstantUtils.IMGEBASEPATH + gnzyItems.get(position).get("imageItem");
            imageLoader.displayImage(url, holder.imageView_item, options); 
        }

        // toString throws NullPointerException when a key is absent, so every map needs all three
        // text keys.
        holder.textItem.setText(gnzyItems.get(position).get("textItem")
                .toString());
        holder.textItem1.setText(gnzyItems.get(position).get("textItem1")
                .toString());
        holder.textItem2.setText(gnzyItems.get(position).get("textItem2")
                .toString());

        return v;
    }

    private static class ViewHolder {
        ImageView imageView_item;
        TextView textItem;
        TextView textItem1;
        TextView textItem2;
    }
}
