/*
 * Lists questions, one row per map, showing each title numbered from 1 by its position. Rows are
 * recycled through a ViewHolder stored as the view's tag, and only the title text is set on each
 * call.
 */
package com.pelletia.hbyt.xwzx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelletia.huabeiyt.R;

import java.util.List;
import java.util.Map;

public class YtzxQuestionAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> list = null;
    private Context mContext;

    public YtzxQuestionAdapter(Context context, List<Map<String, Object>> list) {
        super();
        this.mContext = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The list must be non-null; there is no null check here.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Map<String, Object> map = list.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_ytzx_tzgg_qlistview, null);
            holder = new ViewHolder();
            holder.tv_question_title = (TextView) convertView.findViewById(R.id.tv_question_title);
            holder.gv_select_title = (GridView) convertView.findViewById(R.id.gv_select_title);

            // Tagging the holder lets a reused row skip its findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Example: position 0 with sub_title "X" shows "1.X". A missing "sub_title" throws
        // NullPointerException.
        holder.tv_question_title.setText((position + 1) + "." + map.get("sub_title").toString());
        return convertView;
    }

    static class ViewHolder {
        TextView tv_question_title;
        GridView gv_select_title;
        RadioButton radioButton1;
        RadioButton radioButton2;
        RadioButton radioButton3;
        RadioButton radioButton4;
        RadioButton radioButton5;

    }
}
