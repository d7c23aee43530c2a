package net.midezo.yasea;

import java.io.IOException;

/**
 * Holds the listener for recording events. The screen publisher records nothing to a file, so it
 * posts none of them.
 */
public class SrsRecordHandler {

    private final SrsRecordListener mListener;

    public SrsRecordHandler(SrsRecordListener listener) {
        mListener = listener;
    }

    public interface SrsRecordListener {

        void onRecordPause();

        void onRecordResume();

        void onRecordStarted(String msg);

        void onRecordFinished(String msg);

        void onRecordIllegalArgumentException(IllegalArgumentException e);

        void onRecordIOException(IOException e);
    }
}
