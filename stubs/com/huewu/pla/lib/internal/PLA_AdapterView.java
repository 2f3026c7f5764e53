// Stand-in for the PLA (pinterest-like adapter view) library's PLA_AdapterView, which no registry
// serves: a ViewGroup bound to an adapter that reports item clicks with the adapter position.
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup {

    /**
     * Called when an item is tapped; position is the item's position in the adapter (header and
     * footer views are not counted), so parent.getAdapter().getItem(position) is the tapped item.
     */
    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener mOnItemClickListener;

    public PLA_AdapterView(Context context) {
        super(context);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * Hands a tap on the item at the given adapter position to the listener; false when none is
     * set.
     */
    public boolean performItemClick(View view, int position, long id) {
        // This stub plays no click sound before calling the listener, unlike the library's class,
        // which plays one as Android's AdapterView does.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(this, view, position, id);
            return true;
        }
        return false;
    }
}
