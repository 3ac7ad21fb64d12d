/*
 * beginUpload builds the whole multipart body in memory before it creates any request. It then
 * wraps that body in an anonymous Volley Request, whose getBody returns the array and whose
 * parseNetworkResponse turns the reply into a bean or an error. After that, Volley calls
 * deliverResponse or the error listener. The request goes onto the queue held by XRequest,
 * uncached and sent once. A body that cannot be built is reported through uploadFail before
 * beginUpload returns, and no request is made.
 */
package dalnovex.xiaoli.jiarebang.utils.uploadmultipleimage;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.itboye.pondteam.utils.Const;
import com.itboye.pondteam.volley.XRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import dalnovex.xiaoli.jiarebang.beans.UploadImageBean;

/**
 * Uploads image files to the API: one multipart/form-data POST to Const.API_URL with the fields
 * method=uploadImage, uid and type (what the images are for: "bbs", "other") and each file under the
 * given field name. The answer {"code":0,"msg":…,"data":[{"id":…},…]} is handed to uploadSuccess as an
 * UploadImageBean (data: the stored images' ids, in the order sent); a non-zero code, an unreadable
 * answer, an unreadable file or a network error goes to uploadFail.
 */
public class UploadImageUtils {

    /**
     * A body build failure calls uploadFail synchronously; any other outcome comes back through
     * the Volley request.
     */
    public interface UploadResult {
        void uploadSuccess(UploadImageBean response);

        void uploadFail(VolleyError error);
    }

    /**
     * uid and type are sent as form fields in every upload from this instance; a null value is
     * sent as an empty field.
     */
    private final String uid;
    private final String type;

    public UploadImageUtils(String uid, String type) {
        this.uid = uid;
        this.type = type;
    }

    public void beginUpload(String field, ArrayList<File> files, final UploadResult result) {
        // The same boundary string goes into both the Content-Type header and every delimiter in
        // the body, so the two must be built from this one value.
        final String boundary = "----upload" + System.currentTimeMillis();
        final byte[] body;
        try {
            // The body holds every file's full content at once, so the memory used grows with the
            // total file size.
            body = buildBody(boundary, field, files);
        } catch (IOException e) {
            result.uploadFail(new VolleyError(e));
            return;
        }
        Request<UploadImageBean> request = new Request<UploadImageBean>(Request.Method.POST, Const.API_URL,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        result.uploadFail(error);
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            protected Response<UploadImageBean> parseNetworkResponse(NetworkResponse response) {
                // The reply is always decoded as UTF-8, whatever charset the response headers
                // declare.
                String text = new String(response.data, StandardCharsets.UTF_8);
                try {
                    JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                    // A missing "code" throws a NullPointerException, which the catch below turns
                    // into a ParseError. For example, {"code":1,"msg":"full"} gives
                    // VolleyError("full"), and a missing or null msg gives the whole reply text
                    // instead.
                    if (json.get("code").getAsInt() != 0) {
                        String msg = json.has("msg") && !json.get("msg").isJsonNull()
                                ? json.get("msg").getAsString() : text;
                        return Response.error(new VolleyError(msg));
                    }
                    // LONG_OR_DOUBLE makes a number in an untyped field come out as a Long when it
                    // is integral, so an id of 12 stays 12 and does not become 12.0. The cache
                    // entry is null, which matches setShouldCache(false).
                    return Response.success(new GsonBuilder()
                            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                            .fromJson(json, UploadImageBean.class), null);
                } catch (RuntimeException e) {
                    // This catches JSON syntax errors, a reply that is not a JSON object, and a
                    // missing code.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(UploadImageBean response) {
                result.uploadSuccess(response);
            }
        };
        request.setShouldCache(false);
        // The timeout is 30 s with zero retries, so the upload is never resent; the backoff
        // multiplier has no effect with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        // Because the queue is shared, cancelAll on XRequest's queue also cancels this upload, and
        // then neither callback is called.
        XRequest.getQueue().add(request);
    }

    private byte[] buildBody(String boundary, String field, ArrayList<File> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeText(out, boundary, "method", "uploadImage");
        writeText(out, boundary, "uid", uid);
        writeText(out, boundary, "type", type);
        for (File file : files) {
            // The content type is guessed from the file extension, for example "a.jpg" gives
            // image/jpeg; an unknown extension falls back to octet-stream.
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            if (contentType == null) {
                contentType = "application/octet-stream";
            }
            // Every file part repeats the same field name, so the server receives the files as one
            // list in the order given.
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + field + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: " + contentType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at end of file, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            // The CRLF ends this part's data before the next delimiter begins.
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The trailing "--" marks the closing delimiter, after which no more parts follow.
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream out, String boundary, String name, String value)
            throws IOException {
        out.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + (value == null ? "" : value) + "\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
