/*
 * Prints every row that reaches this operator's input to standard output under the Flink batch
 * engine. outputData checks the pointer type and picks a printer. A Flink DataSet is collected to
 * the client and printed as name:value pairs joined by semicolons. Any other pointer is read as an
 * in-memory RowSet and printed with the operator alias as a prefix, pairs joined by commas.
 * presetAttributes and operatorInitialize are empty, so the operator keeps no state of its own.
 */
package org.gardavan.moz.op;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.java.DataSet;
import org.apache.flink.types.Row;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.flowx.annotation.Port;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.moz.MozDataPointer;
import org.gardavan.moz.MozDataPointerType;
import org.gardavan.moz.engine.EngineConstants;
import org.gardavan.moz.engine.EngineContext;
import org.gardavan.sengee.annotation.OpDefiner;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@OpDefiner(name = "ConsoleOutput", type = "Debug", version = "1.0", computionFramework = EngineConstants.MOZ_BATCH_ENGINE_NAME, inputPorts = @Port(name = "inport", flowDataType = "/", option = false), outputPorts = {})
public class MozBatchConsoleOutputOperator extends BaseOutputOperator {

	private static Logger logger = LoggerFactory
			.getLogger(MozBatchConsoleOutputOperator.class);

	public MozBatchConsoleOutputOperator(FlowNodeMetadata operatorMetadata,
			FlowNode parent, EngineContext engineContext) {
		super(operatorMetadata, parent, engineContext);
	}

	@Override
	protected void presetAttributes(GroupParameter groupParameter) {
	}

	@Override
	protected void operatorInitialize(Map<FlowPort, RowSet> resMap) {
	}

	@Override
	protected void outputData(MozDataPointer mozDataPointer) {
		// Every pointer type other than DATASET falls to the RowSet branch, so such a pointer must
		// still return a RowSet from getRowSet.
		if (mozDataPointer.getPointerType() == MozDataPointerType.DATASET){
			DataSet dataSet = mozDataPointer.getDataSet();
			printDataSet(mozDataPointer.getColumnSetMetadata(), dataSet);
		} else {
			printRowSet(mozDataPointer.getRowSet());
		}

	}

	protected void printRowSet(RowSet rowSet){
		for (int i = 0; i < rowSet.getRowsCount(); i++){
			Serializable[] row = rowSet.getRow(i);
			StringBuffer sbuf=new StringBuffer();
			sbuf.append(alias);
			sbuf.append(": ");
			int j=0;
			for (ColumnMetadata column : rowSet.getColumnSetMetadata().getColumns()){
				// A comma goes before each column except the first: columns col1, col2 with row
				// [3, "a"] print as "alias: col1:3,col2:a".
				if (j != 0){
					sbuf.append(',');
				}
				sbuf.append(column.getName());
				sbuf.append(':');
				// j walks the row in the same order as the metadata columns, so the row must have
				// at least as many values as there are columns.
				sbuf.append(row[j++]);
			}
			System.out.println(sbuf.toString());
		}
	}

	protected void printDataSet(ColumnSetMetadata columnSetMetadata, DataSet dataSet){
		try{
			// collect() executes the batch job at once and loads every row into client memory
			// before anything is printed.
			List<Row> rows = dataSet.collect();
			for (Row row:rows){
				StringBuilder sbud=new StringBuilder();
				int i=0;
				for (ColumnMetadata columnMetadata:columnSetMetadata.getColumns()){
					if (i != 0){
						sbud.append(";");
					}
					sbud.append(columnMetadata.getName());
					sbud.append(":");
					// Field i is paired with metadata column i by position, so the DataSet rows
					// must follow the metadata's column order.
					sbud.append(row.getField(i++));
				}
				System.out.println(sbud.toString());
			}

		}catch (Exception e){
			// Failures are printed to stderr and rethrown to the caller.
			e.printStackTrace();
			// The checked exception from collect() is wrapped in an unchecked one so the calling
			// flow stops.
			throw new OperationRuntimeException(e);
		}

	}

}
