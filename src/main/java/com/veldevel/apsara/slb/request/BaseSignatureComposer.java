/*
 * Provides the signing helpers used by BaseRequest. refreshSignParameters returns a copy of the
 * query map with a timestamp and the access key id added as "session". composeStringToSign
 * URL-encodes a map into the query string placed in the request URL. getComposer hands out one
 * lazily created instance.
 */
package com.veldevel.apsara.slb.request;

import com.aliyuncs.auth.ISignatureComposer;
import com.aliyuncs.auth.Signer;
import com.aliyuncs.http.FormatType;
import com.aliyuncs.http.MethodType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class BaseSignatureComposer implements ISignatureComposer {

  /**
   * Created on the first getComposer call and returned unchanged afterwards.
   */
  private static ISignatureComposer composer = null;

  @Override
  public Map<String, String> refreshSignParameters(Map<String, String> parameters, Signer signer,
      String accessKeyId, FormatType format) {
    // Formats to the second as year-month-day hours:minutes:seconds, in the JVM's default time
    // zone.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // Copying leaves the caller's map unchanged.
    Map<String, String> signParameters = new HashMap<>(parameters);
    signParameters.put("timestamp", sdf.format(new Date()));
    signParameters.put("session", accessKeyId);
    return signParameters;
  }

  @Override
  public String composeStringToSign(MethodType method, String uriPattern, Signer signer,
      Map<String, String> queries, Map<String, String> headers,
      Map<String, String> paths) {
    StringBuilder paramsUrl = new StringBuilder();
    int count = 0;
    for (Map.Entry<String, String> entry : queries.entrySet()) {
      String k = entry.getKey();
      String v = entry.getValue();
      try {
        // Keys and values are UTF-8 encoded. A separator is appended only while count is below the
        // map size, so the string never ends in "&".
        paramsUrl.append(URLEncoder.encode(k, "UTF-8")).append("=");
        paramsUrl.append(URLEncoder.encode(v, "UTF-8"));
        count++;
        if (count < queries.size()) {
          paramsUrl.append("&");
        }
      } catch (UnsupportedEncodingException e) {
        log.error("fail to compose query parameters to string");
      }
    }
    // URLEncoder writes spaces as "+"; this turns them into "%20", so "a b" becomes "a%20b".
    return paramsUrl.toString().replace("+", "%20");
  }

  /**
   * Returns the signature as given; no header value is built from the key id.
   */
  public String getAuthorization(Signer signer, String accessKeyId, String signature) {
    return signature;
  }

  public static ISignatureComposer getComposer() {
    if (null == composer) {
      composer = new BaseSignatureComposer();
    }
    return composer;
  }
}
