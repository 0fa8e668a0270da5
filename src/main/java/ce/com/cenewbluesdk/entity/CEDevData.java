package ce.com.cenewbluesdk.entity;

/**
 * One K6 frame: direction (cmd), data type, bytes per item, item count and payload. Its on-air
 * form is K6Protocol's.
 */
public class CEDevData {
    private int cmd;
    private int dataType;
    private int itemL;
    private int itemNumber;
    private byte[] data = new byte[0];

    public CEDevData(int cmd, int dataType) {
        this.cmd = cmd;
        this.dataType = dataType;
    }

    public int getCmd() {
        return cmd;
    }

    public int getDataType() {
        return dataType;
    }

    public int getItemL() {
        return itemL;
    }

    public void setItemL(int itemL) {
        this.itemL = itemL;
    }

    public int getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(int itemNumber) {
        this.itemNumber = itemNumber;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
