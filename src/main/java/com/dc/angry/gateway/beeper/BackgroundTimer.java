/*
 * Runs a one-second ticker that calls onBackgroundIdle once the app has been in the background
 * longer than idleTimeout since it last stopped or the callback last fired, and calls wakeup on
 * each OnStart event. start must be called to register the lifecycle callbacks and begin ticking;
 * subclasses supply both callbacks.
 */
package com.dc.angry.gateway.beeper;

import android.os.CountDownTimer;
import android.os.SystemClock;

import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IAndroidService;

/**
 * 后台计时器：应用在后台超过5分钟未活动时回调 onBackgroundIdle，回到前台时回调 wakeup
 */
public abstract class BackgroundTimer {
  private static final int idleTimeout = 300 * 1000;  // 5 * 60 * 1000

  private CountDownTimer tickTimer;
  /**
   * Set at construction, on each OnStop and after each idle callback; for example, stopped at 0 s,
   * the callback fires at about 301 s and then not again until about 601 s.
   */
  private long lastActiveTime = SystemClock.elapsedRealtime();

  public BackgroundTimer() {
    this.tickTimer = createTimer();
  }

  private CountDownTimer createTimer() {
    // A Long.MAX_VALUE duration makes the timer tick every 1000 ms with no practical end; if it
    // ever finishes, onFinish builds and starts a fresh timer.
    return new CountDownTimer(Long.MAX_VALUE, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        if (getAndroidService().isAppInBackgroundNow()
          && SystemClock.elapsedRealtime() - lastActiveTime > idleTimeout) {
          onBackgroundIdle();
          lastActiveTime = SystemClock.elapsedRealtime();
        }
      }

      @Override
      public void onFinish() {
        tickTimer = createTimer();
        tickTimer.start();
      }
    };
  }

  public void start() {
    getAndroidService().getLifeCycle().register(IAndroidLifeCycle.Type.OnStart, args -> {
      onStartEvent(args);
    });
    getAndroidService().getLifeCycle().register(IAndroidLifeCycle.Type.OnStop, args -> {
      onStopEvent(args);
    });
    tickTimer.start();
  }

  private void onStartEvent(Object[] args) {
    wakeup();
  }

  private void onStopEvent(Object[] args) {
    lastActiveTime = SystemClock.elapsedRealtime();
  }

  private IAndroidService mAndroidService;

  private IAndroidService getAndroidService() {
    if (mAndroidService == null) {
      mAndroidService = ServiceFinderProxy.findService(IAndroidService.class);
    }
    return mAndroidService;
  }

  public abstract void wakeup();

  public abstract void onBackgroundIdle();
}
