/*
 * Sends each kind of log record to its own log machine, which handles it and returns a task.
 * onStart installs the Java crash handler and the native handler, then registers all five machines
 * with a fresh LogUploadManager and calls prepare. dumpCrash hands its task back for the caller to
 * await. The other dump methods await with a Tasker.StubAwait and return nothing. The generated
 * provider injects gatewayInnerService after construction.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.interfaces.log.INetworkLogDetector;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.inner.log.LogUploadManager;
import com.dc.angry.inner.log.NetworkLogDetector;
import com.dc.angry.inner.log.crash.JavaCrashHandler;
import com.dc.angry.inner.log.crash.NativeHandler;
import com.dc.angry.inner.log.crash.NativeInitParam;
import com.dc.angry.inner.log.type.CodeLogMachine;
import com.dc.angry.inner.log.type.CrashLogMachine;
import com.dc.angry.inner.log.type.ILogMachine;
import com.dc.angry.inner.log.type.InteractLogMachine;
import com.dc.angry.inner.log.type.NetBrokenLogMachine;
import com.dc.angry.inner.log.type.NetContextLogMachine;
import com.dc.angry.utils.common.Utils;
import com.dc.angry.utils.log.Agl;

import kotlin.Unit;

@ServiceProvider(IBackendLogService.class)
public class BackendLogService implements IBackendLogService {

    /**
     * Set by the generated provider's injector rather than by a constructor or by this class.
     */
    @FindService
    IGatewayInnerService gatewayInnerService;
    private INetworkLogDetector networkDetector = new NetworkLogDetector();
    private ILogMachine<CrashLogInfo> crashLogMachine = new CrashLogMachine();
    private ILogMachine<CodeLogInfo> codeLogMachine = new CodeLogMachine();
    private ILogMachine<NetworkLogInfo> networkBrokenLogMachine = new NetBrokenLogMachine();
    private ILogMachine<NetworkContextLogInfo> networkContextLogMachine = new NetContextLogMachine();
    private ILogMachine<InteractionLogInfo> interactionLogMachine = new InteractLogMachine();

    /**
     * Crash handlers are set up before the upload manager is prepared.
     */
    void onStart() {
        startConfigCrash();
        exportLog();
    }

    @Override
    public ITask<Unit> dumpCrash(CrashLogInfo info) {
        // The task is returned unawaited, so the caller decides how to wait for it.
        return crashLogMachine.handleInfo(info);
    }

    @Override
    public void dumpCode(CodeLogInfo info) {
        codeLogMachine.handleInfo(info)
                .await(new Tasker.StubAwait<>());
    }

    @Override
    public void dumpNetworkBroken(NetworkLogInfo info) {
        networkBrokenLogMachine.handleInfo(info)
                .await(new Tasker.StubAwait<>());
    }

    @Override
    public void dumpNetworkContext(NetworkContextLogInfo info) {
        networkContextLogMachine.handleInfo(info)
                .await(new Tasker.StubAwait<>());
    }

    @Override
    public void dumpInteraction(InteractionLogInfo info) {
        // Writes the code and stack to the debug log before the record reaches its machine.
        Agl.d("ex code = " + info.code + "\n" + info.stack);
        interactionLogMachine.handleInfo(info)
                .await(new Tasker.StubAwait<>());
    }

    private void startConfigCrash() {
        JavaCrashHandler.getInstance().initialize();
        NativeHandler.getInstance().initialize(new NativeInitParam.Builder()
                .setEnableNativeCrash(false)
                .build());
    }

    private void exportLog() {
        // The manager is local; only the machines it was given outlive this call.
        LogUploadManager manager = new LogUploadManager();
        manager.addMachine(codeLogMachine);
        manager.addMachine(interactionLogMachine);
        manager.addMachine(networkBrokenLogMachine);
        manager.addMachine(networkContextLogMachine);
        manager.addMachine(crashLogMachine);
        manager.prepare();
    }

    @Override
    public INetworkLogDetector getNetworkDetector() {
        return this.networkDetector;
    }

    @Override
    public void testNativeCrash() {
        // Outside debug mode this method does nothing.
        if (Utils.isDebugMode()) {
            NativeHandler.getInstance().testNativeCrash();
        }
    }
}
