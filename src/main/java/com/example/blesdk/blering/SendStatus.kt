/*
 * Holds the state of a send: WAIT, SENDING or FINISH.
 */
package com.example.blesdk.blering

enum class SendStatus {
    WAIT,SENDING,FINISH
}
