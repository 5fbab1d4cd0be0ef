/*
 * Sorts a URL into one kind and sends it to at most one LinkListener callback; with no listener
 * set, nothing happens. Setters that can be chained configure optional filters: an ad-block list,
 * app links, a host list and a list of browser packages. The preferred package is passed to the
 * map, app and host callbacks. The context is held through a WeakReference so the handler does not
 * keep it alive. clear drops the context, filters and listener but keeps the preferred package,
 * host list and package list. DefaultLinkActions turns each callback into a started intent, then
 * reports it through onOpened.
 */
package com.cydera.flyperlink.link;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.cydera.flyperlink.R;
import com.cydera.flyperlink.adblock.AdblockList;
import com.cydera.flyperlink.adblock.AppLinks;
import com.cydera.flyperlink.util.Browsers;
import com.cydera.flyperlink.util.DownloadUtils;
import com.cydera.flyperlink.util.IntentUtils;
import com.cydera.flyperlink.util.UrlUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LinkHandler {

  private WeakReference<Context> contextRef;
  private AdblockList adblockList;
  private AppLinks appLinks;
  private LinkListener listener;
  private String preferredPackage;
  /**
   * The browser chooser branch runs only when at least one browser that resolves the URL appears
   * in this list.
   */
  private List<String> packageList;
  /**
   * Compared by exact string equality with the host from UrlUtils.getHost.
   */
  private List<String> hostList;

  public interface LinkListener {

    void onInvalid();

    void onMailto(String url);

    void onTel(String url);

    void onFile(String url);

    void onBlocked(String url);

    void onMap(String url, String preferredPackage);

    void onPackageMatched(String url, String preferredPackage);

    void onAppMatched(String url, String preferredPackage);

    void onPackageChooser(String url);

    void onOther(String url);
  }

  public LinkHandler(Context context) {
    this.contextRef = new WeakReference<>(context);
  }

  public boolean isDataUri(String url) {
    // True only when the scheme is exactly "data"; the check is case-sensitive.
    return url != null && url.length() != 0 && Uri.parse(url) != null && Uri.parse(url).getScheme() != null && Uri.parse(url).getScheme().equals("data");
  }

  /**
   * Checks run in a fixed order and the first match wins: invalid, mailto, maps, tel, file
   * extension, ad-block list, app links, host list, browser chooser, then other. Reordering
   * changes which callback a URL reaches. With no listener the call does nothing, and it always
   * returns this for chaining.
   */
  public LinkHandler open(String url) {
    if (url == null || url.length() == 0 || Uri.parse(url) == null || Uri.parse(url).getScheme() == null) {
      if (this.listener != null) {
        this.listener.onInvalid();
      }
    } else if (Uri.parse(url).getScheme().equals("mailto")) {
      if (this.listener != null) {
        this.listener.onMailto(url);
      }
    } else if (Uri.parse(url).getScheme().equals("maps")) {
      if (this.listener != null) {
        this.listener.onMap(url, this.preferredPackage);
      }
    } else if (Uri.parse(url).getScheme().equals("tel")) {
      if (this.listener != null) {
        this.listener.onTel(url);
      }
    } else {
      if (Uri.parse(url).getLastPathSegment() != null) {
        for (String format : DownloadUtils.extensions) {
          if (Uri.parse(url).getLastPathSegment().endsWith(format)) {
            if (this.listener != null) {
              this.listener.onFile(url);
            }

            return this;
          }
        }
      }

      if (this.adblockList != null && this.adblockList.matches(url)) {
        if (this.listener != null) {
          this.listener.onBlocked(url);
        }
      } else if (this.appLinks != null && this.appLinks.matches(url)) {
        if (this.listener != null) {
          this.listener.onAppMatched(url, this.preferredPackage);
        }
      } else if (this.hostList != null && this.hostList.contains(UrlUtils.getHost(url))) {
        if (this.listener != null) {
          this.listener.onPackageMatched(url, this.preferredPackage);
        }
      } else {
        // Without a package list, or with no shared package, the URL falls through to onOther.
        if (this.packageList != null) {
          List<String> packages = Browsers.getPackages(this.contextRef.get(), url);
          if (packages != null && !Collections.disjoint(packages, this.packageList)) {
            if (this.listener != null) {
              this.listener.onPackageChooser(url);
            }

            return this;
          }
        }

        if (this.listener != null) {
          this.listener.onOther(url);
        }
      }
    }

    return this;
  }

  public void clear() {
    this.contextRef.clear();
    this.adblockList = null;
    this.appLinks = null;
    this.listener = null;
  }

  public LinkHandler setPreferredPackage(String preferredPackage) {
    this.preferredPackage = preferredPackage;

    return this;
  }

  public LinkHandler setHostList(List<String> hostList) {
    this.hostList = hostList;

    return this;
  }

  public LinkHandler setPackageList(List<String> packageList) {
    this.packageList = packageList;

    return this;
  }

  public LinkHandler setAdblockList(AdblockList adblockList) {
    this.adblockList = adblockList;

    return this;
  }

  public LinkHandler setAppLinks(AppLinks appLinks) {
    this.appLinks = appLinks;

    return this;
  }

  public LinkHandler setListener(LinkListener listener) {
    this.listener = listener;

    return this;
  }

  /**
   * Default actions start activities with FLAG_ACTIVITY_NEW_TASK, so they also work from a
   * non-activity context. onOpened runs only after an intent was started; onFile and onBlocked
   * never call it. onInvalid and onOther are left to subclasses.
   */
  public static abstract class DefaultLinkActions implements LinkListener {

    /**
     * A weak reference, so every default action first checks whether the context is still alive.
     */
    protected WeakReference<Context> contextRef;

    public DefaultLinkActions(Context context) {
      this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void onMailto(String url) {
      if (this.contextRef == null || this.contextRef.get() == null) {
        return;
      }

      IntentUtils.start(this.contextRef.get(), new Intent(Intent.ACTION_SENDTO, Uri.parse(url)), Intent.FLAG_ACTIVITY_NEW_TASK);

      onOpened(url);
    }

    @Override
    public void onFile(String url) {
      // Hands the URL to DownloadUtils; onOpened is not called for downloads.
      DownloadUtils.download(this.contextRef.get(), url);
    }

    @Override
    public void onBlocked(String url) {

    }

    @Override
    public void onTel(String url) {
      if (this.contextRef.get() == null) {
        return;
      }

      IntentUtils.start(this.contextRef.get(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)), Intent.FLAG_ACTIVITY_NEW_TASK);

      onOpened(url);
    }

    @Override
    public void onMap(String url, String preferredPackage) {
      if (this.contextRef.get() == null) {
        return;
      }

      IntentUtils.start(this.contextRef.get(), IntentUtils.getMapIntent(this.contextRef.get(), preferredPackage, url), Intent.FLAG_ACTIVITY_NEW_TASK);

      onOpened(url);
    }

    @Override
    public void onAppMatched(String url, String preferredPackage) {
      if (this.contextRef.get() == null) {
        return;
      }

      IntentUtils.start(this.contextRef.get(), IntentUtils.getAppIntent(this.contextRef.get(), preferredPackage, url), Intent.FLAG_ACTIVITY_NEW_TASK);

      onOpened(url);
    }

    @Override
    public void onPackageMatched(String url, String preferredPackage) {
      if (this.contextRef.get() == null) {
        return;
      }

      IntentUtils.start(this.contextRef.get(), IntentUtils.createPackageIntent(this.contextRef.get(), preferredPackage, url), Intent.FLAG_ACTIVITY_NEW_TASK);

      onOpened(url);
    }

    @Override
    public void onPackageChooser(String url) {
      if (this.contextRef.get() == null) {
        return;
      }

      // Looks up the browser packages again, so the result can differ from the list open used to
      // pick this branch.
      List<String> packageList = Browsers.getPackages(this.contextRef.get(), url);

      if (url == null || packageList == null || packageList.isEmpty()) {
        return;
      }

      // With one browser, a VIEW intent for that package is started directly and no chooser is
      // shown.
      if (packageList.size() == 1) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        intent.setPackage(packageList.get(0));
        intent.setData(Uri.parse(url));

        IntentUtils.start(this.contextRef.get(), intent, Intent.FLAG_ACTIVITY_NEW_TASK);
      } else {
        // With several browsers, for example A, B and C, A's intent becomes the chooser's target
        // and B and C are added as EXTRA_INITIAL_INTENTS.
        List<Intent> intentList = new ArrayList<>();

        for (String packageName : packageList) {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

          intent.setPackage(packageName);
          intent.setData(Uri.parse(url));
          // Each candidate intent carries FLAG_ACTIVITY_NEW_TASK itself, separate from the flag
          // passed along with the chooser intent.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          intentList.add(intent);
        }

        Intent chooserIntent = Intent.createChooser(intentList.remove(0), this.contextRef.get().getString(R.string.action_open_with))
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));

        IntentUtils.start(this.contextRef.get(), chooserIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
      }

      onOpened(url);
    }

    public abstract void onOpened(String url);
  }
}
