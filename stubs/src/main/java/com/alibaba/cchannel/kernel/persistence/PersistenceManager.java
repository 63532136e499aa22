// Stand-in for cchannel's PersistenceManager: the code only creates it and hands it out.
package com.alibaba.cchannel.kernel.persistence;

import android.content.Context;

public class PersistenceManager {
    private final Context mContext;

    public PersistenceManager(Context context) {
        mContext = context;
    }
}
