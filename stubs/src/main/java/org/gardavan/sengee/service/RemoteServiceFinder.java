// Stand-in for the maker's engine library: the platform's service registry.
package org.gardavan.sengee.service;

public interface RemoteServiceFinder {
    <T> T lookupService(Class<?> serviceClass);

    Object lookupNamedService(String name);

    <T> T delegate(Object callbackObject, Class<?> delegatedClass);

    Object undelegate(Object delegateObject);
}
