/*
 * Lays out an AdapterSimple's items as rows of a TableLayout, starting a new horizontal row every
 * columns items and sizing each cell from width and height. It can wire click callbacks to the
 * whole cell or to views inside it, and each callback gets the item's data index.
 */
package acore.Logic;

import acore.override.adapter.AdapterSimple;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;

/**
 * 把 AdapterSimple 的每一项排进 TableLayout，每行 columns 格，各格等宽
 */
public class SetDataView {

	public interface ClickFunc {
		/**
		 * @param index 点击的这一格在数据里的位置
		 */
		void click(int index, View view);
	}

	/**
	 * @param clickIds 格里接点击的视图 id，与 clickFuncs 一一对应；为 null 时 clickFuncs[0] 接整格的点击
	 * @param clickFuncs 点击回调，null 为不接点击
	 * @param width 每格宽，MATCH_PARENT(-1) 为平分一行
	 * @param height 每格高
	 */
	public static void view(TableLayout table, int columns, AdapterSimple adapter, int[] clickIds, final ClickFunc[] clickFuncs, int width, int height) {
		table.removeAllViews();
		LinearLayout row = null;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// With columns 3, items 0, 3 and 6 start rows, so 7 items give two full rows and a
			// last row holding one cell.
			if (i % columns == 0) {
				row = new LinearLayout(table.getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				// 最后一行不满时各格仍是 1/columns 宽
				row.setWeightSum(columns);
				table.addView(row);
			}
			View cell = adapter.getView(i, null, row);
			// The cast holds because AdapterSimple inflates the cell against row, the parent
			// passed in the line above.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cell.getLayoutParams();
			// MATCH_PARENT becomes width 0 with weight 1, so each cell gets one of the row's
			// columns shares; any other width is used as given with no weight.
			lp.width = width == ViewGroup.LayoutParams.MATCH_PARENT ? 0 : width;
			lp.weight = width == ViewGroup.LayoutParams.MATCH_PARENT ? 1 : 0;
			lp.height = height;
			row.addView(cell, lp);
			if (clickFuncs != null) {
				final int index = i;
				for (int k = 0; k < clickFuncs.length; k++) {
					final ClickFunc func = clickFuncs[k];
					// Without clickIds the whole cell takes clickFuncs[0] and the loop stops after
					// it; otherwise callback k goes to the view with clickIds[k] inside the cell.
					View clickView = clickIds == null ? cell : cell.findViewById(clickIds[k]);
					clickView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							func.click(index, v);
						}
					});
					if (clickIds == null)
						break;
				}
			}
		}
	}
}
