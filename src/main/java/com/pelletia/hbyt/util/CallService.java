/*
 * Sends one SOAP 1.0 call to ENDPOINT with a JSON string as the single argument arg0, and returns
 * the reply as text. A null, "anyType{}" or "[]" reply becomes an empty string. The second
 * overload first adds CARDID and TICKET from the stored user preferences, and it opens
 * LoginActivity when the reply is "10086" or "10010".
 */
package com.pelletia.hbyt.util;

import android.content.Context;
import android.content.Intent;

import com.pelletia.hbyt.activity.LoginActivity;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;

import net.sf.json.JSONObject;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CallService extends BaseActivity {

    private static final int MSG_ALREADY_LOGIN = 0;//已经登录或其他
    private static final int MSG_LOGIN_WRONG = 1;//账号密码错误

    public static String queryRemoteInfor(String method_name, String method_json) throws Exception {
        String Sql_r = "";

        String nameSpace = ConstantUtils.NAME_SPACE;
        // The SOAP action is the namespace followed directly by the method name, for example
        // NAME_SPACE + "loginHandlerItf".
        String soapAction = nameSpace + method_name;
        SoapObject request = new SoapObject(nameSpace, method_name);
        request.addProperty("arg0", method_json);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER10);
        envelope.bodyOut = request;
        envelope.setOutputSoapObject(request);

        // The timeout is 60 * 1000 = 60000 milliseconds, so a stalled call blocks the calling
        // thread for up to a minute before it fails.
        HttpTransportSE ht = new HttpTransportSE(
                ConstantUtils.ENDPOINT, 60 * 1000);

        try {
            ht.call(soapAction, envelope);
            Object result_r = envelope.getResponse();

            Sql_r = String.valueOf(result_r);
            if (result_r == null || Sql_r.equals("anyType{}") || Sql_r.equals("[]"))
                Sql_r = "";

        } catch (Exception e) {
            e.printStackTrace();
            // The caught exception is only printed; the caller gets a new Exception with no
            // message or cause.
            throw new Exception();
        }
        return Sql_r;
    }

    public static String queryRemoteInfor(String method_name, String method_json, UserInfoSharedPreferences mSPUtil, final Context mContext) throws Exception {
        String Sql_r = "";

        String nameSpace = ConstantUtils.NAME_SPACE;
        String soapAction = nameSpace + method_name;
        SoapObject request = new SoapObject(nameSpace, method_name);
        // Parsing happens outside the try block, so malformed JSON fails with the JSON library's
        // own exception rather than the plain Exception thrown below.
        JSONObject jsonObject = JSONObject.fromObject(method_json);
        jsonObject.put("CARDID", mSPUtil.getIdCard());
        jsonObject.put("TICKET", mSPUtil.getMTicket());

        request.addProperty("arg0", jsonObject.toString());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER10);
        envelope.bodyOut = request;
        envelope.setOutputSoapObject(request);

        HttpTransportSE ht = new HttpTransportSE(
                ConstantUtils.ENDPOINT, 60 * 1000);

        try {
            ht.call(soapAction, envelope);
            Object result_r = envelope.getResponse();

            Sql_r = String.valueOf(result_r);
            if (result_r == null || Sql_r.equals("anyType{}") || Sql_r.equals("[]"))
                Sql_r = "";
            // Both codes still return their text to the caller after LoginActivity is started. The
            // extra alreadyLogin is "1" for "10086" and "2" for "10010". FLAG_ACTIVITY_CLEAR_TOP
            // clears activities above an existing LoginActivity in the task.
            if(Sql_r.equals("10086")){
                Intent intentl = new Intent(mContext, LoginActivity.class);
                intentl.putExtra("alreadyLogin", "1");
                intentl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intentl);
            }else if(Sql_r.equals("10010")){
                Intent intentl = new Intent(mContext, LoginActivity.class);
                intentl.putExtra("alreadyLogin", "2");
                intentl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intentl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception();
        }

        return Sql_r;
    }
}
