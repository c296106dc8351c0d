/*
 * Contract for showing ads: getStatus and show return tasks with no payload value, and both carry
 * an AOP annotation that names its handler by class string. Failures are AdEx instances made
 * through AdExFactory. Each constant holds its own code and takes its message, by constant name,
 * from the helper found through ServiceFinderProxy.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.apt.ano.EngineApi;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

@EngineApi(nameUsing = "AdService")
public interface IAdService {

    /**
     * The handler class is referenced only by name in a string, so it is not imported or linked
     * here.
     */
    @Aop(useString = "com.dc.angry.inner.aop.handler.LogViewHandler")
    ITask<AngryVoid> getStatus();

    @Aop(useString = "com.dc.angry.inner.aop.handler.LogViewHandler")
    ITask<AngryVoid> show(String adId);

    class AdEx extends DcEx {
        private AdEx(String message, int code, Throwable cause, Integer subCode, String ext) {
            super(message, code, cause, subCode, ext);
        }
    }

    enum AdExFactory implements IExFactory<AdEx> {
        /**
         * Codes are set per constant, not by position: AD_PARAM_ERROR is declared first but
         * carries 103004.
         */
        AD_PARAM_ERROR(103004),
        AD_NOT_READY(103001),
        AD_NOT_REWARD(103002),
        AD_PLAYBACK_FAILED(103003),
        AD_UNKNOWN(103999),
        ;

        private int code;

        AdExFactory(int code) {
            this.code = code;
        }

        @Override
        public AdEx create(Throwable cause, Integer subCode, String extra) {
            return new AdEx(ServiceFinderProxy.getMsgHelper().getMessage(this.name()), code, cause, subCode, extra);
        }

        @Override
        public AdEx create(Throwable cause) {
            return create(cause, null, null);
        }

        @Override
        public AdEx create() {
            return create(null);
        }
    }
}
