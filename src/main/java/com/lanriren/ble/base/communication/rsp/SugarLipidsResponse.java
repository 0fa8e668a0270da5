package com.lanriren.ble.base.communication.rsp;

/** The parser registered for the sugar/lipids/temperature setting command. */
public class SugarLipidsResponse extends BloodSugarLipidsSettingRsp {
}
