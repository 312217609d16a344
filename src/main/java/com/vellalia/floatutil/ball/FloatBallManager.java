/*
 * Lays a clickable ball and a horizontal row of menu icons over an activity by adding both views
 * to the window's decor view. The constructor creates the ball and an empty menu, and clicking the
 * ball flips the menu between shown and gone. addMenuItem appends icons and returns this, so calls
 * can be chained before buildMenu hides the menu. show attaches both views and hide detaches them.
 */
package com.vellalia.floatutil.ball;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellalia.floatutil.menu.FloatMenuCfg;
import com.vellalia.floatutil.menu.MenuItem;

//悬浮球: 点击球打开/关闭菜单
public class FloatBallManager {
	private final Activity mActivity;
	private final FloatBallCfg mBallCfg;
	private final FloatMenuCfg mMenuCfg;
	private final ImageView mBall;
	private final LinearLayout mMenu;

	public FloatBallManager(Activity activity, FloatBallCfg ballCfg, FloatMenuCfg menuCfg) {
		mActivity = activity;
		mBallCfg = ballCfg;
		mMenuCfg = menuCfg;
		mBall = new ImageView(activity);
		mBall.setImageDrawable(ballCfg.icon);
		mMenu = new LinearLayout(activity);
		mBall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenu.setVisibility(mMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}

	public FloatBallManager addMenuItem(final MenuItem item) {
		ImageView view = new ImageView(mActivity);
		view.setImageDrawable(item.icon);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.action();
			}
		});
		// Width 0 with weight 1 shares the menu width evenly and each icon takes the menu's full
		// height; a 300 px wide menu with 3 items gives each icon 100 px.
		mMenu.addView(view, new LinearLayout.LayoutParams(0, mMenuCfg.height, 1));
		return this;
	}

	public void buildMenu() {
		// A LinearLayout starts visible, so without this call the menu would appear as soon as
		// show runs.
		mMenu.setVisibility(View.GONE);
	}

	public void show() {
		// show must not run twice without hide in between, because addView rejects a view that
		// already has a parent.
		ViewGroup root = (ViewGroup) mActivity.getWindow().getDecorView();
		int gravity = mBallCfg.gravity.value;
		FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(mMenuCfg.width, mMenuCfg.height, gravity);
		// Ball and menu share one gravity, so the menu would sit under the ball; a right margin of
		// one ball size moves it to the ball's left, e.g. a 60 px ball puts the menu's right edge
		// 60 px in from the right edge.
		menuParams.rightMargin = mBallCfg.size;
		root.addView(mMenu, menuParams);
		root.addView(mBall, new FrameLayout.LayoutParams(mBallCfg.size, mBallCfg.size, gravity));
	}

	public void closeMenu() {
		mMenu.setVisibility(View.GONE);
	}

	public void hide() {
		// Closing first means a later show starts with the menu hidden.
		closeMenu();
		ViewGroup root = (ViewGroup) mActivity.getWindow().getDecorView();
		root.removeView(mBall);
		root.removeView(mMenu);
	}
}
