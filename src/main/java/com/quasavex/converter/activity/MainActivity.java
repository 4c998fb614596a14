/*
 * Main screen of the converter. It has a two-tab pager for current and finished tasks, a settings
 * button, an add-task button and a gift button tied to DrariVio's CellsView. The settings and add
 * buttons first call AdManager.showAd and open their dialog from showFinish, which runs when the
 * ad is not shown or is closed. New tasks from the add dialog go to the Task tab's fragment, and
 * appendFinishTask feeds the Finished tab; both reach them through mFragments, which the pager
 * adapter fills. Lifecycle callbacks keep DrariVio and the analytics agent in step with the
 * activity.
 */
package com.quasavex.converter.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.gc.materialdesign.views.ButtonFloatSmall;
import com.gc.materialdesign.views.ButtonIcon;
import com.drarivio.CellsView;
import com.drarivio.DrariVio;
import com.drarivio.UpdateViewsListeners;
import com.umeng.analytics.MobclickAgent;
import com.quasavex.converter.activity.AdManager.AdShowListener;
import com.quasavex.converter.entity.TaskItem;
import com.quasavex.converter.fragment.FinishListFragment;
import com.quasavex.converter.fragment.TaskListFragment;
import com.quasavex.converter.util.Share;
import com.quasavex.converter.widget.AddTaskDialog;
import com.quasavex.converter.widget.AddTaskDialog.OnResultListener;
import com.quasavex.converter.widget.SettingDialog;

import java.io.File;

import rate.mobcells.Rate;
import rate.mobcells.RateDialog;
import rate.mobcells.SSButtonPressListener;

import tool.mp3.converter.R;

public class MainActivity extends FragmentActivity {

	private PagerSlidingTabStrip mTabs;
	private ViewPager mViewPager;
	private ButtonFloatSmall mAddBtn;

	/**
	 * Index 0 is the Task tab and index 1 is Finished. Entries stay null until the adapter's
	 * instantiateItem creates them or, after a restart, finds them again, which is why every use
	 * checks for null.
	 */
	private Fragment[] mFragments = new Fragment[2];

	private MyPagerAdapter mAdapter;
	private AddTaskDialog mAddTaskDialog;
	
	private TextView mGiftCount;
	private ButtonIcon mGiftBtn;

	public static final int PROGRESS_UPDATE = 100;
	public static final int CONVERT_OK = 0;
	public static final int CONVERT_ERROR = 101;
	public static final int CONVERTING = -1000;

	private CellsView cellsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// initListener runs after initView because it uses the buttons, the gift badge and
		// cellsView that initView sets up. AdManager.init runs here, before any button click can
		// call showAd.
		initSetting();
		initView();
		initListener();
		DrariVio.init(this, getPackageName());
		AdManager.init(this, getString(R.string.admob_id));
	}
	
	protected void onResume() {
		// Hands the widget and this activity to DrariVio. Its loading dialog and views depend on
		// this.
		DrariVio.onResume(this, cellsView);
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
		// DrariVio drops its static context and views here, so they are not used while paused.
		DrariVio.onPause(this);
		MobclickAgent.onPause(this);
	}

	private void initSetting() {
		// The default output folder is video_audio/audio/ on external storage, created if missing.
		// When storage is not mounted, the default is the empty string.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Share.ORITINAL_DEFAULT_OUTPUT_FORLDER = Environment.getExternalStorageDirectory() + "/video_audio/audio/";
			File file = new File(Share.ORITINAL_DEFAULT_OUTPUT_FORLDER);
			if(!file.exists()){
				file.mkdirs();
			}
		}else{
			Share.ORITINAL_DEFAULT_OUTPUT_FORLDER = "";
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Share.sCurrentDefaultPath = prefs.getString("output_folder_default", Share.ORITINAL_DEFAULT_OUTPUT_FORLDER);
		// An empty path, whether saved in the output_folder_default preference or the unmounted
		// default, forces output next to the source video. Example: storage unmounted and no saved
		// preference gives "", so OUTPUT_FOURCE_SAME_AS_VIDEO becomes true.
		if(Share.sCurrentDefaultPath.equals("")){
			Share.OUTPUT_FOURCE_SAME_AS_VIDEO = true;
		}else{
			Share.OUTPUT_FOURCE_SAME_AS_VIDEO = false;
		}
	}
	
	private void initView() {
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mAddBtn = (ButtonFloatSmall) findViewById(R.id.add);
		mAdapter = new MyPagerAdapter(getSupportFragmentManager());
		
		mViewPager.setAdapter(mAdapter);
		mTabs.setViewPager(mViewPager);
		mTabs.setIndicatorColor(getResources().getColor(R.color.indicator));
		// Rate.dp2px converts 14 dp to pixels for the tab text size.
		mTabs.setTextSize(Rate.dp2px(this, 14));
		
		mGiftCount = (TextView) findViewById(R.id.gift_count);
		mGiftBtn = (ButtonIcon) findViewById(R.id.img_gift);
		
		if (cellsView == null) {
			cellsView = new CellsView(this); // 创建 Widget 对象
		}
	}
	
	@Override
	public void onBackPressed() {
		// Both rate dialog buttons do the same thing. While the Task tab reports a conversion in
		// progress, the app moves to the background instead of finishing the activity.
		RateDialog.showRateDialog(this, true,
                new SSButtonPressListener() {
					
					@Override
					public void onPress(Dialog dialog) {
						if (mFragments[0] != null && ((TaskListFragment)mFragments[0]).isConverting()) {
							MainActivity.this.moveTaskToBack(true);
							return;
						}
						finish();
					}
				},
                new SSButtonPressListener() {
					@Override
					public void onPress(Dialog dialog) {
						if (mFragments[0] != null && ((TaskListFragment)mFragments[0]).isConverting()) {
							MainActivity.this.moveTaskToBack(true);
							return;
						}
						finish();
					}
				},
                null);
	}
	
	private void initListener() {
		ButtonIcon settingBtn = (ButtonIcon) findViewById(R.id.setting_btn);
		settingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// show admob
				AdManager.showAd(MainActivity.this, new AdShowListener() {
					
					@Override
					public void showFinish(int showErrorCode) {
						SettingDialog settingDialog = new SettingDialog(MainActivity.this);
						settingDialog.show();
					}
				});
			}
		});
		mAddBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// show admob
				AdManager.showAd(MainActivity.this, new AdShowListener() {
					
					@Override
					public void showFinish(int showErrorCode) {
						showAddDialog();
					}
				});
			}
		});
		// The listener key "DrariVio" is the same key the gift button passes to cellsView.onClick.
		cellsView.setUpdateViewsListeners("DrariVio", new UpdateViewsListeners() {

			@Override
			public void updateViews(boolean hasUpdate, int count) {
				// Example: a count of 3 shows "3". A count of 0 or less hides the badge with GONE,
				// so it takes no space.
				if (count > 0) {
					mGiftCount.setText(""+count);
					mGiftCount.setVisibility(View.VISIBLE);
				} else {
					mGiftCount.setVisibility(View.GONE);
				}
			}
		});
		
		mGiftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cellsView.onClick("DrariVio", MainActivity.this); // 接受点击事件
			}
		});
	}
	
	public void showAddDialog() {
		// A new dialog is built on each call. The field keeps the latest one so onActivityResult
		// can hand it the returned URI.
		mAddTaskDialog = new AddTaskDialog(MainActivity.this);
		mAddTaskDialog.setOnAcceptButtonClickListener(new OnResultListener() {

			@Override
			public void onResult(TaskItem task) {
				appendNewTask(task);
			}
		});
		mAddTaskDialog.show();
	}
	
	private void appendNewTask(TaskItem task) {
		// A task added before the Task fragment exists is dropped.
		if (mFragments[0] != null) {
			((TaskListFragment)mFragments[0]).addTaskToList(task);
		}
	}
	
	public void appendFinishTask(final TaskItem task) {
		if (mFragments[1] != null) {
			((FinishListFragment)mFragments[1]).addTaskToList(task);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results with request code 301 are used. The returned URI goes to the
		// latest add-task dialog, if one was created.
		if (resultCode == Activity.RESULT_OK && requestCode == 301) {
			Uri uri = data.getData();
			if (mAddTaskDialog != null) {
				mAddTaskDialog.setSelectedData(uri);
			}
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		private final String[] titles = { "Task", "Finished" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A restored pager hands back its saved fragments without calling getItem.
			mFragments[position] = (Fragment) super.instantiateItem(container, position);
			return mFragments[position];
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 is the Task list and any other position is Finished. A fragment already
			// held in mFragments is returned instead of a new one.
			if (position == 0) {
				if (mFragments[0] == null) {
					mFragments[0] = new TaskListFragment();
				}
				return mFragments[0];
			} else {
				if (mFragments[1] == null) {
					mFragments[1] = new FinishListFragment();
				}
				return mFragments[1];
			}

		}
	}
	
	
}
