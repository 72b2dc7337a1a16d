/*
 * Accepts a name of 2 to 10 Chinese characters; otherwise it shows the regist_error_name toast and
 * returns false.
 */
package com.pelletia.hbyt.validation;

import android.content.Context;
import android.widget.Toast;

import com.pelletia.avalidations.ValidationExecutor;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import java.util.regex.Pattern;

public class RegisterNameValidation extends ValidationExecutor {

    /**
     * 验证名字是否合法
     */
    @Override
    public boolean doValidate(Context context, String Information) {
        boolean isvalidate = false;
        // The range U+4E00 to U+9FA5 covers common CJK ideographs. A two-character name passes,
        // while one character, more than ten, Latin letters or a space fail.
        String regex = "^[\u4e00-\u9fa5]{2,10}$";
        Pattern p = Pattern.compile(regex);
        boolean result = p.matcher(Information).find();
        if (!result) {
            ToastUtil.makeText(context, context.getString(R.string.regist_error_name),
                    Toast.LENGTH_SHORT).show();
        } else {
            isvalidate = true;
        }

        return isvalidate;
    }

}
