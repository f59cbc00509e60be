// Stand-in for the maker's engine library: the kind of medium an operator read or wrote.
package org.gardavan.sengee.io;

public enum MediaType {
    FILE
}
