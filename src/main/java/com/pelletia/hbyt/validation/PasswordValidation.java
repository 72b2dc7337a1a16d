/*
 * Checks a password against the format rule and shows the login_error_password toast when it
 * fails.
 */
package com.pelletia.hbyt.validation;

import android.content.Context;
import android.widget.Toast;

import com.pelletia.avalidations.ValidationExecutor;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import java.util.regex.Pattern;

public class PasswordValidation extends ValidationExecutor {

    /**
     * 验证密码是否合法：6-16位，字母+数字
     */
    @Override
    public boolean doValidate(Context context, String Information) {
        boolean isvalidate = false;
        // The lookaheads reject strings made only of digits or only of letters, and the body
        // allows 6 to 16 ASCII letters and digits, so "abc123" passes while "123456" and "abc_12"
        // fail.
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";
        Pattern p = Pattern.compile(regex);
        boolean result = p.matcher(Information).find();
        if (!result) {
            ToastUtil.makeText(context, context.getString(R.string.login_error_password),
                    Toast.LENGTH_SHORT).show();
        } else {
            isvalidate = true;
        }

        return isvalidate;
    }

}
