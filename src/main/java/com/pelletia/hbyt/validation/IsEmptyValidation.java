/*
 * Accepts every non-null input: find() on an empty pattern succeeds at position 0, so even ""
 * returns true and no message is shown.
 */
package com.pelletia.hbyt.validation;

import android.content.Context;

import com.pelletia.avalidations.ValidationExecutor;

import java.util.regex.Pattern;

public class IsEmptyValidation extends ValidationExecutor {

    /**
     * 空正则总能匹配，任何输入均通过
     */
    @Override
    public boolean doValidate(Context context, String Information) {
        String regex = "";
        Pattern p = Pattern.compile(regex);
        return p.matcher(Information).find();
    }

}
