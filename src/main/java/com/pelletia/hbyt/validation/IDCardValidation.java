/*
 * Accepts an ID number only when IdCardValidationUtils returns the string "true". Any other
 * reason, or a ParseException from date parsing, shows the login_error_idcard toast and returns
 * false.
 */
package com.pelletia.hbyt.validation;

import android.content.Context;
import android.widget.Toast;

import com.pelletia.avalidations.ValidationExecutor;
import com.pelletia.hbyt.util.IdCardValidationUtils;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import java.text.ParseException;

public class IDCardValidation extends ValidationExecutor {

    /**
     * 验证身份证号是否合法
     */
    @Override
    public boolean doValidate(Context context, String Information) {
        boolean isvalidate = false;
        boolean result = false;
        try {
            // The reason text from the utility is discarded; only equality with "true" counts.
            result = IdCardValidationUtils.IDCardValidate(Information).equals("true");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (!result) {
            ToastUtil.makeText(context, context.getString(R.string.login_error_idcard),
                    Toast.LENGTH_SHORT).show();
        } else {
            isvalidate = true;
        }

        return isvalidate;
    }

}
