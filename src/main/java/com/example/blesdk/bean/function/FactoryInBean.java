/*
 * Holds one integer, open, which its setter stores unchecked.
 */
package com.example.blesdk.bean.function;

public class FactoryInBean {
    private int open;

    public void setOpen(int open) {
        this.open = open;
    }
}
