/*
 * Copies view ids from the generated R.id class into Resources2.Id under identical names, so code
 * can refer to them through this holder. There is no logic, shared state or call order, only
 * static fields set when Id is first loaded.
 */
package float_.bar.abaamran;

public final class Resources2 {
    /**
     * Every field here has exactly the same name as the R.id field it copies, so searching for
     * either name finds the other. A field can only exist while a resource with that id exists,
     * because removing or renaming the id in a layout removes the R.id field and this class stops
     * compiling. Resource ids are generated at build time and can differ between builds, so these
     * ints should not be stored across app updates.
     */
    public static final class Id {

        /**
         * Each of the families mLayout_, mAddBtn_, mRemoveBtn_, mContactNameTv_ and addLayout_
         * runs from suffix 0 to 4, five entries per family. Their entries are scattered in this
         * block rather than grouped. Five is the same count as AppSettings' load limit. Adding
         * another slot means adding one id per family here and a matching resource.
         */
        public static final int mLayout_0 = R.id.mLayout_0;
        public static final int mTitleQuickItem = R.id.mTitleQuickItem;
        public static final int mShowSwitch = R.id.mShowSwitch;
        public static final int addLayout_0 = R.id.addLayout_0;
        public static final int mUpgradeTv = R.id.mUpgradeTv;
        public static final int mRateTv = R.id.mRateTv;
        public static final int enable_tv = R.id.enable_tv;
        public static final int mAddBtn_3 = R.id.mAddBtn_3;
        public static final int mAddBtn_1 = R.id.mAddBtn_1;
        public static final int mLayout_1 = R.id.mLayout_1;
        public static final int mLayout_2 = R.id.mLayout_2;
        public static final int mLayout_3 = R.id.mLayout_3;
        public static final int mContactNameTv_1 = R.id.mContactNameTv_1;
        public static final int mAddBtn_2 = R.id.mAddBtn_2;
        public static final int mEnableApp = R.id.mEnableApp;
        public static final int mRemoveBtn_0 = R.id.mRemoveBtn_0;
        public static final int mContactNameTv_0 = R.id.mContactNameTv_0;
        public static final int mAdsView = R.id.mAdsView;
        public static final int mRemoveBtn_1 = R.id.mRemoveBtn_1;
        public static final int addLayout_1 = R.id.addLayout_1;
        public static final int mLayout_4 = R.id.mLayout_4;
        public static final int mNextBtn = R.id.mNextBtn;
        public static final int mContactNameTv_2 = R.id.mContactNameTv_2;
        public static final int addLayout_3 = R.id.addLayout_3;
        public static final int mContactNameTv_3 = R.id.mContactNameTv_3;
        public static final int addLayout_4 = R.id.addLayout_4;
        public static final int more_tv = R.id.more_tv;
        public static final int addLayout_2 = R.id.addLayout_2;
        public static final int mContactNameTv_4 = R.id.mContactNameTv_4;
        public static final int mRemoveBtn_2 = R.id.mRemoveBtn_2;
        public static final int mAddBtn_0 = R.id.mAddBtn_0;
        public static final int mRemoveBtn_3 = R.id.mRemoveBtn_3;
        public static final int mAddBtn_4 = R.id.mAddBtn_4;
        /**
         * Declaration order in this holder has no effect; each value comes only from its R.id
         * counterpart, so entries can be regrouped freely.
         */
        public static final int mCustomLayout = R.id.mCustomLayout;
        public static final int mTitleShow = R.id.mTitleShow;
        public static final int mRemoveBtn_4 = R.id.mRemoveBtn_4;
        public static final int customization = R.id.customization;
        public static final int general_setting = R.id.general_setting;
        public static final int general_tv = R.id.general_tv;
        public static final int main_activity_layout = R.id.main_activity_layout;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_arrow_left = R.id.btn_arrow_left;
        public static final int main_floating_bar = R.id.main_floating_bar;
        public static final int viewpager = R.id.viewpager;
        public static final int info = R.id.info;
        public static final int alertTitle = R.id.alertTitle;

        /**
         * tv_0 to tv_4 and mLayoutItem_0 to mLayoutItem_4 are listed in interleaved pairs, each
         * tv_ id followed by the mLayoutItem_ id with the same suffix. This gives another
         * five-slot family, so a sixth slot would need both ids.
         */
        public static final int list = R.id.list;
        public static final int tv_0 = R.id.tv_0;
        public static final int mLayoutItem_0 = R.id.mLayoutItem_0;
        public static final int tv_1 = R.id.tv_1;
        public static final int mLayoutItem_1 = R.id.mLayoutItem_1;
        public static final int tv_2 = R.id.tv_2;
        public static final int mLayoutItem_2 = R.id.mLayoutItem_2;
        public static final int tv_3 = R.id.tv_3;
        public static final int mLayoutItem_3 = R.id.mLayoutItem_3;
        public static final int tv_4 = R.id.tv_4;
        public static final int mLayoutItem_4 = R.id.mLayoutItem_4;
        /**
         * mCircleBtn_ stops at suffix 2, giving three entries rather than five. Code that indexes
         * this family by number must stay within 0 to 2.
         */
        public static final int mCircleBtn_0 = R.id.mCircleBtn_0;
        public static final int btn_arrow_right = R.id.btn_arrow_right;

        public static final int mCircleBtn_1 = R.id.mCircleBtn_1;
        public static final int mCircleBtn_2 = R.id.mCircleBtn_2;
        public static final int line = R.id.line;
        public static final int action_container = R.id.action_container;
        public static final int action_image = R.id.action_image;
        public static final int action_text = R.id.action_text;
        /**
         * action0 is a separate id from the action_ entries around it; the two share only part of
         * a name.
         */
        public static final int action0 = R.id.action0;
        public static final int action_bar = R.id.action_bar;
        public static final int action_bar_activity_content = R.id.action_bar_activity_content;

        /**
         * From here on the names are general widget names such as action bar, search, notification
         * and panel ids. They are copied the same way as the app-specific ids above, one field per
         * R.id entry.
         */
        public static final int action_bar_container = R.id.action_bar_container;
        public static final int action_bar_root = R.id.action_bar_root;
        public static final int action_bar_spinner = R.id.action_bar_spinner;
        public static final int action_bar_subtitle = R.id.action_bar_subtitle;
        public static final int action_bar_title = R.id.action_bar_title;
        public static final int action_context_bar = R.id.action_context_bar;
        public static final int action_divider = R.id.action_divider;
        public static final int action_menu_divider = R.id.action_menu_divider;
        public static final int action_menu_presenter = R.id.action_menu_presenter;
        public static final int action_mode_bar = R.id.action_mode_bar;
        public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
        public static final int action_mode_close_button = R.id.action_mode_close_button;
        public static final int actions = R.id.actions;
        public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
        public static final int add = R.id.add;
        public static final int adjust_height = R.id.adjust_height;
        public static final int adjust_width = R.id.adjust_width;
        public static final int always = R.id.always;
        public static final int auto = R.id.auto;
        public static final int beginning = R.id.beginning;
        public static final int bottom = R.id.bottom;
        /**
         * btn_0 to btn_4 form one more five-entry numbered family. btn_move sits after it and is
         * not part of the numbered range.
         */
        public static final int btn_0 = R.id.btn_0;
        public static final int btn_1 = R.id.btn_1;
        public static final int btn_2 = R.id.btn_2;
        public static final int btn_3 = R.id.btn_3;
        public static final int btn_4 = R.id.btn_4;
        public static final int btn_move = R.id.btn_move;
        public static final int buttonPanel = R.id.buttonPanel;

        public static final int cancel_action = R.id.cancel_action;
        public static final int checkbox = R.id.checkbox;
        public static final int chronometer = R.id.chronometer;
        public static final int collapseActionView = R.id.collapseActionView;
        public static final int contentPanel = R.id.contentPanel;
        public static final int custom = R.id.custom;
        public static final int customPanel = R.id.customPanel;
        public static final int dark = R.id.dark;
        public static final int decor_content_parent = R.id.decor_content_parent;
        public static final int default_activity_button = R.id.default_activity_button;
        public static final int disableHome = R.id.disableHome;
        public static final int edit_query = R.id.edit_query;

        public static final int end = R.id.end;
        public static final int end_padder = R.id.end_padder;
        public static final int expand_activities_button = R.id.expand_activities_button;
        public static final int expanded_menu = R.id.expanded_menu;
        public static final int home = R.id.home;
        public static final int homeAsUp = R.id.homeAsUp;
        public static final int icon = R.id.icon;
        public static final int icon_group = R.id.icon_group;
        public static final int icon_only = R.id.icon_only;
        public static final int ifRoom = R.id.ifRoom;
        public static final int image = R.id.image;
        public static final int light = R.id.light;
        /**
         * line1 and line3 are distinct ids, and there is no line2 entry in this holder; line is a
         * separate id again.
         */
        public static final int line1 = R.id.line1;
        public static final int line3 = R.id.line3;
        public static final int listMode = R.id.listMode;
        public static final int list_item = R.id.list_item;
        public static final int media_actions = R.id.media_actions;
        public static final int middle = R.id.middle;
        public static final int more_layout = R.id.more_layout;
        public static final int multiply = R.id.multiply;
        public static final int name = R.id.name;
        public static final int never = R.id.never;
        public static final int none = R.id.none;
        public static final int normal = R.id.normal;
        public static final int notification_background = R.id.notification_background;
        public static final int notification_main_column = R.id.notification_main_column;
        public static final int notification_main_column_container = R.id.notification_main_column_container;
        public static final int parentPanel = R.id.parentPanel;
        public static final int progress_circular = R.id.progress_circular;
        public static final int progress_horizontal = R.id.progress_horizontal;
        public static final int radio = R.id.radio;
        public static final int right_icon = R.id.right_icon;
        public static final int right_side = R.id.right_side;
        public static final int screen = R.id.screen;
        public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;
        public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;
        public static final int scrollView = R.id.scrollView;
        public static final int search_badge = R.id.search_badge;
        public static final int search_bar = R.id.search_bar;
        public static final int search_button = R.id.search_button;
        public static final int search_close_btn = R.id.search_close_btn;
        public static final int search_edit_frame = R.id.search_edit_frame;
        public static final int search_go_btn = R.id.search_go_btn;
        public static final int search_mag_icon = R.id.search_mag_icon;
        public static final int search_plate = R.id.search_plate;
        public static final int search_src_text = R.id.search_src_text;
        public static final int search_voice_btn = R.id.search_voice_btn;
        public static final int select_dialog_listview = R.id.select_dialog_listview;
        public static final int shortcut = R.id.shortcut;
        public static final int showCustom = R.id.showCustom;
        public static final int showHome = R.id.showHome;
        public static final int showTitle = R.id.showTitle;
        public static final int spacer = R.id.spacer;
        public static final int split_action_bar = R.id.split_action_bar;
        public static final int src_atop = R.id.src_atop;
        public static final int src_in = R.id.src_in;
        public static final int src_over = R.id.src_over;
        public static final int standard = R.id.standard;
        public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
        public static final int submenuarrow = R.id.submenuarrow;
        public static final int submit_area = R.id.submit_area;
        public static final int tabMode = R.id.tabMode;
        public static final int text = R.id.text;
        public static final int text2 = R.id.text2;
        public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
        public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;
        public static final int title_template = R.id.title_template;
        public static final int top = R.id.top;
        public static final int topPanel = R.id.topPanel;
        public static final int up = R.id.up;
        public static final int useLogo = R.id.useLogo;
        public static final int wide = R.id.wide;
        public static final int withText = R.id.withText;
        /**
         * Last entry of the holder. New ids can be appended anywhere, as long as the name matches
         * an R.id field.
         */
        public static final int wrap_content = R.id.wrap_content;
    }
}
