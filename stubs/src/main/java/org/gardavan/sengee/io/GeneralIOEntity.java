// Stand-in for the maker's engine library: a plain IOEntity bean.
package org.gardavan.sengee.io;

import org.gardavan.datax.sd.ColumnSetMetadata;

public class GeneralIOEntity implements IOEntity {
    private MediaType mediaType;
    private String entityType;
    private String location;
    private ColumnSetMetadata columnSetMetadata;

    @Override
    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    @Override
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public ColumnSetMetadata getColumnSetMetadata() {
        return columnSetMetadata;
    }

    public void setColumnSetMetadata(ColumnSetMetadata columnSetMetadata) {
        this.columnSetMetadata = columnSetMetadata;
    }
}
