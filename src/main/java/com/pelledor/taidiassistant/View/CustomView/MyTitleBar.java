/*
 * A title bar view inflated from title_bar: a Toolbar, a TextView for the title and an image
 * button on the right. The navigation icon and the right button each take a click listener. XML
 * attributes set the starting title, icon and image, and the getters give out the Toolbar and the
 * button for further changes.
 */
package com.pelledor.taidiassistant.View.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelledor.taidiassistant.R;

/**
 * 自定义的TitleBar
 */
public class MyTitleBar extends FrameLayout {

    private TextView mTitle;
    private Toolbar mToolbar;
    private ImageView mButtonRight;

    /**
     * Used for XML inflation; passes 0 as defStyleAttr to the three-argument constructor.
     */
    public MyTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The MyTitleBar styleable gives the title text, the navigation icon and the right-button
     * image.
     */
    public MyTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        mTitle = findViewById(R.id.title_text);
        mToolbar = findViewById(R.id.toolbar);
        mButtonRight = findViewById(R.id.menu_button);
        TypedArray _typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyTitleBar);
        mTitle.setText(_typedArray.getString(R.styleable.MyTitleBar_bar_title));
        // Without nav_icon the back-arrow drawable is used; without right_image the resource id
        // passed is 0.
        mToolbar.setNavigationIcon(_typedArray.getResourceId(R.styleable.MyTitleBar_nav_icon, R.drawable.action_bar_arrow_back));
        mButtonRight.setImageResource(_typedArray.getResourceId(R.styleable.MyTitleBar_right_image, 0));
        // The TypedArray is recycled only after every value has been read from it.
        _typedArray.recycle();
        // Blanks the Toolbar's own title, so the text shown comes from mTitle alone.
        mToolbar.setTitle("");
    }

    /** 设置NavigationIcon的监听 */
    public void setOnNavIconClickListener(View.OnClickListener onNavIconClickListener) {
        mToolbar.setNavigationOnClickListener(onNavIconClickListener);
    }

    /** 设置RightButton的监听 */
    public void setOnRightButtonClickListener(View.OnClickListener onRightButtonClickListener) {
        mButtonRight.setOnClickListener(onRightButtonClickListener);
    }

    public void setTitle(String titleText) {
        mTitle.setText(titleText);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public ImageView getRightButton() {
        return mButtonRight;
    }
}
