/*
 * Groups the ui library's resource ids by kind into nested classes, one constant per R field, so
 * code can name a resource through AppResources instead of R. Nothing is computed: each field
 * holds its R counterpart, and a resource renamed or removed in R breaks the matching line at
 * compile time. The constants are ids, not values; the actual string, size, color or drawable
 * comes from Resources or a Context when asked for.
 */
package com.cydera.ui;

/**
 * The ui library's own names for its resources, each the value aapt gives it in R.
 */
public final class AppResources {
    /**
     * View ids for findViewById. One id can appear in several layouts, so a lookup finds the view
     * only in the tree it searches and returns null when that tree lacks it.
     */
    public static final class IdRes {
        public static final int action = R.id.action;
        public static final int actions = R.id.actions;
        public static final int box = R.id.box;
        public static final int check = R.id.check;
        public static final int content = R.id.content;
        public static final int dismiss = R.id.dismiss;
        public static final int drawer = R.id.drawer;
        public static final int header = R.id.header;
        public static final int header_icon = R.id.header_icon;
        public static final int header_shadow = R.id.header_shadow;
        public static final int header_subtitle = R.id.header_subtitle;
        public static final int header_title = R.id.header_title;
        public static final int icon = R.id.icon;
        public static final int image = R.id.image;
        public static final int input = R.id.input;
        public static final int list = R.id.list;
        public static final int navigation = R.id.navigation;
        public static final int notify = R.id.notify;
        public static final int overflow = R.id.overflow;
        public static final int pager = R.id.pager;
        public static final int radio = R.id.radio;
        public static final int root = R.id.root;
        public static final int section_text = R.id.section_text;
        public static final int shadow = R.id.shadow;
        public static final int shadow_bottom = R.id.shadow_bottom;
        public static final int shadow_top = R.id.shadow_top;
        public static final int subtext = R.id.subtext;
        public static final int tabs = R.id.tabs;
        public static final int tag = R.id.tag;
        public static final int text = R.id.text;
        public static final int title = R.id.title;
    }

    /**
     * Layout ids for LayoutInflater.inflate or setContentView; each inflation builds a new view
     * tree, so two inflations of one id give two separate trees.
     */
    public static final class LayoutRes {
        public static final int activity_navigation = R.layout.activity_navigation;
        public static final int dialog = R.layout.dialog;
        public static final int dialog_action = R.layout.dialog_action;
        public static final int dialog_input = R.layout.dialog_input;
        public static final int dialog_pager = R.layout.dialog_pager;
        public static final int dialog_select = R.layout.dialog_select;
        public static final int recycler_change = R.layout.recycler_change;
        public static final int recycler_release = R.layout.recycler_release;
        public static final int view_fab = R.layout.view_fab;
        public static final int view_navbar = R.layout.view_navbar;
        public static final int view_navigation = R.layout.view_navigation;
        public static final int view_navigation_divider = R.layout.view_navigation_divider;
        public static final int view_navigation_item = R.layout.view_navigation_item;
        public static final int view_notify = R.layout.view_notify;
        public static final int view_notify_action = R.layout.view_notify_action;
        public static final int view_overflow_header = R.layout.view_overflow_header;
        public static final int view_overflow_header_item = R.layout.view_overflow_header_item;
        public static final int view_overflow_item = R.layout.view_overflow_item;
        public static final int view_section = R.layout.view_section;
        public static final int view_setting = R.layout.view_setting;
        public static final int view_setting_image = R.layout.view_setting_image;
        public static final int view_setting_radio = R.layout.view_setting_radio;
        public static final int view_setting_switch = R.layout.view_setting_switch;
    }

    /**
     * String ids; Context.getString turns one into text for the current locale, so one id can
     * yield different text on different devices.
     */
    public static final class StringRes {
        public static final int drawer_close = R.string.drawer_close;
        public static final int drawer_open = R.string.drawer_open;
    }

    /**
     * Dimension ids, not pixel counts: Resources.getDimension returns the size in pixels for the
     * screen density and getDimensionPixelSize rounds it to an int, so a value of 8dp reads back
     * as 16 at density 2.0.
     */
    public static final class DimenIds {
        public static final int button_min_width = R.dimen.button_min_width;
        public static final int margin_s = R.dimen.margin_s;
        public static final int notify_min_width = R.dimen.notify_min_width;
        public static final int notify_offset = R.dimen.notify_offset;
        public static final int padding_l = R.dimen.padding_l;
        public static final int padding_m = R.dimen.padding_m;
        public static final int radius = R.dimen.radius;
        public static final int shadow_xl = R.dimen.shadow_xl;
        public static final int size_8 = R.dimen.size_8;
        public static final int tabs_border_size = R.dimen.tabs_border_size;
        public static final int tabs_indicator_size = R.dimen.tabs_indicator_size;
        public static final int tabs_offset = R.dimen.tabs_offset;
        public static final int text_secondary = R.dimen.text_secondary;
    }

    /**
     * Color ids, not ARGB values; passing one where a color int is expected paints whatever color
     * its number spells, so resolve it with ContextCompat.getColor or Resources.getColor first.
     */
    public static final class ColorRes {
        public static final int black_pressed = R.color.black_pressed;
        public static final int notify = R.color.notify;
        public static final int text_hint_dark = R.color.text_hint_dark;
        public static final int text_primary_dark = R.color.text_primary_dark;
        public static final int text_primary_light = R.color.text_primary_light;
        public static final int text_secondary_dark = R.color.text_secondary_dark;
    }

    /**
     * Drawable ids; ContextCompat.getDrawable gives the drawable itself. Drawables loaded from one
     * id can share constant state, so call mutate before tinting one on its own.
     */
    public static final class Drawables {
        public static final int selector_check = R.drawable.selector_check;
        public static final int selector_input = R.drawable.selector_input;
        public static final int shape_circle = R.drawable.shape_circle;
        public static final int shape_square = R.drawable.shape_square;
        public static final int shape_square_round = R.drawable.shape_square_round;
    }

    /**
     * A style id, for APIs that take a style or theme id, such as a ContextThemeWrapper.
     */
    public static final class StyleRes {
        public static final int theme_dialog = R.style.theme_dialog;
    }

    /**
     * Styleable ids follow the aapt convention: com_cydera_ui is the array of attribute ids to
     * pass to obtainStyledAttributes, and each com_cydera_ui_ int is the index of one attribute in
     * that array, not an attribute id. Read each value with the TypedArray getter at its index,
     * then recycle the TypedArray.
     */
    public static final class StyleableIds {
        /**
         * The array is shared by reference with R, not copied, so changing an element would change
         * what any obtainStyledAttributes call with R.styleable.com_cydera_ui reads.
         */
        public static final int[] com_cydera_ui = R.styleable.com_cydera_ui;
        /**
         * Example: with a = obtainStyledAttributes(attrs, com_cydera_ui), a getter such as
         * a.getInt at this index returns its default argument when the XML leaves the attribute
         * unset.
         */
        public static final int com_cydera_ui_backgroundType = R.styleable.com_cydera_ui_backgroundType;
        public static final int com_cydera_ui_border = R.styleable.com_cydera_ui_border;
        public static final int com_cydera_ui_borderSize = R.styleable.com_cydera_ui_borderSize;
        public static final int com_cydera_ui_buttonType = R.styleable.com_cydera_ui_buttonType;
        public static final int com_cydera_ui_coloringAccent = R.styleable.com_cydera_ui_coloringAccent;
        public static final int com_cydera_ui_coloringBackground = R.styleable.com_cydera_ui_coloringBackground;
        public static final int com_cydera_ui_coloringBorder = R.styleable.com_cydera_ui_coloringBorder;
        public static final int com_cydera_ui_coloringPrimary = R.styleable.com_cydera_ui_coloringPrimary;
        public static final int com_cydera_ui_coloringSelected = R.styleable.com_cydera_ui_coloringSelected;
        public static final int com_cydera_ui_coloringSelector = R.styleable.com_cydera_ui_coloringSelector;
        public static final int com_cydera_ui_coloringText = R.styleable.com_cydera_ui_coloringText;
        public static final int com_cydera_ui_coloringUnselected = R.styleable.com_cydera_ui_coloringUnselected;
        public static final int com_cydera_ui_drawType = R.styleable.com_cydera_ui_drawType;
        public static final int com_cydera_ui_extended = R.styleable.com_cydera_ui_extended;
        public static final int com_cydera_ui_image = R.styleable.com_cydera_ui_image;
        public static final int com_cydera_ui_indicatorSize = R.styleable.com_cydera_ui_indicatorSize;
        public static final int com_cydera_ui_input = R.styleable.com_cydera_ui_input;
        public static final int com_cydera_ui_measureType = R.styleable.com_cydera_ui_measureType;
        public static final int com_cydera_ui_offset = R.styleable.com_cydera_ui_offset;
        public static final int com_cydera_ui_radius = R.styleable.com_cydera_ui_radius;
        public static final int com_cydera_ui_shadow = R.styleable.com_cydera_ui_shadow;
        public static final int com_cydera_ui_size = R.styleable.com_cydera_ui_size;
        public static final int com_cydera_ui_subtext = R.styleable.com_cydera_ui_subtext;
        public static final int com_cydera_ui_text = R.styleable.com_cydera_ui_text;
    }

    /**
     * An attribute id names a slot in the theme; Theme.resolveAttribute, or a view's defStyleAttr,
     * looks up what the current theme puts there.
     */
    public static final class AttrRes {
        public static final int toolbarStyle = R.attr.toolbarStyle;
    }

    /**
     * Theme attribute ids that hold no color themselves: the value depends on the theme, so
     * resolve one against the activity's theme with Theme.resolveAttribute to get the color.
     */
    public static final class attr {
        public static final int colorAccent = R.attr.colorAccent;
        public static final int colorPrimary = R.attr.colorPrimary;
        public static final int colorPrimaryDark = R.attr.colorPrimaryDark;
    }

    /**
     * Style ids, one per name. Where one is passed to Context.setTheme, only views inflated after
     * the call take it, so in an activity the call goes before setContentView.
     */
    public static final class style {
        public static final int amber = R.style.amber;
        public static final int black = R.style.black;
        public static final int blue = R.style.blue;
        public static final int blue_grey = R.style.blue_grey;
        public static final int brown = R.style.brown;
        public static final int cyan = R.style.cyan;
        public static final int deep_orange = R.style.deep_orange;
        public static final int deep_purple = R.style.deep_purple;
        public static final int green = R.style.green;
        public static final int grey = R.style.grey;
        public static final int indigo = R.style.indigo;
        public static final int light_blue = R.style.light_blue;
        public static final int light_green = R.style.light_green;
        public static final int lime = R.style.lime;
        public static final int orange = R.style.orange;
        public static final int pink = R.style.pink;
        public static final int purple = R.style.purple;
        public static final int red = R.style.red;
        public static final int teal = R.style.teal;
        public static final int theme = R.style.theme;
        public static final int white = R.style.white;
        public static final int yellow = R.style.yellow;
    }
}
