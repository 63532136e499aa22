// Stand-in for the TuSDK TuEditFilterOption editor options.
package org.lasque.tusdk.impl.components.filter;

import org.lasque.tusdk.impl.components.TuImageResultOption;

public class TuEditFilterOption extends TuImageResultOption {
}
