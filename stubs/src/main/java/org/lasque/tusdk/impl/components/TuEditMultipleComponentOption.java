// Stand-in for the TuSDK multiple-editor options.
package org.lasque.tusdk.impl.components;

import org.lasque.tusdk.impl.components.edit.TuEditCuterOption;
import org.lasque.tusdk.impl.components.edit.TuEditMultipleOption;
import org.lasque.tusdk.impl.components.filter.TuEditAdjustOption;
import org.lasque.tusdk.impl.components.filter.TuEditApertureOption;
import org.lasque.tusdk.impl.components.filter.TuEditFilterOption;
import org.lasque.tusdk.impl.components.filter.TuEditSharpnessOption;
import org.lasque.tusdk.impl.components.filter.TuEditSkinOption;
import org.lasque.tusdk.impl.components.filter.TuEditVignetteOption;
import org.lasque.tusdk.impl.components.sticker.TuEditStickerOption;

public class TuEditMultipleComponentOption {
    private final TuEditAdjustOption mEditAdjustOption = new TuEditAdjustOption();
    private final TuEditApertureOption mEditApertureOption = new TuEditApertureOption();
    private final TuEditCuterOption mEditCuterOption = new TuEditCuterOption();
    private final TuEditFilterOption mEditFilterOption = new TuEditFilterOption();
    private final TuEditMultipleOption mEditMultipleOption = new TuEditMultipleOption();
    private final TuEditSharpnessOption mEditSharpnessOption = new TuEditSharpnessOption();
    private final TuEditSkinOption mEditSkinOption = new TuEditSkinOption();
    private final TuEditStickerOption mEditStickerOption = new TuEditStickerOption();
    private final TuEditVignetteOption mEditVignetteOption = new TuEditVignetteOption();

    public TuEditAdjustOption editAdjustOption() {
        return mEditAdjustOption;
    }

    public TuEditApertureOption editApertureOption() {
        return mEditApertureOption;
    }

    public TuEditCuterOption editCuterOption() {
        return mEditCuterOption;
    }

    public TuEditFilterOption editFilterOption() {
        return mEditFilterOption;
    }

    public TuEditMultipleOption editMultipleOption() {
        return mEditMultipleOption;
    }

    public TuEditSharpnessOption editSharpnessOption() {
        return mEditSharpnessOption;
    }

    public TuEditSkinOption editSkinOption() {
        return mEditSkinOption;
    }

    public TuEditStickerOption editStickerOption() {
        return mEditStickerOption;
    }

    public TuEditVignetteOption editVignetteOption() {
        return mEditVignetteOption;
    }
}
