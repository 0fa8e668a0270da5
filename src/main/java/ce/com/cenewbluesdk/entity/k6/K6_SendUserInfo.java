/*
 * Serialises the wearer's profile into one USER_INFO frame, writing each field with a fixed width
 * in the order of the layout.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.entity.BaseData;
import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.proxy.K6Protocol;
import ce.com.cenewbluesdk.uitl.ByteUtil;

import java.io.ByteArrayOutputStream;

/** The wearer: [user id][sex][age][height cm u16][weight kg u16][stride cm]. */
public class K6_SendUserInfo extends BaseData {
    private final int userId;
    private final int sex;
    private final int age;
    private final int height;
    private final int weight;
    private final int stride;

    public K6_SendUserInfo(int userId, int sex, int age, int height, int weight, int stride) {
        this.userId = userId;
        this.sex = sex;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.stride = stride;
    }

    @Override
    public CEDevData toCEDevData() {
        // The fields take 1 + 1 + 1 + 2 + 2 + 1 = 8 bytes. Values too wide for their field are
        // narrowed by ByteUtil.put.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteUtil.put(out, userId, 1);
        ByteUtil.put(out, sex, 1);
        ByteUtil.put(out, age, 1);
        ByteUtil.put(out, height, 2);
        ByteUtil.put(out, weight, 2);
        ByteUtil.put(out, stride, 1);
        return frame(K6Protocol.USER_INFO, out.toByteArray());
    }
}
