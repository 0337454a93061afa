package com.pelvano.event;

/**
 * A message on the event bus: a code (also read as tag/type) and its data.
 */
public class EventMessage {
    private String code;
    private Object data;

    public EventMessage(String code, Object data) {
        this.code = code;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getTag() {
        return code;
    }

    public String getType() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
