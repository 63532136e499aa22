// Stand-in for the TuSDK TuEditAdjustOption editor options.
package org.lasque.tusdk.impl.components.filter;

import org.lasque.tusdk.impl.components.TuImageResultOption;

public class TuEditAdjustOption extends TuImageResultOption {
}
