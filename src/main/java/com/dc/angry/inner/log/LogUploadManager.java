/*
 * Uploads stored logs to the gateway while a Wi-Fi gateway connection is up. Log machines are
 * queued with addMachine, and prepare registers a gateway monitor whose connect callback starts
 * one background pass after a delay. That pass pops machines, reads their log files, and sends
 * each file's entries as a JSON array, waiting for each answer before sending the next. The
 * connected and uploading flags are shared between the callback and the IO worker, and a dropped
 * connection ends the pass early.
 */
package com.dc.angry.inner.log;

import android.annotation.SuppressLint;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.interfaces.gateway.IGatewayTcpMonitor;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.base.arch.tuple.Tuple3;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.inner.log.crash.TombstoneManager;
import com.dc.angry.inner.log.type.ILogMachine;
import com.dc.angry.utils.common.NetworkUtils;
import com.dc.angry.utils.common.StringUtils;
import com.dc.angry.utils.common.ThreadUtils;
import com.dc.angry.utils.common.UIHandler;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class LogUploadManager {

  private static final int UPLOAD_DELAY_MS = 5000;
  private static final int RETRY_INTERVAL_MS = 2000;

  private volatile boolean connected;
  private volatile boolean uploading;
  /**
   * Last in, first out: the most recently added machine is uploaded first, and a popped machine is
   * not pushed back, so it takes part in a later pass only if added again.
   */
  private Stack<ILogMachine<? extends IBackendLogService.AbsLogInfo>> machineStack = new Stack<>();

  private IGatewayInnerService gatewayInnerService;

  public LogUploadManager() {
  }

  public void addMachine(ILogMachine<? extends IBackendLogService.AbsLogInfo> machine) {
    // Stack.contains compares with equals, so a machine already waiting is not queued twice.
    if (!machineStack.contains(machine)) {
      machineStack.push(machine);
    }
  }

  /**
   * The connect callback registered here is the only path to uploadLogs, so nothing uploads until
   * this has run.
   */
  public void prepare() {
    getGatewayInnerService().registerGatewayMonitor(new IGatewayTcpMonitor.DefaultGatewayTcpMonitor() {
      @Override
      @SuppressLint("MissingPermission")
      public void onConnected() {
        // On a non-Wi-Fi network, connected keeps its previous value and no upload is scheduled.
        if (!NetworkUtils.isWifiConnected()) {
          return;
        }
        connected = true;
        // The pass starts UPLOAD_DELAY_MS (5000 ms) after the connect event; if the link drops in
        // that window, connected is false and the worker exits without sending.
        UIHandler.INSTANCE.postDelay(() -> {
          scheduleUpload();
        }, UPLOAD_DELAY_MS);
      }

      private void scheduleUpload() {
        uploadLogs();
      }

      @Override
      public void onDisconnected() {
        // The IO loop stops after the current file's response, leaving unpopped machines on the
        // stack.
        connected = false;
      }
    });
  }

  /**
   * Looked up lazily and cached once a non-null service is found.
   */
  private IGatewayInnerService getGatewayInnerService() {
    if (gatewayInnerService == null) {
      gatewayInnerService = ServiceFinderProxy.findService(IGatewayInnerService.class);
    }
    return gatewayInnerService;
  }

  private void uploadLogs() {
    if (uploading || machineStack.empty()) {
      return;
    }
    // Set on the calling (main) thread before the task is queued, so a second call arriving
    // before exec starts sees it and returns.
    uploading = true;
    ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
      @Override
      public void exec() {
        // Each machine's files are sent in turn, then the worker sleeps RETRY_INTERVAL_MS (2000
        // ms) before checking for the next machine.
        while (!machineStack.empty() && connected) {
          ILogMachine logMachine = machineStack.pop();
          Iterator iterator =
              logMachine.getStrategy().readLogs();
          while (iterator.hasNext() && connected) {
            Tuple3 tuple = (Tuple3) iterator.next();
            final File file = (File) tuple.item1;
            List<String> logJsonStrList = (List<String>) tuple.item2;

            StringBuilder stringBuilder = new StringBuilder("[");
            // When deleteFile returns true, the file is handled as a tombstone: only its first
            // entry is wrapped in a CrashLogInfo, giving a one-element array.
            if (logMachine.deleteFile(file)) {
              final IBackendLogService.CrashLogInfo tombstone = new IBackendLogService.CrashLogInfo();
              tombstone.stack_msg = logJsonStrList.get(0);
              stringBuilder.append(JSON.toJSONString(tombstone));
            } else {
              // Entries failing isValidJson are dropped. With valid entries a and b the builder
              // holds "[a,b," and the trailing comma is trimmed to "[a,b]". With none valid, the
              // last char is "[", nothing is trimmed, and "[]" is sent.
              for (String logJson : logJsonStrList) {
                if (StringUtils.isValidJson(logJson)) {
                  stringBuilder.append(logJson);
                  stringBuilder.append(",");
                }
              }
              char lastChar = stringBuilder.charAt(stringBuilder.length() - 1);
              if (lastChar == ',') {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
              }
            }
            stringBuilder.append("]");

            // Set before the request is sent, so a callback that fires at once clears it and
            // waitForResponse returns.
            awaitingResponse = true;
            logMachine.requestGateway(stringBuilder.toString(), file.getName())
                .await(new Tasker.StubAwait() {
                  @Override
                  public void onSuccess(Object o) {
                    handleRespond((IGatewayService.GatewayRespondInfo) o);
                  }

                  public void handleRespond(IGatewayService.GatewayRespondInfo respond) {
                    // On success the file is removed, through TombstoneManager for tombstones and
                    // File.delete otherwise; onError keeps the file.
                    if (logMachine.deleteFile(file)) {
                      TombstoneManager.onTombstoneUploaded(file);
                    } else {
                      file.delete();
                    }
                    awaitingResponse = false;
                  }

                  @Override
                  public void onError(Throwable err) {
                    err.printStackTrace();
                    awaitingResponse = false;
                  }
                });
            // Blocks the IO thread so that only one request per file is in flight at a time.
            waitForResponse();
          }

          try {
            Thread.sleep(RETRY_INTERVAL_MS);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        // Cleared only after the loop ends, which lets the next connect event start a new pass.
        uploading = false;
      }
    });
  }

  /**
   * Written by the request callbacks and polled by the IO thread; volatile so the polling thread
   * sees the change.
   */
  private volatile boolean awaitingResponse;

  // Busy-waits until the pending upload request has answered
  private void waitForResponse() {
    while (awaitingResponse) {
      try {
        // Polls every 50 ms with no timeout, so it waits until onSuccess or onError runs.
        Thread.sleep(50);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
