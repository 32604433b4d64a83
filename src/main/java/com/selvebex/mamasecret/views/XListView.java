/*
 * Adds a header that grows as the list is dragged down at its top, and a footer present only while
 * paging is enabled. onTouchEvent turns each move's delta into header height or a footer pull
 * count. On release it fires onRefresh or onLoadMore. mRefreshing and mLoadingMore block another
 * load until the owner calls stopRefresh or stopLoadMore.
 */
package com.selvebex.mamasecret.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridelin.aniueer.R;

/**
 * A ListView with a header that pulls down to refresh and a footer that loads the next page when
 * tapped or pulled up. The header is item 0, so list positions run one ahead of the data.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** How far the header or footer must be pulled, in pixels, before releasing starts a load. */
	private static final int PULL_DISTANCE = 120;

	private IXListViewListener mListener;
	private TextView mHeaderView;
	private TextView mFooterView;
	private boolean mPullLoadEnable;
	private boolean mRefreshing;
	private boolean mLoadingMore;
	/**
	 * -1 means no gesture is being tracked, so the first move measures from itself instead of from
	 * a stale position.
	 */
	private float mLastY = -1;
	private int mHeaderPull;
	private int mFooterPull;
	private boolean mHeaderPulled;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = newPullView(context);
		mHeaderView.setHeight(0);
		// The header is not selectable and starts at height 0, so it is invisible until it is
		// pulled or startRefresh runs.
		addHeaderView(mHeaderView, null, false);
		mFooterView = newPullView(context);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	private static TextView newPullView(Context context) {
		TextView view = new TextView(context);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		view.setMinHeight(0);
		view.setTextColor(context.getResources().getColor(R.color.text_second_color));
		return view;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// The footer is added only once even if enabling is repeated. Disabling removes it again.
		if (enable && getFooterViewsCount() == 0) {
			mFooterView.setText(R.string.xlistview_footer_more);
			mFooterView.setHeight(dp(48));
			addFooterView(mFooterView, null, false);
		} else if (!enable) {
			removeFooterView(mFooterView);
		}
	}

	/** Shows the header as refreshing; the caller starts the load itself. */
	public void startRefresh() {
		mRefreshing = true;
		mHeaderView.setText(R.string.xlistview_header_refreshing);
		mHeaderView.setHeight(dp(48));
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderView.setHeight(0);
	}

	public void stopLoadMore() {
		mLoadingMore = false;
		mFooterView.setText(R.string.xlistview_footer_more);
	}

	private void startLoadMore() {
		// A load starts only when paging is on, nothing is loading or refreshing, and a listener
		// exists. This is why taps during a load are ignored.
		if (mPullLoadEnable && !mLoadingMore && !mRefreshing && mListener != null) {
			mLoadingMore = true;
			mFooterView.setText(R.string.xlistview_footer_loading);
			mListener.onLoadMore();
		}
	}

	private int dp(int value) {
		// Scales dp to pixels with truncation: 48dp at a density of 2 is 96px.
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Covers a move that arrives without a preceding ACTION_DOWN here.
			if (mLastY < 0) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// mHeaderPull > 0 lets an upward move shrink an open header. Returning true without
			// calling super keeps the list from scrolling during the pull.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (mHeaderPull > 0 || deltaY > 0)) {
				// Finger travel is divided by 1.8, so a 90px drag adds 50px of header. Reaching
				// more than 120 needs roughly 217px of travel in total.
				mHeaderPull = Math.max(0, mHeaderPull + (int) (deltaY / 1.8f));
				mHeaderView.setHeight(mHeaderPull);
				mHeaderView.setText(mHeaderPull > PULL_DISTANCE ? R.string.xlistview_header_ready
						: R.string.xlistview_header_normal);
				mHeaderPulled = true;
				return true;
			}
			// The footer pull is only counted, never drawn. Upward moves have a negative delta, so
			// subtracting it grows the count.
			if (mPullLoadEnable && getLastVisiblePosition() == getCount() - 1 && (mFooterPull > 0 || deltaY < 0)) {
				mFooterPull = Math.max(0, mFooterPull - (int) (deltaY / 1.8f));
			}
			break;
		// Any action other than DOWN and MOVE, including UP and CANCEL, ends the pull.
		default:
			mLastY = -1;
			// Without a listener, a pull past the threshold just collapses the header through the
			// else branch.
			if (mHeaderPull > PULL_DISTANCE && mListener != null) {
				startRefresh();
				mListener.onRefresh();
			} else if (!mRefreshing) {
				mHeaderView.setHeight(0);
			}
			if (mFooterPull > PULL_DISTANCE) {
				startLoadMore();
			}
			mHeaderPull = 0;
			mFooterPull = 0;
			if (mHeaderPulled) {
				// the list never saw the pull's moves: end its own gesture as a cancel, not a tap
				mHeaderPulled = false;
				// A copy is changed so that the event the framework passed in stays as it was.
				ev = MotionEvent.obtain(ev);
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
