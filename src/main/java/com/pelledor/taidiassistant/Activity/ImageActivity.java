package com.pelledor.taidiassistant.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.pelledor.taidiassistant.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen zoomable view of one image loaded from the "url" extra.
 */
public class ImageActivity extends BaseActivity {

    private PhotoView vPhotoView;

    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        initFields();
        initViews();
    }

    @Override
    protected void initFields() {
        // Key "url" must match the one written in launch.
        mUrl = getIntent().getStringExtra("url");
    }

    @Override
    protected void initViews() {
        vPhotoView = findViewById(R.id.photo_view);
        Picasso.with(this)
                .load(mUrl)
                .placeholder(R.drawable.ic_default_large)
                .error(R.drawable.ic_default_large)
                .into(vPhotoView);
        vPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A tap while zoomed animates back to scale 1; a tap at scale 1 closes the screen.
                if (vPhotoView.getScale() != 1) {
                    vPhotoView.setScale(1, true);
                } else {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        finish();
        // No enter animation for the screen underneath; this one leaves with scale_down.
        overridePendingTransition(0, R.anim.scale_down);
    }

    public static void launch(Context context, ImageView source, String url) {
        Intent _intent = new Intent(context, ImageActivity.class);
        _intent.putExtra("url", url);
        // Grows the new screen out of a rectangle the size of the source thumbnail. The start
        // point is relative to the thumbnail itself, so 0, 0 is its top-left corner.
        ActivityCompat.startActivity(context, _intent, ActivityOptionsCompat.
                makeScaleUpAnimation(source, 0, 0, source.getWidth(), source.getHeight()).toBundle());
    }
}
