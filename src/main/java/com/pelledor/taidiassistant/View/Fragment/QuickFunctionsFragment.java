/*
 * Shows one page of quick-function entries as a grid of icon-and-label cells and reports taps to
 * the host activity. newInstance cuts the page out of the full ordered map and stores that slice
 * in mQuickFunctions and, as parallel name and icon lists, in the arguments. onCreate rebuilds the
 * slice from the arguments when the field is empty, onAttach takes the activity as listener when
 * it implements the interface, and onCreateView builds the grid, whose clicks reach that listener
 * through OnGridItemClickListener.
 */
package com.pelledor.taidiassistant.View.Fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.Util.ImageUtil;
import com.pelledor.taidiassistant.Util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * QuickFunctionsFragment: 快速功能页
 */

public class QuickFunctionsFragment extends BaseFragment {
    public interface OnQuickFunctionItemClickListener {
        /**
         * Receives the tapped cell, whose text is the function's name.
         */
        void onQuickFunctionItemClicked(TextView item);
    }

    /**
     * This page's entries only, in page order, mapping each label to a drawable resource id.
     */
    private LinkedHashMap<String, Integer> mQuickFunctions;
    /**
     * Defaults give 2 rows of 4, so 8 entries per page; only the four-argument newInstance changes
     * them.
     */
    private int mRows = 2;
    private int mColumns = 4;

    private OnQuickFunctionItemClickListener mListener;

    public static QuickFunctionsFragment newInstance(LinkedHashMap<String, Integer> quickFunctions, int pageNumber) {
        QuickFunctionsFragment fragment = new QuickFunctionsFragment();
        fragment._setArguments(quickFunctions, pageNumber);
        return fragment;
    }

    public static QuickFunctionsFragment newInstance(LinkedHashMap<String, Integer> quickFunctions, int pageNumber,
                                                     int rows, int columns) {
        QuickFunctionsFragment fragment = new QuickFunctionsFragment();
        fragment._setArguments(quickFunctions, pageNumber, rows ,columns);
        return fragment;
    }

    private void _setArguments(LinkedHashMap<String, Integer> quickFunctions, int pageNumber) {
        // _prefix is the number of entries on earlier pages; with 2 rows and 4 columns, page 2
        // gives 2*2*4 = 16, so the page holds zero-based entries 16 to 23.
        int _prefix = mRows * pageNumber * mColumns;
        // A negative page, or a page that starts past the last entry, leaves mQuickFunctions empty.
        if(pageNumber >= 0 && quickFunctions.size() > _prefix) {
            mQuickFunctions = new LinkedHashMap<>(mRows * mColumns);
            Iterator<String> _keys = quickFunctions.keySet().iterator();
            // The size check above guarantees more than _prefix keys, so next() has a key to
            // return on each skip.
            for(int _i = 0; _i < _prefix; ++_i) {
                _keys.next();
            }
            // Stops after rows*columns entries or at the end of the map, so a last page can be
            // short; with 20 entries, page 2 holds only entries 16 to 19.
            for(int _i = 0; _keys.hasNext() && _i < mRows * mColumns; ++_i) {
                String _tempKey = _keys.next();
                mQuickFunctions.put(_tempKey, quickFunctions.get(_tempKey));
            }
        }
        else {
            mQuickFunctions = new LinkedHashMap<>(0);
        }
        // The page is also kept in the arguments, in its order, for a fragment that the system
        // recreates after it killed the process.
        Bundle _bundle = new Bundle();
        _bundle.putStringArrayList("names", new ArrayList<>(mQuickFunctions.keySet()));
        _bundle.putIntegerArrayList("icons", new ArrayList<>(mQuickFunctions.values()));
        // Rows are not stored because they matter only for slicing, which is already done; the
        // grid needs the column count alone.
        _bundle.putInt("columns", mColumns);
        setArguments(_bundle);
    }

    private void _setArguments(LinkedHashMap<String, Integer> quickFunctions, int pageNumber, int rows, int columns) {
        // Rows and columns must be set before slicing, since both the offset and the page size are
        // computed from them.
        mRows = rows;
        mColumns = columns;
        _setArguments(quickFunctions, pageNumber);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across activity recreation, so the page slice held in
        // mQuickFunctions survives. After the process was killed, it is read from the arguments.
        setRetainInstance(true);
        if (mQuickFunctions == null) {
            ArrayList<String> _names = getArguments().getStringArrayList("names");
            ArrayList<Integer> _icons = getArguments().getIntegerArrayList("icons");
            // Both lists were built from one map, so they have the same length and order and pair
            // up by index.
            mQuickFunctions = new LinkedHashMap<>(_names.size());
            for (int _i = 0; _i < _names.size(); _i++) {
                mQuickFunctions.put(_names.get(_i), _icons.get(_i));
            }
            mColumns = getArguments().getInt("columns");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        GridView _view = (GridView) inflater.inflate(R.layout.fragment_quick_functions, container, false);
        _view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The column count sets the layout; the number of cells comes from the adapter, so a short
        // page just leaves the last row partly empty.
        _view.setNumColumns(mColumns);
        _view.setAdapter(new _PanelGridViewAdapter(mQuickFunctions, getActivity()));
        // The click handler copies mListener as it is now; onAttach runs before onCreateView, so
        // an activity that implements the interface is already set here.
        _view.setOnItemClickListener(new OnGridItemClickListener(mListener));

        return _view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnQuickFunctionItemClickListener) {
            mListener = (OnQuickFunctionItemClickListener)context;
        } else {
            // Without a listener the grid still shows, but taps do nothing.
            LogUtil.e("%s didn't implement OnQuickFunctionItemClickListener, no listener attached to QuickFunctionsPanel",
                    context.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps this retained instance from holding an activity that has
        // gone; the next onAttach sets the new one.
        mListener = null;
    }

    /**
     * Keys are copied into a list because a LinkedHashMap offers no lookup by position, which
     * getItem and getView need.
     */
    private static class _PanelGridViewAdapter extends BaseAdapter {
        /**
         * The activity is used only as the context for new cells.
         */
        private WeakReference<Activity> mActivityWeakReference;
        private LinkedHashMap<String, Integer> mQuickFunctions;
        private ArrayList<String> mFunctionKeys;

        public _PanelGridViewAdapter(LinkedHashMap<String, Integer> quickFunctions, Activity activity) {
            mActivityWeakReference = new WeakReference<>(activity);
            mQuickFunctions = quickFunctions;
            mFunctionKeys = new ArrayList<>(mQuickFunctions.size());
            for(String _key : mQuickFunctions.keySet()) {
                mFunctionKeys.add(_key);
            }
        }

        @Override
        public int getCount() {
            return mQuickFunctions.size();
        }

        @Override
        public Object getItem(int position) {
            return mFunctionKeys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView _textView;
            // New cells are built and styled only when no recycled view is given; every cell, new
            // or reused, then gets its text and icon refilled.
            if(convertView == null) {
                _textView = new TextView(mActivityWeakReference.get());
                _textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                _textView.setGravity(Gravity.CENTER);
                _textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }
            else {
                _textView = (TextView) convertView;
            }

            Drawable _drawable = Configs.APP_CONTEXT.getResources().getDrawable(mQuickFunctions.get(mFunctionKeys.get(position)));
            // setCompoundDrawables draws with the bounds it is given, so the icon is sized to a
            // 64dp square here.
            _drawable.setBounds(0, 0, ImageUtil.Dp2Px(64), ImageUtil.Dp2Px(64));
            _textView.setText(mFunctionKeys.get(position));
            // The drawable goes in the top slot, placing the icon above the label.
            _textView.setCompoundDrawables(null, _drawable, null, null);
            return _textView;
        }
    }

    private static class OnGridItemClickListener implements AdapterView.OnItemClickListener {
        private OnQuickFunctionItemClickListener mListener;

        public OnGridItemClickListener(OnQuickFunctionItemClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(mListener != null) {
                // The cast holds because the adapter makes every cell a TextView.
                mListener.onQuickFunctionItemClicked((TextView) view);
            }
        }
    }
}
