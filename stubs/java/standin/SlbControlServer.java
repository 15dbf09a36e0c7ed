// Stand-in for the SLB control API server (it commands other machines: not rebuilt), in-memory state, 127.0.0.1 only.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Serves GET /slb/api: the action in "action", signed with "sign" over the other parameters and
 * the secret of the key in "session". Answers always come with HTTP 200; the outcome is the body's
 * code (403 bad sign, 404 unknown instance, pool, server or listener, 409 duplicate, 400 unknown
 * action or bad parameter).
 */
public class SlbControlServer extends StandinServer {
    private static final Gson GSON = new Gson();
    private final String accessKey;
    private final String accessSecret;
    private final List<Map<String, Object>> sites = new ArrayList<>();
    private final Map<String, Map<String, Object>> instances = new LinkedHashMap<>();
    private final Map<String, Map<Integer, JsonObject>> listeners = new LinkedHashMap<>();
    private final Map<String, List<Rs>> pools = new LinkedHashMap<>();
    private int lastId;

    public SlbControlServer(int port, String accessKey, String accessSecret, List<String> sites) {
        super(port);
        this.accessKey = accessKey;
        this.accessSecret = accessSecret;
        for (String site : sites) {
            String[] idAndName = site.trim().split(":", 2);
            if (idAndName.length == 2) {
                this.sites.add(object("site_id", idAndName[0], "site_name", idAndName[1]));
            }
        }
    }

    private static class Rs {
        String rs_ip;
        Integer port;
        Integer weight;
        String rs_type;

        boolean sameAs(Rs other) {
            return rs_ip != null && rs_ip.equals(other.rs_ip) && port != null && port.equals(other.port);
        }
    }

    private static class Answer extends RuntimeException {
        final int code;

        Answer(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"/slb/api".equals(exchange.getRequestURI().getPath())) {
            reply(exchange, 404, "{\"code\":404,\"msg\":\"no such path\"}");
            return;
        }
        Map<String, String> params = query(exchange);
        Map<String, Object> body;
        try {
            String sign = sign(params);
            if (sign == null || !sign.equals(params.get("sign"))) {
                throw new Answer(403, "sign mismatch");
            }
            Object data = act(params.get("action"), params);
            body = object("code", 200, "msg", "success", "data", data);
        } catch (Answer answer) {
            body = object("code", answer.code, "msg", answer.getMessage());
        } catch (RuntimeException ex) {
            body = object("code", 400, "msg", "bad request: " + ex);
        }
        reply(exchange, 200, GSON.toJson(body));
    }

    private Object act(String action, Map<String, String> p) {
        switch (String.valueOf(action)) {
            case "create_loadbalancer": {
                String lbId = "lb-" + (++lastId);
                String eip = p.containsKey("eip") ? p.get("eip") : "127.0.2." + lastId;
                for (Map<String, Object> lb : instances.values()) {
                    if (eip.equals(lb.get("eip"))) {
                        throw new Answer(409, "eip in use: " + eip);
                    }
                }
                Map<String, Object> lb = object("lb_id", lbId, "eip", eip, "gw_type", p.get("gw_type"),
                    "tunnel_id", p.get("tunnel_id"), "vpc_instance_id", p.get("vpc_instance_id"),
                    "site_id", p.get("site_id"), "lb_name", p.get("lb_name"));
                instances.put(lbId, lb);
                listeners.put(lbId, new LinkedHashMap<>());
                return lb;
            }
            case "delete_loadbalancer":
                instance(p);
                instances.remove(p.get("lb_id"));
                listeners.remove(p.get("lb_id"));
                return object("lb_id", p.get("lb_id"));
            case "query_loadbalancer_info":
                return instance(p);
            case "create_rs_pool":
                if (p.get("rs_pool_name") == null) {
                    throw new Answer(400, "rs_pool_name is missing");
                }
                if (pools.containsKey(p.get("rs_pool_name"))) {
                    throw new Answer(409, "rs pool exists: " + p.get("rs_pool_name"));
                }
                pools.put(p.get("rs_pool_name"), new ArrayList<>());
                return object("name", p.get("rs_pool_name"));
            case "delete_rs_pool":
                pool(p);
                pools.remove(p.get("rs_pool_name"));
                return object("name", p.get("rs_pool_name"));
            case "query_rs_pool_info":
                return object("name", p.get("rs_pool_name"), "realservers", pool(p));
            case "add_rs":
                for (Rs rs : servers(p.get("rs_list"))) {
                    if (find(pool(p), rs) != null) {
                        throw new Answer(409, "real server already in pool: " + rs.rs_ip + ":" + rs.port);
                    }
                    pool(p).add(rs);
                }
                return poolAfter(p);
            case "delete_rs":
                for (Rs rs : servers(p.get("rs_list"))) {
                    pool(p).remove(existing(pool(p), rs));
                }
                return poolAfter(p);
            case "config_rs":
                for (Rs rs : servers(p.get("rs_list"))) {
                    Rs stored = existing(pool(p), rs);
                    stored.weight = rs.weight;
                    stored.rs_type = rs.rs_type;
                }
                return poolAfter(p);
            case "switch_rs":
                for (Rs rs : servers(p.get("old_rs"))) {
                    pool(p).remove(existing(pool(p), rs));
                }
                for (Rs rs : servers(p.get("new_rs"))) {
                    if (find(pool(p), rs) == null) {
                        pool(p).add(rs);
                    }
                }
                return poolAfter(p);
            case "create_vip": {
                Map<Integer, JsonObject> bound = listeners(p);
                List<JsonObject> added = parse(p.get("listeners"), new TypeToken<List<JsonObject>>() { });
                for (JsonObject listener : added) {
                    int port = listener.get("frontend_port").getAsInt();
                    if (bound.containsKey(port)) {
                        throw new Answer(409, "listener exists on port " + port);
                    }
                    if (!pools.containsKey(listener.get("rs_pool_name").getAsString())) {
                        throw new Answer(404, "no rs pool " + listener.get("rs_pool_name").getAsString());
                    }
                }
                added.forEach(listener -> bound.put(listener.get("frontend_port").getAsInt(), listener));
                return object("lb_id", p.get("lb_id"));
            }
            case "query_vip_info":
                return listener(listeners(p), p.get("frontend_port"));
            case "delete_vip": {
                Map<Integer, JsonObject> bound = listeners(p);
                List<Integer> ports = parse(p.get("frontend_port_list"), new TypeToken<List<Integer>>() { });
                for (Integer port : ports) {
                    listener(bound, String.valueOf(port));
                }
                ports.forEach(bound::remove);
                return object("lb_id", p.get("lb_id"));
            }
            case "query_site_info":
                return object("site", sites);
            default:
                throw new Answer(400, "unknown action: " + action);
        }
    }

    private Map<String, Object> instance(Map<String, String> p) {
        Map<String, Object> lb = instances.get(p.get("lb_id"));
        if (lb == null) {
            throw new Answer(404, "no load balancer " + p.get("lb_id"));
        }
        return lb;
    }

    private Map<Integer, JsonObject> listeners(Map<String, String> p) {
        instance(p);
        return listeners.get(p.get("lb_id"));
    }

    private static JsonObject listener(Map<Integer, JsonObject> bound, String port) {
        JsonObject listener = port == null || !port.matches("\\d+") ? null : bound.get(Integer.valueOf(port));
        if (listener == null) {
            throw new Answer(404, "no listener on port " + port);
        }
        return listener;
    }

    private List<Rs> pool(Map<String, String> p) {
        List<Rs> pool = pools.get(p.get("rs_pool_name"));
        if (pool == null) {
            throw new Answer(404, "no rs pool " + p.get("rs_pool_name"));
        }
        return pool;
    }

    private Map<String, Object> poolAfter(Map<String, String> p) {
        return object("rs_pool_name", p.get("rs_pool_name"), "rs_list", pool(p));
    }

    private static Rs find(List<Rs> pool, Rs rs) {
        return pool.stream().filter(rs::sameAs).findFirst().orElse(null);
    }

    private static Rs existing(List<Rs> pool, Rs rs) {
        Rs stored = find(pool, rs);
        if (stored == null) {
            throw new Answer(404, "no real server " + rs.rs_ip + ":" + rs.port);
        }
        return stored;
    }

    private static List<Rs> servers(String json) {
        return parse(json, new TypeToken<List<Rs>>() { });
    }

    private static <T> List<T> parse(String json, TypeToken<List<T>> type) {
        try {
            List<T> list = json == null ? null : GSON.fromJson(json, type.getType());
            return list == null ? Collections.emptyList() : list;
        } catch (RuntimeException ex) {
            throw new Answer(400, "unreadable list: " + json);
        }
    }

    /** The sign BaseRequest makes: sorted key=value pairs but sign, joined by &, then the secret; MD5; Base64. */
    private String sign(Map<String, String> params) {
        if (!accessKey.equals(params.get("session"))) {
            return null;
        }
        String joined = new TreeMap<>(params).entrySet().stream().filter(e -> !"sign".equals(e.getKey()))
            .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((joined + accessSecret).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(md5);
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
