package com.crashlytics.android.answers;

/** Stand-in for the Answers custom event (no registry serves the Fabric SDK). */
public class CustomEvent extends AnswersEvent<CustomEvent> {
    public CustomEvent(String eventName) {
        put("name", eventName);
    }
}
