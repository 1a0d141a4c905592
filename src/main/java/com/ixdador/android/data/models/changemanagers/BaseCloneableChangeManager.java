/*
 * Copies the managed value by calling its public clone method through reflection, caching that
 * Method per runtime class in a static map that is only touched while synchronized on the map. The
 * constructor clones the argument once in firstDuplicate, which also caches the Method, before
 * calling super. The super constructor then clones twice more through the duplicateObject
 * override. The cloningMethod field is still null at that point, so the override falls back to the
 * cached lookup by class.
 */
package com.ixdador.android.data.models.changemanagers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseCloneableChangeManager<T extends Cloneable> extends BaseChangeManager<T> {
    private static final Map<Class, Method> methodMapping = new LinkedHashMap<>(5);

    private final Method cloningMethod;

    public BaseCloneableChangeManager(T object) {
        super(firstDuplicate(object));

        cloningMethod = getCloningMethod(object.getClass());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Cloneable> T duplicateObject(Method cloningMethod, T object) {
        T cloned = object;

        try {
            // If invocation fails with an access or invocation error, the object itself is
            // returned uncopied, so baseline and working value may end up as one shared instance.
            cloned = (T)(cloningMethod.invoke(object));
        } catch (IllegalAccessException | InvocationTargetException ex) {
            // Nothing to do...
        }

        return cloned;
    }

    private static Method getCloningMethod(Class<? extends Cloneable> klass) {
        synchronized (methodMapping) {
            return methodMapping.get(klass);
        }
    }

    private static <T extends Cloneable> T firstDuplicate(T object) {
        Method cloningMethod = null;

        synchronized (methodMapping) {
            @SuppressWarnings("unchecked") final Class<? extends Cloneable> klass = (Class) object.getClass();

            if (methodMapping.containsKey(klass)) {
                cloningMethod = methodMapping.get(klass);
            } else {
                try {
                    // getMethod finds only public methods, so Object's protected clone is not
                    // found; the class must declare a public clone.
                    cloningMethod = object.getClass().getMethod("clone");
                    methodMapping.put(klass, cloningMethod);
                } catch (NoSuchMethodException ex) {
                    // Nothing to do...
                }
            }
        }

        return duplicateObject(cloningMethod, object);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T duplicateObject(T object) {
        return duplicateObject(cloningMethod == null ? getCloningMethod(object.getClass()) : cloningMethod, object);
    }
}
