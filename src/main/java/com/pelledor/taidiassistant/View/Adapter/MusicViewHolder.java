/*
 * Shows a song message card and keeps it in step with playback state that MediaUtil holds per song
 * URL. bindMsg fills name, artist and album art, then calls updateProgress directly to set the
 * play icon, seek bar, time text and spinning record. As an EventBus main-thread subscriber,
 * updateProgress also reruns on each UpdateMusicProgressEvent. Tapping the card toggles playback
 * and dragging the seek bar seeks.
 */
package com.pelledor.taidiassistant.View.Adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Event.UpdateMusicProgressEvent;
import com.pelledor.taidiassistant.Model.Msg;
import com.pelledor.taidiassistant.Model.Song;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.Util.MediaUtil;
import com.pelledor.taidiassistant.Util.StrUtil;
import com.pelledor.taidiassistant.Util.TimeUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicViewHolder extends MsgViewHolder {
    private LinearLayout mContainer;
    private ImageView mRecordIcon;
    private TextView mSongName;
    private TextView mArtist;
    private ImageView mPlayState;
    private TextView mPlayProgress;
    private SeekBar mSeekBar;

    /**
     * URL of the bound song; every MediaUtil query in this holder passes it to ask about this
     * song.
     */
    private String mUrl;

    /**
     * One rotation animation, loaded once per holder and reused across binds.
     */
    private Animation mAnimation;

    public MusicViewHolder(View itemView) {
        super(itemView);

        mContainer = itemView.findViewById(R.id.second_container);
        mRecordIcon = itemView.findViewById(R.id.record_icon);
        mSongName = itemView.findViewById(R.id.song_name);
        mArtist = itemView.findViewById(R.id.artist);
        mPlayState = itemView.findViewById(R.id.play_state);
        mPlayProgress = itemView.findViewById(R.id.play_progress);
        mSeekBar = itemView.findViewById(R.id.seek_bar);

        mAnimation = AnimationUtils.loadAnimation(Configs.APP_CONTEXT, R.anim.rotation);
    }

    /**
     * The event object is never read, so bindMsg can call this with null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateProgress(UpdateMusicProgressEvent updateMusicProgressEvent) {
        mPlayState.setImageResource(MediaUtil.isPlaying(mUrl) ?
                R.drawable.msg_music_pause : R.drawable.msg_music_play);

        int length = MediaUtil.getLength(mUrl);
        int progress = MediaUtil.getProgress(mUrl);

        // Scales the playback position to thousandths of the track, the inverse of the seek
        // listener: progress 30000 of length 120000 gives 250.
        mSeekBar.setProgress(progress * 1000 / length);
        mSeekBar.setEnabled(MediaUtil.isPlaying(mUrl));

        mPlayProgress.setText(TimeUtil.formatTimeProgress(progress, length));

        // Starts the rotation only when none is attached, so repeated progress events do not
        // restart it; any non-playing state stops it.
        if (MediaUtil.isPlaying(mUrl) && mRecordIcon.getAnimation() == null) {
            mRecordIcon.startAnimation(mAnimation);
        } else if (!MediaUtil.isPlaying(mUrl)) {
            mRecordIcon.clearAnimation();
        }
    }

    @Override
    public void bindMsg(Msg msg) {
        final Song song = msg.getSong();
        mUrl = song.getUrl();
        mSongName.setText(song.getName());
        mArtist.setText(song.getArtist());

        String albumIcon = song.getAlbumIcon();
        if (StrUtil.isEmptyString(albumIcon)) {
            mRecordIcon.setImageResource(R.drawable.msg_music_album);
        } else {
            // Picasso shows the default album drawable while loading and on failure.
            Picasso.with(itemView.getContext()).load(song.getAlbumIcon())
                    .placeholder(R.drawable.msg_music_album)
                    .error(R.drawable.msg_music_album)
                    .centerCrop()
                    .fit()
                    .into(mRecordIcon);
        }

        updateProgress(null);

        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when MediaUtil.play(mUrl) returns true does the tap go on to pause this
                // song if it is playing, or resume it otherwise.
                if (MediaUtil.play(mUrl)) {
                    if (MediaUtil.isPlaying(mUrl)) {
                        MediaUtil.pause();
                    } else {
                        MediaUtil.play();
                    }
                }
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek, so setProgress calls from updateProgress do not
                // feed back into the player.
                if (fromUser) {
                    // Turns thousandths back into a position: 250 on a 120000 length seeks to
                    // 30000.
                    MediaUtil.seekTo((int) (progress/1000f * MediaUtil.getLength(mUrl)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
