/*
 * Empty type that declares no fields, methods or constructors of its own.
 */
package com.example.blesdk.bean.sync;

public class SportHrItemBean {
}
