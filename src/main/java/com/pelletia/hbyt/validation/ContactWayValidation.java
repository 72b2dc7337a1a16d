/*
 * Accepts a mobile or landline number; anything else shows the contactway_error toast and returns
 * false.
 */
package com.pelletia.hbyt.validation;

import android.content.Context;
import android.widget.Toast;

import com.pelletia.avalidations.ValidationExecutor;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import java.util.regex.Pattern;

public class ContactWayValidation extends ValidationExecutor {

    /**
     * 验证联系电话是否合法（手机号或固定电话）
     */
    @Override
    public boolean doValidate(Context context, String Information) {
        boolean isvalidate = false;
        // Mobile is 1 plus ten digits; a landline is 7 or 8 digits after an optional 3- or 4-digit
        // area code starting with 0 and an optional hyphen, so "02112345678" passes.
        String regex = "^(1\\d{10}|(0\\d{2,3}-?)?\\d{7,8})$";
        Pattern p = Pattern.compile(regex);
        boolean result = p.matcher(Information).find();
        if (!result) {
            ToastUtil.makeText(context, context.getString(R.string.contactway_error),
                    Toast.LENGTH_SHORT).show();
        } else {
            isvalidate = true;
        }

        return isvalidate;
    }

}
