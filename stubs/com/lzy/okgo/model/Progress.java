// Stand-in for OkGo (com.lzy.okgo, not served by any registry): how far a download has got.
package com.lzy.okgo.model;

public class Progress {

    /** Bytes written so far. */
    public long currentSize;
    /** Length of the body, or -1 when the server does not send it. */
    public long totalSize;
    /** currentSize / totalSize, from 0 to 1; 0 while the length is unknown. */
    public float fraction;
}
