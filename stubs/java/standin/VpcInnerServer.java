// Stand-in for the VPC inner API server (it commands other machines: not rebuilt), in-memory state, 127.0.0.1 only.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;

/**
 * Serves the InnerVpcCloud actions the way the core SDK sends them (RPC style: GET / with Action,
 * AccessKeyId, Format=JSON and the request's own parameters; the signature is not checked). A
 * refused key, a missing parameter or an unknown instance or VPC gets an HTTP error with a JSON
 * Code and Message.
 */
public class VpcInnerServer extends StandinServer {
    private static final Gson GSON = new Gson();
    private final String accessKeyId;
    /** cloud instance id to its vswitch, ip and vpc */
    private final Map<String, Map<String, String>> instances = new LinkedHashMap<>();
    private final Map<String, String> vpcOfVswitch = new LinkedHashMap<>();
    private final Map<String, String> tunnelOfVpc = new LinkedHashMap<>();
    private int lastIp;
    /** The SecurityToken of the last call, null when it came with a static key. */
    @Getter
    private volatile String lastSecurityToken;

    public VpcInnerServer(int port, String accessKeyId) {
        super(port);
        this.accessKeyId = accessKeyId;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = query(exchange);
        lastSecurityToken = p.get("SecurityToken");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("RequestId", UUID.randomUUID().toString());
        int status = 200;
        if (!accessKeyId.equals(p.get("AccessKeyId"))) {
            status = 403;
            body.put("Code", "InvalidAccessKeyId.NotFound");
            body.put("Message", "Specified access key is not found: " + p.get("AccessKeyId"));
        } else {
            String error = act(String.valueOf(p.get("Action")), p, body);
            if (error != null) {
                status = error.startsWith("Missing") || error.startsWith("InvalidAction") ? 400
                    : error.endsWith("Exists") ? 409 : 404;
                body.put("Code", error);
                body.put("Message", error + " in " + p.get("Action"));
            }
        }
        reply(exchange, status, GSON.toJson(body));
    }

    /** Fills the answer; returns an error code, or null on success. */
    private String act(String action, Map<String, String> p, Map<String, Object> body) {
        String instanceId = p.get("CloudInstanceId");
        Map<String, String> instance = instances.get(instanceId);
        switch (action) {
            case "InnerVpcCloudAllocateCloudInstance": {
                String vswitchId = p.get("VswitchId");
                if (instanceId == null || vswitchId == null) {
                    return "MissingParameter";
                }
                if (instance != null) {
                    return "CloudInstance.AlreadyExists";
                }
                String vpcId = vpcOfVswitch.computeIfAbsent(vswitchId, v -> "vpc-" + (vpcOfVswitch.size() + 1));
                tunnelOfVpc.computeIfAbsent(vpcId, v -> String.valueOf(70001 + tunnelOfVpc.size()));
                String ip = p.containsKey("CloudInstanceIp") ? p.get("CloudInstanceIp") : "127.0.3." + (++lastIp);
                instance = new LinkedHashMap<>();
                instance.put("VswitchId", vswitchId);
                instance.put("CloudInstanceIp", ip);
                instance.put("VpcId", vpcId);
                instances.put(instanceId, instance);
                return null;
            }
            case "InnerVpcCloudQueryCloudInstance":
                if (instance == null) {
                    return "CloudInstance.NotFound";
                }
                body.putAll(instance);
                return null;
            case "InnerVpcCloudQuerySimpleVpcInfo": {
                String tunnelId = tunnelOfVpc.get(p.get("VpcId"));
                if (tunnelId == null) {
                    return "Vpc.NotFound";
                }
                body.put("VpcId", p.get("VpcId"));
                body.put("TunnelId", tunnelId);
                return null;
            }
            case "InnerVpcCloudDeleteCloudInstance":
                if (instances.remove(instanceId) == null) {
                    return "CloudInstance.NotFound";
                }
                return null;
            default:
                return "InvalidAction.NotFound";
        }
    }
}
