/*
 * Drives one load balancer instance through the state hooks of its base class, and records each
 * finished step in its own state so a repeated run skips work already done. Creation reads
 * networkType: "classic" creates the balancer directly with the requested vip, while "vpc" first
 * creates or looks up a VPC cloud instance, stores its vpcId, vip and tunnelId, and then creates
 * the balancer on that tunnel. Eviction undoes this in reverse order, deleting the balancer and
 * then the VPC instance. Each balancer call copies the response code and message into errorCode
 * and errorMessage. All API calls go through the service held in lbService.
 */
package com.veldevel.apsara.slb.ocp;

import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudQueryCloudInstanceResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudQuerySimpleVpcInfoResponse;
import com.veldevel.apsara.slb.SlbService;
import com.veldevel.apsara.slb.response.CreateSlbInstanceResponse;
import com.veldevel.apsara.slb.response.DeleteSlbInstanceResponse;
import com.veldevel.ocp.lb.manager.spi.LBInstance;
import com.veldevel.ocp.lb.manager.spi.StateSet;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SLBInstance extends LBInstance<SLBService> {

    /**
     * Only these two networkType values are accepted; any other value makes fromNewToNormal throw.
     */
    private static final String NETWORK_TYPE_CLASSIC = "classic";
    private static final String NETWORK_TYPE_VPC = "vpc";

    public SlbService getApiService() {
        return lbService.getApiService();
    }

    @Override
    @SneakyThrows
    public boolean fromNewToNormal(StateSet targetState) {
        checkStates(targetState);
        String networkType = targetState.getState("networkType");
        putState("networkType", networkType);
        if (NETWORK_TYPE_CLASSIC.equals(networkType)) {
            return createInstance(targetState.getState("vip"), targetState.getState("name"),
                targetState.getState("site_id"));
        } else if (NETWORK_TYPE_VPC.equals(networkType)) {
            checkVpcStates(targetState);
            createVpc(targetState);
            // Here vip comes from state, where createVpc stored the cloud instance IP from its
            // query, not the vip the caller asked for.
            return createInstance(getState("vip"), targetState.getState("name"),
                targetState.getState("site_id"));
        } else {
            // networkType has already been written to state when this throws.
            throw new RuntimeException("unknown network type: " + networkType);
        }
    }

    /**
     * Updates are no-ops that report success.
     */
    @Override
    public boolean updateInStateOfNormal(StateSet targetState) {
        return true;
    }

    @Override
    @SneakyThrows
    public boolean toEvicted() {
        // lbId is stored only after a successful create. It is removed only after a 200 delete, so
        // a retry skips this step. On failure the method returns before the VPC step, so the VPC
        // is kept while the balancer still exists.
        if (getState("lbId") != null) {
            log.info("[SLB] evict lb instance, lbId:{}", getState("lbId"));
            DeleteSlbInstanceResponse response = getApiService().deleteSlbInstance(getState("lbId"));
            errorCode = response.getCode();
            errorMessage = response.getMsg();
            log.info("[SLB] evict lb instance response, code:{}, msg:{}", errorCode, errorMessage);
            if (response.getCode() != 200) {
                return false;
            }
            removeState("lbId");
        }

        // The VPC is deleted by the stored name, which is the cloud instance id. Its state keys
        // are removed once the call returns without throwing.
        if (getState("vpcId") != null && getState("name") != null) {
            getApiService().deleteVpcInstance(getState("name"));
            removeState("vpcId");
            removeState("cloudInstanceId");
        }
        return true;
    }

    @Override
    public boolean fromFailedToNormal(StateSet targetState) {
        return fromNewToNormal(targetState);
    }

    @Override
    public void check() {

    }

    /**
     * Creation is skipped when vpcId is already stored. The instance query always runs, refreshing
     * vpcId and vip, and it must come first because the tunnel lookup needs that vpcId. The method
     * returns true or throws ClientException.
     */
    private boolean createVpc(StateSet targetState) throws ClientException {
        checkVpcStates(targetState);
        String cloudInstanceId = targetState.getState("name");
        putState("name", cloudInstanceId);

        String vSwitchId = targetState.getState("vSwitchId");
        putState("vSwitchId", vSwitchId);

        String vip = targetState.getState("vip");

        if (getState("vpcId") == null) {
            log.info("[SLB] create vpc, name:{}, vSwitchId:{}, vip:{}", targetState.getState("name"),
                targetState.getState("vSwitchId"), targetState.getState("vip"));
            getApiService().createVpcInstance(cloudInstanceId, vSwitchId, vip);
        }

        InnerVpcCloudQueryCloudInstanceResponse response = getApiService().getVpcIdByInstanceId(cloudInstanceId);
        putState("vpcId", response.getVpcId());
        putState("vip", response.getCloudInstanceIp());

        InnerVpcCloudQuerySimpleVpcInfoResponse tunnelResponse = getApiService().getTunnelIdByVpcId(getState("vpcId"));
        putState("tunnelId", tunnelResponse.getTunnelId());
        return true;
    }

    @SneakyThrows
    private boolean createInstance(String vip, String name, String siteId) {
        // An existing lbId means the balancer was already created, so nothing is sent.
        if (getState("lbId") != null) {
            return true;
        }

        // On the classic path createVpc never ran, so tunnelId and name are null unless an earlier
        // run stored them, and a null tunnelId is passed as null. A stored tunnelId that is not
        // numeric makes Long.parseLong throw.
        String tunnelId = getState("tunnelId");
        // The stored name is the VPC cloud instance id (see createVpc), not the vpcId.
        String vpcInstanceId = getState("name");
        log.info("[SLB] create instance, tunnelId:{}, name:{}, vip:{}, site_id: {}", tunnelId, vpcInstanceId, vip, siteId);
        CreateSlbInstanceResponse response = getApiService()
            .createSlbInstance(tunnelId == null ? null : Long.parseLong(tunnelId), vpcInstanceId, vip, name, siteId);
        errorCode = response.getCode();
        errorMessage = response.getMsg();
        log.info("[SLB] create instance response, code:{}, msg:{}", errorCode, errorMessage);
        // On 200 the requested vip is replaced in state by the response's eip. Any other code
        // returns false and leaves the code and message for the caller.
        if (errorCode == 200) {
            putState("lbId", response.getData().getLb_id());
            putState("vip", response.getData().getEip());
        } else {
            return false;
        }
        return true;
    }

    /**
     * networkType is the only key both paths require.
     */
    private void checkStates(StateSet targetState) {
        if (targetState.getState("networkType") == null) {
            throw new IllegalArgumentException("SLB: network type must be provided.");
        }
    }

    /**
     * The vpc path also requires name and vSwitchId; vip may be null.
     */
    private void checkVpcStates(StateSet targetState) {
        if (targetState.getState("name") == null) {
            throw new IllegalArgumentException("SLB: instance name must be provided.");
        }
        if (targetState.getState("vSwitchId") == null) {
            throw new IllegalArgumentException("SLB: vSwitchId must be provided.");
        }
    }
}
