// Stand-in for jp.wasabeef.recyclerview.animators.ScaleInTopAnimator (recyclerview-animators): the default item animations.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class ScaleInTopAnimator extends DefaultItemAnimator {
}
