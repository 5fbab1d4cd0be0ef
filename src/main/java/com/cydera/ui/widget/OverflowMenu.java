/*
 * Shows a dropdown menu anchored to a view, built on ListPopupWindow, with an optional row of icon
 * buttons at the top and ordinary text rows with optional checkmarks below it. Items are added
 * through the menu, which creates an OverflowAdapter when needed and measures every row after each
 * add to set the content width and height. show() turns the stored gravity into offsets from the
 * anchor, reaches the base class's private popup and dropdown builder through reflection, and then
 * either updates the visible popup or opens it. A tap on a text row or a header icon goes to the
 * ActionListener through a weakly bound runnable, and the menu dismisses itself.
 */
package com.cydera.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import androidx.core.view.ViewCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.appcompat.widget.ListPopupWindow;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cydera.ui.AppResources;
import com.cydera.ui.Check;
import com.cydera.ui.Image;
import com.cydera.ui.Text;
import com.cydera.ui.util.BackgroundHelper;
import com.cydera.ui.util.ColorUtil;
import com.cydera.ui.drawable.BackgroundDrawables;
import com.cydera.ui.task.TaskRunner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds the adapter, listener, gravity and measured size that show() needs, so setMenuAdapter or
 * addItem must run before show() for the offsets to reflect the content.
 */
public class OverflowMenu extends ListPopupWindow {

  /**
   * Static and bound to the main looper, so all menus share it; removeCallbacks in the touch
   * listener removes only this instance's reshowRunnable.
   */
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  private Context context;
  private OverflowAdapter adapter;
  private ActionListener actionListener;

  /**
   * Lower bound applied by measureItems to the measured width; a value of 0 leaves the widest row
   * unchanged.
   */
  private int minWidth;
  /**
   * Widest row in pixels (or minWidth), recomputed after each add and used by show() for the popup
   * width and the END offset.
   */
  private int contentWidth;
  /**
   * Only START and END are handled in show(); any other value leaves the horizontal offset as it
   * was.
   */
  private int horizontalGravity = Gravity.END;
  private int verticalGravity = Gravity.BOTTOM;
  private int contentHeight;

  // Re-shows the popup so that a list with hidden rows can expand.
  private Runnable reshowRunnable = new Runnable() {
    public void run() {
      // More adapter rows than laid-out children means some rows are cut off, so the popup is
      // shown again; while it is showing, show() takes the update branch rather than opening a new
      // window.
      if ((getListView() != null) && ViewCompat.isAttachedToWindow(getListView()) && (getListView().getCount() > getListView().getChildCount()) && (getListView().getChildCount() <= Integer.MAX_VALUE)) {
        getPopupWindow().setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
        show();
      }
    }
  };

  /**
   * Runs before the popup handles each touch and always returns false, so taps and scrolls still
   * reach the list.
   */
  private View.OnTouchListener touchListener = new View.OnTouchListener() {
    public boolean onTouch(View v, MotionEvent event) {
      int action = event.getAction();
      int x = (int) event.getX();
      int y = (int) event.getY();

      // A press inside the popup bounds schedules the reshow after 250 ms, and a release cancels
      // it, so only a press held that long triggers it; with a width of 300, x must be 0 to 299.
      if ((action == MotionEvent.ACTION_DOWN) && (getPopupWindow() != null) && (getPopupWindow().isShowing()) && (x >= 0) && (x < getPopupWindow().getWidth()) && (y >= 0) && (y < getPopupWindow().getHeight())) {
        mainHandler.postDelayed(reshowRunnable, 250L);
      }
      else if (action == MotionEvent.ACTION_UP) {
        mainHandler.removeCallbacks(reshowRunnable);
      }

      return false;
    }
  };

  /**
   * The context is kept for inflating rows, building the default adapter and reading dimensions.
   */
  public OverflowMenu(Context context) {
    super(context);

    this.context = context;
  }

  public void show() {
    // Without the private popup or an anchor view there is nothing to position against, so the
    // call does nothing.
    if ((getPopupWindow() == null) || (getAnchorView() == null)) {
      return;
    }

    setContentWidth(contentWidth);

    switch (horizontalGravity) {
      case Gravity.START: {
        setHorizontalOffset(0);
        break;
      }

      case Gravity.END: {
        // Example: contentWidth 300, anchor width 48, margin 8 gives -300 + 48 - 8 = -260, which
        // puts the menu's right edge 8 px inside the anchor's right edge.
        setHorizontalOffset(-contentWidth + getAnchorView().getMeasuredWidth() - context.getResources().getDimensionPixelSize(AppResources.DimenIds.margin_s));
        break;
      }
    }

    switch (verticalGravity) {
      case Gravity.TOP: {
        // The offset moves the menu up by the anchor height, so it starts at the anchor's top
        // edge; TOP also subtracts contentHeight, which holds the summed row height.
        setVerticalOffset(-getAnchorView().getMeasuredHeight() - contentHeight);
        break;
      }

      case Gravity.BOTTOM: {
        // A negative anchor height moves the dropdown from below the anchor up to its top edge, so
        // the menu covers the anchor.
        setVerticalOffset(-getAnchorView().getMeasuredHeight());
        break;
      }
    }

    // The listener is replaced on every show(); header rows (type 0) are skipped here because
    // their icons handle their own clicks.
    setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        int type = adapterView.getAdapter().getItemViewType(position);

        if (type != 0) {
          // The runnable holds weak references, so the pending callback does not keep the listener
          // or item alive; if either is gone, or no ActionListener was set, run() does nothing.
          TaskRunner.runOnMainShortDelay(new Runnable() {
            private WeakReference<ActionListener> listenerRef;
            private WeakReference<Item> itemRef;

            public void run() {
              if ((listenerRef != null) && (listenerRef.get() != null) && (itemRef != null) && (itemRef.get() != null)) {
                listenerRef.get().onAction(itemRef.get());
              }
            }

            public Runnable bind(ActionListener listener, Item item) {
              if (listener != null) {
                listenerRef = new WeakReference<ActionListener>(listener);
              }

              if (item != null) {
                itemRef = new WeakReference<Item>(item);
              }

              return this;
            }
          }.bind(actionListener, (Item) adapterView.getAdapter().getItem(position)));

          dismiss();
        }
      }
    });

    // Builds the list content if needed and returns its height; it falls back to 0 when the
    // reflective call fails.
    int dropDownHeight = measureDropDown();

    boolean ignoreBottomDecorations = isInputMethodNotNeeded();

    // The sub-panel window type places the popup as a child panel of the anchor's window.
    PopupWindowCompat.setWindowLayoutType(getPopupWindow(), WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);

    // When the popup is already visible, its size and position are updated in place, which is the
    // path reshowRunnable relies on.
    if (getPopupWindow().isShowing()) {
      int widthSpec;

      if (getWidth() == ViewGroup.LayoutParams.MATCH_PARENT) {
        widthSpec = ViewGroup.LayoutParams.MATCH_PARENT;
      }
      else if (getWidth() == ViewGroup.LayoutParams.WRAP_CONTENT) {
        widthSpec = getAnchorView().getWidth();
      }
      else {
        widthSpec = getWidth();
      }

      int heightSpec;

      if (getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
        // With no input method the measured list height is used; otherwise -1 is passed to update,
        // which means full height.
        heightSpec = ignoreBottomDecorations ? dropDownHeight : -1;

        if (ignoreBottomDecorations) {
          getPopupWindow().setWidth(getWidth() == ViewGroup.LayoutParams.MATCH_PARENT ? ViewGroup.LayoutParams.MATCH_PARENT : 0);
          getPopupWindow().setHeight(0);
        }
        else {
          getPopupWindow().setWidth(getWidth() == ViewGroup.LayoutParams.MATCH_PARENT ? ViewGroup.LayoutParams.MATCH_PARENT : 0);
          getPopupWindow().setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }

      }
      else if (getHeight() == ViewGroup.LayoutParams.WRAP_CONTENT) {
        heightSpec = dropDownHeight;
      }
      else {
        heightSpec = getHeight();
      }

      getPopupWindow().setOutsideTouchable(true);

      try {
        // Negative specs are passed as -1, which PopupWindow.update treats as keeping the current
        // size; any exception is ignored and the popup stays as it was.
        getPopupWindow().update(getAnchorView(), getHorizontalOffset(), getVerticalOffset(), widthSpec < 0 ? -1 : widthSpec, heightSpec < 0 ? -1 : heightSpec);
      }
      catch (Exception ignored) {
      }
    }
    else {
      // The first showing sets the size explicitly before the window is attached.
      int widthSpec;

      if (getWidth() == ViewGroup.LayoutParams.MATCH_PARENT) {
        widthSpec = ViewGroup.LayoutParams.MATCH_PARENT;
      }
      else if (getWidth() == ViewGroup.LayoutParams.WRAP_CONTENT) {
        widthSpec = getAnchorView().getWidth();
      }
      else {
        widthSpec = getWidth();
      }

      int heightSpec;

      if (getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
        heightSpec = ViewGroup.LayoutParams.MATCH_PARENT;
      }
      else if (getHeight() == ViewGroup.LayoutParams.WRAP_CONTENT) {
        heightSpec = dropDownHeight;
      }
      else {
        heightSpec = getHeight();
      }

      getPopupWindow().setWidth(widthSpec);
      getPopupWindow().setHeight(heightSpec);
      getPopupWindow().setOutsideTouchable(true);
      // The touch interceptor is installed only on this path, so it stays attached across later
      // in-place updates.
      getPopupWindow().setTouchInterceptor(touchListener);

      try {
        // NO_GRAVITY makes both offsets relative to the anchor's bottom-left corner, which the
        // gravity switches above assume.
        PopupWindowCompat.showAsDropDown(getPopupWindow(), getAnchorView(), getHorizontalOffset(), getVerticalOffset(), Gravity.NO_GRAVITY);
      }
      catch (Exception ignored) {
      }

      // No row is selected when the menu opens, so no row appears highlighted.
      getListView().setSelection(ListView.INVALID_POSITION);

      if (getListView().isInTouchMode()) {
        clearListSelection();
      }

      // Clears the selection again on a later pass of the main loop, after the list has been laid
      // out.
      mainHandler.post(new Runnable() {
        public void run() {
          clearListSelection();
        }
      });
    }
  }

  /**
   * setAdapter on the base class must run first so the list uses this adapter; the icon-tap hook
   * and the size measurement then act on the same instance.
   */
  public OverflowMenu setMenuAdapter(OverflowAdapter adapter) {
    super.setAdapter(adapter);

    if (adapter != null) {
      // Header icon taps skip the list's item click path, so they get their own delivery with the
      // same weak binding and dismissal.
      adapter.setListener(new ItemListener() {
        public void onSelect(Item item) {
          TaskRunner.runOnMainShortDelay(new Runnable() {
            private WeakReference<ActionListener> listenerRef;
            private WeakReference<Item> itemRef;

            public void run() {
              if ((listenerRef != null) && (listenerRef.get() != null) && (itemRef != null) && (itemRef.get() != null)) {
                listenerRef.get().onAction(itemRef.get());
              }
            }

            public Runnable bind(ActionListener listener, Item item) {
              if (listener != null) {
                listenerRef = new WeakReference<ActionListener>(listener);
              }

              if (item != null) {
                itemRef = new WeakReference<Item>(item);
              }

              return this;
            }
          }.bind(actionListener, item));

          dismiss();
        }
      });
    }

    // measureItems reads this field, so it has to be assigned before the measurement below.
    this.adapter = adapter;

    OverflowMenu.Size size = measureItems();

    contentWidth = size.width;
    // contentHeight is set to the total row height, and show() uses it only for TOP gravity.
    contentHeight = size.height;

    return this;
  }

  public OverflowMenu setActionListener(ActionListener listener) {
    this.actionListener = listener;

    return this;
  }

  /**
   * Builds a default adapter on first use; the measured size is refreshed after each add, so a
   * later show() places the menu to match.
   */
  public OverflowMenu addItem(Item item) {
    if (adapter == null) {
      setMenuAdapter(new OverflowAdapter(context));
    }

    adapter.addItem(item);

    OverflowMenu.Size size = measureItems();

    contentWidth = size.width;
    contentHeight = size.height;

    return this;
  }

  /**
   * Groups are inserted at position 0; adding a second group moves the first to position 1, where
   * it is drawn as a plain titled row.
   */
  public OverflowMenu addGroup(GroupItem group) {
    if (adapter == null) {
      setMenuAdapter(new OverflowAdapter(context));
    }

    adapter.addGroup(group);

    OverflowMenu.Size size = measureItems();

    contentWidth = size.width;
    contentHeight = size.height;

    return this;
  }

  /**
   * Only top-level entries are compared, and every entry with the matching id is removed.
   */
  public OverflowMenu removeItem(int id) {
    if (adapter != null) {
      adapter.removeItem(id);
    }

    return this;
  }

  /**
   * Searches top-level items and one level into groups; returns null when no adapter exists yet.
   */
  public Item findItem(int id) {
    return (adapter != null) ? adapter.findItem(id) : null;
  }

  public void clearItems() {
    if (adapter != null) {
      adapter.clear();
    }
  }

  public void refreshItems() {
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  // Widest row and summed height of all rows.
  private Size measureItems() {
    // One reusable view per view type (two here), so all rows are measured with at most two
    // inflated views and unconstrained specs.
    View[] views = new View[adapter.getViewTypeCount()];
    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    int height = 0;
    int width = 0;

    for (int i = 0; i < adapter.getCount(); i++) {
      int type = adapter.getItemViewType(i);
      views[type] = adapter.getView(i, views[type], null);
      View view = views[type];

      view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      view.measure(widthMeasureSpec, heightMeasureSpec);

      width = Math.max(width, view.getMeasuredWidth());
      height += view.getMeasuredHeight();
    }

    Size size = new Size();

    // Example: rows of 180 and 220 px with minWidth 250 give width 250, while minWidth 0 gives
    // 220.
    size.width = (minWidth > width) ? minWidth : width;
    size.height = height;

    return size;
  }

  // Reads the private popup window of ListPopupWindow through reflection.
  private PopupWindow getPopupWindow() {
    PopupWindow popupWindow = null;

    try {
      // Any reflection failure is caught, so the method returns null and show() does nothing.
      Field popupField = ListPopupWindow.class.getDeclaredField("mPopup");
      popupField.setAccessible(true);

      Object popupObject = popupField.get(this);

      popupField.setAccessible(false);

      if (popupObject == null) {
        return null;
      }

      popupWindow = PopupWindow.class.isAssignableFrom(popupObject.getClass()) ? (PopupWindow) popupObject : null;
    }
    catch (Exception ignored) {
    }

    return popupWindow;
  }

  // Calls the private buildDropDown of ListPopupWindow, which returns the list height.
  private int measureDropDown() {
    int height = 0;

    try {
      // The Integer result is unboxed; if the lookup or the call throws, the height stays 0.
      Method buildDropDownMethod = ListPopupWindow.class.getDeclaredMethod("buildDropDown");
      buildDropDownMethod.setAccessible(true);

      height = (Integer) buildDropDownMethod.invoke(this);
    }
    catch (Exception ignored) {
    }

    return height;
  }

  /**
   * Plain pair of pixel sizes returned by measureItems.
   */
  public static class Size {

    public int width;
    public int height;
  }

  /**
   * Chained setters return the same instance; the id is what findItem, removeItem and getItemId
   * compare.
   */
  public static class Item {

    private int id;
    /**
     * Dimming changes only the colors in getView; taps on dimmed items are still delivered.
     */
    private boolean dimmed;
    private boolean checkable;
    private boolean checked;
    private String title;
    private Drawable icon;

    public int getId() {
      return id;
    }

    public Item setId(int id) {
      this.id = id;

      return this;
    }

    public boolean isDimmed() {
      return dimmed;
    }

    public Item setDimmed(boolean dimmed) {
      this.dimmed = dimmed;

      return this;
    }

    public boolean isCheckable() {
      return checkable;
    }

    public Item setCheckable(boolean checkable) {
      this.checkable = checkable;

      return this;
    }

    public boolean isChecked() {
      return checked;
    }

    public Item setChecked(boolean checked) {
      this.checked = checked;

      return this;
    }

    public String getTitle() {
      return title;
    }

    public Item setTitle(String title) {
      this.title = title;

      return this;
    }

    public Drawable getIcon() {
      return icon;
    }

    public Item setIcon(Drawable icon) {
      this.icon = icon;

      return this;
    }
  }

  /**
   * Its members become the header's icon buttons only while the group sits at adapter position 0.
   */
  public static class GroupItem extends Item {

    public ArrayList<Item> items = new ArrayList<Item>();

    public ArrayList<Item> getItems() {
      return items;
    }

    public GroupItem addItem(Item item) {
      items.add(item);

      return this;
    }
  }

  /**
   * Holds the flat item list and produces the two row layouts; taps on header icons are forwarded
   * through listener.
   */
  public static class OverflowAdapter extends BaseAdapter {

    private ItemListener listener;
    private ArrayList<Item> items = new ArrayList<Item>();
    private Context context;

    public OverflowAdapter(Context context) {
      this.context = context;
    }

    public int getCount() {
      return items.size();
    }

    public Object getItem(int position) {
      return items.get(position);
    }

    public long getItemId(int position) {
      return items.get(position).getId();
    }

    /**
     * Uses the holder pattern: layouts are inflated only when convertView is null, and the binding
     * below runs on every call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        if ((getItemViewType(position) == 0) && (items.get(position) instanceof GroupItem)) {
          GroupItem groupItem = (GroupItem) items.get(0);
          HeaderHolder holder = new HeaderHolder();

          convertView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.view_overflow_header, parent, false);
          holder.header = (LinearLayout) convertView.findViewById(AppResources.IdRes.header);

          // The weight sum equals the member count, so the header is split into that many weighted
          // shares.
          holder.header.setWeightSum(groupItem.getItems().size());

          for (int i = 0; i < groupItem.getItems().size(); i++) {
            // Each icon carries its item's title as its word.
            View item = LayoutInflater.from(context).inflate(AppResources.LayoutRes.view_overflow_header_item, holder.header, false);
            Image image = (Image) item.findViewById(AppResources.IdRes.image);

            holder.images.add(image);
            holder.titles.add((Text) item.findViewById(AppResources.IdRes.text));
            holder.header.addView(item);
          }

          convertView.setTag(holder);
        }
        else {
          ItemHolder holder = new ItemHolder();

          convertView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.view_overflow_item, parent, false);
          holder.title = (Text) convertView.findViewById(AppResources.IdRes.text);
          holder.check = (Check) convertView.findViewById(AppResources.IdRes.check);

          convertView.setTag(holder);
        }
      }

      if ((getItemViewType(position) == 0) && (items.get(position) instanceof GroupItem)) {
        GroupItem groupItem = (GroupItem) items.get(position);
        HeaderHolder holder = (HeaderHolder) convertView.getTag();

        // The loop walks the icons created at inflation, and each click listener holds its member
        // weakly and forwards it to listener when tapped.
        for (int i = 0; i < holder.images.size(); i++) {
          holder.images.get(i).setOnClickListener(new View.OnClickListener() {
            private WeakReference<Item> itemRef;

            public void onClick(View v) {
              if ((itemRef.get() != null) && (listener != null)) {
                listener.onSelect(itemRef.get());
              }
            }

            public View.OnClickListener bind(Item item) {
              this.itemRef = new WeakReference<Item>(item);

              return this;
            }
          }.bind(groupItem.getItems().get(i)));

          holder.images.get(i).setImageDrawable(groupItem.getItems().get(i).getIcon());
          holder.titles.get(i).setText(groupItem.getItems().get(i).getTitle());
          // Dimmed members get the hint color and the others the primary text color, the same rule
          // the text rows use.
          holder.images.get(i).setColoringPrimary(groupItem.getItems().get(i).isDimmed() ? ColorUtil.getColor(context.getResources(), AppResources.ColorRes.text_hint_dark) : ColorUtil.getColor(context.getResources(), AppResources.ColorRes.text_primary_dark));

          // Transparent at rest, with the pressed color on touch, as feedback for each icon.
          BackgroundHelper.setBackground(holder.images.get(i), BackgroundDrawables.createSelector(0, ColorUtil.getColor(context.getResources(), AppResources.ColorRes.black_pressed)));
        }
      }
      else {
        Item item = items.get(position);
        ItemHolder holder = (ItemHolder) convertView.getTag();

        holder.title.setText(item.getTitle());
        holder.title.setTextColor(item.isDimmed() ? ColorUtil.getColor(context.getResources(), AppResources.ColorRes.text_hint_dark) : ColorUtil.getColor(context.getResources(), AppResources.ColorRes.text_primary_dark));

        // Unchecked items still hold a checked state, but the check view is hidden when the item
        // is not checkable.
        holder.check.setChecked(item.isChecked());
        holder.check.setVisibility(item.isCheckable() ? View.VISIBLE : View.GONE);
        holder.check.setColoringPrimary(item.isDimmed() ? ColorUtil.getColor(context.getResources(), AppResources.ColorRes.text_hint_dark) : ColorUtil.getColor(context.getResources(), AppResources.ColorRes.text_primary_dark));
      }

      return convertView;
    }

    // Only a group in the first position is shown as the icon header.
    public int getItemViewType(int position) {
      return (position == 0) && (items.get(position) instanceof GroupItem) ? 0 : 1;
    }

    public int getViewTypeCount() {
      return 2;
    }

    public OverflowAdapter setListener(ItemListener listener) {
      this.listener = listener;

      return this;
    }

    /**
     * Returns the first match, with a top-level item tested before its group members; null when
     * nothing matches.
     */
    public Item findItem(int id) {
      for (Item item : items) {
        if (item.getId() == id) {
          return item;
        }

        if (item instanceof GroupItem) {
          for (Item groupItem : ((GroupItem) item).getItems()) {
            if (groupItem.getId() == id) {
              return groupItem;
            }
          }
        }
      }

      return null;
    }

    public OverflowAdapter addItem(Item item) {
      items.add(item);

      notifyDataSetChanged();

      return this;
    }

    public OverflowAdapter addGroup(GroupItem item) {
      // Position 0 is the only place where getItemViewType gives the header type.
      items.add(0, item);

      notifyDataSetChanged();

      return this;
    }

    public OverflowAdapter removeItem(int id) {
      Iterator<Item> iterator = items.iterator();

      while (iterator.hasNext()) {
        Item item = iterator.next();

        if (item.getId() == id) {
          iterator.remove();
        }
      }

      // The list is notified even when nothing was removed.
      notifyDataSetChanged();

      return this;
    }

    public OverflowAdapter clear() {
      items.clear();

      notifyDataSetChanged();

      return this;
    }
  }

  public static class ItemHolder {

    public Text title;
    public Check check;
  }

  /**
   * images and titles are parallel lists: index i in each belongs to group member i.
   */
  public static class HeaderHolder {

    public LinearLayout header;
    public ArrayList<Image> images = new ArrayList<Image>();
    public ArrayList<Text> titles = new ArrayList<Text>();
  }

  /**
   * Receives the chosen item after the menu dismisses, for both text rows and header icons.
   */
  public interface ActionListener {

    void onAction(Item item);
  }

  /**
   * Used by the adapter to pass header icon taps to the menu, which then calls ActionListener.
   */
  public interface ItemListener {

    void onSelect(Item item);
  }
}
