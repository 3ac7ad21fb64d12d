package com.itboye.pondteam.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import dalnovex.xiaoli.jiarebang.app.App;

/**
 * One API request of a presenter: an HTTP POST, form-urlencoded, of the field method=&lt;method name&gt;
 * plus each named argument (null arguments are left out). The answer is JSON {"code":int,"msg":String,
 * "data":any}; code 0 is success. The result reaches the callback on the main thread (Volley delivers
 * there) as a ResultEntity:
 * <ul>
 * <li>success: code 0, msg, data parsed by Gson to dataType (or to plain maps/lists/strings when
 * dataType is null), event = the caller's own event name when it is non-empty, else successEvent;</li>
 * <li>failure (code != 0): that code and msg, data = the answer's data or else msg, event = failEvent;</li>
 * <li>network error or an unreadable answer: code -1, msg from the error, event = failEvent.</li>
 * </ul>
 */
public class XRequest {

    /** Receives the result of one request (the presenter passes it on to its observers). */
    public interface Callback {
        void onResult(ResultEntity entity);
    }

    private static RequestQueue queue;

    /** Whole numbers stay whole (Long) when data is parsed without a bean type. */
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    /** The app's one request queue, built on first use. */
    public static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(App.getInstance());
        }
        return queue;
    }

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public XRequest(String url, String method) {
        this.url = url;
        params.put("method", method);
    }

    /** Adds a form field; a null value is not sent, a whole double is sent without ".0". */
    public XRequest param(String name, Object value) {
        if (value == null) {
            return this;
        }
        if ((value instanceof Double || value instanceof Float)
                && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue())) {
            value = (long) ((Number) value).doubleValue();
        }
        params.put(name, String.valueOf(value));
        return this;
    }

    /**
     * Sends the request.
     *
     * @param dataType     type the data of a successful answer is parsed to; null keeps it as parsed JSON
     * @param ownEvent     the caller's own event name (may be null or "")
     * @param successEvent the method's success event name
     * @param failEvent    the method's fail event name
     */
    public void send(final Type dataType, String ownEvent, String successEvent, final String failEvent,
                     final Callback callback) {
        final String okEvent = ownEvent != null && !ownEvent.isEmpty() ? ownEvent : successEvent;
        Request<String> request = new Request<String>(Request.Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResult(new ResultEntity(-1, errorMessage(error), errorMessage(error), failEvent));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new String(response.data, StandardCharsets.UTF_8), null);
            }

            @Override
            protected void deliverResponse(String response) {
                callback.onResult(parse(response, dataType, okEvent, failEvent));
            }
        };
        request.setShouldCache(false);
        // One attempt only: a repeated POST would apply a setting or add a post twice.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        getQueue().add(request);
    }

    /** Turns the answer text into a ResultEntity as the class comment says. */
    static ResultEntity parse(String body, Type dataType, String okEvent, String failEvent) {
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            int code = json.get("code").getAsInt();
            JsonElement msgJson = json.get("msg");
            String msg = msgJson == null || msgJson.isJsonNull() ? "" : msgJson.getAsString();
            JsonElement data = json.get("data");
            if (data == null) {
                data = com.google.gson.JsonNull.INSTANCE;
            }
            if (code != 0) {
                Object failData = data.isJsonNull() ? msg : GSON.fromJson(data, Object.class);
                return new ResultEntity(code, msg, failData, failEvent);
            }
            Object value = dataType == null ? GSON.fromJson(data, Object.class) : GSON.fromJson(data, dataType);
            return new ResultEntity(0, msg, value, okEvent);
        } catch (RuntimeException e) {
            String msg = "数据解析失败: " + e.getMessage();
            return new ResultEntity(-1, msg, msg, failEvent);
        }
    }

    /** Text of a network error: its message, else the HTTP status, else its class. */
    public static String errorMessage(VolleyError error) {
        if (error.getMessage() != null) {
            return error.getMessage();
        }
        if (error.networkResponse != null) {
            return "HTTP " + error.networkResponse.statusCode;
        }
        return error.toString();
    }
}
