/*
 * Checks that a string is a whole-number age from 1 to 120; otherwise it shows a toast and returns
 * false.
 */
package com.pelletia.hbyt.validation;

import android.content.Context;
import android.widget.Toast;

import com.pelletia.avalidations.ValidationExecutor;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import java.util.regex.Pattern;

public class AgeValidation extends ValidationExecutor {

    /**
     * 验证年龄是否合法
     * 1-9 或者 10-99  或者 100-119  或者 120
     */
    @Override
    public boolean doValidate(Context context, String Information) {
        boolean isvalidate = false;
        // Leading zeros fail because the first alternative starts with 1-9. "7" and "99" pass, and
        // "100" to "119" match the second alternative, while "0", "07" and "121" fail.
        String regex_age = "^[1-9]\\d?$|^1[01]\\d$|^120$";
        Pattern p_age = Pattern.compile(regex_age);
        boolean result_age = p_age.matcher(Information).find();
        if (!result_age) {
            ToastUtil.makeText(context, context.getString(R.string.qustnaire_error_age),
                    Toast.LENGTH_SHORT).show();
        } else {
            isvalidate = true;
        }
        return isvalidate;
    }

}
