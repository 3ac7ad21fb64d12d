package com.itboye.pondteam.volley;

/**
 * One answer of the API as the presenters hand it to their observers: the reply's code (0 = success),
 * its msg, its data (already parsed to the bean the caller casts to) and the event name that tells the
 * observer which request it answers.
 */
public class ResultEntity {

    private final int code;
    private final String msg;
    private final Object data;
    private final String eventType;

    public ResultEntity(int code, String msg, Object data, String eventType) {
        this.code = code;
        this.msg = msg;
        this.data = data;
        this.eventType = eventType;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }

    public String getEventType() {
        return eventType;
    }

    @Override
    public String toString() {
        return "ResultEntity{code=" + code + ", msg=" + msg + ", eventType=" + eventType + ", data=" + data + "}";
    }
}
