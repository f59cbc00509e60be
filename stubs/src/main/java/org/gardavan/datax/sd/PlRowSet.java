// Stand-in for the maker's data library: the row set that a resource port carries.
package org.gardavan.datax.sd;

public interface PlRowSet extends RowSet {
}
