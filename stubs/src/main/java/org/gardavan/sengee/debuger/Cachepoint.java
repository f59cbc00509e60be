// Stand-in for the maker's engine library: a point where a debugged graph keeps its data.
package org.gardavan.sengee.debuger;

public interface Cachepoint {
}
