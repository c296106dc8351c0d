/*
 * Defines log record types and the calls that dump them. Every record stamps its creation time as
 * a formatted string. NetworkContextLogInfo aggregates many calls: newCall, brokenCall and concat
 * update its counters, end closes the window, and the getters derive averages and ratios.
 * NetworkLogInfo times one request: start must come before end, and setNetworkContext caps the
 * attached context. The dump methods take these records, and only dumpCrash returns a task.
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.api.interfaces.log.INetworkLogDetector;
import com.dc.angry.base.task.ITask;
import com.dc.angry.utils.common.DateUtil;

import kotlin.Unit;

public interface IBackendLogService {

    void testNativeCrash();

    abstract class AbsLogInfo {
        /**
         * Set when the object is constructed, so the stamp is the creation time, not the dump
         * time.
         */
        public String time_stamp = DateUtil.date("yyyy-MM-dd'T'HH:mm:ssZ");
    }

    class InteractionLogInfo extends AbsLogInfo {
        public String code = "";
        public String sdkCode = "";
        public String message = "";
        public String stack = "";
        public String extra;
    }

    class NetworkContextLogInfo extends AbsLogInfo {
        public String host;
        public String port;
        private long start_time;
        private long end_time;
        private int net_err_count;
        private int net_total_count;

        /**
         * Sum of the elapsed milliseconds added by concat; getAverage_time divides it by the
         * number of calls that were not broken.
         */
        private long success_call_exhaust_total_time;

        public void concat(long elapseMills) {
            this.success_call_exhaust_total_time += elapseMills;
        }

        public int getNet_err_count() {
            return net_err_count;
        }

        public int getNet_total_count() {
            return net_total_count;
        }

        public long getAverage_time() {
            // This divides by the number of successful calls; a context where every call broke,
            // or no call was made, gives 0. For example, 900 ms over 5 calls with 2 errors gives
            // 300.
            return net_total_count == net_err_count ? 0
                    : success_call_exhaust_total_time / (net_total_count - net_err_count);
        }

        public double getNet_success_ratio() {
            // Fraction of calls that were not broken: 5 calls with 2 errors gives 3.0 / 5.0 = 0.6.
            // With no calls this is 0.0 / 0.0, which Java evaluates to NaN.
            return (1.0 * (net_total_count - net_err_count))
                    / (net_total_count * 1.0);
        }

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public void newCall() {
            // A start_time of 0 marks a window with no call yet, so only the first call sets it
            // and later calls leave it alone.
            if (start_time == 0) {
                start_time = System.currentTimeMillis();
            }
            net_total_count += 1;
        }

        public void end() {
            // Overwritten on each call, so the last end() marks the end of the window.
            end_time = System.currentTimeMillis();
        }

        public void brokenCall() {
            net_err_count += 1;
        }
    }

    class NetworkLogInfo extends AbsLogInfo {

        /**
         * 60 * 1024 = 61440; setNetworkContext compares it with the string's char count, not its
         * byte size.
         */
        private static final long _60KB = 60 * 1024;
        public String req_ip = "";

        // 请求的 path
        public String req_path = "";
        // 发送网络请求时的网络类型
        public String req_net_type = "";
        //请求域名
        public String req_host = "";
        //请求的端口号
        public String req_port = "";

        public String req_gwkey = "";
        // 压缩属性
        public String req_compress = "";
        // 加密属性
        public String req_crypt = "";

        // 压缩属性
        public String rsp_compress = "";
        // 加密属性
        public String rsp_crypt = "";
        // 网络请求时间戳
        private String req_time = "";

        // 当前各个端口链接负载情况
        private String net_context = "";

        // 错误堆栈信息
        public String net_error_stack = "";

        // 网络耗时多久
        public long exhaust_time = 0;

        // 是否请求/回执成功
        public boolean isSuccess = true;

        /**
         * Marked transient, so Java serialization skips it; only start and end read or write it.
         */
        private transient long startAt = 0;


        public String getNet_context() {
            return net_context;
        }

        public String getReq_time() {
            return req_time;
        }

        public void start() {
            startAt = System.currentTimeMillis();
            // Formatted from the same startAt instant, so req_time and the measured interval share
            // one starting point.
            req_time = DateUtil.date(startAt, "yyyy-MM-dd'T'HH:mm:ssZ");
        }

        public void end() {
            // Needs start() first; otherwise startAt is 0 and the result is the whole current
            // epoch time in milliseconds.
            exhaust_time = System.currentTimeMillis() - startAt;
        }

        public void setNetworkContext(String networkContext) {
            // A context longer than 61440 chars is replaced by a fixed notice; a null argument
            // throws NullPointerException at length().
            if (networkContext.length() > _60KB)
                net_context = "net context too long";
            else
                net_context = networkContext;
        }
    }

    class CrashLogInfo extends AbsLogInfo {
        //触发 crash 的堆栈
        public String stack_msg = "";

        public String crash_type_from = "sdk.android";
    }

    class CodeLogInfo extends AbsLogInfo {
        public String bad_code = "";
    }

    void dumpInteraction(InteractionLogInfo interactionLogInfo);

    void dumpNetworkContext(NetworkContextLogInfo networkContextLogInfo);

    void dumpNetworkBroken(NetworkLogInfo networkLogInfo);

    /**
     * The only dump method that returns a task, so the caller gets a result to observe rather than
     * nothing.
     */
    ITask<Unit> dumpCrash(CrashLogInfo info);

    void dumpCode(CodeLogInfo codeLogInfo);

    INetworkLogDetector getNetworkDetector();
}
