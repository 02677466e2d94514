// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.engine.js.wrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.openjdk.nashorn.api.scripting.AbstractJSObject;

import leap.lang.convert.Converts;

/**
 * Makes the public methods of an object callable from script, also when its class is not public.
 */
public class JavaObject extends AbstractJSObject {

    private final Object object;

    public JavaObject(Object object) {
        this.object = object;
    }

    @Override
    public boolean hasMember(String name) {
        return null != findMethod(name, -1);
    }

    @Override
    public Object getMember(String name) {
        return hasMember(name) ? new JavaMethod(name) : null;
    }

    private Method findMethod(String name, int args) {
        for (Method m : object.getClass().getMethods()) {
            if (m.getName().equals(name) && (args < 0 || m.getParameterCount() == args)) {
                return m;
            }
        }
        return null;
    }

    private final class JavaMethod extends AbstractJSObject {
        private final String name;

        JavaMethod(String name) {
            this.name = name;
        }

        @Override
        public boolean isFunction() {
            return true;
        }

        @Override
        public Object call(Object thiz, Object... args) {
            Method m = findMethod(name, args.length);
            if (null == m) {
                throw new IllegalArgumentException("No method '" + name + "' with " + args.length + " args");
            }
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = Converts.convert(args[i], m.getParameterTypes()[i]);
            }
            try {
                m.setAccessible(true);
                return m.invoke(object, values);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                throw new IllegalStateException(e.getCause().getMessage(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }
}
