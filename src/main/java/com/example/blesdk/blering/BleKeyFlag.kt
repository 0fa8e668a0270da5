/*
 * Maps each command type to the one-byte code found in a frame's key-flag field.
 */
package com.example.blesdk.blering

/**
 * 基础Key指令，表示命令的类型
 */
enum class BleKeyFlag(private val code: Int) {
    UPDATE(0x00),
    READ(0x10),
    READ_CONTINUE(0x11),
    CREATE(0x20),
    DELETE(0x30),
    NONE(0xff);


    fun getCode(): Int {
        return code
    }

}
