// Stand-in for the maker's engine library: the base of engine constant holders.
package org.gardavan.sengee;

public abstract class SengeeConstants {
}
