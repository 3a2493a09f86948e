/*
 * Implements FormVisitor by POSTing each form over HttpURLConnection, on a new thread per request,
 * and handing the result back through a Handler on the main looper. Both visit overloads end in
 * post: params and fields merge into one ordered map, post encodes and sends that map, and deliver
 * queues the validator that applies. An HTTP 2xx body goes to the first validator; an error status
 * or an IOException becomes text for the second.
 */
package network;

import android.content.Context;
import android.os.Handler;

import contracts.Validator;
import forms.FormVisitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts a form's params and fields, form-encoded, to the endpoint that is the form's name, off the
 * main thread. The answer's body goes to the first validator when the server accepts (HTTP 2xx);
 * otherwise the error's text goes to the second. Both run on the main thread.
 */
public class NetworkClient implements FormVisitor {
    /**
     * Used for both the connect and the read timeout, 15000 ms each. A stalled server raises a
     * SocketTimeoutException, which is an IOException and so reaches the second validator.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final Handler mainHandler;

    public NetworkClient(Context context) {
        // The Handler is bound to the context's main looper, so validators run on the UI thread
        // even though post runs on a worker thread.
        mainHandler = new Handler(context.getMainLooper());
    }

    @Override
    public void visit(String name, Map<String, String> params, Map<String, String> fields,
                      Validator<String> firstValidator, Validator<String> secondValidator) {
        // The copy keeps params ahead of fields. A field with the same key as a param replaces its
        // value but keeps the param's position: params {a=1} with fields {a=2, b=3} are sent as
        // a=2&b=3.
        Map<String, String> values = new LinkedHashMap<>(params);
        values.putAll(fields);
        // Each request starts its own thread. The call returns at once, and the result is only
        // available through the validators.
        new Thread(() -> post(name, values, firstValidator, secondValidator)).start();
    }

    @Override
    public void visit(String name, Map<String, String> params,
                      Validator<String> firstValidator, Validator<String> secondValidator) {
        // Passes an empty field map, so only params are sent.
        visit(name, params, Collections.<String, String>emptyMap(), firstValidator, secondValidator);
    }

    /**
     * True when the error's text shows that the server's certificate was refused.
     */
    public boolean isPinningError(String error) {
        // Looks for the exception class names as they appear in e.toString(), which post delivers
        // as the error text. An "HTTP 4xx…" text matches only if the server's error body happens
        // to contain one of these names.
        return error != null
                && (error.contains("SSLHandshakeException") || error.contains("SSLPeerUnverifiedException"));
    }

    private void post(String endpoint, Map<String, String> values,
                      Validator<String> firstValidator, Validator<String> secondValidator) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> value : values.entrySet()) {
                // Pairs are joined with '&', and both key and value are URL-encoded as UTF-8. A
                // null value is sent empty: {username=mario, email=null} becomes
                // username=mario&email=.
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(value.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value.getValue() == null ? "" : value.getValue(), "UTF-8"));
            }
            // An invalid endpoint throws MalformedURLException, which is an IOException, so it
            // also ends up at the second validator.
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body is written and its stream closed before getResponseCode, which is what
            // sends the request and reads the status.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            // Only 200–299 counts as success. Anything else is reported as "HTTP 404: <body>", or
            // just "HTTP 404" when the connection has no error stream.
            if (status >= 200 && status < 300) {
                deliver(firstValidator, read(connection.getInputStream()));
            } else {
                InputStream error = connection.getErrorStream();
                deliver(secondValidator, "HTTP " + status + (error == null ? "" : ": " + read(error)));
            }
            connection.disconnect();
        } catch (IOException e) {
            // The exception's toString, its class name and message, is the text that
            // isPinningError inspects.
            deliver(secondValidator, e.toString());
        }
    }

    private void deliver(Validator<String> validator, String value) {
        // The validator is posted rather than called, so it runs on the main thread after the
        // worker has moved on.
        mainHandler.post(() -> validator.validate(value));
    }

    private static String read(InputStream in) throws IOException {
        // Closes the stream it is given and reads 4 KB chunks until -1. The whole body is decoded
        // as UTF-8 only at the end, so a multi-byte character split across two chunks still
        // decodes correctly.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
    }
}
