// Stand-in for the maker's engine library: a plain IOAction bean.
package org.gardavan.sengee.io;

public class GeneralIOAction implements IOAction {
    private final IOType ioType;
    private final IOEntity ioEntity;
    private String operatorId;
    private String operatorName;
    private String fromOperatorId;
    private String processGraphId;
    private String processJobId;
    private String processTaskId;
    private long size;
    private int count;

    public GeneralIOAction(IOType ioType, IOEntity ioEntity) {
        this.ioType = ioType;
        this.ioEntity = ioEntity;
    }

    @Override
    public IOType getIoType() {
        return ioType;
    }

    @Override
    public IOEntity getIoEntity() {
        return ioEntity;
    }

    @Override
    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    @Override
    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    @Override
    public String getFromOperatorId() {
        return fromOperatorId;
    }

    public void setFromOperatorId(String fromOperatorId) {
        this.fromOperatorId = fromOperatorId;
    }

    @Override
    public String getProcessGraphId() {
        return processGraphId;
    }

    public void setProcessGraphId(String processGraphId) {
        this.processGraphId = processGraphId;
    }

    @Override
    public String getProcessJobId() {
        return processJobId;
    }

    public void setProcessJobId(String processJobId) {
        this.processJobId = processJobId;
    }

    @Override
    public String getProcessTaskId() {
        return processTaskId;
    }

    public void setProcessTaskId(String processTaskId) {
        this.processTaskId = processTaskId;
    }

    @Override
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("IOAction[").append(ioType);
        sb.append(" task=").append(processTaskId);
        sb.append(" job=").append(processJobId);
        sb.append(" graph=").append(processGraphId);
        sb.append(" operator=").append(operatorId).append('(').append(operatorName).append(')');
        sb.append(" from=").append(fromOperatorId);
        if (ioEntity != null) {
            sb.append(" media=").append(ioEntity.getMediaType());
            sb.append(" entityType=").append(ioEntity.getEntityType());
            sb.append(" location=").append(ioEntity.getLocation());
            if (ioEntity.getColumnSetMetadata() != null) {
                sb.append(" columns=").append(ioEntity.getColumnSetMetadata().getColumnsCount());
            }
        }
        sb.append(" count=").append(count);
        sb.append(" size=").append(size);
        sb.append(']');
        return sb.toString();
    }
}
