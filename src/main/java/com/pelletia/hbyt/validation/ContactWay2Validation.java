/*
 * Accepts a contact entry that is a mobile number, landline, plain number or email address;
 * otherwise it shows the contactway2_error toast and returns false.
 */
package com.pelletia.hbyt.validation;

import android.content.Context;
import android.widget.Toast;

import com.pelletia.avalidations.ValidationExecutor;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import java.util.regex.Pattern;

public class ContactWay2Validation extends ValidationExecutor {

    /**
     * 验证联系方式是否合法（手机号、固定电话、邮箱或QQ号）
     */
    @Override
    public boolean doValidate(Context context, String Information) {
        boolean isvalidate = false;
        String regex = "^(1\\d{10}|(0\\d{2,3}-?)?\\d{7,8}|[1-9]\\d{4,10}|[\\w.\\-]+@[\\w\\-]+(\\.[\\w\\-]+)+)$";
        Pattern p = Pattern.compile(regex);
        boolean result = p.matcher(Information).find();
        if (!result) {
            ToastUtil.makeText(context, context.getString(R.string.contactway2_error),
                    Toast.LENGTH_SHORT).show();
        } else {
            isvalidate = true;
        }

        return isvalidate;
    }

}
