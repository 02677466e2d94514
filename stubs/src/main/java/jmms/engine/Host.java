// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.engine;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.InetSocketAddress;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;

import leap.core.BeanFactory;
import leap.lang.reflect.ASMReflectMetadata;
import leap.lang.reflect.ReflectMetadata;
import leap.lang.reflect.Reflection;
import leap.web.AppFilter;

/**
 * Starts Jetty with Leap's app in the dev profile on the address of the settings 'jmms.host' and 'jmms.port',
 * then deploys the api.
 */
public class Host {

    public static void main(String[] args) throws Exception {
        start(System.getProperty("jmms.host", "127.0.0.1"), Integer.getInteger("jmms.port", 8080));
    }

    /**
     * Starts the host and returns Leap's bean factory; the server runs on after the caller returns.
     */
    public static BeanFactory start(String host, int port) throws Exception {
        useParameterNames();

        AppFilter filter = new AppFilter();
        FilterHolder holder = new FilterHolder(filter);
        holder.setInitParameter("profile", "dev");

        ServletContextHandler context = new ServletContextHandler();
        context.addFilter(holder, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(DefaultServlet.class, "/");

        Server server = new Server(new InetSocketAddress(host, port));
        server.setHandler(context);
        server.setStopAtShutdown(true);
        server.start();

        filter.factory().getBean(Engine.class).deploy("http://" + host + ":" + port);
        return filter.factory();
    }

    /**
     * Leap's ASM reads class files up to Java 8 only: the names of parameters it can't read come from reflection.
     */
    private static void useParameterNames() throws Exception {
        ReflectMetadata asm = new ASMReflectMetadata();
        Field field = Reflection.class.getDeclaredField("metadata");
        field.setAccessible(true);
        field.set(null, new ReflectMetadata() {
            @Override
            public String[] getParameterNames(Method method) {
                try {
                    return asm.getParameterNames(method);
                } catch (IllegalArgumentException e) {
                    return names(method);
                }
            }

            @Override
            public String[] getParameterNames(Constructor<?> constructor) {
                try {
                    return asm.getParameterNames(constructor);
                } catch (IllegalArgumentException e) {
                    return names(constructor);
                }
            }
        });
    }

    private static String[] names(Executable executable) {
        Parameter[] parameters = executable.getParameters();
        String[] names = new String[parameters.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = parameters[i].getName();
        }
        return names;
    }
}
