/*
 * Keeps one shared list of started activities so the app can shut down at once: screens register
 * through addActivity on the single instance, which getInstance creates on first call, and exit
 * finishes each of them.
 */
package com.pelletia.hbyt.util;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity关闭工具类
 */
public class ActivityisClose extends Application {

    /**
     * 用于存放所有启动的Activity
     */
    private List<Activity> activitylist = new LinkedList<Activity>();

    private static ActivityisClose instance;

    //单例模式
    private ActivityisClose() {
    }

    // 返回实例
    public static ActivityisClose getInstance() {
        if (instance == null) {
            instance = new ActivityisClose();
        }
        return instance;
    }

    //添加到Activity到容器中
    public void addActivity(Activity activity) {
        activitylist.add(activity);
    }

    //遍历所有Activity并finish
    public void exit() {
        for (Activity activity : activitylist) {
            if (activity != null) {
                activity.finish();
            }
        }
        // This runs after every listed activity has been asked to finish, and it ends the process
        // with status 0.
        System.exit(0);
    }
}
