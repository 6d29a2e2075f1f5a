/*
 * Backs a draggable image grid from a mixed list in which String entries draw a fixed add-plus
 * image and every other entry is drawn as a Bitmap. setData refills the list in place and
 * setInEditMode stores a flag, and both then refresh the grid. Drag callbacks reorder the same
 * list, so the next getView pass follows the new order.
 */
package com.privirix.androidsjb.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privirix.androidsjb.R;
import com.huxq17.handygridview.scrollrunner.OnItemMovedListener;

import java.util.List;

public class PhotoGrideAdapter extends BaseAdapter implements OnItemMovedListener, TagView.OnTagDeleteListener {

    Context context;
    /**
     * The caller's list object is kept, so setData and onItemMoved change the caller's list too.
     */
    List<Object> list;
    private boolean inEditMode = false;
    private PhotoGrideAdapter mGridView;

    public PhotoGrideAdapter(Context context, List<Object> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * clear runs before addAll, so passing the adapter's own list leaves it empty.
     */
    public void setData(List<Object> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setInEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
        notifyDataSetChanged();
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
        // The position is the id, so an item's id changes when it is dragged elsewhere.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PGViewHolder pgViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pg_img_gride, parent, false);
            pgViewHolder = new PGViewHolder();
            pgViewHolder.imageView = (ImageView) convertView.findViewById(R.id.pg_img_grid_img);
            convertView.setTag(pgViewHolder);
        } else {
            pgViewHolder = (PGViewHolder) convertView.getTag();
        }
        Object obj = list.get(position);
        // Any entry that is not a String must be a Bitmap, or the cast below throws
        // ClassCastException.
        if (obj instanceof String) {
            pgViewHolder.imageView.setImageResource(R.mipmap.goods_add_plus_3x);
        } else {
            Bitmap bitmap = (Bitmap) obj;
            pgViewHolder.imageView.setImageBitmap(bitmap);
        }
        return convertView;
    }

    /**
     * Removes then reinserts at the target index, e.g. [A, B, C] moved from 0 to 2 becomes [B, C]
     * and then [B, C, A].
     */
    @Override
    public void onItemMoved(int from, int to) {
        Object item = list.remove(from);
        list.add(to, item);
    }

    /**
     * No position is pinned, so every cell, the add entry included, can be dragged.
     */
    @Override
    public boolean isFixed(int position) {
        return false;
    }


    @Override
    public void onDelete(View view) {
    }

    private class PGViewHolder {
        ImageView imageView;
    }
}
