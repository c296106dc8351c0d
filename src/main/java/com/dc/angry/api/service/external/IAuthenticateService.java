/*
 * Contract for identity authentication. authenticate takes a flag for showing a popup, and both it
 * and queryAuthenticateState return a task carrying AuthReturnInfo. AuthExFactory builds AuthEx
 * errors with its constant's code and a message fetched by constant name from the helper found
 * through ServiceFinderProxy.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.apt.ano.EngineApi;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

@EngineApi(nameUsing = "AuthenticateService")
public interface IAuthenticateService {
    ITask<AuthReturnInfo> authenticate(boolean isPopup);

    ITask<AuthReturnInfo> queryAuthenticateState();

    class AuthEx extends DcEx {
        private AuthEx(String message, int code, Throwable cause, Integer subCode, String ext) {
            super(message, code, cause, subCode, ext);
        }
    }

    enum AuthExFactory implements IExFactory<AuthEx> {
        /**
         * The only constant, with code 1, so every AuthEx built here carries that code.
         */
        AUTHENTICATE_UNKNOWN(1),
        ;

        private int code;

        AuthExFactory(int code) {
            this.code = code;
        }

        @Override
        public AuthEx create(Throwable cause, Integer subCode, String extra) {
            return new AuthEx(ServiceFinderProxy.getMsgHelper().getMessage(this.name()), code, cause, subCode, extra);
        }

        @Override
        public AuthEx create(Throwable cause) {
            return create(cause, null, null);
        }

        /**
         * Builds an error carrying only a sub-code, with no cause and no extra text.
         */
        public AuthEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public AuthEx create() {
            // The cast selects create(Throwable); a bare null would be ambiguous between it and
            // create(Integer) and would not compile.
            return create((Throwable) null);
        }
    }

    class AuthReturnInfo {
        public String Birthday;
        public int IsAdult;
        public int Sex;
        public int IsExtraBonus;

        public AuthReturnInfo(String birthday, int isAdult, int sex, int isExtraBonus) {
            this.Birthday = birthday;
            this.IsAdult = isAdult;
            this.Sex = sex;
            this.IsExtraBonus = isExtraBonus;
        }

        /**
         * With this constructor, Sex and IsExtraBonus keep the int default of 0.
         */
        public AuthReturnInfo(String birthday, int isAdult) {
            this.Birthday = birthday;
            this.IsAdult = isAdult;
        }
    }

    class AuthReqInfo {
        public String Nric;
        public String Name;

        public AuthReqInfo(String nric, String name) {
            this.Nric = nric;
            this.Name = name;
        }
    }
}
