// Stand-in for the maker's engine library: what an operator read or wrote.
package org.gardavan.sengee.io;

import org.gardavan.datax.sd.ColumnSetMetadata;

public interface IOEntity {
    MediaType getMediaType();

    String getEntityType();

    String getLocation();

    ColumnSetMetadata getColumnSetMetadata();
}
