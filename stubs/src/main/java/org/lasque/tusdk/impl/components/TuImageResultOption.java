// Stand-in for the TuSDK result options shared by the editor and camera options.
package org.lasque.tusdk.impl.components;

public class TuImageResultOption {
    // The vendor screens these configure never show here.
    public void setAutoRemoveTemp(boolean autoRemoveTemp) {
    }

    public void setSaveToAlbum(boolean saveToAlbum) {
    }

    public void setSaveToAlbumName(String albumName) {
    }
}
