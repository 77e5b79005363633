/*
 * Stateless JSON codec shared through INSTANCE, in which every message is UTF-8 JSON text in a
 * ByteBuffer. Encoding wraps Java values with JSONObject.wrap, and decoding passes the parsed tree
 * through unwrap, so callers see only HashMaps, ArrayLists, strings, numbers, booleans and null.
 * Calls and envelopes are told apart only by shape: an object with method and args, or an array
 * whose length picks success or error.
 */
package messaging;

import callback.ResultCallback;

import support.MethodCall;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * JSON codec: a call is {"method": name, "args": arguments}, a success envelope [result] and an
 * error envelope [code, message, details]. Decoded objects are HashMaps and arrays ArrayLists.
 */
public final class DefaultCallCodec implements CallCodec {
    public static final DefaultCallCodec INSTANCE = new DefaultCallCodec();

    @Override
    public ByteBuffer encodeCall(MethodCall call) {
        JSONObject json = new JSONObject();
        try {
            json.put("method", call.payload);
            // A null host is wrapped as JSONObject.NULL, so "args" is still written, with the
            // value null.
            json.put("args", JSONObject.wrap(call.host));
        } catch (JSONException e) {
            // A JSONException here, for example from a NaN or infinite double, is rethrown
            // unchecked, so encodeCall declares no checked exception.
            throw new IllegalArgumentException(e);
        }
        return encode(json);
    }

    @Override
    public MethodCall decodeCall(ByteBuffer message) {
        try {
            JSONObject json = new JSONObject(decode(message));
            // A missing "method" key throws JSONException, which is reported as
            // IllegalArgumentException; a missing "args" becomes null through opt.
            return new MethodCall(13, json.getString("method"), unwrap(json.opt("args")));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid method call", e);
        }
    }

    @Override
    public ByteBuffer encodeSuccess(Object result) {
        // Example: encodeSuccess("ok") gives the bytes of ["ok"]; encodeSuccess(null) gives
        // [null], which still has length 1 and so decodes as a success.
        return encode(new JSONArray().put(JSONObject.wrap(result)));
    }

    @Override
    public ByteBuffer encodeError(String code, String message, Object details) {
        // Always three elements, even when message and details are null, and that length is how
        // decodeEnvelope recognises an error.
        return encode(new JSONArray().put(code).put(JSONObject.wrap(message)).put(JSONObject.wrap(details)));
    }

    @Override
    public void decodeEnvelope(ByteBuffer envelope, ResultCallback callback) {
        try {
            JSONArray json = new JSONArray(decode(envelope));
            // Length alone decides. Any length other than 1 is read as an error, and opt turns
            // missing elements into null. An empty array fails in getString(0) and ends as
            // IllegalArgumentException.
            if (json.length() == 1) {
                callback.success(unwrap(json.opt(0)));
            } else {
                // The message cast throws ClassCastException when element 1 is a number or any
                // other non-string.
                callback.error(json.getString(0), (String) unwrap(json.opt(1)), unwrap(json.opt(2)));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid envelope", e);
        }
    }

    private static ByteBuffer encode(Object json) {
        // toString gives compact JSON text, and ByteBuffer.wrap uses the byte array without
        // copying it.
        return ByteBuffer.wrap(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(ByteBuffer message) {
        // duplicate() decodes through an independent position, so the caller's buffer keeps its
        // position; decoding starts at the current position, not at 0.
        return StandardCharsets.UTF_8.decode(message.duplicate()).toString();
    }

    private static Object unwrap(Object json) throws JSONException {
        // Both Java null and JSONObject.NULL become null, so callers never see the JSON null
        // marker.
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        // Recurses into arrays and objects; for example, {"a":[1,null]} becomes a HashMap that
        // maps "a" to an ArrayList holding 1 and null.
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(unwrap(array.get(i)));
            }
            return list;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, unwrap(object.get(key)));
            }
            return map;
        }
        // Strings, numbers and booleans are returned exactly as the parser produced them.
        return json;
    }
}
