// Stand-in for the TuSDK TuEditApertureOption editor options.
package org.lasque.tusdk.impl.components.filter;

import org.lasque.tusdk.impl.components.TuImageResultOption;

public class TuEditApertureOption extends TuImageResultOption {
}
