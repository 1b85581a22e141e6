/*
 * Shares one static scheduled executor with a single core thread, so tasks submitted to it run one
 * at a time.
 */
package com.fentavio.ads.mraid;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * A background executor.
 */
public class Background {
  private static final ScheduledThreadPoolExecutor executor =
      new ScheduledThreadPoolExecutor(1);

  public static ScheduledThreadPoolExecutor getExecutor() {
    return executor;
  }
}
