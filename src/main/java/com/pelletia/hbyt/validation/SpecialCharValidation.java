/*
 * Accepts input made only of ASCII letters, digits and common Chinese characters; otherwise it
 * shows the specialhar_error toast and returns false.
 */
package com.pelletia.hbyt.validation;

import android.content.Context;
import android.widget.Toast;

import com.pelletia.avalidations.ValidationExecutor;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import java.util.regex.Pattern;

public class SpecialCharValidation extends ValidationExecutor {

    /**
     * 验证是否只包含字母、数字和汉字
     */
    @Override
    public boolean doValidate(Context context, String Information) {
        boolean isvalidate = false;
        // The + requires at least one character, so "" fails, as do "a b", "abc_1" and any
        // punctuation.
        String regex_sc = "^[A-Za-z0-9\u4e00-\u9fa5]+$";
        Pattern p_spc = Pattern.compile(regex_sc);
        boolean result_spc = p_spc.matcher(Information).find();
        if (!result_spc) {
            ToastUtil.makeText(context, context.getString(R.string.specialhar_error),
                    Toast.LENGTH_SHORT).show();
        } else {
            isvalidate = true;
        }
        return isvalidate;
    }

}
