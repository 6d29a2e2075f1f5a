/*
 * Turns a list of string maps into list rows, inflating one cell layout per new view and reusing
 * it through a holder stored as the view's tag. Each row shows the map's "text" value and sets
 * three icons: one when "head" is "1", one when "next" is "1", and cellDuihao when "tag" equals
 * "cp_tag".
 */
package com.privirix.androidsjb.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.androidsjb.R;

import java.util.List;
import java.util.Map;

public class GuideCellAdapter extends BaseAdapter {

    /**
     * Rows are held by reference, so the caller's later changes to this list are what getCount and
     * getView read.
     */
    List<Map<String, String>> list;
    Context mContext;

    public GuideCellAdapter(Context context, List<Map<String, String>> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        Map<String, String> map = list.get(position);
        // The holder is built only when a fresh view is inflated, so recycled views skip the
        // findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list31_cell, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.cellImage = (ImageView) convertView.findViewById(R.id.list31_cell_image);
            viewHolder.cellNext = (ImageView) convertView.findViewById(R.id.list31_cell_next);
            viewHolder.cellText = (TextView) convertView.findViewById(R.id.list31_cell_text);
            viewHolder.cellDuihao = (ImageView) convertView.findViewById(R.id.list31_cell_true);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every row map must hold "head", "next" and "tag", because a null from get would throw on
        // equals.
        String string = map.get("text");
        viewHolder.cellText.setText(string);
        // Each visibility is set in both branches because a recycled view still carries the state
        // of the row it showed before.
        if (map.get("head").equals("1")) {
            viewHolder.cellImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cellImage.setVisibility(View.GONE);
        }
        if (map.get("next").equals("1")) {
            viewHolder.cellNext.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cellNext.setVisibility(View.GONE);
        }
        // Compares two values of the same row, e.g. tag "2" with cp_tag "2" shows the icon, while
        // "2" with "3" hides it.
        if(map.get("tag").equals(map.get("cp_tag"))){
            viewHolder.cellDuihao.setVisibility(View.VISIBLE);
        }else{
            viewHolder.cellDuihao.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the four child views of one inflated cell so rebinding is only setText and
     * setVisibility calls.
     */
    class ViewHolder {
        TextView cellText;
        ImageView cellImage, cellNext, cellDuihao;
    }


}
