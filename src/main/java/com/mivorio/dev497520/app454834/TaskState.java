/*
 * Five states a task can be in, from pending to cancelled.
 */
package com.mivorio.dev497520.app454834;

enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
