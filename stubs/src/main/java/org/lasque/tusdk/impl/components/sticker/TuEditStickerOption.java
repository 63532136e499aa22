// Stand-in for the TuSDK TuEditStickerOption editor options.
package org.lasque.tusdk.impl.components.sticker;

import org.lasque.tusdk.impl.components.TuImageResultOption;

public class TuEditStickerOption extends TuImageResultOption {
}
