package com.veldevel.apsara.oblb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldevel.apsara.oblb.common.RealServerInfo;
import com.veldevel.apsara.oblb.common.RealServerObject;
import com.veldevel.apsara.oblb.common.ServiceInfo;
import com.veldevel.apsara.oblb.ocp.OBLBInstance;
import com.veldevel.apsara.oblb.ocp.OBLBObjectFactory;
import com.veldevel.apsara.oblb.ocp.OBLBResource;
import com.veldevel.apsara.oblb.ocp.OBLBResourcePool;
import com.veldevel.apsara.oblb.ocp.OBLBService;
import com.veldevel.apsara.oblb.request.BatchRealServerRequest;
import com.veldevel.apsara.oblb.request.UpdateRealServerRequest;
import com.veldevel.ocp.lb.manager.spi.StateSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import standin.OblbServer;

class OblbDriverTest {
  private static final List<String> VIPS = Arrays.asList("127.0.10.1", "127.0.10.2");
  private static AnnotationConfigApplicationContext context;
  private static OBLBObjectFactory factory;
  /**
   * Replaced for each test; changesPassword swaps it for another server on the same port.
   */
  private OblbServer server;
  private int port;
  private OBLBService service;
  private OBLBInstance instance;
  private OBLBResourcePool pool;

  @BeforeAll
  static void loadDriver() {
    context = new AnnotationConfigApplicationContext(OblbBeanConfiguration.class);
    factory = (OBLBObjectFactory) context.getBean("oblbObjectFactory");
  }

  @AfterAll
  static void closeDriver() {
    context.close();
  }

  @BeforeEach
  void startServer() throws Exception {
    // Port 0 lets start pick a port. The returned port is stored before serviceStates reads it, so
    // these two lines must stay in this order.
    server = new OblbServer(0, "admin", "secret", VIPS);
    port = server.start();
    service = factory.buildLBService(serviceStates("secret"));
    // The instance and pool start with empty states; tests fill them through fromNewToNormal.
    instance = factory.buildLBInstance(new StateSet());
    instance.setLbService(service);
    pool = factory.buildLBResourcePool(new StateSet());
    pool.setLbInstance(instance);
  }

  @AfterEach
  void stopServer() {
    server.stop();
  }

  /**
   * Reads arguments as key, value pairs. For example, states("vip", x, "port", "3306") yields two
   * entries; an odd count throws ArrayIndexOutOfBoundsException at the last key.
   */
  private static StateSet states(String... pairs) {
    StateSet stateSet = new StateSet();
    for (int i = 0; i < pairs.length; i += 2) {
      stateSet.putState(pairs[i], pairs[i + 1]);
    }
    return stateSet;
  }

  /**
   * The password is a parameter so tests can build matching, changed or wrong credentials against
   * the same address and port.
   */
  private StateSet serviceStates(String passwd) {
    return states("username", "admin", "passwd", passwd, "serviceAddress", "127.0.0.1", "port", "" + port);
  }

  private OBLBResource resource() {
    // Each call makes a new resource linked to the shared pool; it keeps empty states until a
    // lifecycle method runs.
    OBLBResource resource = factory.buildLBResource(new StateSet());
    resource.setLbResourcePool(pool);
    return resource;
  }

  /** Service and pool (127.0.10.1:3306) brought to normal. */
  private void normal() {
    assertTrue(service.fromNewToNormal(serviceStates("secret")));
    assertTrue(pool.fromNewToNormal(states("vip", "127.0.10.1", "port", "3306")));
  }

  /** The real servers of 127.0.10.1:3306 as the stand-in lists them, or null with no such service. */
  @SneakyThrows
  private List<RealServerInfo> realServers() {
    return service.getApiService().getService().getData().stream()
        .filter(info -> info.getService().getAddressAndPort().equals("127.0.10.1:3306"))
        .map(ServiceInfo::getRealServerList).findFirst().orElse(null);
  }

  @Test
  void registersServiceAndQueriesVips() {
    assertTrue(service.fromNewToNormal(serviceStates("secret")));
    // The service keeps exactly the states it was given, no more and no fewer.
    assertEquals(serviceStates("secret").getStates(), service.getStates());
    assertEquals(VIPS, service.getStateLists().get("availableVip"));
    assertEquals(0, service.getErrorCode());
  }

  @Test
  void changesPassword() throws Exception {
    normal();
    server.stop();
    server = new OblbServer(port, "admin", "changed", VIPS);
    server.start();
    assertTrue(service.updateInStateOfNormal(states("passwd", "changed")));
    assertEquals("changed", service.getState("passwd"));
    assertEquals(0, service.getErrorCode());
  }

  @Test
  void hidesPassword() {
    normal();
    service.desensitization();
    assertNull(service.getState("passwd"));
    assertEquals("admin", service.getState("username"));
  }

  @Test
  void instanceKeepsVipAndPort() {
    // Runs without normal(), so bringing an instance up works here without the service being
    // brought up first.
    assertTrue(instance.fromNewToNormal(states("vip", "127.0.10.2", "port", "3306")));
    assertEquals(states("vip", "127.0.10.2", "port", "3306").getStates(), instance.getStates());
    assertTrue(instance.toEvicted());
  }

  @Test
  void poolCreatesChecksAndEvictsService() throws Exception {
    normal();
    ServiceInfo info = service.getApiService().getService().getData().get(0);
    assertEquals("127.0.10.1:3306", info.getService().getAddressAndPort());
    assertEquals("rr", info.getService().getSchedule());
    assertTrue(resource().fromNewToNormal(states("ip", "127.0.20.1", "port", "2881", "weight", "100")));
    // check is what fills realServerList, as ip:port strings.
    pool.check();
    assertEquals(Arrays.asList("127.0.20.1:2881"), pool.getStateLists().get("realServerList"));
    assertTrue(pool.toEvicted());
    assertNull(realServers());
  }

  @Test
  void resourceAddsSetsWeightAndEvicts() {
    normal();
    OBLBResource resource = resource();
    assertTrue(resource.fromNewToNormal(states("ip", "127.0.20.1", "port", "2881", "weight", "100")));
    assertEquals("online", resource.getState("status"));
    assertEquals("false", realServers().get(0).getIsOffline());
    assertTrue(resource.updateInStateOfNormal(states("weight", "0")));
    assertEquals("offline", resource.getState("status"));
    assertEquals("true", realServers().get(0).getIsOffline());
    // Eviction empties the list but keeps the service entry, so the result is an empty list rather
    // than null.
    assertTrue(resource.toEvicted());
    assertTrue(realServers().isEmpty());
  }

  @Test
  void serviceCallsNoDriverClassUses() throws Exception {
    normal();
    // Calls OblbService methods directly, covering batch add, update, batch delete and flush.
    OblbService api = service.getApiService();
    BatchRealServerRequest batch = new BatchRealServerRequest();
    batch.setVip("127.0.10.1");
    batch.setVipPort(3306);
    batch.setRealServerList(new ArrayList<>());
    for (String host : Arrays.asList("127.0.20.1", "127.0.20.2")) {
      RealServerObject rs = new RealServerObject();
      rs.setHost(host);
      rs.setPort(2881);
      batch.getRealServerList().add(rs);
    }
    assertEquals(0, api.batchAddRealServer(batch).getErrno());
    UpdateRealServerRequest update = new UpdateRealServerRequest();
    update.setHost("127.0.20.1");
    update.setPort(2881);
    update.setNewHost("127.0.20.3");
    update.setNewPort(2882);
    update.setVip("127.0.10.1");
    update.setVipPort(3306);
    assertEquals(0, api.updateRealServer(update).getErrno());
    assertEquals(Arrays.asList("127.0.20.3:2882", "127.0.20.2:2881"), addresses());
    // Index 0 of the batch still names the first server's old host. Dropping it leaves only the
    // second server to delete, so the moved server remains.
    batch.getRealServerList().remove(0);
    assertEquals(0, api.batchDeleteRealServer(batch).getErrno());
    assertEquals(Arrays.asList("127.0.20.3:2882"), addresses());
    assertEquals(0, api.flush().getErrno());
  }

  private List<String> addresses() {
    return realServers().stream().map(RealServerInfo::getAddressAndPort).collect(Collectors.toList());
  }

  @Test
  void missingStateOrNonIntegerPortIsRefusedBeforeAnyCall() {
    StateSet noPasswd = serviceStates("secret");
    noPasswd.removeState("passwd");
    assertThrows(IllegalArgumentException.class, () -> factory.buildLBService(noPasswd));
    assertThrows(IllegalArgumentException.class, () -> service.fromNewToNormal(noPasswd));
    StateSet badPort = serviceStates("secret");
    badPort.putState("port", "http");
    assertThrows(IllegalArgumentException.class, () -> factory.buildLBService(badPort));
    // A pool without vip, and a pool or resource whose port is x, are refused the same way.
    assertThrows(IllegalArgumentException.class, () -> pool.fromNewToNormal(states("port", "3306")));
    assertThrows(IllegalArgumentException.class,
        () -> pool.fromNewToNormal(states("vip", "127.0.10.1", "port", "x")));
    assertThrows(IllegalArgumentException.class,
        () -> resource().fromNewToNormal(states("ip", "127.0.20.1", "port", "x")));
    assertEquals(0, server.requests);
  }

  @Test
  void realServerAlreadyListedIsNotAddedTwice() {
    normal();
    StateSet rs = states("ip", "127.0.20.1", "port", "2881", "weight", "100");
    assertTrue(resource().fromNewToNormal(rs));
    OBLBResource retry = resource();
    assertTrue(retry.fromFailedToNormal(rs));
    assertEquals(1, realServers().size());
    assertEquals("online", retry.getState("status"));
  }

  @Test
  void otherWeightOrEvictionWithNothingStoredMakesNoCall() {
    normal();
    OBLBResource resource = resource();
    // Added with weight 0, so the server starts offline.
    assertTrue(resource.fromNewToNormal(states("ip", "127.0.20.1", "port", "2881", "weight", "0")));
    // The request count taken here must not grow for the rest of the test.
    int requests = server.requests;
    assertTrue(resource.updateInStateOfNormal(states("weight", "50")));
    assertEquals("", resource.getState("status"));
    // A resource and a pool that were never brought up both evict successfully without making any
    // call.
    assertTrue(resource().toEvicted());
    OBLBResourcePool empty = factory.buildLBResourcePool(new StateSet());
    empty.setLbInstance(instance);
    assertTrue(empty.toEvicted());
    assertEquals(requests, server.requests);
    assertEquals("true", realServers().get(0).getIsOffline());
  }

  @Test
  void failedAddServiceReturnsFalseAndStoresNothing() {
    normal();
    // A second pool on the same vip and port that normal() already registered.
    OBLBResourcePool second = factory.buildLBResourcePool(new StateSet());
    second.setLbInstance(instance);
    assertFalse(second.fromNewToNormal(states("vip", "127.0.10.1", "port", "3306")));
    assertNotEquals(0, second.getErrorCode());
    assertTrue(second.getStates().isEmpty());
  }

  @Test
  void wrongPasswordMakesCheckThrowAndKeepsVips() {
    normal();
    // A wrong password makes both update and check throw. The service records a nonzero error code
    // but keeps its old password and VIP list.
    assertThrows(RuntimeException.class, () -> service.updateInStateOfNormal(states("passwd", "wrong")));
    assertThrows(RuntimeException.class, service::check);
    assertNotEquals(0, service.getErrorCode());
    assertEquals("secret", service.getState("passwd"));
    assertEquals(VIPS, service.getStateLists().get("availableVip"));
  }
}
