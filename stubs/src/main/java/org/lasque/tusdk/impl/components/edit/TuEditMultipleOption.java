// Stand-in for the TuSDK TuEditMultipleOption editor options.
package org.lasque.tusdk.impl.components.edit;

import org.lasque.tusdk.impl.components.TuImageResultOption;

public class TuEditMultipleOption extends TuImageResultOption {
}
