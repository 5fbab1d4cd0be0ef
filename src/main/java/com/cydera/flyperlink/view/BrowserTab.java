/*
 * Hosts a single browser tab as an Android view that wraps a web view, a top or bottom navigation
 * bar, an overflow menu and a text-selection toolbar. The constructor inflates the layout, wires
 * every control and creates the web view without attaching it; fadeIn and fadeOut attach it and
 * detach it. Events from the web view arrive through the WebViewCallback methods and are passed on
 * to an optional TabEventListener, while the tab updates its own bar, menu and colours. Actions
 * that hand the page to another app usually also ask the TabCloseListener to close the tab.
 * Rebound springs animate the bar, the selection toolbar and the page fade, with one spring for
 * each.
 */
package com.cydera.flyperlink.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.cydera.flyperlink.R;
import com.cydera.flyperlink.activity.Open;
import com.cydera.flyperlink.database.Entity;
import com.cydera.flyperlink.database.EntityDatabase;
import com.cydera.flyperlink.util.DownloadUtils;
import com.cydera.flyperlink.util.IntentUtils;
import com.cydera.flyperlink.util.ShortcutUtils;
import com.cydera.flyperlink.util.UrlUtils;
import com.cydera.ui.Input;
import com.cydera.ui.util.ClipboardUtil;
import com.cydera.ui.util.ColorUtil;
import com.cydera.ui.util.DrawableLoader;
import com.cydera.ui.drawable.BadgeDrawable;
import com.cydera.ui.drawable.LetterTileDrawable;
import com.cydera.ui.dialog.DialogBuilder;
import com.cydera.ui.dialog.InputDialog;
import com.cydera.ui.dialog.ListDialog;
import com.cydera.ui.dialog.SelectDialog;
import com.cydera.ui.task.TaskRunner;
import com.cydera.ui.theme.ThemeSettings;
import com.cydera.ui.widget.Navbar;
import com.cydera.ui.widget.Notifier;
import com.cydera.ui.widget.OverflowMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as the web view's callback, so all page, scroll, selection and JavaScript dialog events
 * enter the tab through the overridden methods below.
 */
public class BrowserTab extends FrameLayout implements ContentWebView.WebViewCallback {
	/**
	 * Holds the last non-null theme applied by setColoring; dialogs use its primary colour for
	 * buttons and fall back to the grey resource while it is null.
	 */
	private ThemeSettings coloring;

	/**
	 * Opened in the constructor and closed in destroy; used only by the bookmark menu item.
	 */
	private EntityDatabase.BookmarkDatabase bookmarkDatabase;

	/**
	 * The three listeners are optional, and every call site checks them for null before use.
	 */
	private TabEventListener eventListener;
	private TabCloseListener closeListener;
	private TabActionListener actionListener;

	private SwipeRefreshLayout refreshLayout;

	private Navbar navbar;
	private Toolbar selectionToolbar;

	/**
	 * Built once in the constructor and anchored to the navbar's custom overflow view; destroy
	 * clears its listener and items.
	 */
	private OverflowMenu actionMenu;
	private View overflowView;

	/**
	 * Each spring drives one element; every animation call removes the spring's old listeners
	 * first, so only the newest animation updates that element.
	 */
	private SpringSystem springSystem = SpringSystem.create();
	private Spring navbarSpring = springSystem.createSpring();
	private Spring selectionSpring = springSystem.createSpring();
	private Spring webSpring = springSystem.createSpring();

	private ContentWebView webView;

	/**
	 * 0 places the bar at the top and 1 at the bottom; any other value matches no case, so the
	 * scroll animations and setNavbarPosition change nothing.
	 */
	private int navbarPosition;
	/**
	 * When true, the scroll callbacks leave the bar where it is.
	 */
	private boolean navbarFixed;

	private boolean customActionEnabled;

	/**
	 * Set to 1 copy, 2 share, 3 open or 4 open with by the selection toolbar and read later in
	 * onFlyperAction; while it is still 0, that method does nothing.
	 */
	private int selectionAction;

	/**
	 * Passed to every Notifier toast and to each dialog's setLockscreen.
	 */
	private boolean systemOverlay;

	/**
	 * Target package for the backup action; it is also passed to the web view in setBackupPackage.
	 */
	private String backupPackage;

	/**
	 * Changed only by the pin toggle in the overflow menu and read through isPinned.
	 */
	private boolean pinned;

	/**
	 * Gates resume and pause, so an inactive tab never resumes or pauses its web view.
	 */
	private boolean active;

	/**
	 * Chains to the three-argument constructor with no attributes.
	 */
	public BrowserTab (Context context) {
		this(context, null);
	}

	/**
	 * Chains to the three-argument constructor with a zero default style.
	 */
	public BrowserTab (Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Order matters: the layout must be inflated before any findViewById, and the web view must
	 * exist before setColoring and the callbacks that use it run.
	 */
	public BrowserTab (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		inflate(context, R.layout.view_tab, this);

		bookmarkDatabase = new EntityDatabase.BookmarkDatabase (context);

		navbar = (Navbar) findViewById(R.id.navbar);
		// The tab starts with a close button, since a fresh page has no back history;
		// onPageFinished swaps it for a back button once back history exists.
		navbar.setNavigationIcon(R.mipmap.ic_close_white_24dp);
		((TextView) navbar.findViewById(R.id.word)).setText(R.string.action_close);
		navbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick (View v) {
				if (closeListener != null) {
					closeListener.onTabClose(BrowserTab.this);
				}
			}
		});
		// Shows the navbar's action and overflow buttons and gives the overflow a custom icon,
		// whose view becomes the menu anchor below.
		navbar.showActions();
		navbar.setCustomOverflowDrawable(DrawableLoader.getDrawable(getResources(), R.mipmap.ic_more_vert_white_24dp));
		navbar.setCallback(new Navbar.Callback() {
			@Override
			public void onSubmit(String text) {
				if (webView != null) {
					// A parseable entry is loaded as a URL, and anything else becomes a web search
					// query; for example, "cats and dogs" fails to parse and loads the search URL
					// with q=cats%20and%20dogs.
					webView.loadUrl(UrlUtils.parse(text, true) != null ?
							UrlUtils.parse(text, true) :
							"https://www.google.com/search?q=" + Uri.encode(text));
				}
			}

			@Override
			public void onFocus () {

			}

			@Override
			public void onDismiss() {
				// When editing is dismissed, the field shows the page URL again, replacing any
				// unsubmitted text.
				if (webView != null && !webView.isDestroyed()) {
					navbar.setText(webView.getUrl());
				}
			}
		});
		navbar.setActionCallback(new Navbar.ActionCallback() {
			@Override
			public void onActionClick() {
				// With the custom action on, the click goes only to the action listener; otherwise
				// the current URL opens in the backup package and the tab asks to close.
				if (customActionEnabled) {
					if (actionListener != null) {
						actionListener.onTabAction(BrowserTab.this);
					}
				} else if (webView != null) {
					IntentUtils.start(getContext(),
							IntentUtils.createPackageIntent(getContext(), backupPackage, webView.getUrl()),
							Intent.FLAG_ACTIVITY_NEW_TASK);

					if (closeListener != null) {
						closeListener.onTabClose(BrowserTab.this);
					}
				}
			}

			@Override
			public void onOverflowClick() {
				// Any exception thrown while showing the menu is swallowed, so a failed show
				// leaves the tab as it was.
				try {
					actionMenu.show();
				} catch (Exception e) {

				}
			}
		});

		overflowView = navbar.getCustomOverflow();

		// Items 1 to 4 sit in a group and carry icons, while 5 to 11 are plain entries; the ids
		// chosen here are the ones onAction, findItem and removeItem match against.
		actionMenu = new OverflowMenu(context)
			.addGroup(new OverflowMenu.GroupItem()
				.addItem(new OverflowMenu.Item()
					.setId(1)
					.setTitle(getResources().getString(R.string.action_forward))
					.setIcon(DrawableLoader.getDrawable(getResources(), R.mipmap.ic_arrow_forward_white_24dp))
					.setDimmed(true))
				.addItem(new OverflowMenu.Item()
					.setId(2)
					.setTitle(getResources().getString(R.string.action_share))
					.setIcon(DrawableLoader.getDrawable(getResources(), R.mipmap.ic_share_white_24dp)))
				.addItem(new OverflowMenu.Item()
					.setId(3)
					.setTitle(getResources().getString(R.string.action_backup))
					.setIcon(DrawableLoader.getDrawable(getResources(), R.mipmap.ic_launch_white_24dp)))
				.addItem(new OverflowMenu.Item()
					.setId(4)
					.setTitle(getResources().getString(R.string.action_refresh))
					.setIcon(DrawableLoader.getDrawable(getResources(), R.mipmap.ic_refresh_white_24dp))))
			.addItem(new OverflowMenu.Item()
				.setId(5)
				.setTitle(getResources().getString(R.string.action_desktop))
				.setCheckable(true))
			.addItem(new OverflowMenu.Item()
				.setId(6)
				.setTitle(getResources().getString(R.string.action_pin))
				.setCheckable(true))
			.addItem(new OverflowMenu.Item()
				.setId(7)
				.setTitle(getResources().getString(R.string.action_bookmark)))
			.addItem(new OverflowMenu.Item()
				.setId(8)
				.setTitle(getResources().getString(R.string.action_open_with)))
			.addItem(new OverflowMenu.Item()
				.setId(9)
				.setTitle(getResources().getString(R.string.action_copy)))
			.addItem(new OverflowMenu.Item()
				.setId(10)
				.setTitle(getResources().getString(R.string.action_shortcut)))
			.addItem(new OverflowMenu.Item()
				.setId(11)
				.setTitle(getResources().getString(R.string.action_close)))
			.setActionListener(new OverflowMenu.ActionListener() {
				@Override
				public void onAction(OverflowMenu.Item item) {
					// Dispatches on the fixed item id; ids 2, 3 and 8 hand the URL to another app
					// and then ask the close listener to close the tab.
					if (item.getId() == 1) {
						if (webView != null && webView.canGoForward()) {
							webView.goForward();
						}
					} else if (item.getId() == 2) {
						if (webView != null) {
							IntentUtils.start(getContext(),
								IntentUtils.createShareIntent(getContext(), webView.getUrl()),
								Intent.FLAG_ACTIVITY_NEW_TASK);

							if (closeListener != null) {
								closeListener.onTabClose(BrowserTab.this);
							}
						}
					} else if (item.getId() == 3) {
						if (webView != null) {
							IntentUtils.start(getContext(),
								IntentUtils.createPackageIntent(getContext(), backupPackage, webView.getUrl()),
								Intent.FLAG_ACTIVITY_NEW_TASK);

							if (closeListener != null) {
								closeListener.onTabClose(BrowserTab.this);
							}
						}
					} else if (item.getId() == 4) {
						if (webView != null) {
							webView.reload();
						}
					} else if (item.getId() == 5) {
						// Item checked state doubles as the toggle state, so each tap flips it and
						// the new value decides the branch.
						item.setChecked(!item.isChecked());

						// Toggles a desktop user agent on the page
						if (item.isChecked()) {
							if (webView != null) {
								// Switches the page to a fixed desktop browser user-agent string
								// and reloads so the server sees the new agent.
								webView.setAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.116 Safari/537.36");
								webView.reload();
							}
						} else {
							if (webView != null) {
								// Unchecking passes null to clear the override and reloads the
								// page.
								webView.setAgent(null);
								webView.reload();
							}
						}
					} else if (item.getId() == 6) {
						item.setChecked(!item.isChecked());

						// pinned always mirrors the pin item's toggled checked state.
						pinned = item.isChecked();
					} else if (item.getId() == 7) {
						// Needs a current session, because the bookmark copies its URL, host,
						// date, title, colour and icon from that session and not from the web
						// view.
						if (bookmarkDatabase != null && webView != null && webView.getSession() != null) {
							Entity.BookmarkEntry entry = new Entity.BookmarkEntry();
							entry.setUrl(webView.getSession().getUrl());
							entry.setHost(webView.getSession().getHost());
							entry.setDate(webView.getSession().getDate());
							entry.setTitle(webView.getSession().getTitle());
							entry.setColor(webView.getSession().getColor());
							entry.setIcon(webView.getSession().getIcon());

							bookmarkDatabase.save(entry, new EntityDatabase.EntityCallback<Entity.BookmarkEntry>() {
								@Override
								public void onResult(Entity.BookmarkEntry entry) {
									// The toast appears only when the database reports the saved
									// entry through its callback.
									Notifier.show(getContext(), R.string.bookmarks_saved, systemOverlay);
								}
							});
						}
					} else if (item.getId() == 8) {
						if (webView != null) {
							IntentUtils.start(getContext(),
								IntentUtils.createViewIntent(getContext(), webView.getUrl()),
								Intent.FLAG_ACTIVITY_NEW_TASK);

							if (closeListener != null) {
								closeListener.onTabClose(BrowserTab.this);
							}
						}
					} else if (item.getId() == 9) {
						if (webView != null) {
							ClipboardUtil.copy(getContext(), webView.getUrl());

							Notifier.show(getContext(), R.string.status_copied, systemOverlay);
						}
					} else if (item.getId() == 10) {
						// Shortcut label is the page title, or a title built from the URL when
						// there is none; the page icon is preferred, else a 128 by 128 grey
						// circular letter tile made from that label.
						if (webView != null && webView.getUrl() != null) {
							LetterTileDrawable image = new LetterTileDrawable.LetterTileBuilder()
									.withWidth(128)
									.withHeight(128)
									.withColor(ColorUtil.getColor(getResources(), R.color.primary_grey))
									.withTextColor(Color.WHITE)
									.withText(webView.getTitle() != null ?
											webView.getTitle() :
											UrlUtils.titleFromUrl(webView.getUrl()))
									.circle()
									.build();

							ShortcutUtils.createShortcut(getContext(),
									new Intent(getContext(), Open.class)
											.setData(Uri.parse(webView.getUrl())),
									webView.getTitle() != null ?
										webView.getTitle() :
										UrlUtils.titleFromUrl(webView.getUrl()),
									webView.getIcon() != null ?
										webView.getIcon() :
										image.toBitmap());

							Notifier.show(getContext(), R.string.status_shortcut, systemOverlay);
						}
					} else if (item.getId() == 11) {
						if (closeListener != null) {
							// The last item calls onTabRemove rather than onTabClose, so the
							// listener can tell an explicit removal from the close that follows an
							// action.
							closeListener.onTabRemove(BrowserTab.this);
						}
					}
				}
			});

		actionMenu.setAnchorView(overflowView);
		// Lets a press that drags from the overflow button open the menu and pick an item in one
		// gesture.
		overflowView.setOnTouchListener(actionMenu.createDragToOpenListener(overflowView));

		selectionToolbar = (Toolbar) findViewById(R.id.actionbar);
		selectionToolbar.setTitle(R.string.action_selection);
		selectionToolbar.setVisibility(GONE);
		// Hides the toolbar above the view by its own height; onSelectionStart springs it down to
		// 0, and the height may be replaced by the theme's action bar size further down.
		selectionToolbar.setTranslationY(- selectionToolbar.getLayoutParams().height);
		selectionToolbar.inflateMenu(R.menu.view_tab_action);
		selectionToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Each toolbar item records which action to take and then turns on text selection
				// in the page; the chosen text later arrives in onFlyperAction.
				if (webView != null) {
					if (item.getItemId() == R.id.copy) {
						BrowserTab.this.selectionAction = 1;

						webView.enableTextSelection();
					}

					if (item.getItemId() == R.id.share) {
						BrowserTab.this.selectionAction = 2;

						webView.enableTextSelection();
					}

					if (item.getItemId() == R.id.open) {
						BrowserTab.this.selectionAction = 3;

						webView.enableTextSelection();
					}

					if (item.getItemId() == R.id.open_with) {
						BrowserTab.this.selectionAction = 4;

						webView.enableTextSelection();
					}
				}

				// Reports every menu click as handled, including ids that match none of the four
				// actions.
				return true;
			}
		});

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.content);
		// A pull-to-refresh reloads the page; onNavigated clears the spinner again.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (webView != null) {
					webView.reload();
				}
			}
		});

		// Created here but not added to the layout; fadeIn attaches it to the refresh layout.
		webView = new ContentWebView(getContext());
		webView.setCallback(this);

		// Applies the theme default as the starting colour; onUrlChanged uses the same call to
		// reset colours on each new URL.
		setColoring(ThemeSettings.fromTheme(getContext(), 18));

		// Reads actionBarSize from the app theme so the navbar and the selection toolbar share one
		// height.
		TypedArray a = new ContextThemeWrapper(context, R.style.theme)
			.getTheme()
			.obtainStyledAttributes(new int[] {R.attr.actionBarSize});
		int size = (int) a.getDimension(0, 0);

		// A size of 0 means the attribute could not be resolved, and the heights from the layout
		// stay in place.
		if (size != 0) {
			ViewGroup.LayoutParams navbarParams = navbar.getLayoutParams();
			navbarParams.height = size;

			navbar.setLayoutParams(navbarParams);

			ViewGroup.LayoutParams toolbarParams = selectionToolbar.getLayoutParams();
			toolbarParams.height = size;

			selectionToolbar.setLayoutParams(toolbarParams);
			selectionToolbar.setTranslationY(- size);
		}

		// The TypedArray is recycled only after the dimension has been read from it.
		a.recycle();
	}

	/**
	 * Returns this so calls can be chained with the other setters.
	 */
	public BrowserTab loadUrl (String url) {
		if (webView != null) {
			webView.loadUrl(url);
		}

		return this;
	}

	/**
	 * Only an active tab resumes its web view; setActive must be called first for this to have any
	 * effect.
	 */
	public void resume () {
		if (active && webView != null) {
			webView.onResume();
		}
	}

	public void pause () {
		if (active && webView != null) {
			webView.onPause();
		}
	}

	public void goBack () {
		if (webView != null) {
			webView.goBack();
		}
	}

	public boolean canGoBack () {
		return webView != null && webView.canGoBack();
	}

	/**
	 * Adds the web view back if fadeOut removed it, then springs its alpha from its current value
	 * to 1; clamping stops the value from overshooting past 1.
	 */
	public void fadeIn () {
		if (webView != null && webView.getParent() == null) {
			refreshLayout.addView(webView,
				new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		webSpring.removeAllListeners()
			.setOvershootClampingEnabled(true)
			.addListener(new SimpleSpringListener() {
				@Override
				public void onSpringUpdate(Spring spring) {
					if (webView != null) {
						webView.setAlpha((float) spring.getCurrentValue());
					}
				}
			})
			.setCurrentValue(webView.getAlpha())
			.setEndValue(1.0);
	}

	/**
	 * Fades the page to alpha 0 and removes it from the layout once the spring is at rest, so a
	 * later fadeIn must add it again.
	 */
	public void fadeOut () {
		webSpring.removeAllListeners()
			.setOvershootClampingEnabled(true)
			.addListener(new SimpleSpringListener() {
				@Override
				public void onSpringUpdate(Spring spring) {
					if (webView != null) {
						webView.setAlpha((float) spring.getCurrentValue());
					}
				}

				@Override
				public void onSpringAtRest(Spring spring) {
					if (webView != null && webView.getParent() != null) {
						refreshLayout.removeView(webView);
					}
				}
			})
			.setCurrentValue(webView.getAlpha())
			.setEndValue(0.0);
	}

	/**
	 * Closes the database, detaches the menu listener and clears its items, then destroys the web
	 * view and removes this tab as its callback.
	 */
	public void destroy () {
		if (bookmarkDatabase != null) {
			bookmarkDatabase.close();
		}

		if (actionMenu != null) {
			actionMenu.setActionListener(null).clearItems();
		}

		if (webView != null) {
			webView.destroy();
			webView.setCallback(null);
		}
	}

	/**
	 * Pull-to-refresh is turned off while more than one finger is down, so a pinch does not start
	 * a reload; onTouchEnd turns it back on.
	 */
	@Override
	public void onMultiTouchStart () {
		if (refreshLayout != null) {
			refreshLayout.setEnabled(false);
		}
	}

	@Override
	public void onTouchEnd () {
		if (refreshLayout != null) {
			refreshLayout.setEnabled(true);
		}
	}

	/**
	 * A redirect handled by the web view closes this tab through the close listener.
	 */
	@Override
	public void onRedirect () {
		if (closeListener != null) {
			closeListener.onTabClose(BrowserTab.this);
		}
	}

	/**
	 * Makes the toolbar visible first, then springs its translation from wherever it is now to 0,
	 * so an interrupted hide reverses smoothly.
	 */
	@Override
	public void onSelectionStart() {
		selectionToolbar.setVisibility(VISIBLE);

		selectionSpring.removeAllListeners()
			.setOvershootClampingEnabled(true)
			.addListener(new SimpleSpringListener() {
				@Override
				public void onSpringUpdate(Spring spring) {
					float offset = (float) spring.getCurrentValue();

					selectionToolbar.setTranslationY(offset);
				}
			})
			.setCurrentValue(selectionToolbar.getTranslationY())
			.setEndValue(0.0);
	}

	/**
	 * Springs the toolbar back up by its height and sets it GONE only when the spring comes to
	 * rest.
	 */
	@Override
	public void onSelectionEnd() {
		selectionSpring.removeAllListeners()
			.setOvershootClampingEnabled(true)
			.addListener(new SimpleSpringListener() {
				@Override
				public void onSpringUpdate(Spring spring) {
					float offset = (float) spring.getCurrentValue();

					selectionToolbar.setTranslationY(offset);
				}

				@Override
				public void onSpringAtRest(Spring spring) {
					selectionToolbar.setVisibility(GONE);
				}
			})
			.setCurrentValue(selectionToolbar.getTranslationY())
			.setEndValue(- selectionToolbar.getLayoutParams().height);
	}

	/**
	 * Web view scrolling is paused while the bar slides in and resumes when the spring settles.
	 */
	@Override
	public void onScrollUp () {
		if (!navbarFixed) {
			if (webView != null) {
				webView.setScrolling(false);
			}

			navbar.setVisibility(VISIBLE);

			navbarSpring.removeAllListeners()
				.setOvershootClampingEnabled(true)
				.addListener(new SimpleSpringListener() {
					@Override
					public void onSpringUpdate(Spring spring) {
						float offset = (float) spring.getCurrentValue();

						// At the top, the content follows the bar plus its height; for a 56 px
						// bar, an offset of -56 gives content at 0, and an offset of 0 gives
						// content at 56.
						switch (navbarPosition) {
							case 0:
								navbar.setTranslationY(offset);
								refreshLayout.setTranslationY(offset + navbar.getLayoutParams().height);
								break;
							case 1:
								navbar.setTranslationY(offset);
								break;
						}
					}

					// Turning scrolling back on only at rest keeps page scroll events from
					// restarting the animation mid-slide.
					@Override
					public void onSpringAtRest(Spring spring) {
						if (webView != null) {
							webView.setScrolling(true);
						}
					}
				})
				.setCurrentValue(navbar.getTranslationY())
				.setEndValue(0.0);
		}
	}

	/**
	 * Springs the bar toward its own height and hides it at rest; for a bottom bar, a positive
	 * offset moves it down off the screen.
	 */
	@Override
	public void onScrollDown () {
		if (!navbarFixed) {
			if (webView != null) {
				webView.setScrolling(false);
			}

			navbarSpring.removeAllListeners()
				.setOvershootClampingEnabled(true)
				.addListener(new SimpleSpringListener() {
					@Override
					public void onSpringUpdate(Spring spring) {
						float offset = (float) spring.getCurrentValue();

						// At the top, the bar moves up by the offset; at the bottom, it moves down
						// by the same offset.
						switch (navbarPosition) {
							case 0:
								navbar.setTranslationY(- offset);
								// Mirror of onScrollUp: as the bar slides up by offset, the
								// content rises by the same amount until it reaches 0.
								refreshLayout.setTranslationY(navbar.getLayoutParams().height - offset);
								break;
							case 1:
								navbar.setTranslationY(offset);
								break;
						}
					}

					@Override
					public void onSpringAtRest(Spring spring) {
						// The bar becomes GONE only after the slide ends, and onScrollUp makes it
						// visible again before sliding it back.
						navbar.setVisibility(GONE);

						if (webView != null) {
							webView.setScrolling(true);
						}
					}
				})
				.setCurrentValue(navbar.getTranslationY())
				.setEndValue(navbar.getLayoutParams().height);
		}
	}

	/**
	 * Web view events are forwarded under different listener names: page start goes to
	 * onUrlChanged, URL change to onUrlLoading, and title to onTitleChanged.
	 */
	@Override
	public void onPageStarted(String url) {
		if (eventListener != null) {
			eventListener.onUrlChanged(BrowserTab.this, url);
		}

		// The bar text follows each page start, which also resets any text left behind by an
		// earlier dismissal.
		navbar.setText(url);
	}

	@Override
	public void onUrlChanged(String url) {
		if (eventListener != null) {
			eventListener.onUrlLoading(BrowserTab.this, url);
		}

		// Every URL change resets the colours to the theme default until a new value arrives
		// through onColoringReceived.
		onColoringReceived(ThemeSettings.fromTheme(getContext(), 18));
	}

	/**
	 * Title changes only go to the listener; the tab itself keeps no copy.
	 */
	@Override
	public void onTitleReceived(String title) {
		if (eventListener != null) {
			eventListener.onTitleChanged(BrowserTab.this, title);
		}
	}

	@Override
	public void onIconReceived(Bitmap icon) {
		if (eventListener != null) {
			eventListener.onFaviconChanged(BrowserTab.this, icon);
		}
	}

	/**
	 * Forwards the theme to the listener before applying it; setColoring skips a null theme, but
	 * the listener still receives it.
	 */
	@Override
	public void onColoringReceived(ThemeSettings coloring) {
		if (eventListener != null) {
			eventListener.onColoringChanged(BrowserTab.this, coloring);
		}

		setColoring(coloring);
	}

	/**
	 * Ends any pull-to-refresh spinner once navigation completes.
	 */
	@Override
	public void onNavigated(String url) {
		if (eventListener != null) {
			eventListener.onNavigated(BrowserTab.this);
		}

		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onProgressChanged(int progress) {
		if (eventListener != null) {
			eventListener.onProgressChanged(BrowserTab.this, progress);
		}
	}

	@Override
	public void onPageFinished(String url) {
		if (eventListener != null) {
			eventListener.onNavigationUpdated(BrowserTab.this);
		}

		// The menu and nav button are refreshed only after a page finishes, because history is not
		// final before then.
		if (webView != null) {
			// The forward item's dimmed flag follows whether forward history exists. It starts
			// true at construction, when there is none. A null check covers the item being absent.
			if (actionMenu.findItem(1) != null) {
				actionMenu.findItem(1).setDimmed(!webView.canGoForward());

				actionMenu.refreshItems();
			}

			// With back history, the nav button goes back a page; without it, the button closes
			// the tab, matching the state the constructor sets up.
			if (webView.canGoBack()) {
				navbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
				((TextView) navbar.findViewById(R.id.word)).setText(R.string.action_back);
				navbar.setNavigationOnClickListener(new OnClickListener() {
					@Override
					public void onClick (View v) {
						webView.goBack();
					}
				});
			} else {
				navbar.setNavigationIcon(R.mipmap.ic_close_white_24dp);
				((TextView) navbar.findViewById(R.id.word)).setText(R.string.action_close);
				navbar.setNavigationOnClickListener(new OnClickListener() {
					@Override
					public void onClick (View v) {
						if (closeListener != null) {
							closeListener.onTabClose(BrowserTab.this);
						}
					}
				});
			}
		}
	}

	@Override
	public void onImageLongPress(final String url) {
		// Offers copy, share and save for a non-empty image URL; the save item has id 5, so it
		// cannot be confused with the ids used by the link dialog.
		if (! TextUtils.isEmpty(url)) {
			new ListDialog(getContext(), (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.setTitle(R.string.action_action)
				.setActionText(R.string.action_close)
				.setActionTextColor(coloring != null ? coloring.primaryColor :
					ColorUtil.getColor(getResources(), R.color.primary_grey))
				.setItems(new ListDialog.ListItem[] {
					new ListDialog.ListItem()
						.setId(1)
						.setLabel(getResources().getString(R.string.action_copy)),
					new ListDialog.ListItem()
						.setId(2)
						.setLabel(getResources().getString(R.string.action_share)),
					new ListDialog.ListItem()
						.setId(5)
						.setLabel(getResources().getString(R.string.action_save))
				})
				.setItemClickListener(new ListDialog.ItemClickListener() {
					@Override
					public void onItemClick(ListDialog dialog, ListDialog.ListItem item) {
						// Every tap dismisses the dialog, including one whose id matches no case;
						// only the share case also closes the tab.
						if (getContext() != null) {
							switch (item.getId()) {
								case 1:
									ClipboardUtil.copy(getContext(), url);

									Notifier.show(getContext(), R.string.status_copied, systemOverlay);
									break;
								case 2:
									IntentUtils.start(getContext(),
										IntentUtils.createShareIntent(getContext(), url),
										Intent.FLAG_ACTIVITY_NEW_TASK);

									if (closeListener != null) {
										closeListener.onTabClose(BrowserTab.this);
									}
									break;
								case 5:
									// Saving hands the image URL straight to the download helper.
									DownloadUtils.download(getContext(), url);
									break;
							}

							dialog.dismiss();
						}
					}
				})
				.setLockscreen(systemOverlay)
				.show();
		}
	}

	@Override
	public void onLinkLongPress (final String url) {
		// Offers copy, share, open and open with for a non-empty link URL; an empty or null URL
		// shows no dialog.
		if (! TextUtils.isEmpty(url)) {
			new ListDialog(getContext(), (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.setTitle(R.string.action_action)
				.setActionText(R.string.action_close)
				.setActionTextColor(coloring != null ? coloring.primaryColor :
					ColorUtil.getColor(getResources(), R.color.primary_grey))
				.setItems(new ListDialog.ListItem[] {
					new ListDialog.ListItem()
						.setId(1)
						.setLabel(getResources().getString(R.string.action_copy)),
					new ListDialog.ListItem()
						.setId(2)
						.setLabel(getResources().getString(R.string.action_share)),
					new ListDialog.ListItem()
						.setId(3)
						.setLabel(getResources().getString(R.string.action_open)),
					new ListDialog.ListItem()
						.setId(4)
						.setLabel(getResources().getString(R.string.action_open_with))
				})
				.setItemClickListener(new ListDialog.ItemClickListener() {
					@Override
					public void onItemClick(ListDialog dialog, ListDialog.ListItem item) {
						if (getContext() != null) {
							switch (item.getId()) {
								case 1:
									ClipboardUtil.copy(getContext(), url);

									Notifier.show(getContext(), R.string.status_copied, systemOverlay);
									break;
								case 2:
									IntentUtils.start(getContext(),
										IntentUtils.createShareIntent(getContext(), url),
										Intent.FLAG_ACTIVITY_NEW_TASK);

									if (closeListener != null) {
										closeListener.onTabClose(BrowserTab.this);
									}
									break;
								case 3:
									// Open sends a plain view intent and keeps the tab, while open
									// with builds its intent through IntentUtils and then closes
									// the tab.
									IntentUtils.start(getContext(),
										new Intent (Intent.ACTION_VIEW, Uri.parse(url)),
										Intent.FLAG_ACTIVITY_NEW_TASK);
									break;
								case 4:
									IntentUtils.start(getContext(),
										IntentUtils.createViewIntent(getContext(), url),
										Intent.FLAG_ACTIVITY_NEW_TASK);

									if (closeListener != null) {
										closeListener.onTabClose(BrowserTab.this);
									}
									break;
							}

							dialog.dismiss();
						}
					}
				})
				.setLockscreen(systemOverlay)
				.show();
		}
	}

	@Override
	public void onFlyperAction (String url) {
		// Runs the action stored in selectionAction on the selected text; empty text, or an action
		// of 0, does nothing.
		if (getContext() != null && ! TextUtils.isEmpty(url)) {
			switch (selectionAction) {
				case 1:
					ClipboardUtil.copy(getContext(), url);

					Notifier.show(getContext(), R.string.status_copied, systemOverlay);
					break;
				case 2:
					IntentUtils.start(getContext(),
						IntentUtils.createShareIntent(getContext(), url),
						Intent.FLAG_ACTIVITY_NEW_TASK);

					if (closeListener != null) {
						closeListener.onTabClose(BrowserTab.this);
					}
					break;
				case 3:
					IntentUtils.start(getContext(),
						new Intent (Intent.ACTION_VIEW, Uri.parse(url)),
						Intent.FLAG_ACTIVITY_NEW_TASK);
					break;
				case 4:
					IntentUtils.start(getContext(),
						IntentUtils.createViewIntent(getContext(), url),
						Intent.FLAG_ACTIVITY_NEW_TASK);

					if (closeListener != null) {
						closeListener.onTabClose(BrowserTab.this);
					}
					break;
			}
		}
	}

	@Override
	public void onFlyperLink(String json) {
		// For example, an array of length 5 gives i = 1 and 3, which become items with ids 0 and
		// 1; the entries at positions 2 and 4 are skipped.
		try {
			final JSONArray array = new JSONArray(json);

			List<SelectDialog.SelectItem> items = new ArrayList<>();

			// Element 0 is the selected index; option texts sit at every other position after it
			for (int i = 1, j = array.length(); i < j; i += 2) {
				items.add(new SelectDialog.SelectItem()
					.setLabel(array.get(i).toString())
					.setId(i / 2));
			}

			// Element 0 holds the preselected index; a parse or JSON failure jumps to the catch,
			// and no dialog is shown.
			int selected = Integer.parseInt(array.get(0).toString());

			new SelectDialog(getContext(), (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.setTitle(R.string.action_selection)
				.setActionText(R.string.action_close)
				.setTextColor(coloring != null ? coloring.primaryColor :
					ColorUtil.getColor(getResources(), R.color.primary_grey))
				.setItems(items)
				.setItemClickListener(new SelectDialog.SelectListener() {
					@Override
					public void onItemClick(SelectDialog dialog, final SelectDialog.SelectItem item) {
						// The chosen index goes back to the page script on the main thread after a
						// short delay, and the dialog is dismissed right away.
						TaskRunner.runOnMainShortDelay(new Runnable() {
							@Override
							public void run() {
								if (webView != null) {
									webView.runScript("Flyperlink.selectOption(" + item.getId() + ")");
								}
							}
						});

						dialog.dismiss();
					}
				})
				.setSelected(selected)
				.setLockscreen(systemOverlay)
				.show();
		} catch (Exception e) {
			// Errors only reach the stack trace, and the page receives no selection.
			e.printStackTrace();
		}
	}

	@Override
	public void onJsAlert(String title, String message, final JsResult result) {
		// Settles the JavaScript alert through the dialog: OK confirms the result and dismissing
		// cancels it, so the page's script can continue.
		new DialogBuilder(getContext(), (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
			.setTitle(title)
			.setSubtitle(message)
			.setActionText(R.string.action_ok)
			.setDismissText(R.string.action_cancel)
			.setButtonTextColor(coloring != null ? coloring.primaryColor :
				ColorUtil.getColor(getResources(), R.color.primary_grey))
			.setListener(new DialogBuilder.DialogCallback() {
				@Override
				public void onAction() {
					result.confirm();
				}

				@Override
				public void onDismiss() {
					result.cancel();
				}
			})
			.setLockscreen(systemOverlay)
			.show();
	}

	@Override
	public void onJsConfirm(String title, String message, final JsResult result) {
		// Confirm boxes map OK to confirm and dismissal to cancel, which the page sees as true or
		// false.
		new DialogBuilder(getContext(), (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
			.setTitle(title)
			.setSubtitle(message)
			.setActionText(R.string.action_ok)
			.setDismissText(R.string.action_cancel)
			.setButtonTextColor(coloring != null ? coloring.primaryColor :
				ColorUtil.getColor(getResources(), R.color.primary_grey))
			.setListener(new DialogBuilder.DialogCallback() {
				@Override
				public void onAction() {
					result.confirm();
				}

				@Override
				public void onDismiss() {
					result.cancel();
				}
			})
			.setLockscreen(systemOverlay)
			.show();
	}

	@Override
	public void onJsPrompt(String title, String message, String text, final JsPromptResult result) {
		// The input is prefilled with the page's default text before the dialog is set up; confirm
		// returns the edited value to the script.
		final InputDialog dialog = new InputDialog(getContext(), (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
		((Input) dialog.findViewById(R.id.input)).setText(text);
		dialog.setTitle(title)
			.setSubtitle(message)
			.setActionText(R.string.action_ok)
			.setDismissText(R.string.action_cancel)
			.setTextColor(coloring != null ? coloring.primaryColor :
				ColorUtil.getColor(getResources(), R.color.primary_grey))
			.setListener(new InputDialog.InputListener() {
				@Override
				public void onConfirm (String value) {
					result.confirm(value);
				}

				@Override
				public void onCancel () {
					result.cancel();
				}
			})
			.setLockscreen(systemOverlay)
			.show();
	}

	/**
	 * Reflects the pin toggle, which starts unchecked, so this returns false until the user pins
	 * the tab.
	 */
	public boolean isPinned () {
		return pinned;
	}

	public int getProgress () {
		// Reports 100 when there is no web view, so callers treat such a tab as fully loaded.
		return webView != null ? webView.getProgress() : 100;
	}

	/**
	 * Returns null until the web view has been measured with a non-zero size, since a bitmap
	 * cannot be created with a zero dimension.
	 */
	public Bitmap getImage () {
		Bitmap bitmap = null;
		if (webView != null && webView.getMeasuredWidth() != 0 && webView.getMeasuredHeight() != 0) {
			int width;
			int height;

			int orientation = getResources().getConfiguration().orientation;

			switch (orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					width = webView.getMeasuredWidth();
					// Portrait captures are 1.2 times as tall as they are wide; a 1080 px wide
					// view gives a 1080 by 1296 bitmap.
					height = (int) (webView.getMeasuredWidth() * 1.2f);
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					width = webView.getMeasuredWidth();
					height = webView.getMeasuredHeight();
					break;
				default:
					width = webView.getMeasuredWidth();
					height = webView.getMeasuredHeight();
					break;
			}

			// RGB_565 stores no alpha and uses two bytes per pixel.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

			Canvas canvas = new Canvas(bitmap);
			// Shifting by the scroll offsets draws the part of the page currently on screen, not
			// the top of the document.
			canvas.translate(- webView.getScrollX(), - webView.getScrollY());
			webView.draw(canvas);
			// Detaches the bitmap from the canvas once drawing is finished.
			canvas.setBitmap(null);
		}

		return bitmap;
	}

	/**
	 * A null theme leaves the previous colours and the stored theme unchanged.
	 */
	public BrowserTab setColoring (ThemeSettings coloring) {
		if (coloring != null) {
			this.coloring = coloring;

			setBackgroundColor(coloring.primaryColor);
			navbar.setBackgroundColor(coloring.primaryColor);
			refreshLayout.setColorSchemeColors(coloring.primaryColor);
		}

		return this;
	}

	public ThemeSettings getColoring () {
		return coloring;
	}

	/**
	 * When enabled, the action shows a badge starting at 0 that setCustomActionCount can update;
	 * when disabled, it shows the launch icon used for the backup package.
	 */
	public BrowserTab setCustomActionEnabled(boolean enabled) {
		this.customActionEnabled = enabled;

		navbar.setCustomActionDrawable(enabled ?
			new BadgeDrawable.BadgeBuilder(getContext())
				.withCount(0)
				.build() :
			DrawableLoader.getDrawable(getResources(), R.mipmap.ic_launch_white_24dp));

		return this;
	}

	public BrowserTab setCustomActionCount(int count) {
		// The count is applied only while the custom action shows a BadgeDrawable, which happens
		// after setCustomActionEnabled(true). Otherwise the call does nothing.
		if (navbar.getCustomAction() != null && navbar.getCustomAction().getDrawable() instanceof BadgeDrawable) {
			((BadgeDrawable) navbar.getCustomAction().getDrawable()).setCount(count, true);
		}

		return this;
	}

	public BrowserTab setSystemOverlay (boolean enabled) {
		this.systemOverlay = enabled;

		return this;
	}

	/**
	 * Only removes the pin item; passing true does nothing and cannot bring back an item already
	 * removed.
	 */
	public BrowserTab setPinVisible (boolean visible) {
		if (! visible) {
			actionMenu.removeItem(6);
		}

		return this;
	}

	/**
	 * This setter and the two below pass the value to the web view and do nothing when there is
	 * none.
	 */
	public BrowserTab setJavascriptEnabled (boolean enabled) {
		if (webView != null) {
			webView.setJavascript(enabled);
		}

		return this;
	}

	public BrowserTab setHistoryEnabled (boolean enabled) {
		if (webView != null) {
			webView.setHistory(enabled);
		}

		return this;
	}

	public BrowserTab setAdblockEnabled (boolean enabled) {
		if (webView != null) {
			webView.setAdblock(enabled);
		}

		return this;
	}

	/**
	 * Flags whether resume and pause reach the web view.
	 */
	public BrowserTab setActive (boolean active) {
		this.active = active;

		return this;
	}

	/**
	 * Kept here for the backup action and menu item, and also passed to the web view.
	 */
	public BrowserTab setBackupPackage (String packageName) {
		this.backupPackage = packageName;

		if (webView != null) {
			webView.setBackup(packageName);
		}

		return this;
	}

	public BrowserTab setRedirects (List<String> list) {
		if (webView != null) {
			webView.setRedirects(list);
		}

		return this;
	}

	public BrowserTab setIntegrations (List<String> list) {
		if (webView != null) {
			webView.setIntegrations(list);
		}

		return this;
	}

	public BrowserTab setNavbarFixed(boolean fixed) {
		this.navbarFixed = fixed;

		return this;
	}

	/**
	 * Reads navbarFixed, so setNavbarFixed has to be called first; a fixed bar gets layout rules,
	 * and a floating one has the content offset by translation instead.
	 */
	public BrowserTab setNavbarPosition(int position) {
		this.navbarPosition = position;

		switch (position) {
			case 0:
				((RelativeLayout.LayoutParams) navbar.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				((RelativeLayout.LayoutParams) navbar.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

				// A fixed top bar anchors the content below it and clears any earlier ABOVE rule
				// left by a bottom position.
				if (navbarFixed) {
					((RelativeLayout.LayoutParams) refreshLayout.getLayoutParams()).addRule(RelativeLayout.ABOVE, 0);
					((RelativeLayout.LayoutParams) refreshLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, navbar.getId());
				} else {
					// A floating top bar overlaps the content, so the content is pushed down by
					// the bar's height, which matches where onScrollUp leaves it.
					refreshLayout.setTranslationY(navbar.getLayoutParams().height);
				}

				break;
			case 1:
				((RelativeLayout.LayoutParams) navbar.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				((RelativeLayout.LayoutParams) navbar.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

				if (navbarFixed) {
					((RelativeLayout.LayoutParams) refreshLayout.getLayoutParams()).addRule(RelativeLayout.ABOVE, navbar.getId());
					((RelativeLayout.LayoutParams) refreshLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
				} else {
					// A floating bottom bar overlays the content's lower edge, so the content
					// needs no shift.
					refreshLayout.setTranslationY(0);
				}

				break;
		}

		return this;
	}

	/**
	 * This getter and the two below return null when there is no web view.
	 */
	public String getUrl () {
		return webView == null ? null : webView.getUrl();
	}

	public String getTitle () {
		return webView == null ? null : webView.getTitle();
	}

	public Bitmap getIcon () {
		return webView == null ? null : webView.getIcon();
	}

	public BrowserTab setEventListener (TabEventListener listener) {
		this.eventListener = listener;

		return this;
	}

	public BrowserTab setCloseListener (TabCloseListener listener) {
		this.closeListener = listener;

		return this;
	}

	public BrowserTab setActionListener(TabActionListener listener) {
		this.actionListener = listener;

		return this;
	}

	/**
	 * Receives page state from the tab; each method gets the tab so one listener can serve several
	 * tabs, and the names differ from the web view callbacks they come from.
	 */
	public interface TabEventListener {
		void onFaviconChanged(BrowserTab tab, Bitmap bitmap);

		void onUrlChanged(BrowserTab tab, String url);

		void onUrlLoading(BrowserTab tab, String url);

		void onTitleChanged(BrowserTab tab, String title);

		void onNavigated(BrowserTab tab);

		void onColoringChanged(BrowserTab tab, ThemeSettings coloring);

		void onProgressChanged(BrowserTab tab, int progress);

		void onNavigationUpdated(BrowserTab tab);
	}

	/**
	 * onTabClose follows navigation and hand-off actions, while onTabRemove comes only from the
	 * menu's close item.
	 */
	public interface TabCloseListener {
		void onTabClose(BrowserTab tab);

		void onTabRemove(BrowserTab tab);
	}

	/**
	 * Called for navbar action clicks while the custom action is enabled.
	 */
	public interface TabActionListener {
	    void onTabAction(BrowserTab tab);
    }
}
