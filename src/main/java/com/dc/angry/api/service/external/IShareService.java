/*
 * Declares the ShareService engine API. share takes a ShareInfo holding a type string and a data
 * string, and returns an ITask of a string. Sharing errors come from ShareExFactory, which has
 * four constants with codes from 108001 to 108999. Each constant builds a ShareEx with a message
 * looked up under its own name.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.apt.ano.EngineApi;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

/**
 * 分享
 */
@EngineApi(nameUsing = "ShareService")
public interface IShareService {
    ITask<String> share(ShareInfo shareInfo);

    /**
     * 分享信息
     */
    class ShareInfo {
        /**
         * Unlike the pay and staff holders, these fields have no default and start out null.
         */
        public String shareType;
        public String shareData;
    }


    enum ShareExFactory implements IExFactory<ShareEx> {
        /**
         * 参数错误
         */
        SHARE_PARAM_ERROR(108001),
        /**
         * 三方错误
         */
        SHARE_THIRD_ERROR(108002),
        /**
         * 用户取消分享
         */
        SHARE_THIRD_CANCEL(108003),
        /**
         * 未知错误
         */
        SHARE_UNKNOWN(108999);

        private int code;

        ShareExFactory(int code) {
            this.code = code;
        }

        @Override
        public ShareEx create(Throwable throwable, Integer subCode, String extra) {
            // The message key is the constant's name, e.g. SHARE_THIRD_CANCEL looks up
            // "SHARE_THIRD_CANCEL" and pairs it with 108003.
            return new ShareEx(ServiceFinderProxy.getMsgHelper().getMessage(this.name()), code, throwable, subCode, extra);
        }

        @Override
        public ShareEx create(Throwable throwable) {
            return create(throwable, null, null);
        }

        @Override
        public ShareEx create() {
            // create(null) compiles here because create(Throwable) is the only one-argument
            // overload, unlike PayExFactory, which needs a cast.
            return create(null);
        }
    }

    class ShareEx extends DcEx {
        private ShareEx(String info, int code, Throwable throwable, Integer subCode, String extra) {
            super(info, code, throwable, subCode, extra);
        }
    }
}
