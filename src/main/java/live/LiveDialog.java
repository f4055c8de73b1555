package live;

import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.norlazo.pro.MainActivity;

import app.ui.ThemeRes;

/**
 * Plays a live stream full-window over the game; back closes it. Playback starts once the view
 * has a surface, and pause and resume follow the activity.
 */
public class LiveDialog extends Dialog implements TextureView.SurfaceTextureListener {
    private final String url;
    private final MediaPlayer player = new MediaPlayer();
    private boolean prepared = false;

    public LiveDialog(String url) {
        super(MainActivity.getInstance(), ThemeRes.themeDialog);
        this.url = url;
        TextureView view = new TextureView(getContext());
        view.setSurfaceTextureListener(this);
        setContentView(view);
        // A released player is never touched again: pause and resume pass it over.
        setOnDismissListener(d -> {
            prepared = false;
            player.release();
        });
    }

    public void pause() {
        if (prepared && player.isPlaying()) player.pause();
    }

    public void resume() {
        if (prepared && !player.isPlaying()) player.start();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        try {
            player.setSurface(new Surface(texture));
            player.setDataSource(url);
            player.setOnPreparedListener(mp -> {
                prepared = true;
                mp.start();
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
