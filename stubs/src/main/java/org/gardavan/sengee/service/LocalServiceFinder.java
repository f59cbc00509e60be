// Stand-in for the platform's remote service registry: hands out local services by class or name.
package org.gardavan.sengee.service;

import java.util.HashMap;
import java.util.Map;

public class LocalServiceFinder implements RemoteServiceFinder {
    protected Map<Object, Object> services = new HashMap<>();

    public LocalServiceFinder() {
        services.put(ProcessRunningService.class, new ProcessRunningService());
    }

    public <T> T lookupService(Class<?> serviceClass) {
        return (T) services.get(serviceClass);
    }

    public Object lookupNamedService(String name) {
        return services.get(name);
    }

    /**
     * Local callbacks need no proxy: the object itself serves.
     */
    public <T> T delegate(Object callbackObject, Class<?> delegatedClass) {
        return (T) delegatedClass.cast(callbackObject);
    }

    public Object undelegate(Object delegateObject) {
        return delegateObject;
    }
}
