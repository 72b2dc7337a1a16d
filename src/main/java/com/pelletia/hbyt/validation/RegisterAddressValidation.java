/*
 * An address check built on an empty regular expression, returning true when the pattern is found
 * in the input.
 */
package com.pelletia.hbyt.validation;

import android.content.Context;
import android.widget.Toast;

import com.pelletia.avalidations.ValidationExecutor;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import java.util.regex.Pattern;

public class RegisterAddressValidation extends ValidationExecutor {

    /**
     * 验证地址是否合法（空正则，任何输入均通过）
     */
    @Override
    public boolean doValidate(Context context, String Information) {
        boolean isvalidate = false;
        String regex = "";
        Pattern p = Pattern.compile(regex);
        // find() on an empty pattern succeeds at index 0 of any string, "" included, so result is
        // true for every non-null input.
        boolean result = p.matcher(Information).find();
        if (!result) {
            ToastUtil.makeText(context, context.getString(R.string.regist_error_address),
                    Toast.LENGTH_SHORT).show();
        } else {
            isvalidate = true;
        }

        return isvalidate;
    }

}
