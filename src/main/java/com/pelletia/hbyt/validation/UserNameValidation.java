/*
 * Checks that a login name has the shape of an ID number or a mobile number, showing the
 * login_error_username toast otherwise.
 */
package com.pelletia.hbyt.validation;

import android.content.Context;
import android.widget.Toast;

import com.pelletia.avalidations.ValidationExecutor;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import java.util.regex.Pattern;

public class UserNameValidation extends ValidationExecutor {

    /**
     * 验证登录号是否合法（身份证号或手机号）
     */
    @Override
    public boolean doValidate(Context context, String Information) {
        boolean isvalidate = false;
        // Only the shape is checked: 15 digits, 17 digits plus a digit or X/x, or 1 plus ten
        // digits; the check character and birth date are not verified.
        String regex = "^(\\d{15}|\\d{17}[0-9Xx]|1\\d{10})$";
        Pattern p = Pattern.compile(regex);
        boolean result = p.matcher(Information).find();
        if (!result) {
            ToastUtil.makeText(context, context.getString(R.string.login_error_username),
                    Toast.LENGTH_SHORT).show();
        } else {
            isvalidate = true;
        }

        return isvalidate;
    }

}
