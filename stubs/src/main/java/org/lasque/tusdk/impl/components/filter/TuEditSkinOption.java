// Stand-in for the TuSDK TuEditSkinOption editor options.
package org.lasque.tusdk.impl.components.filter;

import org.lasque.tusdk.impl.components.TuImageResultOption;

public class TuEditSkinOption extends TuImageResultOption {
}
