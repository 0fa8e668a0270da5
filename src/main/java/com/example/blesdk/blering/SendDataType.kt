/*
 * Lists the kinds of send; the inline comments say how replies to each are handled.
 */
package com.example.blesdk.blering

enum class SendDataType {
    SET_ACK,
    GET_ACK,
    //有发送、收到回复删除发送、收到回复是返回数据删除返回数据
    GET_DEL_GET_DEL,

    //有发送、收到回复是返回数据删除返回数据
    GET_GET_DEL,
    //有发送、收到返回数据
    GET_GET,

    // 主动addNotify
    ADD_NOTIFY,

    OTHER
}
