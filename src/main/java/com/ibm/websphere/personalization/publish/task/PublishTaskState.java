package com.ibm.websphere.personalization.publish.task;

/**
 * The state of a publish task on the source system. A task begins not started, runs, and ends
 * completed, failed or cancelled. The constants are compared by identity; toString gives the
 * name of the constant.
 */
public class PublishTaskState {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    /** the name of the state */
    private String _state = null;

    /**
     * Creates a new task state
     * @param stateName the name
     */
    private PublishTaskState(final String stateName) {
        _state = stateName;
    }

    /**
     * @return the name of the state
     */
    public String toString() {
        return _state;
    }

    /** the task has been created but its thread has not started it yet */
    public static final PublishTaskState SOURCE_NOT_STARTED = new PublishTaskState("SOURCE_NOT_STARTED");

    /** the task is sending its data to the target */
    public static final PublishTaskState SOURCE_RUNNING = new PublishTaskState("SOURCE_RUNNING");

    /** the target committed the data of the task */
    public static final PublishTaskState SOURCE_COMPLETED = new PublishTaskState("SOURCE_COMPLETED");

    /** the task failed */
    public static final PublishTaskState SOURCE_FAILED = new PublishTaskState("SOURCE_FAILED");

    /** the task was released before it ended */
    public static final PublishTaskState SOURCE_CANCELLED = new PublishTaskState("SOURCE_CANCELLED");
}
