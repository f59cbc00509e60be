// Stand-in for the maker's base library: finds a Resource by its location.
package org.gardavan.base.io;

public interface ResourceLoader {
    Resource getResource(String location);
}
