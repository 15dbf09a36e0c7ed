import com.veldevel.apsara.oblb.OblbBeanConfiguration;
import com.veldevel.apsara.slb.SlbBeanConfiguration;
import com.veldevel.ocp.lb.manager.spi.LBInstance;
import com.veldevel.ocp.lb.manager.spi.LBObject;
import com.veldevel.ocp.lb.manager.spi.LBObjectFactory;
import com.veldevel.ocp.lb.manager.spi.LBResource;
import com.veldevel.ocp.lb.manager.spi.LBResourcePool;
import com.veldevel.ocp.lb.manager.spi.LBService;
import com.veldevel.ocp.lb.manager.spi.StateSet;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import standin.OblbServer;
import standin.SlbControlServer;
import standin.StandinServer;
import standin.VpcInnerServer;

/**
 * Does the host's part for one properties file: starts the stand-ins it names, loads the drivers'
 * beans, builds and links one service, instance, pool and resource, and drives them through their
 * lifecycle, printing each step.
 */
public class HostExample {
    /**
     * Shared by every helper below; it stays null until main loads it.
     */
    private static Properties props;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void main(String[] args) throws Exception {
        props = new Properties();
        // args[0] must name a readable file; with no argument this throws
        // ArrayIndexOutOfBoundsException before anything starts.
        try (Reader reader = new FileReader(args[0])) {
            props.load(reader);
        }
        List<StandinServer> standins = startStandins();
        try (AnnotationConfigApplicationContext context =
                 new AnnotationConfigApplicationContext(OblbBeanConfiguration.class, SlbBeanConfiguration.class)) {
            // The property names the bean, for example oblbObjectFactory or slbObjectFactory; both
            // configurations are registered, so either name resolves.
            LBObjectFactory factory = (LBObjectFactory) context.getBean(props.getProperty("factory"));
            // Each build gets the keys under its own prefix, and the same sets are passed again to
            // fromNewToNormal below.
            LBService service = factory.buildLBService(states("service"));
            LBInstance instance = factory.buildLBInstance(states("instance"));
            LBResourcePool pool = factory.buildLBResourcePool(states("pool"));
            LBResource resource = factory.buildLBResource(states("resource"));
            instance.setLbService(service);
            pool.setLbInstance(instance);
            resource.setLbResourcePool(pool);

            step("service.fromNewToNormal", service, () -> service.fromNewToNormal(states("service")));
            step("instance.fromNewToNormal", instance, () -> instance.fromNewToNormal(states("instance")));
            step("pool.fromNewToNormal", pool, () -> pool.fromNewToNormal(states("pool")));
            step("resource.fromNewToNormal", resource, () -> resource.fromNewToNormal(states("resource")));
            // check and desensitization return nothing, so they are wrapped to report true; a
            // failure shows up as an exception instead.
            step("pool.check", pool, () -> { pool.check(); return true; });
            step("service.check", service, () -> { service.check(); return true; });
            // The update step runs only when the file has at least one update.* key.
            if (!states("update").getStates().isEmpty()) {
                step("resource.updateInStateOfNormal", resource,
                    () -> resource.updateInStateOfNormal(states("update")));
            }
            // Eviction runs child first, the reverse of the bring-up order above.
            step("resource.toEvicted", resource, resource::toEvicted);
            step("pool.toEvicted", pool, pool::toEvicted);
            step("instance.toEvicted", instance, instance::toEvicted);
            step("service.toEvicted", service, service::toEvicted);
            step("service.desensitization", service, () -> { service.desensitization(); return true; });
        } catch (Exception ex) {
            System.out.println("FAILED: " + ex);
            System.exit(1);
        } finally {
            standins.forEach(StandinServer::stop);
        }
    }

    /** The keys under prefix + "." as one state set. */
    private static StateSet states(String prefix) {
        // Builds a fresh set on every call. For example, prefix service turns service.port=3306
        // into port=3306, while a key such as services.x is skipped because the dot is part of the
        // match.
        StateSet stateSet = new StateSet();
        props.stringPropertyNames().stream().filter(key -> key.startsWith(prefix + "."))
            .forEach(key -> stateSet.putState(key.substring(prefix.length() + 1), props.getProperty(key)));
        return stateSet;
    }

    private static void step(String name, LBObject object, BooleanSupplier action) {
        // The action runs before printing, so the line shows the object's states and error after
        // the step.
        boolean result = action.getAsBoolean();
        System.out.printf("%-32s result=%s states=%s lists=%s error=%s %s%n", name, result, object.getStates(),
            object.getStateLists(), object.getErrorCode(), object.getErrorMessage());
    }

    private static List<StandinServer> startStandins() throws Exception {
        List<StandinServer> standins = new ArrayList<>();
        if (props.getProperty("standin.oblb.port") != null) {
            standins.add(new OblbServer(port("oblb"), props.getProperty("standin.oblb.user"),
                props.getProperty("standin.oblb.password"), list("standin.oblb.vips")));
        }
        if (props.getProperty("standin.slb.port") != null) {
            standins.add(new SlbControlServer(port("slb"), props.getProperty("standin.slb.accessKey"),
                props.getProperty("standin.slb.accessSecret"), list("standin.slb.sites")));
        }
        if (props.getProperty("standin.vpc.port") != null) {
            standins.add(new VpcInnerServer(port("vpc"), props.getProperty("standin.vpc.accessKey")));
        }
        for (StandinServer standin : standins) {
            standin.start();
        }
        return standins;
    }

    private static int port(String standin) {
        // Integer.parseInt throws NumberFormatException if the value is not a whole number.
        return Integer.parseInt(props.getProperty("standin." + standin + ".port"));
    }

    private static List<String> list(String key) {
        // Splits on commas, so a,b gives [a, b]; an absent key gives a one-element list holding an
        // empty string, not an empty list.
        return Arrays.asList(props.getProperty(key, "").split(","));
    }
}
