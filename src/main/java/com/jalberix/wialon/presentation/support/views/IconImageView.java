package com.jalberix.wialon.presentation.support.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LruCache;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An image view that shows an icon loaded from a URL. Loaded icons are kept in memory, so a list
 * that binds the same icon again shows it at once; a view rebound to another URL meanwhile ignores
 * the older load.
 */
public class IconImageView extends AppCompatImageView {

  private static final LruCache<String, Bitmap> CACHE = new LruCache<>(100);
  private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
  private static final Handler MAIN = new Handler(Looper.getMainLooper());

  private String iconUrl;

  public IconImageView(Context context) {
    super(context);
  }

  public IconImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public IconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /** Shows the icon at the URL; null or a failed load leaves the view empty. */
  public void setIconUrl(String url) {
    loadIcon(url, 0, 0);
  }

  /**
   * Shows the placeholder (0 for none) at once, then the icon at the URL scaled to sizePx (0 keeps
   * the icon's own size). A null URL or a failed load leaves the placeholder.
   */
  public void loadIcon(final String url, int placeholderRes, final int sizePx) {
    iconUrl = url;
    if (placeholderRes != 0) {
      setImageResource(placeholderRes);
    } else {
      setImageDrawable(null);
    }
    if (url == null || url.isEmpty()) {
      return;
    }
    final String key = url + "@" + sizePx;
    Bitmap cached = CACHE.get(key);
    if (cached != null) {
      setImageBitmap(cached);
      return;
    }
    LOADER.execute(() -> {
      Bitmap loaded = load(url);
      if (loaded == null) return;
      final Bitmap bitmap = sizePx > 0 ? Bitmap.createScaledBitmap(loaded, sizePx, sizePx, true) : loaded;
      if (bitmap == null) return;
      CACHE.put(key, bitmap);
      MAIN.post(() -> {
        if (url.equals(iconUrl)) {
          setImageBitmap(bitmap);
        }
      });
    });
  }

  private static Bitmap load(String url) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      try (InputStream stream = connection.getInputStream()) {
        return BitmapFactory.decodeStream(stream);
      }
    } catch (Exception e) {
      return null;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
