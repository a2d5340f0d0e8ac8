/*
 * Integer codes that the app's screens and background workers pass around, mostly as Handler
 * message codes. Values repeat across groups; for example 4 is LAST_PAGE, REGISTER_PASSWORD_ERROR,
 * CHANGE_USER and STATOPERA_CURRENT_MONTH. A code therefore only has meaning together with the
 * handler or group that reads it.
 */
package com.synorix.weldera.android.crm.utils;

/**
 * 常量控制
 *
 */
public class AppConstant {
	
	public static final int LOGIN = 0;
	
	public static final int SUCCESS = 1;
	/**
	 * GetBitMap sends this code when the server answers with the text result "linebusy".
	 */
	public static final int NET_FAILED = 2;//网络无数据，返回服务器错误
	/**
	 * GetBitMap also sends this code for the "mblNoPhoto" result and when any exception occurs
	 * while loading.
	 */
	public static final int TIME_OUT = 3;//网络连接超时
	public static final int NET_NOT = -2;
	public static final int DOWNLOAD_SUCCESS = 10;
	public static final int DOWNLOAD_ERROR = -10;
	public static final int PARSER_INFO_SUCCESS = 100;
	public static final int PARSER_INFO_ERROR = -100;
	public static final int SERVER_ERROR = -101;
	public static final int URL_ERROR = -102;
	
	public static final int PERMISSIONNONE = -1;
	
	public static final int FIRST_PAGE = 1;
	public static final int PRE_PAGE = 2;
	public static final int NEXT_PAGE = 3;
	public static final int LAST_PAGE = 4;
	
	public static final long NORMAL_RESPONSE_TIME = 2000;
	
	
	//register
	public static final int REGISTER_NETFAIL = -1;
	
	/**
	 * Registration results run from 1 to 8, with -1 for a network failure.
	 */
	public static final int REGISTER_PHONE_VALIDATE_ERROR = 1;
	public static final int REGISTER_PHONE_EXIST = 2;
	public static final int REGISTER_VALIDATECODE_ERROR = 3;
	public static final int REGISTER_PASSWORD_ERROR = 4;
	public static final int REGISTER_GETVALIDATECODE_SUCCESS = 5;
	public static final int REGISTER_SUCCESS = 6;
	public static final int REGISTER_COMPANY_ERROR = 7;
	public static final int REGISTER_COMPANY_EMPTY = 8;
	
	//change user info
	public static final int CHANGE_USER = 4;

	
	//res
	public static final int LINEBUSY = 6;//线路不通
	
	
	/**
	 * Codes 1 to 5 select the statistics period, from today up to the overall total.
	 */
	public static final int STATOPERA_TODAY = 1;//今天
	public static final int STATOPERA_YESTODAY = 2;//昨天
	public static final int STATOPERA_CURRETN_WEEK = 3;//本周
	public static final int STATOPERA_CURRENT_MONTH = 4;//本月
	public static final int STATOPERA_TOTAL = 5;//总计
	
}
