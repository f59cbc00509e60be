// Stand-in for the maker's engine library: whether an operator read or wrote.
package org.gardavan.sengee.io;

public enum IOType {
    INPUT,
    OUTPUT
}
