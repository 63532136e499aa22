// Stand-in for the TuSDK TuEditSharpnessOption editor options.
package org.lasque.tusdk.impl.components.filter;

import org.lasque.tusdk.impl.components.TuImageResultOption;

public class TuEditSharpnessOption extends TuImageResultOption {
}
