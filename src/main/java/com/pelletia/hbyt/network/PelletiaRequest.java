/*
 * Builds HTTP requests to ConstantUtils.HOST_URL and sends them through BaseRequest. Every request
 * puts a fixed _secdata pair first, copies the caller's pairs in order, and decodes the response
 * body as UTF-8. getJSONStr sends a GET to the base URL; getJSONString sends a POST with c and m
 * added to the query. getJSONByGet and getJSONByPost only forward to these two. The constructor
 * ignores its context.
 */
package com.pelletia.hbyt.network;

import android.content.Context;
import android.text.TextUtils;

import com.pelletia.hbyt.util.ConstantUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 类功能描述：请求层访问网络信息的类
 */
public class PelletiaRequest {
    
    /**
     * 访问域名
     */
    public static final String APP_SCHME =ConstantUtils.HOST_URL;
    
    /**
     * Does the actual connection and stream reading; each PelletiaRequest has its own.
     */
    private BaseRequest baseRequest = new BaseRequest();
    
    ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
    
    public PelletiaRequest(Context context ){
    }
    
    /**
     * 生成签名参数串
     * @param memberid
     * @return String
     */
    public String getSign(String memberid) {
        // A null or empty memberid becomes "0".
        String _memberid = "0";
        if (!TextUtils.isEmpty(memberid)) {
            _memberid = memberid;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("_memberid=").append(_memberid);
        // The time is in whole seconds, cut down by integer division; for example, 1234567 ms
        // gives _requesttime=1234.
        sb.append("&_requesttime=").append((System.currentTimeMillis() / 1000));

        return sb.toString();
    }
    
    public String getUrl(){
        StringBuilder sb = new StringBuilder();
        // Ends in "/?" so that query parameters can be appended directly.
        sb.append(APP_SCHME).append("/?");
        return sb.toString();
    }
    
    public String getJSONStr(ArrayList<NameValuePair> strParams) throws IOException, TimeoutException{
        ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
        // Always the first pair; an empty strParams list sends only this pair.
        param.add(new BasicNameValuePair("_secdata", "xx"));
        
        for (NameValuePair nvp : strParams) {
            param.add(new BasicNameValuePair(nvp.getName(), nvp.getValue()));
        }
        
        return baseRequest.inputToString(baseRequest.getConnRequest(param, getUrl()),"utf-8");
    }
    public String getJSONByGet(ArrayList<NameValuePair> strParams) throws IOException, TimeoutException{
        return getJSONStr(strParams);
    }
    
    public String getJSONString(ArrayList<NameValuePair> strParams,String c,String m) throws IOException, TimeoutException{
        ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("_secdata", "xx"));
        
        for (NameValuePair nvp : strParams) {
            param.add(new BasicNameValuePair(nvp.getName(), nvp.getValue()));
        }
        
        // c and m are inserted as given with no encoding; for example, c="user" and m="login" give
        // the base URL plus "/?c=user&m=login", so they must not contain & or =.
        return baseRequest.inputToString(baseRequest.postConnRequest(param, getUrl()+"c="+c+"&m="+m),"utf-8");
    }
    
    public  String getJSONByPost(ArrayList<NameValuePair> strParams, String c, String m) throws IOException, TimeoutException{
        return getJSONString(strParams, c, m);
    }
}
