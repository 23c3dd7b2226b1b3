/*
 * Holds the one shared Gson instance used to turn envelope headers and events into JSON. It has a
 * custom serializer for Exception values, which outputs the shape
 * {"values":[{"type","value","stacktrace":{"frames":[...]}}]} in place of Gson's default
 * field-by-field output. Only the exception passed in is written; its causes are not followed.
 */
package com.netease.epay.lib.sentry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class Gsons {

  private static final Gson gson =
      new GsonBuilder()
          .registerTypeAdapter(Exception.class, new ExceptionSerializer())
          .create();

  public static Gson get() {
    return gson;
  }

  static class ExceptionSerializer implements JsonSerializer<Exception> {

    @Override
    public JsonElement serialize(Exception src, Type typeOfSrc, JsonSerializationContext context) {
      final JsonObject exception = new JsonObject();
      final JsonArray values = new JsonArray();
      if (src == null) {
        // A null exception yields an empty object with no "values" key.
        return exception;
      }
      final JsonObject value = new JsonObject();
      value.add("type", new JsonPrimitive(src.getClass().getCanonicalName()));
      // getMessage may be null, which becomes a JSON null.
      value.addProperty("value", src.getMessage());
      // With an empty or missing trace, createStacktrace returns null, which Gson's JsonObject.add
      // stores as a JSON null.
      value.add("stacktrace", createStacktrace(src.getStackTrace()));
      values.add(value);
      exception.add("values", values);

      return exception;
    }

    private JsonObject createStacktrace(StackTraceElement[] stacktrace) {
      if (stacktrace == null || stacktrace.length == 0) {
        return null;
      }
      final JsonObject stacktraceObject = new JsonObject();
      final JsonArray frames = new JsonArray();
      // Java lists the throwing frame first, so walking backwards puts the outermost caller first
      // and the throwing frame last; with frames a() calling b(), the output order is a, then b.
      for (int i = stacktrace.length - 1; i >= 0; i--) {
        final JsonObject frame = new JsonObject();
        final StackTraceElement element = stacktrace[i];
        // Null elements are skipped, so the frame count can be smaller than the array length.
        if (element != null) {
          // A missing file name becomes an empty string, so the "filename" key is always present.
          String fileName = element.getFileName() == null ? "" : element.getFileName();
          frame.add("filename", new JsonPrimitive(fileName));
          frame.add("function", new JsonPrimitive(element.getMethodName()));
          frame.add("lineno", new JsonPrimitive(element.getLineNumber()));
          frame.add("module", new JsonPrimitive(element.getClassName()));
          frames.add(frame);
        }
      }
      stacktraceObject.add("frames", frames);
      return stacktraceObject;
    }
  }
}
