/*
 * Plays a video URL through MediaPlayer onto a TextureView, in either a full-size layout or a
 * draggable small window, with an optional 90-degree rotation in full-size mode. Playback starts
 * only once both a surface and a URL exist: setVideo or onSurfaceTextureAvailable calls
 * startPlayback, prepareAsync leads to onPrepared, and onPrepared seeks to savedPosition and
 * starts if autoPlay is set. updateLayout is always posted and recomputes every child's size and
 * position whenever the mode, rotation, view size or video size changes. The flags isPrepared,
 * isCompleted, autoPlay and savedPosition are shared by the player callbacks and the button
 * handlers, and they decide which actions may run. Events go out through PlaybackListener together
 * with the current position.
 */
package player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.ui.DimenRes;
import app.ui.LayoutRes;
import app.ui.IdRes;

import java.io.IOException;

/**
 * The class registers itself as both the TextureView surface listener and the MediaPlayer
 * listener, so one instance owns at most one MediaPlayer and one Surface at a time.
 */
public class VideoPlayerView extends RelativeLayout implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener {

    // UI 组件
    private RelativeLayout draggablePanel; // 小窗容器
    /**
     * updateLayout always resets its rotation to 0; the 90-degree turn is applied to textureView,
     * bottomBar and topBar instead.
     */
    private RelativeLayout videoContainer; // 视频容器（用于旋转）
    private FrameLayout videoFrame; // 视频区域（包含控制栏）
    private TextureView textureView; // 显示视频的 TextureView
    private View touchOverlay; // 触摸交互层
    private View bottomBar;// 视频播放控制器
    private View topBar;// 视频播放 顶部控制器
    private ProgressBar loadingIndicator;
    private SeekBar seekBar;// 播放进度条
    private ImageButton playPauseButton;
    private ImageButton replayButton;
    private ImageButton modeButton;
    private ImageButton rotateButton;
    private ImageButton closeButton;
    private String videoUrl; // 视频地址
    private MediaPlayer mediaPlayer; // 媒体播放器实例
    private Surface surface; // 用于渲染视频的 Surface

    // 状态管理
    private final Handler mainHandler = new Handler(Looper.getMainLooper()); // 用来在主线程更新 UI
    /**
     * Refreshes the seek bar about every 500 ms. It reposts itself only while a prepared player
     * exists, so a release or an error ends the loop after at most one more run. startPlayback's
     * callers remove any pending copy before posting, so only one chain runs.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mediaPlayer != null && isPrepared) {
                mainHandler.postDelayed(this, 500L);
            }
        }
    };
    /**
     * Runs 3000 ms after scheduleHideControls. It checks canAutoHideControls again when it runs,
     * because the mode or the completion state may have changed in the meantime.
     */
    private final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (canAutoHideControls()) {
                setControlsVisible(false); // 如果满足隐藏条件，隐藏所有控件
            }
        }
    };
    private boolean isPrepared = false; // MediaPlayer 是否准备好，准备好后才能执行seek, start等操作
    /**
     * Starts as true, so the first posted updateLayout builds the full-size layout.
     */
    private boolean isFullScreen = true; // 当前小窗/全屏
    private boolean autoPlay = true; // 准备好后是否自动播放
    private boolean isDragging = false; // 是否正在拖拽小窗
    private boolean isCompleted = false; // 视频播放结束状态
    /**
     * This is in milliseconds, as MediaPlayer reports positions. onPrepared applies it only when
     * it is above 0, so 0 means start from the beginning.
     */
    private int savedPosition = 0; // 保存的播放位置
    private int videoWidth = 0; // 视频本身宽
    private int videoHeight = 0; // 视频本身高
    /**
     * toggleRotation only ever sets 0 or 1. It is read through isRotated, which also requires full
     * screen, so the value survives a trip to the small window and takes effect again on return.
     */
    private int rotationMode = 0; // 当前旋转模式（竖屏 / 横屏）
    /**
     * Holds the offset of the finger from the panel's top-left corner at ACTION_DOWN, measured
     * relative to this view.
     */
    private float dragStartX = 0f; // 拖动开始时 X
    private float dragStartY = 0f; // 拖动开始时 Y
    /**
     * Holds the last clamped panel position; updateLayout's posted step clamps and applies it
     * again after a resize.
     */
    private float panelX = 0f; // 面板相对父容器左上角
    private float panelY = 0f; // 面板相对父容器左上角
    private PlaybackListener listener; // 播放事件监听器

    /**
     * listener may be null; dispatchState checks for that before every event.
     */
    public VideoPlayerView(Context context, PlaybackListener listener) {
        super(context);
        this.listener = listener;
        initViews();   // 初始化控件，布局完成后再应用默认尺寸（全屏模式）
    }

    private void cancelHideControls() {
        // 取消控件隐藏任务，防止控件提前隐藏
        mainHandler.removeCallbacks(hideControlsTask);
    }

    /**
     * Makes both bars visible, then restarts the 3-second hide timer only in the modes where
     * hiding applies. In unrotated full screen the bars stay visible.
     */
    private void showControls() {
        if (bottomBar == null) return; // 如果控件未实例化 → 防止空指针，直接返回
        setControlsVisible(true); // 显示所有控件
        if (canAutoHideControls()) {
            scheduleHideControls(); // 自动隐藏
        } else {
            cancelHideControls(); // 否则取消延时隐藏
        }
    }

    /**
     * In full screen every gesture is consumed, and ACTION_UP becomes a click with no dragging. In
     * the small window, DOWN records the offset, MOVE drags the panel, and UP clicks only if no
     * MOVE came in between. A single MOVE event is enough to count as a drag.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        if (isFullScreen) {
            int action = event.getActionMasked();// 获取多点触摸兼容动作类型
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    return true; // 全屏模式下只拦截事件，不做拖动逻辑
                case MotionEvent.ACTION_UP:
                    // performClick fires the overlay's click listener, onOverlayClick. This is the
                    // only way that listener is reached, because this touch listener consumes the
                    // events.
                    v.performClick();
                    return true;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    return true;
                default:
                    return false;
            }
        }
        int action = event.getActionMasked();// 获取多点触摸兼容动作类型
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 记录手指点击在小窗内的偏移量
                float touchX = getTouchX(event);
                float touchY = getTouchY(event);
                // For example, a finger at x=300 with the panel at x=100 gives dragStartX=200. A
                // MOVE to 350 then puts the panel at 150 before clamping.
                dragStartX = touchX - draggablePanel.getX();
                dragStartY = touchY - draggablePanel.getY();
                isDragging = false;
                showControls();
                return true; // 表示后续事件 继续分发，ACTION_MOVE
            case MotionEvent.ACTION_MOVE:
                // 拖动小窗：手指位置减去按下时记录的偏移量即为面板位置，dragStartX/Y 在拖动中不变
                float dx = getTouchX(event) - dragStartX;
                float dy = getTouchY(event) - dragStartY;
                // Clamping keeps the whole panel inside this view's bounds while dragging.
                panelX = clampX(dx);
                panelY = clampY(dy);
                draggablePanel.setX(panelX);
                draggablePanel.setY(panelY);
                isDragging = true;
                return true;
            case MotionEvent.ACTION_UP:
                if (!isDragging) {
                    v.performClick();
                }
                isDragging = false;
                return true;
            // A cancelled gesture only clears the drag flag and never produces a click.
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                return true;
            default:
                return false;
        }
    }

    /**
     * In unrotated full screen this does nothing, because the bars are already kept visible there.
     */
    private void onOverlayClick() {
        // 单击视频区域：显示控制条并计划自动隐藏
        if (canAutoHideControls()) {
            setControlsVisible(true);
            scheduleHideControls();
        }
    }

    /**
     * rotationMode is left unchanged; isRotated ignores it until full screen is entered again.
     */
    private void enterSmallWindow() {
        isFullScreen = false;  // 切换到小窗模式
        panelX = 0f;    // 重置位置，确保小窗从左上角开始显示
        panelY = 0f;
        post(this::updateLayout);   // 重新计算布局
    }

    /**
     * Sizes the panel, container and frame to one box, places the bars and the texture inside it,
     * and applies a rotation when needed. It reads getWidth and getHeight, so it must run after a
     * layout pass, which is why every caller posts it.
     */
    private void updateLayout() {
        if (draggablePanel == null || videoContainer == null || videoFrame == null) {
            return;
        }

        int panelWidth = getWidth(); // 获取插入父容器的宽高
        int panelHeight = getHeight();
        // Until this view is measured, the method posts itself again and returns, so it keeps
        // retrying until the size is known.
        if (panelWidth <= 0 || panelHeight <= 0) {  // 如果宽高为 0，说明布局还未完成，延迟到下一帧渲染
            post(this::updateLayout);
            return;
        }
        int controlsHeight = getBottomControlsHeight(); // 控制条高度
        boolean rotated = isRotated();
        int containerWidth;
        int containerHeight;
        int[] videoSize;
        if (isFullScreen) {
            containerWidth = panelWidth;
            containerHeight = panelHeight;
            videoSize = computeVideoSize(containerWidth, containerHeight, rotated);// 内容盒子适配视频尺寸（考虑到视频旋转）
        } else {
            // 计算出小窗在整个父容器里的宽高 0.48f
            containerWidth = Math.max(1, Math.round(panelWidth * 0.48f));
            int playerHeight = Math.max(1, Math.round(panelHeight * 0.48f));
            videoSize = computeVideoSize(containerWidth, playerHeight, false); // 小窗不考虑旋转
            // 在原有视屏大小下，加上底部控制条高度
            containerHeight = videoSize[1] + controlsHeight;
        }

        // 修改插入父容器的小窗口，在居中是会使用到
        RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) draggablePanel.getLayoutParams();
        if (panelParams == null) {
            panelParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
        } else {
            panelParams.width = containerWidth;
            panelParams.height = containerHeight;
        }
        draggablePanel.setLayoutParams(panelParams);

        // 这个是小窗口或者大窗口总高度，在上一步修改出了大小，主要是方便旋转使用
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();// 后面要旋转
        if (containerParams == null) {
            containerParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
        } else {
            containerParams.width = containerWidth;
            containerParams.height = containerHeight;
        }
        videoContainer.setLayoutParams(containerParams);
        videoContainer.setPivotX(containerWidth / 2f);
        videoContainer.setPivotY(containerHeight / 2f);
        videoContainer.setRotation(0f);// 容器本身不旋转
        videoContainer.setX(0f);
        videoContainer.setY(0f);

        // 这个是视屏盒子大小
        RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
        if (frameParams == null) {
            frameParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
        } else {
            frameParams.width = containerWidth;
            frameParams.height = containerHeight;
        }
        // Pins the frame to the container's top and clears any BELOW rule, so the frame starts at
        // the container's origin.
        frameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        frameParams.addRule(RelativeLayout.BELOW, 0);
        videoFrame.setLayoutParams(frameParams);

        // 底部控制条的真实大小
        FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
        if (bottomParams == null) {
            bottomParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, controlsHeight);
        }
        // When rotated, videoSize[0] is the picture's on-screen vertical extent. The bar takes
        // that length, and after turning 90 degrees it spans the picture's height.
        bottomParams.width = rotated ? videoSize[0] : ViewGroup.LayoutParams.MATCH_PARENT; // 旋转有用，默认占整个视频宽度
        bottomParams.height = controlsHeight;// 底部控制条高度
        bottomParams.gravity = Gravity.BOTTOM;
        bottomBar.setLayoutParams(bottomParams);
        if (rotated) {
            bottomBar.setPivotX(0f);
            bottomBar.setPivotY(0f);
            bottomBar.setRotation(90f);
            // With the pivot at (0,0), a 90-degree turn swings the bar to the left of its X by its
            // own height. X=controlsHeight therefore puts it flush with the left edge, and the Y
            // value centres it vertically.
            bottomBar.setX(controlsHeight); // 旋转后控制条位于视频左侧（即旋转后画面的底部）
            bottomBar.setY((panelHeight - videoSize[0]) / 2f);
        } else {
            bottomBar.setPivotX(0f);
            bottomBar.setPivotY(0f);
            bottomBar.setRotation(0f);
            bottomBar.setX(0f);// 左边
            // In full screen the bar sits at the bottom of this view. In the small window it sits
            // directly under the picture at videoSize[1], which matches containerHeight.
            bottomBar.setY(isFullScreen ? panelHeight - controlsHeight : videoSize[1]);// 真实的控制条位置
        }

        // 顶部控制条高度
        FrameLayout.LayoutParams topParams = (FrameLayout.LayoutParams) topBar.getLayoutParams();
        if (topParams == null) {
            topParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        }
        // Before the first layout topBar.getHeight() is 0, so the 38dp minimum gives the bar a
        // usable height from the start.
        int topBarHeight = Math.max(topBar.getHeight(), dpToPx(38));
        if (rotated) {
            topParams.width = videoSize[0];
            topParams.height = topBarHeight;
            topBar.setLayoutParams(topParams);
            topBar.setPivotX(0f);
            topBar.setPivotY(0f);
            topBar.setRotation(90f);
            // The rotated top bar also extends left from its X by its height, so X=panelWidth puts
            // it flush with the right edge.
            topBar.setX(panelWidth); // 旋转后控制条位于视频右侧（即旋转后画面的顶部）
            topBar.setY((panelHeight - videoSize[0]) / 2f);
        } else {
            topParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            topParams.height = topBarHeight;
            topBar.setLayoutParams(topParams);
            topBar.setPivotX(0f);
            topBar.setPivotY(0f);
            topBar.setRotation(0f);
            topBar.setX(0f);
            topBar.setY(0f);
        }
        topBar.setVisibility(View.VISIBLE);

        // 修改视屏盒子内视屏本身大小
        FrameLayout.LayoutParams textureParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        if (textureParams == null) {
            textureParams = new FrameLayout.LayoutParams(videoSize[0], videoSize[1]);
        } else {
            textureParams.width = videoSize[0];
            textureParams.height = videoSize[1];
        }
        textureParams.gravity = isFullScreen ? Gravity.CENTER : Gravity.TOP; // 全屏居中，小窗靠顶部
        textureView.setLayoutParams(textureParams);
        // Pivoting at the texture's centre keeps the picture centred in the frame after the
        // 90-degree turn. For example, a 1920x1080 texture centred on a 1080x1920 view ends up
        // 1080 wide and 1920 tall.
        textureView.setPivotX(videoSize[0] / 2f);
        textureView.setPivotY(videoSize[1] / 2f);
        textureView.setRotation(rotated ? 90f : 0f);// 旋转到竖屏 / 横屏
        textureView.setTransform(new Matrix());// 清空矩阵变换，确保 TextureView 在调整大小/旋转后画面渲染干净（防异常缓存）
        // Color.BLACK is 0xFF000000, so the AND leaves 0x80000000, a half-transparent black.
        setBackgroundColor(isFullScreen ? Color.BLACK & 0x80000000 : Color.TRANSPARENT);
        videoFrame.setBackgroundColor(isFullScreen ? Color.BLACK & 0x80000000 : Color.TRANSPARENT);

        //  小窗布局完成后，再次校正面板位置，确保不会越界显示在屏幕外
        draggablePanel.post(() -> {
            if (isFullScreen) {
                draggablePanel.setX(0f);
                draggablePanel.setY(0f);
            } else {
                panelX = clampX(panelX);
                panelY = clampY(panelY);
                draggablePanel.setX(panelX);
                draggablePanel.setY(panelY);
            }
        });
        // Both calls re-arm or cancel the hide timer to suit the new mode.
        showControls();
        updateControls();
        requestLayout();
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void dispatchState(PlaybackState state) {
        if (listener != null) {
            listener.onPlaybackEvent(state, mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition());
        }
    }

    /**
     * Does nothing until a Surface and a URL exist. An existing player is reset and reused instead
     * of being created again. Only IOException is caught; in that case the loading indicator is
     * hidden and isPrepared stays false.
     */
    private void startPlayback() {
        if (surface == null || videoUrl == null) {
            return;
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.reset();
            }
            // These flags are cleared before prepareAsync, so play, pause and seek stay blocked
            // until onPrepared sets isPrepared.
            isPrepared = false;
            isCompleted = false;
            setLoading(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(videoUrl);// 设置视频地址
            mediaPlayer.setSurface(surface); // 绑定显示窗口
            // 设置视频相关监听器，视频准备完成
            mediaPlayer.setOnPreparedListener(this);
            // 设置视频尺寸变化监听
            mediaPlayer.setOnVideoSizeChangedListener(this);
            // 设置视屏播放完成监听器
            mediaPlayer.setOnCompletionListener(this);
            // 设置播放错误监听器
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Log.e("VideoPlayer", "MediaPlayer error. what=" + what + ", extra=" + extra);
                dispatchState(PlaybackState.Error);

                cancelProgressUpdates();     // 停进度条
                cancelHideControls();        // 停隐藏控制条
                isPrepared = false;          // 标记准备未完成
                setLoading(false);              // 隐藏 loading
                updateControls();            // 更新底部控件显示

                return false; // 返回 false：系统随后会回调 onCompletion
            });
            // The call returns at once; onPrepared or the error listener follows later.
            mediaPlayer.prepareAsync(); // 准备播放
        } catch (IOException e) {
            Log.e("VideoPlayer", "Failed to prepare video", e);
            setLoading(false);
        }
    }

    /**
     * For example, 48dp at a density of 3.0 becomes 144 px.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    private void cancelProgressUpdates() {
        mainHandler.removeCallbacks(progressUpdater);
    }

    /**
     * rotationMode is kept, so a rotation chosen earlier comes back in full screen.
     */
    private void enterFullScreen() {
        isFullScreen = true;
        post(this::updateLayout); // 重新计算布局
    }

    /**
     * After completion the button is hidden and the replay button is shown, but this path still
     * sends a completed state to replay.
     */
    private void onPlayPauseClick() {
        if (isCompleted) {
            replay();
            return;
        }
        if (mediaPlayer != null && isPrepared && mediaPlayer.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * For example, with a 1080 px view and a 518 px panel, maxX is 562: -20 becomes 0 and 700
     * becomes 562. If the panel is wider than the view, maxX is 0.
     */
    private float clampX(float x) {
        float maxX = Math.max(0f, getWidth() - draggablePanel.getWidth());// 能移动的最大宽度
        return Math.max(0f, Math.min(x, maxX));
    }

    /**
     * Returns 48dp in full screen and 25dp in the small window; updateLayout uses this for both
     * the bar and the panel height.
     */
    private int getBottomControlsHeight() {
        return dpToPx(isFullScreen ? 48 : 25);
    }

    /**
     * Both the panel's location and the event use screen coordinates, so parent offsets cancel
     * out. The edges count as inside.
     */
    private boolean isTouchInside(MotionEvent event) {
        if (draggablePanel == null) {
            return false;
        }
        int[] location = new int[2];
        draggablePanel.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();

        return x >= location[0] && x <= location[0] + draggablePanel.getWidth() && y >= location[1] && y <= location[1] + draggablePanel.getHeight();
    }

    /**
     * With resetState false, used when the surface is destroyed, the position and playing state
     * are kept, so the next onSurfaceTextureAvailable resumes through onPrepared. With true,
     * everything is cleared.
     */
    private void releasePlayer(boolean resetState) {
        if (mediaPlayer != null) {
            // An unprepared player's position is not read, so the earlier savedPosition is kept.
            if (!resetState && isPrepared) {
                savedPosition = mediaPlayer.getCurrentPosition();
                autoPlay = mediaPlayer.isPlaying();
            }
            cancelProgressUpdates(); // 停止更新进度
            mediaPlayer.release();// 系统释放解码器、surface 绑定等资源
            mediaPlayer = null;
        }
        isPrepared = false;
        if (resetState) {
            savedPosition = 0;
            autoPlay = false;
            isCompleted = false;
        }
        updateControls();
    }

    /**
     * If the video size is not known yet, the method assumes the container width and a 16:9
     * height. For example, a 1080x1920 container gives 1080x608 with scale min(1, 1920/608)=1.
     * When rotated, the content box is swapped before fitting, and the result is swapped back into
     * the texture's unrotated width and height.
     */
    private int[] computeVideoSize(int containerWidth, int containerHeight, boolean rotated) {
        int width = videoWidth > 0 ? videoWidth : Math.max(containerWidth, 1);
        int height = videoHeight > 0 ? videoHeight : Math.max(1, Math.round(width / (16f / 9f)));
        float videoContentWidth = rotated ? height : width;
        float videoContentHeight = rotated ? width : height;
        // 取宽高两个方向中较小的缩放比例，使视频完整显示在容器内
        float scale = Math.min(containerWidth / videoContentWidth, containerHeight / videoContentHeight);
        // Guards against a zero container or a degenerate ratio by falling back to the unscaled
        // size.
        if (Float.isNaN(scale) || Float.isInfinite(scale) || scale <= 0f) {
            scale = 1f;
        }
        // 按照缩放比例重新计算一下视屏宽高
        int targetContentWidth = Math.max(1, Math.round(videoContentWidth * scale));
        int targetContentHeight = Math.max(1, Math.round(videoContentHeight * scale));
        int rawVideoWidth = targetContentWidth;
        int rawVideoHeight = targetContentHeight;
        if (rotated) {
            rawVideoWidth = targetContentHeight;// 视屏旋转之后，视屏宽高相反
            rawVideoHeight = targetContentWidth;
        }
        // 返回视屏真实大小
        return new int[]{rawVideoWidth, rawVideoHeight};
    }

    /**
     * Syncs the button icons and visibility with the player flags, then applies the hide policy.
     * Returns early if called before initViews has found the views.
     */
    private void updateControls() {
        if (playPauseButton == null) {
            return;
        }
        boolean isPlaying = mediaPlayer != null && isPrepared && mediaPlayer.isPlaying();
        playPauseButton.setVisibility(isCompleted ? View.GONE : View.VISIBLE);
        replayButton.setVisibility(isCompleted ? View.VISIBLE : View.GONE);
        playPauseButton.setImageResource(isPlaying ? DimenRes.videoPause : DimenRes.videoPlay);
        replayButton.setImageResource(DimenRes.videoReplay);
        modeButton.setImageResource(isFullScreen ? DimenRes.videoModeFull : DimenRes.videoModeSmall);
        rotateButton.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
        rotateButton.setImageResource(DimenRes.videoRotate);
        // In modes without auto-hide, any pending hide is cancelled and the bars are forced
        // visible.
        if (!canAutoHideControls()) {
            cancelHideControls();
            setControlsVisible(true);
            return;
        }
        // The hide timer is re-armed only while the bars are showing, so hidden bars stay hidden
        // until a tap.
        if (bottomBar != null && bottomBar.getVisibility() != View.GONE) {
            scheduleHideControls();
        }
    }

    /**
     * Called only from the constructor. Most later methods null-check the views because of this
     * order.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(LayoutRes.layout_custom_videoplayer, this, true);

        draggablePanel = findViewById(IdRes.draggable_panel); // 小窗
        videoContainer = findViewById(IdRes.video_container); // 旋转
        videoFrame = findViewById(IdRes.video_frame); // 视屏盒子
        textureView = findViewById(IdRes.texture_view);
        touchOverlay = findViewById(IdRes.touch_interceptor);
        bottomBar = findViewById(IdRes.bottom_controls);
        topBar = findViewById(IdRes.top_controls);
        loadingIndicator = findViewById(IdRes.loading_indicator);
        seekBar = findViewById(IdRes.seek_bar);
        playPauseButton = findViewById(IdRes.btn_play_pause);
        replayButton = findViewById(IdRes.btn_replay);
        modeButton = findViewById(IdRes.btn_mode);
        rotateButton = findViewById(IdRes.btn_rotate);
        closeButton = findViewById(IdRes.btn_close);

        // Clipping is turned off so that the rotated bars and texture can still draw where they
        // extend past their parents' bounds.
        setClipChildren(false);
        setClipToPadding(false);
        draggablePanel.setClipChildren(false);
        draggablePanel.setClipToPadding(false);
        videoContainer.setClipChildren(false);
        videoContainer.setClipToPadding(false);

        textureView.setSurfaceTextureListener(this);// 设置 Surface 监听器 ，当Surfacetexture可用时，startPlayback

        // SeekBar 忽略触摸事件（不允许拖动）
        seekBar.setOnTouchListener((v, event) -> true);

        // 设置控制按钮点击事件
        playPauseButton.setOnClickListener(v -> {
            onPlayPauseClick();
            showControls();
        });
        replayButton.setOnClickListener(v -> {
            replay();
            showControls();
        });
        modeButton.setOnClickListener(v -> {
            onModeClick();
            showControls();
        });
        rotateButton.setOnClickListener(v -> {
            toggleRotation();
            showControls();
        });
        closeButton.setOnClickListener(v -> close());
        // The click listener is reached only through performClick in handleTouch, because the
        // touch listener below returns true for the handled actions.
        touchOverlay.setOnClickListener(v -> onOverlayClick()); // 触摸交互层监听器
        touchOverlay.setOnTouchListener((v, event) -> handleTouch(v, event));
        updateControls();
        post(this::updateLayout); // 初始化布局
    }

    /**
     * Removing any pending updater before posting keeps a single 500 ms chain running.
     */
    private void startProgressUpdates() {
        cancelProgressUpdates();
        mainHandler.post(progressUpdater);
        scheduleHideControls();
    }

    /**
     * A true result means the bars may auto-hide: this holds in the small window or in rotated
     * full screen, but never after completion. In unrotated full screen it returns false, and the
     * bars stay visible.
     */
    private boolean canAutoHideControls() {
        return (!isFullScreen || isRotated()) && !isCompleted;
    }

    /**
     * Converts the raw screen Y into a position relative to this view's top-left corner, using the
     * view's current on-screen location.
     */
    private float getTouchY(MotionEvent event) {
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        return event.getRawY() - location[1];
    }

    /**
     * A reported size of 0 is ignored, so the 16:9 fallback in computeVideoSize stays in effect.
     */
    private void updateVideoSize(MediaPlayer player) {
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        post(this::updateLayout);
    }

    private float getTouchX(MotionEvent event) {
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        return event.getRawX() - location[0];
    }

    /**
     * Also sends Playing on every tick until the video completes, so the listener receives about
     * two Playing events per second. A duration of 0 or less is treated as a maximum of 1 to keep
     * the bar valid.
     */
    private void updateProgress() {
        if (seekBar == null) {
            return;
        }
        if (mediaPlayer != null && isPrepared) {
            int duration = mediaPlayer.getDuration(); // 视屏总时长
            int position = mediaPlayer.getCurrentPosition(); // 当前时间
            seekBar.setMax(Math.max(duration, 1));
            seekBar.setProgress(Math.min(position, Math.max(duration, 1)));
            if (!isCompleted) {
                dispatchState(PlaybackState.Playing);
            }
        } else {
            seekBar.setMax(1);
            seekBar.setProgress(0);
        }
    }

    private void setLoading(boolean show) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * If the player is not prepared, as after an error, it is prepared again with autoPlay set, and
     * onPrepared then starts from 0 because savedPosition was cleared.
     */
    private void replay() {
        isCompleted = false;
        savedPosition = 0;
        if (mediaPlayer == null) {
            if (textureView.isAvailable()) {
                startPlayback();
            }
            return;
        }
        if (isPrepared) {
            dispatchState(PlaybackState.Replay);
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            autoPlay = true;
            startProgressUpdates();
            updateProgress();
            updateControls();
        } else {
            autoPlay = true;
            startPlayback();
        }
    }

    /**
     * Works like clampX but vertically, keeping the panel's bottom edge inside this view.
     */
    private float clampY(float y) {
        float maxY = Math.max(0f, getHeight() - draggablePanel.getHeight());
        return Math.max(0f, Math.min(y, maxY));
    }

    /**
     * Only full screen can be rotated; the small window always lays out unrotated.
     */
    private boolean isRotated() {
        return isFullScreen && rotationMode == 1;// 全屏且处于旋转（横屏）模式
    }

    /**
     * Cancelling first ensures only one hide is pending, so each interaction restarts the full 3
     * seconds.
     */
    private void scheduleHideControls() {
        cancelHideControls();
        if (!canAutoHideControls()) {
            return;
        }
        mainHandler.postDelayed(hideControlsTask, 3000L);
    }

    /**
     * Ignored in the small window. Otherwise it flips between 0 and 1 and relays out.
     */
    private void toggleRotation() {
        if (!isFullScreen) {
            return;
        }
        rotationMode = isRotated() ? 0 : 1;
        post(this::updateLayout);
    }

    private void onModeClick() {
        if (isFullScreen) {
            enterSmallWindow();
        } else {
            enterFullScreen();
        }
    }

    /**
     * Both bars always change together; the loading indicator and texture are not affected.
     */
    private void setControlsVisible(boolean visible) {
        if (bottomBar != null) {
            bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (topBar != null) {
            topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * State is sent before the release, so the event still carries the current position. If the
     * view is attached, removing it triggers onDetachedFromWindow, which releases the surface.
     * That also calls releasePlayer again, which finds the player already gone.
     */
    public void close() {
        dispatchState(PlaybackState.Close);
        cancelProgressUpdates();
        cancelHideControls();
        releasePlayer(true);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * If the surface is not ready yet, the URL and position are only stored, and
     * onSurfaceTextureAvailable starts playback later.
     */
    public void setVideo(String url, int startPosition) {
        videoUrl = url;
        this.savedPosition = startPosition;
        autoPlay = true;
        isCompleted = false;
        if (!textureView.isAvailable()) {
            return;
        }
        startPlayback();
    }

    /**
     * In full screen every event is consumed, so nothing behind this view gets touches. In the
     * small window, touches outside the panel return false and pass to the views beneath.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isFullScreen) {
            // 全屏模式下分发给子 View，并消费所有触摸事件
            super.dispatchTouchEvent(event);
            return true;
        }
        if (isTouchInside(event)) {
            super.dispatchTouchEvent(event);
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when no player exists, for example before the surface appears or after close.
     */
    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    /**
     * If the player exists but is not prepared, autoPlay=true lets onPrepared start it. A prepared
     * player that stands at its end is rewound to 0 before start.
     */
    public void play() {
        autoPlay = true;
        isCompleted = false;
        if (mediaPlayer == null) {
            if (textureView.isAvailable()) {
                startPlayback();
            }
        } else if (isPrepared && !mediaPlayer.isPlaying()) {
            int duration = mediaPlayer.getDuration();
            if (duration > 0 && mediaPlayer.getCurrentPosition() >= duration) {
                mediaPlayer.seekTo(0);
                savedPosition = 0;
            }
            mediaPlayer.start();
            startProgressUpdates();
            updateControls();
        }
    }

    /**
     * Clearing autoPlay also stops a pending prepare from starting playback.
     */
    public void pause() {
        autoPlay = false;
        if (mediaPlayer != null && isPrepared && mediaPlayer.isPlaying()) {
            dispatchState(PlaybackState.Pause);
            mediaPlayer.pause();
            cancelProgressUpdates();
            updateControls();
        }
    }

    /**
     * This also runs after the error listener, because that listener returns false. It fills the
     * seek bar to its maximum and keeps the bars visible, since canAutoHideControls is false once
     * the video is completed.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        dispatchState(PlaybackState.Complete);
        autoPlay = false;
        isCompleted = true;
        savedPosition = 0;
        cancelProgressUpdates();
        cancelHideControls();
        setLoading(false);
        setControlsVisible(true);
        updateProgress();
        seekBar.setProgress(seekBar.getMax());
        updateControls();
    }

    /**
     * Releases the surface and fully resets the player, so a detached view keeps no decoder.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelHideControls();
        setLoading(false);
        releaseSurface();
        releasePlayer(true);
    }

    /**
     * The seek is clamped to the duration. For example, a saved 90000 with a 60000 duration seeks
     * to 60000. When the duration is unknown (0 or less), savedPosition is used as is.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        setLoading(false);
        updateVideoSize(mp);
        int duration = mp.getDuration();
        seekBar.setMax(Math.max(duration, 1));
        if (savedPosition > 0) {
            mp.seekTo(duration > 0 ? Math.min(savedPosition, duration) : savedPosition);
        }
        dispatchState(PlaybackState.Start);
        if (autoPlay) {
            mp.start();
            startProgressUpdates();
        } else {
            updateProgress();
            showControls();// 强制显示控制条
        }
        updateControls();
    }

    /**
     * updateLayout is posted rather than called directly, because the new size is only readable
     * after this pass.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::updateLayout);
    }

    /**
     * Replaces any earlier Surface and starts playback right away; startPlayback returns if
     * setVideo has not supplied a URL path to play.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        releaseSurface();
        surface = new Surface(surfaceTexture); // 创建绑定
        startPlayback();
    }

    /**
     * The player is released before the Surface, so the decoder stops using it first. Returning
     * true lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        setLoading(false);
        releasePlayer(false);
        releaseSurface();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        post(this::updateLayout);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        updateVideoSize(mp);
    }

    /**
     * The order follows the flow: Start on prepare, Playing on each progress tick, then Pause,
     * Complete, Replay, Close or Error from the matching actions.
     */
    public enum PlaybackState {
        Start, Playing, Pause, Complete, Replay, Close, Error
    }
}
