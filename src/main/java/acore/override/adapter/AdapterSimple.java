/*
 * Binds map rows to views itself rather than through SimpleAdapter's own binding. getView reuses
 * or inflates a row, optionally forces its size, then bindView fills each to[] view from the
 * matching from[] key, giving an installed ViewBinder the first chance. SetDataView also calls
 * getView to build table cells.
 */
package acore.override.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;

import java.util.List;
import java.util.Map;

import plug.basic.LoadImage;

/**
 * SimpleAdapter 的绑定规则：值为空时隐藏该视图；TextView 显示文字；
 * ImageView 的值为 "ico+资源id" 时设该资源，"http..." 时加载网络图，其它文字保留视图自带的图
 */
public class AdapterSimple extends SimpleAdapter {
	/** 每行的宽高（像素），0 按布局 */
	public int viewWidth = 0, viewHeight = 0;
	/**
	 * Kept here because the overridden getView and bindView read these instead of the superclass's
	 * copies.
	 */
	private List<? extends Map<String, ?>> data;
	private int resource;
	private String[] from;
	private int[] to;
	private LayoutInflater inflater;

	/**
	 * @param parent 承载这些行的视图（列表或表格）
	 */
	public AdapterSimple(View parent, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(parent.getContext(), data, resource, from, to);
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		inflater = LayoutInflater.from(parent.getContext());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(resource, parent, false);
		// Only positive sizes apply: width 300 with height 0 sets the width and keeps the layout's
		// height.
		if (viewWidth > 0 || viewHeight > 0) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp == null) {
				// Defaults are made only for a view that has no params yet; the positive sizes
				// below then overwrite them.
				lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(lp);
			}
			if (viewWidth > 0)
				lp.width = viewWidth;
			if (viewHeight > 0)
				lp.height = viewHeight;
		}
		bindView(position, view);
		return view;
	}

	private void bindView(int position, View view) {
		Map<String, ?> map = data.get(position);
		ViewBinder binder = getViewBinder();
		for (int i = 0; i < to.length; i++) {
			View v = view.findViewById(to[i]);
			if (v == null)
				continue;
			Object value = map.get(from[i]);
			// A missing key or null value becomes empty text, which hides the view below.
			String text = value == null ? "" : value.toString();
			// The binder runs before the empty check, so when it returns true the view's
			// visibility is left as it was.
			if (binder != null && binder.setViewValue(v, value, text))
				continue;
			if (text.length() == 0) {
				v.setVisibility(View.GONE);
				continue;
			}
			// Reset to visible because a reused row may have been hidden for an earlier item;
			// views that are neither TextView nor ImageView only get this.
			v.setVisibility(View.VISIBLE);
			if (v instanceof TextView)
				setViewText((TextView) v, text);
			else if (v instanceof ImageView)
				setViewImage((ImageView) v, text);
		}
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// The rest after "ico" is parsed as a decimal resource id, so "ico123" sets resource 123;
		// a non-numeric rest throws NumberFormatException.
		if (value.startsWith("ico")) {
			v.setImageResource(Integer.parseInt(value.substring(3)));
		} else if (value.startsWith("http")) {
			BitmapRequestBuilder<GlideUrl, Bitmap> builder = LoadImage.with(v.getContext()).load(value).build();
			// When build() gives null, the view keeps its current image.
			if (builder != null)
				builder.into(v);
		}
	}
}
