/*
 * Contract for the account service: login, token login, registration, third-party platform binding
 * and reads of the current user's id, token and type, with the slow calls returning ITask results.
 * Failures are described by AccountEx, built only through AccountExFactory. Each factory constant
 * carries its own numeric code and takes its message text from the helper that ServiceFinderProxy
 * supplies.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.apt.ano.EngineApi;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

import java.util.List;

@EngineApi(nameUsing = "AccountService")
public interface IAccountService {
    ITask<String> login(AccountInfo accountInfo);

    ITask<String> tokenLogin();

    ITask<String> accountRegister(AccountInfo accountInfo);

    ITask<AccountInfo> quickRegister();

    String getUserId();

    String getUserToken();

    int getUserType();

    String getCurrentLoginType();

    ITask<String> bind(String platform);

    ITask<String> unBind(String platform);

    ITask<List<String>> getBindingList();

    class AccountEx extends DcEx {

        /**
         * The private constructor still lets the enclosing interface's factory enum create
         * instances, but code outside this interface cannot.
         */
        private AccountEx(String message, int code, Throwable cause, Integer subCode, String ext) {
            super(message, code, cause, subCode, ext);
        }
    }

    enum AccountExFactory implements IExFactory<AccountEx> {
        ACCOUNT_PARAM_ERROR(102001),
        ACCOUNT_UCENTER_ERROR(102002),
        ACCOUNT_GATEWAY_IP_BANNED(102003),
        ACCOUNT_GATEWAY_ERROR(102004),
        ACCOUNT_GATEWAY_DISCONNECT(102005),
        ACCOUNT_NOT_LOGIN(102006),
        ACCOUNT_PLATFORM_NOT_FOUND(102007),
        ACCOUNT_THIRD_ERROR(102008),
        ACCOUNT_THIRD_CANCEL(102009),
        ACCOUNT_TOKEN_ERROR(102012),
        /**
         * Codes come from the constructor argument, not declaration order: this constant is 102010
         * although it follows 102012.
         */
        ACCOUNT_TOKEN_INVALID(102010),
        ACCOUNT_TOKEN_NIL(102011),
        ACCOUNT_UNKNOWN(102999),
        ;

        /**
         * Numeric error code fixed per constant and handed unchanged to each exception built by
         * create.
         */
        private int code;

        AccountExFactory(int code) {
            this.code = code;
        }

        /**
         * The message is looked up by the constant's name, for example "ACCOUNT_NOT_LOGIN", so the
         * helper needs an entry under that exact key; a null helper makes this call throw
         * NullPointerException.
         */
        @Override
        public AccountEx create(Throwable cause, Integer subCode, String extra) {
            return new AccountEx(ServiceFinderProxy.getMsgHelper().getMessage(this.name()), code, cause, subCode, extra);
        }

        @Override
        public AccountEx create(Throwable cause) {
            // Shorter overloads fill the missing sub-code and extra text with null and end in the
            // three-argument create.
            return create(cause, null, null);
        }

        @Override
        public AccountEx create() {
            return create(null);
        }
    }

    class AccountInfo {
        public String account;
        public String password;
    }

    class BindInfo {
        public String platform;
        public String token;
        public String state;
    }
}
