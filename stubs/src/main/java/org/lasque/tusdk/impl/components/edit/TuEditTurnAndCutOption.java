// Stand-in for the TuSDK TuEditTurnAndCutOption editor options.
package org.lasque.tusdk.impl.components.edit;

import org.lasque.tusdk.impl.components.TuImageResultOption;

public class TuEditTurnAndCutOption extends TuImageResultOption {
}
