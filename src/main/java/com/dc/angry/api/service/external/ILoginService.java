/*
 * Contract for a single login call that returns a string task and carries an AOP annotation naming
 * its handler by class string. LoginExFactory builds LoginEx errors. Each constant has its own
 * code, takes its message by constant name from the helper found through ServiceFinderProxy, and
 * has overloads that pass null for any cause, sub-code or extra text not given.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.apt.ano.EngineApi;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

@EngineApi(nameUsing = "LoginService")
public interface ILoginService {

    @Aop(useString = "com.dc.angry.inner.aop.handler.LogViewHandler")
    ITask<String> login();

    class LoginEx extends DcEx {
        private LoginEx(String message, int code, Throwable cause, Integer subCode, String ext) {
            super(message, code, cause, subCode, ext);
        }
    }

    enum LoginExFactory implements IExFactory<LoginEx> {
        LOGIN_THIRD_ERROR(101001),
        LOGIN_THIRD_CANCEL(101002),
        /**
         * Codes come from arguments, not order: this is 101007, declared between 101002 and
         * 101003.
         */
        LOGIN_THIRD_RETAIL_CANCEL(101007),
        LOGIN_UCENTER_ERROR(101003),
        LOGIN_GATEWAY_IP_BANNED(101004),
        LOGIN_GATEWAY_ERROR(101005),
        LOGIN_GATEWAY_DISCONNECT(101006),
        LOGIN_UNKNOWN(101999),
        ;

        private int code;

        LoginExFactory(int code) {
            this.code = code;
        }

        @Override
        public LoginEx create(Throwable cause, Integer subCode, String extra) {
            return new LoginEx(ServiceFinderProxy.getMsgHelper().getMessage(this.name()), code, cause, subCode, extra);
        }

        @Override
        public LoginEx create(Throwable cause) {
            return create(cause, null, null);
        }

        /**
         * Builds an error carrying only a sub-code, with no cause and no extra text.
         */
        public LoginEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public LoginEx create() {
            // The cast selects create(Throwable); a bare null would be ambiguous with
            // create(Integer) and would not compile.
            return create((Throwable) null);
        }
    }
}
