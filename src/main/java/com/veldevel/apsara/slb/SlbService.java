/*
 * Sends VPC inner-API and SLB control requests for load balancer instances, real-server pools and
 * listeners, and returns each SDK response as it comes back. Every public operation builds a new
 * request, fills in the region and endpoint from the shared SlbProperties, gets a new client from
 * createClient, and sends it with one synchronous getAcsResponse call. No client is cached, so
 * credentials are resolved again on every call. VPC calls use the POP gateway code and SLB calls
 * use SLB_CTRL. Client creation falls back to static AK/SK credentials whenever AkLess is not
 * configured or fails.
 */
package com.veldevel.apsara.slb;

import com.aliyun.akless.credprovider.plugin.common.credprovider.AklessCredentialsProvider;
import com.aliyun.akless.credprovider.plugin.core.AklessCredProviderFactory;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.auth.BasicSessionCredentials;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.FormatType;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.regions.ProductDomain;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudAllocateCloudInstanceRequest;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudAllocateCloudInstanceResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudDeleteCloudInstanceRequest;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudDeleteCloudInstanceResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudQueryCloudInstanceRequest;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudQueryCloudInstanceResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudQuerySimpleVpcInfoRequest;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudQuerySimpleVpcInfoResponse;
import com.veldevel.apsara.slb.common.AkLessGatewayCode;
import com.veldevel.apsara.slb.common.Listener;
import com.veldevel.apsara.slb.common.RealServerObject;
import com.veldevel.apsara.slb.constants.VpcSlbConstants;
import com.veldevel.apsara.slb.request.AddListenerRequest;
import com.veldevel.apsara.slb.request.AddRsToRsPoolRequest;
import com.veldevel.apsara.slb.request.ConfigRsInRsPoolRequest;
import com.veldevel.apsara.slb.request.CreateRsPoolRequest;
import com.veldevel.apsara.slb.request.CreateSlbInstanceRequest;
import com.veldevel.apsara.slb.request.DeleteListenerRequest;
import com.veldevel.apsara.slb.request.DeleteRsInRsPoolRequest;
import com.veldevel.apsara.slb.request.DeleteRsPoolRequest;
import com.veldevel.apsara.slb.request.DeleteSlbInstanceRequest;
import com.veldevel.apsara.slb.request.QueryListenerInfoRequest;
import com.veldevel.apsara.slb.request.QueryRsPoolInfoRequest;
import com.veldevel.apsara.slb.request.QuerySiteInfoRequest;
import com.veldevel.apsara.slb.request.QuerySlbInfoRequest;
import com.veldevel.apsara.slb.request.SwitchRsInRsPoolRequest;
import com.veldevel.apsara.slb.response.AddListenerResponse;
import com.veldevel.apsara.slb.response.AddRsToRsPoolResponse;
import com.veldevel.apsara.slb.response.ConfigRsInRsPoolResponse;
import com.veldevel.apsara.slb.response.CreateRsPoolResponse;
import com.veldevel.apsara.slb.response.CreateSlbInstanceResponse;
import com.veldevel.apsara.slb.response.DeleteListenerResponse;
import com.veldevel.apsara.slb.response.DeleteRsInRsPoolResponse;
import com.veldevel.apsara.slb.response.DeleteRsPoolResponse;
import com.veldevel.apsara.slb.response.DeleteSlbInstanceResponse;
import com.veldevel.apsara.slb.response.QueryListenerInfoResponse;
import com.veldevel.apsara.slb.response.QueryRsPoolInfoResponse;
import com.veldevel.apsara.slb.response.QuerySiteInfoResponse;
import com.veldevel.apsara.slb.response.QuerySlbInfoResponse;
import com.veldevel.apsara.slb.response.SwitchRsInRsPoolResponse;

import java.util.Collections;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;
import org.springframework.util.StringUtils;

@Slf4j
public class SlbService {
    /**
     * Read on every request for the region, the VPC and SLB endpoints, the static keys and the
     * three AkLess settings. It is only assigned in the constructor.
     */
    private SlbProperties slbProperties;
    /**
     * Passed as both of the last two arguments to AklessCredProviderFactory.initEnv.
     */
    public static final String APSARASTACK = "apsarastack";

    public SlbService(SlbProperties slbProperties) {
        this.slbProperties = slbProperties;
    }

    /**
     * Builds a client signed directly with the given key pair. It is the fallback in three places:
     * when AkLess settings are missing, when the gateway code is unsupported, and when any step of
     * the AkLess path throws.
     */
    public static IAcsClient newClient(String regionId, String accessKey, String accessSecret) {
        DefaultProfile profile = DefaultProfile.getProfile(regionId, accessKey, accessSecret);
        return new DefaultAcsClient(profile);
    }

    /**
     * Builds a client whose credentials come from an AkLess provider, selected by a secret ARN
     * that joins the prefix, access key, gateway tag and access secret with colons. For example,
     * prefix "p", key "k", secret "s" and POP give "p:k:dst_endpoint:POP:sk:s". It never throws:
     * any exception is caught and a static-key client is returned instead.
     */
    public static IAcsClient newClientWithAkLess(String regionId, String aklessRegionId, String aklessIamId,
            String aklessSecretArnPrefix, String accessKey, String accessSecret, AkLessGatewayCode akLessGatewayCode) {
        try {
            // Only the access key is logged here, next to the AkLess identifiers. The secret goes
            // into the ARN string but is not passed to this log call.
            log.info(
                    "Start to get AkLess IAcsClient, regionId: {}, aklessRegionId: {}, aklessIamId: {}, aklessSecretArnPrefix: {}, accessKey: {}",
                    regionId, aklessRegionId, aklessIamId, aklessSecretArnPrefix, accessKey);

            // 1. 初始化环境
            AklessCredProviderFactory.initEnv(aklessRegionId, aklessIamId, APSARASTACK, APSARASTACK);

            // 2. 获取credentialsProvider
            String secretArn;
            // A null gateway code makes this equals call throw NullPointerException. The catch
            // block below turns that into a static-key client.
            if (akLessGatewayCode.equals(AkLessGatewayCode.POP)) {
                secretArn = aklessSecretArnPrefix + ":" + accessKey + ":dst_endpoint:POP:sk:" + accessSecret;
            } else if (akLessGatewayCode.equals(AkLessGatewayCode.SLB_CTRL)) {
                secretArn = aklessSecretArnPrefix + ":" + accessKey + ":dst_endpoint:SLB_CTRL:sk:" + accessSecret;
            } else {
                // Gateway codes other than POP and SLB_CTRL skip AkLess entirely, and this method
                // returns a plain key-pair client.
                log.warn("AkLessGatewayCode is not supported, use static IAcsClient");
                return newClient(regionId, accessKey, accessSecret);
            }

            AklessCredentialsProvider credentialsProvider =
                    AklessCredProviderFactory.getCredentialsProvider(secretArn);
            // 通过credentialsProvider获取到临时的AK/SK和STS Token 后面代码创建client需要用到
            BasicSessionCredentials credentials = credentialsProvider.getCredentials();
            log.info("Get AkLess credentialsProvider success, new akLess accessKey: {}", credentials.getAccessKeyId());
            // 3. 初始化SDK请求环境
            DefaultProfile profile = DefaultProfile.getProfile(regionId);
            return new DefaultAcsClient(profile, credentialsProvider);
        } catch (Exception e) {
            // Callers cannot tell from the return value which kind of client they got. Only this
            // log line shows that the AkLess path failed.
            log.error("Failed to get AkLess IAcsClient, use static IAcsClient, error: {}", e.getMessage(), e);
            return newClient(regionId, accessKey, accessSecret);
        }
    }

    /**
     * Uses AkLess only when the ARN prefix, IAM id and AkLess region are all non-null. An empty
     * string counts as configured and is passed on to newClientWithAkLess.
     */
    private IAcsClient createClient(AkLessGatewayCode akLessGatewayCode) {
        // if akless config missed, return static Ak/Sk client
        if (slbProperties.getAklessSecretArnPrefix() == null || slbProperties.getAklessIamId() == null
                || slbProperties.getAklessRegionId() == null) {
            log.info("AkLess config missed, use static IAcsClient");
            return newClient(slbProperties.getRegionId(), slbProperties.getAccessKey(),
                    slbProperties.getAccessSecret());
        }
        return newClientWithAkLess(slbProperties.getRegionId(), slbProperties.getAklessRegionId(),
                slbProperties.getAklessIamId(), slbProperties.getAklessSecretArnPrefix(),
                slbProperties.getAccessKey(), slbProperties.getAccessSecret(), akLessGatewayCode);
    }

    /**
     * Allocates a VPC cloud instance in the given vSwitch, using the type, tunnel type, UID and
     * bid from VpcSlbConstants. The endpoint is taken from the vpcEndpoint property under the VPC
     * product name.
     */
    public InnerVpcCloudAllocateCloudInstanceResponse createVpcInstance(String cloudInstanceId, String vSwitchId,
            @Nullable String cloudInstanceIP)
            throws ClientException {
        // 目前VPC 接口 创建vpc 网关接口
        InnerVpcCloudAllocateCloudInstanceRequest allocateCloudInstanceRequest =
                new InnerVpcCloudAllocateCloudInstanceRequest();
        allocateCloudInstanceRequest.setCloudInstanceId(cloudInstanceId);
        allocateCloudInstanceRequest.setActionName("InnerVpcCloudAllocateCloudInstance");
        allocateCloudInstanceRequest.setVswitchId(vSwitchId);
        allocateCloudInstanceRequest.setInstanceType(VpcSlbConstants.VPC_INSTANCE_TYPE);
        // The VPC requests in this class all take their resource UID and bid from VpcSlbConstants.
        allocateCloudInstanceRequest.setResourceUid(VpcSlbConstants.VPC_RESOURCE_UID);
        allocateCloudInstanceRequest.setTunnelType(VpcSlbConstants.TUNNEL_TYPE);
        allocateCloudInstanceRequest.setResourceBid(VpcSlbConstants.BID);
        allocateCloudInstanceRequest.setRegionId(slbProperties.getRegionId());
        allocateCloudInstanceRequest
                .setProductDomain(new ProductDomain(VpcSlbConstants.VPC_PRODUCT_NAME, slbProperties.getVpcEndpoint()));
        // StringUtils.isEmpty is true for both null and "", so the IP is only set when the caller
        // gives a non-empty value. Otherwise the field is left unset in the request.
        if (!StringUtils.isEmpty(cloudInstanceIP)) {
            allocateCloudInstanceRequest.setCloudInstanceIp(cloudInstanceIP);
        }
        // Every VPC request in this class goes through the POP gateway code, which picks the POP
        // form of the AkLess secret ARN.
        IAcsClient client = createClient(AkLessGatewayCode.POP);
        return client.getAcsResponse(allocateCloudInstanceRequest);
    }

    /**
     * Builds the same request type as getVpcIdByInstanceId, but never calls setActionName. It is
     * also declared to throw Exception rather than ClientException.
     */
    public InnerVpcCloudQueryCloudInstanceResponse queryVpcInstance(String cloudInstanceId) throws Exception {
        InnerVpcCloudQueryCloudInstanceRequest request = new InnerVpcCloudQueryCloudInstanceRequest();
        request.setCloudInstanceId(cloudInstanceId);
        request.setResourceBid(VpcSlbConstants.BID);
        request.setResourceUid(VpcSlbConstants.VPC_RESOURCE_UID);
        request.setRegionId(slbProperties.getRegionId());
        request.setProductDomain(new ProductDomain(VpcSlbConstants.VPC_PRODUCT_NAME, slbProperties.getVpcEndpoint()));

        IAcsClient client = createClient(AkLessGatewayCode.POP);
        return client.getAcsResponse(request);
    }

    /**
     * Deletes the VPC cloud instance by id, with the same region, UID, bid and endpoint settings
     * as the allocate call.
     */
    public InnerVpcCloudDeleteCloudInstanceResponse deleteVpcInstance(String cloudInstanceId) throws ClientException {
        InnerVpcCloudDeleteCloudInstanceRequest deleteCloudInstanceRequest =
                new InnerVpcCloudDeleteCloudInstanceRequest();
        deleteCloudInstanceRequest.setActionName("InnerVpcCloudDeleteCloudInstance");
        deleteCloudInstanceRequest.setRegionId(slbProperties.getRegionId());
        deleteCloudInstanceRequest.setCloudInstanceId(cloudInstanceId);
        deleteCloudInstanceRequest.setResourceBid(VpcSlbConstants.BID);
        deleteCloudInstanceRequest.setResourceUid(VpcSlbConstants.VPC_RESOURCE_UID);
        deleteCloudInstanceRequest
                .setProductDomain(new ProductDomain(VpcSlbConstants.VPC_PRODUCT_NAME, slbProperties.getVpcEndpoint()));
        IAcsClient client = createClient(AkLessGatewayCode.POP);
        return client.getAcsResponse(deleteCloudInstanceRequest);
    }

    /**
     * Queries the cloud instance with an explicit action name and returns the whole response;
     * callers read the VPC id from it.
     */
    public InnerVpcCloudQueryCloudInstanceResponse getVpcIdByInstanceId(String cloudInstanceId)
            throws ClientException {
        InnerVpcCloudQueryCloudInstanceRequest queryVpcIdRequest = new InnerVpcCloudQueryCloudInstanceRequest();
        queryVpcIdRequest.setActionName("InnerVpcCloudQueryCloudInstance");
        queryVpcIdRequest.setCloudInstanceId(cloudInstanceId);
        queryVpcIdRequest.setResourceUid(VpcSlbConstants.VPC_RESOURCE_UID);
        queryVpcIdRequest.setResourceBid(VpcSlbConstants.BID);
        queryVpcIdRequest.setRegionId(slbProperties.getRegionId());
        queryVpcIdRequest
                .setProductDomain(new ProductDomain(VpcSlbConstants.VPC_PRODUCT_NAME, slbProperties.getVpcEndpoint()));

        IAcsClient client = createClient(AkLessGatewayCode.POP);
        return client.getAcsResponse(queryVpcIdRequest);
    }

    /**
     * Queries simple VPC info by VPC id and returns the whole response; callers read the tunnel id
     * from it, as used by createSlbInstance.
     */
    public InnerVpcCloudQuerySimpleVpcInfoResponse getTunnelIdByVpcId(String vpcId) throws ClientException {
        InnerVpcCloudQuerySimpleVpcInfoRequest queryTunnelIdRequest = new InnerVpcCloudQuerySimpleVpcInfoRequest();
        queryTunnelIdRequest.setActionName("InnerVpcCloudQuerySimpleVpcInfo");
        queryTunnelIdRequest.setVpcId(vpcId);
        queryTunnelIdRequest.setResourceUid(VpcSlbConstants.VPC_RESOURCE_UID);
        queryTunnelIdRequest.setResourceBid(VpcSlbConstants.BID);
        queryTunnelIdRequest.setRegionId(slbProperties.getRegionId());
        queryTunnelIdRequest
                .setProductDomain(new ProductDomain(VpcSlbConstants.VPC_PRODUCT_NAME, slbProperties.getVpcEndpoint()));

        IAcsClient client = createClient(AkLessGatewayCode.POP);
        return client.getAcsResponse(queryTunnelIdRequest);
    }

    /**
     * Creates an intranet SLB instance whose app id is fixed and whose gateway type depends on the
     * VPC arguments. If either tunnelId or vpcInstanceId is null, the instance is classic: the
     * other VPC value is dropped, and site_id is sent only when it is non-empty. For example,
     * tunnelId 5 with vpcInstanceId null gives gw_type "classic" and no tunnel id.
     */
    public CreateSlbInstanceResponse createSlbInstance(Long tunnelId, String vpcInstanceId, String eip,
            String lbName, String site_id)
            throws ClientException {
        CreateSlbInstanceRequest request =
                new CreateSlbInstanceRequest(slbProperties.getRegionId(), slbProperties.getSlbEndpoint());
        request.setLb_name(lbName);
        request.setApp_id("oceanbase");

        request.setEip_type("intranet");
        // Classic mode needs only one missing VPC value. Both must be non-null for the vpc branch,
        // because that branch sends both of them.
        if (tunnelId == null || vpcInstanceId == null) {
            request.setGw_type("classic");
            if (site_id != null && site_id.length() != 0) {
                request.setSite_id(site_id);
            }
        } else {
            request.setGw_type("vpc");
            request.setTunnel_id(tunnelId);
            request.setVpc_instance_id(vpcInstanceId);
        }
        // The EIP is set after the branch, so both gateway types send it.
        request.setEip(eip);

        // Every SLB control request in this class goes through the SLB_CTRL gateway code. Each one
        // builds its request with the region and slbEndpoint properties.
        IAcsClient client = createClient(AkLessGatewayCode.SLB_CTRL);
        return client.getAcsResponse(request);
    }

    /**
     * Deletes the SLB instance identified by lbId.
     */
    public DeleteSlbInstanceResponse deleteSlbInstance(String lbId)
            throws ClientException {
        DeleteSlbInstanceRequest request =
                new DeleteSlbInstanceRequest(slbProperties.getRegionId(), slbProperties.getSlbEndpoint());
        request.setLb_id(lbId);
        IAcsClient client = createClient(AkLessGatewayCode.SLB_CTRL);
        return client.getAcsResponse(request);
    }


    /**
     * Fetches the details of one SLB instance by lbId.
     */
    public QuerySlbInfoResponse querySlbInfo(String lbId) throws Exception {
        QuerySlbInfoRequest request =
                new QuerySlbInfoRequest(slbProperties.getRegionId(), slbProperties.getSlbEndpoint());
        request.setLb_id(lbId);
        // This is the only request in the class that asks for an XML response format. The others
        // keep the request class's default format.
        request.setAcceptFormat(FormatType.XML);

        IAcsClient client = createClient(AkLessGatewayCode.SLB_CTRL);
        return client.getAcsResponse(request);
    }

    /**
     * Creates a real-server pool under the given name. The pool name is what the other pool
     * operations use to address it.
     */
    public CreateRsPoolResponse createRsPool(String rsPoolName) throws Exception {
        CreateRsPoolRequest request =
                new CreateRsPoolRequest(slbProperties.getRegionId(), slbProperties.getSlbEndpoint());
        request.setRs_pool_name(rsPoolName);
        IAcsClient client = createClient(AkLessGatewayCode.SLB_CTRL);
        return client.getAcsResponse(request);
    }

    /**
     * Looks up a real-server pool by its name.
     */
    public QueryRsPoolInfoResponse queryRsPoolInfo(String rsPoolName) throws Exception {
        QueryRsPoolInfoRequest request =
                new QueryRsPoolInfoRequest(slbProperties.getRegionId(), slbProperties.getSlbEndpoint());
        request.setRs_pool_name(rsPoolName);
        IAcsClient client = createClient(AkLessGatewayCode.SLB_CTRL);
        return client.getAcsResponse(request);
    }

    /**
     * Deletes the real-server pool with the given name.
     */
    public DeleteRsPoolResponse deleteRsPool(String rsPoolName) throws Exception {
        DeleteRsPoolRequest request =
                new DeleteRsPoolRequest(slbProperties.getRegionId(), slbProperties.getSlbEndpoint());
        request.setRs_pool_name(rsPoolName);
        IAcsClient client = createClient(AkLessGatewayCode.SLB_CTRL);
        return client.getAcsResponse(request);
    }

    /**
     * Adds the given real servers to the named pool. The caller's list is set on the request
     * without being filtered.
     */
    public AddRsToRsPoolResponse addRsToRsPool(String rsPoolName, List<RealServerObject> rsList)
            throws Exception {
        AddRsToRsPoolRequest request =
                new AddRsToRsPoolRequest(slbProperties.getRegionId(), slbProperties.getSlbEndpoint());
        request.setRs_pool_name(rsPoolName);
        request.setRs_list(rsList);
        IAcsClient client = createClient(AkLessGatewayCode.SLB_CTRL);
        return client.getAcsResponse(request);
    }

    /**
     * Removes the listed real servers from the named pool.
     */
    public DeleteRsInRsPoolResponse deleteRsInRsPool(String rsPoolName, List<RealServerObject> rsList)
            throws Exception {
        DeleteRsInRsPoolRequest request =
                new DeleteRsInRsPoolRequest(slbProperties.getRegionId(), slbProperties.getSlbEndpoint());
        request.setRs_pool_name(rsPoolName);
        request.setRs_list(rsList);
        IAcsClient client = createClient(AkLessGatewayCode.SLB_CTRL);
        return client.getAcsResponse(request);
    }

    /**
     * Sends the listed real servers for the named pool, so that their settings are updated.
     */
    public ConfigRsInRsPoolResponse configRsInRsPool(String rsPoolName, List<RealServerObject> rsList)
            throws Exception {
        ConfigRsInRsPoolRequest request =
                new ConfigRsInRsPoolRequest(slbProperties.getRegionId(), slbProperties.getSlbEndpoint());
        request.setRs_pool_name(rsPoolName);
        request.setRs_list(rsList);
        IAcsClient client = createClient(AkLessGatewayCode.SLB_CTRL);
        return client.getAcsResponse(request);
    }

    /**
     * The request takes a list of listeners, but this method always wraps exactly one in an
     * immutable singleton list.
     */
    public AddListenerResponse addListenToSlbInstance(String lb_id, Listener listener)
            throws Exception {
        AddListenerRequest request =
                new AddListenerRequest(slbProperties.getRegionId(), slbProperties.getSlbEndpoint());
        request.setLb_id(lb_id);
        request.setListeners(Collections.singletonList(listener));
        IAcsClient client = createClient(AkLessGatewayCode.SLB_CTRL);
        return client.getAcsResponse(request);
    }

    /**
     * Queries the listener that lb_id and its frontend port identify.
     */
    public QueryListenerInfoResponse queryListenerInfo(String lb_id, Integer frontend_port)
            throws Exception {
        QueryListenerInfoRequest request =
                new QueryListenerInfoRequest(slbProperties.getRegionId(), slbProperties.getSlbEndpoint());
        request.setLb_id(lb_id);
        request.setFrontend_port(frontend_port);
        IAcsClient client = createClient(AkLessGatewayCode.SLB_CTRL);
        return client.getAcsResponse(request);
    }

    public DeleteListenerResponse deleteListener(String lb_id, Integer frontend_port)
            throws Exception {
        DeleteListenerRequest request =
                new DeleteListenerRequest(slbProperties.getRegionId(), slbProperties.getSlbEndpoint());
        request.setLb_id(lb_id);
        // The request takes a list of frontend ports, but only the single given port is sent,
        // wrapped in an immutable singleton list.
        request.setFrontend_port_list(Collections.singletonList(frontend_port));
        IAcsClient client = createClient(AkLessGatewayCode.SLB_CTRL);
        return client.getAcsResponse(request);
    }

    /**
     * Sends the old and new real-server lists for the named pool in a single request. The two
     * lists are passed through unchanged.
     */
    public SwitchRsInRsPoolResponse switchRsInRsPool(String rsPoolName,
            List<RealServerObject> oldRs,
            List<RealServerObject> newRs)
            throws Exception {
        SwitchRsInRsPoolRequest request =
                new SwitchRsInRsPoolRequest(slbProperties.getRegionId(), slbProperties.getSlbEndpoint());
        request.setRs_pool_name(rsPoolName);
        request.setOld_rs(oldRs);
        request.setNew_rs(newRs);
        IAcsClient client = createClient(AkLessGatewayCode.SLB_CTRL);
        return client.getAcsResponse(request);
    }

    /**
     * Needs no arguments beyond the region and SLB endpoint that every request here already
     * carries.
     */
    public QuerySiteInfoResponse querySiteInfo() throws Exception {
        QuerySiteInfoRequest request = new QuerySiteInfoRequest(slbProperties.getRegionId(), slbProperties.getSlbEndpoint());
        IAcsClient client = createClient(AkLessGatewayCode.SLB_CTRL);
        return client.getAcsResponse(request);
    }
}
