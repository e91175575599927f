// Stand-in for the custom event of the Answers analytics SDK (part of Crashlytics), which is not
// served from a registry here. It keeps the event name and its attributes so Answers can log them.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {

    private final String eventName;
    private final Map<String, String> customAttributes = new LinkedHashMap<String, String>();

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    // Returns the event itself so calls can be chained.
    public CustomEvent putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return eventName + " " + customAttributes;
    }
}
