/*
 * Accepts an 11-digit mobile number that starts with 1 and has a second digit of 3, 5, 7 or 8.
 * Otherwise it shows the login_error_phone toast and returns false.
 */
package com.pelletia.hbyt.validation;

import android.content.Context;
import android.widget.Toast;

import com.pelletia.avalidations.ValidationExecutor;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import java.util.regex.Pattern;

public class RegisterPhoneValidation extends ValidationExecutor {

    /**
     * 验证手机号是否合法
     */
    @Override
    public boolean doValidate(Context context, String phone) {
        boolean isvalidate = false;
        // For example, "13812345678" passes, while "14812345678", a ten-digit number, or one with
        // a "+" prefix or spaces fails.
        String regex_phone = "^1[3578]\\d{9}$";
        Pattern p_phone = Pattern.compile(regex_phone);
        boolean result_phone = p_phone.matcher(phone).find();
        if (!result_phone) {
            ToastUtil.makeText(context, context.getString(R.string.login_error_phone),
                    Toast.LENGTH_SHORT).show();
        } else {
            isvalidate = true;
        }

        return isvalidate;
    }

}
