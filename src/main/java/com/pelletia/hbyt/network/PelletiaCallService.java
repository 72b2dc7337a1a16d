/*
 * Sends SOAP 1.0 requests with ksoap2 to ConstantUtils.KSCCS_ENDPOINT. The whole JSON payload is
 * passed as the single property arg0, and the response is returned as a string. One overload sends
 * the payload as given. The other adds CARDID and TICKET from the user preferences and opens
 * LoginActivity when the reply is one of two codes. Both turn replies that look empty into "" and
 * turn any failure into a bare Exception.
 */
package com.pelletia.hbyt.network;

import com.pelletia.hbyt.util.ConstantUtils;
import android.content.Context;
import android.content.Intent;

import com.pelletia.hbyt.activity.LoginActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;

import net.sf.json.JSONObject;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PelletiaCallService {
    /**
     * 查询请求服务器信息
     * @param methodName
     * @param params
     * @return
     * @throws Exception
     */
    public static String queryRemoteInfor(String methodName, String params) throws Exception {

        // The SOAP action is the service namespace followed by the method name, so methodName must
        // match an operation on the server.
        String SOAP_ACTION = "http://webservice.fes.ksccs.pelletia.com/" + methodName;

        SoapObject request = new SoapObject("http://webservice.fes.ksccs.pelletia.com/", methodName);
        // The server receives the whole request as one string argument named arg0.
        request.addProperty("arg0", params);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        envelope.bodyOut = request;
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpSE;
        // The connection timeout is 60000 ms.
        httpSE = new HttpTransportSE(ConstantUtils.KSCCS_ENDPOINT, 60000);
        String resultString_ = "";

        try {

            httpSE.call(SOAP_ACTION, envelope);
            Object result = envelope.getResponse();

            resultString_ = String.valueOf(result);

            // A null reply, ksoap2's anyType{} rendering of an empty element, or an empty JSON
            // array all become "", so callers only need to check for an empty string.
            if (result == null || resultString_.equals("anyType{}") || resultString_.equals("[]")) {
                resultString_ = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The original cause is dropped; callers get an Exception with no message, and only
            // the printed stack trace shows what failed.
            throw new Exception();
        }

        return resultString_;
    }
    
    /**
     * 带用户身份信息查询服务器，登录失效时跳转登录页
     * @param methodName
     * @param params
     * @param mSPUtil
     * @param context
     * @return
     * @throws Exception
     */
    public static String queryRemoteInfor(String methodName, String params, UserInfoSharedPreferences mSPUtil, Context context) throws Exception {

        String SOAP_ACTION = "http://webservice.fes.ksccs.pelletia.com/" + methodName;
        SoapObject request = new SoapObject("http://webservice.fes.ksccs.pelletia.com/", methodName);
        // params must be a JSON object string; any CARDID or TICKET keys already in it are
        // overwritten by the stored values.
        JSONObject jo = JSONObject.fromObject(params);
        jo.put("CARDID", mSPUtil.getIdCard());
        jo.put("TICKET", mSPUtil.getMTicket());
        request.addProperty("arg0", jo.toString());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        envelope.bodyOut = request;
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpSE;
        httpSE = new HttpTransportSE(ConstantUtils.KSCCS_ENDPOINT, 60000);
        String resultString_ = "";

        try {

            httpSE.call(SOAP_ACTION, envelope);
            Object result = envelope.getResponse();

            resultString_ = String.valueOf(result);

            if (result == null || resultString_.equals("anyType{}") || resultString_.equals("[]")) {
                resultString_ = "";
            } else {
                // A reply of 10086 opens LoginActivity with alreadyLogin "1", and 10010 opens it
                // with "2". CLEAR_TOP removes any activities above an existing LoginActivity. The
                // code is still returned to the caller, so Select_WaterFragment then fails to
                // parse it as a JSON object and only logs the error.
                if(resultString_.equals("10086")) {
                    Intent it = new Intent(context, LoginActivity.class);
                    it.putExtra("alreadyLogin", "1");
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Runs on the caller's thread, which is the AsyncTask worker thread when
                    // called from CommTask.
                    context.startActivity(it);
                } else if(resultString_.equals("10010")) {
                    Intent it = new Intent(context, LoginActivity.class);
                    it.putExtra("alreadyLogin", "2");
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(it);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception();
        }
        
        return resultString_;
    }

}
