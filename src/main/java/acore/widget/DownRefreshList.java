/*
 * A ListView with pull-to-refresh. Its refresh header is added as a non-selectable first row, and
 * its top padding controls how much shows: minus its height hides it, pull minus height reveals
 * part, 0 shows it whole. onTouchEvent tracks a drag that begins with the list at its top and
 * moves the state DONE to PULL to RELEASE; releasing in RELEASE calls the listener and holds
 * REFRESHING until onRefreshComplete. Every touch still goes to ListView, so normal scrolling
 * carries on.
 */
package acore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baotangshipu.R;

/**
 * 可下拉刷新的 ListView：刷新头是列表的第0行，平时藏在顶部之上；
 * 在顶部下拉超过头的高度后松手即刷新，数据回来后调 onRefreshComplete 收起
 */
public class DownRefreshList extends ListView {
	/**
	 * DONE: header hidden; PULL: partly pulled; RELEASE: pulled past its height; REFRESHING: shown
	 * until onRefreshComplete.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	private View headerView;
	private TextView headerText;
	private int headerHeight;
	private int state = DONE;
	private boolean tracking = false;
	private float startY;
	private OnRefreshListener refreshListener;

	public DownRefreshList(Context context) {
		super(context);
		init(context);
	}

	public DownRefreshList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DownRefreshList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headerView = LayoutInflater.from(context).inflate(R.layout.b_refresh_header, this, false);
		headerText = (TextView) headerView.findViewById(R.id.b_refresh_text);
		// The height comes from the text view's layout height, so that view needs a fixed pixel
		// size in the layout for the hiding padding to work.
		headerHeight = headerText.getLayoutParams().height;
		headerView.setPadding(0, -headerHeight, 0, 0);
		// Added once at construction with selectable false, so position 0 is always this header.
		addHeaderView(headerView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// 只有列表在最顶上时才开始算下拉距离
				if (!tracking && getFirstVisiblePosition() == 0) {
					// Tracking starts on the first DOWN or MOVE seen while position 0 is visible,
					// and startY is taken from that event.
					tracking = true;
					startY = ev.getY();
				}
				if (tracking && state != REFRESHING) {
					// 拉的距离减半，手感更"重"
					int pull = (int) ((ev.getY() - startY) / 2);
					// Pull is half the finger travel: 160px gives 80, which with headerHeight 60
					// sets padding 20 and RELEASE; 100px gives 50, padding -10 and PULL.
					if (pull > 0) {
						headerView.setPadding(0, pull - headerHeight, 0, 0);
						setState(pull >= headerHeight ? RELEASE : PULL);
					} else if (state != DONE) {
						// Dragging back to or above startY collapses the header once the state has
						// left DONE.
						onRefreshComplete();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				if (state == RELEASE && refreshListener != null) {
					// Padding 0 shows the whole header while refreshing; without a listener, a
					// release in RELEASE just collapses below.
					headerView.setPadding(0, 0, 0, 0);
					setState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state != REFRESHING) {
					// While REFRESHING, a release leaves the header open until onRefreshComplete
					// is called.
					onRefreshComplete();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		switch (state) {
			case DONE:
			case PULL:
				headerText.setText("下拉刷新");
				break;
			case RELEASE:
				headerText.setText("松开刷新");
				break;
			case REFRESHING:
				headerText.setText("正在刷新...");
				break;
		}
	}

	/** 刷新结束，收起刷新头 */
	public void onRefreshComplete() {
		headerView.setPadding(0, -headerHeight, 0, 0);
		setState(DONE);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
