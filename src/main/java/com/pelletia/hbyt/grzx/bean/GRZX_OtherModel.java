/*
 * Describes contacts for a contacts page. Five parallel string arrays and one drawable array hold
 * two fixed entries, aligned by index. The private fields, with their getters and setters, hold
 * the single entry a caller is filling or reading.
 */
package com.pelletia.hbyt.grzx.bean;

import com.pelletia.huabeiyt.R;

/**
 * 其他联系人页面的模型
 *
 */
public class GRZX_OtherModel {

    /**
     * Each of these six arrays has two elements, and index i across all of them describes the same
     * contact, so any edit must keep lengths and order in step.
     */
    public String[] user_name = new String[] { "陈红","王强" };
    public String[] user_addr = new String[] { "示例社区1号楼01单元101室", "示例社区2号楼02单元202室" };
    public String[] user_num  = new String[] { "90893723", "90773454" };
    public String[] g_phone   = new String[] { "031100000001","031100000002" };
    public String[] k_phone   = new String[] { "600000001", "600000002" };
    public int[] pic         = new int[] { R.drawable.u24_line, R.drawable.u24_line };

    private String  g_user_name;      // 存放姓名
    private String  g_user_addr;      // 存放地址
    private String  g_user_num;       // 存放户号
    private String  g_g_phone;        // 存放燃气手机号
    private String  g_k_phone;        // 存放客服手机号

    public String getG_user_name() {
        return g_user_name;
    }

    public void setG_user_name(String g_user_name) {
        this.g_user_name = g_user_name;
    }

    public String getG_user_addr() {
        return g_user_addr;
    }

    public void setG_user_addr(String g_user_addr) {
        this.g_user_addr = g_user_addr;
    }

    public String getG_user_num() {
        return g_user_num;
    }

    public void setG_user_num(String g_user_num) {
        this.g_user_num = g_user_num;
    }

    public String getG_g_phone() {
        return g_g_phone;
    }

    public void setG_g_phone(String g_g_phone) {
        this.g_g_phone = g_g_phone;
    }

    public String getG_k_phone() {
        return g_k_phone;
    }

    public void setG_k_phone(String g_k_phone) {
        this.g_k_phone = g_k_phone;
    }

}
