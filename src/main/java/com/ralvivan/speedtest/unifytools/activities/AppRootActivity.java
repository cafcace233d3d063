/*
 * Base activity that reports every pause and resume of its subclasses to MobclickAgent analytics,
 * using the base context, before the superclass handles the same lifecycle step.
 */
package com.ralvivan.speedtest.unifytools.activities;

import cn.com.senter.toolkit.app.RootAppCompatActivity;

import com.umeng.analytics.MobclickAgent;

public class AppRootActivity extends RootAppCompatActivity {

	@Override
	protected void onPause() {
		MobclickAgent.onPause(getBaseContext());

		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(getBaseContext());

		super.onResume();
	}
}
