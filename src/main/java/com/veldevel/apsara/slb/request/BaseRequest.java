/*
 * Base for every SLB request type. The constructor sets the action, region, product domain and
 * fixed query parameters, then installs the shared BaseSignatureComposer. Subclass setters add
 * their own parameters afterwards. signRequest then adds a timestamp and session, hashes the
 * sorted query string plus the secret with MD5, and writes the final URL.
 */
package com.veldevel.apsara.slb.request;

import com.aliyuncs.AcsRequest;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.auth.AlibabaCloudCredentials;
import com.aliyuncs.auth.Signer;
import com.aliyuncs.http.FormatType;
import com.aliyuncs.http.HttpRequest;
import com.aliyuncs.regions.ProductDomain;
import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class BaseRequest<T extends AcsResponse> extends AcsRequest<T> {

  @Setter
  private String region_no;

  /**
   * The endpoint becomes the domain that signRequest puts at the front of the URL.
   */
  public BaseRequest(String action, String region_no, String endpoint) {
    super("slb");
    setActionName(action);
    setRegion_no(region_no);
    setProductDomain(new ProductDomain("slb", endpoint));
    if (region_no != null) {
      putQueryParameter("region_no", region_no);
    }
    // Fixed values sent with every request; they are covered by the signature like any other
    // parameter.
    putQueryParameter("aliyun_idkp", "oceanbase");
    putQueryParameter("bid", "oceanbase");
    initialize();
  }

  @Override
  public void setActionName(String actionName) {
    super.setActionName(actionName);
    putQueryParameter("action", actionName);
  }

  public HttpRequest signRequest(Signer signer, AlibabaCloudCredentials credentials,
      FormatType format, ProductDomain domain) throws IllegalStateException {
    // Works on the copy returned by the composer, so timestamp and session enter the signature
    // without altering the request's own query map.
    Map<String, String> queryMap = composer
        .refreshSignParameters(getQueryParameters(), signer, credentials.getAccessKeyId(), format);
    // The string to sign is the sorted key=value list followed directly by the secret with no
    // separator; for example {b=2, a=1} with secret s gives "a=1&b=2s".
    String strToSign = composeUrl("", queryMap);
    strToSign = strToSign + credentials.getAccessKeySecret();
    byte[] md5 = null;
    try {
      md5 = MessageDigest.getInstance("md5").digest(strToSign.getBytes());
    } catch (NoSuchAlgorithmException e) {
      log.error("fail to get instance of md5");
    }
    String signature = Base64.getEncoder().encodeToString(md5).replace("\n", "");
    // "sign" is added after hashing, so it is not part of the signed string.
    queryMap.put("sign", signature);
    // The URL uses plain http on the path slb/api. Its query is URL-encoded by the composer in map
    // iteration order, not sorted.
    setUrl(String.format("http://%s/%s?%s", domain.getDomainName(), "slb/api",
        composer
            .composeStringToSign(null, null, null, queryMap, null, null)));
    return this;
  }

  /**
   * Keys are joined in sorted order as key=value pairs, without URL encoding.
   */
  public String composeUrl(String endpoint, Map<String, String> queries) {
    String[] sortedKeys = queries.keySet().toArray(new String[] {});
    Arrays.sort(sortedKeys);
    StringBuilder canonicalizedQueryString = new StringBuilder();
    for (int i = 0; i < sortedKeys.length; i++) {
      if (i > 0) {
        canonicalizedQueryString.append("&");
      }
      String key = sortedKeys[i];
      Object value = queries.get(key);
      // Values that are not Strings are written as JSON by Gson; for example a list of 80 and 443
      // becomes "[80,443]".
      if (value instanceof String) {
        canonicalizedQueryString.append(key).append("=").append(value);
      } else {
        Gson gson = new Gson();
        canonicalizedQueryString.append(key).append("=").append(gson.toJson(value));
      }
    }
    return canonicalizedQueryString.toString();
  }

  /**
   * Called last in the constructor. It sets the RAW accept format and stores the shared composer
   * instance that signRequest relies on.
   */
  private void initialize() {
    setAcceptFormat(FormatType.RAW);
    this.composer = BaseSignatureComposer.getComposer();
  }
}
