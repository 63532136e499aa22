// Stand-in for the TuSDK TuEditVignetteOption editor options.
package org.lasque.tusdk.impl.components.filter;

import org.lasque.tusdk.impl.components.TuImageResultOption;

public class TuEditVignetteOption extends TuImageResultOption {
}
