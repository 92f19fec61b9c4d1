package za.ac.renneno.cs.geocastmazegame;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
        public static final int timer=0x7f040002;
    }
    public static final class drawable {
        public static final int arrow=0x7f020000;
        public static final int door_blank=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int key_blank=0x7f020003;
        public static final int player=0x7f020004;
        public static final int treasure=0x7f020005;
    }
    public static final class id {
        public static final int action_settings=0x7f080022;
        public static final int btnCreateMaze=0x7f080002;
        public static final int btnGoBackToMaze=0x7f080019;
        public static final int btnMultiplayer=0x7f080004;
        public static final int btnOptions=0x7f080005;
        public static final int btnOther=0x7f080001;
        public static final int btnPickupItem=0x7f08001a;
        public static final int btnSinglePlayer=0x7f080003;
        public static final int btnStartGameAfterQRCode=0x7f080008;
        public static final int context_deletemaze=0x7f080027;
        public static final int context_editmaze=0x7f080026;
        public static final int context_playmaze=0x7f080023;
        public static final int context_sharemaze=0x7f080025;
        public static final int context_viewtimes=0x7f080024;
        public static final int imgIcon=0x7f08001f;
        public static final int itemListView=0x7f080018;
        public static final int itemlistfragment=0x7f080017;
        public static final int itemsButton=0x7f080011;
        public static final int lbl_enter_maze_description=0x7f080015;
        public static final int lbl_enter_maze_name=0x7f080013;
        public static final int map=0x7f080000;
        public static final int mapFragment=0x7f080010;
        public static final int mazeItemListView=0x7f080006;
        public static final int qrCode=0x7f080007;
        public static final int settings_fogofwar=0x7f08000d;
        public static final int settings_items=0x7f08000c;
        public static final int settings_playername=0x7f080009;
        public static final int settings_sharing=0x7f08000e;
        public static final int settings_thickpassages=0x7f08000b;
        public static final int settings_thinwalls=0x7f08000a;
        public static final int singlePlayerActivity=0x7f08000f;
        public static final int singleplayermap=0x7f08001c;
        public static final int singleplayermazeFragment=0x7f08001b;
        public static final int singleplayertimer=0x7f08001d;
        public static final int timingsItemListView=0x7f080012;
        public static final int txtDescription=0x7f080021;
        public static final int txtHeader=0x7f08001e;
        public static final int txtTitle=0x7f080020;
        public static final int txt_enter_maze_description=0x7f080016;
        public static final int txt_enter_maze_name=0x7f080014;
    }
    public static final class layout {
        public static final int activity_create_maze=0x7f030000;
        public static final int activity_main_menu=0x7f030001;
        public static final int activity_previous_mazes=0x7f030002;
        public static final int activity_qrsharing=0x7f030003;
        public static final int activity_settings=0x7f030004;
        public static final int activity_singleplayer=0x7f030005;
        public static final int activity_timings_list=0x7f030006;
        public static final int dialog_savemaze=0x7f030007;
        public static final int fragment_playeritems=0x7f030008;
        public static final int fragment_singleplayermaze=0x7f030009;
        public static final int listview_header_row=0x7f03000a;
        public static final int listview_item_row=0x7f03000b;
    }
    public static final class menu {
        public static final int create_maze=0x7f070000;
        public static final int main_menu=0x7f070001;
        public static final int previous_maze_context_menu=0x7f070002;
        public static final int previous_mazes=0x7f070003;
        public static final int qrsharing=0x7f070004;
        public static final int settings=0x7f070005;
        public static final int timings_list=0x7f070006;
    }
    public static final class string {
        public static final int action_settings=0x7f050000;
        public static final int app_name1=0x7f050001;
        public static final int btnCreateMaze=0x7f050002;
        public static final int btnGoBackToMaze=0x7f050003;
        public static final int btnMultiPlayer=0x7f050004;
        public static final int btnOptions=0x7f050005;
        public static final int btnOther=0x7f050006;
        public static final int btnPickupItem=0x7f050007;
        public static final int btnSinglePlayer=0x7f050008;
        public static final int btnStartMaze=0x7f050009;
        public static final int btnViewMaze=0x7f05000a;
        public static final int cancel=0x7f05000b;
        public static final int contentDescription_icon=0x7f05000c;
        public static final int context_deletemaze=0x7f050021;
        public static final int context_editmaze=0x7f050022;
        public static final int context_playmaze=0x7f05001e;
        public static final int context_share=0x7f050020;
        public static final int context_viewtimes=0x7f05001f;
        public static final int continue_string=0x7f05000f;
        public static final int items=0x7f05000d;
        public static final int listviewHeader=0x7f05000e;
        public static final int settings_fogofwar=0x7f050010;
        public static final int settings_items=0x7f050011;
        public static final int settings_sharing=0x7f050012;
        public static final int settings_thickpassages=0x7f050013;
        public static final int settings_thinwalls=0x7f050014;
        public static final int settings_default_player_name=0x7f050015;
        public static final int settings_default_player_name_hint=0x7f050016;
        public static final int title_activity_create_maze=0x7f050017;
        public static final int title_activity_main_menu=0x7f050018;
        public static final int title_activity_previous_mazes=0x7f05001d;
        public static final int title_activity_qrsharing=0x7f05001c;
        public static final int title_activity_settings=0x7f05001a;
        public static final int title_activity_single_player_game=0x7f050019;
        public static final int title_activity_timings_list=0x7f05001b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
