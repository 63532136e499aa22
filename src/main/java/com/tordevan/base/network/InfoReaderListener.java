/*
 * Base callback for page loads: an OK ReaderEvent is parsed by the held DataParser, which is then
 * marked loaded and passed to the subclass's updateUIInfo, while any other status only logs an
 * error.
 */
package com.tordevan.base.network;

import com.tordevan.base.Debuger;

public abstract class InfoReaderListener {
    protected PageInfoReader mReader = null;
    protected DataParser mDataParser = null;

    public InfoReaderListener(PageInfoReader reader, DataParser parser) {
        mReader = reader;
        mDataParser = parser;
    }

    public abstract int updateUIInfo(DataParser parser);

    public int notify(ReaderEvent event) {
        if (event.getStatus() == ReaderEvent.Status.Status_OK) {
            // A nonzero parse result returns 2 and skips both the loaded mark and the UI update.
            if (0 != mDataParser.parse(event))
                return 2;

            mDataParser.setInfoStatus(DataParser.InfoStatus_Loaded);
            updateUIInfo(mDataParser);
        } else {
            Debuger.printfError("InfoReaderListener::notify Error!");
        }

        return 0;
    }

    public void setReader(PageInfoReader reader) {
        this.mReader = reader;
    }

    public void setParser(DataParser parser) {
        this.mDataParser = parser;
    }

}
