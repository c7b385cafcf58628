/*
 * The header row's refresh box starts at zero height and grows with a downward drag. The footer
 * content gets a bottom margin that grows with an upward drag at the end of the list. onTouchEvent
 * updates both while moving and, on release, starts a refresh or a load through the listener;
 * stopRefresh and stopLoadMore end them. A load can also start from a footer tap or from scrolling
 * to the end. All of these go through startLoadMore, which ignores calls while a load runs.
 */
package com.norradex.beauty.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norradex.beauty.R;
import com.norradex.beauty.entiy.Topic;
import com.norradex.beauty.utils.RoundDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 下拉刷新、上拉(或点底部、滚到底)加载更多的 ListView.
 * 数据前面只有一行表头: 刷新提示, 以及 addTopView / addTopicView 加的内容都在这一行里,
 * 所以点第一条数据时 position 是 1, 调用处都用 position - 1 取数据. 表头和底部不能作为一项被点击.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	/**
	 * -1 means no drag is being tracked; it is set on down and reset on every other end action.
	 */
	private float lastY = -1;

	private LinearLayout headerRow; // 唯一的表头行
	private View refreshBox; // 下拉时露出的部分
	/**
	 * xlistview_header_content needs a fixed height; dragging the box taller than this arms a
	 * refresh.
	 */
	private int refreshHeight; // 刷新提示的高度
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	private boolean refreshing = false;

	private View footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;
	private boolean enablePullLoad = false;
	private boolean pullLoading = false;
	/**
	 * The footer margin that arms a load is 50 dp, for example 100 px at density 2.
	 */
	private int pullLoadDistance;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		float density = getResources().getDisplayMetrics().density;
		pullLoadDistance = (int) (50 * density);

		headerRow = new LinearLayout(context);
		headerRow.setOrientation(LinearLayout.VERTICAL);
		refreshBox = inflater.inflate(R.layout.xlistview_header, headerRow, false);
		// Zero height hides the refresh box until a drag grows it.
		refreshBox.getLayoutParams().height = 0;
		headerRow.addView(refreshBox);
		refreshHeight = refreshBox.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		headerArrow = (ImageView) refreshBox.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) refreshBox.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) refreshBox.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) refreshBox.findViewById(R.id.xlistview_header_time);
		// Not selectable, so the row is skipped for clicks and selection.
		addHeaderView(headerRow, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setVisibility(View.GONE);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/** 打开时显示"查看更多", 点它或滚到底或上拉都会加载更多 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enable) {
			// Disabling also ends any running load before the footer hides.
			stopLoadMore();
		}
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterState(false, false);
	}

	/**
	 * 在表头行里、刷新提示下面加一块空白: 0 列表上方一条细线(技师列表), 1 论坛话题之间的留白,
	 * 其他(评价、搜索结果) 一般留白. 不加新的表头行.
	 */
	public void addTopView(int type) {
		int layout = type == 0 ? R.layout.norradex_empty_view0
				: type == 1 ? R.layout.norradex_empty_view1 : R.layout.norradex_empty_view;
		headerRow.addView(LayoutInflater.from(getContext()).inflate(layout, headerRow, false));
	}

	/** 在表头行里显示话题本身(标题、发表人、头像、时间、内容、图片), 回复列在下面; 不加新的表头行 */
	public void addTopicView(Activity activity, Topic topic) {
		View view = LayoutInflater.from(activity).inflate(R.layout.norradex_bbs_topic_page_host, headerRow, false);
		((TextView) view.findViewById(R.id.tv_bbstopic_content_title)).setText(topic.getTopicTitle());
		((TextView) view.findViewById(R.id.tv_topic_content_user_name)).setText(topic.getUserName());
		((TextView) view.findViewById(R.id.tv_topic_content_time)).setText(topic.getTopicPublishTime());
		((TextView) view.findViewById(R.id.tv_topic_content_describe)).setText(topic.getTopicContent());
		// Images are sampled down, cached on disk only, and decoded as RGB_565, which uses 2 bytes
		// per pixel instead of 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		if (hasImage(topic.getUserImage())) {
			ImageLoader.getInstance().displayImage(topic.getUserImage(),
					(ImageView) view.findViewById(R.id.iv_topic_content_user_photo), options,
					new RoundDisplayListener());
		}
		String[] pictures = { topic.getTopicPicture1(), topic.getTopicPicture2(), topic.getTopicPicture3() };
		int[] ids = { R.id.iv_topic_content_works_image1, R.id.iv_topic_content_works_image2,
				R.id.iv_topic_content_works_image3 };
		for (int i = 0; i < ids.length; i++) {
			// A picture view is made visible only when its url passes hasImage; the others keep
			// the visibility set in the layout.
			if (hasImage(pictures[i])) {
				ImageView iv = (ImageView) view.findViewById(ids[i]);
				iv.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(pictures[i], iv, options);
			}
		}
		headerRow.addView(view);
	}

	private static boolean hasImage(String url) {
		// Besides null and empty, the literal text null is also treated as no image.
		return url != null && !"".equals(url) && !"null".equals(url);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterState(false, false);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private void setVisibleHeight(int height) {
		height = Math.max(0, height);
		refreshBox.getLayoutParams().height = height;
		refreshBox.requestLayout();
		headerArrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		headerProgress.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		// The box is ready to refresh once it is taller than the content; while refreshing, it is
		// held at exactly refreshHeight.
		boolean ready = height > refreshHeight;
		headerArrow.setRotation(ready ? 180 : 0);
		headerHint.setText(refreshing ? "正在加载..." : ready ? "松开刷新数据" : "下拉刷新");
	}

	private void setFooterState(boolean ready, boolean loading) {
		footerProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		footerHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		footerHint.setText(ready ? "松开载入更多" : "查看更多");
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		// Clamped at 0. While a load runs, the footer keeps its loading look instead of showing
		// the ready hint.
		lp.bottomMargin = Math.max(0, margin);
		footerContent.setLayoutParams(lp);
		if (!pullLoading) {
			setFooterState(lp.bottomMargin > pullLoadDistance, false);
		}
	}

	private int footerMargin() {
		return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
	}

	private void startLoadMore() {
		// Stops tap, scroll and pull from starting overlapping loads; pullLoading stays true until
		// stopLoadMore.
		if (!enablePullLoad || pullLoading) {
			return;
		}
		pullLoading = true;
		setFooterState(false, true);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private boolean atLastRow() {
		// getCount includes the header row and the footer, so this is true only once the footer
		// view is reached. For example, 10 data rows give a count of 12 and need last visible
		// position 11.
		return getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int visible = refreshBox.getLayoutParams().height;
			// The box grows or shrinks while the list is at its top and either the box is open or
			// the finger moves down. setSelection(0) keeps the list pinned beneath the box.
			if (getFirstVisiblePosition() == 0 && (visible > 0 || dy > 0)) {
				// Dividing by 1.8 adds resistance: 90 px of finger travel adds 50 px of height.
				setVisibleHeight(visible + (int) (dy / 1.8f));
				setSelection(0);
			} else if (enablePullLoad && atLastRow() && (footerMargin() > 0 || dy < 0)) {
				setFooterMargin(footerMargin() - (int) (dy / 1.8f));
			}
			break;
		// Covers up, cancel and every other action value, all treated as the end of a drag.
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0 && refreshBox.getLayoutParams().height > 0) {
				if (!refreshing && refreshBox.getLayoutParams().height > refreshHeight) {
					refreshing = true;
					if (listener != null) {
						listener.onRefresh();
					}
				}
				// During a refresh the box stays at full content height; otherwise it collapses.
				setVisibleHeight(refreshing ? refreshHeight : 0);
			}
			if (footerMargin() > 0) {
				// Releasing past the distance starts a load; the margin always springs back to 0.
				if (footerMargin() > pullLoadDistance) {
					startLoadMore();
				}
				setFooterMargin(0);
			}
			break;
		}
		// The list's own handling still runs, so normal scrolling and clicks continue alongside
		// the code above.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 用户把列表往下滚(表头行已滚出去)、停下时已看到底部, 就加载更多; 一屏放得下的列表靠点底部或上拉
		if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0 && atLastRow()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
