/*
 * Encodes the JSON text to UTF-8 bytes once in the constructor, so the length is known ahead and
 * the same bytes go out each time OkHttp writes the body.
 */
package http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A request body holding a JSON text.
 */
public class JsonRequestBody extends RequestBody {

  private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

  private final byte[] content;

  public JsonRequestBody(String json) {
    this.content = json.getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public MediaType contentType() {
    return JSON;
  }

  @Override
  public long contentLength() {
    return content.length;
  }

  @Override
  public void writeTo(BufferedSink sink) throws IOException {
    sink.write(content);
  }
}
