// Stand-in for the maker's engine library: operator helpers.
package org.gardavan.sengee.util;

import org.gardavan.base.types.ObjectType;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.sengee.op.Operator;

public abstract class OperatorUtils {
    /**
     * The columns of a pazo row set: one cell holding the operator itself.
     */
    public static ColumnSetMetadata createPazoMetadata() {
        GeneralColumnMetadata column = new GeneralColumnMetadata("operator");
        column.setType(new ObjectType(Operator.class));
        ColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata("/pazo");
        columnSetMetadata.addColumn(column);
        return columnSetMetadata;
    }
}
