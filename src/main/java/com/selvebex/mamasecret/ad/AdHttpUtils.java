/*
 * Sends HTTP requests that carry a fixed set of device and user parameters. httpGet appends the
 * parameters to the URL query, and httpPost adds them to the caller's form list. Both set a user
 * agent built from the app version and the Android release. When a device id can be read, both
 * also send a Cookie with that id and, optionally, an encrypted user id. httpPostNoUA posts the
 * caller's list unchanged. All three block the calling thread and return the body as UTF-8 text on
 * HTTP 200, otherwise null.
 */
package com.selvebex.mamasecret.ad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.selvebex.mamasecret.settings.UiConfig;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.util.CommonUtil;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class AdHttpUtils {
  
  /**
   * Ends in '?' while httpGet starts every parameter with '&'. When this URL is passed in, the
   * query therefore begins '?&p=1'.
   */
  public static final String AD_URL = "http://stat.ad.example/s.gif?";
  public static final String LOCATE_IP_URL = "http://api.map.baidu.com/location/ip?ak=YOUR_BAIDU_AK&coor=bd09ll";
  public static final String LOCATE_LOCATION_URL = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&output=json&pois=1";
  
/**
 * Every parameter is added with a leading '&', so url must already carry a '?' or an existing
 * query. Settings come from UiConfig and UserConfig; context is used for package info and
 * telephony.
 */
public static String httpGet(String url, Context context){
      
        int type = UiConfig.getPregnantType();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(url).append("&p=").append("1").append("&ot=").append("mobile").append("&ost=").append("Android")
        .append("&ov=").append(Build.VERSION.RELEASE)
        .append("&userStatus=").append(String.valueOf(type));
        // A type of 1 sends the due date; any other type sends the baby's birth date under a
        // different key.
        if(type == 1){
            urlBuilder.append("&duedate=");
            String dueDateString = UserConfig.getUserData().getDuedateString();
            // The parsed time is divided by 1000 with integer division, so 1234567 becomes 1234.
            urlBuilder.append(String.valueOf(CommonUtil.StringTime2LongTime("yyyy-MM-dd", dueDateString)/1000));
        } else {
            urlBuilder.append("&birthdate=");
            String birthdayString = UserConfig.getUserData().getBirthDayBabyString();
            urlBuilder.append(String.valueOf(CommonUtil.StringTime2LongTime("yyyy-MM-dd", birthdayString)/1000));
        }
        
        // Province and city are added only when non-empty, so a missing location simply omits pr
        // and ci.
        String province = UiConfig.getLastProvince();
        if(!TextUtils.isEmpty(province)){
            urlBuilder.append("&pr=").append(province);
        }
        String city = UiConfig.getLastCity();
        if(!TextUtils.isEmpty(city)){
            urlBuilder.append("&ci=").append(city);
        }

        // Builds "PregnantAssistant/<versionName> Android/<release>". If the package lookup
        // throws, both the version part and the av parameter are skipped, which gives
        // "PregnantAssistantAndroid/<release>".
        StringBuilder userAgentBuilder = new StringBuilder();
        userAgentBuilder.append("PregnantAssistant");
        try{
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            userAgentBuilder.append("/").append(version).append(" ");
            urlBuilder.append("&av=").append(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        userAgentBuilder.append("Android/").append(Build.VERSION.RELEASE);
        String userAgent = userAgentBuilder.toString();
        
        String result = null;
        try {
        	Log.e("sss---url----", urlBuilder.toString());
        	HttpGet httpGetInfo = new HttpGet(urlBuilder.toString());
    		// TextUtils.isEmpty also treats null as empty, so a device id of null or "" means no
    		// Cookie header at all.
    		String imeiString = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    		if(!TextUtils.isEmpty(imeiString)){
    			
    			StringBuilder cookieBuilder = new StringBuilder();
    			cookieBuilder.append("imei=").append(imeiString);

    			// uidenc is added only for a non-zero id. If encryption throws, the cookie still
    			// goes out with the imei alone.
    			int uuid = UiConfig.getYmtcUUID();
    			if(uuid!=0){
    				try {
    					Des des = new Des();
    					String desecbString = des.encrypt(String.valueOf(uuid),"YOUR_DES_KEY");
    					cookieBuilder.append(";uidenc=").append(desecbString);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    			
    			httpGetInfo.addHeader("Cookie",cookieBuilder.toString());
    		}
    		// Each call creates its own client and shuts down its connection manager. The body
    		// must be read before that shutdown, which is why toString comes first.
    		HttpParams params = new BasicHttpParams();
    		HttpProtocolParams.setUserAgent(params, userAgent);
    		HttpClient httpClient = new DefaultHttpClient(params);
    		HttpResponse httpResponse = httpClient.execute(httpGetInfo);
    		// Any status other than 200 leaves result null. ClientProtocolException and
    		// IOException are logged and also give null, but other runtime exceptions reach the
    		// caller.
    		if(httpResponse!=null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
    			result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
    		}
    		httpClient.getConnectionManager().shutdown();
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return result;
    }
    
  
  /**
   * Adds to the caller's list in place: pr, ci, p, ot, ost, ov, userStatus, the date and av. A
   * list of one entry can grow to ten, and reusing the list for a second call repeats every added
   * pair.
   */
  public static String httpPost(String url, List<NameValuePair> listValues, Context context){
      
      NameValuePair pageParam = new BasicNameValuePair("p", "1");
      NameValuePair otParam = new BasicNameValuePair("ot", "mobile");
      NameValuePair ostParam = new BasicNameValuePair("ost", "Android");
      NameValuePair ovParam = new BasicNameValuePair("ov", Build.VERSION.RELEASE);

      String province = UiConfig.getLastProvince();
      if(!TextUtils.isEmpty(province)){
          listValues.add(new BasicNameValuePair("pr", province));
      }
      String city = UiConfig.getLastCity();
      if(!TextUtils.isEmpty(city)){
          listValues.add(new BasicNameValuePair("ci", city));
      }
      listValues.add(pageParam);
      listValues.add(otParam);
      listValues.add(ostParam);
      listValues.add(ovParam);

      // Same rule as httpGet: type 1 sends duedate, anything else sends birthdate. Both are in
      // seconds through integer division by 1000.
      int type = UiConfig.getPregnantType();
      NameValuePair utParam = new BasicNameValuePair("userStatus", String.valueOf(type));
      NameValuePair dateParam ;
      if(type == 1){
          String dueDateString = UserConfig.getUserData().getDuedateString();
          long dueDateL = CommonUtil.StringTime2LongTime("yyyy-MM-dd", dueDateString);
          dateParam = new BasicNameValuePair("duedate", String.valueOf(dueDateL/1000));
      } else {
          String birthdayString = UserConfig.getUserData().getBirthDayBabyString();
          long birthday = CommonUtil.StringTime2LongTime("yyyy-MM-dd", birthdayString);
          dateParam = new BasicNameValuePair("birthdate", String.valueOf(birthday/1000));
      }
      listValues.add(utParam);
      listValues.add(dateParam);

      StringBuilder userAgentBuilder = new StringBuilder();
      userAgentBuilder.append("PregnantAssistant");
      try{
          PackageManager manager = context.getPackageManager();
          PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
          String version = info.versionName;
          userAgentBuilder.append("/").append(version).append(" ");
          listValues.add(new BasicNameValuePair("av", version));
      } catch (Exception e) {
          e.printStackTrace();
      }
      userAgentBuilder.append("Android/").append(Build.VERSION.RELEASE);
      String userAgent = userAgentBuilder.toString();

      String result = null;
      try{
          HttpPost httpPostInfo = new HttpPost(url);
          // The cookie is built exactly as in httpGet: imei first, then ";uidenc=" only for a
          // non-zero id whose encryption succeeds.
          String imeiString = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
          if(!TextUtils.isEmpty(imeiString)){
              
              StringBuilder cookieBuilder = new StringBuilder();
              cookieBuilder.append("imei=").append(imeiString);
  
              int uuid = UiConfig.getYmtcUUID();
              if(uuid!=0){
                  try { 
                      Des des = new Des();
                      String desecbString = des.encrypt(String.valueOf(uuid),"YOUR_DES_KEY");
                      cookieBuilder.append(";uidenc=").append(desecbString);
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }
              
              httpPostInfo.addHeader("Cookie",cookieBuilder.toString());
          }
          HttpParams params = new BasicHttpParams();
          HttpProtocolParams.setUserAgent(params, userAgent);
          HttpClient httpClient = new DefaultHttpClient(params);
          // The full list, with the added parameters, is sent as a UTF-8 form-encoded body.
          httpPostInfo.setEntity(new UrlEncodedFormEntity(listValues, "UTF-8"));
          HttpResponse httpResponse = httpClient.execute(httpPostInfo);
          // Only a 200 response yields a body string. Every other status, and the two caught
          // exception types, return null.
          if(httpResponse!=null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
              result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
          }
          httpClient.getConnectionManager().shutdown();
      } catch (ClientProtocolException e1) {
          e1.printStackTrace();
      } catch (IOException e1) {
          e1.printStackTrace();
      }
      return result;
  }
  
  /**
   * Posts listValues exactly as given. It adds no parameters, user agent or Cookie, and it returns
   * null on a non-200 status or a caught exception.
   */
  public static String httpPostNoUA(String url, List<NameValuePair> listValues, Context context){
    String result = null;
    try {
      HttpPost httpPostInfo = new HttpPost(url);
      HttpParams params = new BasicHttpParams();
      httpPostInfo.setEntity(new UrlEncodedFormEntity(listValues, "UTF-8"));
      HttpClient httpClient = new DefaultHttpClient(params);
      HttpResponse httpResponse = httpClient.execute(httpPostInfo);
      if(httpResponse!=null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
        result = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
      }
    } catch (ClientProtocolException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }
  
  
}
