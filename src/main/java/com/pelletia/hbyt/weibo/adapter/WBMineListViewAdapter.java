/*
 * Backs the list of the "mine" page: each WeiBoMine entry becomes a row showing its logo and name
 * and a fixed arrow icon. Unlike the other adapters it reuses recycled rows, keeping a ViewHolder
 * in the row's tag, and getView reaches the row's views through getLabel.
 */
package com.pelletia.hbyt.weibo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.hbyt.weibo.bean.WeiBoMine;
import com.pelletia.huabeiyt.R;

import java.util.List;

/**
 * 微博 "我的" 的ListView的数组适配器
 */
public class WBMineListViewAdapter extends BaseAdapter {
    //ListView加载的数据源
    public List<WeiBoMine> bmModel;
    private Context con;
    /**
     * WBMineListViewAdapter的构造方法
     * @param con   上下文
     * @param bmModel   ListView加载的数据源
     */
    public WBMineListViewAdapter(Context con,List<WeiBoMine> bmModel){
        this.bmModel=bmModel;
        this.con=con;
    }
    @Override
    public int getCount() {
        // A null source counts as zero rows, so the list shows nothing instead of failing.
        return (bmModel!=null&&bmModel.size()>0)?bmModel.size():0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 声明变量ViewHolder对象
        ViewHolder holder;
        // 判断convertView是否为空
        if (convertView == null) {
            // 解析item_weibo_mine.xml文件
            convertView = LayoutInflater.from(con).inflate(R.layout.item_weibo_mine,null);
            // 创建ViewHolder对象
            holder = new ViewHolder(convertView);
            // 保存ViewHolder
            convertView.setTag(holder);
        } else {
            // 获取ViewHolder
            holder = (ViewHolder) convertView.getTag();
        }
        //得到单个list的WeiBoMine对象
        WeiBoMine wbm=bmModel.get(position);
        //赋值
        ((ImageView)holder.getLabel(1)).setImageDrawable(con.getResources().getDrawable(wbm.getList_logo()));
        ((TextView)holder.getLabel(2)).setText(wbm.getList_name());
        ((ImageView)holder.getLabel(3)).setImageDrawable(con.getResources().getDrawable(R.drawable.app_img_go));
        return convertView;
    }


    /**
     * ListView的优化处理
     */ public final class ViewHolder {
        //存放item_weibo_mine.xml里每一个控件
        public ImageView logo;
        public TextView name;
        public View go;
        /**
         * The inflated row that getLabel searches.
         */
        public View view;
        ViewHolder(View v){
            this.view=v;
        }
        /**
         * Numbers 1, 2 and 3 give the logo, name and arrow views, each looked up in the row again
         * on every call and stored in the matching field; any other number returns null.
         */
        View getLabel(int vNum){
            switch (vNum){
                case 1:
                    logo=(ImageView)view.findViewById(R.id.item_wbmine_logo);
                    return logo;
                case 2:
                    name=(TextView)view.findViewById(R.id.item_wbmine_name);
                    return name;
                case 3:
                    go=(ImageView)view.findViewById(R.id.item_wbmine_go);
                    return go;
                default:
                    return null;
            }
        }
    }
}
