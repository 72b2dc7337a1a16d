/*
 * Fills the same grid item layout from local data: each map supplies three texts and an Integer
 * drawable id. Views are recycled: a new one is inflated only when convertView is null, and its
 * children are cached in a ViewHolder tag so later calls skip findViewById.
 */
package com.pelletia.hbyt.xwzx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.huabeiyt.R;

import java.util.List;
import java.util.Map;

public class YtzxAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    private List<Map<String, Object>> gnzyItems = null;
    private Context mContext;

    public YtzxAdapter(Context context, List<Map<String, Object>> gnzyItems) {
        super();
        this.mContext = context;
        this.gnzyItems = gnzyItems;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The list must be non-null; there is no null check here.
        return gnzyItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the backing map itself, so changes made through it affect the row.
        return gnzyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Map<String, Object> map = gnzyItems.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_ytzx_xwzx_gridview,
                    null);
            holder = new ViewHolder();
            holder.imageView_item = (ImageView) convertView
                    .findViewById(R.id.imageView_item);
            holder.textView_item = (TextView) convertView
                    .findViewById(R.id.textView_item);
            holder.textView1_item = (TextView) convertView
                    .findViewById(R.id.textView1_item);
            holder.textView2_item = (TextView) convertView
                    .findViewById(R.id.textView2_item);
            // Every view this adapter creates carries a ViewHolder tag, which the else branch
            // casts back when the view is reused.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All four keys are required. A missing text key throws NullPointerException, and
        // "imageItem" must hold an Integer or the cast fails.
        holder.textView_item.setText(map.get("textItem").toString());
        holder.textView1_item.setText(map.get("textItem1").toString());
        holder.textView2_item.setText(map.get("textItem2").toString());
        // Setting the background rather than the image source makes the drawable stretch to the
        // view's bounds.
        holder.imageView_item
                .setBackgroundResource(((Integer) map.get("imageItem"))
                        .intValue());

        return convertView;
    }

    static class ViewHolder {
        ImageView imageView_item;
        TextView textView_item;
        TextView textView1_item;
        TextView textView2_item;
    }
}
