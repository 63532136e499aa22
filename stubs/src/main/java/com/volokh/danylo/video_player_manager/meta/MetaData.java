// Stand-in for the VideoPlayerManager library's marker for what is playing.
package com.volokh.danylo.video_player_manager.meta;

public interface MetaData {
}
