/*
 * Turns a platform WebView into a browser page. It records each navigation as a history entry,
 * filters requests against two blocklists, routes clicked links through a link handler and reports
 * page events to one registered callback. init wires up an icon loader, a history store, the link
 * handler and a JavaScript bridge exposed to pages as "Flyperlink". The session field is replaced
 * on every page start, and title, icon and color events then patch it, so those updates land on
 * the page that started most recently. Scroll deltas drive show and hide signals for the host's
 * controls, and destroy detaches the helpers and clients.
 */
package com.cydera.flyperlink.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydera.flyperlink.R;
import com.cydera.flyperlink.adblock.AdblockList;
import com.cydera.flyperlink.adblock.AppLinks;
import com.cydera.flyperlink.analytics.Analytics;
import com.cydera.flyperlink.database.Entity.HistoryEntry;
import com.cydera.flyperlink.database.EntityDatabase;
import com.cydera.flyperlink.image.BitmapLoader;
import com.cydera.flyperlink.link.LinkHandler;
import com.cydera.flyperlink.script.ScriptBridge;
import com.cydera.flyperlink.util.UrlUtils;
import com.cydera.ui.theme.ThemeSettings;
import com.cydera.ui.util.DeviceCompat;
import com.cydera.ui.util.TextDrawables;
import com.cydera.ui.widget.Notifier;

import java.util.Calendar;
import java.util.List;

/**
 * The suppressed lint checks cover turning on JavaScript in setJavascript and exposing
 * ScriptBridge through addJavascriptInterface in init.
 */
@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public class ContentWebView extends WebView {
  
  // Turns favicons and touch-icon URLs into a bitmap and a palette, and its callbacks write both
  // into the current session; it is cancelled at each page start and on destroy.
  private BitmapLoader iconLoader;
  // Captured in init before any override, so setAgent can restore it when given null.
  private String defaultUserAgent;
  // Single listener; every forward checks it for null, so events that occur before setCallback are
  // dropped.
  private WebViewCallback callback;
  private SelectionActionMode actionMode;
  // Writes happen only while historyEnabled is true, and close is called in destroy.
  private EntityDatabase.HistoryDatabase sessionStore;
  private LinkHandler urlHandler;

  private boolean destroyed;

  private boolean historyEnabled;
  private boolean adblockEnabled;

  // Both flags reset to true on each page start; controlsVisible mirrors the last onScrollUp or
  // onScrollDown sent to the host.
  private boolean controlsVisible = true;
  private boolean scrollingEnabled = true;

  // Scroll distance summed only in the direction that would flip controlsVisible; once it passes
  // 20 either way, the flip fires and the sum resets to 0.
  private int scrollOffset;
  // Entry for the page most recently started; null until the first onPageStarted.
  private HistoryEntry session;

  public ContentWebView(Context context) {
    super(context);
    init();
  }

  // Run by the constructor; it reads the default user agent before anything can change it, and
  // must finish before any client callback can fire.
  public void init() {
    actionMode = new SelectionActionMode(this);
    defaultUserAgent = getSettings().getUserAgentString();
    iconLoader = new BitmapLoader(getContext())
      .setMinSize(64)
      .setCallback(new BitmapLoader.Callback() {
        @Override
        public void onBitmap(Bitmap bitmap) {
          // The bitmap is forwarded to the host first, then encoded to text so it can be stored on
          // the history entry; the result of the update is ignored.
          if (callback != null) callback.onIconReceived(bitmap);
          TextDrawables.encode(bitmap, new TextDrawables.TextCallback() {
            @Override
            public void onText(String text) {
              // Icon text is set on the session even with history off, but it is only persisted
              // when history is on and a store exists.
              if (session != null) {
                session.setIcon(text);
                if (historyEnabled && sessionStore != null) {
                  sessionStore.update(session, new EntityDatabase.BoolCallback() {
                    @Override
                    public void onComplete(boolean result) {
                    }
                  });
                }
              }
            }
          });
        }

        @Override
        public void onPalette(ThemeSettings settings) {
          if (callback != null) callback.onColoringReceived(settings);
          // Unlike the icon, the color is copied into the session only while history is enabled.
          if (historyEnabled && session != null) {
            session.setColor(settings.primaryColor);
            if (historyEnabled && sessionStore != null) sessionStore.update(session, new EntityDatabase.BoolCallback() {
              @Override
              public void onComplete(boolean result) {
              }
            });
          }
        }
      });

    sessionStore = new EntityDatabase.HistoryDatabase(getContext());
    urlHandler = new LinkHandler(getContext())
      .setAppLinks(AppLinks.getInstance(getContext()))
      .setListener(new LinkHandler.DefaultLinkActions(getContext()) {
        @Override
        public void onOpened(String url) {
          // This view loads nothing for such URLs; the host only learns that a redirect happened.
          if (callback != null) callback.onRedirect();
        }

        @Override
        public void onInvalid() {
          Notifier.show(ContentWebView.this.getContext(), R.string.status_invalid, true);
        }

        @Override
        public void onOther(String url) {
          // URLs the handler does not route elsewhere are loaded in this view.
          ContentWebView.this.loadUrl(url);
        }
      });

    setHorizontalScrollBarEnabled(false);
    setVerticalScrollBarEnabled(false);

    getSettings().setAllowContentAccess(true);
    getSettings().setAllowFileAccess(true);
    getSettings().setBuiltInZoomControls(true);
    getSettings().setDisplayZoomControls(false);
    getSettings().setDomStorageEnabled(true);
    getSettings().setUseWideViewPort(true);
    getSettings().setLoadWithOverviewMode(true);

    // Page scripts reach these methods through the "Flyperlink" object, and WebView runs such
    // bridge calls on a background thread, not the UI thread.
    ScriptBridge scriptBridge = new ScriptBridge(new ScriptBridge.Listener() {
      @Override
      public void onSelect(String text) {
        if (callback != null) callback.onFlyperAction(text);
      }

      @Override
      public void onOption(String text) {
        if (callback != null) callback.onFlyperLink(text);
      }
    });

    addJavascriptInterface(scriptBridge, "Flyperlink");

    // Only link presses consume the event; an image press is reported but still returns false, so
    // default long-press handling continues, and other hit types get no callback.
    setOnLongClickListener(new OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        if (callback != null) {
          HitTestResult hitTestResult = getHitTestResult();

          if (hitTestResult.getExtra() != null) {
            if (hitTestResult.getType() == HitTestResult.IMAGE_TYPE) {
              callback.onImageLongPress(hitTestResult.getExtra());
            }

            if (hitTestResult.getType() == HitTestResult.SRC_ANCHOR_TYPE) {
              callback.onLinkLongPress(hitTestResult.getExtra());
              return true;
            }
          }
        }

        return false;
      }
    });

    setWebViewClient(new WebViewClient() {
      @Override
      public synchronized void onPageStarted(WebView view, String url, Bitmap favicon) {
        Analytics.track(new Analytics.AnalyticsEventBuilder().setContext(view.getContext()).setCategory("web").setAction("url"));

        // Stops any icon work for the previous page before the new page's events start arriving.
        iconLoader.cancel();

        if (callback != null) callback.onPageStarted(url);
        // onUrlChanged fires only when UrlUtils.isSameUrl finds the URL differs from the previous
        // session's, so this check must run before session is replaced below.
        if (callback != null && (session == null || !UrlUtils.isSameUrl(url, session.getUrl())))
          callback.onUrlChanged(url);

        // Local variable that shadows the field; the field is assigned only after the entry is
        // built.
        HistoryEntry session = new HistoryEntry();
        session
          .setUrl(url)
          .setHost(UrlUtils.getHost(url))
          .setDate(Calendar.getInstance().getTime());

        // With history on, the field holds whatever save returns rather than the local entry;
        // otherwise the unsaved entry is kept so later title and icon events still have a target.
        ContentWebView.this.session = historyEnabled && sessionStore != null ?
          sessionStore.save(session, null) : session;

        if (callback != null) callback.onNavigated(url);
        // A new page always shows the controls again and resets scroll tracking, even after an
        // earlier setScrolling(false).
        if (callback != null) callback.onScrollUp();
        scrollingEnabled = true;
        controlsVisible = true;
        scrollOffset = 0;
      }

      @Override
      public synchronized void onPageFinished(WebView view, String url) {
        // The option script is injected after each page finishes; runScript does nothing when
        // JavaScript is disabled.
        runScript(ScriptBridge.getScript(view.getContext(), R.raw.js_option));
        if (callback != null) callback.onPageFinished(url);
      }

      @Override
      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      public synchronized WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // WebView calls this request-based overload from Lollipop on and the string overload on
        // older releases, so the flag picks a response constructor the device supports; the
        // status-code constructor exists only from Lollipop.
        return resolveResponse(view.getContext(), request.getUrl().toString(), false);
      }

      @Override
      public synchronized WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Interception runs off the UI thread, and synchronized on the client serializes these
        // calls with the other client methods.
        return resolveResponse(view.getContext(), url, true);
      }

      // Blocked requests get an empty page instead of the real content
      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      public synchronized WebResourceResponse resolveResponse(Context context, String url, boolean preLollipop) {
        // App-link blocks apply even with adblock off, and the adblock list is consulted only when
        // adblockEnabled is true; returning null lets WebView fetch the resource normally.
        if (AppLinks.getInstance(context).isBlocked(url)) {
          return preLollipop ?
            new WebResourceResponse("text/html", "UTF-8", null) :
            new WebResourceResponse("text/html", "UTF-8", 450, "Blocked", null, null);
        } else {
          if (adblockEnabled) {
            if (AdblockList.getInstance(context).isBlocked(url)) {
              return preLollipop ?
                new WebResourceResponse("text/html", "UTF-8", null) :
                new WebResourceResponse("text/html", "UTF-8", 450, "Blocked", null, null);
            }
          }
        }

        return null;
      }

      @Override
      public synchronized boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Data URIs are left to WebView, and every other URL goes to urlHandler; returning true
        // stops WebView from loading it, so this view navigates only if the handler reaches
        // onOther.
        if (urlHandler.isDataUri(url)) {
          return false;
        }

        urlHandler.open(url);
        return true;
      }
    });

    setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView view, String title) {
        // Null titles are ignored; the title is set on the session regardless of history and
        // persisted only when history is on.
        if (title != null) {
          if (callback != null) callback.onTitleReceived(title);
          if (session != null) {
            session.setTitle(title);
            if (historyEnabled && sessionStore != null)
              sessionStore.update(session, new EntityDatabase.BoolCallback() {
                @Override
                public void onComplete(boolean result) {
                }
              });
          }
        }
      }

      @Override
      public void onReceivedIcon(WebView view, Bitmap icon) {
        if (icon != null) {
          // Favicons and touch icons (below) both feed the same loader, which reports through the
          // callbacks set in init.
          iconLoader.withBitmap(icon);
        }
      }

      @Override
      public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        if (url != null) iconLoader.load(url);
      }

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        if (callback != null) callback.onProgressChanged(newProgress);
      }

      @Override
      public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning true claims the dialog, so the host callback has to confirm or cancel the
        // JsResult before the page script continues; the same holds for confirm and prompt below.
        if (callback != null) callback.onJsAlert(url, message, result);
        return true;
      }

      @Override
      public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if (callback != null) callback.onJsConfirm(url, message, result);
        return true;
      }

      @Override
      public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (callback != null) callback.onJsPrompt(url, message, defaultValue, result);
        return true;
      }

      @Override
      public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage == null)
          return false;

        // Every console message is logged at error level with its line number; returning true
        // marks it handled.
        Log.e(getClass().getName(), "onConsoleMessage: " + consoleMessage.message() + " - line: " + consoleMessage.lineNumber());
        return true;
      }
    });
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);

    if (scrollingEnabled) {
      int dY = oldt - t;

      if (scrollOffset > 20 && !controlsVisible) {
        if (callback != null) callback.onScrollUp();
        controlsVisible = true;
        scrollOffset = 0;
      } else if (scrollOffset < -20 && controlsVisible) {
        if (callback != null) callback.onScrollDown();
        controlsVisible = false;
        scrollOffset = 0;
      }

      if (!controlsVisible && dY > 0 || controlsVisible && dY < 0) {
        scrollOffset += dY;
      }
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Only observes the gesture: every path returns the superclass result, so touch handling
    // itself is not changed.
    int action = event.getActionMasked();

    if (callback == null) {
      return super.onInterceptTouchEvent(event);
    } else {
      switch (action) {
        case MotionEvent.ACTION_UP:
          callback.onTouchEnd();
          break;
        case MotionEvent.ACTION_CANCEL:
          callback.onTouchEnd();
          break;
        case MotionEvent.ACTION_POINTER_DOWN:
          // ACTION_POINTER_DOWN means a further finger went down, so the count check marks the
          // start of a multi-touch gesture.
          if (event.getPointerCount() > 1) {
            callback.onMultiTouchStart();
          }
          break;
      }
    }

    return super.onInterceptTouchEvent(event);
  }

  @Override
  public ActionMode startActionMode(ActionMode.Callback callback) {
    return startActionMode(callback, ActionMode.TYPE_PRIMARY);
  }

  @Override
  public ActionMode startActionMode(ActionMode.Callback callback, int type) {
    // Every request, of any type, gets the custom SelectionActionMode and the passed callback is
    // ignored, so the platform's selection menu is never built; a null return means no action mode
    // starts.
    return actionMode.startSelection();
  }

  public void enableTextSelection() {
    // Loads the selection script into the current page; like every runScript call it does nothing
    // while JavaScript is off.
    runScript(ScriptBridge.getScript(getContext(), R.raw.js_select));
  }

  public void runScript(String script) {
    if (getSettings().getJavaScriptEnabled()) {
      // evaluateJavascript is used where DeviceCompat allows it, and a javascript: URL load is the
      // fallback both on older devices and if that call throws.
      if (DeviceCompat.canEvaluateJavascript()) {
        try {
          evaluateJavascript(script, null);
        } catch (Exception e) {
          loadUrl("javascript:" + script);
        }
      } else {
        loadUrl("javascript:" + script);
      }
    }
  }

  @Override
  public void destroy() {
    // The platform view is torn down first; the flag is then set and the helpers released, and
    // detaching the action mode stops later finish calls from reaching the host.
    super.destroy();

    destroyed = true;

    if (actionMode != null) actionMode.detachWebView();
    if (urlHandler != null) urlHandler.clear();
    if (sessionStore != null) sessionStore.close();
    if (iconLoader != null) iconLoader.cancel();

    // Exceptions from clearing the clients are swallowed, so destroy returns normally even if that
    // step fails.
    try {
      setWebChromeClient(null);
      setWebViewClient(null);
    } catch (Exception ignored) {
    }
  }

  public boolean isDestroyed() {
    return destroyed;
  }

  public void setScrolling(boolean enabled) {
    this.scrollingEnabled = enabled;
  }

  public void setHistory(boolean historyEnabled) {
    this.historyEnabled = historyEnabled;
  }

  public void setAdblock(boolean adblockEnabled) {
    this.adblockEnabled = adblockEnabled;
    // The handler gets the adblock list only while blocking is on; request interception reads
    // adblockEnabled separately.
    if (urlHandler != null) urlHandler.setAdblockList(adblockEnabled ? AdblockList.getInstance(getContext()) : null);
  }

  public void setAgent(String agent) {
    // Null restores the user agent captured in init, and the reload applies the new agent to the
    // current page.
    agent = agent == null ? defaultUserAgent : agent;
    getSettings().setUserAgentString(agent);
    reload();
  }

  public void setJavascript(boolean javascriptEnabled) {
    if (getSettings() != null) getSettings().setJavaScriptEnabled(javascriptEnabled);
  }

  public boolean getJavascript() {
    return getSettings().getJavaScriptEnabled();
  }

  public Bitmap getIcon() {
    return iconLoader == null ? null : iconLoader.getBitmap();
  }

  // This setter and the two below assume init has already run, which the constructor ensures.
  public void setBackup(String backupPackage) {
    urlHandler.setPreferredPackage(backupPackage);
  }

  public void setRedirects(List<String> redirects) {
    urlHandler.setHostList(redirects);
  }

  public void setIntegrations(List<String> integrations) {
    urlHandler.setPackageList(integrations);
  }

  public void setCallback(WebViewCallback callback) {
    this.callback = callback;
  }

  public WebViewCallback getCallback() {
    return callback;
  }

  public HistoryEntry getSession() {
    return session;
  }

  // onFlyperLink and onFlyperAction are reached from JavaScript bridge calls on a background
  // thread, so implementations must move UI work to the main thread.
  public interface WebViewCallback {
    void onProgressChanged(int progress);
    void onNavigated(String url);
    void onRedirect();
    void onIconReceived(Bitmap icon);
    void onTitleReceived(String title);
    void onColoringReceived(ThemeSettings settings);
    void onPageFinished(String url);
    void onPageStarted(String url);
    void onUrlChanged(String url);
    void onFlyperLink(String json);
    void onFlyperAction(String text);
    void onSelectionStart();
    void onSelectionEnd();
    void onMultiTouchStart();
    void onTouchEnd();
    void onScrollDown();
    void onScrollUp();
    void onLinkLongPress(String url);
    void onImageLongPress(String imageUrl);
    void onJsAlert(String url, String message, JsResult result);
    void onJsConfirm(String url, String message, JsResult result);
    void onJsPrompt(String url, String message, String defaultValue, JsPromptResult result);
  }

  // Action mode with no menu, title or view; it only reports when a selection starts and ends. It
  // keeps the web view until detachWebView, after which startSelection returns null and finish
  // does nothing.
  public static class SelectionActionMode extends ActionMode {
    private ContentWebView webView;

    public SelectionActionMode(ContentWebView webView) {
      this.webView = webView;
    }

    public SelectionActionMode startSelection() {
      // Null tells startActionMode that no mode started, which happens when JavaScript is off or
      // no host callback is set.
      if (webView == null || !webView.getJavascript() || webView.getCallback() == null)
        return null;

      webView.getCallback().onSelectionStart();
      return this;
    }

    @Override
    public void finish() {
      if (webView != null && webView.getCallback() != null)
        webView.getCallback().onSelectionEnd();
    }

    public void detachWebView() {
      this.webView = null;
    }

    /**
     * This method and the ones below do nothing or return null, because this mode displays
     * nothing.
     */
    @Override
    public void setTitle(CharSequence title) {

    }

    @Override
    public void setTitle(int resId) {

    }

    @Override
    public void setSubtitle(CharSequence subtitle) {

    }

    @Override
    public void setSubtitle(int resId) {

    }

    @Override
    public void setCustomView(View view) {

    }

    @Override
    public void invalidate() {

    }

    @Override
    public Menu getMenu() {
      return null;
    }

    @Override
    public CharSequence getTitle() {
      return null;
    }

    @Override
    public CharSequence getSubtitle() {
      return null;
    }

    @Override
    public View getCustomView() {
      return null;
    }

    @Override
    public MenuInflater getMenuInflater() {
      return null;
    }
  }
}
