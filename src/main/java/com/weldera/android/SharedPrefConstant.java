/*
 * Collects the preference file names and keys used across the app. ModulUtil uses the module-name
 * keys to build the map it stores in the file named MODUL_NAME. DeviceIdUtil and
 * SharedPrefUtil.getAppMarkID read from the file named SP_INSTALLATION_ENVIRONMENT.
 */
package com.weldera.android;

/**
 * 存放所有SharedPreferences对应的 name和 key值
 */
public class SharedPrefConstant {

    /**
     * Used as a preferences file name, not as a key.
     */
    public static final String SP_INSTALLATION_ENVIRONMENT = "installation_environment";  //安装环境的参数
    /**
     * Read by getAppMarkID from the installation-environment file; an absent entry yields an empty
     * string.
     */
    public static final String APPMARK_ID = "appmark_id";

    public static final String STATS_TODAY_DATE = "stats_today_date";   //  签到之今日需访拜 的记录 日期
    public static final String CHECKLIST_INFO = "checklist_info";          //今日需访拜 签到的数据集合
    public static final String ISDONE_INFO = "isdone_info";               //今日已访拜 签到的数据集合

    public static final String PAGELAYOUT_INFO = "pagelayout_info";


    public static final String USER_INFO = "user_info";
    public static final String LOGIN_NAME = "login_name";
    public static final String UID = "uid";
    public static final String ALIAS = "alias";


    public static final String STATS_MOBILE_TOTAL = "stats_mobile_total";   //用&分隔的今日总数  (潜在客户&销售机会&客户&联系人&销售订单&工作报告&活动预览&业绩预览&日程)

    public static final String STATS_MOBILE_TOTAL_SALESLEAD = "stats_mobile_total_saleslead";
    public static final String STATS_MOBILE_TOTAL_CUSTOMER = "stats_mobile_total_customer";
    public static final String STATS_MOBILE_TOTAL_LINKMAN = "stats_mobile_total_linkman";
    public static final String STATS_MOBILE_TOTAL_BUSINESS = "stats_mobile_total_business";
    public static final String STATS_MOBILE_TOTAL_ORDER = "stats_mobile_total_order";
    public static final String STATS_MOBILE_TOTAL_WORKREPORT = "stats_mobile_total_workreport";
    public static final String STATS_MOBILE_TOTAL_ACTIVITY = "stats_mobile_total_activity";


    //system所有的模块名称在中文 和 英文间的映射 key
    public static final String MODUL_NAME = "modul_name";

    //主页定制的模块 顺序
    public static final String ADD_LIST = "add_list";


    //主页的模块 英文名称
    public static final String SALESLEAD_NAME = "salesLead";     //潜在客户
    /**
     * ModulUtil checks SALESLEAD_NAME and every module key from here to REIMBURSEMENT_NAME, except
     * SOLUTION_NAME and REIMBURSEMENT_NAME, to decide whether a modul_name object is copied.
     */
    public static final String CUSTOMER_NAME = "customer";       //客户
    public static final String LINKMAN_NAME = "linkman";        //联系人
    public static final String BUSINESS_NAME = "business";     //销售机会
    public static final String ORDER_NAME = "order";           //销售订单
    /**
     * ModulUtil always writes a fixed label under this key after reading the server data, so a
     * server-sent name for it is not kept.
     */
    public static final String WORKREPORT_NAME = "workreport";      //工作报告
    public static final String ACTIVITYTASK_NAME = "activitytask";  //活动预览（　活动）
    public static final String ACTIVITYEVENT_NAME = "activityevent"; //业绩预览（  销售）
    public static final String ACTIVITY_NAME = "activity";      //日  程
    /**
     * Checked both inside modul_name objects and on each data_for_app entry; within one entry, the
     * entry-level value wins.
     */
    public static final String USERNAME = "userName";
    public static final String EXPENSES_NAME = "expenses";   //费用
    public static final String PRODUCT_NAME = "product";      //产品
    /**
     * Not among the keys ModulUtil checks, so an object holding only this key is skipped.
     */
    public static final String SOLUTION_NAME = "solution";    //解决方案
    public static final String COMPLAINT_NAME = "complaint";  //投诉
    public static final String REIMBURSEMENT_NAME = "reimbursement";   //报销

    /**
     * This key and the four below receive fixed Chinese labels from ModulUtil rather than server
     * values.
     */
    public static final String  SIGN_NAME="sign";  //签到
    public static final String  STATISTICS_NAME="statistics";  //统计
    public static final String  APPROVAL_NAME="approval";     //审批
    public static final String  SETTINGS_NAME="settings";    //设置
    public static final String  MORE_NAME="more";      //更多



    /**
     * Its value differs from the "install_id" key that DeviceIdUtil reads, so the two name
     * separate entries.
     */
    public static final String INSTALL_ID = "installation_id";        //安装产生app的唯一身份ID
    public static final String INSTALL_IS_FIRST = "installation_is_first";  //安装后是否第一次打开

    public static final String INIT_HOME = "init_home";
    public static final String PAGE_HOME = "page";
    public static final String PAGEN_HOME = "pagen";
    public static final String PAGED_HOME = "paged";
    /**
     * The value ends with a space, which is part of the key and must match exactly.
     */
    public static final String PAGE_ADD = "pageadd ";
    public static final String TRAFFIC_STATS = "trafficStats";   //应用流量统计

    public static final String TRAFFIC_TIME = "traffic_time";   //应用每次发送流量的时间
    public static final String TRAFFIC_PRE = "traffic_pre";   //应用每次发送流量的前一次流量数值
    public static final String TRAFFIC_PRE_SIMPLE = "traffic_pre_simple";   //应用每次发送流量的前一次流量数值 简单模式
    public static final String TRAFFIC_ISRESET = "traffic_isreset";   //应用每次发送流量的前一次流量是否需要重置为0

    //客户的参数
    public static final String ADDRESS = "address";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";
    public static final String POSTCODE = "postCode";
    public static final String COMPANY = "company";
    public static final String POSTNAME = "postName";
    public static final String ROLENAME = "roleName";
    public static final String POSITION = "position";
    public static final String NAME = "name";


    // Customer 实体子类 继承 实体类名称
    public static final String CUSTOMER = "Customer";
    /**
     * Like CUSTOMER above, these capitalise the matching module keys; for example SalesLead sits
     * beside salesLead.
     */
    public static final String SALESLEAD = "SalesLead";
    public static final String LINKMAN = "Linkman";
    public static final String BUSINESS = "Business";
    public static final String ORDER = "Order";
    public static final String WORKREPORT = "Workreport";
    public static final String TASK = "Task";
    public static final String EVENT = "Event";
    public static final String ACTIVITY = "Activity";
    public static final String EXPENSES = "Expenses";
    public static final String REIMBURSEMENT = "Reimbursement";
    public static final String PRODUCT = "Product";
    public static final String COMPLAINT = "Complaint";
    public static final String SOLUTION = "Solution";


}
