package com.android.zouni.common;

public class ErrCode {
    // "status" of a successful server answer
    public static final int SUCCESS = 0;
    // no recording or audio file to play
    public static final int ERR_AUDIO_NO = -1;
}
