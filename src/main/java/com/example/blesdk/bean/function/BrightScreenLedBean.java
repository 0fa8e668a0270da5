/*
 * Adds a screen brightness level, starting at 1, to the fields inherited from BaseReminderBean.
 * toString prints only that level.
 */
package com.example.blesdk.bean.function;

/**
 * 亮屏设置
 */
public class BrightScreenLedBean extends BaseReminderBean {

    private int lcdLevel = 1; //屏幕亮度等级

    public int getLcdLevel() {
        return lcdLevel;
    }

    public void setLcdLevel(int lcdLevel) {
        this.lcdLevel = lcdLevel;
    }

    @Override
    public String toString() {
        return "BrightScreenLedBean{" +
                "lcdLevel=" + lcdLevel +
                '}';
    }
}
