package player;

/** Hears each playback state of a VideoPlayerView with the position in milliseconds. */
public interface PlaybackListener {
    void onPlaybackEvent(VideoPlayerView.PlaybackState state, int position);
}
