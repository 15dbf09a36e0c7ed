package com.veldevel.apsara.slb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aliyuncs.IAcsClient;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.regions.ProductDomain;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudQueryCloudInstanceRequest;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudQueryCloudInstanceResponse;
import com.veldevel.apsara.slb.common.AkLessGatewayCode;
import com.veldevel.apsara.slb.common.Listener;
import com.veldevel.apsara.slb.common.RealServerObject;
import com.veldevel.apsara.slb.ocp.SLBInstance;
import com.veldevel.apsara.slb.ocp.SLBObjectFactory;
import com.veldevel.apsara.slb.ocp.SLBResource;
import com.veldevel.apsara.slb.ocp.SLBResourcePool;
import com.veldevel.apsara.slb.ocp.SLBService;
import com.veldevel.ocp.lb.manager.spi.StateSet;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import standin.SlbControlServer;
import standin.VpcInnerServer;

/**
 * The SLB driver as the host drives it: the Spring bean slbObjectFactory, linked objects, and the
 * stand-in SLB control and VPC inner servers on 127.0.0.1.
 */
class SlbDriverTest {
    private static final String KEY = "test-key";
    private static final String SECRET = "test-secret";
    private static AnnotationConfigApplicationContext context;
    private static SLBObjectFactory factory;
    private SlbControlServer slb;
    private VpcInnerServer vpc;
    private String slbEndpoint;
    private String vpcEndpoint;

    @BeforeAll
    static void loadBean() {
        context = new AnnotationConfigApplicationContext(SlbBeanConfiguration.class);
        factory = (SLBObjectFactory) context.getBean("slbObjectFactory");
    }

    @AfterAll
    static void closeContext() {
        context.close();
    }

    @BeforeEach
    void startStandins() throws Exception {
        // Sites are given as id:name, and the service later reports them as
        // site_id:s1|site_name:one and site_id:s2|site_name:two.
        slb = new SlbControlServer(0, KEY, SECRET, Arrays.asList("s1:one", "s2:two"));
        vpc = new VpcInnerServer(0, KEY);
        // start returns the bound port that the endpoint string needs; port 0 lets each start pick
        // one.
        slbEndpoint = "127.0.0.1:" + slb.start();
        vpcEndpoint = "127.0.0.1:" + vpc.start();
    }

    @AfterEach
    void stopStandins() {
        slb.stop();
        vpc.stop();
    }

    @Test
    void serviceListsSitesHidesKeysAndFailsOnWrongSecret() {
        SLBService service = service();
        assertTrue(service.fromNewToNormal(serviceStates()));
        service.check();
        assertEquals(Arrays.asList("site_id:s1|site_name:one", "site_id:s2|site_name:two"),
            service.getStateLists().get("siteInfo"));
        // desensitization drops both credentials but keeps the endpoint.
        service.desensitization();
        assertNull(service.getState("accessKey"));
        assertNull(service.getState("accessSecret"));
        assertEquals(slbEndpoint, service.getState("slbEndpoint"));

        StateSet wrong = serviceStates();
        wrong.putState("accessSecret", "not-the-secret");
        SLBService refused = factory.buildLBService(wrong);
        assertThrows(RuntimeException.class, refused::check);
        assertEquals(403, refused.getErrorCode());
    }

    @Test
    void akLessCredentialsAndTheirFallback() throws Exception {
        // The AkLess keys are added on top of the static key and secret.
        SLBService service = service("aklessSecretArnPrefix", "arn:test", "aklessIamId", "iam-1",
            "aklessRegionId", "r1");
        service.check();
        assertEquals(200, service.getErrorCode());
        service.getApiService().createVpcInstance("ci-2", "vsw-2", null);
        assertNotNull(vpc.getLastSecurityToken());

        // A null gateway code fails inside the AkLess path: the client falls back to the static key.
        IAcsClient fallback = SlbService.newClientWithAkLess("r1", "r1", "iam-1", "arn:test", KEY, SECRET, null);
        InnerVpcCloudQueryCloudInstanceRequest query = new InnerVpcCloudQueryCloudInstanceRequest();
        query.setCloudInstanceId("ci-2");
        query.setProductDomain(new ProductDomain("vpc-inner", vpcEndpoint));
        assertEquals("vpc-1", fallback.getAcsResponse(query).getVpcId());
        // The last request carried no security token, which shows the static key was used.
        assertNull(vpc.getLastSecurityToken());

        assertEquals(AkLessGatewayCode.POP, AkLessGatewayCode.fromValue("pop"));
        assertEquals(AkLessGatewayCode.NONE, AkLessGatewayCode.fromValue("other"));
        assertEquals(AkLessGatewayCode.NONE, AkLessGatewayCode.fromValue(null));
    }

    @Test
    void classicInstanceIsCreatedWithItsSiteAndEvicted() throws Exception {
        SLBInstance instance = classicInstance(service(), "s2");
        String lbId = instance.getState("lbId");
        assertNotNull(lbId);
        assertEquals("127.0.10.1", instance.getState("vip"));
        // Compares against Lombok's generated toString, so the response object's field names and
        // order are part of the assertion.
        assertEquals("QuerySlbInfoResponse.ResponseObject(lb_id=" + lbId + ", eip=127.0.10.1, site_id=s2)",
            String.valueOf(instance.getApiService().querySlbInfo(lbId).getData()));

        assertTrue(instance.toEvicted());
        assertNull(instance.getState("lbId"));
        assertEquals(404, instance.getApiService().querySlbInfo(lbId).getCode());
    }

    @Test
    void instanceStoresAnUnknownNetworkTypeAndRefusesVpcWithoutVSwitch() {
        SLBInstance unknown = linked(service());
        // The unknown networkType is stored before the failure, so the state survives the
        // exception.
        assertThrows(RuntimeException.class, () -> unknown.fromNewToNormal(states("networkType", "other")));
        assertEquals("other", unknown.getState("networkType"));

        // Any VPC or SLB call would fail with a ClientException or set an error code.
        SLBInstance noSwitch = linked(service());
        // A missing vSwitchId is refused with only networkType stored and the error code still
        // null.
        assertThrows(IllegalArgumentException.class,
            () -> noSwitch.fromNewToNormal(states("networkType", "vpc", "name", "ci-x")));
        assertEquals(Collections.singletonMap("networkType", "vpc"), noSwitch.getStates());
        assertNull(noSwitch.getErrorCode());
    }

    @Test
    void vpcInstanceSitsOnItsTunnelAndEvictionRemovesBoth() throws Exception {
        SLBInstance instance = linked(service());
        assertTrue(instance.fromNewToNormal(states("networkType", "vpc", "name", "ci-4", "vSwitchId", "vsw-4")));
        assertEquals("vpc-1", instance.getState("vpcId"));
        assertTrue(instance.getState("tunnelId").matches("\\d+"));
        String lbId = instance.getState("lbId");
        assertEquals("127.0.3.1", instance.getState("vip"));
        assertEquals(200, instance.getApiService().querySlbInfo(lbId).getCode());

        // Evicting a VPC instance removes both the load balancer and the cloud instance, so
        // looking the cloud instance up afterwards throws ClientException.
        assertTrue(instance.toEvicted());
        assertNull(instance.getState("lbId"));
        assertNull(instance.getState("vpcId"));
        assertEquals(404, instance.getApiService().querySlbInfo(lbId).getCode());
        assertThrows(ClientException.class, () -> instance.getApiService().getVpcIdByInstanceId("ci-4"));
    }

    @Test
    void poolBindsAListenerChecksItsServersAndIsEvicted() throws Exception {
        // A null site leaves site_id out of the instance's target states.
        SLBInstance instance = classicInstance(service(), null);
        SLBResourcePool pool = pool(instance, "p5", 3305);
        SlbService api = pool.getApiService();
        String lbId = instance.getState("lbId");
        assertEquals("p5", pool.getState("rsPool"));
        // The listener on 3305 is bound to the pool created under the name p5.
        assertEquals("p5", api.queryListenerInfo(lbId, 3305).getData().getRs_pool_name());
        // A server added directly through the API, not through a resource, shows up after check as
        // ip:port.
        api.addRsToRsPool("p5", Collections.singletonList(server("127.0.20.1", "classic")));
        pool.check();
        assertEquals(Collections.singletonList("127.0.20.1:2881"), pool.getStateLists().get("realServerList"));

        // Eviction deletes both the listener and the pool, each answered 404 afterwards, and
        // clears every pool state.
        assertTrue(pool.toEvicted());
        assertTrue(pool.getStates().isEmpty());
        assertEquals(404, api.queryListenerInfo(lbId, 3305).getCode());
        assertEquals(404, api.queryRsPoolInfo("p5").getCode());
    }

    @Test
    void poolBindsNoListenerWithoutItsPoolAndKeepsThePoolWhileItsListenerStays() throws Exception {
        SLBInstance instance = classicInstance(service(), null);
        SlbService api = instance.getApiService();
        // Creating a pool with this name first makes the pool object's own create be answered 409.
        api.createRsPool("taken");
        SLBResourcePool failed = linked(instance);
        // The failed pool stores no port and binds no listener on 3306.
        assertFalse(failed.fromNewToNormal(states("name", "taken", "port", "3306")));
        assertEquals(409, failed.getErrorCode());
        assertNull(failed.getState("port"));
        assertEquals(404, api.queryListenerInfo(instance.getState("lbId"), 3306).getCode());

        SLBResourcePool pool = pool(instance, "kept", 3307);
        api.deleteListener(instance.getState("lbId"), 3307);
        assertFalse(pool.toEvicted());
        assertEquals(404, pool.getErrorCode());
        assertEquals("kept", pool.getState("rsPool"));
        assertEquals(200, api.queryRsPoolInfo("kept").getCode());
    }

    @Test
    void resourcesAreAddedByTypeUpdatedAndEvicted() throws Exception {
        SLBResourcePool pool = pool(classicInstance(service(), null), "p6", 3306);
        SLBResource physical = linked(pool);
        SLBResource ecs = linked(pool);
        // The type picks rs_type: DEDICATED_PHYSICAL_MACHINE is sent as classic and ECS as vpc, as
        // the servers strings show.
        assertTrue(physical.fromNewToNormal(resourceStates("127.0.20.1", "100", "DEDICATED_PHYSICAL_MACHINE")));
        assertTrue(ecs.fromNewToNormal(resourceStates("127.0.20.2", "100", "ECS")));
        assertEquals(Arrays.asList("127.0.20.1:2881:100:classic", "127.0.20.2:2881:100:vpc"), servers(pool));

        // Changing the weight to 50 touches only that server's entry.
        assertTrue(physical.updateInStateOfNormal(resourceStates("127.0.20.1", "50", "DEDICATED_PHYSICAL_MACHINE")));
        assertEquals("50", physical.getState("weight"));
        assertEquals(Arrays.asList("127.0.20.1:2881:50:classic", "127.0.20.2:2881:100:vpc"), servers(pool));

        // Eviction removes only its own server and records 200.
        assertTrue(physical.toEvicted());
        assertEquals(200, physical.getErrorCode());
        assertEquals(Collections.singletonList("127.0.20.2:2881:100:vpc"), servers(pool));
    }

    @Test
    void serverAlreadyInPoolIsNotAddedAgainAndNothingStoredEvictsWithoutCalls() throws Exception {
        SLBResourcePool pool = pool(classicInstance(service(), null), "p6", 3306);
        // Pre-adds the same host directly through the API, as classic with weight 100.
        pool.getApiService().addRsToRsPool("p6", Collections.singletonList(server("127.0.20.1", "classic")));
        SLBResource resource = linked(pool);
        // A second add would be answered 409 and throw.
        assertTrue(resource.fromNewToNormal(resourceStates("127.0.20.1", "70", "ECS")));
        assertNull(resource.getErrorCode());
        assertEquals("70", resource.getState("weight"));
        assertEquals(Collections.singletonList("127.0.20.1:2881:100:classic"), servers(pool));

        // A chain that was never brought up: each level evicts successfully without setting an
        // error code.
        SLBInstance emptyInstance = linked(service());
        SLBResourcePool emptyPool = linked(emptyInstance);
        SLBResource emptyResource = linked(emptyPool);
        assertTrue(emptyResource.toEvicted());
        assertTrue(emptyPool.toEvicted());
        assertTrue(emptyInstance.toEvicted());
        assertNull(emptyResource.getErrorCode());
        assertNull(emptyPool.getErrorCode());
        assertNull(emptyInstance.getErrorCode());
    }

    @Test
    void serviceCallsNoDriverClassUses() throws Exception {
        SLBInstance instance = classicInstance(service(), null);
        SLBResourcePool pool = pool(instance, "p7", 3307);
        SlbService api = pool.getApiService();
        String lbId = instance.getState("lbId");
        api.createVpcInstance("ci-7", "vsw-7", "127.0.7.7");
        InnerVpcCloudQueryCloudInstanceResponse cloudInstance = api.queryVpcInstance("ci-7");
        assertEquals("vpc-1", cloudInstance.getVpcId());
        assertEquals("127.0.7.7", cloudInstance.getCloudInstanceIp());

        assertEquals(200, api.querySlbInfo(lbId).getCode());

        // A listener bound by the pool reads back as tcp, with scheduler wrr and a 10-second check
        // interval.
        Listener listener = api.queryListenerInfo(lbId, 3307).getData();
        assertEquals("tcp", listener.getProtocol());
        assertEquals(3307, listener.getFrontend_port());
        assertEquals("wrr", listener.getConfig().getScheduler());
        assertEquals(10, listener.getConfig().getCheck().getInterval());

        RealServerObject oldRs = server("127.0.20.1", "classic");
        RealServerObject newRs = server("127.0.20.2", "vpc");
        api.addRsToRsPool("p7", Collections.singletonList(oldRs));
        // switchRsInRsPool replaces the old server with the new one, and repeating the same switch
        // is answered 404.
        assertEquals(200, api.switchRsInRsPool("p7", Collections.singletonList(oldRs),
            Collections.singletonList(newRs)).getCode());
        assertEquals(Collections.singletonList("127.0.20.2:2881:100:vpc"), servers(pool));
        assertEquals(404, api.switchRsInRsPool("p7", Collections.singletonList(oldRs),
            Collections.singletonList(newRs)).getCode());
    }

    /**
     * Base service states plus extra key-value pairs; putAll lets an extra pair override a base
     * key of the same name.
     */
    private StateSet serviceStates(String... extra) {
        StateSet stateSet = states("regionId", "r1", "accessKey", KEY, "accessSecret", SECRET,
            "slbEndpoint", slbEndpoint, "vpcEndpoint", vpcEndpoint);
        stateSet.getStates().putAll(states(extra).getStates());
        return stateSet;
    }

    private SLBService service(String... extra) {
        return factory.buildLBService(serviceStates(extra));
    }

    /**
     * The three linked overloads build an object with empty states and only set its parent.
     * Nothing is brought up, which is what the failure and eviction tests rely on.
     */
    private SLBInstance linked(SLBService service) {
        SLBInstance instance = factory.buildLBInstance(new StateSet());
        instance.setLbService(service);
        return instance;
    }

    private SLBResourcePool linked(SLBInstance instance) {
        SLBResourcePool pool = factory.buildLBResourcePool(new StateSet());
        pool.setLbInstance(instance);
        return pool;
    }

    private SLBResource linked(SLBResourcePool pool) {
        SLBResource resource = factory.buildLBResource(new StateSet());
        resource.setLbResourcePool(pool);
        return resource;
    }

    /**
     * Brings up a classic instance named lb with a fixed vip, adding site_id only when one is
     * given.
     */
    private SLBInstance classicInstance(SLBService service, String siteId) {
        SLBInstance instance = linked(service);
        StateSet target = states("networkType", "classic", "vip", "127.0.10.1", "name", "lb");
        if (siteId != null) {
            target.putState("site_id", siteId);
        }
        assertTrue(instance.fromNewToNormal(target));
        return instance;
    }

    /**
     * Brings up a pool with the given name and port and asserts that it succeeded.
     */
    private SLBResourcePool pool(SLBInstance instance, String name, int port) {
        SLBResourcePool pool = linked(instance);
        assertTrue(pool.fromNewToNormal(states("name", name, "port", String.valueOf(port))));
        return pool;
    }

    /**
     * The backend port is fixed at 2881 for every resource.
     */
    private static StateSet resourceStates(String ip, String weight, String type) {
        return states("ip", ip, "port", "2881", "weight", weight, "type", type);
    }

    private static RealServerObject server(String ip, String rsType) {
        // Every server built here gets port 2881 and weight 100.
        return RealServerObject.builder().rs_ip(ip).port(2881).weight(100).rs_type(rsType).build();
    }

    /** The pool's servers on the stand-in as ip:port:weight:type. */
    private static List<String> servers(SLBResourcePool pool) throws Exception {
        return pool.getApiService().queryRsPoolInfo(pool.getState("rsPool")).getData().getRealservers().stream()
            .map(rs -> rs.getAddressAndPort() + ":" + rs.getWeight() + ":" + rs.getRs_type())
            .collect(Collectors.toList());
    }

    /**
     * Reads key, value pairs in order; an odd count throws at the missing value.
     */
    private static StateSet states(String... keysAndValues) {
        StateSet stateSet = new StateSet();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            stateSet.putState(keysAndValues[i], keysAndValues[i + 1]);
        }
        return stateSet;
    }
}
