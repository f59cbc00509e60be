// Stand-in for the maker's engine library: a point where a debugged graph pauses.
package org.gardavan.sengee.debuger;

public interface Breakpoint {
}
