/*
 * Extends AdapterSimple to colour the first mapped TextView of each tag, cycling through colors by
 * position. With three colors, positions 0, 1, 2 and 3 get colors 0, 1, 2 and 0.
 */
package amodule.adapter;

import acore.override.adapter.AdapterSimple;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 热门分类标签：每个标签的文字按位置依次取colors中的颜色
 */
public class AdapterHotClass extends AdapterSimple {
    private String[] colors;
    /**
     * Kept so getView can find to[0], which must be a TextView in the row layout.
     */
    private int[] to;

    public AdapterHotClass(View parent, List<? extends Map<String, ?>> data, String[] colors, int resource, String[] from, int[] to) {
        super(parent, data, resource, from, to);
        this.colors = colors;
        this.to = to;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(to[0])).setTextColor(Color.parseColor(colors[position % colors.length]));
        return view;
    }
}
