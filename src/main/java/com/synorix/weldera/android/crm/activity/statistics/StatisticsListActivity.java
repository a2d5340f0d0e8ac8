package com.synorix.weldera.android.crm.activity.statistics;

import com.synorix.weldera.android.crm.activity.sign.SignStatisticsListActivity;

/**
 * 首页"统计"：HomeActivity 按模块名打开 statistics.StatisticsListActivity，即签到统计
 */
public class StatisticsListActivity extends SignStatisticsListActivity {
}
