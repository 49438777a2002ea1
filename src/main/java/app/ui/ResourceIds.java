/*
 * names integer ID constants, all in the 0x7f09xxxx range, for code that refers to views and
 * options by number; most are compile-time constants set where they are declared, while fourteen
 * md_ fields are blank finals assigned once in the static block when the class initializes, so
 * their values exist only at run time; across the declarations values rise strictly in the same
 * order as the names sort by char code, upper case first
 */
package app.ui;

public abstract class ResourceIds
{
    /**
     * values are not contiguous, e.g. ALT is 0x7f090000 and CTRL 0x7f090006, so none can be
     * derived from its neighbour by adding one
     */
    public static final int ALT = 0x7f090000, CTRL = 0x7f090006, FUNCTION = 0x7f090007, META = 0x7f090009, SHIFT = 0x7f09000d, SYM = 0x7f090011;
    public static final int action0 = 0x7f090041, action_bar = 0x7f090046, action_bar_activity_content = 0x7f090047, action_bar_container = 0x7f090048, action_bar_root = 0x7f090049, action_bar_spinner = 0x7f09004a;
    public static final int action_bar_subtitle = 0x7f09004b, action_bar_title = 0x7f09004c, action_container = 0x7f09004d, action_context_bar = 0x7f09004e, action_divider = 0x7f09004f, action_image = 0x7f090050;
    public static final int action_menu_divider = 0x7f090055, action_menu_presenter = 0x7f090057, action_mode_bar = 0x7f090059, action_mode_bar_stub = 0x7f09005a, action_mode_close_button = 0x7f09005b, action_text = 0x7f09005f;
    public static final int actions = 0x7f090060, activity_chooser_view_content = 0x7f090061, add = 0x7f090064, alertTitle = 0x7f090067, always = 0x7f09006b, async = 0x7f090075, beginning = 0x7f09007d, blocking = 0x7f09007f, bottom = 0x7f090080;
    public static final int buttonPanel = 0x7f090099, cancel_action = 0x7f0900a8, center = 0x7f0900ab, checkbox = 0x7f0900ba, chronometer = 0x7f0900bc, circular = 0x7f0900be, collapseActionView = 0x7f0900c4, contentPanel = 0x7f0900ca;
    public static final int custom = 0x7f0900d2, customPanel = 0x7f0900d3, decor_content_parent = 0x7f0900da, default_activity_button = 0x7f0900db, disableHome = 0x7f0900e7, dynamic = 0x7f0900f6, edit_query = 0x7f090101;
    public static final int end = 0x7f090104, end_padder = 0x7f090106, expand_activities_button = 0x7f09010a, expanded_menu = 0x7f09010b, forever = 0x7f09011a, home = 0x7f09012a, homeAsUp = 0x7f09012b, horizontal = 0x7f09012d;
    public static final int icon = 0x7f09012f, icon_group = 0x7f090132, ifRoom = 0x7f090134, image = 0x7f090137, info = 0x7f09013e, italic = 0x7f090141, item_touch_helper_previous_elevation = 0x7f090142, line1 = 0x7f090155;
    /**
     * md_ fields declared here without an initializer must be assigned exactly once in the static
     * block below, or the class does not compile
     */
    public static final int line3 = 0x7f090156, listMode = 0x7f09016f, list_item = 0x7f090170, md_buttonDefaultNegative, md_buttonDefaultNeutral, md_buttonDefaultPositive, md_content, md_contentListViewFrame = 0x7f090193;
    public static final int md_contentRecyclerView, md_contentScrollView = 0x7f090195, md_control, md_customViewFrame, md_icon, md_label, md_minMax, md_promptCheckbox;
    public static final int md_root, md_title, md_titleFrame, media_actions = 0x7f09019f, message = 0x7f0901a1, middle = 0x7f0901a2, multiply = 0x7f0901c2, never = 0x7f0901ce;
    public static final int none = 0x7f0901d3, normal = 0x7f0901d4, notification_background = 0x7f0901d6, notification_main_column = 0x7f0901d7, notification_main_column_container = 0x7f0901d8;
    public static final int parentPanel = 0x7f0901f0, progress_circular = 0x7f090203, progress_horizontal = 0x7f090204, radio = 0x7f090205, right_icon = 0x7f090211, right_side = 0x7f090212;
    public static final int screen = 0x7f09021a, scrollIndicatorDown = 0x7f09021c, scrollIndicatorUp = 0x7f09021d, scrollView = 0x7f09021e, search_badge = 0x7f090220, search_bar = 0x7f090221, search_button = 0x7f090222, search_close_btn = 0x7f090223;
    public static final int search_edit_frame = 0x7f090224, search_go_btn = 0x7f090225, search_mag_icon = 0x7f090226, search_plate = 0x7f090227, search_src_text = 0x7f090228, search_voice_btn = 0x7f090229, select_dialog_listview = 0x7f09022d;
    public static final int shortcut = 0x7f090232, showCustom = 0x7f090233, showHome = 0x7f090234, showTitle = 0x7f090235, spacer = 0x7f09023f, split_action_bar = 0x7f090243, src_atop = 0x7f090248, src_in = 0x7f090249;
    public static final int src_over = 0x7f09024a, start = 0x7f09024c, status_bar_latest_event_content = 0x7f090252, submenuarrow = 0x7f090255, submit_area = 0x7f090256, tabMode = 0x7f09025a, tag_transition_group = 0x7f090264;
    public static final int text = 0x7f090268, text2 = 0x7f090271, textSpacerNoButtons = 0x7f090283, textSpacerNoTitle = 0x7f090284, time = 0x7f090298, title = 0x7f090299, titleDividerNoCustom = 0x7f09029a;
    /**
     * wrap_content, at 0x7f0902be, is the highest value declared
     */
    public static final int title_template = 0x7f09029b, top = 0x7f09029f, topPanel = 0x7f0902a0, uniform = 0x7f0902ab, up = 0x7f0902ad, useLogo = 0x7f0902ae, withText = 0x7f0902ba, wrap_content = 0x7f0902be;

    /**
     * assigning here instead of at the declaration keeps these from being constant expressions, so
     * other classes read them at run time rather than inlining them, and they cannot be used as
     * switch case labels
     */
    static
    {
        // together with md_contentListViewFrame (0x7f090193) and md_contentScrollView
        // (0x7f090195), the md_ values run in steps of one from 0x7f09018f to 0x7f09019e
        md_buttonDefaultNegative = 0x7f09018f;
        md_buttonDefaultNeutral = 0x7f090190;
        md_buttonDefaultPositive = 0x7f090191;
        md_content = 0x7f090192;
        md_contentRecyclerView = 0x7f090194;
        md_control = 0x7f090196;
        md_customViewFrame = 0x7f090197;
        md_icon = 0x7f090198;
        md_label = 0x7f090199;
        md_minMax = 0x7f09019a;
        md_promptCheckbox = 0x7f09019b;
        md_root = 0x7f09019c;
        md_title = 0x7f09019d;
        md_titleFrame = 0x7f09019e;
    }
}
