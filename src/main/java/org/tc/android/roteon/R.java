package org.tc.android.roteon;

public final class R {
    public static final class array {
        public static final int email=0x7f040000;
        public static final int userState=0x7f040001;
    }
    public static final class attr {
    }
    public final static class color {
        public final static int expandedcolor=0x7f050002;
        public final static int groupbackground=0x7f050001;
        public final static int logintitlebackground=0x7f050000;
    }
    public static final class drawable {
        public static final int alert_dialog_icon=0x7f020000;
        public static final int away=0x7f020001;
        public static final int blockoffline=0x7f020002;
        public static final int blockonline=0x7f020003;
        public static final int busy=0x7f020004;
        public static final int chat=0x7f020005;
        public static final int groupbackground=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int menu_addfriend=0x7f020008;
        public static final int menuchat=0x7f020009;
        public static final int menuchatlist=0x7f02000a;
        public static final int menulogout=0x7f02000b;
        public static final int menuoffline=0x7f02000c;
        public static final int menuonline=0x7f02000d;
        public static final int menustateself=0x7f02000e;
        public static final int mini_away=0x7f02000f;
        public static final int mini_busy=0x7f020010;
        public static final int mini_offline=0x7f020011;
        public static final int mini_online=0x7f020012;
        public static final int msg=0x7f020013;
        public static final int nateonicon=0x7f020014;
        public static final int offline=0x7f020015;
        public static final int online=0x7f020016;
        public static final int roteon_main=0x7f020017;
        public static final int shape_5=0x7f020018;
        public static final int small_msg=0x7f020019;
        public static final int textfield_im_selected=0x7f02001a;
    }
    public static final class id {
        public static final int add_friend_edit=0x7f070001;
        public static final int add_friend_group=0x7f07000f;
        public static final int add_friend_spinner=0x7f070003;
        public static final int add_friend_txt=0x7f070000;
        public static final int add_to_txt=0x7f07001f;
        public static final int autocomplete=0x7f070017;
        public static final int chatlisticon=0x7f07000a;
        public static final int chatroomname=0x7f07000b;
        public static final int chattitle=0x7f070007;
        public static final int check_on_off=0x7f070019;
        public static final int consent_bt=0x7f070010;
        public static final int fromedit=0x7f070023;
        public static final int group=0x7f070002;
        public static final int icon=0x7f07001b;
        public static final int id=0x7f070016;
        public static final int invite_id=0x7f07000c;
        public static final int invite_msg=0x7f07000e;
        public static final int invite_msg_text=0x7f07000d;
        public static final int loginbutton=0x7f07001a;
        public static final int mystatusIcon=0x7f070012;
        public static final int no_content_bt=0x7f070011;
        public static final int ownerstate=0x7f070014;
        public static final int password=0x7f070018;
        public static final int receivemsgEdit=0x7f070024;
        public static final int roteon_main=0x7f070015;
        public static final int selecte_group_sppiner=0x7f070025;
        public static final int sendmsgEdit=0x7f070021;
        public static final int sendmsgchat=0x7f070009;
        public static final int sizetext=0x7f070022;
        public static final int statusIcon=0x7f070004;
        public static final int text=0x7f07001c;
        public static final int toedit=0x7f070020;
        public static final int txtBuddyName=0x7f070005;
        public static final int txtBuddyNickName=0x7f070006;
        public static final int txtownerName=0x7f070013;
        public static final int username_view=0x7f07001d;
        public static final int usernickname_edit=0x7f07001e;
        public static final int writemsg=0x7f070008;
    }
    public static final class layout {
        public static final int add_friend_dialog=0x7f030000;
        public static final int buddy_view=0x7f030001;
        public static final int chatactivity=0x7f030002;
        public static final int chatlist_item_text=0x7f030003;
        public static final int consent_view=0x7f030004;
        public static final int detail_hanja_dic=0x7f030005;
        public static final int groupactivity=0x7f030006;
        public static final int login=0x7f030007;
        public static final int main=0x7f030008;
        public static final int make_saja_friend_view=0x7f030009;
        public static final int msglist_item_icon_text=0x7f03000a;
        public static final int mystate_view=0x7f03000b;
        public static final int nickname=0x7f03000c;
        public static final int post=0x7f03000d;
        public static final int receivepost=0x7f03000e;
        public static final int selectedmove_view=0x7f03000f;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
        public static final int id=0x7f060003;
        public static final int inputNick=0x7f060004;
        public static final int main_title=0x7f060002;
    }
}
