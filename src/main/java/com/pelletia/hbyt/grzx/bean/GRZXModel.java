/*
 * Holds data for a personal-center menu. Two parallel public arrays give four row labels and four
 * drawable ids, matched by index. Getter and setter pairs store one row's logo, name, update hint
 * and count, plus the user's name, id card and photo. Nothing here links the arrays to the private
 * fields, so callers copy an entry across with the setters.
 */
package com.pelletia.hbyt.grzx.bean;

import com.pelletia.huabeiyt.R;

/**
 * 个人中心页面的模型
 *
 */
public class GRZXModel {

    /**
     * Index i of this array pairs with index i of grzx_logo, so both must keep the same length and
     * order when a row is added, removed or moved.
     */
    public String[] grzx_name   = new String[] { "修改密码", "常用联系人", "消息提醒", "系统设置" };
    public int[]    grzx_logo   = { R.drawable.grzx_pwd, R.drawable.grzx_person, R.drawable.grzx_notice,
            R.drawable.grzx_setting };
    public String   grzx_count;

    private int     g_logo;                                                       // 存放logo
    private String  g_name;                                                       // 存放名称
    private String  g_update;                                                     // 提示更新提示信息
    private String  user_name, user_idcard;
    private String  user_photo;

    public String getUser_idcard() {
        return user_idcard;
    }

    public void setUser_idcard(String user_idcard) {
        this.user_idcard = user_idcard;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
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

    public String getGrzx_count() {
        return grzx_count;
    }

    public void setGrzx_count(String grzx_count) {
        this.grzx_count = grzx_count;
    }

}
