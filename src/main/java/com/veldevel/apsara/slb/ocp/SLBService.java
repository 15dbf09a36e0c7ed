/*
 * Adapts the SLB API client to the load-balancer manager's state lifecycle. The constructor
 * validates the required states and builds SlbProperties from them, adding the akless fields only
 * when they are non-blank, then creates the SlbService client. fromNewToNormal and
 * fromFailedToNormal validate and copy the same keys into this object's own state store.
 * desensitization later strips the credentials from that store. check queries site info, records
 * the code and message, and replaces the "siteInfo" state list with one formatted entry per site.
 */
package com.veldevel.apsara.slb.ocp;

import com.veldevel.apsara.slb.SlbProperties;
import com.veldevel.apsara.slb.SlbService;
import com.veldevel.apsara.slb.common.SiteInfo;
import com.veldevel.apsara.slb.response.QuerySiteInfoResponse;
import com.veldevel.ocp.lb.manager.spi.LBService;
import com.veldevel.ocp.lb.manager.spi.StateSet;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SLBService extends LBService {
  /**
   * Held as a boxed Integer and compared with equals against the response code, so a null code
   * counts as not OK instead of failing on unboxing.
   */
  private static final Integer RESPONSE_OK = 200;
  /**
   * Built once in the constructor; later calls to fromNewToNormal only change stored states and
   * never rebuild this client.
   */
  private SlbService apiService;

  public SLBService(StateSet stateSet) {
    // Runs before the builder, so a missing required state throws IllegalArgumentException before
    // any client is created.
    checkStates(stateSet);
    SlbProperties.SlbPropertiesBuilder slbPropertiesBuilder = SlbProperties.builder()
        .accessKey(stateSet.getState("accessKey"))
        .regionId(stateSet.getState("regionId"))
        .accessSecret(stateSet.getState("accessSecret"))
        .slbEndpoint(stateSet.getState("slbEndpoint"))
        .vpcEndpoint(stateSet.getState("vpcEndpoint"));
    String aklessSecretArnPrefix = stateSet.getState("aklessSecretArnPrefix");
    // Null, empty or whitespace-only values are treated as absent and left off the properties; for
    // example "  " is skipped.
    if (aklessSecretArnPrefix != null && !aklessSecretArnPrefix.trim().isEmpty()) {
      log.info("Init SLB aklessSecretArnPrefix is provided: {}", aklessSecretArnPrefix);
      slbPropertiesBuilder.aklessSecretArnPrefix(aklessSecretArnPrefix);
    }
    String aklessIamId = stateSet.getState("aklessIamId");
    if (aklessIamId != null && !aklessIamId.trim().isEmpty()) {
      log.info("Init SLB aklessIamId is provided: {}", aklessIamId);
      slbPropertiesBuilder.aklessIamId(aklessIamId);
    }
    String aklessRegionId = stateSet.getState("aklessRegionId");
    if (aklessRegionId != null && !aklessRegionId.trim().isEmpty()) {
      log.info("Init SLB aklessRegionId is provided: {}", aklessRegionId);
      slbPropertiesBuilder.aklessRegionId(aklessRegionId);
    }
    this.apiService = new SlbService(slbPropertiesBuilder.build());
  }

  public SlbService getApiService() {
    return apiService;
  }

  @Override
  public void desensitization() {
    // Only the access key and secret are dropped; region and endpoints stay in the state.
    removeState("accessKey");
    removeState("accessSecret");
  }

  @Override
  public boolean fromNewToNormal(StateSet stateSet) {
    log.info("SLB: fromNewToNormal");
    // Uses the same presence checks as the constructor, so a missing state throws rather than
    // returning false.
    checkStates(stateSet);
    // putState writes into this service's own state, copying each required key from the incoming
    // set.
    putState("regionId", stateSet.getState("regionId"));
    putState("accessKey", stateSet.getState("accessKey"));
    putState("accessSecret", stateSet.getState("accessSecret"));
    putState("slbEndpoint", stateSet.getState("slbEndpoint"));
    putState("vpcEndpoint", stateSet.getState("vpcEndpoint"));
    String aklessSecretArnPrefix = stateSet.getState("aklessSecretArnPrefix");
    if (aklessSecretArnPrefix != null && !aklessSecretArnPrefix.trim().isEmpty()) {
      log.info("SLB aklessSecretArnPrefix is provided: {}", aklessSecretArnPrefix);
      putState("aklessSecretArnPrefix", stateSet.getState("aklessSecretArnPrefix"));
    }
    String aklessIamId = stateSet.getState("aklessIamId");
    if (aklessIamId != null && !aklessIamId.trim().isEmpty()) {
      log.info("SLB aklessIamId is provided: {}", aklessIamId);
      putState("aklessIamId", stateSet.getState("aklessIamId"));
    }
    String aklessRegionId = stateSet.getState("aklessRegionId");
    if (aklessRegionId != null && !aklessRegionId.trim().isEmpty()) {
      log.info("SLB aklessRegionId is provided: {}", aklessRegionId);
      putState("aklessRegionId", stateSet.getState("aklessRegionId"));
    }
    return true;
  }

  @Override
  public boolean updateInStateOfNormal(StateSet stateSet) {
    // Accepts every update without changing any state or the client.
    return true;
  }

  @Override
  public boolean toEvicted() {
    return true;
  }

  @Override
  public boolean fromFailedToNormal(StateSet stateSet) {
    // Recovery from a failure reuses the first-start path, with the same validation and state
    // copy.
    return fromNewToNormal(stateSet);
  }

  @Override
  public void check() {
    try {
      QuerySiteInfoResponse response = getApiService().querySiteInfo();
      // errorCode and errorMessage are recorded before the code check, so they describe the last
      // response even when it fails.
      errorCode = response.getCode();
      errorMessage = response.getMsg();
      log.info("[SLB] query site infos, code:{}, msg:{}", errorCode, errorMessage);
      // A non-200 code throws with the response message. The catch below wraps it again, so
      // callers get a RuntimeException whose cause carries that message.
      if (!RESPONSE_OK.equals(response.getCode())) {
        throw new RuntimeException(response.getMsg());
      }
      // Old entries are cleared only after a 200 response, so a failed check leaves the previous
      // site list in place.
      removeStatesList("siteInfo");
      List<SiteInfo> siteInfoList = response.getData().getSite();
      for (SiteInfo siteInfo : siteInfoList) {
        putStateToStateList("siteInfo", siteInfo.toFormattedString());
      }
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Checks presence only: an empty string passes here, unlike the blank checks applied to the
   * akless values.
   */
  private void checkStates(StateSet stateSet) {
    if (stateSet.getState("regionId") == null) {
      throw new IllegalArgumentException("SLB: region id must be provided.");
    }
    if (stateSet.getState("accessKey") == null) {
      throw new IllegalArgumentException("SLB: accessKey must be provided.");
    }
    if (stateSet.getState("accessSecret") == null) {
      throw new IllegalArgumentException("SLB: accessSecret must be provided.");
    }
    if (stateSet.getState("vpcEndpoint") == null) {
      throw new IllegalArgumentException("SLB: vpcEndpoint must be provided.");
    }
    if (stateSet.getState("slbEndpoint") == null) {
      throw new IllegalArgumentException("SLB: slbEndpoint must be provided.");
    }
  }
}
