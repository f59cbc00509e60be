/*
 * Prints incoming data to standard output under the Flink stream engine. outputData picks one of
 * three printers by pointer type. Streams and DataSets go to Flink's own print(), so the column
 * metadata passed in is not used and the output follows Row's own formatting. Any other pointer is
 * treated as an in-memory RowSet and printed in-process as alias-prefixed name:value pairs. The
 * operator has no setup or state of its own.
 */
package org.gardavan.moz.op;

import java.io.Serializable;
import java.util.Map;

import org.apache.flink.api.java.DataSet;
import org.apache.flink.streaming.api.datastream.DataStream;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@OpDefiner(name = "ConsoleOutput", type = "Debug", version = "1.0", computionFramework = EngineConstants.MOZ_STREAM_ENGINE_NAME, inputPorts = @Port(name = "inport", flowDataType = "/", option = false), outputPorts = {})
public class MozConsoleOutputOperator extends BaseOutputOperator {

	private static Logger logger = LoggerFactory
			.getLogger(MozConsoleOutputOperator.class);

	public MozConsoleOutputOperator(FlowNodeMetadata operatorMetadata,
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
		// DATASTREAM is checked first, then DATASET. Every other type goes to the RowSet branch.
		if (mozDataPointer.getPointerType() == MozDataPointerType.DATASTREAM) {
			DataStream dataStream = mozDataPointer.getDataStream();
			printDataStream(mozDataPointer.getColumnSetMetadata(), dataStream);
		} else if (mozDataPointer.getPointerType() == MozDataPointerType.DATASET){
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
			// A row [3, "a"] under columns col1, col2 prints as "alias: col1:3,col2:a".
			sbuf.append(alias);
			sbuf.append(": ");
			int j=0;
			for (ColumnMetadata column : rowSet.getColumnSetMetadata().getColumns()){
				if (j != 0){
					sbuf.append(',');
				}
				sbuf.append(column.getName());
				sbuf.append(':');
				// Values are taken by position, so each row needs at least one value per metadata
				// column.
				sbuf.append(row[j++]);
			}
			System.out.println(sbuf.toString());
		}
	}

	protected void printDataStream(ColumnSetMetadata columnSetMetadata, DataStream dataStream){
		// print() only adds a sink to the stream graph. Nothing appears until the stream
		// environment is executed.
		dataStream.print();
	}

	protected void printDataSet(ColumnSetMetadata columnSetMetadata, DataSet dataSet){
		try{
			// DataSet.print() runs the batch job right away and prints the rows on the client.
			dataSet.print();
		}catch (Exception e){
			// The error is printed and not rethrown, so the flow goes on after a failed print.
			e.printStackTrace();
		}

	}

}
