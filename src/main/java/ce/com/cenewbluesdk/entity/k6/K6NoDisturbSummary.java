/*
 * Serializable holder pairing an int swit value with an ArrayList of K6_NoDisturb entries; the
 * constructor and setters keep the given list reference as it is, with no copying or null check.
 */
package ce.com.cenewbluesdk.entity.k6;

import java.io.Serializable;
import java.util.ArrayList;

public class K6NoDisturbSummary implements Serializable {

    private int swit;
    ArrayList<K6_NoDisturb> list;


    public K6NoDisturbSummary(int swit, ArrayList<K6_NoDisturb> list) {
        this.swit = swit;
        this.list = list;
    }

    public int getSwit() {
        return swit;
    }

    public void setSwit(int swit) {
        this.swit = swit;
    }

    public ArrayList<K6_NoDisturb> getList() {
        return list;
    }

    public void setList(ArrayList<K6_NoDisturb> list) {
        this.list = list;
    }
}
