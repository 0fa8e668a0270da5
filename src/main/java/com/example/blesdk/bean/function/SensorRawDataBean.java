/*
 * Holds one batch of raw sensor samples (a type code, a timestamp, three integer sample lists and
 * a list of three-axis acceleration items) and moves it between processes as a Parcelable.
 * writeToParcel emits the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so the two must change together. The nested
 * AccRawItem is itself Parcelable, which lets writeList store each acceleration entry and readList
 * rebuild it. Both constructors start every list empty, so a new or unparcelled bean holds no null
 * list unless a setter puts one in.
 */
package com.example.blesdk.bean.function;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SensorRawDataBean implements Parcelable {
    private int type;
    private long timestamp;
    private List<Integer> ppgDataList; // PPG origin data
    private List<AccRawItem> accDataList; // Acceleration data
    private List<Integer> ppgRedDataList; // PPG Red light original data
    private List<Integer> irDataList; // Infrared data

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns the stored list itself rather than a copy, so appending to it changes this bean and
     * what a later writeToParcel sends.
     */
    public List<Integer> getPpgDataList() {
        return ppgDataList;
    }

    public void setPpgDataList(List<Integer> ppgDataList) {
        this.ppgDataList = ppgDataList;
    }

    public List<AccRawItem> getAccDataList() {
        return accDataList;
    }

    public void setAccDataList(List<AccRawItem> accDataList) {
        this.accDataList = accDataList;
    }

    public List<Integer> getPpgRedDataList() {
        return ppgRedDataList;
    }

    public void setPpgRedDataList(List<Integer> ppgRedDataList) {
        this.ppgRedDataList = ppgRedDataList;
    }

    public List<Integer> getIrDataList() {
        return irDataList;
    }

    public void setIrDataList(List<Integer> irDataList) {
        this.irDataList = irDataList;
    }

    /**
     * Starting with empty lists lets callers append samples straight away and makes toString print
     * [] rather than null.
     */
    public SensorRawDataBean() {
        this.ppgDataList = new ArrayList<>();
        this.accDataList = new ArrayList<>();
        this.ppgRedDataList = new ArrayList<>();
        this.irDataList = new ArrayList<>();
    }

    /**
     * Reads in exactly the order writeToParcel writes: int type, long timestamp, then the PPG,
     * acceleration, red-light and infrared lists. Swapping two steps on one side only would shift
     * every later value.
     */
    protected SensorRawDataBean(Parcel in) {
        this.type = in.readInt();
        this.timestamp = in.readLong();
        this.ppgDataList = new ArrayList<>();
        in.readList(this.ppgDataList, Integer.class.getClassLoader());
        this.accDataList = new ArrayList<>();
        // The acceleration list holds Parcelable objects, so the reader needs a class loader that
        // can find AccRawItem; the Integer lists use the Integer loader.
        in.readList(this.accDataList, AccRawItem.class.getClassLoader());
        this.ppgRedDataList = new ArrayList<>();
        in.readList(this.ppgRedDataList, Integer.class.getClassLoader());
        this.irDataList = new ArrayList<>();
        in.readList(this.irDataList, Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeLong(this.timestamp);
        // writeList tags each element with its type, so Integer values and AccRawItem objects can
        // both go through this one call.
        dest.writeList(this.ppgDataList);
        dest.writeList(this.accDataList);
        dest.writeList(this.ppgRedDataList);
        dest.writeList(this.irDataList);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public static final Creator<SensorRawDataBean> CREATOR = new Creator<SensorRawDataBean>() {
        @Override
        public SensorRawDataBean createFromParcel(Parcel in) {
            return new SensorRawDataBean(in);
        }

        @Override
        public SensorRawDataBean[] newArray(int size) {
            return new SensorRawDataBean[size];
        }
    };

    @Override
    public String toString() {
        return "SensorRawDataBean{" +
                "type=" + type +
                ", timestamp=" + timestamp +
                ", ppgDataList=" + ppgDataList +
                ", accDataList=" + accDataList +
                ", ppgRedDataList=" + ppgRedDataList +
                ", irDataList=" + irDataList +
                '}';
    }

    /**
     * One acceleration sample with x, y and z as plain ints, written and read as three ints in x,
     * y, z order.
     */
    public static class AccRawItem implements Parcelable {
        private int x;
        private int y;
        private int z;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getZ() {
            return z;
        }

        public void setZ(int z) {
            this.z = z;
        }

        public AccRawItem() {
        }

        public AccRawItem(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        protected AccRawItem(Parcel in) {
            this.x = in.readInt();
            this.y = in.readInt();
            this.z = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.x);
            dest.writeInt(this.y);
            dest.writeInt(this.z);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AccRawItem> CREATOR = new Creator<AccRawItem>() {
            @Override
            public AccRawItem createFromParcel(Parcel in) {
                return new AccRawItem(in);
            }

            @Override
            public AccRawItem[] newArray(int size) {
                return new AccRawItem[size];
            }
        };

        @Override
        public String toString() {
            return "AccRawItem{" +
                    "x=" + x +
                    ", y=" + y +
                    ", z=" + z +
                    '}';
        }
    }
}
