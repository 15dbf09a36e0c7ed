// Stand-in for the OBLB server (it commands other machines: not rebuilt), in-memory state, 127.0.0.1 only.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Services kept by vip:port, each with its schedule and real servers. Every answer is
 * {"errno":0,"msg":...,"data":...}; a failure has a non-zero errno and a message.
 */
public class OblbServer extends StandinServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final String authorization;
    private final List<String> vips;
    private final Map<String, Entry> services = new LinkedHashMap<>();
    /** Requests received, answered or not. */
    public volatile int requests;

    public OblbServer(int port, String user, String password, List<String> vips) {
        super(port);
        this.authorization = "Basic " + Base64.getEncoder()
            .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.vips = new ArrayList<>(vips);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        requests++;
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            answer(exchange, 1, "wrong user or password", null);
            return;
        }
        Req req = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Req.class);
        if (req == null) {
            req = new Req();
        }
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        switch (call) {
            case "GET /service":
                answer(exchange, 0, "ok", services.values());
                return;
            case "GET /vips":
                answer(exchange, 0, "ok", vips);
                return;
            case "GET /flush":
                answer(exchange, 0, "ok", null);
                return;
            case "POST /addService":
                if (services.containsKey(req.host + ":" + req.port)) {
                    answer(exchange, 2, "service " + req.host + ":" + req.port + " already exists", null);
                    return;
                }
                Entry created = new Entry();
                created.service = new Service(req.host, req.port, req.schedule);
                services.put(req.host + ":" + req.port, created);
                answer(exchange, 0, "ok", null);
                return;
            case "POST /deleteService":
                if (services.remove(req.host + ":" + req.port) == null) {
                    answer(exchange, 3, "service " + req.host + ":" + req.port + " not found", null);
                    return;
                }
                answer(exchange, 0, "ok", null);
                return;
            case "POST /addRealServer":
            case "POST /batchAddRealServer":
            case "POST /deleteRealServer":
            case "POST /batchDeleteRealServer":
            case "POST /onlineRealServer":
            case "POST /offlineRealServer":
            case "POST /updateRealServer":
                break;
            default:
                answer(exchange, 4, "no such call: " + call, null);
                return;
        }
        Entry entry = services.get(req.vip + ":" + req.vipPort);
        if (entry == null) {
            answer(exchange, 3, "service " + req.vip + ":" + req.vipPort + " not found", null);
            return;
        }
        List<Req> listed = new ArrayList<>();
        if (call.startsWith("POST /batch")) {
            listed.addAll(req.realServerList == null ? new ArrayList<>() : req.realServerList);
        } else {
            listed.add(req);
        }
        for (Req rs : listed) {
            boolean exists = entry.find(rs.host, rs.port) != null;
            if (call.equals("POST /addRealServer") || call.equals("POST /batchAddRealServer")) {
                if (exists) {
                    answer(exchange, 2, "real server " + rs.host + ":" + rs.port + " already exists", null);
                    return;
                }
            } else if (!exists) {
                answer(exchange, 3, "real server " + rs.host + ":" + rs.port + " not found", null);
                return;
            }
        }
        switch (call) {
            case "POST /addRealServer":
            case "POST /batchAddRealServer":
                listed.forEach(rs -> entry.realServerList.add(new RealServer(rs.host, rs.port)));
                break;
            case "POST /deleteRealServer":
            case "POST /batchDeleteRealServer":
                listed.forEach(rs -> entry.realServerList.remove(entry.find(rs.host, rs.port)));
                break;
            case "POST /onlineRealServer":
            case "POST /offlineRealServer":
                entry.find(req.host, req.port).isOffline = call.equals("POST /offlineRealServer");
                break;
            case "POST /updateRealServer":
                RealServer moved = entry.find(req.host, req.port);
                RealServer taken = entry.find(req.newHost, req.newPort);
                if (taken != null && taken != moved) {
                    answer(exchange, 2, "real server " + req.newHost + ":" + req.newPort + " already exists", null);
                    return;
                }
                moved.host = req.newHost;
                moved.port = req.newPort;
                break;
            default:
                break;
        }
        answer(exchange, 0, "ok", null);
    }

    private static void answer(HttpExchange exchange, int errno, String msg, Object data) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errno", errno);
        body.put("msg", msg);
        body.put("data", data);
        reply(exchange, 200, GSON.toJson(body));
    }

    /** Every request body: a service, a real server, a move, or a batch. */
    private static class Req {
        String host;
        Integer port;
        String schedule;
        String newHost;
        Integer newPort;
        String vip;
        Integer vipPort;
        List<Req> realServerList;
    }

    private static class Entry {
        Service service;
        List<RealServer> realServerList = new ArrayList<>();

        RealServer find(String host, Integer port) {
            return realServerList.stream()
                .filter(rs -> Objects.equals(rs.host, host) && Objects.equals(rs.port, port)).findFirst().orElse(null);
        }
    }

    private static class Service {
        String host;
        Integer port;
        String schedule;

        Service(String host, Integer port, String schedule) {
            this.host = host;
            this.port = port;
            this.schedule = schedule;
        }
    }

    private static class RealServer {
        String host;
        Integer port;
        Integer weight = 100;
        boolean isOffline;

        RealServer(String host, Integer port) {
            this.host = host;
            this.port = port;
        }
    }
}
