/*
 * Holds a contact name and a contact number as strings, each returned unchanged by its getter.
 */
package com.example.blesdk.bean.function;

public class AddressBookBean {
    private String contactName;
    private String contactNum;

    public String getContactName() {
        return contactName;
    }

    public String getContactNum() {
        return contactNum;
    }
}
