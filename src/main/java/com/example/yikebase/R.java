package com.example.yikebase;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02003b;
    }
    public static final class id {
        public static final int action_settings=0x7f0a0146;
    }
    public static final class layout {
        public static final int activity_main=0x7f030021;
    }
    public static final class menu {
        public static final int main=0x7f090000;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int activity_add=0x7f060032;
        public static final int activity_applist=0x7f060008;
        public static final int activity_appview=0x7f060054;
        public static final int activity_delete=0x7f060036;
        public static final int activity_edit=0x7f060033;
        public static final int activity_event_quksearch=0x7f060021;
        public static final int activity_save=0x7f060034;
        public static final int activity_task_quksearch=0x7f060020;
        public static final int activity_update=0x7f060035;
        public static final int activitytask_appsonlist=0x7f060055;
        public static final int app_name=0x7f060000;
        public static final int app_update_info_url=0x7f060003;
        public static final int approvalProcess_appsonlist=0x7f06005d;
        public static final int approvalProcess_appupdate=0x7f06000f;
        public static final int approval_applist=0x7f06000e;
        public static final int approval_appview=0x7f06004c;
        public static final int b_app_second_choose=0x7f060073;
        public static final int business_add=0x7f060023;
        public static final int business_applist=0x7f06000a;
        public static final int business_appsonlist=0x7f060058;
        public static final int business_appstagesonlist=0x7f06005b;
        public static final int business_appview=0x7f060053;
        public static final int business_delete=0x7f060027;
        public static final int business_edit=0x7f060024;
        public static final int business_quksearch=0x7f060018;
        public static final int business_save=0x7f060025;
        public static final int business_update=0x7f060026;
        public static final int c_app_second_choose=0x7f060071;
        public static final int complaint_add=0x7f06001b;
        public static final int complaint_appdelete=0x7f06006f;
        public static final int complaint_applist=0x7f06006d;
        public static final int complaint_appview=0x7f06006e;
        public static final int complaint_delete=0x7f06001f;
        public static final int complaint_edit=0x7f06001c;
        public static final int complaint_quksearch=0x7f06001a;
        public static final int complaint_save=0x7f06001d;
        public static final int complaint_update=0x7f06001e;
        public static final int customer_add=0x7f060028;
        public static final int customer_applist=0x7f060007;
        public static final int customer_appsigncuslist=0x7f06006a;
        public static final int customer_appview=0x7f06004f;
        public static final int customer_delete=0x7f06002c;
        public static final int customer_edit=0x7f060029;
        public static final int customer_quksearch=0x7f060016;
        public static final int customer_save=0x7f06002a;
        public static final int customer_update=0x7f06002b;
        public static final int e_app_second_choose=0x7f060075;
        public static final int expenses_add=0x7f060041;
        public static final int expenses_applist=0x7f06000b;
        public static final int expenses_appsonlist=0x7f060056;
        public static final int expenses_appview=0x7f060050;
        public static final int expenses_delete=0x7f060045;
        public static final int expenses_edit=0x7f060042;
        public static final int expenses_save=0x7f060043;
        public static final int expenses_update=0x7f060044;
        public static final int hello_world=0x7f060002;
        public static final int home_modul=0x7f060004;
        public static final int home_quksearch=0x7f060022;
        public static final int l_app_second_choose=0x7f060072;
        public static final int linkman_add=0x7f06002d;
        public static final int linkman_applist=0x7f060006;
        public static final int linkman_appsonlist=0x7f060057;
        public static final int linkman_appview=0x7f06004d;
        public static final int linkman_delete=0x7f060031;
        public static final int linkman_edit=0x7f06002e;
        public static final int linkman_quksearch=0x7f060017;
        public static final int linkman_save=0x7f06002f;
        public static final int linkman_update=0x7f060030;
        public static final int memo_appdelete=0x7f060069;
        public static final int memo_applist=0x7f060067;
        public static final int memo_appsave=0x7f060068;
        public static final int o_app_second_choose=0x7f060074;
        public static final int order_add=0x7f060037;
        public static final int order_applist=0x7f06000d;
        public static final int order_appsonlist=0x7f060059;
        public static final int order_appview=0x7f060052;
        public static final int order_delete=0x7f06003b;
        public static final int order_edit=0x7f060038;
        public static final int order_quksearch=0x7f060019;
        public static final int order_save=0x7f060039;
        public static final int order_update=0x7f06003a;
        public static final int p_app_second_choose=0x7f060076;
        public static final int product_appchooselist=0x7f060062;
        public static final int product_applist=0x7f060009;
        public static final int product_appprorelationdelete=0x7f060065;
        public static final int product_appprorelationsave=0x7f060063;
        public static final int product_appprorelationupdate=0x7f060066;
        public static final int product_appprorelationview=0x7f060064;
        public static final int product_appsonlist=0x7f06005a;
        public static final int product_appview=0x7f060051;
        public static final int product_delete=0x7f060046;
        public static final int reimbursement_add=0x7f06003c;
        public static final int reimbursement_appsonlist=0x7f06005c;
        public static final int reimbursement_appview=0x7f06005e;
        public static final int reimbursement_delete=0x7f060040;
        public static final int reimbursement_edit=0x7f06003d;
        public static final int reimbursement_save=0x7f06003e;
        public static final int reimbursement_update=0x7f06003f;
        public static final int s_app_second_choose=0x7f060070;
        public static final int salesLead_add=0x7f060010;
        public static final int salesLead_applist=0x7f060005;
        public static final int salesLead_appview=0x7f06004e;
        public static final int salesLead_delete=0x7f060015;
        public static final int salesLead_edit=0x7f060011;
        public static final int salesLead_quksearch=0x7f060014;
        public static final int salesLead_save=0x7f060012;
        public static final int salesLead_update=0x7f060013;
        public static final int sign_appadd=0x7f06005f;
        public static final int sign_applist=0x7f060048;
        public static final int sign_appsave=0x7f060049;
        public static final int sign_appstatisticscount=0x7f06006c;
        public static final int sign_appstatisticslist=0x7f06006b;
        public static final int signphoto_appPhotoDownload=0x7f060061;
        public static final int signphoto_appPhotoSave=0x7f060060;
        public static final int solution_appadd=0x7f06007d;
        public static final int solution_appdelete=0x7f06007b;
        public static final int solution_appedit=0x7f06007c;
        public static final int solution_applist=0x7f060077;
        public static final int solution_appsave=0x7f060079;
        public static final int solution_appupdate=0x7f06007a;
        public static final int solution_appview=0x7f060078;
        public static final int workreport_appadd=0x7f06004a;
        public static final int workreport_appattachmentdownload=0x7f06007e;
        public static final int workreport_applist=0x7f06000c;
        public static final int workreport_appsave=0x7f06004b;
        public static final int workreport_replySave=0x7f060047;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
