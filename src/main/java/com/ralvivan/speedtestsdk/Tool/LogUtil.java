package com.ralvivan.speedtestsdk.Tool;

import com.ralvivan.support.util.SenterLog;

/**
 * The SDK's log calls; they are SenterLog's.
 */
public class LogUtil extends SenterLog {
}
