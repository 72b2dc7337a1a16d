/*
 * Returns true only for a trimmed input of exactly "yes". Any other value shows the
 * question_naire_error toast and returns false.
 */
package com.pelletia.hbyt.validation;

import android.content.Context;
import android.widget.Toast;

import com.pelletia.avalidations.ValidationExecutor;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

public class QuestNaireValidation extends ValidationExecutor {

    @Override
    public boolean doValidate(Context context, String Information) {
        boolean isvalidate = false;
        // Trimming lets "yes " pass, but equals is case-sensitive, so "Yes" fails.
        if (!Information.trim().equals("yes")) {
            ToastUtil.makeText(context, context.getString(R.string.question_naire_error),
                    Toast.LENGTH_SHORT).show();
        } else {
            isvalidate = true;
        }

        return isvalidate;
    }

}
