package com.welnetra.base.task;

/**
 * used for wrapping putting runnable to message loop
 * 消息队列中既可以输入 runnable ， 也可输入消息
 * 理论上可以将 Runnable 理解为消息的拓展
 */
public interface CompositePoster extends Poster {

}
