/*
 * Defines the helper that loads messages from a URI and returns them by key, and the common error
 * factory that uses it. Each DcCommonExFactory constant fetches its text through
 * ServiceFinderProxy's message helper, with its own name as the key. It then pairs that text with
 * its 199xxx code.
 */
package com.dc.angry.api.service.helper;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;

/**
 * Loads error messages and looks them up by key.
 */
public interface IErrorMsgHelper {
    void load(String uri);

    String getMessage(String key);

    enum DcCommonExFactory implements IExFactory<DcCommonEx> {
        /**
         * 未知错误
         */
        COMMON_UNKNOWN(199999),
        /**
         * 请勿在主线程中调用同步方法
         */
        COMMON_METHOD_SYNC_ERROR(199001);

        private int code;

        DcCommonExFactory(int code) {
            this.code = code;
        }

        @Override
        public DcCommonEx create(Throwable throwable, Integer subCode, String extra) {
            // E.g. COMMON_METHOD_SYNC_ERROR asks for the "COMMON_METHOD_SYNC_ERROR" message and
            // uses code 199001.
            String message = ServiceFinderProxy.getMsgHelper().getMessage(this.name());
            return new DcCommonEx(message, code, throwable, subCode, extra);
        }

        @Override
        public DcCommonEx create(Throwable throwable) {
            return create(throwable, null, null);
        }

        @Override
        public DcCommonEx create() {
            // Resolves to create(Throwable), the only one-argument overload, giving an error with
            // no cause, sub code or extra.
            return create(null);
        }
    }

    class DcCommonEx extends DcEx {
        /**
         * Package-private, so code outside this package obtains instances only through
         * DcCommonExFactory.
         */
        DcCommonEx(String info, int code, Throwable throwable, Integer subCode, String extra) {
            super(info, code, throwable, subCode, extra);
        }
    }
}
