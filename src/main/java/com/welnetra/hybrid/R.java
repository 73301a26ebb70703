package com.welnetra.hybrid;

public final class R {

    public static final class attr {

        public static final int alpha = com.galdenix.android.R.attr.alpha;
        public static final int coordinatorLayoutStyle = com.galdenix.android.R.attr.coordinatorLayoutStyle;
        public static final int font = com.galdenix.android.R.attr.font;
        public static final int fontProviderAuthority = com.galdenix.android.R.attr.fontProviderAuthority;
        public static final int fontProviderCerts = com.galdenix.android.R.attr.fontProviderCerts;
        public static final int fontProviderFetchStrategy = com.galdenix.android.R.attr.fontProviderFetchStrategy;
        public static final int fontProviderFetchTimeout = com.galdenix.android.R.attr.fontProviderFetchTimeout;
        public static final int fontProviderPackage = com.galdenix.android.R.attr.fontProviderPackage;
        public static final int fontProviderQuery = com.galdenix.android.R.attr.fontProviderQuery;
        public static final int fontStyle = com.galdenix.android.R.attr.fontStyle;
        public static final int fontVariationSettings = com.galdenix.android.R.attr.fontVariationSettings;
        public static final int fontWeight = com.galdenix.android.R.attr.fontWeight;
        public static final int keylines = com.galdenix.android.R.attr.keylines;
        public static final int layout_anchor = com.galdenix.android.R.attr.layout_anchor;
        public static final int layout_anchorGravity = com.galdenix.android.R.attr.layout_anchorGravity;
        public static final int layout_behavior = com.galdenix.android.R.attr.layout_behavior;
        public static final int layout_dodgeInsetEdges = com.galdenix.android.R.attr.layout_dodgeInsetEdges;
        public static final int layout_insetEdge = com.galdenix.android.R.attr.layout_insetEdge;
        public static final int layout_keyline = com.galdenix.android.R.attr.layout_keyline;
        public static final int statusBarBackground = com.galdenix.android.R.attr.statusBarBackground;
        public static final int ttcIndex = com.galdenix.android.R.attr.ttcIndex;
    }
    public static final class color {

        public static final int notification_action_color_filter = com.galdenix.android.R.color.notification_action_color_filter;
        public static final int notification_icon_bg_color = com.galdenix.android.R.color.notification_icon_bg_color;
        public static final int notification_material_background_media_default_color = com.galdenix.android.R.color.notification_material_background_media_default_color;
        public static final int primary_text_default_material_dark = com.galdenix.android.R.color.primary_text_default_material_dark;
        public static final int ripple_material_light = com.galdenix.android.R.color.ripple_material_light;
        public static final int secondary_text_default_material_dark = com.galdenix.android.R.color.secondary_text_default_material_dark;
        public static final int secondary_text_default_material_light = com.galdenix.android.R.color.secondary_text_default_material_light;
    }
    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = com.galdenix.android.R.dimen.compat_button_inset_horizontal_material;
        public static final int compat_button_inset_vertical_material = com.galdenix.android.R.dimen.compat_button_inset_vertical_material;
        public static final int compat_button_padding_horizontal_material = com.galdenix.android.R.dimen.compat_button_padding_horizontal_material;
        public static final int compat_button_padding_vertical_material = com.galdenix.android.R.dimen.compat_button_padding_vertical_material;
        public static final int compat_control_corner_material = com.galdenix.android.R.dimen.compat_control_corner_material;
        public static final int compat_notification_large_icon_max_height = com.galdenix.android.R.dimen.compat_notification_large_icon_max_height;
        public static final int compat_notification_large_icon_max_width = com.galdenix.android.R.dimen.compat_notification_large_icon_max_width;
        public static final int notification_action_icon_size = com.galdenix.android.R.dimen.notification_action_icon_size;
        public static final int notification_action_text_size = com.galdenix.android.R.dimen.notification_action_text_size;
        public static final int notification_big_circle_margin = com.galdenix.android.R.dimen.notification_big_circle_margin;
        public static final int notification_content_margin_start = com.galdenix.android.R.dimen.notification_content_margin_start;
        public static final int notification_large_icon_height = com.galdenix.android.R.dimen.notification_large_icon_height;
        public static final int notification_large_icon_width = com.galdenix.android.R.dimen.notification_large_icon_width;
        public static final int notification_main_column_padding_top = com.galdenix.android.R.dimen.notification_main_column_padding_top;
        public static final int notification_media_narrow_margin = com.galdenix.android.R.dimen.notification_media_narrow_margin;
        public static final int notification_right_icon_size = com.galdenix.android.R.dimen.notification_right_icon_size;
        public static final int notification_right_side_padding_top = com.galdenix.android.R.dimen.notification_right_side_padding_top;
        public static final int notification_small_icon_background_padding = com.galdenix.android.R.dimen.notification_small_icon_background_padding;
        public static final int notification_small_icon_size_as_large = com.galdenix.android.R.dimen.notification_small_icon_size_as_large;
        public static final int notification_subtext_size = com.galdenix.android.R.dimen.notification_subtext_size;
        public static final int notification_top_pad = com.galdenix.android.R.dimen.notification_top_pad;
        public static final int notification_top_pad_large_text = com.galdenix.android.R.dimen.notification_top_pad_large_text;
        public static final int subtitle_corner_radius = com.galdenix.android.R.dimen.subtitle_corner_radius;
        public static final int subtitle_outline_width = com.galdenix.android.R.dimen.subtitle_outline_width;
        public static final int subtitle_shadow_offset = com.galdenix.android.R.dimen.subtitle_shadow_offset;
        public static final int subtitle_shadow_radius = com.galdenix.android.R.dimen.subtitle_shadow_radius;
    }
    public static final class drawable {

        public static final int notification_action_background = com.galdenix.android.R.drawable.notification_action_background;
        public static final int notification_bg = com.galdenix.android.R.drawable.notification_bg;
        public static final int notification_bg_low = com.galdenix.android.R.drawable.notification_bg_low;
        public static final int notification_bg_low_normal = com.galdenix.android.R.drawable.notification_bg_low_normal;
        public static final int notification_bg_low_pressed = com.galdenix.android.R.drawable.notification_bg_low_pressed;
        public static final int notification_bg_normal = com.galdenix.android.R.drawable.notification_bg_normal;
        public static final int notification_bg_normal_pressed = com.galdenix.android.R.drawable.notification_bg_normal_pressed;
        public static final int notification_icon_background = com.galdenix.android.R.drawable.notification_icon_background;
        public static final int notification_template_icon_bg = com.galdenix.android.R.drawable.notification_template_icon_bg;
        public static final int notification_template_icon_low_bg = com.galdenix.android.R.drawable.notification_template_icon_low_bg;
        public static final int notification_tile_bg = com.galdenix.android.R.drawable.notification_tile_bg;
        public static final int notify_panel_notification_icon_bg = com.galdenix.android.R.drawable.notify_panel_notification_icon_bg;
    }
    public static final class id {

        public static final int action0 = com.galdenix.android.R.id.action0;
        public static final int action_container = com.galdenix.android.R.id.action_container;
        public static final int action_divider = com.galdenix.android.R.id.action_divider;
        public static final int action_image = com.galdenix.android.R.id.action_image;
        public static final int action_text = com.galdenix.android.R.id.action_text;
        public static final int actions = com.galdenix.android.R.id.actions;
        public static final int async = com.galdenix.android.R.id.async;
        public static final int blocking = com.galdenix.android.R.id.blocking;
        public static final int cancel_action = com.galdenix.android.R.id.cancel_action;
        public static final int chronometer = com.galdenix.android.R.id.chronometer;
        public static final int end_padder = com.galdenix.android.R.id.end_padder;
        public static final int forever = com.galdenix.android.R.id.forever;
        public static final int icon = com.galdenix.android.R.id.icon;
        public static final int icon_group = com.galdenix.android.R.id.icon_group;
        public static final int info = com.galdenix.android.R.id.info;
        public static final int media_actions = com.galdenix.android.R.id.media_actions;
        public static final int notification_background = com.galdenix.android.R.id.notification_background;
        public static final int notification_main_column = com.galdenix.android.R.id.notification_main_column;
        public static final int notification_main_column_container = com.galdenix.android.R.id.notification_main_column_container;
        public static final int right_icon = com.galdenix.android.R.id.right_icon;
        public static final int right_side = com.galdenix.android.R.id.right_side;
        public static final int status_bar_latest_event_content = com.galdenix.android.R.id.status_bar_latest_event_content;
        public static final int tag_transition_group = com.galdenix.android.R.id.tag_transition_group;
        public static final int tag_unhandled_key_event_manager = com.galdenix.android.R.id.tag_unhandled_key_event_manager;
        public static final int tag_unhandled_key_listeners = com.galdenix.android.R.id.tag_unhandled_key_listeners;
        public static final int text = com.galdenix.android.R.id.text;
        public static final int text2 = com.galdenix.android.R.id.text2;
        public static final int time = com.galdenix.android.R.id.time;
        public static final int title = com.galdenix.android.R.id.title;
        public static final int bottom = com.galdenix.android.R.id.bottom;
        public static final int end = com.galdenix.android.R.id.end;
        public static final int left = com.galdenix.android.R.id.left;
        public static final int right = com.galdenix.android.R.id.right;
        public static final int top = com.galdenix.android.R.id.top;

        public static final int start = com.galdenix.android.R.id.start;
        public static final int none = com.galdenix.android.R.id.none;
        public static final int normal = com.galdenix.android.R.id.normal;
        public static final int line1 = com.galdenix.android.R.id.line1;
        public static final int line3 = com.galdenix.android.R.id.line3;
        public static final int italic = com.galdenix.android.R.id.italic;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = com.galdenix.android.R.integer.cancel_button_image_alpha;
        public static final int status_bar_notification_info_maxnum = com.galdenix.android.R.integer.status_bar_notification_info_maxnum;
    }
    public static final class layout {

        public static final int notification_action = com.galdenix.android.R.layout.notification_action;
        public static final int notification_action_tombstone = com.galdenix.android.R.layout.notification_action_tombstone;
        public static final int notification_media_action = com.galdenix.android.R.layout.notification_media_action;
        public static final int notification_media_cancel_action = com.galdenix.android.R.layout.notification_media_cancel_action;
        public static final int notification_template_big_media = com.galdenix.android.R.layout.notification_template_big_media;
        public static final int notification_template_big_media_custom = com.galdenix.android.R.layout.notification_template_big_media_custom;
        public static final int notification_template_big_media_narrow = com.galdenix.android.R.layout.notification_template_big_media_narrow;
        public static final int notification_template_big_media_narrow_custom = com.galdenix.android.R.layout.notification_template_big_media_narrow_custom;
        public static final int notification_template_custom_big = com.galdenix.android.R.layout.notification_template_custom_big;
        public static final int notification_template_icon_group = com.galdenix.android.R.layout.notification_template_icon_group;
        public static final int notification_template_lines_media = com.galdenix.android.R.layout.notification_template_lines_media;
        public static final int notification_template_media = com.galdenix.android.R.layout.notification_template_media;
        public static final int notification_template_media_custom = com.galdenix.android.R.layout.notification_template_media_custom;
        public static final int notification_template_part_chronometer = com.galdenix.android.R.layout.notification_template_part_chronometer;
        public static final int notification_template_part_time = com.galdenix.android.R.layout.notification_template_part_time;
    }
    public static final class string {
        public static final int status_bar_notification_info_overflow = com.galdenix.android.R.string.status_bar_notification_info_overflow;
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = com.galdenix.android.R.style.TextAppearance_Compat_Notification;
        public static final int TextAppearance_Compat_Notification_Info = com.galdenix.android.R.style.TextAppearance_Compat_Notification_Info;
        public static final int TextAppearance_Compat_Notification_Info_Media = com.galdenix.android.R.style.TextAppearance_Compat_Notification_Info_Media;
        public static final int TextAppearance_Compat_Notification_Line2 = com.galdenix.android.R.style.TextAppearance_Compat_Notification_Line2;
        public static final int TextAppearance_Compat_Notification_Line2_Media = com.galdenix.android.R.style.TextAppearance_Compat_Notification_Line2_Media;
        public static final int TextAppearance_Compat_Notification_Media = com.galdenix.android.R.style.TextAppearance_Compat_Notification_Media;
        public static final int TextAppearance_Compat_Notification_Time = com.galdenix.android.R.style.TextAppearance_Compat_Notification_Time;
        public static final int TextAppearance_Compat_Notification_Time_Media = com.galdenix.android.R.style.TextAppearance_Compat_Notification_Time_Media;
        public static final int TextAppearance_Compat_Notification_Title = com.galdenix.android.R.style.TextAppearance_Compat_Notification_Title;
        public static final int TextAppearance_Compat_Notification_Title_Media = com.galdenix.android.R.style.TextAppearance_Compat_Notification_Title_Media;
        public static final int Widget_Compat_NotificationActionContainer = com.galdenix.android.R.style.Widget_Compat_NotificationActionContainer;
        public static final int Widget_Compat_NotificationActionText = com.galdenix.android.R.style.Widget_Compat_NotificationActionText;
        public static final int Widget_Support_CoordinatorLayout = com.galdenix.android.R.style.Widget_Support_CoordinatorLayout;
    }

    public static final class styleable {

        public static final int[] ColorStateListItem = com.galdenix.android.R.styleable.ColorStateListItem;
        public static final int ColorStateListItem_alpha = com.galdenix.android.R.styleable.ColorStateListItem_alpha;
        public static final int ColorStateListItem_android_alpha = com.galdenix.android.R.styleable.ColorStateListItem_android_alpha;
        public static final int ColorStateListItem_android_color = com.galdenix.android.R.styleable.ColorStateListItem_android_color;

        public static final int[] CoordinatorLayout = com.galdenix.android.R.styleable.CoordinatorLayout;
        public static final int CoordinatorLayout_keylines = com.galdenix.android.R.styleable.CoordinatorLayout_keylines;
        public static final int CoordinatorLayout_statusBarBackground = com.galdenix.android.R.styleable.CoordinatorLayout_statusBarBackground;

        public static final int[] CoordinatorLayout_Layout = com.galdenix.android.R.styleable.CoordinatorLayout_Layout;
        public static final int CoordinatorLayout_Layout_android_layout_gravity = com.galdenix.android.R.styleable.CoordinatorLayout_Layout_android_layout_gravity;
        public static final int CoordinatorLayout_Layout_layout_anchor = com.galdenix.android.R.styleable.CoordinatorLayout_Layout_layout_anchor;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = com.galdenix.android.R.styleable.CoordinatorLayout_Layout_layout_anchorGravity;
        public static final int CoordinatorLayout_Layout_layout_behavior = com.galdenix.android.R.styleable.CoordinatorLayout_Layout_layout_behavior;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = com.galdenix.android.R.styleable.CoordinatorLayout_Layout_layout_dodgeInsetEdges;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = com.galdenix.android.R.styleable.CoordinatorLayout_Layout_layout_insetEdge;
        public static final int CoordinatorLayout_Layout_layout_keyline = com.galdenix.android.R.styleable.CoordinatorLayout_Layout_layout_keyline;

        public static final int[] FontFamily = com.galdenix.android.R.styleable.FontFamily;
        public static final int FontFamily_fontProviderAuthority = com.galdenix.android.R.styleable.FontFamily_fontProviderAuthority;
        public static final int FontFamily_fontProviderCerts = com.galdenix.android.R.styleable.FontFamily_fontProviderCerts;
        public static final int FontFamily_fontProviderFetchStrategy = com.galdenix.android.R.styleable.FontFamily_fontProviderFetchStrategy;
        public static final int FontFamily_fontProviderFetchTimeout = com.galdenix.android.R.styleable.FontFamily_fontProviderFetchTimeout;
        public static final int FontFamily_fontProviderPackage = com.galdenix.android.R.styleable.FontFamily_fontProviderPackage;
        public static final int FontFamily_fontProviderQuery = com.galdenix.android.R.styleable.FontFamily_fontProviderQuery;

        public static final int[] FontFamilyFont = com.galdenix.android.R.styleable.FontFamilyFont;
        public static final int FontFamilyFont_android_font = com.galdenix.android.R.styleable.FontFamilyFont_android_font;
        public static final int FontFamilyFont_android_fontStyle = com.galdenix.android.R.styleable.FontFamilyFont_android_fontStyle;
        public static final int FontFamilyFont_android_fontVariationSettings = com.galdenix.android.R.styleable.FontFamilyFont_android_fontVariationSettings;
        public static final int FontFamilyFont_android_fontWeight = com.galdenix.android.R.styleable.FontFamilyFont_android_fontWeight;
        public static final int FontFamilyFont_android_ttcIndex = com.galdenix.android.R.styleable.FontFamilyFont_android_ttcIndex;
        public static final int FontFamilyFont_font = com.galdenix.android.R.styleable.FontFamilyFont_font;
        public static final int FontFamilyFont_fontStyle = com.galdenix.android.R.styleable.FontFamilyFont_fontStyle;
        public static final int FontFamilyFont_fontVariationSettings = com.galdenix.android.R.styleable.FontFamilyFont_fontVariationSettings;
        public static final int FontFamilyFont_fontWeight = com.galdenix.android.R.styleable.FontFamilyFont_fontWeight;
        public static final int FontFamilyFont_ttcIndex = com.galdenix.android.R.styleable.FontFamilyFont_ttcIndex;

        public static final int[] GradientColor = com.galdenix.android.R.styleable.GradientColor;
        public static final int GradientColor_android_centerColor = com.galdenix.android.R.styleable.GradientColor_android_centerColor;
        public static final int GradientColor_android_centerX = com.galdenix.android.R.styleable.GradientColor_android_centerX;
        public static final int GradientColor_android_centerY = com.galdenix.android.R.styleable.GradientColor_android_centerY;
        public static final int GradientColor_android_endColor = com.galdenix.android.R.styleable.GradientColor_android_endColor;
        public static final int GradientColor_android_endX = com.galdenix.android.R.styleable.GradientColor_android_endX;
        public static final int GradientColor_android_endY = com.galdenix.android.R.styleable.GradientColor_android_endY;
        public static final int GradientColor_android_gradientRadius = com.galdenix.android.R.styleable.GradientColor_android_gradientRadius;
        public static final int GradientColor_android_startColor = com.galdenix.android.R.styleable.GradientColor_android_startColor;
        public static final int GradientColor_android_startX = com.galdenix.android.R.styleable.GradientColor_android_startX;
        public static final int GradientColor_android_startY = com.galdenix.android.R.styleable.GradientColor_android_startY;
        public static final int GradientColor_android_tileMode = com.galdenix.android.R.styleable.GradientColor_android_tileMode;
        public static final int GradientColor_android_type = com.galdenix.android.R.styleable.GradientColor_android_type;

        public static final int[] GradientColorItem = com.galdenix.android.R.styleable.GradientColorItem;
        public static final int GradientColorItem_android_color = com.galdenix.android.R.styleable.GradientColorItem_android_color;
        public static final int GradientColorItem_android_offset = com.galdenix.android.R.styleable.GradientColorItem_android_offset;
    }


}
