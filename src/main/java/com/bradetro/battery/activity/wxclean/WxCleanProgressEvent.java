package com.bradetro.battery.activity.wxclean;

/**
 * Posted on each progress step of a WeChat scan.
 */
public class WxCleanProgressEvent {
}
