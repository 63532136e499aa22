// Stand-in for the TuSDK TuEditCuterOption editor options.
package org.lasque.tusdk.impl.components.edit;

import org.lasque.tusdk.impl.components.TuImageResultOption;

public class TuEditCuterOption extends TuImageResultOption {
}
