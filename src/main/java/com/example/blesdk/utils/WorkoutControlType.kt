/*
 * Maps workout control codes 1 to 4 to states and back. Begin, Continue and Pause count as
 * running; Finish does not.
 */
package com.example.blesdk.utils

enum class WorkoutControlType(val value: Int) {
    Workout_Begin(1),
    Workout_Continue(2),
    Workout_Pause(3),
    Workout_Finish(4);

    fun isInRunning(): Boolean {
        return Workout_Begin.value <= value && value < Workout_Finish.value
    }

    companion object {

        /**
         * Codes outside 1 to 4, such as 0, return null.
         */
        fun fromValue(value: Int): WorkoutControlType? {
            values().forEach {
                if (it.value == value) {
                    return it
                }
            }
            return null
        }
    }
}
