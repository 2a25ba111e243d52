// Stand-in for the Datecs audio reader SDK's AudioReaderManager: opens the reader on the headset jack.
package com.datecs.audioreader;

import android.content.Context;

import java.io.IOException;

public class AudioReaderManager {

    public static AudioReader getReader(Context context) throws IOException {
        return new AudioReader();
    }
}
