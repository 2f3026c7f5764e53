/*
 * Hosts two fragments in R.id.container and switches between them when one of two tab text views
 * is tapped. A subclass calls buildBase with a colour style; it runs the subclass's initBase, adds
 * both fragments with the right one hidden, then wires the tab clicks. Fragments are first looked
 * up by the "left" and "right" tags in the support fragment manager, so ones the framework
 * restored are reused rather than created again. Each switch notifies the optional listener,
 * repaints both tabs, records the new tag, then hides the old fragment and shows the new one.
 */
package com.galtatix.yidaobus.ui.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.ui.fragment.base.AbstractAppFragment;

public abstract class Base2FragmentActivity extends BaseFragmentActivity {
	protected static final String FRAG_TAG_LEFT = "left";
	protected static final String FRAG_TAG_RIGHT = "right";
	protected TextView tv_show_left, tv_show_right;
	/**
	 * Holds FRAG_TAG_LEFT or FRAG_TAG_RIGHT; the click handler compares it with == against those
	 * constants, so a tag counts as current only when it is the constant itself.
	 */
	protected String bCurrentFragTag;
	/**
	 * Optional; when null, switches happen without notification.
	 */
	protected CurrentFragStatusListener bCurrentFragStatusListener;
	/**
	 * 记录哪一种style
	 */
	protected InitType bInitType;

	/**
	 * Blue gives the selected tab light_blue text and the other white text; White swaps those two
	 * colours.
	 */
	public enum InitType {
		White, Blue
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content is set, so subclasses must set
		// their layout only after this super call returns.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Paired with removeActivity in onDestroy so the application's activity list stays in step
		// with the lifecycle.
		BusApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusApplication.getInstance().removeActivity(this);
	}

	/**
	 * 处理左Frag和右Frag
	 */
	public void buildBase(InitType initType) {
		// The style is stored first for later tab repaints; initBase must run before
		// bindBaseEvent, which calls setOnClickListener on tv_show_left and tv_show_right.
		this.bInitType = initType;
		initBase();
		initFragments();
		bindBaseEvent();
	}

	/**
	 * Adds only the fragments that are not yet added, for example after recreation, and hides the
	 * right one so the left shows first. The current tag is reset to left either way. The
	 * transaction is committed only when it holds work; executePendingTransactions then runs it at
	 * once, so the fragments are attached and findable by tag before buildBase returns.
	 */
	private void initFragments() {
		AbstractAppFragment leftFrag = getLeftFragment();
		AbstractAppFragment rightFrag = getRightFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		if (!leftFrag.isAdded()) {
			trans.add(R.id.container, leftFrag, FRAG_TAG_LEFT);
		}
		if (!rightFrag.isAdded()) {
			trans.add(R.id.container, rightFrag, FRAG_TAG_RIGHT);
			trans.hide(rightFrag);
		}
		bCurrentFragTag = Base2FragmentActivity.FRAG_TAG_LEFT;
		if (!trans.isEmpty()) {
			trans.commit();
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	private void bindBaseEvent() {
		tv_show_left.setOnClickListener(mShowFragOnClickListener);
		tv_show_right.setOnClickListener(mShowFragOnClickListener);
	}

	/**
	 * Returns the fragment registered under "left" if there is one; otherwise asks the subclass
	 * for a new instance, which this method does not add.
	 */
	public AbstractAppFragment getLeftFragment() {
		AbstractAppFragment leftFragment = (AbstractAppFragment) getSupportFragmentManager().findFragmentByTag(
				FRAG_TAG_LEFT);
		if (leftFragment == null) {
			leftFragment = instanceLeftFragment();
		}

		return leftFragment;
	}

	/**
	 * Same lookup as getLeftFragment, using the "right" tag and instanceRightFragment.
	 */
	public AbstractAppFragment getRightFragment() {
		AbstractAppFragment rightFragment = (AbstractAppFragment) getSupportFragmentManager().findFragmentByTag(
				FRAG_TAG_RIGHT);
		if (rightFragment == null) {
			rightFragment = instanceRightFragment();
		}
		return rightFragment;
	}

	/**
	 * Tapping the tab that is already current returns at once. Otherwise the other fragment
	 * becomes the old one. Example: current "left", tap right gives old = left fragment, new =
	 * right fragment, tag "right", and swhichFrag is called with isSetTitle true.
	 */
	View.OnClickListener mShowFragOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AbstractAppFragment oldFragment = null;
			AbstractAppFragment newFragment = null;
			String newFragTag = null;
			if (v == tv_show_left) {
				if (bCurrentFragTag == FRAG_TAG_LEFT) {
					return;
				}
				oldFragment = getRightFragment();
				newFragment = getLeftFragment();
				newFragTag = FRAG_TAG_LEFT;
			} else if (v == tv_show_right) {
				if (bCurrentFragTag == FRAG_TAG_RIGHT) {
					return;
				}
				oldFragment = getLeftFragment();
				newFragment = getRightFragment();
				newFragTag = FRAG_TAG_RIGHT;
			}
			swhichFrag(oldFragment, newFragment, newFragTag, true);

		}
	};

	/**
	 * For Blue, the selected tab gets its "foucus" drawable and light_blue text and the other tab
	 * gets its "nor" drawable and white text; White uses the collect drawables with the text
	 * colours swapped. Tags other than the two constants leave both tabs unchanged.
	 */
	private void changeFragSwhichBg(String newFragTag) {

		System.out.println(bInitType + " :" + newFragTag);
		if (bInitType == InitType.Blue) {
			if (newFragTag.equals(FRAG_TAG_LEFT)) {
				System.out.println(bInitType + " :" + newFragTag + "：执行了换色");
				tv_show_left.setBackgroundResource(R.drawable.near_by_bus_swichfrag_corner_left_foucus);
				tv_show_left.setTextColor(getResources().getColor(R.color.light_blue));
				tv_show_right.setBackgroundResource(R.drawable.near_by_bus_swichfrag_corner_right_nor);
				tv_show_right.setTextColor(getResources().getColor(R.color.white));
			} else if (newFragTag.equals(FRAG_TAG_RIGHT)) {
				System.out.println(bInitType + " :" + newFragTag + "：执行了换色");
				tv_show_right.setBackgroundResource(R.drawable.near_by_bus_swichfrag_corner_right_foucus);
				tv_show_right.setTextColor(getResources().getColor(R.color.light_blue));
				tv_show_left.setBackgroundResource(R.drawable.near_by_bus_swichfrag_corner_left_nor);
				tv_show_left.setTextColor(getResources().getColor(R.color.white));
			}
		} else if (bInitType == InitType.White) {
			if (newFragTag.equals(FRAG_TAG_LEFT)) {
				tv_show_left.setBackgroundResource(R.drawable.collect_swichfrag_corner_left_foucus);
				tv_show_left.setTextColor(getResources().getColor(R.color.white));
				tv_show_right.setBackgroundResource(R.drawable.collect_swichfrag_corner_right_nor);
				tv_show_right.setTextColor(getResources().getColor(R.color.light_blue));
			} else if (newFragTag.equals(FRAG_TAG_RIGHT)) {
				tv_show_right.setBackgroundResource(R.drawable.collect_swichfrag_corner_right_foucus);
				tv_show_right.setTextColor(getResources().getColor(R.color.white));
				tv_show_left.setBackgroundResource(R.drawable.collect_swichfrag_corner_left_nor);
				tv_show_left.setTextColor(getResources().getColor(R.color.light_blue));
			}
		}

	}

	/**
	 * 切换Frag
	 * 
	 * @param oldFragment
	 *            以前显示的Fragment
	 * @param newFragment
	 *            要显示的目标Fragment
	 * @param newFragTag
	 *            要显示的目标Tag
	 * @param isSetTitle
	 *            是否设置标题
	 */
	public void swhichFrag(AbstractAppFragment oldFragment, AbstractAppFragment newFragment, String newFragTag,
			boolean isSetTitle) {
		// The listener runs before any state changes, so during the callback bCurrentFragTag still
		// holds the previous tag.
		if (bCurrentFragStatusListener != null) {
			bCurrentFragStatusListener.changeFrag(newFragTag);
		}
		changeFragSwhichBg(newFragTag);
		bCurrentFragTag = newFragTag;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(newFragTag);
		boolean isAdded = fragment.isAdded();
		// Adds the new fragment without a container view only when the fragment registered under
		// its tag is not yet added.
		if (!isAdded) {
			trans.add(newFragment, newFragTag);
		}
		trans.hide(oldFragment).show(newFragment);
		// commit schedules the transaction rather than running it, so beShow below is called
		// before the show takes effect.
		trans.commit();

		if (isSetTitle) {
			newFragment.beShow();
		}
	}

	/**
	 * Runs first in buildBase; tv_show_left and tv_show_right must be non-null once it returns.
	 */
	protected abstract void initBase();

	protected abstract AbstractAppFragment instanceLeftFragment();

	protected abstract AbstractAppFragment instanceRightFragment();

	/**
	 * Receives the tag being switched to, before the switch is applied.
	 */
	public interface CurrentFragStatusListener {
		public void changeFrag(String fragTag);
	}

	protected void setCurrentFragStatusListener(CurrentFragStatusListener l) {
		this.bCurrentFragStatusListener = l;
	}
}
