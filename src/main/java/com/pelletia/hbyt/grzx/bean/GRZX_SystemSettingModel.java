/*
 * Supplies the rows of a system settings menu: three labels in grzx_name pair by index with three
 * drawable ids in grzx_logo. The private fields, with their accessors, hold one row's logo, name
 * and update hint plus an id card value.
 */
package com.pelletia.hbyt.grzx.bean;

import com.pelletia.huabeiyt.R;

/**
 * 系统设置页面的模型
 *
 */
public class GRZX_SystemSettingModel {

    /**
     * Keep this array and grzx_logo the same length, because index i of each describes the same
     * row.
     */
    public String[] grzx_name   = new String[] { "检查更新", "意见反馈", "关于我们" };
    public int[]    grzx_logo   = { R.drawable.grzx_update, R.drawable.grzx_advice, R.drawable.grzx_aboutus };

    private int     g_logo;                                       // 存放logo
    private String  g_name;                                       // 存放名称
    private String  g_update;                                     // 提示更新提示信息
    private String  user_idcard;

    public String getUser_idcard() {
        return user_idcard;
    }

    public void setUser_idcard(String user_idcard) {
        this.user_idcard = user_idcard;
    }

    public int getG_logo() {
        return g_logo;
    }

    public void setG_logo(int g_logo) {
        this.g_logo = g_logo;
    }

    public String getG_name() {
        return g_name;
    }

    public void setG_name(String g_name) {
        this.g_name = g_name;
    }

    public String getG_update() {
        return g_update;
    }

    public void setG_update(String g_update) {
        this.g_update = g_update;
    }

}
