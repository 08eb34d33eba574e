/*
 * Stand-in for the app-update dialog library, which no registry serves. It fetches the update
 * JSON from a URL (or takes the JSON text itself), and shows a dialog with the new version and
 * its notes whose button opens the download URL.
 */
package update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateDialog {

  /** Gives the default update URL and the parameters each check sends. */
  public interface ConfigProvider {
    Config getUpdateConfig(Context context);
  }

  public static final class Config {
    String url;
    final Map<String, Object> params = new LinkedHashMap<>();

    public static Config create() {
      return new Config();
    }

    public Config url(String url) {
      this.url = url;
      return this;
    }

    public Config param(String key, Object value) {
      params.put(key, value);
      return this;
    }
  }

  private static ConfigProvider configProvider;

  private final Context context;
  private final String source;
  private int width = WindowManager.LayoutParams.WRAP_CONTENT;
  private float dimAmount = 0.5f;
  private boolean cancelable = true;

  private UpdateDialog(Context context, String source) {
    this.context = context;
    this.source = source;
  }

  public static void setConfigProvider(ConfigProvider provider) {
    configProvider = provider;
  }

  /** The installed version code. */
  public static int getVersionCode(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (Exception e) {
      return 0;
    }
  }

  /** source is the update JSON's URL, or the JSON text itself. */
  public static UpdateDialog create(Context context, String source) {
    return new UpdateDialog(context, source);
  }

  public UpdateDialog setWidth(int width) {
    this.width = width;
    return this;
  }

  public UpdateDialog setDimAmount(float dimAmount) {
    this.dimAmount = dimAmount;
    return this;
  }

  public UpdateDialog setCancelable(boolean cancelable) {
    this.cancelable = cancelable;
    return this;
  }

  public void show() {
    String text = source == null ? "" : source.trim();
    if (text.startsWith("{")) {
      showEntry(text);
      return;
    }
    Handler main = new Handler(Looper.getMainLooper());
    new Thread(() -> {
      try {
        String json = fetch(text);
        main.post(() -> showEntry(json));
      } catch (Exception e) {
        main.post(() -> android.widget.Toast.makeText(context, "检查更新失败",
            android.widget.Toast.LENGTH_SHORT).show());
      }
    }).start();
  }

  private String fetch(String url) throws Exception {
    Config config = configProvider == null ? new Config() : configProvider.getUpdateConfig(context);
    StringBuilder query = new StringBuilder(url.isEmpty() ? String.valueOf(config.url) : url);
    char sep = query.indexOf("?") < 0 ? '?' : '&';
    for (Map.Entry<String, Object> e : config.params.entrySet()) {
      query.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
          .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
      sep = '&';
    }
    HttpURLConnection conn = (HttpURLConnection) new URL(query.toString()).openConnection();
    conn.setConnectTimeout(10000);
    conn.setReadTimeout(10000);
    try (InputStream in = conn.getInputStream()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) > 0; ) {
        out.write(buffer, 0, n);
      }
      return out.toString(StandardCharsets.UTF_8.name());
    } finally {
      conn.disconnect();
    }
  }

  private void showEntry(String json) {
    if (context instanceof Activity && ((Activity) context).isFinishing()) {
      return;
    }
    JSONObject entry;
    try {
      entry = new JSONObject(json);
    } catch (Exception e) {
      android.widget.Toast.makeText(context, "检查更新失败", android.widget.Toast.LENGTH_SHORT).show();
      return;
    }
    final String apkUrl = entry.optString("apkUrl");
    AlertDialog dialog = new AlertDialog.Builder(context)
        .setTitle("发现新版本 " + entry.optString("versionName"))
        .setMessage(entry.optString("updateLog"))
        .setCancelable(cancelable)
        .setPositiveButton("立即更新", (d, which) -> {
          try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
          } catch (Exception e) {
            android.widget.Toast.makeText(context, "无法打开下载地址", android.widget.Toast.LENGTH_SHORT).show();
          }
        })
        .create();
    dialog.show();
    Window window = dialog.getWindow();
    if (window != null) {
      WindowManager.LayoutParams lp = window.getAttributes();
      lp.width = width;
      lp.dimAmount = dimAmount;
      window.setAttributes(lp);
    }
  }
}
