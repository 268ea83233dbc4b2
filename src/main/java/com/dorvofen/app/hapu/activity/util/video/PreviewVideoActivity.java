/*
 * Plays a chosen video on a SurfaceView in a loop, with a circular ring showing elapsed and total
 * seconds, and can return the video's path, a saved cover frame, its size and duration to the
 * caller. onCreate reads the intent extras, grabs a frame of a local video on a background thread,
 * and starts a polling thread that sends playback positions to the field handler, which redraws
 * the ring. A MediaPlayer is built each time the surface is created and released when it is
 * destroyed. Its data is loaded 200 ms later, playback starts once it is prepared, and the surface
 * is then resized to the video.
 */
package com.dorvofen.app.hapu.activity.util.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.donkingliang.imageselector.utils.ImageUtil;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.widget.CircularProgressBar;

import java.io.File;

import qiu.niorgai.StatusBarCompat;

public class PreviewVideoActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * Passed to setResult by submit, so the caller must compare against this code rather than
     * RESULT_OK.
     */
    public static final int RESULT_CODE_SELECT_OK = 3229091; //选择视频返回码
    SurfaceView surface;
    SurfaceHolder surfaceHolder;
    MediaPlayer player;
    CircularProgressBar circleProgress;
    TextView txtDuration;
    String cover="";
    String path="";
    /**
     * Written by the frame-grabbing thread and read by submit; it stays null for http paths,
     * because no frame is grabbed for them.
     */
    Bitmap bitmap=null;
    boolean isPreview=false;
    /**
     * Reset on every surfaceCreated and set only in onPrepared, so the delayed start in onCreate
     * never calls start on an unprepared player.
     */
    boolean prepared=false;
    /**
     * Receives the playback position in milliseconds as msg.what from the polling thread, and also
     * 0 from onPrepared to reset the ring.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            circleProgress.setProgress(msg.what);
            txtDuration.setText(getSecond(circleProgress.getProgress())+"s | "+getSecond(circleProgress.getMax())+"s");
        }
    };
    /**
     * Sent back as an int extra by submit; it stays 0 if the player was never prepared.
     */
    int duration=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_video_preview);
        StatusBarCompat.translucentStatusBar(this);
        isPreview=getIntent().getBooleanExtra("isPreview",false);
        // Must not be null, since startsWith is called on it straight away; a value starting with
        // "http" is treated as remote throughout.
        path=getIntent().getStringExtra("path");
        if(!path.startsWith("http")){
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                        media.setDataSource(PreviewVideoActivity.this, ToolUtil.getContentUri(PreviewVideoActivity.this,path));
                        // With no arguments this asks the retriever for a representative frame,
                        // which becomes the cover.
                        bitmap = media.getFrameAtTime();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        surface= (SurfaceView) findViewById(R.id.surface);
        txtDuration= (TextView) findViewById(R.id.txtDuration);
        surfaceHolder= surface.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Fires 500 ms after creation and starts the player only if it has been prepared by then;
        // it also caches the duration returned in the result.
        Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(null!=player && prepared){
                    duration=player.getDuration();
                    player.start();
                }
            }
        };
        handler.sendEmptyMessageDelayed(0,500);

        circleProgress=findViewById(R.id.circleProgress);
        circleProgress.setPrimaryColor(getResources().getColor(R.color.zise_text));
        // Polls ten times a second until the activity is destroyed, sending the current position
        // in milliseconds as the message code so the field handler can update the ring.
        new Thread(){
            @Override
            public void run() {
                while (!isDestroyed()){
                    // Copied to a local so that surfaceDestroyed nulling the field cannot cause a
                    // null dereference between the check and the call; a released player throws
                    // IllegalStateException, which is ignored.
                    MediaPlayer current=player;
                    if(current!=null){
                        try {
                            PreviewVideoActivity.this.handler.sendEmptyMessage(current.getCurrentPosition());
                        } catch (IllegalStateException e) {
                        }
                    }
                    try {
                        // without a pause the positions flood the main thread's queue
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
        // In preview mode the contentBottom view is hidden.
        if(isPreview){
            findViewById(R.id.contentBottom).setVisibility(View.GONE);
        }

    }
    /**
     * Formats milliseconds as seconds and remainder, e.g. 2500 gives "2.500".
     */
    private String getSecond(int haomiao){
        return ""+(haomiao/1000)+"." +(haomiao%1000);
    }

    public void submit(View se){
        // For remote videos no frame was grabbed, so this branch always returns early for them.
        if(null==bitmap){
            showToast("未获取到视频封面，请手动设置封面");
            return;
        }
        // The file name is the current time in milliseconds under the external cache directory; an
        // empty or null return means the save failed.
        cover= ImageUtil.saveImage(this,bitmap,getExternalCacheDir().getPath()+ File.separator+System.currentTimeMillis(),false);
        if(ToolUtil.stringIsNull(cover)){
            showToast("保存视频封面失败，请手动设置封面");
            return;
        }
        Intent intent=new Intent();
        intent.putExtra("path",path);
        intent.putExtra("cover",cover);
        // Width and height go out as strings, while duration goes out as an int.
        intent.putExtra("width",""+player.getVideoWidth());
        intent.putExtra("height",""+player.getVideoHeight());
        intent.putExtra("duration",duration);
        setResult(RESULT_CODE_SELECT_OK,intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if(null!=player) player.stop();
        }catch (Exception e){

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Exceptions are swallowed, e.g. start on a player still loading throws
            // IllegalStateException.
            if(null!=player) player.start();
        }catch (Exception e){

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if(null!=player) player.pause();
        }catch (Exception e){

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Each new surface gets a fresh player, so the previous one must already have been
        // released in surfaceDestroyed.
        prepared=false;
        player=new MediaPlayer();
        player.setLooping(true);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setDisplay(surfaceHolder);
        // Playback is not started here; it starts once the player has been prepared.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                prepared=true;
                duration=player.getDuration();
                player.start();
                // This resolves to the field handler, so the ring is reset to 0 before the polling
                // thread takes over.
                handler.sendEmptyMessage(0);
                circleProgress.setMax(player.getDuration());
                changeVideoSize();
            }
        });
        // Loading is put off 200 ms after the surface appears. A local file is prepared
        // synchronously, so onPrepared fires within this call. An http source is prepared
        // asynchronously.
        Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    if(path.startsWith("http")){
                        player.setDataSource(path);
                    }else {
                        player.setDataSource(PreviewVideoActivity.this, ToolUtil.getContentUri(PreviewVideoActivity.this,path));
                    }
                    if(path.startsWith("http")) player.prepareAsync(); else player.prepare();
                }catch (Exception e){
                    e.printStackTrace();
                    //使用服务器地址预览
                    String serverPath=getIntent().getStringExtra("serverPath");
                    if(ToolUtil.stringNotNull(serverPath)){
                        try {
                            player.setDataSource(serverPath);
                            player.prepareAsync();
                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }else{
                        showToast("视频预览失败，请重试");
                    }

                }
            }
        };
        handler.sendEmptyMessageDelayed(0,200);
    }

    /**
     * Sizes the surface from the screen aspect ratio w/h. For example, on a 1080x1920 portrait
     * screen max is 0.5625: a landscape video gets height 1080*0.5625 = 607, a square one
     * 1080x1080.
     */
    public void changeVideoSize() {
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();

//根据视频的属性调整SurfaceView的大小
        float max;
        int width=getResources().getDisplayMetrics().widthPixels;
        int height=getResources().getDisplayMetrics().heightPixels;

        float w,h;
        if(getResources().getConfiguration().orientation== ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            w=width;
            h=height;
        }else {
            w=height;
            h=width;
        }
        max=w/h;
//根据视频尺寸和设备尺寸进行调节
        if (videoWidth > videoHeight) {
            height = (int) (width * max);
        } else if(videoWidth==videoHeight){
            height=width;
        }else{
            if(getResources().getConfiguration().orientation== ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                float temp = (float) videoWidth / (float) videoHeight;
                // A portrait video whose ratio is within 0.3 of the screen's keeps the full screen
                // width, e.g. 720x1280 gives temp 0.5625 and width 1080.
                if (!(Math.abs(temp-max) < 0.3)) {
                    width = (int) (videoWidth/max);
                }
                // Height follows the video's own ratio: 1280*1080/720 = 1920 for the example
                // above.
                height = player.getVideoHeight() * width / player.getVideoWidth();
            }else{
                // In landscape only the width is narrowed, to the height times the ratio, while
                // the height stays at the screen height.
                width = (int) (height * max);
            }
        }
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) surface.getLayoutParams();
        layoutParams.width=width;
        layoutParams.height=height;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        surface.setLayoutParams(layoutParams);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
        // Nulled so the polling thread, onPause, onResume and onDestroy skip the released player.
        player=null;
    }
}
