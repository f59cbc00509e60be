/*
 * Merges several data pointers, or several Flink data sets, into one by union, and builds and
 * parses the encrypted operator names that carry an id, port names and a parent id. union picks
 * its merge strategy from the first pointer's type. buildOperatorName and parseOperatorName share
 * the "id|ports|parent" layout: the builder writes a single space for absent ports or parent, and
 * the parser trims it away, so the split always sees three segments.
 */
package org.gardavan.moz.util;

import java.security.GeneralSecurityException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.flink.api.java.DataSet;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.gardavan.datax.sd.GeneralRowSet;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.moz.MozDataPointer;
import org.gardavan.moz.MozDataPointerType;
import org.gardavan.util.encrypt.AesSecurity;
import org.gardavan.wangee.job.RunningState;

public abstract class OperatorHelper {

    // Captures the encoded operator name inside the parentheses that precede " ->"
    public static Pattern namePattern = Pattern.compile(".*\\(([^\\)]+)\\)\\s->.*");

    /**
     * An empty list gives null, and a single element is returned unchanged. Otherwise only the
     * first pointer's type is checked: DATASET and DATASTREAM get their own paths, and every other
     * type falls through to the row set merge.
     */
    public static MozDataPointer union(List<MozDataPointer> mozDataPointers) {
        if (mozDataPointers.size() == 0) {
            return null;
        }

        if (mozDataPointers.size() == 1) {
            return mozDataPointers.get(0);
        }

        MozDataPointerType pointerType = mozDataPointers.get(0).getPointerType();
        if (pointerType == MozDataPointerType.DATASET) {
            return unionDataSetPointers(mozDataPointers);
        } else if (pointerType == MozDataPointerType.DATASTREAM) {
            return unionDataStreamPointers(mozDataPointers);
        }

        return unionRowSetPointers(mozDataPointers);
    }

    /**
     * Folds union left to right, starting from the first pointer's data set. The result keeps the
     * first pointer's column metadata.
     */
    protected static MozDataPointer unionDataSetPointers(List<MozDataPointer> mozDataPointers) {
        DataSet dataSet = null;
        for (MozDataPointer mozDataPointer : mozDataPointers) {
            if (dataSet == null) {
                dataSet = mozDataPointer.getDataSet();
                continue;
            }
            dataSet = dataSet.union(mozDataPointer.getDataSet());
        }

        return new MozDataPointer(mozDataPointers.get(0).getColumnSetMetadata(), dataSet);
    }

    /**
     * Same left fold as the data set case, but using DataStream.union. The result carries the
     * first pointer's column metadata.
     */
    protected static MozDataPointer unionDataStreamPointers(List<MozDataPointer> mozDataPointers) {
        DataStream dataStream = null;
        for (MozDataPointer mozDataPointer : mozDataPointers) {
            if (dataStream == null) {
                dataStream = mozDataPointer.getDataStream();
                continue;
            }
            dataStream = dataStream.union(mozDataPointer.getDataStream());
        }

        return new MozDataPointer(mozDataPointers.get(0).getColumnSetMetadata(), dataStream);
    }

    /**
     * Rows are gathered into a new GeneralRowSet named and shaped like the first pointer's row
     * set, so addAll appends to that new set and not to the first input.
     */
    protected static MozDataPointer unionRowSetPointers(List<MozDataPointer> mozDataPointers) {
        RowSet rowSet = null;
        for (MozDataPointer mozDataPointer : mozDataPointers) {
            if (rowSet == null) {
                rowSet = mozDataPointer.getRowSet();
                rowSet = new GeneralRowSet(rowSet.getName(), rowSet.getColumnSetMetadata());
                rowSet.addAll(mozDataPointer.getRowSet());
                continue;
            }

            rowSet.addAll(mozDataPointer.getRowSet());
        }

        return new MozDataPointer(mozDataPointers.get(0).getColumnSetMetadata(), rowSet);
    }

    /**
     * Empty gives null, one set is returned as is, and more are folded left to right with union.
     */
    public static DataSet unionDataSets(List<DataSet> dataSetList) {
        if (dataSetList.size() == 0) {
            return null;
        }

        if (dataSetList.size() == 1) {
            return dataSetList.get(0);
        }

        DataSet dataSet = null;
        for (DataSet ds : dataSetList) {
            if (dataSet == null) {
                dataSet = ds;
                continue;
            }
            dataSet = dataSet.union(ds);
        }

        return dataSet;
    }

    /**
     * If encryption throws GeneralSecurityException, the unencrypted spliced name is returned. The
     * bytes come from getBytes with the platform default charset.
     */
    public static String buildOperatorName(String id, String[] portNames, String parentId) {
        String operatorName = spliceOperatorName(id, portNames, parentId);
        try {
            return AesSecurity.defaultInstantce.encrypt(operatorName.getBytes());
        } catch (GeneralSecurityException e) {
            // ignore
        }

        return operatorName;
    }

    /**
     * Example: id "a", ports {"p1","p2"} and a null parent give "a|p1,p2| ". A null port array
     * gives "a| |..." while an empty array gives "a||...".
     */
    protected static String spliceOperatorName(String id, String[] portNames, String parentId) {
        StringBuilder sbud = new StringBuilder();
        sbud.append(id);
        sbud.append('|');
        if (portNames != null) {
            for (int i = 0; i < portNames.length; i++) {
                if (i != 0) {
                    sbud.append(',');
                }
                sbud.append(portNames[i]);
            }
        } else {
            sbud.append(" ");
        }
        sbud.append('|');
        if (parentId != null && !parentId.isEmpty()) {
            sbud.append(parentId);
        } else {
            sbud.append(" ");
        }
        return sbud.toString();
    }

    /**
     * Returns null when no name can be extracted or the split does not give exactly three parts.
     * Otherwise it returns an Object[3]: the id String, the String[] of ports or null, and the
     * parent String or null.
     */
    public static Object[] parseOperatorName(String operatorName) {
        String name = decryptOperatorName(operatorName);
        if (name == null) {
            return null;
        }

        // String.split drops trailing empty strings, so "a|x|" would give only two segments; the
        // space written for a missing parent prevents this.
        String[] segs = name.split("\\|");
        if (segs.length != 3) {
            return null;
        }

        for (int i = 0; i < segs.length; i++) {
            segs[i] = segs[i].trim();
        }

        Object[] objects = new Object[segs.length];
        objects[0] = segs[0];
        if (segs[1].length() > 0) {
            objects[1] = segs[1].split(",");
        }

        if (segs[2].length() > 0) {
            objects[2] = segs[2];
        }

        return objects;
    }

    /**
     * If decryption throws GeneralSecurityException, the raw captured text is returned, so a name
     * that was never encrypted can still be split.
     */
    protected static String decryptOperatorName(String name) {
        Matcher matcher = namePattern.matcher(name);
        if (!matcher.find()) {
            return null;
        }

        String n = matcher.group(1);
        if (n.isEmpty()) {
            return null;
        }

        try {
            return new String(AesSecurity.defaultInstantce.decrypt(n));
        } catch (GeneralSecurityException e) {
            // ignore
        }

        return n;
    }

    /**
     * Returns FINISHED for every input, including null.
     */
    public static RunningState toRunningState(String status) {
        return RunningState.FINISHED;
    }
}
