package com.tencent.rtmp;

/** Stand-in for Tencent's live SDK: the pusher's settings, left at their defaults. */
public class TXLivePushConfig {
}
