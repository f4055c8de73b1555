/*
 * Drives the video player, live stream, image picker and icon upload through the app shell under
 * Robolectric, and checks what each one sends to the script. Each test calls a bridge method
 * through AppHost and supplies the host parts Robolectric lacks: surfaces, media info, permissions
 * and a settings activity. It then advances the main looper clock and reads the messages recorded
 * under names such as oTj_vdoUpdate. setUp resets the gate and the bridge's static player before
 * starting a fresh shell, so no player carries over between tests.
 */
package com.norlazo.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.util.Base64;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.StringRes;
import live.LiveDialog;
import player.VideoPlayerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Video, live stream, image and alert jobs from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    /**
     * Registered in setUp as a 10 s clip, so the shadow media player can prepare and play it.
     */
    private static final String VIDEO = "http://127.0.0.1:8765/media/intro.mp4";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        AppHost.resetGate();
        // The bridge keeps its player in a static: each test is a new process on a device.
        AppHost.clearStatic("com.norlazo.pro.JSBridge", "mVideoPlayer");
        // The host's part: Robolectric's media player knows the media, 10 s long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(10000, 0));
        host = AppHost.startShell();
    }

    /** The host's part: Robolectric gives a TextureView no surface, so hand it one. */
    private static void giveSurface(TextureView view) {
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
    }

    /**
     * Scans the sub-view container from its last child to its first and returns the newest
     * VideoPlayerView, or null once the player has been closed and removed.
     */
    private VideoPlayerView player() {
        ViewGroup sub = (ViewGroup) host.find("idSubViewContainer");
        for (int i = sub.getChildCount() - 1; i >= 0; i--) {
            if (sub.getChildAt(i) instanceof VideoPlayerView) return (VideoPlayerView) sub.getChildAt(i);
        }
        return null;
    }

    /**
     * Parses every oTj_vdoUpdate message sent so far, in the order sent, and keeps only its state
     * field.
     */
    private static List<Integer> videoStates() throws Exception {
        List<Integer> out = new ArrayList<>();
        for (String s : AppHost.sent("oTj_vdoUpdate")) out.add(new JSONObject(s).getInt("state"));
        return out;
    }

    /**
     * Throws on an empty list, so a test that expects a state fails if none was sent.
     */
    private static int last(List<Integer> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void videoPlaysAndItsButtonsWork() throws Exception {
        // The surface can only be handed over after this call, because texture_view is looked up
        // inside the player view that the call adds.
        host.call("vedioShow", "{\"url\":\"" + VIDEO + "\",\"jt\":0}");
        VideoPlayerView first = player();
        giveSurface((TextureView) host.find("texture_view"));
        // Advancing 1.2 s of clock lets the shadow player prepare and start, so the sent states
        // begin with 0 and end with 1.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        List<Integer> states = videoStates();
        assertEquals(0, (int) states.get(0));
        assertEquals(1, last(states));

        host.tap("btn_play_pause");
        assertEquals(2, last(videoStates()));

        View panel = host.find("draggable_panel");
        // The panel's drawn width is read before the mode button is tapped, so the narrow mode can
        // be checked against it. For example, a 1000 px panel becomes Math.round(1000 * 0.48) =
        // 480 px, and a second tap restores 1000.
        int full = panel.getWidth();
        host.tap("btn_mode");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Math.round(full * 0.48f), panel.getLayoutParams().width);
        host.tap("btn_mode");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(full, panel.getLayoutParams().width);

        host.tap("btn_rotate");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(90f, host.find("texture_view").getRotation(), 0f);

        // Resuming and then advancing 11 s runs past the 10 s length set in setUp, so playback
        // reaches its end and the last state is 3.
        host.tap("btn_play_pause");
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(3, last(videoStates()));
        // The count taken before replay marks where new messages start, so get(sent) is the first
        // state that replay sends.
        int sent = videoStates().size();
        host.tap("btn_replay");
        assertEquals(4, (int) videoStates().get(sent));

        // Close sends 5 and removes the view; showing the same URL again must then build a new
        // VideoPlayerView rather than return the first one.
        host.tap("btn_close");
        assertEquals(5, last(videoStates()));
        assertNull(player());
        host.call("vedioShow", "{\"url\":\"" + VIDEO + "\",\"jt\":0}");
        assertNotSame(first, player());
    }

    @Test
    public void vedioCloseClosesAtThePositionEmptyUrlDoesNothingAndPausePauses() throws Exception {
        // An empty url adds no player view at all.
        host.call("vedioShow", "{\"url\":\"\"}");
        assertNull(player());

        // After 1 s of play with jt 2, pausing the activity through the controller must pause the
        // player too, so the last state sent is 2.
        host.call("vedioShow", "{\"url\":\"" + VIDEO + "\",\"jt\":2}");
        giveSurface((TextureView) host.find("texture_view"));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        host.controller.pause();
        host.idle();
        assertEquals(2, last(videoStates()));

        // vedioClose reports where playback stood: the time field must be at least the 2 given as
        // jt, and the view is removed.
        host.call("vedioClose", "{}");
        JSONObject close = new JSONObject(AppHost.sent("oTj_vdoUpdate").get(AppHost.sent("oTj_vdoUpdate").size() - 1));
        assertEquals(5, close.getInt("state"));
        assertTrue(close.getDouble("time") >= 2.0);
        assertNull(player());
    }

    @Test
    public void replayAfterAnErrorPlaysAgain() throws Exception {
        // This URL gets its own media info with an error scheduled 500 ms in, so after 1000 ms of
        // clock the last two states are 6 then 3.
        String broken = "http://127.0.0.1:8765/media/broken.mp4";
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
        info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(broken), info);
        host.call("vedioShow", "{\"url\":\"" + broken + "\",\"jt\":0}");
        giveSurface((TextureView) host.find("texture_view"));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        List<Integer> states = videoStates();
        assertEquals(Arrays.asList(6, 3), states.subList(states.size() - 2, states.size()));
        // The index of the first state sent after replay; replaying after an error must start over
        // and send 0 within 200 ms.
        int sent = states.size();
        host.tap("btn_replay");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(0, (int) videoStates().get(sent));
    }

    @Test
    public void aPlayerWhoseSurfaceComesFirstWaitsForItsVideo() throws Exception {
        // Built directly with a listener that ignores every callback, so only the view's own
        // prepare-and-play path runs, not the bridge's.
        VideoPlayerView view = new VideoPlayerView(host.activity, (state, data) -> {
        });
        host.activity.addSubView(view);
        // The host's part: the view is drawn, and its surface comes before any video.
        TextureView texture = (TextureView) host.find("texture_view");
        // The surface arrives before setVideo, the reverse of the bridge's order; a position above
        // 0 after 1 s shows the video still starts once it is set.
        texture.setSurfaceTexture(new SurfaceTexture(0));
        giveSurface(texture);
        view.setVideo(VIDEO, 0);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(view.getCurrentPosition() > 0);
    }

    /** Starts the live stream, gives its view a surface and returns its player. */
    private MediaPlayer startLive() throws Exception {
        // 600000 ms of media is longer than any test advances the clock, so the stream never ends
        // mid-test.
        String live = "http://127.0.0.1:8765/live/room1.m3u8";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(live), new ShadowMediaPlayer.MediaInfo(600000, 0));
        host.call("live_start", "{\"vidUrl\":\"" + live + "\"}");
        // The dialog keeps its MediaPlayer in a private field, read by reflection so the test can
        // check it and set invalid-state behaviour on it.
        LiveDialog dialog = (LiveDialog) AppHost.topDialog();
        java.lang.reflect.Field f = LiveDialog.class.getDeclaredField("player");
        f.setAccessible(true);
        MediaPlayer mp = (MediaPlayer) f.get(dialog);
        // As on a device, a call in the wrong state fails.
        shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // The texture view is the first child of the dialog's content view; the idle after handing
        // it a surface lets playback begin.
        giveSurface((TextureView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0));
        host.idle();
        return mp;
    }

    @Test
    public void liveStartPlaysTheStreamAndFollowsTheActivity() throws Exception {
        // Pausing and resuming the activity must stop and restart the stream; with ASSERT set, a
        // call made in the wrong player state fails here.
        MediaPlayer mp = startLive();
        assertTrue(mp.isPlaying());
        host.controller.pause();
        assertFalse(mp.isPlaying());
        host.controller.resume();
        assertTrue(mp.isPlaying());

        // An empty vidUrl shows the liveUrlEmpty toast instead of opening a stream.
        host.call("live_start", "{\"vidUrl\":\"\"}");
        assertEquals(app.getString(StringRes.liveUrlEmpty), AppHost.lastToast());
    }

    @Test
    public void aClosedLiveStreamIsNotTouchedWhenTheAppPausesAndResumes() throws Exception {
        startLive();
        // Back closes the dialog; the later pause and resume pass only if nothing calls the
        // released player, since ASSERT is set on it.
        android.app.Dialog live = AppHost.topDialog();
        live.onBackPressed();
        host.idle();
        assertFalse(live.isShowing());
        // The player was released: touching it again would fail.
        host.controller.pause();
        host.controller.resume();
    }

    /**
     * Writes a w by h PNG filled with one opaque colour into the temporary folder; the fixed name
     * lets each test create only one, which is then reused.
     */
    private File png(int w, int h) throws Exception {
        File f = tmp.newFile("photo.png");
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * Turns a base64 field from a sent message back into a Bitmap so its size can be checked.
     */
    private static Bitmap decode(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void imageOpPicksScalesAndSendsTheImage() throws Exception {
        // With the permission already granted, the bridge goes straight to the ACTION_PICK intent
        // instead of asking.
        AppHost.grant(Manifest.permission.READ_MEDIA_IMAGES);
        // mw and mh bound the result, so a 400x200 pick scales by 100/400 to 100x50. thumb 20 sets
        // the thumbnail's height, and opIdx comes back unchanged.
        host.call("imageOp", "{\"mw\":100,\"mh\":100,\"opIdx\":3,\"thumb\":20}");
        Intent pick = shadowOf(host.activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        host.pick(png(400, 200));
        JSONObject r = new JSONObject(AppHost.sent("oTj_imageOpReslt").get(0));
        assertEquals(100, r.getInt("w"));
        assertEquals(50, r.getInt("h"));
        assertEquals(3, r.getInt("opIdx"));
        Bitmap img = decode(r.getString("img"));
        assertEquals(100, img.getWidth());
        assertEquals(20, decode(r.getString("thumb")).getHeight());
    }

    @Test
    public void imageOpDeniedShowsTheAlertWhoseButtonsCloseOrOpenSettings() throws Exception {
        // The host's part: the device has a settings app.
        android.content.ComponentName settingsApp = new android.content.ComponentName("com.android.settings", "com.android.settings.AppInfo");
        // Registers an activity that answers ACTION_APPLICATION_DETAILS_SETTINGS with a package
        // URI, so the app's settings intent resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settingsApp);
        android.content.IntentFilter filter = new android.content.IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settingsApp, filter);
        host.call("imageOp", "{\"mw\":100,\"mh\":100}");
        // Denying the runtime request shows the alert with permissionDeniedMessage.
        host.answerPermission(false);
        assertEquals(app.getString(StringRes.permissionDeniedMessage), ((TextView) host.find("dialogMessage")).getText().toString());
        android.app.Dialog alert = AppHost.topDialog();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The loop above drained every activity started so far, so a null after this tap shows the
        // confirm button only closes the alert.
        host.tap("dialogConfirm");
        assertFalse(alert.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A second denial opens a fresh alert; draining again makes the next started activity the
        // one the cancel button starts, the app's details page by package URI.
        host.call("imageOp", "{\"mw\":100,\"mh\":100}");
        host.answerPermission(false);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        host.tap("dialogCancel");
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.norlazo.pro", settings.getDataString());
    }

    @Test
    public void uploadIconCropsToTheSizeAndCloseSendsNothing() throws Exception {
        AppHost.hostGpu();
        // A 300x200 photo asked for at 64 by 64 must come back as a 64x64 image.
        host.call("uploadIcon", "{\"width\":64,\"height\":64,\"quality\":0.8}");
        File photo = png(300, 200);
        host.pick(photo);
        // Polls until the crop view has produced a cropped image, so cropConfirm is tapped only
        // once there is something to send.
        host.waitFor(() -> ((com.canhub.cropper.CropImageView) host.find("cropImageView")).getCroppedImage() != null);
        host.tap("cropConfirm");
        Bitmap icon = decode(new JSONObject(AppHost.sent("oTj_UploadIcon").get(0)).getString("imgBase64"));
        assertEquals(64, icon.getWidth());
        assertEquals(64, icon.getHeight());

        // Another shape: the crop frame keeps the requested ratio.
        host.call("uploadIcon", "{\"width\":64,\"height\":32,\"quality\":0.8}");
        host.pick(photo);
        com.canhub.cropper.CropImageView crop = (com.canhub.cropper.CropImageView) host.find("cropImageView");
        host.waitFor(() -> crop.getCroppedImage() != null);
        // 64 by 32 asks for a 2:1 frame, checked to within 0.05, and the image sent is 32 pixels
        // high.
        assertEquals(2.0, crop.getCropRect().width() / (double) crop.getCropRect().height(), 0.05);
        host.tap("cropConfirm");
        assertEquals(32, decode(new JSONObject(AppHost.sent("oTj_UploadIcon").get(1)).getString("imgBase64")).getHeight());

        // Closing the crop view sends nothing, so the count stays at the 2 messages from the
        // confirmed crops.
        host.call("uploadIcon", "{\"width\":64,\"height\":64,\"quality\":0.8}");
        host.pick(photo);
        host.tap("cropClose");
        assertEquals(2, AppHost.sent("oTj_UploadIcon").size());
    }

    @Test
    public void uploadIconOnAnEmulatorShowsTheToast() throws Exception {
        // The fingerprint marks the build as an emulator, so uploadIcon shows emulatorNotSupported
        // and starts no picker.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:14/UE1A/1:userdebug/dev-keys");
        host.call("uploadIcon", "{\"width\":64,\"height\":64,\"quality\":0.8}");
        assertEquals(app.getString(StringRes.emulatorNotSupported), AppHost.lastToast());
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
    }
}
