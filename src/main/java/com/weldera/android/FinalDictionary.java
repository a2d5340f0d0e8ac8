/*
 * Holds shared string key constants. ModulUtil reads the server result JSON using MODULISUPDATE as
 * its update flag and APPDATA as the array of module entries.
 */
package com.weldera.android;

public class FinalDictionary {
	public static final String ALLCOUNT = "allcount";
	public static final String APPERRORMSG = "errorMsg_for_app";
	
	
	public static final String APPRESULTDATA = "resultData_for_app";
	/**
	 * Key of the JSON array that saveModul walks.
	 */
	public static final String APPDATA = "data_for_app";
	public static final String APPMARK = "resultappmark_for_app";
	
	public static final String ENTITYID = "entityID";
	public static final String LISTFLAG = "listFlag";
	public static final String ISVIEW = "isView";
	public static final String ISSEARCH = "isSearch";
	public static final String  ISMANAGER="isManager";
	public static final String REPORTDATE = "reportDate";
	public static final String KEYWORDS = "keyWords";
	public static final String  WORKREPORTMANCHANGE="workreport_man_change_which";
	//判断该工作报告是否是查看更多进来的
	public static final String  MBLNONE="mblnone";
	/**
	 * Its value must be the string "1" for ModulUtil.saveModul to rewrite the stored module names.
	 */
	public static final String  MODULISUPDATE="modul_is_update";
	
	/**
	 * 审批通过 或者  审批不通过的标志
	 * **/
	public static final String  STATOPERA="statopera";
	
	/**
	 * 用户信息实体类
	 */
	public static final String  Users="users";
	

}
