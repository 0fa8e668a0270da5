package ce.com.cenewbluesdk.entity.k6;

import java.io.Serializable;

/** A command from the watch, known by its type byte. */
public class K6_DATA_TYPE_NAVIGATION implements Serializable {
    private int cmd_type;

    public void setCmd_type(int cmd_type) {
        this.cmd_type = cmd_type;
    }
}
